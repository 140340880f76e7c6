/*
 * Lazily created singleton that reads the screen width from the application context's display
 * metrics and passes the status bar height through to StatusBarUtil. It keeps no values of its
 * own, so each call reads the current size.
 */
package com.pelbelia.common.utils;

import android.content.res.Resources;

import com.pelbelia.common.CommonAppContext;

/**
 * Sizes of the screen, in px.
 */
public class ScreenDimenUtil {

    private static ScreenDimenUtil sInstance;

    private ScreenDimenUtil() {
    }

    public static ScreenDimenUtil getInstance() {
        if (sInstance == null) {
            synchronized (ScreenDimenUtil.class) {
                if (sInstance == null) {
                    sInstance = new ScreenDimenUtil();
                }
            }
        }
        return sInstance;
    }

    public int getScreenWdith() {
        return CommonAppContext.sInstance.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns 0 when the platform dimen cannot be found.
     */
    public int getStatusBarHeight() {
        return StatusBarUtil.getStatusBarHeight(CommonAppContext.sInstance);
    }
}
