/*
 * Shows news items with the first entry as a large headline card and the rest as compact rows.
 * getItemViewType marks position 0 as the title type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts to VhTitle or Vh to match. Both holders register the one
 * shared mOnClickListener, and each bind stores the row position in the clicked view's tag. The
 * listener then uses that tag to fetch the item and call mOnItemClickListener from the base class.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.SquareImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.NewsDataBean;

//新闻列表
public class NewsItemAdapter extends RefreshAdapter<NewsDataBean> {
    /**
     * These values must match between getItemViewType and onCreateViewHolder.
     */
    private static final int NORMAL_VIEW = 0;
    private static final int TITLE_VIEW = 1;

    public NewsItemAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == NORMAL_VIEW) {
            //普通项
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_news_2, viewGroup, false);
            return new Vh(view);
        } else if (i == TITLE_VIEW) {
            //标题项
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_news_1, viewGroup, false);
            return new VhTitle(view);
        }
        // Reached only for a type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == TITLE_VIEW) {
            // Position 0 always binds the first list entry.
            NewsDataBean bean = mList.get(0);
            ((VhTitle) viewHolder).setData(bean);
        } else {
            ((Vh) viewHolder).setData(mList.get(i), i);
        }
    }


    @Override
    public int getItemViewType(int position) {

        // 第一项显示为标题样式
        if (position == 0) {
            return TITLE_VIEW;
        } else {
            return NORMAL_VIEW;
        }

    }

    class Vh extends RecyclerView.ViewHolder {

        RoundedImageView img;
        TextView tv_title;
        TextView tv_content;
        RelativeLayout rl_root;


        public Vh(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rl_root = (RelativeLayout) itemView.findViewById(R.id.rl_root);
            // Registered once per holder; which item a click refers to is decided later from the
            // tag, not captured here.
            rl_root.setOnClickListener(mOnClickListener);
        }

        void setData(NewsDataBean bean, int position) {
            // Rewritten on each bind so a recycled holder reports its current position.
            rl_root.setTag(position);
            tv_title.setText(bean.title);
            ImgLoader.displayWithError(mContext, bean.img, img, R.mipmap.ic_default);
            tv_content.setText(bean.introduction);
        }
    }


    class VhTitle extends RecyclerView.ViewHolder {

        SquareImageView img;
        TextView tv_title;
        RelativeLayout rl_img;
        RelativeLayout rl_new;

        public VhTitle(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            rl_img = itemView.findViewById(R.id.rl_img);
            rl_new = itemView.findViewById(R.id.rl_new);
            rl_img.setOnClickListener(mOnClickListener);
        }

        void setData(NewsDataBean bean) {
            // The headline is always item 0, so its tag is fixed.
            rl_img.setTag(0);
            tv_title.setText(bean.title);
            ImgLoader.displayWithError(mContext, bean.img, img, R.mipmap.ic_default);

            // Hides the rl_new section when the headline is the only item, so a one-item list
            // shows just the card.
            if (mList.size() == 1) {
                rl_new.setVisibility(View.GONE);
            } else {
                rl_new.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Shared by all holders; the position comes from the clicked view's tag, and a view without a
     * tag is ignored.
     */
    private View.OnClickListener mOnClickListener = (v) -> {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        // Both setData methods store an int tag, so this cast unboxes it.
        int position = (int) tag;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mList.get(position), position);
        }
    };


}
