/*
 * Creates one full-size, centre-cropped GifImageView per banner item and hands the image loading
 * to ImgLoader.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbelia.common.glide.ImgLoader;
import com.to.aboomy.banner.HolderCreator;

import pl.droidsonroids.gif.GifImageView;

/**
 * 轮播图页面：可显示动图的图片（Glide 加载，gif 会播放），item 为图片地址
 */
public class GifImageHolderCreator implements HolderCreator {

    @Override
    public View createView(Context context, int index, Object o) {
        GifImageView imageView = new GifImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The item is cast to String, so a banner item of any other type throws ClassCastException
        // here.
        ImgLoader.display(context, (String) o, imageView);
        return imageView;
    }
}
