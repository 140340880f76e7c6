/*
 * Looks up the app's own PackageInfo through the package manager. The versionCode is returned as a
 * string and the versionName as given, each with a fallback when the lookup fails.
 */
package com.pelbelia.common.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelbelia.common.CommonAppContext;

/**
 * The app's version from its package.
 */
public class VersionUtil {

    /**
     * versionCode，纯数字
     */
    public static String getVersion() {
        PackageInfo info = packageInfo();
        // Falls back to "0" if the package cannot be found.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    /**
     * versionName，如 1.0
     */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Never null, so callers can concatenate or display it directly.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        CommonAppContext context = CommonAppContext.sInstance;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is absorbed here, and both getters turn the null into their own
            // defaults.
            return null;
        }
    }
}
