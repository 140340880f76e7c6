/*
 * Shows a paged shop order list with five status tabs (all, awaiting payment, awaiting shipment,
 * awaiting receipt, completed), loaded from the server through a CommonRefreshView. The selected
 * tab lives in the host MyOrderActivity's mOrderType. Tab clicks write it, and both initTab and
 * every page request read it, so the activity holds the shared state; mUserType and mRoomId also
 * come from there. A tab click recolours the tabs, slides an indicator bar and reloads the list.
 * Row taps open order details. Row buttons route by order status and button id to cancel, pay,
 * confirm receipt, review, change address, extend receipt or view logistics, and three of those
 * ask for confirmation in a dialog first.
 */
package com.pelbelia.main.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.floatingview.utils.SystemUtils;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.MyOrderActivity;
import com.pelbelia.main.evaluate.EvaluateActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.adapter.LiveOrderAdapter;
import com.pelbelia.main.live.bean.LiveOrderBean;
import com.pelbelia.main.live.goods.AddressListActivity;
import com.pelbelia.main.live.goods.OrderDetailsActivity;
import com.pelbelia.main.live.goods.OrderPayActivity;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Describe:个人中心 - 全部/代付款/代发货..
 */
public class ShopOrderViewHolder extends AbsMainViewHolder implements View.OnClickListener, OnItemClickListener<LiveOrderBean>, LiveOrderAdapter.OnLiveOrderItemButtonOnClick {

    /**
     * Hidden in init, so this list is shown without its own top bar.
     */
    public RelativeLayout rl_top;
    private TextView tv_all;
    private TextView tv_pay;
    private TextView tv_send;
    private TextView tv_receiving;
    private TextView tv_complete;
    /**
     * Indicator bar under the tabs: initView sizes it to one fifth of the screen width, and
     * initTab moves it to the selected tab.
     */
    public RelativeLayout rl_tab_position;
    private CommonRefreshView refreshView;
    private LiveOrderAdapter mAdapter;
    /**
     * Cast from mContext in init; supplies mOrderType, mUserType and mRoomId, and mOrderType is
     * also written here on tab clicks.
     */
    private MyOrderActivity myOrderActivity;//包含参数的父Activity对象
    /**
     * Loading dialog shown while a receipt confirmation request is running.
     */
    private ProgressDiglogUtils progressDiglogUtils;

