/*
 * Runs a WeChat sign-in and reports the result through a MobCallback. execute stores the type and
 * callback and rejects any type other than wx at once; otherwise it attaches the listener to the
 * Wechat platform and calls showUser. The listener is built once in the constructor and reads the
 * platform's user record into LoginData on success. Each of its outcomes ends with onFinish. After
 * release() clears the callback, later platform answers are ignored.
 */
package com.pelbelia.common.mob;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * 第三方登录：授权并取得用户资料，成功时回调 LoginData
 * The sign-in SDK (MobSDK ShareSDK) is not rebuilt: the stand-in in stubs/lib/cn/sharesdk answers
 * with the WeChat account that the system property pelbelia.wechat.account names, and cancels
 * when there is none.
 */
public class MobLoginUtil {

    public static final String TYPE_WX = "wx";

    private String mType;
    private MobCallback mCallback;
    private PlatformActionListener mPlatformActionListener;

    public MobLoginUtil() {
        mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                if (mCallback != null) {
                    PlatformDb db = platform.getDb();
                    // The platform's user id becomes the open id and its "unionid" entry the new
                    // open id, both read from the record the platform stored for this login.
                    mCallback.onSuccess(new LoginData(mType, db.getUserId(), db.get("unionid"), db.getUserName(), db.getUserIcon()));
                    mCallback.onFinish();
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                if (mCallback != null) {
                    mCallback.onError();
                    mCallback.onFinish();
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (mCallback != null) {
                    mCallback.onCancel();
                    mCallback.onFinish();
                }
            }
        };
    }

    /**
     * @param type 平台，wx 微信
     */
    public void execute(String type, MobCallback callback) {
        // Type and callback are kept in fields because the shared listener reads them when the
        // platform answers later.
        mType = type;
        mCallback = callback;
        if (!TYPE_WX.equals(type)) {
            if (callback != null) {
                callback.onError();
                callback.onFinish();
            }
            return;
        }
        Platform platform = ShareSDK.getPlatform("Wechat");
        platform.setPlatformActionListener(mPlatformActionListener);
        // The answer comes back later through mPlatformActionListener, not as a return value of
        // this call.
        platform.showUser(null);
    }

    public void release() {
        mCallback = null;
    }
}
