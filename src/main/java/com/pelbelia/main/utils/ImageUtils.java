/*
 * Renders a view into a PNG file. layoutView measures and places a view at an exact size, so it
 * has a width and height even if it was never attached to a window. viewSaveToImage then draws the
 * view over a white background, writes it under CAMERA_IMAGE_PATH and returns the file path, or
 * null on failure.
 */
package com.pelbelia.main.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.pelbelia.common.CommonAppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把布局画成图片（邀请海报）
 */
public class ImageUtils {

    /**
     * 按屏幕大小测量并摆放 View，这样还没显示出来也能画成图片
     */
    public static void layoutView(View v, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
        // Laying out at the origin with the measured size is what gives the view the getWidth and
        // getHeight values that viewSaveToImage reads.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * 把 View 画成 png 存到 CAMERA_IMAGE_PATH/name.png
     *
     * @return 图片路径，失败为 null
     */
    public static String viewSaveToImage(View v, String name) {
        int w = v.getWidth();
        int h = v.getHeight();
        // A view that was never laid out has zero size, and Bitmap.createBitmap throws for a zero
        // width or height, so null is returned first.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so transparent parts of the layout come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        File dir = new File(CommonAppConfig.CAMERA_IMAGE_PATH);
        if (!dir.exists()) {
            // The mkdirs result is not checked. If the directory is still missing, the
            // FileOutputStream fails with an IOException, which returns null below.
            dir.mkdirs();
        }
        // The same name overwrites any earlier image with that name.
        File file = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
