/*
 * Drives the live home feed in a staggered grid. Position 0 is a full-width header built from
 * three lists of maps (banners, live notices and categories), and every later position shows one
 * room from mList. Room rows keep their list index in the view tag, and the shared click listener
 * uses it to pass the bean to the item listener. Header taps go instead to OnTypeItemClickListener
 * with a type code and an id, and the header is rebuilt from the current map lists each time
 * position 0 is bound.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.views.ImageRadius5HolderCreator;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.HomeLiveBean;
import com.to.aboomy.banner.Banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播首页：位置0是头部（横幅、直播预告、分类），之后每个位置是一个直播间（列表第 position-1 个）
 */
public class MainHomeLiveAdapter extends RefreshAdapter<HomeLiveBean> {

    private static final int HEAD = 0;
    private static final int ROOM = 1;
    //点击类型：1 直播预告, 2 分类
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_CATEGORY = 2;

    private List<Map> mLiveTypes;
    private List<Map> mNotices;
    private List<Map> mBanners;
    private OnTypeItemClickListener mOnTypeItemClickListener;
    private View.OnClickListener mOnClickListener;

    public MainHomeLiveAdapter(Context context, List<Map> liveTypes, List<Map> notices, List<Map> banners) {
        super(context);
        mLiveTypes = liveTypes;
        mNotices = notices;
        mBanners = banners;
        // The tag already holds the mList index (adapter position minus one), so no header offset
        // is subtracted here.
        mOnClickListener = v -> {
            Object tag = v.getTag();
            if (tag == null || mOnItemClickListener == null) {
                return;
            }
            int position = (int) tag;
            mOnItemClickListener.onItemClick(mList.get(position), position);
        };
    }

    /**
     * Replaces only the two references and does not notify the adapter; the header shows the new
     * lists the next time position 0 is bound.
     */
    public void setBannerAndYugao(List<Map> banners, List<Map> notices) {
        mBanners = banners;
        mNotices = notices;
    }

    /**
     * Sets the listener that receives notice and category taps from the header.
     */
    public void OnTypeItemClickListener(OnTypeItemClickListener listener) {
        mOnTypeItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEAD : ROOM;
    }

    @Override
    public int getItemCount() {
        // The extra count is for the header, so the header shows even with no rooms; for example,
        // 4 rooms give 5 items.
        return mList.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            return new HeadVh(mInflater.inflate(R.layout.view_main_home_live_head, parent, false));
        }
        return new Vh(mInflater.inflate(R.layout.item_main_home_live, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header's layout params are cast to StaggeredGridLayoutManager.LayoutParams and
        // marked full span so it stretches across all columns, which requires that layout manager.
        // Room positions are shifted by one: for example, position 3 binds mList.get(2) with index
        // 2.
        if (position == 0) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            ((HeadVh) holder).setData();
        } else {
            ((Vh) holder).setData(mList.get(position - 1), position - 1);
        }
    }

    class HeadVh extends RecyclerView.ViewHolder {
        Banner banner;
        View ll_notice_group;
        LinearLayout ll_notice;
        LinearLayout ll_type;

        HeadVh(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner);
            ll_notice_group = itemView.findViewById(R.id.ll_notice_group);
            ll_notice = itemView.findViewById(R.id.ll_notice);
            ll_type = itemView.findViewById(R.id.ll_type);
        }

