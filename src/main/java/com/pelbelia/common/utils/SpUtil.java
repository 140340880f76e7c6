/*
 * Singleton over one private SharedPreferences file named SP_NAME, fetched from the application
 * context on every call. Absent keys read as null for strings and false for booleans, and every
 * write or removal is applied asynchronously with apply().
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelbelia.common.CommonAppContext;

/**
 * The app's SharedPreferences.
 */
public class SpUtil {

    private static final String SP_NAME = "SharedPreferences";
    private static SpUtil sInstance;

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Not cached here; the platform hands back the same instance for the same file name within a
     * process.
     */
    private SharedPreferences sp() {
        return CommonAppContext.sInstance.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有时为null
     */
    public String getStringValue(String key) {
        return sp().getString(key, null);
    }

    public void setStringValue(String key, String value) {
        // After apply(), a read on the next line already sees the new value in memory, even before
        // it reaches disk.
        sp().edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return sp().getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void removeValue(String key) {
        sp().edit().remove(key).apply();
    }
}
