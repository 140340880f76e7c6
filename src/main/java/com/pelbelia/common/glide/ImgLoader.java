/*
 * Static helpers that load images through Glide 4 into views or into a Bitmap callback. Each entry
 * point first calls canLoad. It skips the load when the context is null or is an Activity that is
 * finishing or destroyed. Other contexts, such as the application, always pass. The avatar loader
 * is the error-image loader with the default image.
 */
package com.pelbelia.common.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelbelia.common.R;

/**
 * Image loading on Glide 4. A load for a finishing or destroyed Activity is skipped (Glide would throw).
 */
public class ImgLoader {

    public static void display(Context context, String url, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static void displayWithError(Context context, String url, ImageView imageView, @DrawableRes int errorRes) {
        if (canLoad(context)) {
            // The same resource is used as placeholder and error image, so the view never shows
            // empty while loading or after a failure.
            Glide.with(context).load(url)
                    .apply(new RequestOptions().placeholder(errorRes).error(errorRes))
                    .into(imageView);
        }
    }

    public static void displayAvatar(Context context, String url, ImageView imageView) {
        displayWithError(context, url, imageView, R.mipmap.ic_default);
    }

    /**
     * Loads the video cover as a Bitmap and hands it over on the main thread.
     */
    public static void displayVideoThunmBitmap(Context context, String url, final VideoThunmBitmapCallback callback) {
        if (!canLoad(context)) {
            return;
        }
        // A SimpleTarget has no view, so nothing is drawn; the Bitmap only reaches the callback,
        // and a null callback means the loaded image is ignored.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                if (callback != null) {
                    callback.callback(bitmap);
                }
            }
        });
    }

    public static void clear(Context context, ImageView imageView) {
        if (canLoad(context) && imageView != null) {
            // Cancels any load on the view and frees its resource; a null view is skipped.
            Glide.with(context).clear(imageView);
        }
    }

    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide throws for a destroyed Activity, so finishing and destroyed Activities are
            // both refused.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public interface VideoThunmBitmapCallback {
        void callback(Bitmap bitmap);
    }

    public interface DrawableCallback {
        void callback(Drawable drawable);
    }
}
