/*
 * Shows the shopping mall's recommended feed in a two-column staggered grid, loaded page by page
 * through CommonRefreshView. A separate top-data request is parsed with Gson into a
 * ShopTopDataBean and pushed into the adapter. That request runs on the first loadData and again
 * whenever page 1 is requested. Category entries route to the business centre, a video, the points
 * mall or a category screen, and feed items route to goods or video screens; each tap requires
 * login and otherwise goes to WxLoginActivity. The adapter's timer is stopped when the top data
 * has neither an activity deadline nor an activity list, and again on destroy.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.BusinessCenterActivity;
import com.pelbelia.main.activity.WxLoginActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.shop.PointsMallActivity;
import com.pelbelia.main.shop.ShopTypeActivity;
import com.pelbelia.main.shop.adapter.ShoppingMallAdapter;
import com.pelbelia.main.shop.bean.ShopTopDataBean;
import com.pelbelia.main.shop.bean.ShoppingMallIndexBean;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.http.VideoHttpUtil;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Describe:首页 - 推荐
 */
public class ShopRecommendViewHolder extends AbsMainViewHolder implements ShoppingMallAdapter.OnTypeItemClickListener, OnItemClickListener<ShoppingMallIndexBean>, View.OnClickListener {
    private CommonRefreshView refreshView;
    private ShoppingMallAdapter mAdapter;
    /**
     * Null until getTopData succeeds. The adapter receives the parsed value through setTopBean,
     * and the "-1" category entry reads it directly.
     */
    private ShopTopDataBean indexTopBean;
    /**
     * Passed as the second argument of every feed page request; nothing here changes it from 0.
     */
    private int mType = 0;
    private ProgressDiglogUtils progressDiglogUtils;
    /**
     * Together with the adapter's red packet click position, marks one item to be redrawn and
     * cleared once the list starts scrolling.
     */
    private boolean isRedPacketClick = false;
    private boolean isLoad = false;

