/*
 * Shows a bottom-anchored share sheet for one video, passed in as the "videoBean" argument. It
 * offers two share targets, a copy-link option and a cancel button. Each option hands the video to
 * the hosting activity, which must be an AbsVideoPlayActivity.
 */
package com.pelbelia.video.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.video.R;
import com.pelbelia.video.activity.AbsVideoPlayActivity;
import com.pelbelia.video.bean.VideoBean;

public class AdvShareDialog extends AbsDialogFragment implements View.OnClickListener {

    private LinearLayout ll_copy;
    private LinearLayout ll_wx;
    private LinearLayout ll_pyq;
    private TextView tv_cancel;
    private VideoBean mVideoBean;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_adv_share;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog2;
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        window.setWindowAnimations(R.style.bottomToTopAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A full-width, content-height window pinned to the bottom and using the bottom-to-top
        // animation makes the dialog slide up as a sheet.
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments or no video, the method returns before any listeners are set, so the
        // dialog still shows but its buttons do nothing except cancel by touch outside.
        if (bundle == null) {
            return;
        }
        mVideoBean = bundle.getParcelable("videoBean");
        if (mVideoBean == null) {
            return;
        }
        ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_pyq = (LinearLayout) findViewById(R.id.ll_pyq);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        ll_copy.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_pyq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The channel keys "wchat" and "wx" go to shareVideoPage as given; only cancel dismisses
        // the dialog here, so share and copy leave it open unless the activity closes it.
        if (v == ll_pyq) {
            ((AbsVideoPlayActivity) mContext).shareVideoPage("wchat", mVideoBean);
        } else if (v == ll_wx) {
            ((AbsVideoPlayActivity) mContext).shareVideoPage("wx", mVideoBean);
        } else if (v == ll_copy) {
            ((AbsVideoPlayActivity) mContext).copyLink(mVideoBean);
        } else if (v == tv_cancel) {
            dismiss();
        }
    }
}
