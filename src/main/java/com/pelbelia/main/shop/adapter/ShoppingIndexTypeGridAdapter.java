/*
 * Supplies a grid of product categories from topBean.product_category, each cell showing the
 * category image and name. getCount, getItem and getView all read that one list, so topBean and
 * its product_category must be non-null while the adapter is attached.
 */
package com.pelbelia.main.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.shop.bean.ShopIndexLabelBean;
import com.pelbelia.main.shop.bean.ShopTopDataBean;

public class ShoppingIndexTypeGridAdapter extends BaseAdapter {

    private ShopTopDataBean topBean;
    private int mType;
    private Context mContext;

    public ShoppingIndexTypeGridAdapter(Context context,ShopTopDataBean topBean,int type) {
        this.topBean = topBean;
        mType = type;
        mContext = context;
    }

    @Override
    public int getCount() {
        return topBean.product_category.size();
    }

    @Override
    public Object getItem(int i) {
        return topBean.product_category.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new cell, then sets an 11sp name and a 55dp-square icon in code; at
        // density 3 the icon is 165px on each side.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_merchant_type, viewGroup, false);
        ImageView img_icon = view.findViewById(R.id.img_icon);
        TextView tv_name = view.findViewById(R.id.tv_name);
        tv_name.setTextSize(11);
        int iconSize = DpUtil.dp2px(55);
        img_icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
        ShopIndexLabelBean bean = topBean.product_category.get(i);
        ImgLoader.display(mContext, bean.url_img, img_icon);
        tv_name.setText(bean.category_name);
        return view;
    }

}
