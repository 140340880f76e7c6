/*
 * Bottom share menu built on the same layout as the share dialog fragment. The constructor shows
 * or hides the two platform buttons from the flags and creates a MobShareUtil. It puts the view in
 * a bottom, full-width Dialog that closes on an outside touch. The public button views and
 * shareUtil are left for the caller to wire up.
 */
package com.pelbelia.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.pelbelia.common.R;
import com.pelbelia.common.mob.MobShareUtil;

/**
 * 底部分享菜单（微信好友 / 朋友圈 / 取消），点击事件由调用方设置；
 * shareUtil 用于把图片分享到微信
 */
public class ShareMenu {

    private Dialog mDialog;
    public View ll_wechat;
    public View ll_wechat_moments;
    public View textv_cancel;
    public MobShareUtil shareUtil;

    /**
     * @param flags [0] 为 1 时显示微信好友, [1] 为 1 时显示朋友圈
     */
    public ShareMenu(Activity activity, int[] flags) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_share, null);
        ll_wechat = view.findViewById(R.id.btn_wx);
        ll_wechat_moments = view.findViewById(R.id.btn_wchat);
        textv_cancel = view.findViewById(R.id.btn_cancel);
        // Example: flags {1, 0} shows the friend button and hides moments; a null array or a
        // missing entry hides the button.
        ll_wechat.setVisibility(flags != null && flags.length > 0 && flags[0] == 1 ? View.VISIBLE : View.GONE);
        ll_wechat_moments.setVisibility(flags != null && flags.length > 1 && flags[1] == 1 ? View.VISIBLE : View.GONE);
        shareUtil = new MobShareUtil();
        mDialog = new Dialog(activity, R.style.dialog2);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        // Window setup comes from AbsDialogFragment, so it matches the fragment dialogs.
        AbsDialogFragment.setBottomWindow(mDialog.getWindow());
    }

    public void show() {
        mDialog.show();
    }

    public void hide() {
        // Dismisses rather than hides the dialog; show() can display it again.
        mDialog.dismiss();
    }
}
