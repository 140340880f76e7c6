package com.pelbelia.common.utils;

import com.pelbelia.common.CommonAppContext;

/**
 * dp to px with the app's display density.
 */
public class DpUtil {

    public static int dp2px(int dp) {
        float scale = CommonAppContext.sInstance.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
