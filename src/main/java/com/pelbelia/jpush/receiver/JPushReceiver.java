/*
 * Routes push broadcasts from the JPush SDK by intent action. Custom messages are forwarded
 * unparsed on EventBus as a LuckeyRoomEvent. Received notifications may flag a system message and,
 * when the app is in the background, are re-posted as local notifications tagged with a "local"
 * key. Extras carrying that tag are skipped when they come back in. Opened notifications clear the
 * tray and then either start the launcher after recording the click, or open a login screen when
 * the user is logged out.
 */
package com.pelbelia.jpush.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.R;
import com.pelbelia.common.event.LuckeyRoomEvent;
import com.pelbelia.common.utils.L;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.jpush.event.SystemMsgEvent;
import com.pelbelia.jpush.utils.ImPushUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收消息的广播接收者
 */

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Shared log tag for every log line in this receiver.
     */
    private static final String TAG = "极光推送";
    /**
     * Reassigned on every onReceive; onClickNotification uses it to start the login activity.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        int type;
        // Maps the SDK action to a small code; unknown actions become -1, which matches no case
        // below, so the broadcast is ignored.
        switch (intent.getAction()) {
            case JPushInterface.ACTION_REGISTRATION_ID:
                type = 0;
                break;
            case JPushInterface.ACTION_MESSAGE_RECEIVED:
                type = 1;
                break;
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                type = 2;
                break;
            case JPushInterface.ACTION_NOTIFICATION_OPENED:
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        // Code 0, registration, is only logged and has no further handling.
        switch (type){
            case 0:
                L.e(TAG,"-------->用户注册" );
                break;
            case 1:
                L.e(TAG,"-------->用户接收SDK消息" );
                sdkInfo(context,intent);
                break;
            case 2:
                L.e(TAG,"-------->用户收到通知栏信息" );
                onReceiveNotification(context,intent);
                break;
            case 3:
                L.e(TAG,"-------->用户打开通知栏信息" );
                onClickNotification(context,intent);
                break;
        }

    }

    /**
     * 用户收到通知栏信息
     */
    private void onReceiveNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // EXTRA_EXTRA carries the custom fields as a JSON string; it may be absent, which ends
        // handling at the emptiness check.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        L.e(TAG,"------extras----->" + extras);
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        JSONObject obj = JSON.parseObject(extras);
        // The "local" key marks a notification this class built in showNotification, so it is not
        // handled or re-posted a second time.
        if (obj == null || obj.containsKey("local")) {
            return;
        }
        // getIntValue yields 0 for a missing key, so extras without "type" never set the
        // system-message flag.
        int type = obj.getIntValue("type");
        if (type == 2) {//系统消息通知
            SpUtil.getInstance().setBooleanValue("hasSystemMsg", true);
            EventBus.getDefault().post(new SystemMsgEvent());
        }
        // Only in the background is a local notification built; in the foreground the
        // system-message flag and event above are the only effects.
        if (!CommonAppConfig.getInstance().isFrontGround()) {
            L.e(TAG,"---------->处于后台，显示通知");
            String content = obj.getString("title");
            // The title field becomes the notification body; with no title nothing is shown.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            showNotification(context, obj, content);
        }else {
            L.e(TAG,"---------->处于前台，不显示通知");
        }
    }

    /**
     * 构建通知栏
     */
    private void showNotification(Context context, JSONObject obj, String content) {
        JPushLocalNotification notification = new JPushLocalNotification();
        notification.setTitle(WordUtil.getString(R.string.app_name));
        // Mutates the parsed object so the stored extras carry the "local" tag that
        // onReceiveNotification and sdkInfo check.
        obj.put("local", 1);
        notification.setExtras(obj.toJSONString());
        notification.setContent(content);
        JPushInterface.addLocalNotification(context, notification);
    }

    /**
     * 点击通知栏
     */
    @SuppressLint("MissingPermission")
    private void onClickNotification(Context context, Intent intent) {
        L.e(TAG,"------->通知被点击");
        // Runs before any validation, so the tray is cleared even when the extras are missing or
        // unparsable.
        JPushInterface.clearAllNotifications(context);
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        L.e(TAG,"------extras----->" + extras);
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        JSONObject obj = JSON.parseObject(extras);
        if (obj == null) {
            return;
        }
        // When the app is not launched, the click and its type are kept in the ImPushUtil
        // singleton before the launcher starts, so code running after launch can read them.
        if(!CommonAppConfig.getInstance().isLaunched()) {//没启动
            ImPushUtil.getInstance().setClickNotification(true);
            int type = obj.getIntValue("type");
            ImPushUtil.getInstance().setNotificationType(type);
            RouteUtil.forwardLauncher();
            return;
        }

        if(CommonAppConfig.getInstance().isLogin()){
           JSONObject userInfo = obj.getJSONObject("userinfo");
           // A missing "userinfo" object or "type" key yields null, so the check below is skipped
           // instead of throwing.
           Integer beanType = userInfo == null ? null : userInfo.getInteger("type");
            if(beanType != null && beanType == 2) {
                int state = userInfo.getIntValue("state");
            }
        }else {
            Intent loginIntent = new Intent();
            loginIntent.setAction("com.hfc.hanfang.activity.login");
            // NEW_TASK is needed because the start comes from a receiver context, not an Activity.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(loginIntent);
        }


    }
    /**
     * 自定义消息
     */
    private void sdkInfo(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (TextUtils.isEmpty(extras)) {
            return;
        }
        JSONObject obj = JSON.parseObject(extras);
        // Same "local" guard as for notifications, so tagged extras are never re-broadcast.
        if (obj == null || obj.containsKey("local")) {
            return;
        }
        // The raw extras string is posted rather than the parsed object, so subscribers do their
        // own parsing.
        EventBus.getDefault().post(new LuckeyRoomEvent(extras));
    }
}
