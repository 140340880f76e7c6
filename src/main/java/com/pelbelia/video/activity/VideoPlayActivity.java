/*
 * Plays one video. forwardSingle packs the VideoBean and the fromUserHome flag into the intent,
 * and main() reads them back under the same keys to build a VideoPlayWrapViewHolder inside
 * R.id.container. The activity owns that holder and releases it in onDestroy.
 */
package com.pelbelia.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.pelbelia.video.R;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.views.VideoPlayWrapViewHolder;

/**
 * 单个视频播放页
 */
public class VideoPlayActivity extends AbsVideoPlayActivity {

    private VideoPlayWrapViewHolder mVideoPlayWrapViewHolder;

    public static void forwardSingle(Context context, VideoBean videoBean, boolean fromUserHome) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("videoBean", videoBean);
        intent.putExtra("fromUserHome", fromUserHome);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void main() {
        // The bean is rebuilt from the parcel through VideoBean.CREATOR, so it is a copy and not
        // the sender's object.
        VideoBean videoBean = getIntent().getParcelableExtra("videoBean");
        ViewGroup container = findViewById(R.id.container);
        mVideoPlayWrapViewHolder = new VideoPlayWrapViewHolder(mContext, container, getIntent().getBooleanExtra("fromUserHome", false));
        mVideoPlayWrapViewHolder.setLikeAnimDrawables(new Drawable[]{ContextCompat.getDrawable(mContext, R.drawable.icon_video_like)});
        mVideoPlayWrapViewHolder.setCancelLikeAnimDrawables(new Drawable[]{ContextCompat.getDrawable(mContext, R.drawable.icon_video_unlike)});
        // The holder is attached before it gets data, and it is marked selected and in the window
        // before video info is requested.
        mVideoPlayWrapViewHolder.addToParent();
        mVideoPlayWrapViewHolder.setData(videoBean, null);
        mVideoPlayWrapViewHolder.onPageSelected();
        mVideoPlayWrapViewHolder.onPageInWindow();
        mVideoPlayWrapViewHolder.getVideoInfo();
    }

    @Override
    protected void onDestroy() {
        // The field is null until main() assigns it, hence the check before release.
        if (mVideoPlayWrapViewHolder != null) {
            mVideoPlayWrapViewHolder.release();
        }
        super.onDestroy();
    }
}
