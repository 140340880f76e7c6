/*
 * Shows an order confirmation screen for one product and turns it into an order. Intent extras
 * give the product, quantity and optional live, room, activity and grabbing ids. initData loads
 * pay info and fills the address, product and price views in one of three modes: points plus cash,
 * pickup coupons, or plain cash. Choosing an address refreshes freight and the delivery flag, and
 * the ID card dialog fills mIdCard. Submit checks address, ID card and delivery range, calls the
 * grabbing or normal order endpoint, then opens OrderPayActivity and closes this screen.
 */
package com.pelbelia.main.live.goods;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.custom.IdCardInputDialog;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.bean.GoodsPayInfoBean;

import java.text.DecimalFormat;

public class GoodsPayInfoActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Read from the "ID" extra and used only by the freight lookup, while mProductId is what the
     * pay info and order requests send.
     */
    private String goodsId;
    /**
     * Sent only by the non-grabbing order request; it stays null when the extra is absent.
     */
    private String liveId;

    private EditText et_other;
    private RoundedImageView img_goods;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_content;
    private TextView tv_num;
    private TextView tv_type;
    private TextView tv_money;
    private TextView tv_count_money;
    private TextView tv_submit;
    private TextView tv_freight;
    private TextView tv_pay_money;
    private TextView tv_count_pay;
    private ImageView img_1;
    private TextView tv_1;
    private TextView tv_hint;
    private TextView tv_points;
    private TextView tv_pay_text;
    private RelativeLayout rl_points;
    private RelativeLayout rl_address;
    private TextView tv_idCard;
    private TextView tv_add;
    private RelativeLayout rl_idCard;
    /**
     * Null until the ID card dialog saves a value; submit refuses to proceed while it is empty and
     * needCard is 1.
     */
    private String mIdCard;
    private String mProductId;
    private String mProductNum;
    /**
     * Null means no address is chosen yet. It is set from the pay info when the server returns a
     * non-empty address_id, or from an address screen's result, and it decides which address
     * screen a tap opens.
     */
    private String mAddressId;
    /**
     * Base amount string for the totals, kept so a freight refresh can recompute them. It holds
     * total_amount in points and cash modes and coupons_price in coupon mode.
     */
    private String mPayMoney;
    /**
     * Points actually applied to the order: the user's balance when it is short, otherwise the
     * amount the goods require.
     */
    private double mPayPoint;
    /**
     * 1 selects points mode, and getFreightMoney then uses the three-argument setMoney.
     */
    private int isPoints;
    /**
     * Submit stops with a toast while this is 0; pay info sets it first, and each freight lookup
     * overwrites it.
     */
    private int isDistribution;
    /**
     * 1 shows the ID card row and makes an ID card required on submit.
     */
    private int needCard;
    private View rl_top;

    /**
     * True only when the GrabbingId extra is present; it sends submit to the grabbing order
     * endpoint.
     */
    private boolean isGrabbing = false;
    private boolean isJoin = false;
    /**
     * Set in coupon mode so the two-argument setMoney labels the total in coupons instead of yuan.
     */
    private boolean isQuan = false;
    private boolean canPay = true;
    private String mActId;//活动ID
    private String roomId;//房间ID
    /**
     * Both address screens are started with this code, so onActivityResult treats a result from
     * either one the same way.
     */
    public static int RequestCode = 10011;
    private String mOrderGrabbingId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_goods_pay_info;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        mProductId = getIntent().getStringExtra("productId");
        // Must hold an integer string, because initData and getFreightMoney both pass it to
        // Integer.valueOf.
        mProductNum = getIntent().getStringExtra("productNum");
        goodsId = getIntent().getStringExtra("ID");
        if (getIntent().hasExtra("liveId")) {
            liveId = getIntent().getStringExtra("liveId");
        }
        if (getIntent().hasExtra("RoomId")) {
            roomId = getIntent().getStringExtra("RoomId");
        }
        if (getIntent().hasExtra("ActId")) {
            mActId = getIntent().getStringExtra("ActId");
        }
        if (getIntent().hasExtra("GrabbingId")) {
            mOrderGrabbingId = getIntent().getStringExtra("GrabbingId");
            isGrabbing = true;
            // JoinIn is checked only alongside GrabbingId; it is forwarded to the pay screen only
            // for grabbing orders.
            if (getIntent().hasExtra("JoinIn")) {
                isJoin = true;
            }
        }
        // Views must be bound before initData, since its callback writes into them.
        initView();
        initData();
    }

    private void initView() {
        rl_address = findViewById(R.id.rl_address);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_address = findViewById(R.id.tv_address);
        tv_content = findViewById(R.id.tv_content);
        tv_type = findViewById(R.id.tv_type);
        tv_money = findViewById(R.id.tv_money);
        tv_num = findViewById(R.id.tv_num);
        tv_count_money = findViewById(R.id.tv_count_money);
        tv_submit = findViewById(R.id.tv_submit);
        tv_pay_money = findViewById(R.id.tv_pay_money);
        img_goods = findViewById(R.id.img_goods);
        et_other = findViewById(R.id.et_other);
        tv_freight = findViewById(R.id.tv_freight);
        tv_count_pay = findViewById(R.id.tv_count_pay);
        tv_pay_text = findViewById(R.id.tv_pay_text);
        rl_points = findViewById(R.id.rl_points);
        tv_points = findViewById(R.id.tv_points);
        tv_hint = findViewById(R.id.tv_hint);
        img_1 = findViewById(R.id.img_1);
        tv_1 = findViewById(R.id.tv_1);
        rl_idCard = findViewById(R.id.rl_idCard);
        tv_idCard = findViewById(R.id.tv_idCard);
        tv_add = findViewById(R.id.tv_add);
        // Only the ID card row, the address row and the submit button respond to taps.
        rl_idCard.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    private void initData() {
        // On code 0 the body is parsed with Gson and rendered. Any other code shows the server
        // message and closes the screen, because nothing can be ordered without this data.
        MainHttpUtil.getGoodsPayInfo(Integer.valueOf(mProductNum), mProductId, mActId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                if (code == 0) {
                    Gson gson = new Gson();
                    GoodsPayInfoBean bean = gson.fromJson(info, GoodsPayInfoBean.class);
                    // An empty address_id shows placeholder text and leaves mAddressId null, so
                    // tapping the row opens the add-address screen instead of the list.
                    if (bean.adress.address_id.equals("")) {
                        tv_name.setText("暂无地址");
                        tv_address.setText("点击添加收货地址");
                    } else {
                        tv_name.setText(bean.adress.consignee);
                        tv_phone.setText(bean.adress.mobile);
                        tv_address.setText(bean.adress.proince_name + " " + bean.adress.city_name + " " + bean.adress.address);
                        mAddressId = bean.adress.address_id;
                    }
                    // Only the first goods entry is shown.
                    GoodsPayInfoBean.GoodsBean goodsBean = bean.goods.get(0);
                    ImgLoader.display(mContext, goodsBean.img, img_goods);
                    tv_content.setText(goodsBean.product_name);
                    tv_type.setText(goodsBean.norms_name);
                    // product_cnt arrives as a string, so it is concatenated instead of formatted.
                    tv_num.setText("x".concat(goodsBean.product_cnt));
                    tv_pay_text.setText("共".concat(goodsBean.product_cnt).concat("件，合计"));
                    isPoints = bean.is_integral;
                    // Points mode is tested first, so when is_integral is 1 the coupon flag is
                    // ignored.
                    if (isPoints == 1) {
                        tv_money.setText(goodsBean.integral + "积分 + ¥" + goodsBean.price);
                        mPayMoney = bean.total_amount;
                        // The cash subtotal. For example, a count of "3" at a price of "12.5"
                        // gives 37.5.
                        double cashSubtotal = Integer.parseInt(goodsBean.product_cnt) * Double.valueOf(goodsBean.price);
                        tv_count_money.setText(bean.integral + "积分 + ¥" + cashSubtotal);
                        tv_1.setText("我的仓单积分");
                        rl_points.setVisibility(View.VISIBLE);
                        tv_points.setText(String.valueOf(bean.users_integral));
                        // When the balance is short, the shortfall is shown with two decimals and
                        // only the balance is applied. For example, 500 required against 320 held
                        // shows 180.00 short and sets mPayPoint to 320.
                        if (bean.users_integral < bean.integral) {
                            tv_hint.setVisibility(View.VISIBLE);
                            img_1.setVisibility(View.VISIBLE);
                            double shortPoints = bean.integral - bean.users_integral;
                            DecimalFormat df = new DecimalFormat("0.00");
                            tv_hint.setText("您的仓单积分不足！商品所需仓单积分" + bean.integral + "，剩余" + df.format(shortPoints) + "积分将使用现金等额抵扣");
                            mPayPoint = bean.users_integral;
                        } else {
                            mPayPoint = bean.integral;
                        }
                        // Freight comes from the pay info here; a later address choice replaces it
                        // through getFreightMoney.
                        setMoney(mPayMoney, bean.freight_monye, mPayPoint);
                    } else if (bean.is_coupons == 1) {
                        isQuan = true;
                        tv_money.setText(goodsBean.coupons_price + "提货券");
                        mPayMoney = String.valueOf(bean.coupons_price);
                        tv_count_money.setText(mPayMoney);
                        setMoney(mPayMoney, bean.freight_monye);
                        tv_1.setText("我的提货券");
                        rl_points.setVisibility(View.VISIBLE);
                        tv_points.setText(String.valueOf(bean.users_coupons_money));
                        // A balance below the coupon price reveals the hint and sets canPay to
                        // false.
                        if (bean.users_coupons_money < bean.coupons_price) {
                            tv_hint.setText("提货券不足，您还可以使用现金购买");
                            tv_hint.setVisibility(View.VISIBLE);
                            img_1.setVisibility(View.VISIBLE);
                            canPay = false;
                        }
                    } else {
                        tv_money.setText("¥" + goodsBean.price);
                        mPayMoney = bean.total_amount;
                        tv_count_money.setText("¥ " + mPayMoney);
                        setMoney(mPayMoney, bean.freight_monye);
                    }
                    needCard = bean.is_carded;
                    if (needCard == 1) {
                        rl_idCard.setVisibility(View.VISIBLE);
                    } else {
                        rl_idCard.setVisibility(View.GONE);
                    }
                    isDistribution = bean.is_distribution;
                } else {
                    ToastUtil.show(msg);
                    finish();
                }
            }
        });
    }

    /**
     * Adds payMoney and freight as doubles and formats the sum to two decimals; a non-numeric
     * string makes Double.valueOf throw NumberFormatException. For example, "37.5" plus "8" gives
     * 45.50, and with point 320.0 both totals read "320.0积分 + ¥45.50". When point is 0 or less,
     * only the yuan amount is shown.
     */
    private void setMoney(String payMoney, String freight, double point) {
        double sumPrice = Double.valueOf(payMoney) + Double.valueOf(freight);
        DecimalFormat df = new DecimalFormat("0.00");
        tv_freight.setText("¥ " + freight);
        if (point > 0) {
            tv_count_pay.setText(point + "积分 + ¥" + df.format(sumPrice));
            tv_pay_money.setText("   " + point + "积分\n+ " + df.format(sumPrice) + "元");
        } else {
            tv_count_pay.setText("¥ " + df.format(sumPrice));
            tv_pay_money.setText("¥ " + df.format(sumPrice));
        }
    }

    /**
     * Same sum as above, but freight and the summary total have no currency sign, and the pay
     * label ends in the coupon unit when isQuan is set and starts with ¥ otherwise.
     */
    private void setMoney(String payMoney, String freight) {
        double sumPrice = Double.valueOf(payMoney) + Double.valueOf(freight);
        DecimalFormat df = new DecimalFormat("0.00");
        tv_freight.setText(freight);
        tv_count_pay.setText(df.format(sumPrice));
        if (isQuan) {
            tv_pay_money.setText(df.format(sumPrice) + "提货券");
        } else {
            tv_pay_money.setText("¥" + df.format(sumPrice));
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        // When the base class's canClick rejects the tap, nothing else happens.
        if (!canClick()) {
            return;
        }
        if (v == rl_address) {
            // With no address yet the add screen opens, otherwise the address list does; both
            // report back through onActivityResult.
            if (mAddressId == null) {
                startActivityForResult(new Intent(mContext, AddressActivity.class), RequestCode);
            } else {
                startActivityForResult(new Intent(mContext, AddressListActivity.class), RequestCode);
            }
        } else if (v == tv_submit) {
            // The checks run in order (address, ID card, delivery range), and the first one that
            // fails shows a toast and stops the submit.
            if (mAddressId == null || mAddressId.length() < 1) {
                ToastUtil.show("请填写收货地址");
                return;
            }
            if (needCard == 1 && TextUtils.isEmpty(mIdCard)) {
                ToastUtil.show("购买跨境商品需填写身份证信息");
                return;
            }
            if (isDistribution == 0) {
                ToastUtil.show("收货地址不在配送范围");
                return;
            }
            if (isGrabbing) {
                // The grabbing request sends the grabbing id instead of the live, room and
                // activity ids that the normal request sends.
                MainHttpUtil.generateOrderGrabbing(mProductId, mProductNum, mAddressId,
                        et_other.getText().toString().trim(), mIdCard, mOrderGrabbingId, new HttpCallback2() {
                            @Override
                            public void onSuccess(int code, String msg, String info) {
                                if (code == 0) {
                                    // The response's "order" field is handed to the pay screen,
                                    // and grabbing orders also pass the whole response and the
                                    // JoinIn flag. finish() removes this screen, so going back
                                    // from payment skips it.
                                    JSONObject jsonObject = JSON.parseObject(info);
                                    Intent intent = new Intent(mContext, com.pelbelia.main.live.goods.OrderPayActivity.class);
                                    intent.putExtra("order", jsonObject.getString("order"));
                                    if (isGrabbing){
                                        intent.putExtra("OrderJson", info);
                                        if (isJoin) {
                                            intent.putExtra("JoinIn", 1);
                                        }
                                    }
                                    startActivity(intent);
                                    finish();
                                } else {
                                    ToastUtil.show(msg);
                                }
                            }

                            @Override
                            public void onError() {
                                super.onError();
                                // A transport failure shows a generic load-failure toast after the
                                // base handling.
                                ToastUtil.show(R.string.load_failure);
                            }
                        });
            } else {
                MainHttpUtil.generateOrder(mProductId, mProductNum, mAddressId, liveId, et_other.getText().toString()
                        .trim(), mIdCard, roomId, mActId, new HttpCallback2() {
                    @Override
                    public void onSuccess(int code, String msg, String info) {
                        if (code == 0) {
                            JSONObject jsonObject = JSON.parseObject(info);
                            Intent intent = new Intent(mContext, com.pelbelia.main.live.goods.OrderPayActivity.class);
                            intent.putExtra("order", jsonObject.getString("order"));
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }
        } else if (v == rl_idCard) {
            initIDCardDialog(mIdCard);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only for this screen's request code with RESULT_OK and a non-null
        // Intent.
        if (requestCode == RequestCode && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            mAddressId = data.getStringExtra("AddressId");
            tv_name.setText(data.getStringExtra("Name"));
            String phone = data.getStringExtra("Phone");
            // Numbers shorter than 11 characters are shown as they are. Longer ones keep the first
            // three and last four digits, so "13812345678" becomes "138****5678".
            if (phone.length() < 11) {
                tv_phone.setText(phone);
            } else {
                tv_phone.setText(phone.substring(0, 3).concat("****").concat(phone.substring(phone.length() - 4)));
            }
            tv_address.setText(data.getStringExtra("Address"));
            // Freight and the delivery range depend on the address, so they are fetched again for
            // the new one.
            getFreightMoney();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests with these two tags are cancelled before the base class tears down.
        MainHttpUtil.cancel("liveGoodsPayInfo");
        MainHttpUtil.cancel("generateOrder");
        super.onDestroy();
    }

    private void getFreightMoney() {
        // Sends goodsId, not mProductId, with the chosen address and quantity. On success it
        // replaces isDistribution and redraws the totals from the stored mPayMoney and the new
        // freight. It picks the setMoney overload from isPoints, and in coupon mode isQuan still
        // applies.
        MainHttpUtil.setFreightFreight(mAddressId, goodsId, Integer.valueOf(mProductNum), new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                if (code == 0) {
                    JSONObject jsonObject = JSON.parseObject(info);
                    isDistribution = jsonObject.getInteger("is_distribution");
                    if (isPoints == 1) {
                        setMoney(mPayMoney, jsonObject.getString("freight_monye"), mPayPoint);
                    } else {
                        setMoney(mPayMoney, jsonObject.getString("freight_monye"));
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 填写身份证信息卡片
     */
    private void initIDCardDialog(String idCardNum) {
        // The dialog opens pre-filled with the current value, or null the first time. On save it
        // dismisses itself and stores the ID, and the row then shows the first four and last four
        // characters with six asterisks between them, with the action label switched to edit.
        IdCardInputDialog mIdCardInputDialog = new IdCardInputDialog(idCardNum);
        mIdCardInputDialog.setOnSaveCallback((dialog, idCard) -> {
            dialog.dismiss();
            mIdCard = idCard;
            tv_idCard.setText("身份信息：" + idCard.substring(0, 4)
                    + "******" + idCard.substring(idCard.length() - 4));
            tv_add.setText("修改");
        });
        mIdCardInputDialog.show(getSupportFragmentManager(), "IdCardInputDialog");
    }
}
