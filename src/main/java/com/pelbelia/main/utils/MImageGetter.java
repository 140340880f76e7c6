package com.pelbelia.main.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Returns an empty placeholder at once and fills it in when Glide finishes loading the bitmap.
 */
public class MImageGetter implements Html.ImageGetter {

    private Context mContext;
    private TextView container;

    public MImageGetter(TextView textView, Context mContext) {
        this.mContext = mContext;
        container = textView;
    }

    @Override
    public Drawable getDrawable(String url) {
        // Starts at level 0 with no drawable, so nothing shows until the bitmap is added at level
        // 1.
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if(bitmap != null) {
                            Bitmap scaled = zoomBitMap(bitmap);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(scaled);
                            drawable.addLevel(1, 1, bitmapDrawable);
                            // Centers the image horizontally; after zoomBitMap its width equals
                            // the container's, so the left offset is 0, as it is for an image
                            // kept at its own size before the container is laid out.
                            int left = Math.max(0, (container.getWidth() - scaled.getWidth()) / 2);
                            drawable.setBounds(left, 0, left + scaled.getWidth(), scaled.getHeight());
                            drawable.setLevel(1);
                            container.invalidate();
                            // Setting the same text again lays the text out anew so the image's
                            // new bounds take effect.
                            container.setText(container.getText());
                        }
                    }
                });
        return drawable;
    }

    /**
     * 按比例缩放图片
     */
    public Bitmap zoomBitMap(Bitmap bitmap) {
        // Scales to the TextView width: a 300px image in a 600px view gets scale 2.0 and becomes
        // 600px wide. Before the TextView is laid out (width 0) the image keeps its own size.
        if (container.getWidth() == 0) {
            return bitmap;
        }
        float scale = (float) container.getWidth() / (float) bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;

    }

}
