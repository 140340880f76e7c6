package com.to.aboomy.banner;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for com.to.aboomy:banner 3.1.x (support flavour), which no Maven repository serves.
 * The page marks of a {@link Banner}: added to the banner with its own params, told the page count,
 * and told page changes with real (not looped) positions.
 */
public interface Indicator extends ViewPager.OnPageChangeListener {

    void initIndicatorCount(int pagerCount);

    View getView();

    RelativeLayout.LayoutParams getParams();
}
