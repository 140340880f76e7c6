/*
 * Shows a paged list of wallet detail rows fetched from the server, with a category panel that
 * filters them. main() picks the request's findType from the launching intent (4 when a "Points"
 * extra is present, the "FindType" extra when that is present, 3 otherwise), wires the
 * RecyclerView and loads page 1. A scroll listener asks initData for the next page once scrolling
 * stops with the last item shown. initData and the scroll listener share page, isLoading and
 * isEnd, and mList is shared with the adapter. Choosing a category in walletType, or coming back
 * with RESULT_OK from the withdrawal or transfer screen, clears mList and reloads from page 1.
 */
package com.pelbelia.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.IncomeDetailsAdapter;
import com.pelbelia.main.bean.IncomeDetailsBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.shop.PointsMallActivity;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsActivity extends AbsActivity implements View.OnClickListener {
    /**
     * Used for both the transfer and the withdrawal screen, so onActivityResult reloads after
     * either one returns RESULT_OK.
     */
    private static int RequestCode = 54123;

    private RelativeLayout rl_title;
    private RecyclerView rv;
    private List<IncomeDetailsBean.DetailsData> mList;
    private FrameLayout fl_root;
    /**
     * Set by initData once a reply shows no more rows will come; while true the scroll listener
     * asks for nothing more.
     */
    private boolean isEnd = false;
    private boolean isLoading;//一页正在请求
    /**
     * One-based; every reload sets it back to 1 before calling initData.
     */
    private int page;
    /**
     * Written on each scroll event and read once scrolling goes idle.
     */
    private int lastVisibleItemPosition;
    private TextView tv_withdrawal;
    private boolean isPoints = false;
    /**
     * Sent with every request; when it is 5 the bottom button opens TransactionActivity instead of
     * CashWithdrawalActivity.
     */
    private int findType = 3;

    private RelativeLayout rl_type;
    private LinearLayout ll_type;
    private RelativeLayout v_bg;
    private TextView tv_title;
    private TextView tv_type;

    private TextView tv_0;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;

    private int mType = 0;//0=全部分类，1=消费，2=社群，3=推广，4=提现，5=成本，6=其他

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_wallet_details;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this,R.color.white);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rv = (RecyclerView) findViewById(R.id.rv);
        fl_root = (FrameLayout) findViewById(R.id.fl_root);
        tv_withdrawal = (TextView) findViewById(R.id.tv_withdrawal);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_type = findViewById(R.id.rl_type);
        tv_withdrawal.setOnClickListener(this);
        rl_type.setVisibility(View.GONE);
        // Only the presence of "Points" is checked, and it wins over "FindType".
        if (getIntent().hasExtra("Points")) {
            isPoints = true;
            tv_title.setText("仓单积分明细");
            tv_withdrawal.setText("积分商城");
            // The cast requires the list's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rv.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            rv.setLayoutParams(layoutParams);
            findType = 4;
        } else if (getIntent().hasExtra("FindType")) {
            findType = getIntent().getIntExtra("FindType", 3);
            tv_withdrawal.setVisibility(View.GONE);
            // The button stays hidden unless the current uid equals this fixed value; then it is
            // shown with a different label.
            if (CommonAppConfig.getInstance().getUid().equals("100096")) {
                tv_withdrawal.setVisibility(View.VISIBLE);
                tv_withdrawal.setText("转账");
            }
            tv_title.setText("提货券明细");
        }
        initType();
        // The adapter holds this same list, so initData appends to it and the reload paths clear
        // it in place.
        mList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv.setLayoutManager(layoutManager);
        IncomeDetailsAdapter adapter = new IncomeDetailsAdapter(mList);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when idle and the last adapter item is visible: with 20 items, a
                // last visible position of 19 gives 19 + 1 == 20 and requests the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == rv.getAdapter().getItemCount()) {
                    if (!isEnd && !isLoading) {
                        page++;
                        initData(page);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        // The first load starts only after the listener is attached.
        page = 1;
        initData(page);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initType() {
        ll_type = findViewById(R.id.ll_type);
        tv_type = findViewById(R.id.tv_type);

        tv_0 = findViewById(R.id.tv_0);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        tv_5 = findViewById(R.id.tv_5);
        tv_6 = findViewById(R.id.tv_6);
        v_bg = findViewById(R.id.v_bg);
        // The touch is consumed, so a tap on the dimmed background closes the panel without
        // reaching views beneath it.
        v_bg.setOnTouchListener((view, motionEvent) -> {
            hideAnim();
            return true;
        });
        tv_type.setOnClickListener(this);
        tv_0.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
        tv_5.setOnClickListener(this);
        tv_6.setOnClickListener(this);

    }

    /**
     * Appends one server page to mList. A page size of 20 is assumed: a first page with fewer than
     * 20 rows is treated as the last one. A first page starts the list anew, so a reply still on
     * its way for the old list is dropped.
     */
    private void initData(int page) {
        if (page == 1) {
            MainHttpUtil.cancel("incomeDetails");
        }
        // Cleared in onFinish, so a failed request also lets scrolling load again.
        isLoading = true;
        MainHttpUtil.incomeDetails(page, findType, mType, new HttpCallback() {
            @Override
            public void onFinish() {
                isLoading = false;
            }

            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // Only code 0 carries data, read as JSON from info[0].
                if (code == 0) {
                    IncomeDetailsBean bean = new Gson().fromJson(info[0], IncomeDetailsBean.class);
                    fl_root.setVisibility(View.GONE);
                    // An empty first page shows the empty view fl_root instead of the list and
                    // adds nothing.
                    if (page == 1 && bean.data.size() == 0) {
                        rv.setVisibility(View.GONE);
                        fl_root.setVisibility(View.VISIBLE);
                        return;
                    } else if (page == 1 && bean.data.size() < 20) {
                        rv.setVisibility(View.VISIBLE);
                        IncomeDetailsAdapter adapter = (IncomeDetailsAdapter) rv.getAdapter();
                        isEnd = true;
                        adapter.isEnd = true;
                        rv.getAdapter().notifyItemChanged(mList.size());
                    } else if (page > 1 && bean.data.size() == 0) {
                        rv.setVisibility(View.VISIBLE);
                        IncomeDetailsAdapter adapter = (IncomeDetailsAdapter) rv.getAdapter();
                        isEnd = true;
                        adapter.isEnd = true;
                        rv.getAdapter().notifyItemChanged(mList.size());
                    } else {
                        isEnd = false;
                        ((IncomeDetailsAdapter) rv.getAdapter()).isEnd = false;
                        rv.setVisibility(View.VISIBLE);
                        rv.getAdapter().notifyItemRemoved(mList.size());
                    }
                    // Rows are appended after the end flags are set, and the whole list is then
                    // refreshed.
                    for (IncomeDetailsBean.DetailsData data : bean.data) {
                        mList.add(data);
                    }
                    rv.getAdapter().notifyDataSetChanged();
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                super.onError();
                ToastUtil.show("网络链接失败，请稍后再试");
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == tv_withdrawal) {
            if (isPoints) {
                startActivity(new Intent(mContext, PointsMallActivity.class));
            } else {
                // Both targets are started for a result, so a successful return reloads the list.
                if (findType == 5) {
                    startActivityForResult(new Intent(mContext, TransactionActivity.class), RequestCode);
                } else {
                    Intent intent = new Intent(mContext, CashWithdrawalActivity.class);
                    intent.putExtra("mode", 1);
                    startActivityForResult(intent, RequestCode);
                }
            }
        } else if (view == tv_type) {
            // tv_type toggles the panel; v_bg is made visible before the slide-in so it shows
            // during the animation.
            if (v_bg.getVisibility() == View.VISIBLE) {
                hideAnim();
            } else {
                v_bg.setVisibility(View.VISIBLE);
                showAnim();
            }
        } else if (view == tv_0) {
            walletType(0);
        } else if (view == tv_1) {
            walletType(1);
        } else if (view == tv_2) {
            walletType(2);
        } else if (view == tv_3) {
            walletType(3);
        } else if (view == tv_4) {
            walletType(4);
        } else if (view == tv_5) {
            walletType(5);
        } else if (view == tv_6) {
            walletType(6);
        }
    }

    private void showAnim() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_in);
        ll_type.startAnimation(animation);
    }

    /**
     * v_bg goes GONE only when the slide-out ends, so the panel stays on screen while it animates.
     */
    private void hideAnim() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_top_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v_bg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_type.startAnimation(animation);
    }

    /**
     * Resets every option to the normal colour, highlights the chosen one, then closes the panel
     * and reloads from page 1 with the new mType. A value outside 0 to 6 leaves all options normal
     * and the label unchanged.
     */
    private void walletType(int type) {
        mType = type;
        int normalColor = mContext.getResources().getColor(R.color.color_66);
        int selectedColor = mContext.getResources().getColor(R.color.color_d1);
        tv_0.setTextColor(normalColor);
        tv_1.setTextColor(normalColor);
        tv_2.setTextColor(normalColor);
        tv_3.setTextColor(normalColor);
        tv_4.setTextColor(normalColor);
        tv_5.setTextColor(normalColor);
        tv_6.setTextColor(normalColor);
        switch (type) {
            case 0:
                tv_0.setTextColor(selectedColor);
                tv_type.setText("全部分类");
                break;
            case 1:
                tv_1.setTextColor(selectedColor);
                tv_type.setText("消费");
                break;
            case 2:
                tv_2.setTextColor(selectedColor);
                tv_type.setText("社群");
                break;
            case 3:
                tv_3.setTextColor(selectedColor);
                tv_type.setText("推广");
                break;
            case 4:
                tv_4.setTextColor(selectedColor);
                tv_type.setText("提现");
                break;
            case 5:
                tv_5.setTextColor(selectedColor);
                tv_type.setText("成本");
                break;
            case 6:
                tv_6.setTextColor(selectedColor);
                tv_type.setText("其他");
                break;
        }
        hideAnim();
        // Clearing comes before initData(1), which cancels any pending request so no reply for the
        // old filter is appended.
        mList.clear();
        page = 1;
        initData(page);
        rv.scrollToPosition(0);

    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the screen only when it is already closed.
        if (v_bg.getVisibility() == View.VISIBLE) {
            hideAnim();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves the list as it is.
        if (requestCode == RequestCode && resultCode == RESULT_OK) {
            mList.clear();
            page = 1;
            initData(page);
        }
    }
}
