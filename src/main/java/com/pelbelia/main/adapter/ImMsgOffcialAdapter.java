/*
 * Lists official messages, showing title, content and time in each row and a detail marker only
 * when the message has a URL. One click listener, created in the constructor, is shared by every
 * row. Each bind stores the row position in the view tag, and the listener reads it back to pass
 * the bean and position to the item listener.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ImMsgOffcialBean;

/**
 * Official messages. A message with a web page shows "查看详情" and opens it on tap.
 */
public class ImMsgOffcialAdapter extends RefreshAdapter<ImMsgOffcialBean> {

    private final View.OnClickListener mOnClickListener;

    public ImMsgOffcialAdapter(Context context) {
        super(context);
        mOnClickListener = v -> {
            Object tag = v.getTag();
            // Taps on a row that has no tag yet, or that canClick() refuses, are dropped. The size
            // check skips positions that are no longer in mList.
            if (tag == null || !canClick()) {
                return;
            }
            int position = (int) tag;
            if (mOnItemClickListener != null && position < mList.size()) {
                mOnItemClickListener.onItemClick(mList.get(position), position);
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Vh(mInflater.inflate(R.layout.item_im_msg_offcial, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((Vh) viewHolder).setData(mList.get(i), i);
    }

    class Vh extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mContent;
        TextView mTime;
        View mDetail;

        Vh(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.title);
            mContent = itemView.findViewById(R.id.content);
            mTime = itemView.findViewById(R.id.time);
            mDetail = itemView.findViewById(R.id.detail);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(ImMsgOffcialBean bean, int position) {
            itemView.setTag(position);
            mTitle.setText(bean.getTitle());
            mContent.setText(bean.getContent());
            mTime.setText(bean.getAddTime());
            // Visibility is set on every bind because rows are recycled; otherwise a row reused
            // from a message with a URL would keep its marker.
            mDetail.setVisibility(TextUtils.isEmpty(bean.getUrl()) ? View.GONE : View.VISIBLE);
        }
    }
}
