/*
 * Shows the signed-in user's center page: profile, balances, message and task entries, and two
 * icon grids whose entries depend on whether the account owns a shop. loadData, also called from
 * onReStart, requests the welfare-center data. On code 0 it fills the views, sets userType from
 * shop_id and userLevel from usertype, and then builds both grids with initGrid. Code 700 runs
 * logout, which posts a LoginInvalidEvent; this class is itself subscribed to that event and
 * answers it by inflating and initialising a fresh content view. EventBus registration happens in
 * the constructor and is undone in onDestroy. A red dot for system messages is shown from a stored
 * flag or a push event and hidden when the system message entry is tapped.
 */
package com.pelbelia.main.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.MyGridView;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.ProcessResultUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.jpush.event.SystemMsgEvent;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.CaptureActivity2;
import com.pelbelia.main.activity.EditProfileActivity;
import com.pelbelia.main.activity.ImMsgOffcialActivity;
import com.pelbelia.main.activity.ImMsgSystemActivity;
import com.pelbelia.main.activity.InvitationActivity;
import com.pelbelia.main.activity.MoreActivity;
import com.pelbelia.main.activity.MyOrderActivity;
import com.pelbelia.main.activity.MyRecommendActivity;
import com.pelbelia.main.activity.TaskCenterActivity;
import com.pelbelia.main.activity.WalletDetailsActivity;
import com.pelbelia.main.activity.WxLoginActivity;
import com.pelbelia.main.adapter.GridLayoutAdapter;
import com.pelbelia.main.aftersale.After_sale_Activity;
import com.pelbelia.main.bean.WelfareCenterBean;
import com.pelbelia.main.custom.XieyiDialog;
import com.pelbelia.main.evaluate.MerchantEvaluateListActivity;
import com.pelbelia.main.evaluate.My_EvaluateActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.goods.GoodsOrderActivity;
import com.pelbelia.main.shop.GoodsUploadActivity;
import com.pelbelia.main.shop.MyShopGoodsActivity;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterMerchantViewHolder extends AbsMainViewHolder implements View.OnClickListener {

    private ImageView img_setting;
    private MyGridView gv_merchant;
    private MyGridView gv_user;
    /**
     * Entries for the top grid, either order shortcuts or merchant tools; each map holds the keys
     * "img" and "name", and its index is the click position handled in initGrid.
     */
    private List<Map> mMerchantList;
    /**
     * Entries for the lower grid, built alongside mMerchantList with the same key layout.
     */
    private List<Map> mUserList;
    private TextView tv_name;
    private TextView tv_identity;
    private TextView tv_id;
    private RoundedImageView img_head;
    private TextView tv_wallet;
    private ImageView img_scan;
    private TextView tv_redPacket;
    private TextView tv_merchantCenter;
    private LinearLayout ll_redPacket;
    private LinearLayout ll_wallet;
    private Runnable mStartRunnable;
    protected ProcessResultUtil mProcessResultUtil;
    /**
     * Shop id from the last successful data load, passed to the scan screen; it is "0" when the
     * account has no shop.
     */
    private String merchantId;
    private TextView tv_look;
    private RelativeLayout rl_top;
    private TextView tv_quan;
    private String merchantLogo;
    private TextView tv_otherId;
    /**
     * 0 for an ordinary user and 1 for a shop owner; getData sets it and the grid builders and
     * click handlers read it, so it chooses both the grid layout and the meaning of each position.
     */
    private int userType = 0;
    /**
     * Account grade sent as the type parameter of the grade page URL; it stays 0 until getData
     * succeeds.
     */
    private int userLevel = 0;
    private ProgressDiglogUtils progressDiglogUtils;
    private LinearLayout ll_profit;
    private View v_system_msg;

    public UserCenterMerchantViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_uset_center_merchant;
    }

    @Override
    public void init() {
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        // The cast means this holder must be created with a FragmentActivity context;
        // checkPermission and showLiveOpenDialog rely on the same cast.
        mProcessResultUtil = new ProcessResultUtil(((FragmentActivity) mContext));//初始化

        initView();


    }

    //初始化界面
