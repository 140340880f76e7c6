package com.to.aboomy.banner;

import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.to.aboomy:banner 3.1.x (support flavour), which no Maven repository serves.
 * Only what the app calls: a support ViewPager of pages built by a {@link HolderCreator}, an
 * {@link Indicator} on top, page clicks, auto turning (it wraps from the last page to the first),
 * page margins, a page transformer and rounded corners.
 */
public class Banner extends RelativeLayout {

    private ViewPager mViewPager;
    private final List<Object> mList = new ArrayList<>();
    private Indicator mIndicator;
    private HolderCreator mHolderCreator;
    private OnPageClickListener mOnPageClickListener;
    private boolean mAutoPlay;
    private long mAutoTurningTime = 3000;
    private boolean mTurning;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTurnRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mList.size();
            if (count > 1) {
                // The library's banner can loop endlessly by adding extra pages at each end. This
                // stub keeps only the real pages, so a swipe stops at the first and last page.
                // Auto turning jumps from the last page straight back to page 0.
                int next = (mViewPager.getCurrentItem() + 1) % count;
                // Back to the first page without a long scroll through every page
                mViewPager.setCurrentItem(next, next != 0);
            }
            mHandler.postDelayed(this, mAutoTurningTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        mViewPager.setClipToPadding(false);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicator != null) {
                    mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mIndicator != null) {
                    mIndicator.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicator != null) {
                    mIndicator.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public Banner setIndicator(Indicator indicator) {
        if (mIndicator != null) {
            removeView(mIndicator.getView());
        }
        mIndicator = indicator;
        if (indicator != null) {
            addView(indicator.getView(), indicator.getParams());
            indicator.initIndicatorCount(mList.size());
            if (!mList.isEmpty()) {
                indicator.onPageSelected(mViewPager.getCurrentItem());
            }
        }
        return this;
    }

    public Banner setHolderCreator(HolderCreator holderCreator) {
        mHolderCreator = holderCreator;
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        if (!autoPlay) {
            stopTurning();
        }
        return this;
    }

    public Banner setAutoTurningTime(long autoTurningTime) {
        mAutoTurningTime = autoTurningTime;
        return this;
    }

    /**
     * @param multiWidth width of the neighbouring pages left visible on each side
     * @param pageMargin gap between two pages
     */
    public Banner setPageMargin(int multiWidth, int pageMargin) {
        mViewPager.setPadding(multiWidth, 0, multiWidth, 0);
        mViewPager.setPageMargin(pageMargin);
        return this;
    }

    public Banner setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        mViewPager.setPageTransformer(reverseDrawingOrder, transformer);
        return this;
    }

    public Banner setRoundCorners(float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        return this;
    }

    public Banner setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
        return this;
    }

    public void setPages(List<?> list) {
        setPages(list, 0);
    }

    public void setPages(List<?> list, int startPosition) {
        stopTurning();
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        int count = mList.size();
        int start = count == 0 ? 0 : Math.max(0, Math.min(startPosition, count - 1));
        mViewPager.setAdapter(new BannerAdapter());
        mViewPager.setCurrentItem(start, false);
        if (mIndicator != null) {
            mIndicator.initIndicatorCount(count);
            if (count > 0) {
                mIndicator.onPageSelected(start);
            }
        }
        startTurning();
    }

    /**
     * Index of the page on screen in the list given to setPages (0 when there is none).
     */
    public int getCurrentPager() {
        return mList.isEmpty() ? 0 : mViewPager.getCurrentItem();
    }

    private void startTurning() {
        if (mAutoPlay && !mTurning && mList.size() > 1) {
            mTurning = true;
            mHandler.postDelayed(mTurnRunnable, mAutoTurningTime);
        }
    }

    private void stopTurning() {
        mTurning = false;
        mHandler.removeCallbacks(mTurnRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No turning while a finger is on the banner
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopTurning();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startTurning();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTurning();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = mHolderCreator != null
                    ? mHolderCreator.createView(container.getContext(), position, mList.get(position))
                    : new View(container.getContext());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) {
                        mOnPageClickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
