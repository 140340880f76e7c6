/*
 * Builds the app's dialogs with the dialog2 style. The loading dialogs are returned unshown, and
 * the caller shows and dismisses them. The confirm dialog shows itself and wires its two buttons
 * to a SimpleCallback, with SimpleCallback2 adding a cancel hook.
 */
package com.pelbelia.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelbelia.common.R;

/**
 * 常用弹窗：加载中、授权登录中、确认弹窗
 */
public class DialogUitl {

    /**
     * 加载中弹窗，不可取消
     */
    public static Dialog loadingDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView textView = view.findViewById(R.id.text);
        // An empty or null text hides the label, leaving only the rest of the layout.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
        dialog.setContentView(view);
        // Since neither the back key nor an outside touch closes it, the caller has to dismiss the
        // returned dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 第三方授权登录中弹窗
     */
    public static Dialog loginAuthDialog(Context context) {
        return loadingDialog(context, "授权登录中...");
    }

    /**
     * 确认弹窗（无标题）
     */
    public static void showSimpleDialog(Context context, String content, String cancelText, String confirmText,
                                        boolean cancelable, boolean autoDismiss, SimpleCallback callback) {
        // Passes a null title, so the title view keeps the visibility the layout gives it.
        showSimpleDialog(context, null, content, cancelText, confirmText, cancelable, autoDismiss, callback);
    }

    /**
     * 确认弹窗
     *
     * @param title       标题，为空时不显示
     * @param cancelText  取消按钮文字，为 null 时只有确认按钮
     * @param cancelable  返回键和点击外部能否关闭
     * @param autoDismiss 点确认时是否先关闭弹窗
     * @param callback    点确认回调 onConfirmClick；SimpleCallback2 点取消时回调 onCancelClick
     */
    public static void showSimpleDialog(Context context, String title, String content, String cancelText, String confirmText,
                                        boolean cancelable, final boolean autoDismiss, final SimpleCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.dialog2);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_simple, null);
        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvContent = view.findViewById(R.id.content);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        TextView btnConfirm = view.findViewById(R.id.btn_confirm);
        // The title view is only ever made visible here; with an empty title it keeps the layout's
        // own visibility.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        tvContent.setText(content);
        // Only null hides the cancel button and its divider; an empty string still shows a button
        // with no text.
        if (cancelText == null) {
            btnCancel.setVisibility(View.GONE);
            view.findViewById(R.id.btn_line).setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelText);
        }
        btnConfirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always dismisses, whatever autoDismiss says; a plain SimpleCallback hears
                // nothing of it.
                dialog.dismiss();
                if (callback instanceof SimpleCallback2) {
                    ((SimpleCallback2) callback).onCancelClick();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoDismiss false the dialog stays open, and the callback, which receives
                // the dialog, has to close it.
                if (autoDismiss) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    // Content is always "" here because this dialog has no input field.
                    callback.onConfirmClick(dialog, "");
                }
            }
        });
        dialog.setContentView(view);
        // cancelable covers both the back key and outside touches; closing the dialog that way
        // calls neither callback method.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public interface SimpleCallback {
        /**
         * @param content 输入内容，确认弹窗为 ""
         */
        void onConfirmClick(Dialog dialog, String content);
    }

    public interface SimpleCallback2 extends SimpleCallback {
        void onCancelClick();
    }
}
