/*
 * Lays out views supplied by callbacks in horizontal rows, starting a new row when the next view
 * would pass the width limit. refresh() clears everything, then asks GetItemCount for a count and
 * GetView for each view. It measures each view (margins included) and lets the Add callback adjust
 * it before placing it. Each row is a horizontal LinearLayout stacked inside this vertical one.
 * Both getter callbacks must be set before refresh(), or the layout stays empty; init() and Add
 * are optional.
 */
package com.pelbelia.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 自动换行布局：子 View 从左到右排列，一行放不下时换到下一行。
 * 用法：init(可用宽度) → setGetItemCount → setAdd → setGetView → refresh()
 */
public class NewLineLayout extends LinearLayout {

    /**
     * Row width limit in px; 0 or below means no limit (see refresh()).
     */
    private int mMaxWidth;
    private int mLineSpace;
    private GetItemCount mGetItemCount;
    private GetView mGetView;
    private Add mAdd;

    public NewLineLayout(Context context) {
        this(context, null);
    }

    public NewLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // 3dp gap between rows, rounded to px: at density 2.75, 3 * 2.75 + 0.5 = 8.75, giving 8
        // px.
        mLineSpace = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param maxWidth 一行的可用宽度(px)
     */
    public void init(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setGetItemCount(GetItemCount getItemCount) {
        mGetItemCount = getItemCount;
    }

    public void setGetView(GetView getView) {
        mGetView = getView;
    }

    public void setAdd(Add add) {
        mAdd = add;
    }

    /**
     * 重新生成全部子 View 并按宽度分行
     */
    public void refresh() {
        removeAllViews();
        if (mGetItemCount == null || mGetView == null) {
            return;
        }
        // Takes the width from init(); if init() was never called, every view goes on one row.
        int maxWidth = mMaxWidth > 0 ? mMaxWidth : Integer.MAX_VALUE;
        int count = mGetItemCount.getItemCount();
        LinearLayout line = null;
        int lineWidth = 0;
        for (int i = 0; i < count; i++) {
            View view = mGetView.getView(getContext(), i);
            if (view == null) {
                continue;
            }
            // 放不下就换行；一行至少放一个
            int width = measureWidth(view);
            // The first view always opens a row, and an empty row never wraps, so a view wider
            // than the limit still gets a row of its own. Example with limit 300 and widths 120,
            // 120, 120: 240 + 120 > 300, so the third view starts row 2.
            boolean wrap = line == null || (line.getChildCount() > 0 && lineWidth + width > maxWidth);
            if (mAdd != null) {
                // The index passed is 0 when the view will start a new row, otherwise the slot it
                // will take in the current row.
                mAdd.add(view, i, wrap ? 0 : line.getChildCount());
                // 加上回调设置的边距后再判断一次
                width = measureWidth(view);
                // Wrapping can only be turned on here, never off, so margins added by the callback
                // can push the view to a new row.
                wrap = wrap || (line.getChildCount() > 0 && lineWidth + width > maxWidth);
            }
            if (wrap) {
                line = newLine();
                lineWidth = 0;
            }
            line.addView(view);
            lineWidth += width;
        }
    }

    private LinearLayout newLine() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only rows after the first get the top margin, so there is no gap above the first row.
        if (getChildCount() > 0) {
            params.topMargin = mLineSpace;
        }
        addView(line, params);
        return line;
    }

    /**
     * A fixed px width or height from the layout params is measured EXACTLY. MATCH_PARENT,
     * WRAP_CONTENT or missing params are measured UNSPECIFIED. Horizontal margins are added only
     * when the params carry margins.
     */
    private static int measureWidth(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = lp != null && lp.width >= 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : unspecified;
        int heightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecified;
        view.measure(widthSpec, heightSpec);
        int width = view.getMeasuredWidth();
        if (lp instanceof MarginLayoutParams) {
            width += ((MarginLayoutParams) lp).leftMargin + ((MarginLayoutParams) lp).rightMargin;
        }
        return width;
    }

    /**
     * 子 View 数量
     */
    public interface GetItemCount {
        int getItemCount();
    }

    /**
     * 生成第 position 个子 View
     */
    public interface GetView {
        View getView(Context context, int position);
    }

    /**
     * 子 View 加入前调用，用于设置边距等
     *
     * @param index 子 View 在所在行中的位置
     */
    public interface Add {
        void add(View view, int position, int index);
    }
}
