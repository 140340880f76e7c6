package com.pelbelia.common.utils;

import com.pelbelia.common.CommonAppContext;

/**
 * Strings of the app's resources.
 */
public class WordUtil {

    public static String getString(int resId) {
        return CommonAppContext.sInstance.getString(resId);
    }
}
