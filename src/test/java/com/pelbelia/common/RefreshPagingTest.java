/*
 * Drives NewsActivity's list against the mock server to check CommonRefreshView's paging.
 * Scrolling to the end asks for the next p, an empty page stops further requests, initData
 * restarts from p=1 and replaces the items, and an empty first page shows the empty layout.
 * pagesAsked returns the p of every Main.getNewsList request the server logged, in order, and that
 * list is what the assertions compare.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.pelbelia.AppTest;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.NewsActivity;
import com.pelbelia.server.MockServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonRefreshView's paging, through the news list: pages by p of MockServer.PAGE_SIZE.
 */
public class RefreshPagingTest extends AppTest {

    private List<String> pagesAsked() {
        List<String> pages = new ArrayList<>();
        for (MockServer.Req r : server.requests("Main.getNewsList")) {
            pages.add(r.param("p"));
        }
        return pages;
    }

    private CommonRefreshView open() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        CommonRefreshView view = activity.findViewById(R.id.refreshView);
        // Waits for page 1 to arrive so that each test starts from a filled adapter.
        await(() -> view.getAdapter().getItemCount() > 0);
        return view;
    }

    @Test
    public void loadsPageAfterPageUntilAnEmptyOne() {
        CommonRefreshView view = open();
        RecyclerView rv = view.getRecyclerView();
        int total = server.data().getJSONArray("news").size();
        await(() -> {
            // Scrolling inside the condition keeps pulling the list to its end, which asks for the
            // next page each time a page has arrived.
            rv.scrollBy(0, 2000);
            // Three requests with every item loaded means pages 1 and 2 held all the news and page
            // 3 came back empty.
            return pagesAsked().size() == 3 && !server.requests("Main.getNewsList").isEmpty()
                    && rv.getAdapter().getItemCount() == total;
        });
        // page 3 is empty: no more pages are asked for however far the list scrolls
        for (int i = 0; i < 5; i++) {
            rv.scrollBy(0, 2000);
            await(() -> true);
        }
        assertEquals(total, rv.getAdapter().getItemCount());
        assertEquals("[1, 2, 3]", pagesAsked().toString());
    }

    @Test
    public void refreshReplacesTheListWithPageOne() {
        CommonRefreshView view = open();
        RecyclerView rv = view.getRecyclerView();
        await(() -> {
            // More items than one page holds means page 2 has been appended.
            if (rv.getAdapter().getItemCount() > MockServer.PAGE_SIZE) {
                return true;
            }
            rv.scrollBy(0, 2000);
            return false;
        });
        // Removing the first news item shifts the server's data, so a refreshed page 1 starts with
        // a different id from the one loaded before.
        server.data().getJSONArray("news").remove(0);
        view.initData();
        // The requests run 1, 2, then 1 again, and the adapter ends with exactly one page, not
        // page 1 added on top of the two loaded pages.
        await(() -> pagesAsked().toString().equals("[1, 2, 1]") && rv.getAdapter().getItemCount() == MockServer.PAGE_SIZE);
        assertEquals(server.data().getJSONArray("news").getJSONObject(0).getString("id"),
                ((com.pelbelia.main.bean.NewsDataBean) view.getAdapter().getList().get(0)).id);
    }

    @Test
    public void emptyFirstPageShowsTheEmptyLayout() {
        // The server's news is emptied before the activity exists, so its very first page is
        // empty.
        server.data().put("news", new JSONArray());
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View empty = activity.findViewById(R.id.refresh_empty);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((CommonRefreshView) activity.findViewById(R.id.refreshView)).getAdapter().getItemCount());
    }
}
