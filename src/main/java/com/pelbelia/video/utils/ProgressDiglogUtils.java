/*
 * Builds one untitled loading dialog per instance the first time showLoadDialog runs and reuses it
 * afterwards. Later calls only update the text and the cancel flags, and show the dialog if it is
 * hidden. Before the first show, isShowing returns false and dismiss does nothing, because both
 * check for null.
 */
package com.pelbelia.video.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.pelbelia.common.R;

/**
 * The "please wait" dialog shown while a request runs.
 */
public class ProgressDiglogUtils {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mText;

    public ProgressDiglogUtils(Context context) {
        mContext = context;
    }

    /**
     * cancelable为false时返回键和点外部都不能关闭
     */
    public void showLoadDialog(String msg, boolean cancelable) {
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_loading);
            Window window = mDialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the loading layout visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mText = mDialog.findViewById(R.id.text);
        }
        mText.setText(msg);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        // Calling this while the dialog is already showing just swaps the message and the cancel
        // rules, without showing it again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
