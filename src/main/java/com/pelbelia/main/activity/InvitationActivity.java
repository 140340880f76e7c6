/*
 * Builds an invitation card: main sizes the root layout to the screen, draws a QR code on the
 * device from HOST and the stored "login_user" value, and prepares a share menu. The share button
 * compares the configured version code with the app's version. A lower config offers to save a
 * snapshot of rl_root to the gallery; otherwise runnable opens the share menu. A long press on the
 * card offers the same save. Share steps give rl_root a new top margin, and the save paths put
 * back the params held in layoutParams.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.dialog.CommonShareDialogFragment;
import com.pelbelia.common.dialog.ShareMenu;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.mob.MobShareUtil;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.VersionUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.ImageUtils;
import com.pelbelia.video.utils.ProgressDiglogUtils;
import com.yzq.zxinglibrary.encode.CodeCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * describe: 邀请码
 */
public class InvitationActivity extends AbsActivity implements View.OnClickListener {
    private RelativeLayout rl_invitation;
    private RoundedImageView img_qrCode;
    private ImageView img_share;

    private RelativeLayout rl_root;
    /**
     * Loading dialog shown only around the request in initData.
     */
    private ProgressDiglogUtils progressDiglogUtils;
    /**
     * File path written by runnable through ImageUtils.viewSaveToImage and passed to MobShareUtil
     * in openShareWindow.
     */
    private String path;
    /**
     * Created on the first share item click in openShareWindow and reused after that.
     */
    private MobShareUtil mMobShareUtil;//分享工具
    private Runnable runnable;
    private ShareMenu mShareMenu;
    /**
     * rl_root's params as they stood after ImageUtils.layoutView; the save paths set them back
     * after a share step has swapped in a copy with a larger top margin.
     */
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);//白色状态栏
        progressDiglogUtils = new ProgressDiglogUtils(this.mContext);
        rl_root = findViewById(R.id.rl_root);

        rl_invitation = findViewById(R.id.rl_invitation);
        img_qrCode = findViewById(R.id.img_qrCode);
        img_share = findViewById(R.id.img_share);

        img_share.setOnClickListener(this);

        //获取屏幕对象信息
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        //适配父布局参数
        ImageUtils.layoutView(rl_root, screenWidth, screenHeight);

        //自行生成二维码
        createQrCode();

        // Posted from onClick, it opens the menu and writes the card to a file named "hfc_share".
        // Only then does it move rl_root down, so the saved image is taken before the margin
        // changes.
        runnable = new Runnable() {
            @Override
            public void run() {
                //弹分享框
                mShareMenu.show();
                //生成分享图片
                path = ImageUtils.viewSaveToImage(rl_root, "hfc_share");

                //调整图片位置及边距
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rl_root.getLayoutParams());
                // The 45dp top margin goes on a fresh copy of the current params, leaving the held
                // layoutParams object unchanged for the later restore.
                lp.setMargins(0, dp2px(45), 0, 0);
                rl_root.setLayoutParams(lp);
            }
        };

        //长按保存图片
        rl_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUitl.showSimpleDialog(mContext, "是否保存图片至手机？", "放弃", "保存", true, true, new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        // The snapshot is drawn at rl_root's current size, and the held params go
                        // back only after the save finishes.
                        savePhoto(mContext, loadBitmapFromView(rl_root));
                        rl_root.setLayoutParams(layoutParams);//还原图片布局及边距
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Read after ImageUtils.layoutView so it holds the adapted size.
        layoutParams = (RelativeLayout.LayoutParams) rl_root.getLayoutParams();

        //初始化分享
        initShare();
    }

    @Override
    public void onClick(View v) {
        if (v == img_share) {
            //和APP版本号进行比较判断
            if (Integer.parseInt(CommonAppConfig.getInstance().getConfig().getVersionCode()) < Integer.parseInt(VersionUtil.getVersion())) {
                //先保存图片到本地，后给用户手动分享打开页面
                DialogUitl.showSimpleDialog(mContext, "是否保存图片至手机？", "放弃", "保存", true, true, new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        savePhoto(mContext, loadBitmapFromView(rl_root));
                        rl_root.setLayoutParams(layoutParams);//还原图片布局及边距
                    }
                });
            } else {
                //弹分享框
                Handler handler = new Handler();
                // Posting defers the menu and snapshot to a later pass of the main thread's queue,
                // so they do not run inside this click.
                handler.post(runnable);
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The dialog is shown with false and is dismissed in both callbacks.
        progressDiglogUtils.showLoadDialog("加载中...", false);
        MainHttpUtil.getXcxRecommendCode(null, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                progressDiglogUtils.dismiss();
                if (code == 0) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    //赋值到imageview
                    ImgLoader.display(mContext, jsonObject.getString("url"), img_qrCode);

                } else {
                    ToastUtil.show(msg);
                    // A nonzero code closes the screen after the toast, as a failed request does
                    // below.
                    finish();
                }
            }
            @Override
            public void onError() {
                super.onError();
                progressDiglogUtils.dismiss();
                ToastUtil.show("服务器链接失败");
                finish();
            }
        });
    }

    /**
     * 密度转换工具
     */
    private int dp2px(int dp) {
        // Converts with the current display density and truncates: 120dp gives 240px at density
        // 2.0 and 180px at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 自行生成二维码
     */
    private void createQrCode() {
        //加载二维码生成框架，从手机生成二维码，不要网络信息
        StringBuffer sb = new StringBuffer();
        sb.append(CommonAppConfig.HOST)
                .append("//index.php?g=appapi&m=user&a=index")
                .append("&tuijiancode=")
                .append(SpUtil.getInstance().getStringValue("login_user"));
        //生成二维码
        CodeCreator codeCreator = new CodeCreator();
        // Encodes the built URL into a square image 120dp on each side, with null as the final
        // argument.
        Bitmap bitmap = codeCreator.createQRCode(sb.toString(), dp2px(120), dp2px(120), null);
        //赋值到img_qrCode
        img_qrCode.setImageBitmap(bitmap);
    }

    /**
     * 打开分享对话框
     */
    private void openShareWindow() {
        //点击分享按钮
        CommonShareDialogFragment fragment = new CommonShareDialogFragment();
        fragment.setActionListener(new CommonShareDialogFragment.ActionListener() {
            @Override
            public void onItemClick(String type) {
                if (mMobShareUtil == null) {
                    mMobShareUtil = new MobShareUtil();
                }
                // Shares the file at path, which is set only once runnable has run; type is the
                // item chosen in the dialog.
                mMobShareUtil.execute2(type, path, null);
            }
        });
        fragment.show(getSupportFragmentManager(), "CommonShareDialogFragment");
    }

    /**
     * 保存图片
     *
     * @param bmp     需要保存的图片
     */
    public static void savePhoto(Context context, Bitmap bmp) {
        // Images go into a "zy_video" folder under CAMERA_IMAGE_PATH, created on first use.
        File appDir = new File(CommonAppConfig.CAMERA_IMAGE_PATH, "zy_video");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Using the current time in milliseconds as the name keeps each save distinct.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // Either failure shows a toast and returns before the media scan, so a failed file
            // never reaches the gallery.
            e.printStackTrace();
            ToastUtil.show("保存失败！");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show("保存失败！");
            return;
        }

        //通知系统图库更新
        updatePhotoMedia(file, context);
        ToastUtil.show("保存成功！");
    }

    /**
     * 发送广播让系统图库扫描该文件
     */
    private static void updatePhotoMedia(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /***
     * 获取指定View视图的区域 生成Bitmap
     */
    private Bitmap loadBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view with zero width or height makes Bitmap.createBitmap throw
        // IllegalArgumentException, for example before it has been laid out.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Laying the view out at the origin at its own size makes draw paint it from the bitmap's
        // top-left corner.
        view.layout(0, 0, width, height);
        view.draw(c);
        return b;
    }

    /**
     * 初始化分享
     */
    private void initShare() {
        // The int array {1, 1} is passed to ShareMenu as is.
        mShareMenu = new ShareMenu(this, new int[]{1, 1});
        mShareMenu.ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareMenu.hide();

                // Share type 1 here and type 2 for moments below; the bitmap is captured before
                // the margin changes.
                mShareMenu.shareUtil.share("YOUR_WECHAT_APP_ID", loadBitmapFromView(rl_root), 1, null, null);

                //调整图片位置及边距
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rl_root.getLayoutParams());
                // The same 45dp shift as runnable; the moments handler below uses 65dp.
                lp.setMargins(0, dp2px(45), 0, 0);
                rl_root.setLayoutParams(lp);
            }
        });
        mShareMenu.ll_wechat_moments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareMenu.hide();

                mShareMenu.shareUtil.share("YOUR_WECHAT_APP_ID", loadBitmapFromView(rl_root), 2, null, null);

                //调整图片位置及边距
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rl_root.getLayoutParams());
                lp.setMargins(0, dp2px(65), 0, 0);
                rl_root.setLayoutParams(lp);
            }
        });
        mShareMenu.textv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the menu and leaves rl_root's params as they are.
                mShareMenu.hide();
            }
        });
    }
}
