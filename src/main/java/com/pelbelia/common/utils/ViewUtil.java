/*
 * Helpers for views built in code. They resolve colour resources, give a view a fresh rounded
 * GradientDrawable background, change margins in place, and replace layout params with ones
 * matching the parent's layout type. setFocusedEffect adds a pressed-state overlay as the view's
 * foreground. Each call makes its own drawable or params, so no instance is shared between views.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Colours, backgrounds and layout params of views built in code.
 */
public class ViewUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 圆角纯色背景
     */
    public static void setDrawable(View view, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in px and applies to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    /**
     * 圆角描边背景
     */
    public static void setStrokeDrawable(View view, int strokeWidth, int radius, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        // No fill colour is set, so inside the stroke the background is transparent.
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params yet, or with params that carry no margins, is left unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // Setting the params again makes the view request a new layout, so the new margins
            // take effect.
            view.setLayoutParams(params);
        }
    }

    /**
     * type: 1 LinearLayout, 2 RelativeLayout, 其他 FrameLayout
     */
    public static void setLayoutParams(View view, int type, int width, int height) {
        // The params class has to match the parent ViewGroup. For example, a child of a
        // RelativeLayout needs type 2, and any unknown type falls back to FrameLayout params.
        ViewGroup.MarginLayoutParams params;
        if (type == 1) {
            params = new LinearLayout.LayoutParams(width, height);
        } else if (type == 2) {
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            params = new FrameLayout.LayoutParams(width, height);
        }
        view.setLayoutParams(params);
    }

    public static void setLayoutParamsFrame(View view, int width, int height) {
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    /**
     * The view's FrameLayout params, changed in place by the caller.
     */
    public static FrameLayout.LayoutParams getFrameLayoutParams(View view) {
        // Throws ClassCastException if the view's params are of another class, and returns null if
        // it has none.
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * 按下时盖一层半透明的圆角遮罩
     */
    public static void setFocusedEffect(View view, int radius) {
        // View.setForeground exists on every view only from API 23, so on older devices this does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        GradientDrawable pressed = new GradientDrawable();
        pressed.setCornerRadius(radius);
        // Black at alpha 0x22, which is 34 of 255 or about 13%, so the view darkens only slightly.
        pressed.setColor(Color.argb(0x22, 0, 0, 0));
        StateListDrawable foreground = new StateListDrawable();
        // Only the pressed state has a drawable, so the overlay draws nothing in any other state.
        foreground.addState(new int[]{android.R.attr.state_pressed}, pressed);
        view.setForeground(foreground);
    }
}
