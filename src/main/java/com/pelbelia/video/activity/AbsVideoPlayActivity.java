/*
 * Base activity that gives video pages three actions on a VideoBean: share through MobShareUtil,
 * copy the page link to the clipboard, and show a bottom dialog with paged comments. Share and
 * copy both use getVideoUrl, which builds the link from CommonAppConfig.HOST and the video id, and
 * both return silently for a null bean.
 */
package com.pelbelia.video.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.mob.MobCallback;
import com.pelbelia.common.mob.MobShareUtil;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.video.R;
import com.pelbelia.video.adapter.VideoCommentAdapter;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.http.VideoHttpUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 视频播放页的基类：分享、复制链接、评论
 */
public abstract class AbsVideoPlayActivity extends AbsActivity {

    /**
     * Created on the first share and reused for later ones.
     */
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
        // The outcome is only shown as a toast; onFinish does nothing.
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
        // The clip holds the plain URL under the label "text" and replaces whatever was on the
        // clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("text", getVideoUrl(videoBean)));
        ToastUtil.show("复制成功");
    }

    /**
     * 评论窗口：这个视频的评论，分页加载
     */
    public void openCommentWindow(String videoId, String uid) {
        // A new dialog, list and adapter are built on every call, so nothing is kept between
        // openings.
        Dialog dialog = new Dialog(this, R.style.dialog2);
        CommonRefreshView refreshView = new CommonRefreshView(this);
        refreshView.setBackgroundResource(R.color.white);
        refreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        refreshView.setEmptyLayoutId(R.layout.view_no_comment);
        VideoCommentAdapter adapter = new VideoCommentAdapter(mContext);
        refreshView.setDataHelper(new CommonRefreshView.DataHelper<JSONObject>() {
            @Override
            public RefreshAdapter<JSONObject> getAdapter() {
                return adapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                // p is passed straight through to the comment request for this videoId.
                VideoHttpUtil.getVideoComments(videoId, p, callback);
            }

            @Override
            public List<JSONObject> processData(String[] info) {
                // Arrays.toString joins the raw entries as [a, b], which is JSON array text when
                // each entry is a JSON object string: {"{\"content\":\"hi\"}"} becomes
                // [{"content":"hi"}], and an empty array becomes [].
                return JSON.parseArray(Arrays.toString(info), JSONObject.class);
            }

            @Override
            public void onRefreshSuccess(List<JSONObject> list, int listCount) {
            }

            @Override
            public void onRefreshFailure() {
            }

            @Override
            public void onLoadMoreSuccess(List<JSONObject> loadItemList, int loadItemCount) {
            }

            @Override
            public void onLoadMoreFailure() {
            }
        });
        // The content is 300dp tall, and the window wraps it at full width, pinned to the bottom
        // of the screen.
        dialog.setContentView(refreshView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dp2px(300)));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Data loading starts only after the dialog is shown.
        refreshView.initData();
    }

    private String getVideoUrl(VideoBean videoBean) {
        return CommonAppConfig.HOST + "/index.php?g=appapi&m=video&a=index&videoid=" + videoBean.getId();
    }
}
