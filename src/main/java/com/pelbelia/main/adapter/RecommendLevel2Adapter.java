/*
 * Lists recommended members for a given level, with the same rows-plus-footer layout as
 * MyRecommendAdapter but using item_my_recommend_2 and styling that depends on the level.
 * getItemCount reserves one extra slot for the footer and getItemViewType marks the last position
 * as that footer. mLevel, fixed at construction, chooses the row background in Vh's constructor
 * and whether the extra img view is shown in setData. Row clicks go to a
 * MyRecommendAdapter.OnItemClickListener set through setOnItemClickListener.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.main.R;
import com.pelbelia.main.model.RecommendInfoModel;

import java.util.List;

public class RecommendLevel2Adapter extends RecyclerView.Adapter<RecommendLevel2Adapter.Vh> {
    private Context mContext;
    private List<RecommendInfoModel> mList;
    /**
     * Fixed for the adapter's lifetime, which is why the row background can be chosen once per
     * holder rather than on each bind.
     */
    private int mLevel;
    private static final int NORMAL_VIEW = 0;
    private static final int FOOT_VIEW = 1;
    /**
     * Controls the footer text: true shows the end-of-data message, false the loading message.
     */
    public boolean isEnd = false;
    public int type = 0;
    private MyRecommendAdapter.OnItemClickListener mOnItemClickListener;

    public RecommendLevel2Adapter(Context context, List<RecommendInfoModel> list, int level) {
        this.mContext = context;
        this.mList = list;
        this.mLevel = level;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == NORMAL_VIEW) {
            //普通项
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_my_recommend_2, viewGroup, false);
            return new Vh(view, i);
        } else {
            //底部加载项
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_foot, viewGroup, false);
            return new Vh(view, i);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final Vh vh, int i) {
        // The list index is used only for normal rows; the last position is the footer and has no
        // model.
        if (getItemViewType(i) == NORMAL_VIEW) {
            final RecommendInfoModel recommendInfoModel = mList.get(i);
            vh.setData(recommendInfoModel);
            // Replaced on each bind so a recycled holder reports the model it currently shows;
            // unlike MyRecommendAdapter, the phone text has no dial handler here.
            vh.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(v, recommendInfoModel);
                    }
                }
            });

        } else {
            if (isEnd) {
                vh.tv.setText("没有更多数据了");
            } else {
                vh.tv.setText("加载中...");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds the footer slot; e.g. 2 models give 3 items with position 2 as the footer, an empty
        // list gives only the footer, and a null list gives 0.
        return null == mList ? 0 : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // 判断当前项是否为最后一项
        if (position == getItemCount() - 1) {
            return FOOT_VIEW; // 当前是最后一项，设置为加载更多Item视图类型为1
        } else {
            return NORMAL_VIEW; // 否则，当前不是最后一项，设置为普通项的Item视图类型0
        }

    }

    class Vh extends RecyclerView.ViewHolder {
        RelativeLayout rl_item;
        RoundedImageView rimg_head;
        ImageView img_memberType;
        ImageView img;
        TextView tv_name;
        TextView tv_recommendNum;
        TextView tv_time;
        TextView tv_phone;
        TextView tv;
        TextView tv_memberType;

        /**
         * Looks up only the views of the requested type; the fields for the other type stay null.
         */
        public Vh(View itemView, int type) {
            super(itemView);
            if (type == NORMAL_VIEW) {
                rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
                rimg_head = itemView.findViewById(R.id.rimg_head);
                img_memberType = itemView.findViewById(R.id.img_memberType);
                img = itemView.findViewById(R.id.img);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_recommendNum = (TextView) itemView.findViewById(R.id.tv_recommendNum);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
                tv_memberType = (TextView) itemView.findViewById(R.id.tv_memberType);

                // Level 3 rows get bg_radius_5_ff and every other level gets bg_radius_5_f8.
                if(mLevel==3){
                    rl_item.setBackgroundResource(R.drawable.bg_radius_5_ff);
                }else {
                    rl_item.setBackgroundResource(R.drawable.bg_radius_5_f8);
                }
            } else if (type == FOOT_VIEW) {
                tv = (TextView) itemView.findViewById(R.id.tv);
            }
        }

        void setData(RecommendInfoModel model) {
            ImgLoader.display(mContext, model.avatar, rimg_head);
            tv_name.setText(model.user_nicename);
            tv_recommendNum.setText("推广：" + model.recommend);
            // img is hidden at level 3; at other levels it shows only when the member has at least
            // one recommend, e.g. recommend 0 hides it and 2 shows it.
            if(mLevel==3){
                img.setVisibility(View.GONE);
            }else {
                if(model.recommend<1){
                    img.setVisibility(View.GONE);
                }else {
                    img.setVisibility(View.VISIBLE);
                }
            }
            // Same level mapping as MyRecommendAdapter but with the bg_vip_color drawables; values
            // outside 0–3 keep the recycled holder's previous label.
            switch (model.isvip) {
                case 0:
                    tv_memberType.setText("普通会员");
                    img_memberType.setImageResource(R.mipmap.ic_vip0);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_color_0);
                    break;
                case 1:
                    tv_memberType.setText("主任");
                    img_memberType.setImageResource(R.mipmap.ic_vip1);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_color_1);

                    break;
                case 2:
                    tv_memberType.setText("经理");
                    img_memberType.setImageResource(R.mipmap.ic_vip3);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_color_3);

                    break;
                case 3:
                    tv_memberType.setText("总裁");
                    img_memberType.setImageResource(R.mipmap.ic_vip2);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_color_2);
                    break;
            }


            tv_time.setText(model.vipupdatetime);
            // Always masks as the first 3 characters, four asterisks and the last 4, e.g.
            // "13800001111" becomes "138****1111". A number shorter than 4 characters makes
            // substring throw, and so does a null mobile.
            tv_phone.setText(model.mobile.substring(0,3)+"****"+model.mobile.substring(model.mobile.length() - 4));
        }

    }


    /**
     * Takes the listener type declared in MyRecommendAdapter, so one listener type serves both
     * adapters.
     */
    public void setOnItemClickListener(MyRecommendAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, RecommendInfoModel model);
    }

}
