/*
 * Runs one payment screen for three purchases chosen by payName: a goods order, opening a live
 * anchor room, or paying a deposit. Intent extras pick the data source. With "PayName", price and
 * balance come straight from extras; with "OrderJson", a prebuilt order is parsed locally and
 * grabbing is set; otherwise the order is fetched by its id. initPayType records the chosen method
 * and greys the balance row when the price exceeds it. WeChat and Alipay go straight to the
 * server; wallet and coupon first collect a password through mTextFull. PayUtil then reports back
 * through paySucceed, payWaiting or payFailture.
 */
package com.pelbelia.main.live.goods;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.InputPwdDialogView;
import com.pelbelia.common.custom.PayPwdEditText;
import com.pelbelia.common.event.OtherPayEvent;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.pay.wx.WxApiWrapper;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.main.utils.PayUtil;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单支付 页面
 */
public class OrderPayActivity extends AbsActivity implements View.OnClickListener, PayUtil.PayCallBack {
    /**
     * Selected method code sent to the server; after initialisation it changes only through
     * initPayType, which keeps 4 unless the balance covers the price.
     */
    private int payType = 4;  //2微信  1支付宝 4钱包 7优惠券
    private TextView tv_order;
    private TextView tv_money;
    private TextView tv_pay;
    private TextView tv_pay_wallet;
    private PayUtil payUtil;
    private String mOrder;
    /**
     * Chooses which request the pay button and password callback make and how results are
     * reported; set only from the "PayName" extra.
     */
    private int payName = 0;//0购买商品 1开通主播  2缴纳保证金
    private String mPrice;
    private RelativeLayout rl_wx;
    private RelativeLayout rl_zfb;
    private ImageView img_wx;
    private ImageView img_zfb;
    private ImageView img_wallet;
    private TextView tv_1;
    private ProgressDiglogUtils progressDiglogUtils;
    private TextView tv_forget;
    private String accountMoney;
    private String mBody;
    private RelativeLayout rl_wallet;
    private boolean isLuckyOrder = false;
    private RelativeLayout rl_quan;
    private ImageView img_quan;
    /**
     * Set to 1 when the order arrives as "OrderJson"; it is sent with confirmOrder and makes
     * success or code 1022 simply close the screen.
     */
    private int grabbing = 0;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_pay;
    }

    @Override
    protected void main() {
        // Extras must be read before initView, which writes mPrice and accountMoney into labels
        // for modes 1 and 2, and before initPayType, which parses both as doubles.
        setWindowStatusBar(this, R.color.white);
        payUtil = new PayUtil(this);
        // Registers this activity so PayUtil can deliver WeChat or Alipay results to the three
        // callback methods below.
        PayUtil.addCallBack(this);
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        if (getIntent().hasExtra("PayName")) {
            payName = getIntent().getIntExtra("PayName", 0);
            accountMoney = getIntent().getStringExtra("AccountMoney");
            mPrice = getIntent().getStringExtra("PayMoney");
        } else {
            mOrder = getIntent().getStringExtra("order");
        }

        initView();
        // The password callback must exist before the pay button can open a password dialog.
        initPwdDialog();
        if (payName == 0) {//购买商品
            if (getIntent().hasExtra("OrderJson")) {
                grabbing = 1;
                initGrabbingData();
            } else {
                getData();
            }

        } else {
            // Anchor and deposit modes default to WeChat, with price and balance already taken
            // from extras.
            initPayType(2);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        tv_money = findViewById(R.id.tv_money);
        tv_order = findViewById(R.id.tv_order);
        tv_pay = findViewById(R.id.tv_pay);
        rl_wx = findViewById(R.id.rl_wx);
        rl_zfb = findViewById(R.id.rl_zfb);
        img_wx = findViewById(R.id.img_wx);
        img_zfb = findViewById(R.id.img_zfb);
        tv_pay_wallet = findViewById(R.id.tv_pay_wallet);
        tv_1 = findViewById(R.id.tv_1);
        img_wallet = findViewById(R.id.img_wallet);
        tv_forget = findViewById(R.id.tv_forget);
        rl_wallet = findViewById(R.id.rl_wallet);
        rl_quan = findViewById(R.id.rl_quan);
        img_quan = findViewById(R.id.img_quan);

        tv_pay.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_zfb.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        rl_quan.setOnClickListener(this);

        // Matches the default payType of 4 until initPayType changes the selection.
        img_wallet.setSelected(true);
        // For goods orders only the number is shown here; price and balance are filled later by
        // getData or initGrabbingData.
        switch (payName) {
            case 0:
                tv_order.setText("订单编号：" + mOrder);
                break;
            case 1:
                tv_order.setText("开通主播");
                tv_money.setText(moneyText("¥" + mPrice));
                tv_pay_wallet.setText("（余额".concat(accountMoney).concat("）"));
                break;
            case 2:
                tv_order.setText("缴纳保证金");
                tv_money.setText(moneyText("¥" + mPrice));
                tv_pay_wallet.setText("（余额".concat(accountMoney).concat("）"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_pay) {
            if (!canClick()) return;
            // WeChat and Alipay need no password, so null is passed and the server answers with
            // SDK parameters.
            if (payType == 2 || payType == 1) {
                switch (payName) {
                    case 0:
                        confirmPay(null);
                        break;
                    case 1:
                        openLive(payType, 0, null);
                        break;
                    case 2:
                        openLive(payType, 1, null);
                        break;
                }
            } else if (payType == 4 || payType == 7) {
                if (payType == 4) {
                    // Wallet only: with price "120.00" and balance "80.5" the toast shows and no
                    // dialog opens. Coupon payments skip this check.
                    if (Double.parseDouble(mPrice) > Double.parseDouble(accountMoney)) {
                        ToastUtil.show("仓单值不足");
                        return;
                    }
                }
                // The request is made only when the password is complete, through mTextFull.
                showDialog(mPrice);
            }
        } else if (v == rl_wx) {
            initPayType(2);
        } else if (v == rl_zfb) {
            initPayType(1);
        } else if (v == rl_wallet) {
            initPayType(4);
        } else if (v == rl_quan) {
            initPayType(7);
        } else if (v == tv_forget) {
            if (!canClick()) return;
            // The password page is opened with the uid and a sign derived from it.
            String url = HtmlConfig.UPDATE_PWD_URL + "&uid=" + SpUtil.getInstance().getStringValue("uid") + "&sign=" + getSign();
            WebViewActivity.forward2(mContext, url);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending request under the "confirmOrder" tag as the screen closes.
        MainHttpUtil.cancel("confirmOrder");
        super.onDestroy();
    }

    private String getSign() {
        // MD5 of the uid followed by a fixed suffix, so the sign changes only with the uid.
        String s = SpUtil.getInstance().getStringValue("uid") + "SIGN_SALT_PLACEHOLDER";
        return Encript.md5(s);
    }

    @Override
    public void paySucceed(int type) {
        // Grabbing orders close without a toast or jumping to the order list.
        if (grabbing == 1) {
            finish();
        } else {
            switch (payName) {
                case 0:
                    ToastUtil.show("支付成功");
                    startOrder();
                    finish();
                    break;
                case 1:
                case 2:
                    // Anchor and deposit results are not shown here; they are posted as
                    // OtherPayEvent with status 1 for success, 2 for waiting and 3 for failure.
                    EventBus.getDefault().post(new OtherPayEvent(payName, 1, null));
                    finish();
                    break;
            }
        }

    }

    @Override
    public void payWaiting() {
        // Goods orders stay open on waiting or failure so the user can retry; the other modes
        // report and close.
        switch (payName) {
            case 0:
                ToastUtil.show("支付结果待确认");
                break;
            case 1:
            case 2:
                EventBus.getDefault().post(new OtherPayEvent(payName, 2, null));
                finish();
                break;
        }
    }

    @Override
    public void payFailture(String msg) {
        switch (payName) {
            case 0:
                ToastUtil.show(msg);
                break;
            case 1:
            case 2:
                EventBus.getDefault().post(new OtherPayEvent(payName, 3, msg));
                finish();
                break;
        }
    }

    /**
     * 获取订单详情
     */
    private void getData() {
        // Loads price, balance and description for mOrder, then picks the default method from the
        // response.
        progressDiglogUtils.showLoadDialog("加载中...", true);
        MainHttpUtil.updateOrderInfo(mOrder, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                progressDiglogUtils.dismiss();
                if (code == 0) {
                    JSONObject object = JSON.parseObject(info);
                    // Balance is set before initPayType, which compares it with mPrice.
                    accountMoney = object.getString("account_money");
                    tv_pay_wallet.setText("（余额".concat(accountMoney).concat("）"));
                    mBody = object.getString("body");
                    // Coupon orders charge coupons_price, select the coupon method and hide the
                    // wallet row. Other orders charge price, try the wallet and hide Alipay.
                    if (object.getInteger("is_coupons") == 1) {//优惠券
                        mPrice = object.getString("coupons_price");
                        initPayType(7);
                        rl_quan.setVisibility(View.VISIBLE);
                        rl_wallet.setVisibility(View.GONE);//不用仓单支付
                    } else {
                        mPrice = object.getString("price");
                        initPayType(4);
                        rl_zfb.setVisibility(View.GONE);//不用支付宝支付
                        rl_quan.setVisibility(View.GONE);
                    }

                    tv_money.setText(moneyText("¥" + mPrice));
                    // A zero amount, e.g. "0.00", hides both online methods, leaving only the
                    // wallet or coupon row.
                    if (Double.parseDouble(mPrice) == 0) {//支付金额为零，隐藏微信支付宝
                        rl_wx.setVisibility(View.GONE);
                        rl_zfb.setVisibility(View.GONE);
                    }
                    // Remembered so startOrder can open the order list with the isLuckyOrder flag.
                    if (object.getInteger("is_turntable") == 1) {
                        isLuckyOrder = true;
                    }
                } else {
                    // Any non-zero code closes the screen, since nothing can be paid without the
                    // details.
                    ToastUtil.show(msg);
                    finish();
                }
            }

            @Override
            public void onError() {
                super.onError();
                progressDiglogUtils.dismiss();
                // A network error keeps the screen open with whatever data it already holds.
                ToastUtil.show("网络链接失败！，请稍后再试");
            }
        });
    }

    /**
     * 订单跳转
     */
    private void startOrder() {
        Intent intent = new Intent(mContext, GoodsOrderActivity.class);
        // userType 2 is passed to the order list on every navigation from this screen.
        intent.putExtra("userType", 2);
        if (isLuckyOrder)
            intent.putExtra("isLuckyOrder", 1);
        startActivity(intent);
    }

    private void initPayType(int Type) {
        // Hidden first; shown again only for wallet and coupon, the two methods that need a
        // password.
        tv_forget.setVisibility(View.INVISIBLE);
        boolean isEnough = true;
        // Runs for every requested type, so the balance row colour always reflects price against
        // balance. With price 50 and balance 30 it turns grey.
        if (Double.valueOf(mPrice) > Double.valueOf(accountMoney)) {
            tv_pay_wallet.setTextColor(mContext.getResources().getColor(R.color.text_hint));
            tv_1.setTextColor(mContext.getResources().getColor(R.color.text_hint));
            isEnough = false;
        } else {
            tv_pay_wallet.setTextColor(mContext.getResources().getColor(R.color.black));
            tv_1.setTextColor(mContext.getResources().getColor(R.color.black));
            isEnough = true;
        }
        // A wallet request that the balance cannot cover is ignored, leaving the earlier payType
        // and icon selection unchanged.
        if (Type == 4 && !isEnough) {
            return;
        }
        payType = Type;
        img_wallet.setSelected(false);
        img_wx.setSelected(false);
        img_zfb.setSelected(false);
        img_quan.setSelected(false);
        switch (Type) {
            case 1:
                img_zfb.setSelected(true);
                break;
            case 2:
                img_wx.setSelected(true);
                break;
            case 4:
                img_wallet.setSelected(true);
                tv_forget.setVisibility(View.VISIBLE);
                break;
            case 7:
                img_quan.setSelected(true);
                tv_forget.setVisibility(View.VISIBLE);
                break;
        }
    }

    private InputPwdDialogView inputPwdDialogView;
    private InputPwdDialogView.Builder builder;
    private PayPwdEditText.OnTextFull mTextFull;

    private void showDialog(String price) {
        // Builds a new dialog on each tap and stores it in the field, so mTextFull later dismisses
        // the dialog that is showing.
        builder = new InputPwdDialogView.Builder(this, mTextFull, price, 1);
        inputPwdDialogView = builder.create();
        inputPwdDialogView.show();
        // Focus goes to the password field so input can start at once.
        builder.editText.requestFocus();
    }

    /**
     * 密码弹窗
     */
    private void initPwdDialog() {
        // Initial instance; the lambda reads the field when it runs, not when it is created.
        inputPwdDialogView = new InputPwdDialogView(this);
        mTextFull = text -> {
            inputPwdDialogView.dismiss();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard left open by the password field.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // Routes the entered password the same way the pay button routes password-free
            // methods: liveType 0 opens the anchor room and 1 pays the deposit.
            switch (payName) {
                case 0:
                    confirmPay(text);
                    break;
                case 1:
                    openLive(payType, 0, text);
                    break;
                case 2:
                    openLive(payType, 1, text);
                    break;
            }
        };
    }

    private void confirmPay(String password) {
        progressDiglogUtils.showLoadDialog("请稍后...", false);
        // Sends the order id, method, password (null for WeChat or Alipay) and grabbing flag.
        MainHttpUtil.confirmOrder(mOrder, payType, password,grabbing, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                progressDiglogUtils.dismiss();
                if (code == 0) {
                    JSONObject object = JSON.parseObject(info);
                    // WeChat: the app id is set on the shared wrapper before the response's signed
                    // fields are passed to payWechat.
                    if (payType == 2) {
                        JSONObject jsonObject = object.getJSONObject("wxchat");
                        WxApiWrapper.getInstance().setAppID(jsonObject.getString("appid"));
                        payUtil.payWechat(jsonObject.getString("appid"),
                                jsonObject.getString("partnerid"),
                                jsonObject.getString("prepayid"),
                                jsonObject.getString("noncestr"),
                                jsonObject.getString("timestamp"),
                                jsonObject.getString("package"),
                                jsonObject.getString("sign"));
                    } else if (payType == 1) {
                        // Alipay uses the local mBody as subject and body and mPrice as the
                        // amount, with server-supplied merchant fields.
                        JSONObject jsonObject = object.getJSONObject("alipay");
                        payUtil.payAlipay(jsonObject.getString("aliapp_partner"),
                                jsonObject.getString("aliapp_seller_id"),
                                jsonObject.getString("aliapp_key"),
                                mBody, mBody,
                                jsonObject.getString("serial_number"),
                                HtmlConfig.ALI_PAY_NOTIFY_URL,
                                mPrice);
                    } else if (payType == 4||payType == 7) {
                        paySucceed(payType);
                    }
                } else if (code == 1022) {
                    if (grabbing == 1) {
                        finish();
                    } else {
                        startOrder();
                    }

                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                super.onError();
                progressDiglogUtils.dismiss();
                ToastUtil.show("网络链接失败！");
            }
        });
    }

    /**
     * 设置部分字体大小
     */
    private CharSequence moneyText(String s) {
        // Enlarges every character after the first to 30dp. For "¥99.00", "¥" keeps the view's
        // size and "99.00" is drawn at 30dp. The string must not be empty.
        SpannableStringBuilder spannable = new SpannableStringBuilder(s);
        spannable.setSpan(new AbsoluteSizeSpan(30, true), 1,
                s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 请求开通主播或缴纳保证金
     */
    private void openLive(int payType, int liveType, String password) {
        progressDiglogUtils.showLoadDialog("请稍后...", false);
        MainHttpUtil.openLiveRoomS(payType, liveType, password, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                progressDiglogUtils.dismiss();
                if (code == 0) {
                    JSONObject object = JSON.parseObject(info);
                    if (payType == 2) {//微信
                        JSONObject jsonObject = object.getJSONObject("wxchat");
                        WxApiWrapper.getInstance().setAppID(jsonObject.getString("appid"));
                        payUtil.payWechat(jsonObject.getString("appid"),
                                jsonObject.getString("partnerid"),
                                jsonObject.getString("prepayid"),
                                jsonObject.getString("noncestr"),
                                jsonObject.getString("timestamp"),
                                jsonObject.getString("package"),
                                jsonObject.getString("sign"));
                    } else if (payType == 1) {//支付宝
                        JSONObject jsonObject = object.getJSONObject("alipay");
                        // Unlike confirmPay, the Alipay subject, body and amount ("order_money")
                        // all come from the server response.
                        String body = jsonObject.getString("body");
                        payUtil.payAlipay(jsonObject.getString("aliapp_partner"),
                                jsonObject.getString("aliapp_seller_id"),
                                jsonObject.getString("aliapp_key"),
                                body, body,
                                jsonObject.getString("serial_number"),
                                HtmlConfig.ALI_PAY_NOTIFY_URL,
                                jsonObject.getString("order_money"));
                    } else if (payType == 4) {//钱包
                        paySucceed(payType);
                    }
                } else if (code == 1022) {
                    // Code 1022 is reported as success, so the anchor or deposit flow posts status
                    // 1 and closes.
                    paySucceed(payType);
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                super.onError();
                // Only the loading dialog is dismissed; no message is shown and the screen stays
                // open.
                progressDiglogUtils.dismiss();
            }
        });
    }

    /**
     * Fills the screen from the "OrderJson" extra without a network call. The description replaces
     * the order number in tv_order.
     */
    private void initGrabbingData() {
        String orderJson = getIntent().getStringExtra("OrderJson");
        JSONObject object = JSON.parseObject(orderJson);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        double price = object.getDouble("price");
        // Stored unformatted for parsing and for the WeChat or Alipay amount: a price of 12.5
        // gives mPrice "12.5" but displays "¥12.50".
        mPrice = String.valueOf(price);
        tv_money.setText(moneyText("¥" + decimalFormat.format(price)));
        mBody = object.getString("body");
        accountMoney = object.getString("account_money");
        tv_order.setText(mBody);
        mOrder = object.getString("order");
        tv_pay_wallet.setText("（余额".concat(accountMoney).concat("）"));
        // Grabbing orders default to WeChat once price and balance are known.
        initPayType(2);
    }
}
