package com.pelbelia.common.utils;

import android.os.SystemClock;

/**
 * Debounce of taps, one per screen, holder or adapter: a tap within 500 ms of the last
 * accepted one is dropped.
 */
public class ClickUtil {

    private static final long INTERVAL = 500;

    private long mLastClickTime = Long.MIN_VALUE / 2;

    public boolean canClick() {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < INTERVAL) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }
}
