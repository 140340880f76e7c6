package com.pelbelia.video.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.mob.MobCallback;
import com.pelbelia.common.mob.MobShareUtil;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.bean.VideoBean;

/**
 * 视频播放页的基类：分享、复制链接、评论
 */
public abstract class AbsVideoPlayActivity extends AbsActivity {

    private MobShareUtil mMobShareUtil;

    /**
     * 分享视频页
     *
     * @param type wx 微信好友, wchat 朋友圈
     */
    public void shareVideoPage(String type, VideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        if (mMobShareUtil == null) {
            mMobShareUtil = new MobShareUtil();
        }
        mMobShareUtil.execute(type, videoBean.getTitle(), getVideoUrl(videoBean), videoBean.getThumb(), new MobCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtil.show("分享成功");
            }

            @Override
            public void onError() {
                ToastUtil.show("分享失败");
            }

            @Override
            public void onCancel() {
                ToastUtil.show("分享取消");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 复制视频链接
     */
    public void copyLink(VideoBean videoBean) {
        if (videoBean == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", getVideoUrl(videoBean)));
        ToastUtil.show("复制成功");
    }

    /**
     * 评论窗口
     */
    public void openCommentWindow(String videoId, String uid) {
        Dialog dialog = new Dialog(this, R.style.dialog2);
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.color.white);
        textView.setGravity(Gravity.CENTER);
        textView.setText("暂无评论");
        dialog.setContentView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dp2px(300)));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private String getVideoUrl(VideoBean videoBean) {
        return CommonAppConfig.HOST + "/index.php?g=appapi&m=video&a=index&videoid=" + videoBean.getId();
    }
}
