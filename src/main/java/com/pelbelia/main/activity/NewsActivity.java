/*
 * Shows a paged news list in a CommonRefreshView and opens NewsInfoActivity with the tapped item's
 * id. The data helper gives the view its adapter, fetches a page from MainHttpUtil, and turns the
 * response strings into NewsDataBean objects. initData starts the first load once the helper is
 * set.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.NewsItemAdapter;
import com.pelbelia.main.bean.NewsDataBean;
import com.pelbelia.main.http.MainHttpUtil;

import java.util.Arrays;
import java.util.List;

public class NewsActivity extends AbsActivity implements OnItemClickListener<NewsDataBean>{
    private RelativeLayout rl_top;
    private CommonRefreshView refreshView;
    private NewsItemAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    protected void main() {
        StatusBarUtil.setStatusBarDarkTheme(this,true);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // The top bar's height is the status bar height plus 45dp. For example, a 72px status bar
        // at density 3 gives 72 + 135 = 207px, so the title sits below the status bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
               ScreenDimenUtil.getInstance().getStatusBarHeight()+DpUtil.dp2px(45));
        rl_top.setLayoutParams(layoutParams);
        refreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        refreshView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The empty layout is shown when a load returns no items; the footer is hidden.
        refreshView.setEmptyLayoutId(R.layout.view_null_data);
        refreshView.setShowFooter(false);
        adapter = new NewsItemAdapter(mContext);
        adapter.setOnItemClickListener(this);
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<NewsDataBean>() {
            @Override
            public RefreshAdapter<NewsDataBean> getAdapter() {
                return adapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // p is the page index requested by the refresh view; the callback passes the
                // server response back to it.
                MainHttpUtil.getNewsList(p, callback);
            }

            @Override
            public List<NewsDataBean> processData(String[] info) {
                // Arrays.toString wraps the elements as "[a, b]". Since each element is one JSON
                // object, the result is a JSON array: {"{\"id\":1}", "{\"id\":2}"} becomes
                // [{"id":1}, {"id":2}], which fastjson parses.
                return JSON.parseArray(Arrays.toString(info), NewsDataBean.class);
            }

            // Nothing extra happens on refresh or load-more results; the refresh view and adapter
            // handle the list.
            @Override
            public void onRefreshSuccess(List<NewsDataBean> list, int listCount) {

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<NewsDataBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
        // Must come after setDataHelper, since the first load calls into the helper.
        refreshView.initData();


    }


    @Override
    public void onItemClick(NewsDataBean bean, int position) {
        Intent intent = new Intent(mContext,NewsInfoActivity.class);
        // The key "ID" matches the extra that NewsInfoActivity reads.
        intent.putExtra("ID",bean.id);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(NewsDataBean bean, int position) {

    }
}
