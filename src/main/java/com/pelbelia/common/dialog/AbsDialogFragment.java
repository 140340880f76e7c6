/*
 * Base DialogFragment that builds its Dialog itself in onCreateDialog. It inflates the subclass
 * layout into a Dialog with the subclass style and applies canCancel() to both the fragment and
 * the dialog. It then passes the window to setWindowAttributes. mRootView is kept so findViewById
 * can look up views once the dialog exists.
 */
package com.pelbelia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelbelia.common.R;

/**
 * DialogFragment 基类：子类给出布局、弹窗主题、能否取消和窗口属性。
 * 根布局在 onCreateDialog 中创建，onActivityCreated 起可用 findViewById。
 */
public abstract class AbsDialogFragment extends DialogFragment {

    protected Context mContext;
    protected View mRootView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, since the dialog window becomes its container through
        // setContentView.
        mRootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        Dialog dialog = new Dialog(mContext, getDialogStyle());
        dialog.setContentView(mRootView);
        boolean cancel = canCancel();
        // The flag is set on the fragment as well as the dialog, so back press and outside touch
        // both follow canCancel().
        setCancelable(cancel);
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        Window window = dialog.getWindow();
        if (window != null) {
            setWindowAttributes(window);
        }
        return dialog;
    }

    protected abstract int getLayoutId();

    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    protected boolean canCancel() {
        return true;
    }

    /**
     * Hook for subclasses; it runs only when the dialog has a window.
     */
    protected void setWindowAttributes(Window window) {
    }

    /**
     * 底部弹出、全宽的窗口
     */
    protected static void setBottomWindow(Window window) {
        window.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        // Returns null until onCreateDialog has inflated the root view.
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }
}
