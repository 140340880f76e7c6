/*
 * Exercises JPushReceiver by sending the broadcasts the JPush SDK sends, with the payload JSON in
 * EXTRA_EXTRA, then idling the main looper. Results are read from three places: events recorded
 * from the default EventBus, the notifications the NotificationManager holds, and the activities
 * started. A background system message sets hasSystemMsg, posts one event and shows one
 * notification. In the foreground only the event is posted. A tap or an open starts the launcher,
 * the system messages or the login action, depending on launch and login state. Custom messages
 * post their raw extras.
 */
package com.pelbelia.jpush;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.event.LuckeyRoomEvent;
import com.pelbelia.jpush.event.SystemMsgEvent;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.MainActivity;
import com.pelbelia.main.activity.ImMsgSystemActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * JPushReceiver, reached through broadcasts as the JPush SDK sends them.
 */
public class JPushReceiverTest extends AppTest {

    private Application mApp;
    private NotificationManager mNotificationManager;
    private final Events mEvents = new Events();

    public static class Events {
        final List<Object> list = new ArrayList<>();

        @Subscribe
        public void on(SystemMsgEvent e) {
            list.add(e);
        }

        @Subscribe
        public void on(LuckeyRoomEvent e) {
            list.add(e.getExtras());
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mNotificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // ImPushUtil is a singleton, so its click flag and notification type are reset before
        // every test.
        ImPushUtil.getInstance().setClickNotification(false);
        ImPushUtil.getInstance().setNotificationType(0);
        // Registering before each test and unregistering after keeps one test's events out of
        // another's list.
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mEvents);
    }

    private void push(String action, String extras) {
        Intent intent = new Intent(action);
        // Category and package both name the app, so the broadcast reaches the app's own receiver
        // the way SDK broadcasts do.
        intent.addCategory(mApp.getPackageName());
        intent.setPackage(mApp.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        mApp.sendBroadcast(intent);
        // Idling lets the receiver, and anything it posts to the main thread, finish before the
        // assertions.
        shadowOf(getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(mNotificationManager).getAllNotifications();
    }

    @Test
    public void systemMessageInBackgroundBecomesALocalNotification() {
        // No activity has been started yet, so the app counts as in the background.
        assertFalse(CommonAppConfig.getInstance().isFrontGround());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2,\"title\":\"您有一条新的系统消息\"}");

        // A type 2 message sets hasSystemMsg in the app's preferences.
        assertTrue(mApp.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getBoolean("hasSystemMsg", false));
        // the local copy delivered back is dropped: one event, one notification
        assertEquals(1, mEvents.list.size());
        assertTrue(mEvents.list.get(0) instanceof SystemMsgEvent);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("汉坊", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一条新的系统消息", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tappingTheNotificationBeforeLaunchOpensTheLauncher() throws Exception {
        // Type 3 posts no event but still shows a notification.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":3,\"title\":\"订单已发货\"}");
        assertTrue(mEvents.list.isEmpty());
        // Sending the notification's PendingIntent stands for the user tapping it.
        notifications().get(0).contentIntent.send();
        shadowOf(getMainLooper()).idle();

        // The tap clears the notification and stores the click with its type. Because nothing was
        // running, MainActivity is started.
        assertTrue(notifications().isEmpty());
        assertTrue(ImPushUtil.getInstance().isClickNotification());
        assertEquals(3, ImPushUtil.getInstance().getNotificationType());
        Intent launcher = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.pelbelia.main.MainActivity", launcher.getComponent().getClassName());
    }

    @Test
    public void aSystemNotificationTappedBeforeLaunchOpensTheSystemMessagesOnce() throws Exception {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2,\"title\":\"您有一条新的系统消息\"}");
        notifications().get(0).contentIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent launcher = shadowOf(mApp).getNextStartedActivity();
        // MainActivity started from that intent opens the system messages screen and clears the
        // click flag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(ImMsgSystemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ImPushUtil.getInstance().isClickNotification());
        // A second MainActivity then opens nothing, since the click has already been used.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void inTheForegroundNothingIsShownAndTheStateFollowsTheActivities() {
        // A set-up activity puts the app in the foreground.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class).setup();
        assertTrue(CommonAppConfig.getInstance().isFrontGround());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2,\"title\":\"您有一条新的系统消息\"}");
        assertEquals(1, mEvents.list.size());
        // In the foreground the event is still posted, but no notification is shown.
        assertTrue(notifications().isEmpty());

        screen.pause().stop();
        assertFalse(CommonAppConfig.getInstance().isFrontGround());
        // Stopping leaves the app launched but not in front; destroying its only activity ends the
        // launched state.
        assertTrue(CommonAppConfig.getInstance().isLaunched());
        screen.destroy();
        assertFalse(CommonAppConfig.getInstance().isLaunched());
    }

    @Test
    public void notificationWithoutTitleShowsNothing() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":1}");
        assertTrue(notifications().isEmpty());
        assertTrue(mEvents.list.isEmpty());
    }

    @Test
    public void openedWhileLaunchedAndLoggedOutSendsTheLoginAction() {
        Robolectric.buildActivity(WebViewActivity.class).setup();
        // With an activity alive and nobody logged in, opening a notification starts the login
        // action as a new task that clears the activities above it.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1}");
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.hfc.hanfang.activity.login", intent.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertFalse(ImPushUtil.getInstance().isClickNotification());
    }

    @Test
    public void openedWhileLaunchedAndLoggedInStaysWhereItIs() {
        login("100001");
        Robolectric.buildActivity(WebViewActivity.class).setup();
        // Logged in, opening a type 2 notification with full userinfo starts nothing.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":2,\"userinfo\":{\"type\":2,\"state\":1}}");
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // The same holds without userinfo, with empty userinfo, or with userinfo that lacks state.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":2}");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":2,\"userinfo\":{}}");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":2,\"userinfo\":{\"type\":2}}");
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void customMessagePostsItsRawExtras() {
        String extras = "{\"type\":5,\"room_id\":\"88\"}";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
        // A message whose extras carry local is dropped, as the local copy is in the background
        // case. So only the first message arrives, passed on as the exact string sent.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":5,\"local\":1}");
        assertEquals(1, mEvents.list.size());
        assertEquals(extras, mEvents.list.get(0));
    }
}
