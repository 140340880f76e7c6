/*
 * Four tabs share a ViewPager whose pages start as empty FrameLayouts, and each tab's view holder
 * is created the first time its page is shown. Swipes, and tab clicks that change the page, reach
 * loadPageData through onPageSelected. The first page is loaded from the config callback instead,
 * because the pager does not report its initial page as selected. Startup also refreshes a saved
 * user's info and consumes any pending notification click.
 */
package com.pelbelia.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.ViewPagerAdapter;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.activity.ImMsgSystemActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.views.AbsMainViewHolder;
import com.pelbelia.main.views.MainHomeLiveViewHolder;
import com.pelbelia.main.views.ShopRecommendViewHolder;
import com.pelbelia.main.views.UserCenterMerchantViewHolder;
import com.pelbelia.main.views.WebViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：首页、商城、购物车、我的 四个tab
 */
public class MainActivity extends AbsActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private List<FrameLayout> mViewList;
    /**
     * Null until the matching page is first shown; indexed like mTabs.
     */
    private AbsMainViewHolder[] mViewHolders;
    private TextView[] mTabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void main() {
        mTabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_shop),
                findViewById(R.id.tab_cart), findViewById(R.id.tab_me)};
        mViewList = new ArrayList<>();
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
            FrameLayout fl = new FrameLayout(mContext);
            fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mViewList.add(fl);
        }
        mViewHolders = new AbsMainViewHolder[mTabs.length];
        mViewPager = findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every page alive, so the pager never tears down a
        // created holder's view.
        mViewPager.setOffscreenPageLimit(mTabs.length);
        mViewPager.setAdapter(new ViewPagerAdapter(mViewList));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadPageData(position);
            }
        });
        // 保存的登录：加载用户信息
        if (CommonAppConfig.getInstance().isLogin()) {
            MainHttpUtil.getBaseInfo(null);
        }
        // App未启动时点击了通知：系统消息通知打开系统消息
        ImPushUtil push = ImPushUtil.getInstance();
        // Clearing the flag at once means a later run of main() in the same process ignores the
        // same click.
        if (push.isClickNotification()) {
            push.setClickNotification(false);
            // Type 2 opens the system-message screen; any other type only clears the pending
            // state.
            if (push.getNotificationType() == 2) {
                ImMsgSystemActivity.forward(mContext);
            }
            push.setNotificationType(0);
        }
        // 首页的直播分类来自配置，取到配置后再显示首页
        CommonAppConfig.getInstance().getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                // If the user has already switched away, nothing loads here, and page 0 loads when
                // it is selected again.
                if (mViewPager.getCurrentItem() == 0) {
                    loadPageData(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                // No smooth scroll. Tapping the current tab changes no page, so nothing reloads.
                mViewPager.setCurrentItem(i, false);
            }
        }
    }

    //显示tab，第一次显示时创建它
    private void loadPageData(int position) {
        AbsMainViewHolder vh = mViewHolders[position];
        if (vh == null) {
            FrameLayout parent = mViewList.get(position);
            if (position == 0) {
                vh = new MainHomeLiveViewHolder(mContext, parent);
            } else if (position == 1) {
                vh = new ShopRecommendViewHolder(mContext, parent);
            } else if (position == 2) {
                vh = new WebViewHolder(mContext, parent);
            } else {
                vh = new UserCenterMerchantViewHolder(mContext, parent);
            }
            // A new holder is stored for reuse, then its view is attached to the page container,
            // and only then is it registered for activity lifecycle callbacks.
            mViewHolders[position] = vh;
            vh.addToParent();
            vh.subscribeActivityLifeCycle();
        }
        // Every created holder is told whether it is the shown one, so at most one is marked
        // shown.
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
            if (mViewHolders[i] != null) {
                mViewHolders[i].setShowed(i == position);
            }
        }
        // Runs on every selection, not just the first, so revisiting a tab asks it to load again.
        vh.loadData();
    }
}
