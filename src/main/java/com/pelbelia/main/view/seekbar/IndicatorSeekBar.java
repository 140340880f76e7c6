/*
 * A SeekBar that draws a text label above the current progress position and can be made
 * display-only. setIndicatorText stores the text, mirrors it into the content description and
 * redraws, and onDraw places the label after the bar itself is drawn.
 */
package com.pelbelia.main.view.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * 进度条，滑块上方显示一段提示文字（任务中心：“当前xx元”）
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    private boolean mUserSeekAble = true;
    private String mIndicatorText;
    private Paint mPaint;
    private Rect mTextRect = new Rect();

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xfffd3d2b);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * false 时不能拖动，只显示进度
     */
    public void setUserSeekAble(boolean userSeekAble) {
        mUserSeekAble = userSeekAble;
    }

    public void setIndicatorText(String text) {
        mIndicatorText = text;
        setContentDescription(text);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mUserSeekAble) {
            // Returning false leaves the touch unconsumed, so the bar ignores drags and the
            // gesture can go to the parent.
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicatorText == null || mIndicatorText.isEmpty()) {
            return;
        }
        // 文字画在滑块正上方的上内边距里，不超出左右边界
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 300, padding 20 on each side, max 100 and progress 50 give x = 20 + 260 *
        // 50 / 100 = 150; a max of 0 pins x to the left padding.
        float x = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
        mPaint.getTextBounds(mIndicatorText, 0, mIndicatorText.length(), mTextRect);
        float half = mTextRect.width() / 2f;
        // Clamps the centred text inside the view: a label 60 pixels wide keeps x between 30 and
        // width - 30.
        x = Math.max(half, Math.min(getWidth() - half, x));
        canvas.drawText(mIndicatorText, x, Math.max(mTextRect.height(), getPaddingTop() - 4), mPaint);
    }
}
