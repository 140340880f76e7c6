/*
 * Shows member-package goods held as fastjson JSONObject rows, each with an image, name, level and
 * a price prefixed by ¥, and opens GoodsInfoActivity with the row's product_id when an item is
 * tapped. setList replaces the whole list and redraws every row; until it is called, the list is
 * empty.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.live.GoodsInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员礼包商品，点击进入商品详情
 */
public class VipShopListAdapter extends RecyclerView.Adapter<VipShopListAdapter.Vh> {

    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before setList is called.
     */
    private List<JSONObject> mList = new ArrayList<>();

    public VipShopListAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<JSONObject> list) {
        // The caller's list object is kept as the adapter's list, so later changes the caller
        // makes to it show up on the next bind.
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Vh(LayoutInflater.from(mContext).inflate(R.layout.item_vip_shop, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vh vh, int i) {
        final JSONObject goods = mList.get(i);
        ImgLoader.display(mContext, goods.getString("pic_url"), vh.img);
        vh.tv_name.setText(goods.getString("product_name"));
        vh.tv_level.setText(goods.getString("level_name"));
        // concat puts the symbol in front of the price string, e.g. "12.50" becomes "¥12.50".
        vh.tv_price.setText("¥".concat(goods.getString("price")));
        // A new listener is set on each bind so it holds this row's goods object; a recycled view
        // then opens the product of its current row.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsInfoActivity.forward(goods.getString("product_id"), mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView tv_name;
        TextView tv_level;
        TextView tv_price;

        Vh(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_level = itemView.findViewById(R.id.tv_level);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
