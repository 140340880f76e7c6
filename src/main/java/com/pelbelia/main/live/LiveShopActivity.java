/*
 * Shows the goods on sale in one room as a three-column paged grid. CommonRefreshView pulls each
 * page through the DataHelper. The helper asks MainHttpUtil.getLiveShopGoods for page p with the
 * room id from the "roomId" extra, and turns the returned JSON strings into LiveGoodsBean items
 * for the adapter built in main. Tapping an item opens GoodsInfoActivity with its product_id. The
 * goods request is cancelled by tag when the screen is destroyed.
 */
package com.pelbelia.main.live;

import android.support.v7.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.adapter.LiveGoodsAdapter;
import com.pelbelia.main.live.bean.LiveGoodsBean;

import java.util.Arrays;
import java.util.List;

/**
 * 直播间的店铺：房间（"roomId"）在售的商品，点商品打开商品详情
 */
public class LiveShopActivity extends AbsActivity implements OnItemClickListener<LiveGoodsBean> {

    /**
     * Null if the "roomId" extra is missing; it is passed as is to every page request.
     */
    private String mRoomId;
    private CommonRefreshView mRefreshView;
    private LiveGoodsAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_shop;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle("店铺商品");
        mRoomId = getIntent().getStringExtra("roomId");
        mAdapter = new LiveGoodsAdapter(mContext);
        mAdapter.setType(2);//购买
        mAdapter.setOnItemClickListener(this);
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setEmptyLayoutId(R.layout.view_null_data);
        // Three goods per row.
        mRefreshView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<LiveGoodsBean>() {
            @Override
            public RefreshAdapter<LiveGoodsBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getLiveShopGoods(mRoomId, p, callback);
            }

            @Override
            public List<LiveGoodsBean> processData(String[] info) {
                // Arrays.toString joins the elements as "[a, b]". Each element is a JSON object
                // string, so the result is one JSON array that fastjson parses in a single call:
                // {"{..}", "{..}"} becomes "[{..}, {..}]". An empty info array gives "[]" and an
                // empty list.
                return JSON.parseArray(Arrays.toString(info), LiveGoodsBean.class);
            }

            @Override
            public void onRefreshSuccess(List<LiveGoodsBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<LiveGoodsBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
        // Called last, once the adapter, layout manager, empty layout and data helper are all in
        // place.
        mRefreshView.initData();
    }

    @Override
    public void onItemClick(LiveGoodsBean bean, int position) {
        if (canClick()) {
            // Only product_id is passed to the detail screen.
            GoodsInfoActivity.forward(bean.product_id, mContext);
        }
    }

    @Override
    public void onItemLongClick(LiveGoodsBean bean, int position) {

    }

    @Override
    protected void onDestroy() {
        // Cancels any goods request still tagged "getLiveShopGoods" before the base teardown runs.
        MainHttpUtil.cancel("getLiveShopGoods");
        super.onDestroy();
    }
}
