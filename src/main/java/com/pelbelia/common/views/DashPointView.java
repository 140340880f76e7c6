/*
 * Measures and draws itself from the base class's mCount and mSelected, placing one rounded bar
 * per page from left to right. The selected bar uses a longer width and full alpha, and
 * mPointColor is applied to every bar.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.to.aboomy.banner.IndicatorView;

/**
 * 轮播图短横线指示器：当前页为长横线，其余为半透明短横线，居底部中间
 */
public class DashPointView extends IndicatorView {

    private final RectF mRect = new RectF();
    private final float mDashWidth;
    private final float mSelectedWidth;
    private final float mDashHeight;
    private final float mDashSpacing;
    private int mPointColor = Color.WHITE;

    public DashPointView(Context context) {
        super(context);
        // Sizes are given in dp and converted to px once here. For example, at density 3 a dash is
        // 18 px wide and 6 px high.
        float density = context.getResources().getDisplayMetrics().density;
        mDashWidth = 6 * density;
        mSelectedWidth = 14 * density;
        mDashHeight = 2 * density;
        mDashSpacing = 4 * density;
    }

    public DashPointView setPointColor(int color) {
        mPointColor = color;
        invalidate();
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is one selected bar plus a dash and a gap for each other page. For example, 5
        // pages at density 1 give 14 + 4 × (6 + 4) = 54 px. The measure specs are ignored.
        int width = mCount <= 0 ? 0 : (int) (mSelectedWidth + (mCount - 1) * (mDashWidth + mDashSpacing));
        setMeasuredDimension(width, (int) mDashHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = 0;
        float radius = mDashHeight / 2;
        for (int i = 0; i < mCount; i++) {
            boolean selected = i == mSelected;
            float width = selected ? mSelectedWidth : mDashWidth;
            mPaint.setColor(mPointColor);
            // setAlpha after setColor overrides any alpha in mPointColor.
            mPaint.setAlpha(selected ? 255 : 128);
            mRect.set(left, 0, left + width, mDashHeight);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
            // The gap is added after every bar, including the last, but the measured width leaves
            // out that trailing gap.
            left += width + mDashSpacing;
        }
    }
}
