/*
 * Shows the user's profile header, two balances and a paged list of income records, switching
 * between record type 1 and type 2 with two tabs. main wires the RecyclerView and loads page 1. A
 * scroll listener asks for the next page when the list comes to rest on its last item. Each reply
 * in initData fills the header (page 1 only) and appends rows to mList, which the adapter shares.
 * init resets paging and the adapter for a tab switch, and an OK result from the withdrawal screen
 * reloads tab 1.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.IncomeDetailsAdapter;
import com.pelbelia.main.bean.IncomeDetailsBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.Encript;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailsActivity extends AbsActivity implements View.OnClickListener {
    private RoundedImageView rimg_head;
    private TextView tv_name;
    private TextView tv_userNum;
    private TextView tv_memberType;
    private TextView tv_hb;
    private TextView tv_fz;
    private TextView tv_withdrawal;
    private ImageView img_memberType;
    private TextView tv_hb_details;
    private TextView tv_fz_details;
    private RecyclerView rv;
    private FrameLayout fl_root;
    /**
     * Raw balance string from the page-1 reply; it stays null until that reply arrives and gates
     * the withdrawal button.
     */
    private String userMoney;
    /**
     * Record type sent with each request, 1 or 2, set by init from the tapped tab.
     */
    private int type = 1;
    /**
     * Set once a reply shows there are no more pages; only a reply that takes the normal-load
     * branch clears it again.
     */
    private boolean isEnd = false;
    private boolean isLoading;//一页正在请求
    /**
     * Written on every scroll step by onScrolled and read when scrolling stops.
     */
    private int lastVisibleItemPosition;
    /**
     * Backing list handed to IncomeDetailsAdapter; rows are appended here and the adapter is
     * notified, and the list is never replaced, so clearing it in init empties what the adapter
     * shows.
     */
    private List<IncomeDetailsBean.DetailsData> mList;
    private int page;
    private RelativeLayout rl_title;//标题栏
    /**
     * Request code for CashWithdrawalActivity, matched in onActivityResult.
     */
    private static int RequestCode = 10001;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income_details;
    }

    @Override
    protected void main() {
        initView();
        mList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(layoutManager);
        IncomeDetailsAdapter adapter = new IncomeDetailsAdapter(mList);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动停止时判断是否加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //判断是否是最后一个可见的item
                    if ((lastVisibleItemPosition+1)==rv.getAdapter().getItemCount()) {
                        // Example: with getItemCount() at 20 and the last visible position at 19,
                        // page goes from 1 to 2 and page 2 is requested; while a request is in
                        // flight or after the end, idle events do nothing.
                        if (!isEnd && !isLoading) {
                            page++;
                            initData(page);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Refreshed on every scroll step so the idle check compares against the latest
                // last visible position.
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The first load starts at page 1, whose reply also fills the header.
        page = 1;
        initData(page);
    }

    private void initView() {
        rl_title = findViewById(R.id.rl_title);

        // Pushes the title bar down by the status bar height so it sits below the status bar.
        int statusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        rl_title.setLayoutParams(params);

        rimg_head = findViewById(R.id.rimg_head);
        tv_name = findViewById(R.id.tv_name);
        tv_userNum = findViewById(R.id.tv_userNum);
        tv_memberType = findViewById(R.id.tv_memberType);
        tv_hb = findViewById(R.id.tv_hb);
        tv_fz = findViewById(R.id.tv_fz);
        tv_withdrawal = findViewById(R.id.tv_withdrawal);
        tv_hb_details = findViewById(R.id.tv_hb_details);
        tv_fz_details = findViewById(R.id.tv_fz_details);
        img_memberType = findViewById(R.id.img_memberType);
        rv = findViewById(R.id.rv);
        fl_root = findViewById(R.id.fl_root);

        // Both tabs and the withdrawal button route to onClick, which tells them apart by
        // identity.
        tv_hb_details.setOnClickListener(this);
        tv_fz_details.setOnClickListener(this);
        //默认选择红包明细
        tv_hb_details.setSelected(true);
        tv_fz_details.setSelected(false);

        tv_withdrawal.setOnClickListener(this);
    }

    private void initData(final int page) {
        // Cleared by onFinish; while set, the scroll listener will not request another page.
        isLoading = true;
        MainHttpUtil.incomeDetails(page, type, new HttpCallback() {
            @Override
            public void onFinish() {
                isLoading = false;
            }

            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    //json转数据对象
                    IncomeDetailsBean incomeDetailsBean = new Gson().fromJson(info[0], IncomeDetailsBean.class);
                    // Header fields come only from the first page, so scroll loads leave the
                    // header alone; init and onActivityResult refresh it by reloading page 1.
                    if (page == 1) {
                        //赋值
                        tv_name.setText(incomeDetailsBean.user_nicename);
                        tv_userNum.setText("会员编号："+incomeDetailsBean.user_login);
                        // An avatar that is null or a single character is skipped, and the image
                        // view keeps its current picture.
                        if (incomeDetailsBean.avatar!=null&&incomeDetailsBean.avatar.length()>1) {
                            ImgLoader.display(mContext, incomeDetailsBean.avatar, rimg_head);
                        }
                        int isvip = incomeDetailsBean.isvip;
                        // Values 0 to 3 each set a title and badge, with 2 showing ic_vip3 and 3
                        // showing ic_vip2; any other value leaves both views as they were.
                        switch (isvip) {
                            case 0://普通
                                tv_memberType.setText("普通会员");
                                img_memberType.setImageResource(R.mipmap.ic_vip0);
                                break;
                            case 1://主任
                                tv_memberType.setText("主任");
                                img_memberType.setImageResource(R.mipmap.ic_vip1);
                                break;
                            case 2://经理
                                tv_memberType.setText("经理");
                                img_memberType.setImageResource(R.mipmap.ic_vip3);
                                break;
                            case 3://总裁
                                tv_memberType.setText("总裁");
                                img_memberType.setImageResource(R.mipmap.ic_vip2);
                                break;
                        }

                        // Kept as the raw string so onClick can parse it for the 100 threshold.
                        userMoney=incomeDetailsBean.credit_money;
                        tv_hb.setText(moneyText(userMoney));
                        tv_fz.setText(moneyText(incomeDetailsBean.valid_drill));

                    }

                    //隐藏占位图
                    fl_root.setVisibility(View.GONE);
                    //判断第一次请求数据后是否为空
                    if (page == 1 && incomeDetailsBean.data.size() == 0) {
                        // An empty first page shows the placeholder in place of the list and
                        // returns before any rows are added.
                        rv.setVisibility(View.GONE);
                        fl_root.setVisibility(View.VISIBLE);
                        return;
                    }
                    //判断是否为少数据，少于单页加载条目数
                    else if (page == 1 && incomeDetailsBean.data.size() < 20) {
                        // A first page with 1 to 19 rows is taken as the whole list; with 7 rows,
                        // isEnd is set on the activity and the adapter, and the 7 rows are still
                        // appended below.
                        rv.setVisibility(View.VISIBLE);
                        IncomeDetailsAdapter adapter = (IncomeDetailsAdapter) rv.getAdapter();
                        isEnd = true;
                        adapter.isEnd = true;
                        // Notifies position mList.size(), just past the existing rows, before the
                        // new rows are appended.
                        rv.getAdapter().notifyItemChanged(mList.size());
                    }
                    //判断非第一次加载，得到数据对象为空
                    else if (page > 1 && incomeDetailsBean.data.size() == 0) {
                        // A later page with no rows marks the end; the loop below then adds
                        // nothing.
                        rv.setVisibility(View.VISIBLE);
                        IncomeDetailsAdapter adapter = (IncomeDetailsAdapter) rv.getAdapter();
                        isEnd = true;
                        adapter.isEnd = true;
                        rv.getAdapter().notifyItemChanged(mList.size());
                    }
                    //正常加载
                    else {
                        // Any other reply, including a later page with 1 to 19 rows, keeps paging
                        // open: page 2 with 5 rows leaves isEnd false, so reaching the bottom asks
                        // for page 3, and an empty page 3 then sets the end.
                        isEnd = false;
                        rv.setVisibility(View.VISIBLE);
                        // Notifies a removal at position mList.size(), just past the existing
                        // rows, before the new ones are appended.
                        rv.getAdapter().notifyItemRemoved(mList.size());
                    }

                    // Rows are appended in server order, then the whole adapter is refreshed.
                    for (IncomeDetailsBean.DetailsData detailsData:incomeDetailsBean.data){
                        mList.add(detailsData);
                    }
                    rv.getAdapter().notifyDataSetChanged();
                } else {
                    ToastUtil.show(msg);
                }
            }
            @Override
            public void onError() {
                super.onError();
                // An error closes the screen after the toast.
                ToastUtil.show("数据加载出错，请稍后再试");
                finish();
            }
        });
    }

    /**
     * Sets the part before the first dot to 18dp (AbsoluteSizeSpan with dip true) and leaves the
     * rest at the view's own size: for "123.45" the span covers 0 to 3, so "123" is enlarged and
     * ".45" is not; "500" is enlarged whole.
     */
    private CharSequence moneyText(String str_money) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str_money);
        if (str_money.contains(".")){
            int dotPosition=str_money.indexOf(".");
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
            builder.setSpan(sizeSpan, 0, dotPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
            builder.setSpan(sizeSpan, 0, str_money.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    @Override
    public void onClick(View v) {
        // canClick comes from AbsActivity; a false result drops the tap.
        if (!canClick()) {
            return;
        }
        if (v == tv_hb_details) {//红包明细
            // A tab tap always reloads from page 1, even when that tab is already selected.
            init(1);
        } else if (v == tv_fz_details) {//粉钻明细
            init(2);
        }else if (v==tv_withdrawal){//提现
            // userMoney is set from the first page; until it has loaded the tap does nothing.
            // "99.99" shows the notice; "100" or "100.00" opens the withdrawal screen.
            if (userMoney == null) {
                return;
            }
            if (Double.valueOf(userMoney)<100){//判断余额是否满100元
                ToastUtil.show("红包满100元即可提现！");
            }else {
                Intent intent = new Intent(mContext, CashWithdrawalActivity.class);
                // "mode" 0 is passed as is to CashWithdrawalActivity.
                intent.putExtra("mode",0);
                startActivityForResult(intent,RequestCode);
            }
        }
    }

    /**
     * 初始化
     *
     * @param flag 判断是红包明细还是粉钻明细，type = 1/2
     */
    private void init(int flag) {
        //改变tab标签的颜色
        if (flag==1){
            // Color and selected state change together; a flag other than 1 or 2 changes neither,
            // but it is still stored in type and sent with the request.
            tv_hb_details.setTextColor(getResources().getColor(R.color.color_d1));
            tv_fz_details.setTextColor(getResources().getColor(R.color.color_99));
            tv_hb_details.setSelected(true);
            tv_fz_details.setSelected(false);
        }else if (flag==2){
            tv_hb_details.setTextColor(getResources().getColor(R.color.color_99));
            tv_fz_details.setTextColor(getResources().getColor(R.color.color_d1));
            tv_hb_details.setSelected(false);
            tv_fz_details.setSelected(true);
        }
        //清理集合
        mList.clear();
        //重置page信息
        page=1;
        //保存type
        type=flag;
        //初始化adapter信息
        IncomeDetailsAdapter adapter = (IncomeDetailsAdapter) rv.getAdapter();
        // Clearing the list, resetting page and type, and clearing the adapter's end flag make the
        // next reply count as a fresh first page, which also refreshes the header. A reply still
        // on its way for the old tab is dropped.
        adapter.isEnd = false;
        // The adapter receives the new type along with its reset end flag.
        adapter.type = type;
        // Refreshes at once so the emptied list shows before the new reply arrives.
        rv.getAdapter().notifyDataSetChanged();
        //访问网络
        MainHttpUtil.cancel("incomeDetails");
        initData(page);
    }

    /**
     * Appends a fixed suffix string to the stored "uid" value, passes the result through
     * Encript.md5 and returns that result.
     */
    public String getSign2() {
        StringBuffer sb = new StringBuffer();
        sb.append(SpUtil.getInstance().getStringValue("uid"))
                .append("YOUR_SIGN_SALT");
        return Encript.md5(sb.toString());
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending "incomeDetails" request before the activity goes away.
        MainHttpUtil.cancel("incomeDetails");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the withdrawal screen reloads; init(1) switches to the type 1 tab
        // and refetches page 1, which refreshes userMoney and both balances.
        if (requestCode==RequestCode&&resultCode==RESULT_OK){
            init(1);
        }
    }
}
