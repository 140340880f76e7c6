/*
 * Shows one product loaded by getGoodsInfo and lets the user pick a quantity before opening
 * GoodsPayInfoActivity. main reads productId and the optional ActId and ActName extras, sets up
 * the buttons, then starts the load. The response fills in the image, name, price, struck-through
 * purchase price and stock, and the stock decides whether buying is enabled. The quantity is kept
 * in mNum, which changeNum holds between 1 and mStock; buy passes productId, the quantity as a
 * string, and ActId when present. The pending request is cancelled by its tag when the activity is
 * destroyed.
 */
package com.pelbelia.main.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.goods.GoodsPayInfoActivity;

/**
 * 商品详情：显示服务器上的商品，立即购买进入确认订单
 */
public class GoodsInfoActivity extends AbsActivity {

    /**
     * Sets only productId, so a page opened this way has no activity id or activity name.
     */
    public static void forward(String productId, Context context) {
        Intent intent = new Intent(context, GoodsInfoActivity.class);
        intent.putExtra("productId", productId);
        context.startActivity(intent);
    }

    private ImageView img_goods;
    private TextView tv_act, tv_price, tv_market_price, tv_name, tv_stock, tv_buy, tv_num;
    private String mProductId;
    private String mActId;
    /**
     * Starts at 1, and changeNum never lets it go below 1.
     */
    private int mNum = 1;
    /**
     * Stays 0 until the response arrives, so the plus and minus buttons change nothing before the
     * load finishes.
     */
    private int mStock;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_info;
    }

    @Override
    protected void main() {
        mProductId = getIntent().getStringExtra("productId");
        mActId = getIntent().getStringExtra("ActId");
        img_goods = (ImageView) findViewById(R.id.img_goods);
        tv_act = (TextView) findViewById(R.id.tv_act);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_market_price = (TextView) findViewById(R.id.tv_market_price);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_stock = (TextView) findViewById(R.id.tv_stock);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_num = (TextView) findViewById(R.id.tv_num);
        findViewById(R.id.btn_sub).setOnClickListener(v -> changeNum(-1));
        findViewById(R.id.btn_add).setOnClickListener(v -> changeNum(1));
        String actName = getIntent().getStringExtra("ActName");
        // The activity label stays hidden unless the intent carries a non-empty name.
        if (!TextUtils.isEmpty(actName)) {
            tv_act.setText(actName);
            tv_act.setVisibility(View.VISIBLE);
        }
        tv_buy.setOnClickListener(v -> buy());
        getData();
    }

    private void getData() {
        MainHttpUtil.getGoodsInfo(mProductId, mActId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                // A non-zero code shows the server message and closes the page, since there is no
                // product to show.
                if (code != 0) {
                    ToastUtil.show(msg);
                    finish();
                    return;
                }
                JSONObject goods = JSON.parseObject(info);
                ImgLoader.displayWithError(mContext, goods.getString("pic_url"), img_goods, R.mipmap.ic_default);
                tv_name.setText(goods.getString("product_name"));
                tv_price.setText("¥" + goods.getString("price"));
                String purchasePrice = goods.getString("purchase_price");
                // Without a purchase price, the market price view is left untouched.
                if (!TextUtils.isEmpty(purchasePrice)) {
                    tv_market_price.setText("¥" + purchasePrice);
                    // Setting the flags replaces the paint's flags with strike-through plus
                    // anti-alias.
                    tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                // fastjson's getIntValue gives 0 when stock is missing, which then reads as sold
                // out.
                int stock = goods.getIntValue("stock");
                mStock = stock;
                tv_stock.setText("库存" + stock + "件");
                // 没有库存不能购买
                tv_buy.setEnabled(stock > 0);
                tv_buy.setText(stock > 0 ? "立即购买" : "已售罄");
            }

            @Override
            public void onError() {
                super.onError();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    /**
     * 购买数量加减，在 1 到库存之间
     */
    private void changeNum(int d) {
        // Example: with mNum 3 and mStock 3, plus is ignored and minus gives 2.
        if (mNum + d >= 1 && mNum + d <= mStock) {
            mNum += d;
            tv_num.setText(String.valueOf(mNum));
        }
    }

    private void buy() {
        // Returns early when the base class's canClick reports false.
        if (!canClick()) {
            return;
        }
        Intent intent = new Intent(mContext, GoodsPayInfoActivity.class);
        intent.putExtra("productId", mProductId);
        intent.putExtra("productNum", String.valueOf(mNum));
        // The product id is also sent under the key ID, next to productId.
        intent.putExtra("ID", mProductId);
        if (!TextUtils.isEmpty(mActId)) {
            intent.putExtra("ActId", mActId);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The tag is the method name set by MainHttpUtil.post, so this stops a load still in
        // flight.
        MainHttpUtil.cancel("getGoodsInfo");
        super.onDestroy();
    }
}
