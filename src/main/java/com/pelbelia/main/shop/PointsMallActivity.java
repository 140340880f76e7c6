/*
 * Points-mall list with a recommendation block at the top of the adapter. CommonRefreshView drives
 * paging through the DataHelper. The helper lazily creates the adapter with its click listeners,
 * loads page p from getPointsMall and parses the JSON strings into PointsMallBean. Each successful
 * refresh then fetches the recommendation list with a separate request and rebinds adapter
 * position 0. Both click paths end in openGoods, which opens GoodsInfoActivity for the product.
 */
package com.pelbelia.main.shop;

import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.shop.adapter.PointsMallAdapter;
import com.pelbelia.main.shop.bean.PointsMallBean;

import java.util.Arrays;
import java.util.List;

/**
 * 积分商城：顶部推荐兑换，下面是全部积分商品；点商品或“兑换”打开商品详情。
 */
public class PointsMallActivity extends AbsActivity {

    private CommonRefreshView mRefreshView;
    private PointsMallAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_mall;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle("积分商城");
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<PointsMallBean>() {
            @Override
            public RefreshAdapter<PointsMallBean> getAdapter() {
                // Created on the first call and reused afterwards, so listeners are attached once
                // and getRecommend updates the same instance.
                if (mAdapter == null) {
                    mAdapter = new PointsMallAdapter(mContext);
                    // The cast gives the lambda its listener type. The position and type arguments
                    // are ignored, so any tap opens the item.
                    mAdapter.OnListItemClickListener((PointsMallAdapter.OnListItemClickListener<PointsMallBean>) (bean, position, type) -> openGoods(bean));
                    mAdapter.OnTopItemClickListener((type, bean) -> openGoods(bean));
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getPointsMall(p, callback);
            }

            @Override
            public List<PointsMallBean> processData(String[] info) {
                // Arrays.toString wraps the JSON object strings in brackets with comma separators,
                // giving one JSON array that fastjson parses in a single call.
                return JSON.parseArray(Arrays.toString(info), PointsMallBean.class);
            }

            // Only the refresh path fetches recommendations; loading more pages does not refetch
            // them.
            @Override
            public void onRefreshSuccess(List<PointsMallBean> list, int listCount) {
                // 第一页回来后刷新顶部推荐
                getRecommend();
            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<PointsMallBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
        mRefreshView.initData();
    }

    private void getRecommend() {
        MainHttpUtil.getPointsMallRecommend(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A non-zero code is ignored silently and the previous recommendations stay on
                // screen.
                if (code == 0) {
                    mAdapter.setRecommendList(JSON.parseArray(Arrays.toString(info), PointsMallBean.class));
                    // Rebinds only position 0, the top block, and leaves the list rows untouched.
                    mAdapter.notifyItemChanged(0);
                }
            }
        });
    }

    private void openGoods(PointsMallBean bean) {
        if (canClick()) {
            GoodsInfoActivity.forward(bean.product_id, mContext);
        }
    }

    @Override
    protected void onDestroy() {
        // Both tags are cancelled because the page request and the recommendation request can
        // overlap.
        MainHttpUtil.cancel("getPointsMall");
        MainHttpUtil.cancel("getPointsMallRecommend");
        super.onDestroy();
    }
}
