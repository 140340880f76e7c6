/*
 * Reports and clears Glide's image cache through a lazily created singleton. getCacheSize walks
 * Glide's photo cache directory recursively and formats the byte total. clearImageAllCache clears
 * the disk cache on a new thread and the memory cache on the main thread.
 */
package com.pelbelia.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.pelbelia.common.CommonAppContext;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's image cache.
 */
public class GlideCatchUtil {

    private static GlideCatchUtil sInstance;

    private GlideCatchUtil() {
    }

    public static GlideCatchUtil getInstance() {
        if (sInstance == null) {
            synchronized (GlideCatchUtil.class) {
                if (sInstance == null) {
                    sInstance = new GlideCatchUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 磁盘缓存大小，如 12.30MB
     */
    public String getCacheSize() {
        // The directory walk runs on the calling thread, so it takes longer the more files the
        // cache holds.
        return formatSize(folderSize(Glide.getPhotoCacheDir(CommonAppContext.sInstance)));
    }

    /**
     * 清除图片的磁盘缓存(子线程)和内存缓存(主线程)
     */
    public void clearImageAllCache() {
        final CommonAppContext context = CommonAppContext.sInstance;
        // Glide does not allow clearDiskCache on the main thread, so each call starts a new thread
        // for it.
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
        // clearMemory needs the main thread, so it runs directly when already there and is posted
        // otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Glide.get(context).clearMemory());
        }
    }

    private static long folderSize(File file) {
        // A missing directory counts as 0 bytes, and a null listFiles result, for example after an
        // I/O error, adds nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static String formatSize(long size) {
        // The unit is the first one whose quotient is at least 1 and the next below 1: 512 gives
        // 512B, 1536 gives 1.50KB, 5242880 gives 5.00MB.
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
