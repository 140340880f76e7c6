package com.just.library;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

/**
 * Stand-in for AgentWebConfig of AgentWeb (com.just.library), which no Maven repository serves.
 * Only the cache and cookie helpers the app calls, on the platform WebView storage.
 */
public class AgentWebConfig {

    /**
     * Deletes the WebView's disk cache under the app's cache directory.
     */
    public static void clearDiskCache(Context context) {
        if (context == null) {
            return;
        }
        File[] files = context.getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.equals("WebView") || name.equals("org.chromium.android_webview")
                    || name.startsWith("webview")) {
                delete(file);
            }
        }
    }

    public static void removeSessionCookies() {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    @SuppressWarnings("deprecation")
    public static void removeExpiredCookies() {
        CookieManager.getInstance().removeExpiredCookie();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
