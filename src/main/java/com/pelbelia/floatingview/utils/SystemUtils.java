/*
 * Returns the current display width in px from the given context's display metrics.
 */
package com.pelbelia.floatingview.utils;

import android.content.Context;

/**
 * Sizes of the device.
 */
public class SystemUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
