package com.pelbelia.jpush.utils;

import com.pelbelia.common.CommonAppContext;

import cn.jpush.android.api.JPushInterface;

/**
 * The push account of the logged-in user (its alias is the uid), and the notification click
 * that started the app, kept for the launcher.
 */
public class ImPushUtil {

    private static ImPushUtil sInstance;

    private int mSequence;//别名操作的序号
    private boolean mClickNotification;
    private int mNotificationType;

    private ImPushUtil() {
    }

    public static ImPushUtil getInstance() {
        if (sInstance == null) {
            synchronized (ImPushUtil.class) {
                if (sInstance == null) {
                    sInstance = new ImPushUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录后以uid为别名，推送可以发给这个用户
     */
    public void setAlias(String uid) {
        JPushInterface.setAlias(CommonAppContext.sInstance, ++mSequence, uid);
    }

    /**
     * 退出登录后不再接收这个用户的推送
     */
    public void deleteAlias() {
        JPushInterface.deleteAlias(CommonAppContext.sInstance, ++mSequence);
    }

    /**
     * App未启动时点击了通知，启动页据此打开对应界面
     */
    public boolean isClickNotification() {
        return mClickNotification;
    }

    public void setClickNotification(boolean clickNotification) {
        mClickNotification = clickNotification;
    }

    /**
     * 被点击通知的type
     */
    public int getNotificationType() {
        return mNotificationType;
    }

    public void setNotificationType(int notificationType) {
        mNotificationType = notificationType;
    }
}
