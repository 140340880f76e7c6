/*
 * Transforms each page from its position relative to the centre. The scale shrinks with distance
 * down to MIN_SCALE, the alpha follows the scale, and a sideways shift pulls shrunk pages back
 * toward the centre.
 */
package com.pelbelia.common.views;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 轮播图切换动画：滑出的页面缩小并变淡，滑入的页面放大到原尺寸
 */
public class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Pages more than one page width away are hidden; their scale and translation stay as last
        // set.
        if (position < -1 || position > 1) {
            // 屏幕外
            page.setAlpha(0f);
            return;
        }
        int width = page.getWidth();
        int height = page.getHeight();
        // For example, position 0.1 gives a scale of 0.9, and any |position| of 0.15 or more
        // clamps to 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = height * (1 - scale) / 2;
        float horzMargin = width * (1 - scale) / 2;
        // 缩小后向中间靠拢，保持页间距
        if (position < 0) {
            // The shift is mirrored for pages left and right of the centre, so both move inward by
            // the same amount.
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setPivotY(height / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85 to 1 linearly onto alpha 0.5 to 1. For example, scale 0.9 gives 0.5 +
        // 0.05 / 0.15 × 0.5 ≈ 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
