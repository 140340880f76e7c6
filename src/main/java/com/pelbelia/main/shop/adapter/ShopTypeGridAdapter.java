/*
 * BaseAdapter for a grid, backed by the category list inside a ShopTypeTopBean. getCount and
 * getItem read topBean.category on every call, so the list must be non-null, and changes to it
 * appear once notifyDataSetChanged is called. getView reuses a recycled cell when one is given and
 * fills in the icon and the name.
 */
package com.pelbelia.main.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.shop.bean.ShopIndexLabelBean;
import com.pelbelia.main.shop.bean.ShopTypeTopBean;

/**
 * 分类页顶部的二级分类格子，数据为 topBean.category
 */
public class ShopTypeGridAdapter extends BaseAdapter {

    private Context mContext;
    private ShopTypeTopBean topBean;

    public ShopTypeGridAdapter(Context context, ShopTypeTopBean topBean) {
        mContext = context;
        this.topBean = topBean;
    }

    @Override
    public int getCount() {
        // A null category list throws a NullPointerException here.
        return topBean.category.size();
    }

    @Override
    public Object getItem(int i) {
        return topBean.category.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated against the parent with attachToRoot false, so the cell keeps the layout
            // params from its XML.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_merchant_type, viewGroup, false);
        }
        // Views are looked up on every bind instead of being cached in a holder.
        ImageView img_icon = view.findViewById(R.id.img_icon);
        TextView tv_name = view.findViewById(R.id.tv_name);
        ShopIndexLabelBean bean = topBean.category.get(i);
        ImgLoader.display(mContext, bean.url_img, img_icon);
        tv_name.setText(bean.category_name);
        return view;
    }
}
