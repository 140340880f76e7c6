/*
 * Shows the user's withdrawal records as a paged pull-to-refresh list. main() gives a
 * CommonRefreshView a vertical layout and an empty-state layout, then hands it a DataHelper. The
 * DataHelper supplies the adapter, fetches page p through MainHttpUtil.getCashList and turns the
 * returned strings into CashListBean objects. initData() starts the first load, and onDestroy
 * cancels the request by its tag.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.CashListAdapter;
import com.pelbelia.main.bean.CashListBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 提取记录
 */
public class CashListActivity extends AbsActivity {

    private CommonRefreshView mRefreshView;
    private CashListAdapter mAdapter;

    /**
     * Starts this screen from the given context without passing any extras.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, CashListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_list;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle("提取记录");
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setEmptyLayoutId(R.layout.view_null_data);
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<CashListBean>() {
            @Override
            public RefreshAdapter<CashListBean> getAdapter() {
                // Created on the first request and reused after that, so every later call hands
                // the refresh view the same adapter and the rows it already holds.
                if (mAdapter == null) {
                    mAdapter = new CashListAdapter(mContext);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.getCashList(p, callback);
            }

            @Override
            public List<CashListBean> processData(String[] info) {
                // Arrays.toString joins the element strings into JSON array text. For example, two
                // object strings become "[{...}, {...}]" and an empty array becomes "[]", which
                // parses to an empty list.
                return JSON.parseArray(Arrays.toString(info), CashListBean.class);
            }

            @Override
            public void onRefreshSuccess(List<CashListBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<CashListBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
        mRefreshView.initData();
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel("getCashList");
        super.onDestroy();
    }
}
