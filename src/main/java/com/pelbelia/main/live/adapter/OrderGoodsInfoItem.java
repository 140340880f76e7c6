/*
 * Inflates one goods row of an order and looks up all its child views once, in the constructor. A
 * caller fills the public fields and attaches getRootView to its own container, so no view lookup
 * happens while binding.
 */
package com.pelbelia.main.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelia.main.R;

/**
 * 订单里一件商品的行，由 LiveOrderAdapter 加进 ll_goods
 */
public class OrderGoodsInfoItem {

    private View mRootView;
    public RelativeLayout rl_root;
    public ImageView img_goods;
    public TextView tv_goods_name;
    public TextView tv_goods_ascription;
    public TextView tv_goods_spec;
    public TextView tv_goods_num;
    public TextView tv_price;

    public OrderGoodsInfoItem(Context context) {
        // Inflated without a parent, so the root element's layout_ attributes from the XML are
        // dropped. The container the row is added to supplies its layout params.
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_order_goods_info, null);
        rl_root = mRootView.findViewById(R.id.rl_root);
        img_goods = mRootView.findViewById(R.id.img_goods);
        tv_goods_name = mRootView.findViewById(R.id.tv_goods_name);
        tv_goods_ascription = mRootView.findViewById(R.id.tv_goods_ascription);
        tv_goods_spec = mRootView.findViewById(R.id.tv_goods_spec);
        tv_goods_num = mRootView.findViewById(R.id.tv_goods_num);
        tv_price = mRootView.findViewById(R.id.tv_price);
    }

    public View getRootView() {
        return mRootView;
    }
}