    public ShopRecommendViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_shop_recommend;
    }

    @Override
    public void init() {
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        initRv();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Later calls return here, so the top data and the first page are requested only on the
        // first load.
        if (!isFirstLoadData()) return;
        getTopData();
        refreshView.initData();
    }

    private void initRv() {
        refreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        refreshView.setLayoutManager(manager);
        refreshView.getHeader().setAccentColor(ViewUtil.getColor(mContext, R.color.white));

        // indexTopBean is still null here unless top data has already arrived, so the adapter may
        // start without it and receive it later through setTopBean.
        mAdapter = new ShoppingMallAdapter(mContext, indexTopBean);
        mAdapter.OnTypeItemClickListener(this);
        mAdapter.setOnItemClickListener(this);
        refreshView.setItemDecoration(new GalleryItemDecoration());
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<ShoppingMallIndexBean>() {

            @Override
            public RefreshAdapter<ShoppingMallIndexBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getShoppingMallIndexGoods(p, mType, callback);
                // Loading page 1 also fetches the top block again; later pages leave it alone.
                if (p == 1) getTopData();
            }

            @Override
            public List<ShoppingMallIndexBean> processData(String[] info) {
                // The same joining step as elsewhere: Arrays.toString turns the info strings into
                // "[a, b]", so fastjson parses one bean per element, and an empty array gives an
                // empty list.
                return JSON.parseArray(Arrays.toString(info), ShoppingMallIndexBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ShoppingMallIndexBean> list, int listCount) {
                // Refresh and load-more, on both success and failure, all close the progress
                // dialog when it is showing, so it does not stay up after any page load.
                if (progressDiglogUtils.isShowing()) {
                    progressDiglogUtils.dismiss();
                }
            }

            @Override
            public void onRefreshFailure() {
                if (progressDiglogUtils.isShowing()) {
                    progressDiglogUtils.dismiss();
                }
            }

            @Override
            public void onLoadMoreSuccess(List<ShoppingMallIndexBean> list, int listCount) {
                if (progressDiglogUtils.isShowing()) {
                    progressDiglogUtils.dismiss();
                }
            }

            @Override
            public void onLoadMoreFailure() {
                if (progressDiglogUtils.isShowing()) {
                    progressDiglogUtils.dismiss();
                }
            }
        });
        refreshView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On a drag or fling, redraws the remembered red packet item once and resets both
                // the position and the flag, so later scrolls do nothing until another item is
                // marked.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (isRedPacketClick && mAdapter.getRedPacketClickPosition() != -1) {
                        mAdapter.notifyItemChanged(mAdapter.getRedPacketClickPosition());
                        mAdapter.setRedPacketClickPosition(-1);
                        isRedPacketClick = false;
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, String typeName, String typeId) {
        if (!canClick()) return;

        if (!CommonAppConfig.getInstance().isLogin()) {
            WxLoginActivity.forward(mContext);
            return;
        }

        if (typeId.equals("0")) {
            //跳转到商家中心
            mContext.startActivity(new Intent(mContext, BusinessCenterActivity.class));
        } else if (typeId.equals("-1")) {
            // Expects top data to be loaded already; with a null or empty video id the tap does
            // nothing.
            if (indexTopBean.video != null && indexTopBean.video.length() > 0) {
                VideoHttpUtil.getVideo(indexTopBean.video, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Opens the first returned video only when the code is 0 and info has at
                        // least one element; otherwise the server message is shown.
                        if (code == 0 && info.length > 0) {
                            VideoBean videoBean = JSON.parseObject(info[0], VideoBean.class);
                            //跳转到视频详情页
                            VideoPlayActivity.forwardSingle(mContext, videoBean, false);
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }
        } else if (typeId.equals("-2")) {
            //跳转到积分商城
            mContext.startActivity(new Intent(mContext, PointsMallActivity.class));
        } else {
            Intent intent = new Intent(mContext, ShopTypeActivity.class);
            intent.putExtra("TypeId", Integer.valueOf(typeId));
            intent.putExtra("TypeName", typeName);
            mContext.startActivity(intent);
        }
    }

    /**
     * Requests the top block. A non-zero code is ignored and the previous indexTopBean is kept; on
     * code 0 the bean is stored even when the adapter does not exist yet.
     */
    private void getTopData() {
        MainHttpUtil.getShoppingMallTop(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                if (code == 0) {
                    Gson gson = new Gson();
                    indexTopBean = gson.fromJson(data, ShopTopDataBean.class);
                    if (mAdapter != null) {
                        // initTime is called on every successful fetch, then stopTimer when both
                        // the activity deadline and the activity list are null, and only after
                        // that is the new bean handed to the adapter.
                        mAdapter.initTime();
                        if (indexTopBean.product_activity_deadline == null && indexTopBean.product_activity_list == null) {
                            mAdapter.stopTimer();
                        }
                        mAdapter.setTopBean(indexTopBean);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (!canClick()) return;
        if (!CommonAppConfig.getInstance().isLogin()) {
            WxLoginActivity.forward(mContext);
            return;
        }
        v.getId();
    }

    /**
     * Created on the first video item tap and reused for every later one.
     */
    private HttpCallback mGetVideoCallback;

    @Override
    public void onItemClick(ShoppingMallIndexBean bean, int position) {
        if (!canClick()) return;

        if (!CommonAppConfig.getInstance().isLogin()) {
            WxLoginActivity.forward(mContext);
            return;
        }
        // Type 2 items are videos fetched by video_id. Every other type opens the goods page by
        // product_id, adding the activity id and name only when activity_id is non-empty.
        if (bean.type != 2) {
            Intent intent = new Intent(mContext, GoodsInfoActivity.class);
            if (!TextUtils.isEmpty(bean.activity_id)) {
                intent.putExtra("ActId", bean.activity_id);
                intent.putExtra("ActName", bean.activity_name);
            }
            intent.putExtra("productId", bean.product_id);
            mContext.startActivity(intent);
        } else {
            if (mGetVideoCallback == null) {
                mGetVideoCallback = new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        if (code == 0 && info.length > 0) {
                            VideoBean videoBean = JSON.parseObject(info[0], VideoBean.class);
                            //跳转到视频详情页
                            VideoPlayActivity.forwardSingle(mContext, videoBean, false);
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
                };
            }
            VideoHttpUtil.getVideo(bean.video_id, mGetVideoCallback);
        }
    }

    @Override
    public void onItemLongClick(ShoppingMallIndexBean bean, int position) {

    }

    /**
     * Jumps to the first item without animation.
     */
    public void scrollToTop() {
        refreshView.getRecyclerView().scrollToPosition(0);
    }

    /**
     * Gives every item a bottom gap of 10dp and splits the side gaps so the outer margins and the
     * space between the two columns are equal.
     */
    private class GalleryItemDecoration extends RecyclerView.ItemDecoration {
        private int offset;

        public GalleryItemDecoration() {
            // On a density-3 screen this is 30px: the left column gets 30 left and 15 right, and
            // the right column gets 15 left and 30 right. The outer margins are therefore 30, and
            // the gap between columns is 15 + 15 = 30.
            offset = DpUtil.dp2px(10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            outRect.bottom = offset;
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // A span index of -1 means the item has no span yet, so it gets only the bottom gap.
            if (layoutParams.getSpanIndex() != -1) {
                if (layoutParams.getSpanIndex() % 2 == 0) {
                    // Adapter positions 0 and 1 in the left column, and position 0 in the right
                    // column, get no side gaps.
                    if (childAdapterPosition != 0 && childAdapterPosition != 1) {
                        outRect.left = offset;
                        outRect.right = offset / 2;
                    }
                } else {
                    if (childAdapterPosition != 0) {
                        outRect.left = offset / 2;
                        outRect.right = offset;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The adapter's timer is stopped before the base teardown, so it is halted before the
        // holder goes away.
        if (mAdapter != null)
            mAdapter.stopTimer();
        super.onDestroy();
    }
}
