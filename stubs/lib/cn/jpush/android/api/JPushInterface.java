/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (not served by the
 * registries). It keeps the SDK's action and extra names, shows local notifications for real
 * through NotificationManager (a tap broadcasts ACTION_NOTIFICATION_OPENED with the extras, and,
 * as the SDK does, the shown notification is delivered back as ACTION_NOTIFICATION_RECEIVED),
 * and keeps the alias on the device instead of registering it with JPush's servers.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String CHANNEL_ID = "jpush_local";
    private static final String SP_NAME = "cn.jpush.android";
    private static int sNotificationId;

    /**
     * Shows the notification now.
     */
    public static void addLocalNotification(Context context, JPushLocalNotification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++sNotificationId;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent opened = PendingIntent.getBroadcast(context, id,
                broadcast(context, ACTION_NOTIFICATION_OPENED, notification.getExtras()), flags);
        int icon = context.getApplicationInfo().icon;
        Notification n = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setContentIntent(opened)
                .setAutoCancel(true)
                .build();
        manager.notify(id, n);
        context.sendBroadcast(broadcast(context, ACTION_NOTIFICATION_RECEIVED, notification.getExtras()));
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove("alias").apply();
    }

    /**
     * A JPush broadcast to this app's receiver (category = the package, as the SDK sends it).
     */
    private static Intent broadcast(Context context, String action, String extras) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EXTRA, extras);
        return intent;
    }
}