        void setData() {
            //横幅：点击打开品牌页
            if (mBanners == null || mBanners.isEmpty()) {
                banner.setVisibility(View.GONE);
            } else {
                // Image URLs come from each map's "brand_logo" in list order, so banner page i
                // matches mBanners entry i in the click handler.
                banner.setVisibility(View.VISIBLE);
                List<String> imgs = new ArrayList<>();
                for (Map map : mBanners) {
                    imgs.add((String) map.get("brand_logo"));
                }
                // The click handler captures this list instead of reading mBanners at click time,
                // so a later setBannerAndYugao cannot make a page index point into a different
                // list.
                final List<Map> banners = mBanners;
                banner.setHolderCreator(new ImageRadius5HolderCreator())
                        .setOnPageClickListener((view, position) -> {
                            String web = (String) banners.get(position).get("brand_web");
                            if (!TextUtils.isEmpty(web)) {
                                WebViewActivity.forward(mContext, web);
                            }
                        });
                banner.setPages(imgs, banner.getCurrentPager());
            }
            //直播预告
            ll_notice.removeAllViews();
            // ll_notice has just been emptied because every bind rebuilds it; without that, each
            // rebind would add another copy of the notice rows.
            if (mNotices == null || mNotices.isEmpty()) {
                ll_notice_group.setVisibility(View.GONE);
            } else {
                ll_notice_group.setVisibility(View.VISIBLE);
                for (Map map : mNotices) {
                    View v = mInflater.inflate(R.layout.item_main_home_live_notice, ll_notice, false);
                    ImgLoader.display(mContext, (String) map.get("scene_room_img"), (ImageView) v.findViewById(R.id.img_cover));
                    ((TextView) v.findViewById(R.id.tv_title)).setText((String) map.get("scene_room_name"));
                    ((TextView) v.findViewById(R.id.tv_name)).setText((String) map.get("room_autograph"));
                    ((TextView) v.findViewById(R.id.tv_time)).setText((String) map.get("scene_begin_time"));
                    // The room id is captured per row, so a tap reports TYPE_NOTICE with that
                    // row's room_id.
                    final String roomId = (String) map.get("room_id");
                    v.setOnClickListener(view -> {
                        if (mOnTypeItemClickListener != null) {
                            mOnTypeItemClickListener.onItemClick(TYPE_NOTICE, roomId, view);
                        }
                    });
                    ll_notice.addView(v);
                }
            }
            //分类，选中的为红色
            ll_type.removeAllViews();
            // Without category data, the category row stays empty after the removeAllViews above.
            if (mLiveTypes == null) {
                return;
            }
            for (final Map map : mLiveTypes) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_main_home_live_type, ll_type, false);
                tv.setText((String) map.get("category_name"));
                // A category is drawn selected only when its "isSelect" value is the string "1".
                tv.setTextColor(typeColor("1".equals(map.get("isSelect"))));
                tv.setOnClickListener(view -> {
                    //未登录时不切换（由监听去登录）
                    if (CommonAppConfig.getInstance().isLogin()) {
                        // Selection changes only for logged-in users, but the listener below is
                        // called either way. Each map's "isSelect" is rewritten by identity with
                        // the tapped map and child i is recolored. This works because the children
                        // were added in mLiveTypes order right after removeAllViews.
                        for (int i = 0; i < mLiveTypes.size(); i++) {
                            Map m = mLiveTypes.get(i);
                            m.put("isSelect", m == map ? "1" : "0");
                            ((TextView) ll_type.getChildAt(i)).setTextColor(typeColor(m == map));
                        }
                    }
                    if (mOnTypeItemClickListener != null) {
                        mOnTypeItemClickListener.onItemClick(TYPE_CATEGORY, (String) map.get("category_id"), view);
                    }
                });
                ll_type.addView(tv);
            }
        }
    }

    /**
     * Picks the category label color: color_d1 when selected and color_33 otherwise.
     */
    private int typeColor(boolean select) {
        return ContextCompat.getColor(mContext, select ? R.color.color_d1 : R.color.color_33);
    }

    class Vh extends RecyclerView.ViewHolder {
        ImageView img_cover;
        ImageView img_label;
        TextView tv_end;
        TextView tv_title;
        TextView tv_name;
        TextView tv_id;

        Vh(View itemView) {
            super(itemView);
            img_cover = itemView.findViewById(R.id.img_cover);
            img_label = itemView.findViewById(R.id.img_label);
            tv_end = itemView.findViewById(R.id.tv_end);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_id = itemView.findViewById(R.id.tv_id);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(HomeLiveBean bean, int position) {
            // Stores the mList index, not the adapter position, for the shared click listener.
            itemView.setTag(position);
            ImgLoader.display(mContext, bean.scene_room_img, img_cover);
            tv_title.setText(bean.scene_room_name);
            tv_name.setText(bean.room_autograph);
            tv_id.setText("ID:" + bean.room_id);
            // Both views are set on every path because holders are recycled. An ended room (type
            // 2) shows tv_end and hides the label.
            if (bean.type == 2) {//已不在直播
                tv_end.setVisibility(View.VISIBLE);
                img_label.setVisibility(View.GONE);
                return;
            }
            tv_end.setVisibility(View.GONE);
            img_label.setVisibility(View.VISIBLE);
            // scene_state 1 and 0 each have their own label, and any other value, for example 3,
            // gets label_2.
            if (bean.scene_state == 1) {
                img_label.setImageResource(R.mipmap.ic_index_live_label_1);
            } else if (bean.scene_state == 0) {
                img_label.setImageResource(R.mipmap.ic_index_live_label_0);
            } else {
                img_label.setImageResource(R.mipmap.ic_index_live_label_2);
            }
        }
    }

    /**
     * type is TYPE_NOTICE (1) with a room_id or TYPE_CATEGORY (2) with a category_id, and itemView
     * is the view that was tapped.
     */
    public interface OnTypeItemClickListener {
        void onItemClick(int type, String id, View itemView);
    }
}
