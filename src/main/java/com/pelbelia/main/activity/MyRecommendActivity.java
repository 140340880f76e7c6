/*
 * Browses the user's referral tree, up to three levels deep, in one RecyclerView. mParents works
 * as a stack of the members being drilled into: openLevel pushes onto it, back pops from it, and
 * each change calls showLevel. showLevel resets paging, installs the adapter for that depth and
 * loads page 1. loadList appends pages when the user scrolls to the row after the data, and setEnd
 * tells whichever adapter is active that paging has stopped.
 */
package com.pelbelia.main.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.MyRecommendAdapter;
import com.pelbelia.main.adapter.RecommendLevel2Adapter;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.model.RecommendInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的粉丝：我推荐的会员（第一级），点有下级的会员看他推荐的会员（第二、三级）
 */
public class MyRecommendActivity extends AbsActivity {

    /**
     * A page with fewer rows than this marks the last page.
     */
    private static final int PAGE_SIZE = 10;
    private static final int MAX_LEVEL = 3;
    private static final String TAG = "getMyRecommend";

    private RecyclerView mRecyclerView;
    private List<RecommendInfoModel> mList;
    private MyRecommendAdapter mAdapter;
    private RecommendLevel2Adapter mLevel2Adapter;
    /**
     * 正在看谁的粉丝，空时是自己的
     */
    private final LinkedList<RecommendInfoModel> mParents = new LinkedList<>();
    private int mPage;
    /**
     * mLoading blocks overlapping requests from the scroll listener, and mEnd stops further loads
     * once the last page has arrived.
     */
    private boolean mLoading;
    private boolean mEnd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_recommend;
    }

    @Override
    protected void main() {
        mRecyclerView = findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 滑到底部加载项时加载下一页
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Position mList.size() is the row just after the last data item, so a load starts
                // when that row becomes visible. For example, with 10 items it fires when position
                // 10 shows.
                if (!mLoading && !mEnd && manager.findLastVisibleItemPosition() == mList.size()) {
                    loadList();
                }
            }
        });
        showLevel();
    }

    /**
     * 显示当前一级（mParents 的深度 + 1）的第一页
     */
    private void showLevel() {
        // Cancels the pending request by TAG, then creates a new list object for the adapters
        // built below, so rows from the previous level are not shown.
        MainHttpUtil.cancel(TAG);
        mList = new ArrayList<>();
        mPage = 1;
        mEnd = false;
        mLoading = false;
        int level = mParents.size() + 1;
        if (level == 1) {
            setTitle("我的粉丝");
            mAdapter = new MyRecommendAdapter(mContext, mList);
            mAdapter.setOnItemClickListener(this::openLevel);
            // Only one of mAdapter and mLevel2Adapter is non-null at a time, and setEnd relies on
            // this to pick the active one.
            mLevel2Adapter = null;
            mRecyclerView.setAdapter(mAdapter);
        } else {
            setTitle(mParents.peek().user_nicename + "的粉丝");
            mLevel2Adapter = new RecommendLevel2Adapter(mContext, mList, level);
            mLevel2Adapter.setOnItemClickListener(this::openLevel);
            mAdapter = null;
            mRecyclerView.setAdapter(mLevel2Adapter);
        }
        loadList();
    }

    /**
     * 看这个会员推荐的会员；第三级和没有下级的不再往下
     */
    private void openLevel(View view, RecommendInfoModel model) {
        // At level 1 (size 0) or level 2 (size 1) a tap can go deeper, but at level 3 (size 2) the
        // check 2+1 >= 3 stops it.
        if (mParents.size() + 1 >= MAX_LEVEL || model.recommend < 1) {
            return;
        }
        mParents.push(model);
        showLevel();
    }

    private void loadList() {
        mLoading = true;
        // Level 1 sends a null touid. Deeper levels ask for the members referred by the member on
        // top of the stack, which is the one most recently pushed.
        String touid = mParents.isEmpty() ? null : mParents.peek().id;
        MainHttpUtil.getMyRecommend(touid, mPage, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                mLoading = false;
                if (code == 0) {
                    List<RecommendInfoModel> list = JSON.parseArray(Arrays.toString(info), RecommendInfoModel.class);
                    mList.addAll(list);
                    // The page number advances only on success, so after onError the next scroll
                    // to the bottom retries the same page, and mEnd stays unchanged.
                    mPage++;
                    setEnd(list.size() < PAGE_SIZE);
                } else {
                    setEnd(true);
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                mLoading = false;
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    private void setEnd(boolean end) {
        mEnd = end;
        if (mAdapter != null) {
            mAdapter.isEnd = end;
            mAdapter.notifyDataSetChanged();
        } else {
            mLevel2Adapter.isEnd = end;
            mLevel2Adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // 先回到上一级
        if (!mParents.isEmpty()) {
            mParents.pop();
            showLevel();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        MainHttpUtil.cancel(TAG);
        super.onDestroy();
    }
}
