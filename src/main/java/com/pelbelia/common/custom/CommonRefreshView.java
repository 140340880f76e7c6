/*
 * Compound view made of a SwipeRefreshLayout around a RecyclerView, an empty-state container and a
 * footer text, driven by a DataHelper that the screen supplies. load(p) asks the helper for page
 * p, and the helper answers through an HttpCallback. processData turns the answer into beans, and
 * the RefreshAdapter is then replaced (page 1) or appended to (later pages). mLoadId tags every
 * request so that a stale answer is dropped, mLoading blocks overlapping load-more requests, and
 * mNoMore stops paging after an empty page. Without setDataHelper, neither initData nor scrolling
 * loads anything.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbelia.common.R;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;

import java.util.List;

/**
 * A list that loads itself page by page: initData() or a pull loads page 1 and replaces the
 * list (the empty layout shows when it is empty), scrolling to the end loads the next page
 * until a page comes back empty. Only the answer of the latest load counts.
 */
public class CommonRefreshView extends FrameLayout {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private FrameLayout mEmptyContainer;
    private TextView mFooter;
    private DataHelper mDataHelper;
    private Header mHeader;
    /**
     * 0 means no empty layout, and the empty container then stays hidden.
     */
    private int mEmptyLayoutId;
    private boolean mShowFooter = true;
    private boolean mLoadMoreEnable = true;
    /**
     * True from the start of a load until its success or failure. Only loadMore checks it, so a
     * pull can start page 1 while another page is in flight; the older answer is then dropped by
     * the mLoadId check.
     */
    private boolean mLoading;
    private boolean mNoMore;
    /**
     * The last page that returned data; it stays 0 until page 1 succeeds, which blocks loadMore.
     */
    private int mPage;
    /**
     * Raised on every load; each callback compares its own copy and ignores itself if a newer load
     * has begun.
     */
    private int mLoadId;

    public CommonRefreshView(Context context) {
        this(context, null);
    }

