/*
 * Loads the config first, then hosts MainHomeLiveViewHolder inside a bare AppCompatActivity and
 * inspects the RecyclerView of its CommonRefreshView. Adapter position 0 is the header with
 * banner, notices and category tabs, and every later position is a room. Each helper that reads a
 * row first measures and lays out the list, because view holders exist only for rows that have
 * been laid out. Server traffic is checked through the mock server's request log. Started
 * activities are popped from the host one at a time by next().
 */
package com.pelbelia.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.event.LiveEvent;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.LoginActivity;
import com.pelbelia.main.views.MainHomeLiveViewHolder;
import com.to.aboomy.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Live home: banners, notices and category tabs from the server, rooms in two columns; a tab
 * reloads its category, the search screen narrows by keyword, logged out taps ask for login.
 */
public class LiveHomeTest extends AppTest {

    /**
     * A plain host activity; the holder's views go into a FrameLayout set as its content.
     */
    private AppCompatActivity mHost;
    private MainHomeLiveViewHolder mHolder;
    private RecyclerView mList;

    /** The home as the main screen shows it: the config (with the live types) came first. */
    private void open() {
        // A one-slot array lets the anonymous callback hand its result out; a non-null slot means
        // the config has arrived.
        Object[] done = new Object[1];
        CommonHttpUtil.getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                done[0] = bean;
            }
        });
        await(() -> done[0] != null);
        mHost = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(mHost);
        mHost.setContentView(parent);
        mHolder = new MainHomeLiveViewHolder(mHost, parent);
        mHolder.addToParent();
        mHolder.loadData();
        // The RecyclerView sits inside the refresh view that addToParent placed under parent.
        mList = ((CommonRefreshView) parent.findViewById(R.id.refreshView)).getRecyclerView();
        // header + four rooms, the header filled from the banner answer
        await(() -> count() == 5 && ((LinearLayout) row(0).findViewById(R.id.ll_notice)).getChildCount() > 0);
    }

    @After
    public void destroy() {
        // Tests such as emptyKeywordIsNotSearched never call open(), so the holder can be null
        // here.
        if (mHolder != null) {
            mHolder.onDestroy();
        }
    }

    private int count() {
        return mList.getAdapter().getItemCount();
    }

    private View row(int p) {
        // An exact 1080x20000 layout is big enough for every row of these short lists to be bound.
        // Without the measure and layout, findViewHolderForAdapterPosition returns null.
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = mList.findViewHolderForAdapterPosition(p);
        assertNotNull("no row " + p, holder);
        return holder.itemView;
    }

    private String title(int p) {
        return ((TextView) row(p).findViewById(R.id.tv_title)).getText().toString();
    }

    private TextView tab(int i) {
        // Reads the tab from the header's type strip after a fresh layout, so each call sees the
        // header's current state.
        return (TextView) ((LinearLayout) row(0).findViewById(R.id.ll_type)).getChildAt(i);
    }

    private Intent next() {
        // Each call consumes the next started activity, so calls made one after another see the
        // starts in order.
        return shadowOf(mHost).getNextStartedActivity();
    }

    @Test
    public void showsHeaderAndRoomsInTwoColumns() {
        login("100001");
        open();
        View head = row(0);
        Banner banner = head.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        LinearLayout notices = head.findViewById(R.id.ll_notice);
        assertEquals(1, notices.getChildCount());
        assertEquals("春季新款T恤试穿", ((TextView) notices.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2025-04-01 20:00", ((TextView) notices.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        LinearLayout types = head.findViewById(R.id.ll_type);
        assertEquals(3, types.getChildCount());
        assertEquals("推荐", tab(0).getText().toString());
        assertEquals("服饰运动", tab(2).getText().toString());
        assertEquals(ContextCompat.getColor(mHost, R.color.color_d1), tab(0).getCurrentTextColor());

        assertEquals("果园现摘苹果直播", title(1));
        assertEquals("ID:2001", ((TextView) row(1).findViewById(R.id.tv_id)).getText().toString());
        // rooms sit side by side, the header spans both columns
        assertTrue(row(2).getLeft() > row(1).getLeft());
        assertEquals(row(1).getTop(), row(2).getTop());

        // the first banner opens its brand page
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The brand page URL must carry the logged-in uid as a query parameter.
        assertTrue(web.getStringExtra("url").contains("/h5/live_brand_1.html?uid=100001"));
    }

    @Test
    public void categoryTabReloadsThatCategory() {
        login("100001");
        open();
        tab(2).performClick();
        // After the reload there are three items: the header plus two rooms of that category.
        await(() -> count() == 3);
        // Request 0 is the load made by open() and request 1 is the tab's reload, which must carry
        // the tab's category id.
        assertEquals("2", server.requests("Main.liveRoom").get(1).param("categoryId"));
        assertEquals("春季新款T恤试穿", title(1));
        assertEquals("跑步鞋开箱直播", title(2));
        int red = ContextCompat.getColor(mHost, R.color.color_d1);
        // Only the selected tab takes color_d1, so the first tab loses it.
        assertEquals(red, tab(2).getCurrentTextColor());
        assertFalse(red == tab(0).getCurrentTextColor());
    }

    @Test
    public void searchScreenNarrowsByKeywordAndClearBringsAllBack() {
        login("100001");
        open();
        mList.getRootView().findViewById(R.id.rl_search).performClick();
        Intent intent = next();
        assertEquals(LiveSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("SearchType", 0));

        LiveSearchActivity search = Robolectric.buildActivity(LiveSearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.et_search)).setText(" 苹果 ");
        search.findViewById(R.id.btn_search).performClick();
        // The search screen finishes at once, and the home reloads with the keyword, leaving the
        // header and one room.
        assertTrue(search.isFinishing());
        await(() -> count() == 2);
        assertEquals("果园现摘苹果直播", title(1));
        TextView tvSearch = mList.getRootView().findViewById(R.id.tv_search);
        assertEquals("苹果", tvSearch.getText().toString());

        View clear = mList.getRootView().findViewById(R.id.img_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing hides the clear icon, empties the shown keyword and brings all four rooms back.
        clear.performClick();
        await(() -> count() == 5);
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals("", tvSearch.getText().toString());
    }

    @Test
    public void emptyKeywordIsNotSearched() {
        Intent intent = new Intent().putExtra("SearchType", 1);
        // The intent is built by hand with an explicit class name, without going through the home.
        intent.setClassName("com.pelbelia.main", LiveSearchActivity.class.getName());
        LiveSearchActivity search = Robolectric.buildActivity(LiveSearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.et_search)).setText("  ");
        search.findViewById(R.id.btn_search).performClick();
        assertFalse(search.isFinishing());
        assertEquals("请输入直播ID或直播标题", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutTapsAskForLogin() {
        // Without a login, each of the three taps below must start LoginActivity instead of doing
        // its usual action.
        open();
        row(1).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        tab(1).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        ((LinearLayout) row(0).findViewById(R.id.ll_notice)).getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // the tab neither reloads nor turns red
        assertEquals(1, server.requests("Main.liveRoom").size());
        assertEquals(ContextCompat.getColor(mHost, R.color.color_d1), tab(0).getCurrentTextColor());
        assertFalse(CommonAppConfig.getInstance().isLogin());
    }

    @Test
    public void liveEventMarksOnlyThatRoomEnded() {
        login("100001");
        open();
        // After the event only row 2 shows its ended label; the titles checked alongside show that
        // the rows stayed in place.
        EventBus.getDefault().post(new LiveEvent(1, 1));
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.tv_end).getVisibility());
        assertEquals("云南咖啡豆烘焙现场", title(2));
        assertEquals(View.GONE, row(3).findViewById(R.id.tv_end).getVisibility());
        assertEquals("春季新款T恤试穿", title(3));
    }
}
