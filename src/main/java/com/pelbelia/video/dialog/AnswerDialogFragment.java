/*
 * Shows a plain alert dialog titled 答题 whose message is the video's title and whose only button
 * closes it. Callers set the video and the listener through the setters before the fragment is
 * shown, because onCreateDialog reads mVideoBean at that point. Whenever the dialog goes away,
 * onDismiss tells the registered DismissListner.
 */
package com.pelbelia.video.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.pelbelia.video.bean.RewordEntity;
import com.pelbelia.video.bean.VideoBean;

/**
 * 看视频答题弹窗
 */
public class AnswerDialogFragment extends DialogFragment {

    private DismissListner mDismissListner;
    private VideoBean mVideoBean;
    private RewordEntity mRewordEntity;
    private boolean mNoLimitAnswer;

    /**
     * Called from onDismiss after the base class has finished handling the dismissal.
     */
    public interface DismissListner {
        void diMiss();
    }

    public void setDismissListner(DismissListner dismissListner) {
        mDismissListner = dismissListner;
    }

    public void setVideoBean(VideoBean videoBean) {
        mVideoBean = videoBean;
    }

    public void setRewordEntity(RewordEntity rewordEntity) {
        mRewordEntity = rewordEntity;
    }

    public void setNoLimitAnswer(boolean noLimitAnswer) {
        mNoLimitAnswer = noLimitAnswer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null video gives an empty message. The close button has no listener, so it only
        // dismisses, and that still reaches onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setTitle("答题")
                .setMessage(mVideoBean == null ? "" : mVideoBean.getTitle())
                .setNegativeButton("关闭", null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; without one, dismissing just closes the dialog.
        if (mDismissListner != null) {
            mDismissListner.diMiss();
        }
    }
}
