/*
 * Sends error messages straight to android.util.Log.e with the given tag.
 */
package com.pelbelia.common.utils;

import android.util.Log;

/**
 * Log.
 */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
