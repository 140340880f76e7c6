/*
 * Drives the system-message and official-notice screens through Robolectric against the test
 * server's data. Each test logs in as one user id, builds the activity, and waits on its refresh
 * list until the server's reply is shown. list, item and row find the RecyclerView inside the
 * screen's CommonRefreshView, then a cell within a visible row, waiting first for that row's view
 * holder. The tests cover the first page and paging, the empty layout, a reply that arrives after
 * the screen is destroyed, and where a tapped notice leads.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelbelia.AppTest;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.activity.ImMsgOffcialActivity;
import com.pelbelia.main.activity.ImMsgSystemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * 系统消息 and 官方消息: the user's messages from the server, paged, and a tap on a notice.
 */
public class ImMsgTest extends AppTest {

    private RecyclerView list(AbsActivity activity) {
        CommonRefreshView view = activity.findViewById(R.id.refreshView);
        return view.getRecyclerView();
    }

    private View item(RecyclerView rv, int position) {
        // A holder exists only once its row is laid out, so findViewHolderForAdapterPosition is
        // retried through await before the item view is read.
        await(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView row(RecyclerView rv, int position, int id) {
        return item(rv, position).findViewById(id);
    }

    @Test
    public void systemMessagesOfTheUserShowAndPage() {
        login("100001");
        ImMsgSystemActivity activity = Robolectric.buildActivity(ImMsgSystemActivity.class).setup().get();
        RecyclerView rv = list(activity);
        await(() -> rv.getAdapter().getItemCount() > 0);

        assertEquals("系统消息", activity.<TextView>findViewById(R.id.titleView).getText().toString());
        JSONArray system = server.data().getJSONObject("message").getJSONArray("system");
        // The first page holds 10 rows even when the user has more messages; the rest arrive by
        // paging below.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(system.getJSONObject(0).getString("title"), row(rv, 0, R.id.title).getText().toString());
        assertEquals(system.getJSONObject(0).getString("content"), row(rv, 0, R.id.content).getText().toString());
        assertEquals(system.getJSONObject(0).getString("addtime"), row(rv, 0, R.id.time).getText().toString());

        // Each pass scrolls 2000 px down to reach the end of the list and ask for the next page;
        // the loop ends once every entry of the server's system array is in the adapter.
        await(() -> {
            rv.scrollBy(0, 2000);
            return rv.getAdapter().getItemCount() == system.size();
        });
    }

    @Test
    public void noSystemMessagesShowsTheEmptyLayout() {
        login("100002");
        ImMsgSystemActivity activity = Robolectric.buildActivity(ImMsgSystemActivity.class).setup().get();
        // User 100002 has no system messages, so the refresh view shows its empty layout instead
        // of rows.
        View empty = activity.findViewById(R.id.refresh_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void closingDropsTheSystemListReply() throws Exception {
        login("100001");
        RecyclerView rv;
        synchronized (server) {
            // the server answers only once the screen is closed
            ActivityController<ImMsgSystemActivity> controller = Robolectric.buildActivity(ImMsgSystemActivity.class).setup();
            rv = list(controller.get());
            controller.pause().stop().destroy();
        }
        await(() -> !server.requests("Main.getImMsgSystemList").isEmpty());
        // The sleep gives the held-back reply time to come back; the list must still have zero
        // rows because the destroyed screen drops that reply.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void officialNoticesShowAndOneWithAPageOpensIt() {
        login("100002");
        ImMsgOffcialActivity activity = Robolectric.buildActivity(ImMsgOffcialActivity.class).setup().get();
        RecyclerView rv = list(activity);
        await(() -> rv.getAdapter().getItemCount() > 0);
        // the notice to 100001 only is not among 100002's
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("平台春季新品上架", row(rv, 0, R.id.title).getText().toString());
        // The second notice has no page, so its detail marker is hidden.
        assertEquals(View.GONE, row(rv, 1, R.id.detail).getVisibility());

        // without a page a tap opens nothing
        item(rv, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Moves the main looper's clock on a second so this tap is spaced apart from the previous
        // one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        item(rv, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The notice's page address carries the logged-in user's uid and token as extra query
        // parameters, and WebViewActivity must then load exactly this address.
        String url = server.url("/index.php?g=portal&m=page&a=news&id=1") + "&uid=100002&token=token100002";
        assertEquals(url, intent.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
