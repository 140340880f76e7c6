/*
 * Bottom-anchored dialog that shows one product taken from a JSON string passed in the arguments
 * under videoGoods: its image, name and price, plus a buy button. onActivityCreated parses the
 * JSON, fills the views and keeps the product_id. Tapping buy starts an activity through an
 * implicit action, passes that id as productId, then closes the dialog.
 */
package com.pelbelia.video.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.video.R;

/**
 * 视频关联商品弹窗，点击购买打开商品详情
 */
public class GoodsInfoDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private String mProductId;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_video_goods;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        setBottomWindow(window);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the views stay empty and the buy button gets no listener.
        if (bundle == null) {
            return;
        }
        JSONObject goods = JSON.parseObject(bundle.getString("videoGoods"));
        mProductId = goods.getString("product_id");
        // Image, name and price come from the img, product_name and price keys; the price gets ¥
        // in front, so "12.50" shows as ¥12.50.
        ImgLoader.display(mContext, goods.getString("img"), (ImageView) findViewById(R.id.img_goods));
        ((TextView) findViewById(R.id.tv_goods_name)).setText(goods.getString("product_name"));
        ((TextView) findViewById(R.id.tv_price)).setText("¥".concat(goods.getString("price")));
        // The click listener is attached only after mProductId has been stored.
        findViewById(R.id.btn_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The detail screen is reached by action rather than by class, so whichever activity
        // declares that action receives productId.
        Intent intent = new Intent("com.hfc.hanfang.live.goods.details");
        intent.putExtra("productId", mProductId);
        startActivity(intent);
        // Dismissing after the start means the dialog is gone when the user comes back.
        dismiss();
    }
}
