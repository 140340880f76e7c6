package com.pelbelia.video.dialog;

/**
 * 普通视频的分享弹窗：微信好友、朋友圈、复制链接，与广告视频的分享相同
 */
public class VideoShareDialogFragment extends AdvShareDialog {
}
