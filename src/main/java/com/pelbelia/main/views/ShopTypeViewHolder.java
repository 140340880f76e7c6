/*
 * Shows one shop category as a two-column staggered grid of goods, topped by header data for that
 * category. The first loadData call fetches the header with getTopData, which stores it in topBean
 * and the adapter and then, on success or failure, starts the refresh view. The refresh view then
 * pages goods through the DataHelper, which requests them by page number and mTypeId. Taps on a
 * subcategory open a web search page. Taps on a goods item need a login and open either a goods
 * detail page or, for type 2 items, a fetched video. setTypeId must be called before loadData,
 * because both requests read mTypeId.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.WxLoginActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.shop.adapter.ShopTypeAdapter;
import com.pelbelia.main.shop.bean.ShopTypeTopBean;
import com.pelbelia.main.shop.bean.ShoppingMallIndexBean;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.http.VideoHttpUtil;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.Arrays;
import java.util.List;

public class ShopTypeViewHolder extends AbsMainViewHolder implements ShopTypeAdapter.OnTypeItemClickListener, OnItemClickListener<ShoppingMallIndexBean> {

    private CommonRefreshView refreshView;
    private ShopTypeAdapter mAdapter;
    /**
     * Category id sent with both the header request and every goods page request; it stays 0
     * unless setTypeId is called first.
     */
    private int mTypeId;
    /**
     * Header data for the category, null until getTopData succeeds; the item decoration reads it
     * to treat position 0 as the header.
     */
    private ShopTypeTopBean topBean;
    /**
     * Built on the first video tap and reused for every later one.
     */
    private HttpCallback mGetVideoCallback;
private ProgressDiglogUtils progressDiglogUtils;
    public ShopTypeViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_shop_type;
    }

    @Override
    public void init() {
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        initRv();
    }

    private void initRv() {
        refreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        // Two vertical spans: GalleryItemDecoration treats an even span index as the left column
        // and an odd one as the right.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        refreshView.setLayoutManager(layoutManager);
        refreshView.getHeader().setAccentColor(ViewUtil.getColor(mContext, R.color.white));
        // topBean is assigned only in getTopData's callback, which calls setTopBean on this
        // adapter once the header arrives.
        mAdapter = new ShopTypeAdapter(mContext, topBean);
        mAdapter.OnTypeItemClickListener(this);
        mAdapter.setOnItemClickListener(this);
        refreshView.setEmptyLayoutId(R.layout.view_null_data_2);
        refreshView.setItemDecoration(new GalleryItemDecoration());
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<ShoppingMallIndexBean>() {
            @Override
            public RefreshAdapter<ShoppingMallIndexBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // p is the page number supplied by the refresh view, and mTypeId restricts the
                // goods to this category.
                MainHttpUtil.getShoppingMallIndexGoods(p, mTypeId, callback);
            }

            @Override
            public List<ShoppingMallIndexBean> processData(String[] info) {
                // Arrays.toString wraps the strings in brackets and joins them with ", ", so two
                // JSON object strings {a} and {b} become "[{a}, {b}]", which parses as a JSON
                // array.
                return JSON.parseArray(Arrays.toString(info), ShoppingMallIndexBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ShoppingMallIndexBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<ShoppingMallIndexBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    //二级分类跳转
    @Override
    public void onItemClick(int position, String categoryId) {
        if (!canClick()) {
            return;
        }
        // The category id is sent as the id parameter, and grade=2 selects the second level.
        String url = HtmlConfig.SHOPPING_MALL_SEARCH + "&id=" + categoryId + "&grade=2";
        WebViewActivity.forward2(mContext, url);
    }

    //点击
    @Override
    public void onItemClick(ShoppingMallIndexBean bean, int position) {
        if (!canClick()) {
            return;
        }
        // Logged-out users are sent to the login screen before either the goods page or the video
        // request.
        if (!CommonAppConfig.getInstance().isLogin()) {
            WxLoginActivity.forward(mContext);
            return;
        }

        // Type 2 items are videos, opened by fetching the video by video_id; every other type
        // opens the goods detail page by product_id.
        if (bean.type != 2) {
            GoodsInfoActivity.forward(bean.product_id, mContext);
        } else {
            if(mGetVideoCallback == null) {
                mGetVideoCallback = new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        // Only a zero code with at least one element plays a video, parsed from
                        // the first element; any other reply shows the server message as a toast.
                        if (code == 0 && info.length > 0) {
                            VideoBean bean = JSON.parseObject(info[0], VideoBean.class);
                            VideoPlayActivity.forwardSingle(mContext, bean, false);
                        }else{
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

    private class GalleryItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 10dp converted to pixels; half of it is used for the inner gaps and all of it for the
         * outer edges.
         */
        private int offset = DpUtil.dp2px(10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Each item gets half the offset above and below, so vertically adjacent items sit one
            // full offset apart.
            outRect.bottom = offset / 2;
            outRect.top = offset / 2;

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // A span index of -1 means the item has no span yet, so only the top and bottom
            // padding is applied.
            if (layoutParams.getSpanIndex() != -1) {
                if (layoutParams.getSpanIndex() % 2 == 0) {
                    // When header data exists, the item at position 0 gets no side padding.
                    if (topBean != null && position == 0) {
                    } else {
                        // Left column: full offset at the outer left edge and half at the inner
                        // edge, so with the right column's inner half the gap between columns is
                        // 5dp + 5dp = 10dp.
                        outRect.right = offset / 2;
                        outRect.left = offset;
                    }
                } else if (position != 0) {
                    outRect.left = offset / 2;
                    outRect.right = offset;
                }
            }
        }
    }

    private void getTopData() {
        MainHttpUtil.getShopType(mTypeId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String Info) {
                if (code == 0) {
                    Gson gson = new Gson();
                    topBean = gson.fromJson(Info, ShopTypeTopBean.class);
                    if (mAdapter != null) {
                        mAdapter.setTopBean(topBean);
                    }
                }
                // initData runs whatever the code is, and also in onError, so the goods list loads
                // even when the header request fails.
                refreshView.initData();
            }

            @Override
            public void onError() {
                super.onError();
                refreshView.initData();
            }
        });
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }


    @Override
    public void loadData() {
        // When isFirstLoadData returns false nothing is requested; otherwise the header request
        // runs first and itself starts the goods list.
        if (!isFirstLoadData()) {
            return;
        }
        getTopData();
    }
}