    public CommonRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_refresh, this, true);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRecyclerView = findViewById(R.id.refresh_recycler);
        mEmptyContainer = findViewById(R.id.refresh_empty);
        mFooter = findViewById(R.id.refresh_footer);
        mRefreshLayout.setColorSchemeResources(R.color.color_d1);
        // A pull starts again from page 1 through initData.
        mRefreshLayout.setOnRefreshListener(this::initData);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means scrolling down, and canScrollVertically(1) being false means the
                // end of the list is reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // a drag at the end asks again, e.g. after a failed page
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setEmptyLayoutId(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    public void setShowFooter(boolean showFooter) {
        mShowFooter = showFooter;
        if (!showFooter) {
            mFooter.setVisibility(GONE);
        }
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void setDataHelper(DataHelper dataHelper) {
        mDataHelper = dataHelper;
        // The helper's adapter becomes the RecyclerView's adapter, and getAdapter then returns it.
        mRecyclerView.setAdapter(dataHelper.getAdapter());
    }

    public void setRecyclerViewAdapter(RefreshAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public RefreshAdapter getAdapter() {
        // Without a helper, the RecyclerView's own adapter is cast, so it must be a RefreshAdapter
        // or the cast throws ClassCastException.
        return mDataHelper != null ? mDataHelper.getAdapter() : (RefreshAdapter) mRecyclerView.getAdapter();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public Header getHeader() {
        // Created lazily, once per view.
        if (mHeader == null) {
            mHeader = new Header();
        }
        return mHeader;
    }

    /**
     * Loads page 1 again.
     */
    public void initData() {
        if (mDataHelper != null) {
            load(1);
        }
    }

    private void loadMore() {
        // mPage > 0 ensures page 1 has loaded; after pages 1 and 2, the next call asks for page 3.
        if (mDataHelper != null && mLoadMoreEnable && !mLoading && !mNoMore && mPage > 0) {
            load(mPage + 1);
        }
    }

    private void load(final int p) {
        // Pre-increment, so the first load gets id 1 and each later load a new number.
        final int loadId = ++mLoadId;
        mLoading = true;
        // Only later pages show the loading footer; page 1 shows none.
        if (p > 1) {
            showFooter(R.string.refresh_loading);
        }
        mDataHelper.loadData(p, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // An answer to an older load is ignored entirely, so mLoading stays as the newer
                // load set it.
                if (loadId != mLoadId) {
                    return;
                }
                // A non-zero code is a server-side failure: its msg is shown and it is then
                // handled like a network error.
                if (code != 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.show(msg);
                    }
                    failed(p);
                    return;
                }
                done();
                List list = mDataHelper.processData(info);
                int count = list == null ? 0 : list.size();
                RefreshAdapter adapter = getAdapter();
                if (p == 1) {
                    mPage = 1;
                    // An empty first page also stops paging.
                    mNoMore = count == 0;
                    adapter.refreshData(list);
                    showEmpty(count == 0);
                    mFooter.setVisibility(GONE);
                    mDataHelper.onRefreshSuccess(list, count);
                } else {
                    // An empty later page keeps mPage unchanged: pages 1 to 3 with data and an
                    // empty page 4 leave mPage at 3 and mNoMore true until page 1 loads again.
                    if (count > 0) {
                        mPage = p;
                        adapter.insertList(list);
                        mFooter.setVisibility(GONE);
                    } else {
                        mNoMore = true;
                        showFooter(R.string.refresh_no_more);
                    }
                    // The helper is told of every later page, empty ones included.
                    mDataHelper.onLoadMoreSuccess(list, count);
                }
            }

            @Override
            public void onError() {
                if (loadId != mLoadId) {
                    return;
                }
                // The page number is not advanced, so a later drag at the end of the list asks for
                // the same page again.
                ToastUtil.show(R.string.load_failure);
                failed(p);
            }
        });
    }

    private void done() {
        mLoading = false;
        // Stops the swipe indicator whether or not a pull started it.
        mRefreshLayout.setRefreshing(false);
    }

    private void failed(int p) {
        done();
        // The footer is hidden in both cases; p picks which helper callback hears of the failure.
        mFooter.setVisibility(GONE);
        if (p == 1) {
            mDataHelper.onRefreshFailure();
        } else {
            mDataHelper.onLoadMoreFailure();
        }
    }

    private void showFooter(int textRes) {
        // With the footer turned off, neither the loading text nor the no-more text shows.
        if (mShowFooter) {
            mFooter.setText(textRes);
            mFooter.setVisibility(VISIBLE);
        }
    }

    private void showEmpty(boolean empty) {
        // The empty layout is inflated once, on the first empty result, and reused after that.
        if (empty && mEmptyLayoutId != 0 && mEmptyContainer.getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(mEmptyLayoutId, mEmptyContainer, true);
        }
        mEmptyContainer.setVisibility(empty && mEmptyLayoutId != 0 ? VISIBLE : GONE);
    }

    /**
     * The pull-to-refresh indicator.
     */
    public class Header {

        /**
         * Colour of the arrow, drawn on the app's main colour.
         */
        public Header setAccentColor(int color) {
            mRefreshLayout.setColorSchemeColors(color);
            mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_d1);
            // Returns this so that calls can be chained.
            return this;
        }
    }

    /**
     * The screen's side of paging: getAdapter supplies the list, loadData requests page p
     * (starting at 1) and reports through the callback, and processData parses info into beans.
     * onRefreshSuccess and onRefreshFailure report page 1, and onLoadMoreSuccess and
     * onLoadMoreFailure report later pages.
     */
    public interface DataHelper<T> {

        RefreshAdapter<T> getAdapter();

        void loadData(int p, HttpCallback callback);

        List<T> processData(String[] info);

        void onRefreshSuccess(List<T> list, int listCount);

        void onRefreshFailure();

        void onLoadMoreSuccess(List<T> loadItemList, int loadItemCount);

        void onLoadMoreFailure();
    }
}