//根节点margin
    private void initView() {
        // The top bar gets a top margin equal to the status bar height, so it sits below the
        // status bar.
        int statusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
        params.setMargins(0, statusBarHeight, 0, 0);
        rl_top.setLayoutParams(params);

        img_scan = (ImageView) findViewById(R.id.img_scan);
        img_setting = (ImageView) findViewById(R.id.img_setting);
        img_setting.setOnClickListener(this);
        img_scan.setOnClickListener(this);
        tv_merchantCenter = (TextView) findViewById(R.id.tv_merchantCenter);
        tv_identity = (TextView) findViewById(R.id.tv_identity);
        gv_merchant = (MyGridView) findViewById(R.id.gv_merchant);
        gv_user = (MyGridView) findViewById(R.id.gv_user);
        ll_redPacket = (LinearLayout) findViewById(R.id.ll_redPacket);//红包
        ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);//钱包
        ll_profit = (LinearLayout) findViewById(R.id.ll_profit);//收益

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_redPacket = (TextView) findViewById(R.id.tv_redPacket);
        tv_wallet = (TextView) findViewById(R.id.tv_wallet);
        img_head = (RoundedImageView) findViewById(R.id.img_head);
        tv_look = (TextView) findViewById(R.id.tv_look);
        tv_quan = (TextView) findViewById(R.id.tv_quan);
        tv_otherId = (TextView) findViewById(R.id.tv_otherId);
        tv_look.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_redPacket.setOnClickListener(this);
        ll_profit.setOnClickListener(this);
        v_system_msg = findViewById(R.id.v_system_msg);
        // The dot starts from the stored "hasSystemMsg" flag; onSystemMsgEvent shows it and a tap
        // on the system message entry hides it.
        v_system_msg.setVisibility(SpUtil.getInstance().getBooleanValue("hasSystemMsg") ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_system_msg).setOnClickListener(this);
        findViewById(R.id.tv_offcial_msg).setOnClickListener(this);
        findViewById(R.id.tv_task).setOnClickListener(this);

    }

    //初始化数据
    private void initGridData() {
        mMerchantList = new ArrayList<>();
        mUserList = new ArrayList<>();
        int merchantCount = 0;
        int userCount = 0;
        // Placeholder arrays of length 1; both branches below replace them, so the loop never
        // indexes these.
        int[] resUser = new int[1];
        String[] nameUser = new String[1];
        int[] resMerchant = new int[1];
        String[] nameMerchant = new String[1];

        // Ordinary user: 5 order shortcuts and 3 user entries. The loop then runs i = 0..4 and
        // adds user maps only for i = 0..2, giving 5 and 3 maps.
        if (userType == 0) {//普通用户
            merchantCount = 5;
            userCount = 3;
            resUser = new int[]{R.mipmap.ic_center_yh_invi, R.mipmap.ic_center_yh_fans, R.mipmap.ic_center_yh_zl};
            nameUser = new String[]{"邀请好友", "我的粉丝", "个人资料"};
            resMerchant = new int[]{R.mipmap.ic_center_order_1, R.mipmap.ic_center_order_2, R.mipmap.ic_center_order_3, R.mipmap.ic_center_order_4, R.mipmap.ic_center_order_5};
            nameMerchant = new String[]{"待付款", "待发货", "待收货", "待评价", "售后"};
        } else {//商家
            merchantCount = 4;
            userCount = 4;
            resUser = new int[]{R.mipmap.ic_center_yh_order, R.mipmap.ic_center_yh_invi, R.mipmap.ic_center_yh_fans, R.mipmap.ic_center_yh_zl};
            nameUser = new String[]{"我的订单", "邀请好友", "我的粉丝", "个人资料"};

            resMerchant = new int[]{R.mipmap.ic_center_sj_shop, R.mipmap.ic_center_sj_up, R.mipmap.ic_center_sj_order, R.mipmap.ic_center_sj_pjia};
            nameMerchant = new String[]{"我的店铺", "上传商品", "店铺订单", "店铺评价"};
        }


        // The loop runs over the merchant-grid count, and user entries are added only while i <
        // userCount. This keeps correct only while userCount <= merchantCount and each array is at
        // least as long as its count.
        for (int i = 0; i < merchantCount; i++) {
            Map<String, Object> merchantData = new ArrayMap<>();
            if (i < userCount) {
                Map<String, Object> userData = new ArrayMap<>();
                userData.put("img", resUser[i]);
                userData.put("name", nameUser[i]);
                mUserList.add(userData);
            }
            merchantData.put("img", resMerchant[i]);
            merchantData.put("name", nameMerchant[i]);
            mMerchantList.add(merchantData);

        }


    }

    //初始化
    private void initGrid() {
        // initGrid runs after every successful getData, so the lists, adapters and click listeners
        // are rebuilt each time the page reloads.
        initGridData();
        if (userType == 0) {
            // The column count equals the number of entries, so each grid fills a single row: 5
            // columns for ordinary users and 4 for shop owners.
            gv_merchant.setNumColumns(5);
            tv_merchantCenter.setText("我的订单");
        } else {
            gv_merchant.setNumColumns(4);
            tv_merchantCenter.setText("商家中心");
        }
        gv_merchant.setAdapter(new GridLayoutAdapter(mContext, mMerchantList));
        gv_merchant.setOnItemClickListener((parent, view, position, id) -> {
            // The click handler reads userType when the tap happens, and each case number is an
            // index into the arrays in initGridData; reordering one without the other sends taps
            // to the wrong screen.
            if (userType == 0) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, GoodsOrderActivity.class);
                        // Positions 0 to 2 open the buyer order list (userType 2), with orderType
                        // 0, 1 or 2 matching pending payment, pending shipment and pending
                        // receipt.
                        intent.putExtra("userType", 2);
                        intent.putExtra("orderType", 0);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(mContext, GoodsOrderActivity.class);
                        intent1.putExtra("userType", 2);
                        intent1.putExtra("orderType", 1);
                        mContext.startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(mContext, GoodsOrderActivity.class);
                        intent2.putExtra("userType", 2);
                        intent2.putExtra("orderType", 2);
                        mContext.startActivity(intent2);

                        break;
                    case 3://待评价
                        mContext.startActivity(new Intent(mContext, My_EvaluateActivity.class));

                        break;

                    case 4://售后
                        mContext.startActivity(new Intent(mContext, After_sale_Activity.class));

                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        mContext.startActivity(new Intent(mContext, MyShopGoodsActivity.class));
                        break;
                    case 1:
                        mContext.startActivity(new Intent(mContext, GoodsUploadActivity.class));
                        break;
                    case 2:
                        Intent intent = new Intent(mContext, GoodsOrderActivity.class);
                        // The shop-owner order list opens with userType 1 and no orderType extra.
                        intent.putExtra("userType", 1);
                        mContext.startActivity(intent);

                        break;

                    case 3:
                        mContext.startActivity(new Intent(mContext, MerchantEvaluateListActivity.class));
                        break;
                }
            }


        });
        gv_user.setAdapter(new GridLayoutAdapter(mContext, mUserList));
        gv_user.setOnItemClickListener((parent, view, position, id) -> {
            // For ordinary users the "my orders" entry is absent, so every shop-owner position
            // here is shifted down by one.
            if (userType == 0) {
                switch (position) {
                    case 0:
                        mContext.startActivity(new Intent(mContext, InvitationActivity.class));
                        break;

                    case 1:
                        mContext.startActivity(new Intent(mContext, MyRecommendActivity.class));
                        break;
                    case 2:
                        mContext.startActivity(new Intent(mContext, EditProfileActivity.class));
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(mContext, MyOrderActivity.class);
                        intent.putExtra("userType", 2);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        mContext.startActivity(new Intent(mContext, InvitationActivity.class));
                        break;

                    case 2:
                        mContext.startActivity(new Intent(mContext, MyRecommendActivity.class));
                        break;
                    case 3:
                        mContext.startActivity(new Intent(mContext, EditProfileActivity.class));
                        break;
                }
            }

        });


    }

    //获取数据
    private void getData() {
        MainHttpUtil.getWelfareCenter(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String Info) {
                if (code == 0) {
                    Gson gson = new Gson();
                    WelfareCenterBean bean = gson.fromJson(Info, WelfareCenterBean.class);
                    // userLevel and userType are set before initGrid and before any click reads
                    // them.
                    userLevel = bean.usertype;
                    // Any shop_id other than "0" marks the account as a shop owner.
                    if (bean.shop_id.equals("0")) {
                        userType = 0;
                    } else {
                        userType = 1;
                    }


                    ImgLoader.displayAvatar(mContext, bean.avatar, img_head);
                    tv_name.setText(bean.user_nicename);
                    tv_id.setText("ID：".concat(bean.uid));
                    tv_wallet.setText(bean.account_money);
                    tv_redPacket.setText(bean.valid_drill);
                    tv_quan.setText(bean.users_coupons_money);
                    // Without a third-party account a fixed placeholder text is shown in place of
                    // the id.
                    if (bean.third_party_account == null) {
                        tv_otherId.setText("浩瀚大海ID：暂无");
                    } else {
                        tv_otherId.setText("浩瀚大海ID：".concat(bean.third_party_account));

                    }

                    tv_identity.setText(bean.content);
                    merchantId = bean.shop_id;
                    merchantLogo = bean.shop_picture;
                    initGrid();


                } else if (code == 700) {
                    logout();

                }
            }

            @Override
            public void onError() {
                super.onError();

            }
        });
    }

    @Override
    public void loadData() {
        getData();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The login check comes before canClick, so a logged-out tap on any of these views opens
        // the login screen.
        if (!CommonAppConfig.getInstance().isLogin()) {
            WxLoginActivity.forward(mContext);
            return;
        }
        if (!canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_setting) {
            MoreActivity.forward(mContext);
        } else if (id == R.id.tv_look) {
            // The grade page URL carries userLevel as its type parameter, so before the first
            // successful load it asks for type 0.
            String url = CommonAppConfig.HOST + "/index.php?g=Appapi&m=PreferredShop&a=userGrade&type=" + userLevel;
            WebViewActivity.forward2(mContext, url);
        } else if (id == R.id.img_scan) {
            checkPermission();
        } else if (id == R.id.ll_wallet) {
            mContext.startActivity(new Intent(mContext, WalletDetailsActivity.class));
        } else if (id == R.id.ll_redPacket) {
            // The wallet, red-packet and profit entries all open WalletDetailsActivity; only the
            // extras differ: none, "Points"=1 or "FindType"=5.
            Intent intentRedPacket = new Intent(mContext, WalletDetailsActivity.class);
            intentRedPacket.putExtra("Points", 1);
            mContext.startActivity(intentRedPacket);
        } else if (id == R.id.ll_profit) {
            Intent intentProfit = new Intent(mContext, WalletDetailsActivity.class);
            intentProfit.putExtra("FindType", 5);
            mContext.startActivity(intentProfit);
        } else if (id == R.id.tv_system_msg) {
            // The dot is hidden in the view only; the stored "hasSystemMsg" flag is not changed
            // here.
            v_system_msg.setVisibility(View.GONE);
            ImMsgSystemActivity.forward(mContext);
        } else if (id == R.id.tv_offcial_msg) {
            ImMsgOffcialActivity.forward(mContext);
        } else if (id == R.id.tv_task) {
            mContext.startActivity(new Intent(mContext, TaskCenterActivity.class));
        }
    }

    private void initDate(String datetime) {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat("HH");//设置日期格式HH
        int currTime = Integer.parseInt(timeFormat.format(date));//当前小时

    }

    @SuppressLint("NewApi")
    private void checkPermission() {
        // The scan screen opens with the current merchantId, captured when the runnable runs
        // rather than when it is created.
        mStartRunnable = () -> {
            //开启扫码
            CaptureActivity2.forward2(((Activity) mContext), merchantId);
        };
        // Camera and storage permissions are passed together with the runnable to
        // mProcessResultUtil.requestPermissions.
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        mProcessResultUtil.requestPermissions(perms, mStartRunnable);
    }

    private String getSign() {
        // MD5 of the stored uid with a fixed suffix appended.
        String strID = SpUtil.getInstance().getStringValue("uid") + "YOUR_SIGN_SALT";
        return Encript.md5(strID);
    }


    //金额文字大小
    private CharSequence moneyText(String money) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(money);
        if (money.contains(".")) {
            // With a decimal point, only the whole-number part gets the 14dp span: for "12.50",
            // index is 2, so "12" is set at 14dp and ".50" keeps the view's own size.
            int index = money.indexOf(".");//获得.的下标

            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            spannableString.setSpan(sizeSpan, 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
            spannableString.setSpan(sizeSpan, 0, money.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    @Override
    public void onReStart() {
        super.onReStart();
        loadData();
    }

    /**
     * 登录过期
     */
    private void logout() {
        // Posting LoginInvalidEvent makes this holder and any other subscriber rebuild for the
        // logged-out state; the lines after it clear the stored login user, reset the stored
        // login, merchant and identity values, and remove the push alias.
        EventBus.getDefault().post(new LoginInvalidEvent());
        SpUtil.getInstance().removeValue("login_user");
        AppTypeConfig.writeTuanYouLogin(0);
        AppTypeConfig.writeMerchantInfo("");
        AppTypeConfig.writeUserIdentity(0);
        ImPushUtil.getInstance().deleteAlias();

    }

    //推送来了系统消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemMsgEvent(SystemMsgEvent e) {
        v_system_msg.setVisibility(View.VISIBLE);
    }

    //退出登录后换回未登录时的界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInvalidEvent(LoginInvalidEvent e) {
        // The old content view is removed and a new one inflated from the same layout; init then
        // finds all views again and creates a new ProcessResultUtil. Both grids stay empty until
        // getData runs again, because only getData calls initGrid.
        mParentView.removeView(mContentView);
        mContentView = LayoutInflater.from(mContext).inflate(getLayoutId(), mParentView, false);
        init();
        addToParent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in the constructor; without it EventBus keeps a reference
        // to this holder and keeps delivering events to its removed views.
        EventBus.getDefault().unregister(this);
    }

    private void showLiveOpenDialog() {
        XieyiDialog dialog = new XieyiDialog();
        // The dialog is shown through the activity's support fragment manager under the tag
        // "XieyiDialog".
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "XieyiDialog");
    }
}
