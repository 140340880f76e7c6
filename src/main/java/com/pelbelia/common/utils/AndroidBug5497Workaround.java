/*
 * Attaches a global layout listener to the first child of the activity's content frame. Whenever
 * the visible window bottom changes, that child's height is set to the visible part while the
 * keyboard is open and back to match_parent when it closes. With no child in the content frame,
 * assistActivity does nothing, so it has to run after the content view is set.
 */
package com.pelbelia.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏 / 透明状态栏时 adjustResize 不生效 (Android issue 5497)：
 * 软键盘弹出时把内容区的高度缩到可见区域，收起时还原。
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        new AndroidBug5497Workaround(content.getChildAt(0));
    }

    private AndroidBug5497Workaround(View childOfContent) {
        mChildOfContent = childOfContent;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Skipping unchanged heights matters because requestLayout itself causes another global
        // layout pass; without this check every pass would resize again.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeightNow;
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        // More than a quarter of the screen hidden counts as a keyboard. With root height 2000 and
        // visible bottom 1200, 800 > 500, so the child gets height 1200. With bottom 1950, 50 is
        // below 500 and the child goes back to match_parent.
        if (keyboardHeight > fullHeight / 4) {
            // 键盘弹出
            lp.height = fullHeight - keyboardHeight;
        } else {
            // 键盘收起
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom is used rather than the height, so the status-bar area above the visible
        // frame still counts as usable.
        return r.bottom;
    }
}
