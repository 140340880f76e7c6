/*
 * Feeds a grid with menu cells, one per Map in the list: the "img" value becomes the icon resource
 * and the "name" value becomes the label. getView inflates a cell only when no recycled view is
 * offered, and otherwise reuses the holder stored in the view's tag.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.main.R;

import java.util.List;
import java.util.Map;

/**
 * 个人中心的宫格菜单，每项是 "img"（图标资源id）和 "name"（名称）
 */
public class GridLayoutAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map> mList;

    public GridLayoutAdapter(Context context, List<Map> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero cells.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Vh vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_layout, parent, false);
            vh = new Vh();
            vh.img = convertView.findViewById(R.id.img);
            vh.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(vh);
        } else {
            vh = (Vh) convertView.getTag();
        }
        Map map = mList.get(position);
        // The casts require "img" to hold an Integer resource id and "name" a String; a missing
        // "img" fails when its null value is unboxed.
        vh.img.setImageResource((Integer) map.get("img"));
        vh.tv_name.setText((String) map.get("name"));
        return convertView;
    }

    private static class Vh {
        ImageView img;
        TextView tv_name;
    }
}
