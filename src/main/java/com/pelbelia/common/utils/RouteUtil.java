package com.pelbelia.common.utils;

import android.content.Intent;

import com.pelbelia.common.CommonAppContext;

/**
 * Opens screens of the other modules, which common cannot name as classes: by implicit action,
 * by class name or as the launcher. Callers may be receivers, so every start is a new task.
 */
public class RouteUtil {

    private static final String TAG = "RouteUtil";

    //登录
    private static final String ACTION_LOGIN = "com.hfc.hanfang.activity.login";
    //用户主页，extra "toUid"
    private static final String ACTION_USER_HOME = "com.hfc.hanfang.activity.userHome";
    //视频标签，extra "labelId"
    private static final String ACTION_LABEL_DETAIL = "com.hfc.hanfang.video.labelDetail";
    //收益(红包/粉钻明细与提取)
    private static final String CASH_ACTIVITY = "com.pelbelia.main.activity.IncomeDetailsActivity";

    /**
     * 打开启动页
     */
    public static void forwardLauncher() {
        CommonAppContext context = CommonAppContext.sInstance;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
        }
        start(intent);
    }

    public static void forwardLogin() {
        start(new Intent(ACTION_LOGIN));
    }

    public static void forwardCash() {
        Intent intent = new Intent();
        intent.setClassName(CommonAppContext.sInstance, CASH_ACTIVITY);
        start(intent);
    }

    public static void forwardUserHome(String toUid) {
        Intent intent = new Intent(ACTION_USER_HOME);
        intent.putExtra("toUid", toUid);
        start(intent);
    }

    public static void forwardLabelDetail(int labelId) {
        Intent intent = new Intent(ACTION_LABEL_DETAIL);
        intent.putExtra("labelId", labelId);
        start(intent);
    }

    /**
     * A screen that is not in this build is logged, not crashed on.
     */
    private static void start(Intent intent) {
        CommonAppContext context = CommonAppContext.sInstance;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            L.e(TAG, "no screen for " + intent);
            return;
        }
        context.startActivity(intent);
    }
}
