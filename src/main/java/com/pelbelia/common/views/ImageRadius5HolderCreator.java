/*
 * Creates one full-size, centre-cropped RoundedImageView per banner item, rounds its corners and
 * loads the item's image through ImgLoader.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.to.aboomy.banner.HolderCreator;

/**
 * 轮播图页面：5dp 圆角图片，item 为图片地址
 */
public class ImageRadius5HolderCreator implements HolderCreator {

    @Override
    public View createView(Context context, int index, Object o) {
        // A new view is made on every call; nothing is cached or reused here.
        RoundedImageView imageView = new RoundedImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setCornerRadius(DpUtil.dp2px(5));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The banner data has to be String addresses, because any other item type fails on this
        // cast.
        ImgLoader.display(context, (String) o, imageView);
        return imageView;
    }
}