    public ShopOrderViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_order;
    }

    @Override
    public void init() {
        // This cast requires the holder to be built with a MyOrderActivity as its context; any
        // other context throws ClassCastException here.
        myOrderActivity = (MyOrderActivity) mContext;
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_top.setVisibility(View.GONE);
        initView();

        refreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        refreshView.setEmptyLayoutId(R.layout.view_null_data);
        mAdapter = new LiveOrderAdapter(mContext);
        // The user type is copied into the adapter once, at init, while the page requests below
        // read mUserType fresh from the activity each time.
        mAdapter.setmUserType(myOrderActivity.mUserType);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnLiveOrderItemButtonOnClick(this);
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<LiveOrderBean>() {

            @Override
            public RefreshAdapter<LiveOrderBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // Reads the activity's current mOrderType on every page request, so setting a new
                // type and then calling initData fetches the newly selected status.
                MainHttpUtil.myLiveOrder(myOrderActivity.mUserType, p, myOrderActivity.mOrderType, callback);
            }

            @Override
            public List<LiveOrderBean> processData(String[] info) {
                // Arrays.toString wraps the element strings as "[a, b]", which fastjson reads as a
                // JSON array when each element is a JSON object. For example, the elements
                // {"order_id":"5"} and {"order_id":"6"} become "[{...}, {...}]" and give two
                // beans, and an empty array becomes "[]" and gives an empty list.
                return JSON.parseArray(Arrays.toString(info), LiveOrderBean.class);
            }

            @Override
            public void onRefreshSuccess(List<LiveOrderBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<LiveOrderBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    @Override
    public void loadData() {
        initTab();
    }

    private void initView() {
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_receiving = (TextView) findViewById(R.id.tv_receiving);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_all.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_receiving.setOnClickListener(this);
        tv_complete.setOnClickListener(this);

        rl_tab_position = (RelativeLayout) findViewById(R.id.rl_tab_position);
        refreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_tab_position.getLayoutParams();
        // A fixed 3dp height and one fifth of the screen width, because there are five tabs; on a
        // 1080px-wide screen the bar is 216px wide.
        layoutParams.height = DpUtil.dp2px(3);
        layoutParams.width = SystemUtils.getScreenWidth(mContext) / 5;
        rl_tab_position.setLayoutParams(layoutParams);
    }

    /**
     * Recolours the tabs and repositions the bar for the current mOrderType; called from loadData
     * and after each tab click.
     */
    public void initTab() {
        int colorBlack = mContext.getResources().getColor(R.color.black);
        int colorRed = mContext.getResources().getColor(R.color.color_d1);
        // All five tabs are reset to black first, so only the selected tab ends up red.
        tv_all.setTextColor(colorBlack);
        tv_send.setTextColor(colorBlack);
        tv_pay.setTextColor(colorBlack);
        tv_receiving.setTextColor(colorBlack);
        tv_complete.setTextColor(colorBlack);
        // Stays {0, 0} when mOrderType is outside -1 to 3, which leaves every tab black and places
        // the bar at x 0.
        int[] location = new int[2];
        switch (myOrderActivity.mOrderType) {
            case -1://全部
                tv_all.setTextColor(colorRed);
                tv_all.getLocationInWindow(location);
                break;
            case 0://0则为进入代付款，
                tv_pay.setTextColor(colorRed);
                tv_pay.getLocationInWindow(location);
                break;
            case 1://1则为进入代发货，
                tv_send.setTextColor(colorRed);
                tv_send.getLocationInWindow(location);
                break;
            case 2://2则为进入代收货列表，
                tv_receiving.setTextColor(colorRed);
                tv_receiving.getLocationInWindow(location);
                break;
            case 3://3则为已完成列表。
                tv_complete.setTextColor(colorRed);
                tv_complete.getLocationInWindow(location);
                break;
        }
        // While the bar is already visible, it slides over 250 ms to the selected tab's window x.
        // If it is not visible yet, it is shown and placed there directly, with no animation.
        if (rl_tab_position.getVisibility() == View.VISIBLE) {
            rl_tab_position.animate().translationX(location[0]).setInterpolator(new DecelerateInterpolator()).setDuration(250).start();
        } else {
            rl_tab_position.setVisibility(View.VISIBLE);
            rl_tab_position.setTranslationX(location[0]);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores the click when canClick returns false; view ids other than the five tabs do
        // nothing.
        if (!canClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_all) {
            // Each branch writes the type into the activity before calling initTab and initData,
            // because both read it from there. In the reverse order they would highlight and load
            // the previous tab.
            myOrderActivity.mOrderType = -1;
            initTab();
            refreshView.initData();
        } else if (id == R.id.tv_pay) {
            myOrderActivity.mOrderType = 0;
            initTab();
            refreshView.initData();
        } else if (id == R.id.tv_send) {
            myOrderActivity.mOrderType = 1;
            initTab();
            refreshView.initData();
        } else if (id == R.id.tv_receiving) {
            myOrderActivity.mOrderType = 2;
            initTab();
            refreshView.initData();
        } else if (id == R.id.tv_complete) {
            myOrderActivity.mOrderType = 3;
            initTab();
            refreshView.initData();
        }
    }

    @Override
    public void onItemClick(LiveOrderBean bean, int position) {
        if (!canClick()){
            return;
        }

        Intent intent = new Intent(mContext, OrderDetailsActivity.class);
        intent.putExtra("roomId", myOrderActivity.mRoomId);
        intent.putExtra("orderId", bean.order_id);
        intent.putExtra("orderStatus", bean.type);//订单状态
        intent.putExtra("userType", myOrderActivity.mUserType);//用户类型
        intent.putExtra("is_hair", bean.is_hair);
        mContext.startActivity(intent);
    }

    @Override
    public void onItemLongClick(LiveOrderBean bean, int position) {

    }

    @Override
    public void onLiveOrderItemButtonOnClick(int orderStatus, int buttonID, LiveOrderBean bean) {
        if (!canClick()){
            return;
        }
        switch (orderStatus) {
            case 1:
                switch (buttonID) {
                    case 2://取消订单
                        cancelOrder(bean);
                        break;
                    case 4://查看物流
                        // Opens the logistics page in the app's web view, using the order's serial
                        // number as the order_sn query value.
                        String lookExpressInfo = CommonAppConfig.HOST + "/index.php?g=Appapi&m=Shoppings&a=logistics&order_sn=" + bean.order_sn;
                        WebViewActivity.forward(mContext, lookExpressInfo);
                        break;
                }
                break;
            case 2:
                switch (buttonID) {
                    case 1://立即支付
                        // The payment screen gets the order serial number under the key "order",
                        // while the other screens here get order_id.
                        Intent intent = new Intent(mContext, OrderPayActivity.class);
                        intent.putExtra("order", bean.order_sn);
                        mContext.startActivity(intent);
                        break;
                    case 3://确认收货
                        confirmReceipt(bean);
                        break;
                    case 5://评论商品
                        Intent intent1 = new Intent(mContext, EvaluateActivity.class);
                        intent1.putExtra("order_id", bean.order_id);
                        mContext.startActivity(intent1);
                        break;
                }
                break;
            case 3:
                switch (buttonID) {
                    case 5://修改地址
                        Intent intent = new Intent(mContext, AddressListActivity.class);
                        intent.putExtra("updateAddressId", bean.order_id);
                        mContext.startActivity(intent);
                        break;
                    case 6://延长收货
                        // The extension request is sent only after the user confirms in the
                        // dialog, and the dialog is then dismissed.
                        DialogUitl.showSimpleDialog(mContext, "收货时间延长7天，是否确定延长？", "取消", "确定", true, true,
                                new DialogUitl.SimpleCallback() {
                                    @Override
                                    public void onConfirmClick(Dialog dialog, String content) {
                                        extendReceipt(bean.order_id);
                                        dialog.dismiss();
                                    }
                                });
                        break;
                }
                break;
        }
    }

    /**
     * The request is sent only from the dialog's confirm button. On code 0 it shows a toast and
     * reloads the list; any other code shows the server message. There is no onError override
     * here, so a network failure gets only HttpCallback's default handling.
     */
    private void cancelOrder(LiveOrderBean bean) {
        DialogUitl.showSimpleDialog(mContext, "是否确定取消该订单？", "放弃", "取消", true, true,
                new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        dialog.dismiss();
                        MainHttpUtil.userCancelOrder(bean.order_id, new HttpCallback() {
                            @Override
                            public void onSuccess(int code, String msg, String[] info) {
                                if (code == 0) {
                                    ToastUtil.show("订单已取消");
                                    refreshView.initData();//刷新数据
                                } else {
                                    ToastUtil.show(msg);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * A loading dialog is shown while the request runs, and both onSuccess and onError dismiss it,
     * so either outcome clears it. On code 0 the list reloads without a toast; any other code
     * shows the server message.
     */
    private void confirmReceipt(LiveOrderBean bean) {
        DialogUitl.showSimpleDialog(mContext, "请确认已经收到货！", "取消", "确认", true, true,
                new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        dialog.dismiss();
                        progressDiglogUtils.showLoadDialog("收货中...", true);
                        MainHttpUtil.userConfirmReceipt(bean.order_id, new HttpCallback() {
                            @Override
                            public void onSuccess(int code, String msg, String[] info) {
                                progressDiglogUtils.dismiss();
                                if (code == 0) {
                                    refreshView.initData();//刷新数据
                                } else {
                                    ToastUtil.show(msg);
                                }
                            }

                            @Override
                            public void onError() {
                                super.onError();
                                progressDiglogUtils.dismiss();
                                ToastUtil.show("网络链接失败，请稍后再试！");
                            }
                        });
                    }
                });
    }

    /**
     * Sends the receipt delay request for one order id and reports the result in a toast; the list
     * is not reloaded.
     */
    private void extendReceipt(String orderId) {
        MainHttpUtil.delayedReceipt(orderId, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    ToastUtil.show("延长收货时间成功");
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView.initData();
    }
}
