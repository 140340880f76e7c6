package com.pelbelia.common.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelbelia.common.CommonAppContext;

/**
 * Short toasts. An empty text (often a server msg) shows nothing.
 */
public class ToastUtil {

    public static void show(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(CommonAppContext.sInstance, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(WordUtil.getString(resId));
    }
}
