package com.pelbelia.common.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed feedback for filled buttons: the button dims while it is held.
 */
public class FocusedUtil {

    public static void buttonFill(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.7f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;//不拦截，点击照常触发
        });
    }
}
