/*
 * FrameLayout holding one full-size, centre-cropped ImageView that shows an image passed through
 * ImgLoader.display and can spin it. startAnim builds the rotation once and reuses it, and recycle
 * only stops it. release also drops the animation and the image, so the next startAnim rebuilds
 * the rotation.
 */
package com.pelbelia.video.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelbelia.common.glide.ImgLoader;

/**
 * 背景音乐封面，播放时旋转
 */
public class MusicAnimLayout extends FrameLayout {

    private ImageView mImageView;
    private RotateAnimation mAnimation;

    public MusicAnimLayout(Context context) {
        this(context, null);
    }

    public MusicAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageUrl(String url) {
        ImgLoader.display(getContext(), url, mImageView);
    }

    public void startAnim() {
        if (mAnimation == null) {
            // One full turn about the image centre every 6 seconds, repeating forever; the linear
            // interpolator keeps the speed even.
            mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mAnimation.setDuration(6000);
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setInterpolator(new LinearInterpolator());
        }
        // Calling this again restarts the turn from 0 degrees.
        mImageView.startAnimation(mAnimation);
    }

    /**
     * 页面移出时停止动画，保留以便复用
     */
    public void recycle() {
        mImageView.clearAnimation();
    }

    public void release() {
        mImageView.clearAnimation();
        mAnimation = null;
        mImageView.setImageDrawable(null);
    }
}
