/*
 * PagerAdapter over a fixed list of prebuilt views. Each page's key object is the view itself,
 * which is added to the pager on instantiate and removed on destroy.
 */
package com.pelbelia.common.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are ready-made views.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Kept as passed, and the page count follows its size, so changing the list needs
     * notifyDataSetChanged.
     */
    private final List<? extends View> mViewList;

    public ViewPagerAdapter(List<? extends View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity is the test because instantiateItem returns the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        // A view that still has a parent is not added again, since adding a view that already has
        // a parent throws.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
