/*
 * Checks three rules of the common base classes on real activities under Robolectric. A saved
 * login stays in CommonAppConfig and SpUtil until a LoginInvalidEvent is posted on the default
 * EventBus. ProcessResultUtil runs its task only when every requested permission is granted. An
 * AbsViewHolder subscribed to its activity's lifecycle gets the matching callbacks.
 * WebViewActivity is used as the host screen for the last two.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.pelbelia.AppTest;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.utils.ProcessResultUtil;
import com.pelbelia.common.views.AbsViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Rules of the common base: the session ends on every logout, permissions gate their task,
 * subscribed view holders follow their screen.
 */
public class SessionAndBaseTest extends AppTest {

    @Test
    public void aSavedLoginLastsUntilLoginInvalidEvent() {
        CommonAppConfig config = CommonAppConfig.getInstance();
        // AppTest cleared the login before this test, so the uid starts empty.
        assertFalse(config.isLogin());
        assertEquals("", config.getUid());
        config.setLoginInfo("100001", "token100001", true);
        assertTrue(config.isLogin());
        // Passing true also writes the uid to SpUtil's storage.
        assertEquals("100001", com.pelbelia.common.utils.SpUtil.getInstance().getStringValue("uid"));

        // The session is already cleared on the next line, with no looper run in between.
        EventBus.getDefault().post(new LoginInvalidEvent());
        assertFalse(config.isLogin());
        assertEquals("", config.getUid());
    }

    /** Asks for perms on a new screen and answers with results; how often the task ran. */
    private int answer(String[] perms, int... results) {
        // Each call builds a fresh activity, so one request and its answer do not mix with the
        // next.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        int[] ran = {0};
        new ProcessResultUtil(activity).requestPermissions(perms, () -> ran[0]++);
        // This is null when nothing was asked, for example when every permission is already
        // granted; then only requestPermissions itself can have run the task.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Feeds the results back as the system would, so ProcessResultUtil decides from them.
            activity.onRequestPermissionsResult(request.requestCode, perms, results);
        }
        return ran[0];
    }

    @Test
    public void permissionTaskRunsOnlyWhenAllAreGranted() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED;
        // One denial out of two keeps the task from running; two grants run it once.
        assertEquals(0, answer(perms, granted, PackageManager.PERMISSION_DENIED));
        assertEquals(1, answer(perms, granted, granted));
        // already granted: runs at once, nothing is asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        assertEquals(1, answer(perms));
    }

    @Test
    public void subscribedHolderFollowsItsScreen() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        WebViewActivity activity = controller.get();
        StringBuilder calls = new StringBuilder();
        AbsViewHolder holder = new AbsViewHolder(activity, (ViewGroup) activity.findViewById(android.R.id.content)) {
            @Override
            protected int getLayoutId() {
                return R.layout.view_title;
            }

            @Override
            public void init() {
                calls.append("init ");
            }

            @Override
            public void onResume() {
                calls.append("resume ");
            }

            @Override
            public void onPause() {
                calls.append("pause ");
            }

            @Override
            public void onReStart() {
                calls.append("restart ");
            }

            @Override
            public void onDestroy() {
                calls.append("destroy");
            }
        };
        // Puts the holder's layout into the activity's content view, which makes its titleView
        // findable.
        holder.addToParent();
        // From here on, the holder's onResume, onPause, onReStart and onDestroy follow the
        // activity.
        holder.subscribeActivityLifeCycle();
        assertTrue(activity.findViewById(R.id.titleView) != null);
        // The sequence pause, stop, restart, start, resume, pause, stop, destroy records pause,
        // restart, resume, pause, destroy. Nothing is recorded for start or stop, and init is
        // recorded before any lifecycle call. The resume from setup() is missing because it
        // happened before subscribing.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertEquals("init pause restart resume pause destroy", calls.toString());
    }
}
