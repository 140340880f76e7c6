/*
 * Starts the app's launcher screen as a logged-in user and walks its bottom tabs. The home, shop
 * and me tabs must each fetch their data from the server only on their first show. The me tab
 * leads to settings, messages and the task centre, and the cart tab hosts a WebView loaded with a
 * signed cart address. start resolves the launch intent from the package manager, so each test
 * also checks that MainActivity is the declared launcher. hasText and findWebView search the view
 * tree depth-first, and request builds a fixed WebResourceRequest for driving the cart page's
 * WebViewClient by hand.
 */
package com.pelbelia.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.jpush.event.SystemMsgEvent;
import com.pelbelia.main.activity.ImMsgOffcialActivity;
import com.pelbelia.main.activity.ImMsgSystemActivity;
import com.pelbelia.main.activity.MoreActivity;
import com.pelbelia.main.activity.TaskCenterActivity;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher is some other activity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void tabsLoadFromServerOncePerFirstShow() {
        login("100001");
        MainActivity activity = start();
        // the live home: its notice row and the header with four rooms
        await(() -> hasText(activity.getWindow().getDecorView(), "春季新款T恤试穿")
                && ((com.pelbelia.common.custom.CommonRefreshView) activity.findViewById(R.id.refreshView)).getAdapter().getItemCount() == 5
                && CommonAppConfig.getInstance().getUserBean() != null);

        activity.findViewById(R.id.tab_shop).performClick();
        await(() -> hasText(activity.getWindow().getDecorView(), "限时抢购"));

        activity.findViewById(R.id.tab_me).performClick();
        await(() -> hasText(activity.getWindow().getDecorView(), "小鹿"));

        // Going back home and then to shop again must reuse what was already loaded, so each tab's
        // request is counted exactly once below.
        activity.findViewById(R.id.tab_home).performClick();
        activity.findViewById(R.id.tab_shop).performClick();
        await(() -> true);
        assertEquals(1, server.requests("Main.liveRoom").size());
        assertEquals(1, server.requests("Main.getShoppingMallIndexGoods").size());
    }

    /** The launcher of user 100001 on the me tab, the user loaded. */
    private MainActivity meTab() {
        login("100001");
        MainActivity activity = start();
        activity.findViewById(R.id.tab_me).performClick();
        await(() -> hasText(activity.getWindow().getDecorView(), "小鹿") && CommonAppConfig.getInstance().getUserBean() != null);
        return activity;
    }

    private String tap(MainActivity activity, int id) {
        // Moves the clock on a second so this click is spaced apart from any earlier tap, then
        // returns the class of the screen the click started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutInSettingsLeavesTheMeTabLoggedOut() {
        MainActivity activity = meTab();
        activity.findViewById(R.id.img_setting).performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = more.findViewById(R.id.recyclerView);
        // Logout is the last settings row, so the list is scrolled there and the test waits for
        // that row's holder before clicking it.
        int logout = rows.getAdapter().getItemCount() - 1;
        rows.scrollToPosition(logout);
        await(() -> rows.findViewHolderForAdapterPosition(logout) != null);
        rows.findViewHolderForAdapterPosition(logout).itemView.performClick();
        assertTrue(more.isFinishing());
        // the name beside 等级权益, not a room's shop name on the home tab
        View header = (View) activity.findViewById(R.id.tv_look).getParent();
        assertEquals("点击登录", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(hasText(activity.getWindow().getDecorView(), "ID：100001"));
    }

    @Test
    public void systemMessageMarkerAndMessageEntries() {
        // The stored flag is set before the screen opens, so the me tab starts with its marker
        // showing.
        SpUtil.getInstance().setBooleanValue("hasSystemMsg", true);
        MainActivity activity = meTab();
        View marker = activity.findViewById(R.id.v_system_msg);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(ImMsgSystemActivity.class.getName(), tap(activity, R.id.tv_system_msg));
        // Tapping the entry hides the marker at once, while the stored flag is cleared only when
        // the system message screen itself opens.
        assertEquals(View.GONE, marker.getVisibility());
        Robolectric.buildActivity(ImMsgSystemActivity.class).setup();
        assertFalse(SpUtil.getInstance().getBooleanValue("hasSystemMsg"));
        // Posting a new SystemMsgEvent on the default EventBus shows the marker again.
        EventBus.getDefault().post(new SystemMsgEvent());
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(ImMsgOffcialActivity.class.getName(), tap(activity, R.id.tv_offcial_msg));
    }

    @Test
    public void meTabOpensTheTaskCentre() {
        assertEquals(TaskCenterActivity.class.getName(), tap(meTab(), R.id.tv_task));
    }

    @Test
    public void cartTabLoadsSignedCartPageAndOpensGoodsLinks() {
        login("100001");
        MainActivity activity = start();
        activity.findViewById(R.id.tab_cart).performClick();
        WebView webView = findWebView(activity.findViewById(R.id.ll_web));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The cart page is the SHOPPING_CAR address with the user id and a sign parameter
        // appended; only the prefix is compared, so the sign value is left open.
        assertTrue(url, url.startsWith(HtmlConfig.SHOPPING_CAR + "&uid=100001&sign="));
        // The page must be requested with the app host as its Referer header.
        assertEquals(CommonAppConfig.HOST, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        activity.findViewById(R.id.tab_home).performClick();
        // Blanking the WebView and then reselecting the cart tab shows that each selection loads
        // the cart page again rather than keeping the old page.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.tab_cart).performClick();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(HtmlConfig.SHOPPING_CAR));

        // A goods detail link is handled by the app itself: for id=1003 the client returns true
        // and starts the goods-details action with productId "1003".
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                request("http://127.0.0.1/index.php?g=Appapi&m=PreferredShop&a=detail&id=1003"));
        assertTrue(handled);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.hfc.hanfang.live.goods.details", next.getAction());
        assertEquals("1003", next.getStringExtra("productId"));
    }

    /**
     * Depth-first search for a TextView whose whole text equals text exactly; a partial match does
     * not count.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first WebView under v in depth-first order, or null when there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * A request for url that reports a main-frame GET with a user gesture, no redirect and no
     * headers, enough to call shouldOverrideUrlLoading directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
