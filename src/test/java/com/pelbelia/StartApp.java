/*
 * Runs the real app once instead of asserting anything. It saves a session built from the mock
 * server's data, starts the class that the launch intent names, and clicks the four tabs in a
 * fixed order. After each click, settle pumps the main looper while real time passes so responses
 * can arrive. currentPage then picks the visible pager page, and collect walks it depth-first into
 * one line of texts and web URLs. The home tab is also drawn into a PNG.
 */
package com.pelbelia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.main.R;
import com.pelbelia.server.MockServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not a test of the suite: starts the server replacement from
 * stubs/ on 127.0.0.1, boots the app under Robolectric from the manifest's launcher activity as
 * Android would, for a returning user whose session (user 100001 of the data) is saved, lets each
 * tab load from the server, prints the texts each tab shows and writes a screenshot of the main
 * screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MockServer server = MockServer.get();
        // The last argument true stores the session, so the launcher starts with a logged-in user,
        // as after a restart.
        CommonAppConfig.getInstance().setLoginInfo("100001", server.user("100001").getString("token"), true);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is resolved by name from the manifest's launch intent, so the run
        // follows whatever activity is declared there.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ActivityController<? extends android.app.Activity> controller =
                Robolectric.buildActivity((Class<android.app.Activity>) launcher, launch).setup();
        android.app.Activity activity = controller.get();
        int[] tabs = {R.id.tab_home, R.id.tab_shop, R.id.tab_cart, R.id.tab_me};
        for (int tab : tabs) {
            activity.findViewById(tab).performClick();
            settle();
            View page = currentPage((ViewGroup) activity.findViewById(R.id.viewPager));
            System.out.println("== " + ((TextView) activity.findViewById(tab)).getText() + " ==");
            StringBuilder sb = new StringBuilder();
            collect(page, sb);
            System.out.println(sb);
            // Only the home tab is captured, after settling, so the image shows loaded content
            // rather than an empty screen.
            if (tab == R.id.tab_home) {
                screenshot(activity.getWindow().getDecorView());
            }
        }
    }

    /** The page the ViewPager shows now. */
    private static View currentPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A ViewPager lays pages side by side and scrolls to the current one, so the visible
            // page is the child whose left edge equals the scroll offset. For example, at 1080
            // pixels wide the second page sits at 1080 when scrollX is 1080.
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        // If no child lines up, the whole pager is walked instead.
        return pager;
    }

    /** Lets requests come back for a while. */
    private static void settle() throws InterruptedException {
        // 100 rounds, each running queued main-thread work and then sleeping 20 ms, give responses
        // about two seconds of real time to come back.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void collect(View v, StringBuilder sb) {
        // Hidden or gone views are skipped together with everything under them.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof WebView) {
            sb.append("[web page ").append(((WebView) v).getUrl()).append("] | ");
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // Blank texts are dropped and line breaks become spaces, so each page prints as one
            // line of " | "-separated texts.
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim().replace('\n', ' ')).append(" | ");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    private static void screenshot(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        // Creates the target directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
