package com.pelbelia.common.mob;

import android.graphics.Bitmap;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享工具
 * The share SDK (MobSDK ShareSDK / WeChat OpenSDK) is not rebuilt: shares go to the plain stand-in
 * in stubs/lib/cn/sharesdk, which only logs them and answers through the callback.
 */
public class MobShareUtil {

    // 平台 key，与分享弹窗的 type 一致
    public static final String TYPE_WX = "wx";//微信好友
    public static final String TYPE_WCHAT = "wchat";//微信朋友圈

    /**
     * 分享网页
     *
     * @param type     wx 微信好友, wchat 朋友圈
     * @param url      网页地址
     * @param imageUrl 缩略图地址
     */
    public void execute(String type, String title, String url, String imageUrl, MobCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        share(getPlatformName(type), sp, callback);
    }

    /**
     * 分享本地图片
     *
     * @param type      wx 微信好友, wchat 朋友圈
     * @param imagePath 图片文件路径
     * @param callback  可为 null
     */
    public void execute2(String type, String imagePath, MobCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        share(getPlatformName(type), sp, callback);
    }

    /**
     * 分享图片到微信
     *
     * @param appId 微信 AppId
     * @param scene 1 微信好友, 2 朋友圈
     */
    public void share(String appId, Bitmap bitmap, int scene, String title, MobCallback callback) {
        String name = getPlatformName(scene == 2 ? TYPE_WCHAT : TYPE_WX);
        HashMap<String, Object> devInfo = new HashMap<>();
        devInfo.put("AppId", appId);
        ShareSDK.setPlatformDevInfo(name, devInfo);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImageData(bitmap);
        sp.setTitle(title);
        share(name, sp, callback);
    }

    private static String getPlatformName(String type) {
        if (TYPE_WX.equals(type)) {
            return "Wechat";
        } else if (TYPE_WCHAT.equals(type)) {
            return "WechatMoments";
        }
        return null;
    }

    private void share(String platformName, Platform.ShareParams sp, final MobCallback callback) {
        if (platformName == null) {
            if (callback != null) {
                callback.onError();
                callback.onFinish();
            }
            return;
        }
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                if (callback != null) {
                    callback.onSuccess(res);
                    callback.onFinish();
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                if (callback != null) {
                    callback.onError();
                    callback.onFinish();
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (callback != null) {
                    callback.onCancel();
                    callback.onFinish();
                }
            }
        });
        platform.share(sp);
    }
}
