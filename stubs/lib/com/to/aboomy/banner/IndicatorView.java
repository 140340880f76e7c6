package com.to.aboomy.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for com.to.aboomy:banner 3.1.x (support flavour), which no Maven repository serves.
 * The library's default indicator: a row of dots at the bottom centre, the current page's dot
 * opaque white and the others half white.
 */
public class IndicatorView extends View implements Indicator {

    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;
    protected int mCount;
    protected int mSelected;

    public IndicatorView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 6 * density;
    }

    @Override
    public void initIndicatorCount(int pagerCount) {
        mCount = pagerCount;
        mSelected = 0;
        // One dot says nothing
        setVisibility(pagerCount > 1 ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mCount <= 0 ? 0 : (int) (mCount * mRadius * 2 + (mCount - 1) * mSpacing);
        setMeasuredDimension(width, (int) (mRadius * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? Color.WHITE : 0x80FFFFFF);
            float cx = mRadius + i * (mRadius * 2 + mSpacing);
            canvas.drawCircle(cx, mRadius, mRadius, mPaint);
        }
    }

    /**
     * The body is empty here, so the dots only jump when a page is selected. The library's
     * IndicatorView instead follows the scroll offset while the page moves.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
