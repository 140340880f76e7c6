/*
 * Shows the user's orders in a two-page ViewPager with "mall" and "O2O" tabs, and reads the user
 * type and optional order filters from Intent extras. A page's view holder is created only the
 * first time that page is loaded in loadPageData; only index 0 builds one (ShopOrderViewHolder).
 * Tab taps and swipes both end in onPageSelected. That method loads the page, sets the right-hand
 * label and marks only the selected holder as shown. The right-hand label opens a merchant or a
 * user after-sale screen, depending on mUserType.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.ViewPagerAdapter;
import com.pelbelia.main.R;
import com.pelbelia.main.aftersale.After_sale_Activity;
import com.pelbelia.main.aftersale.merchant.After_sale_merchantActivity;
import com.pelbelia.main.views.AbsMainViewHolder;
import com.pelbelia.main.views.ShopOrderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */

public class MyOrderActivity extends AbsActivity implements View.OnClickListener {
    /**
     * -1 means the "orderType" extra was not supplied; mO2oOrderType uses the same convention.
     */
    public int mOrderType = -1;
    public int mUserType = 1;   //1表示商户
    public String mRoomId;
    public int mO2oOrderType = -1;


    private TextView tv_mall;
    private TextView tv_o2o;
    private TextView tv_right;

    private ViewPager mViewPager;
    private List<FrameLayout> mViewList;
    private AbsMainViewHolder[] mViewHolders;


    private ShopOrderViewHolder shopOrderViewHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }


    @Override
    protected void main() {
        // Defaults to 1 (merchant) when the extra is absent.
        mUserType = getIntent().getIntExtra("userType", 1);
        setWindowStatusBar(this, R.color.white);

        // The hasExtra checks keep the -1 and null defaults when a filter is not passed.
        if (getIntent().hasExtra("orderType")) {
            mOrderType = getIntent().getIntExtra("orderType", -1);
        }
        if (getIntent().hasExtra("roomId")) {
            mRoomId = getIntent().getStringExtra("roomId");
        }
        if (getIntent().hasExtra("O2oOrderType")) {
            mO2oOrderType = getIntent().getIntExtra("O2oOrderType", -1);
        }


        tv_mall = (TextView) findViewById(R.id.tv_mall);
        tv_o2o = (TextView) findViewById(R.id.tv_o2o);
        tv_right = (TextView) findViewById(R.id.tv_right);

        // The mall tab starts selected to match page 0.
        tv_mall.setSelected(true);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 2 keeps both pages alive while the user switches between them.
        mViewPager.setOffscreenPageLimit(2);

        mViewList = new ArrayList<>();
        FrameLayout fl;
        // Two empty containers serve as pages; a view holder later attaches its content into the
        // container with the same index.
        for (int i = 0; i < 2; i++) {
            fl = new FrameLayout(mContext);
            fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mViewList.add(fl);
        }
        mViewPager.setAdapter(new ViewPagerAdapter(mViewList));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs on every selection, so revisiting a page calls its holder's loadData again.
                loadPageData(i);
                // Page 0 labels the right button "售后" (after-sale); every other page uses "评价"
                // (review).
                if (i == 0) {
                    tv_right.setText("售后");
                } else {
                    tv_right.setText("评价");
                }
                if (mViewHolders != null) {
                    int length = mViewHolders.length;
                    for (int j = 0; j < length; j++) {
                        AbsMainViewHolder vh = mViewHolders[j];
                        if (vh != null) {
                            // Only the holder whose index equals the selected page is told it is
                            // showing; all others are set to not showing.
                            vh.setShowed(i == j);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The array is created after the listener is attached but before initTab. loadPageData
        // returns early while the array is still null.
        mViewHolders = new AbsMainViewHolder[2];
        initTab();


    }

    /**
     * 切换到第一个tab
     */
    private void initTab() {
        // Loads page 0 directly, because the pager is already on page 0 and so no selection event
        // fires for it.
        loadPageData(0);
    }

    //加载子页面
    private void loadPageData(int i) {
        // Returns quietly while holders are not set up, or when i has no container; the index is
        // expected to be 0 or 1.
        if (mViewHolders == null) {
            return;
        }
        AbsMainViewHolder vh = mViewHolders[i];
        if (vh == null) {
            if (mViewList == null || i >= mViewList.size()) {
                return;
            }
            FrameLayout frameLayout = mViewList.get(i);
            if (frameLayout == null) {
                return;
            }
            // Only index 0 gets a holder. For index 1, vh stays null and the method returns below
            // without loading anything.
            if (i == 0) {//商城订单
                vh = shopOrderViewHolder = new ShopOrderViewHolder(mContext, frameLayout);

            }
            if (vh == null) {
                return;
            }
            // Caching the holder means later selections skip creation and only reload data.
            mViewHolders[i] = vh;
            // The holder's view is attached to its container before it subscribes to the activity
            // lifecycle.
            vh.addToParent();
            vh.subscribeActivityLifeCycle();
        }


        vh.loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_mall) {
            // The colors change only when the tab was not already selected. The pager is moved
            // either way.
            if (!tv_mall.isSelected()) {
                tv_mall.setSelected(true);
                tv_mall.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_o2o.setSelected(false);
                tv_o2o.setTextColor(mContext.getResources().getColor(R.color.color_d1));
            }
            if (mViewPager != null) {
                // Moving to a different page fires onPageSelected, which loads that page's data.
                mViewPager.setCurrentItem(0,true);
            }
        } else if (id == R.id.tv_o2o) {
            if (!tv_o2o.isSelected()) {
                tv_o2o.setSelected(true);
                tv_o2o.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_mall.setSelected(false);
                tv_mall.setTextColor(mContext.getResources().getColor(R.color.color_d1));
            }
            if (mViewPager != null) {
                mViewPager.setCurrentItem(1,true);
            }
        } else if (id == R.id.tv_right) {
            // The right button acts only on page 0. A mUserType of 1 opens the merchant after-sale
            // screen; any other value opens the user one.
            if (mViewPager.getCurrentItem() == 0) {
                if (mUserType == 1) {
                    startActivity(new Intent(mContext, After_sale_merchantActivity.class));
                }else {
                    startActivity(new Intent(mContext, After_sale_Activity.class));
                }
            }
        }
    }
}
