/*
 * Shows a paged list of official messages in a pull-to-refresh view. The view drives loading
 * through the DataHelper: it asks for the adapter, calls loadData with a page number, and turns
 * each reply into beans with processData. Tapping a message opens its URL in the in-app web view.
 * Leaving the screen cancels the pending list request.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.ImMsgOffcialAdapter;
import com.pelbelia.main.bean.ImMsgOffcialBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Describe:官方消息
 * 文件 ImMsgOffcialActivity.java
 */

public class ImMsgOffcialActivity extends AbsActivity implements OnItemClickListener<ImMsgOffcialBean> {

    private CommonRefreshView mRefreshView;
    private ImMsgOffcialAdapter mAdapter;

    /**
     * Describe:打开该界面
     */

    public static void forward(Context context) {
        context.startActivity(new Intent(context, ImMsgOffcialActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_msg_offcial;
    }


    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        setTitle(WordUtil.getString(R.string.im_msg_offcial_name));
        mRefreshView = findViewById(R.id.refreshView);
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRefreshView.setEmptyLayoutId(R.layout.view_null_data);
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<ImMsgOffcialBean>() {
            @Override
            public RefreshAdapter<ImMsgOffcialBean> getAdapter() {
                // The adapter is built on the first request and reused, so this activity is
                // registered as its click listener only once.
                if (mAdapter == null) {
                    mAdapter = new ImMsgOffcialAdapter(mContext);
                    mAdapter.setOnItemClickListener(ImMsgOffcialActivity.this);
                }
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // p is the page number supplied by the refresh view; the server reply goes to the
                // callback the view passes in.
                MainHttpUtil.getImMsgOffcialList(p, callback);

            }

            @Override
            public List<ImMsgOffcialBean> processData(String[] info) {
                // Arrays.toString joins the elements as "[a, b]", so string elements that are each
                // a JSON object form one JSON array. E.g. {"{\"url\":\"x\"}"} becomes
                // "[{\"url\":\"x\"}]"; an empty array gives "[]".
                return JSON.parseArray(Arrays.toString(info), ImMsgOffcialBean.class);
            }

            @Override
            public void onRefreshSuccess(List<ImMsgOffcialBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<ImMsgOffcialBean> list, int listCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });

        // Called only after the helper is set, because loading goes through it.
        mRefreshView.initData();
    }

    @Override
    public void onItemClick(ImMsgOffcialBean bean, int position) {
        String url = bean.getUrl();
        // Tapping a message with an empty or null URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            WebViewActivity.forward(mContext, url);
        }
    }

    @Override
    public void onItemLongClick(ImMsgOffcialBean bean, int position) {

    }

    @Override
    protected void onDestroy() {
        // Cancels the request by its tag before the base teardown, so a late reply does not reach
        // this destroyed screen.
        MainHttpUtil.cancel("getImMsgOffcialList");
        super.onDestroy();
    }
}
