/*
 * Opens the camera once the preview surface exists, registers itself for preview frames, and tries
 * to decode a QR code from each frame. The first successful decode sets mDecoded, returns the text
 * with RESULT_OK and finishes. The camera is released both when the surface goes away and in
 * onDestroy, and releaseCamera does nothing after the first call.
 */
package com.pelbelia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 识别，识别出二维码后把内容放在 "codedContent" 里返回。
 * 调用方已申请相机权限。
 */
public class CaptureActivity2 extends AbsActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code for startActivityForResult; callers match it in onActivityResult.
     */
    public static final int REQUEST_CODE = 10;

    private Camera mCamera;
    private QRCodeReader mReader;
    /**
     * Set on the first decoded frame, so frames still arriving before the screen closes are
     * skipped.
     */
    private boolean mDecoded;

    /**
     * @param merchantId 商家id，可为null
     */
    public static void forward2(Activity activity, String merchantId) {
        Intent intent = new Intent(activity, CaptureActivity2.class);
        intent.putExtra("merchantId", merchantId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture2;
    }

    @Override
    protected void main() {
        setTitle("扫一扫");
        mReader = new QRCodeReader();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device with no back-facing camera. The next call
            // then throws, the catch runs, and releaseCamera finds mCamera null.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            ToastUtil.show("无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is read as the luminance (Y) plane of the default NV21 preview format,
        // with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            mDecoded = true;
            onDecoded(result.getText());
        } catch (Exception e) {
            // 这一帧没有可识别的二维码，等下一帧
        } finally {
            // Resets the reader after every frame, whether or not the decode succeeded.
            mReader.reset();
        }
    }

    private void onDecoded(String text) {
        Intent data = new Intent();
        data.putExtra("codedContent", text);
        setResult(RESULT_OK, data);
        finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is detached before stopping and releasing, so no frame reaches
            // onPreviewFrame with a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the activity is destroyed without the surface callback having
        // released the camera.
        releaseCamera();
        super.onDestroy();
    }
}
