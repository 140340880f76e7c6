/*
 * Binds comment JSON objects to item_video_comment rows, showing the user_nicename and content
 * fields. Vh looks up both TextViews once per row, so binding only sets text.
 */
package com.pelbelia.video.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.video.R;

/**
 * 视频评论：评论人和内容
 */
public class VideoCommentAdapter extends RefreshAdapter<JSONObject> {

    public VideoCommentAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_video_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast to Vh holds because onCreateViewHolder creates only Vh; a missing key gives
        // null from getString and an empty text.
        JSONObject bean = mList.get(position);
        ((Vh) holder).tv_name.setText(bean.getString("user_nicename"));
        ((Vh) holder).tv_content.setText(bean.getString("content"));
    }

    /**
     * This is a non-static inner class, so each Vh keeps a reference to its adapter.
     */
    class Vh extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_content;

        public Vh(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
