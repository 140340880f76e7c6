/*
 * Lists referred members from a list the caller owns, followed by one footer row that shows either
 * a loading or an end-of-data message. getItemCount adds one slot for the footer, getItemViewType
 * marks the last position as that footer, and onCreateViewHolder and Vh pick the layout and views
 * by that type. Normal rows bind member data, pass row clicks to the listener given to
 * setOnItemClickListener, and open the dialer for the member's number. Callers set isEnd and
 * refresh the adapter to change the footer text.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class MyRecommendAdapter extends RecyclerView.Adapter<MyRecommendAdapter.Vh> {
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to the list show up on the next refresh.
     */
    private List<RecommendInfoModel> mList;
    private static final int NORMAL_VIEW = 0;
    private static final int FOOT_VIEW = 1;
    /**
     * When true the footer reads as end of data, otherwise as loading; it is read only while the
     * footer is bound.
     */
    public boolean isEnd = false;
    public int type = 0;
    private OnItemClickListener mOnItemClickListener;

    public MyRecommendAdapter(Context context, List<RecommendInfoModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == NORMAL_VIEW) {
            //普通项
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_my_recommend, viewGroup, false);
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
        // The type check comes first because the list index i is valid only for normal rows; the
        // last position has no model.
        if (getItemViewType(i) == NORMAL_VIEW) {
            final RecommendInfoModel recommendInfoModel = mList.get(i);
            vh.setData(recommendInfoModel);
            // Listeners are replaced on each bind so a recycled holder reports the model at its
            // current position.
            vh.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClicked(v, recommendInfoModel);
                    }
                }
            });
            vh.tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Uses the full unmasked number; ACTION_DIAL only fills it into the dialer,
                    // and the user still places the call.
                    Uri data = Uri.parse("tel:"+recommendInfoModel.mobile);
                    intent.setData(data);
                    mContext.startActivity(intent);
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
        // One extra slot for the footer; e.g. 3 models give 4 items, positions 0–2 normal and 3
        // the footer. An empty list still gives 1 item, the footer alone, and a null list gives 0.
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
        TextView tv_name;
        TextView tv_recommendNum;
        TextView tv_time;
        TextView tv_phone;
        TextView tv;
        TextView tv_memberType;

        /**
         * Looks up only the views of the given type, so the footer holder's item fields stay null
         * and a normal holder's tv stays null.
         */
        public Vh(View itemView, int type) {
            super(itemView);
            if (type == NORMAL_VIEW) {
                rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
                rimg_head = itemView.findViewById(R.id.rimg_head);
                img_memberType = itemView.findViewById(R.id.img_memberType);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_recommendNum = (TextView) itemView.findViewById(R.id.tv_recommendNum);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
                tv_memberType = (TextView) itemView.findViewById(R.id.tv_memberType);
            } else if (type == FOOT_VIEW) {
                tv = (TextView) itemView.findViewById(R.id.tv);
            }
        }

        void setData(RecommendInfoModel model) {
            ImgLoader.display(mContext, model.avatar, rimg_head);
            tv_name.setText(model.user_nicename);
            tv_recommendNum.setText("推广：" + model.recommend);
            // Maps isvip 0–3 to a title, icon and label background; levels 2 and 3 use the
            // resources ending in 3 and 2 respectively. Other values leave the recycled holder's
            // previous label in place.
            switch (model.isvip) {
                case 0:
                    tv_memberType.setText("普通会员");
                    img_memberType.setImageResource(R.mipmap.ic_vip0);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_label_0);
                    break;
                case 1:
                    tv_memberType.setText("主任");
                    img_memberType.setImageResource(R.mipmap.ic_vip1);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_label_1);

                    break;
                case 2:
                    tv_memberType.setText("经理");
                    img_memberType.setImageResource(R.mipmap.ic_vip3);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_label_3);

                    break;
                case 3:
                    tv_memberType.setText("总裁");
                    img_memberType.setImageResource(R.mipmap.ic_vip2);
                    tv_memberType.setBackgroundResource(R.drawable.bg_vip_label_2);
                    break;
            }

            tv_time.setText(model.vipupdatetime);
            // An 11-character number is masked to its first 3 and last 4 characters, e.g.
            // "13800001111" becomes "138****1111"; any other length shows a no-contact text. A
            // null mobile throws here.
            if (model.mobile.length() == 11) {
                tv_phone.setText(model.mobile.substring(0,3)+"****"+model.mobile.substring(model.mobile.length() - 4));
            } else {
                tv_phone.setText("暂无联系方式");
            }

        }

    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked row view and its model; RecommendLevel2Adapter accepts this same
     * listener type.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view, RecommendInfoModel model);
    }

}
