/*
 * Shows a paged list of the user's system messages in a pull-to-refresh view. Pages load through
 * the DataHelper's loadData and processData. Opening the screen clears the stored "hasSystemMsg"
 * flag, and leaving it cancels the pending list request. Unlike the official message list, the
 * items have no click handling.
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
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ImMsgSystemAdapter;
import com.pelbelia.main.bean.ImMsgSystemBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Describe:用户系统消息
 * 文件 ImMsgSystemActivity.java
 */

public class ImMsgSystemActivity extends AbsActivity {

    private CommonRefreshView mRefreshView;
    private ImMsgSystemAdapter mAdapter;

    /**
     * Describe:打开用户系统消息
     */

    public static void forward(Context context) {
        context.startActivity(new Intent(context, ImMsgSystemActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_msg_system;
    }


    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle(WordUtil.getString(R.string.im_system_msg));
        // Cleared on every open and before loading, so the flag is reset even if the list request
        // fails.
        SpUtil.getInstance().setBooleanValue("hasSystemMsg", false);

        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setEmptyLayoutId(R.layout.view_null_data);
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<ImMsgSystemBean>() {
            @Override
            public RefreshAdapter<ImMsgSystemBean> getAdapter() {
                // The adapter is built once, on the first request, and reused afterwards.
                if (mAdapter == null) {
                    mAdapter = new ImMsgSystemAdapter(mContext);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // p is the page number supplied by the refresh view; the server reply goes to the
                // callback the view passes in.
                MainHttpUtil.getImMsgSystemList(p, callback);
            }

            @Override
            public List<ImMsgSystemBean> processData(String[] info) {
                // The string elements are joined into one JSON array text, e.g. two objects give
                // "[{...}, {...}]"; an empty array gives "[]".
                return JSON.parseArray(Arrays.toString(info), ImMsgSystemBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ImMsgSystemBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<ImMsgSystemBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });

        // Loading starts only once the helper is set.
        mRefreshView.initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels the request by its tag before the base class teardown, so a late reply does not
        // reach this destroyed screen.
        MainHttpUtil.cancel("getImMsgSystemList");
        super.onDestroy();
    }
}
