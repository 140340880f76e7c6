/*
 * Starts MainActivity, switches to the shop tab and exercises the mall list shown there: the top
 * rows, the goods rows with paging, and the screen each tap starts. open finds the mall's
 * CommonRefreshView by searching the pager's view tree for the one backed by ShoppingMallAdapter.
 * It then waits for the first page and both activity rows. Every helper uses the fields open sets,
 * and close tears the host down after each test. Taps go through the local tap, which idles one
 * step before clicking, and results are read as the intent of the started screen.
 */
package com.pelbelia.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.custom.countdownview.CountdownView;
import com.pelbelia.main.MainActivity;
import com.pelbelia.main.R;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.marketing.SecKillActivity;
import com.pelbelia.main.shop.adapter.ShoppingMallAdapter;
import com.pelbelia.video.activity.VideoPlayActivity;
import com.pelbelia.video.bean.VideoBean;
import com.to.aboomy.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Mall home: the top from the server (banners, types, activity rows with countdowns, flash
 * sale), the goods in two columns page by page, and where each tap leads.
 */
public class MallHomeTest extends ShopTestBase {

    /**
     * Kept so close can pause, stop and destroy the host after each test.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mHost;
    private CommonRefreshView mRefresh;
    private RecyclerView mList;

    /** The mall is the second tab of the launcher screen. */
    private void open() {
        login("100001");
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mHost = mController.get();
        mHost.findViewById(R.id.tab_shop).performClick();
        // The assignment inside the lambda keeps the found view; the wait repeats until the tab's
        // page is built and mall finds it.
        await(() -> (mRefresh = mall(mHost.findViewById(R.id.viewPager))) != null);
        mList = mRefresh.getRecyclerView();
        // banner row, top row and the first page of six
        await(() -> mList.getAdapter().getItemCount() == 8 && acts().getChildCount() == 2);
    }

    private static CommonRefreshView mall(View v) {
        // Depth-first search: the first CommonRefreshView backed by ShoppingMallAdapter wins, so
        // other refresh lists in the pager are passed over.
        if (v instanceof CommonRefreshView && ((CommonRefreshView) v).getAdapter() instanceof ShoppingMallAdapter) {
            return (CommonRefreshView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CommonRefreshView list = mall(((ViewGroup) v).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        // null tells the waiting caller to try again.
        return null;
    }

    /**
     * Depends on open having built mController, which every test here does first.
     */
    @After
    public void close() {
        // the tab stops its clock with the screen
        mController.pause().stop().destroy();
    }

    private LinearLayout acts() {
        // Row 1 is the top row; ll_shop_act holds one child per activity row, and the flash sale
        // is the second.
        return row(mList, 1).findViewById(R.id.ll_shop_act);
    }

    private void tap(View v) {
        // Each click here comes one idle step after the last one; performItemClick below does not
        // go through this helper, so the test idles by hand before it.
        idle(1);
        v.performClick();
    }

    @Test
    public void topRowsAndTheirTaps() {
        open();
        GridView types = row(mList, 1).findViewById(R.id.gv_type);
        // The five types come from the server's top data.
        assertEquals(5, types.getAdapter().getCount());

        // the activity row shows its goods through ShopIndexActAdapter and counts down to its end
        View act = acts().getChildAt(0);
        assertEquals("限时抢购", ((TextView) act.findViewById(R.id.tv_actName)).getText().toString());
        RecyclerView images = act.findViewById(R.id.rv_img);
        assertEquals(4, images.getAdapter().getItemCount());
        assertTrue(images.getLayoutManager().canScrollHorizontally());
        CountdownView cdv = act.findViewById(R.id.cdv);
        long left = seconds(cdv.getText());
        // More than 93000 seconds are left, so the countdown cannot reach its end during the test.
        assertTrue(left > 93000);
        idle(3);
        // After idle(3) the text must show exactly three seconds fewer.
        assertEquals(left - 3, seconds(cdv.getText()));
        View seckill = acts().getChildAt(1);
        // The flash-sale row shows two goods in ll_goods.
        assertEquals(2, ((ViewGroup) seckill.findViewById(R.id.ll_goods)).getChildCount());

        tap(act);
        // The activity row starts ShopActActivity with ActType 1.
        assertEquals(1, started(mHost, ShopActActivity.class).getIntExtra("ActType", -1));
        tap(seckill);
        started(mHost, SecKillActivity.class);
        idle(1);
        // Position 0 of the type grid is type 1.
        types.performItemClick(null, 0, 0);
        Intent type = started(mHost, ShopTypeActivity.class);
        assertEquals(1, type.getIntExtra("TypeId", 0));
        assertEquals("美食生鲜", type.getStringExtra("TypeName"));

        // the first banner links to a goods page
        Banner banner = row(mList, 0).findViewById(R.id.mall_banner);
        // Banner's first child is its ViewPager, which holds the two banners from the server.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        tap(pager.getChildAt(0));
        Intent goods = started(mHost, GoodsInfoActivity.class);
        // The banner link uses the implicit action that GoodsInfoTest resolves to
        // GoodsInfoActivity.
        assertEquals("com.hfc.hanfang.live.goods.details", goods.getAction());
        assertEquals("1003", goods.getStringExtra("productId"));
    }

    @Test
    public void goodsPageByPageAndTheirTaps() {
        open();
        // Rows 0 and 1 are the banner and top rows, so the goods start at row 2.
        assertEquals("有机红富士苹果 5斤装", ((TextView) row(mList, 2).findViewById(R.id.tv_goods_name)).getText().toString());
        tap(row(mList, 2));
        Intent plain = started(mHost, GoodsInfoActivity.class);
        assertEquals("1001", plain.getStringExtra("productId"));
        // Goods outside an activity carry no ActId.
        assertNull(plain.getStringExtra("ActId"));
        // goods of a running activity carry it
        tap(row(mList, 3));
        Intent act = started(mHost, GoodsInfoActivity.class);
        assertEquals("1002", act.getStringExtra("productId"));
        assertEquals("201", act.getStringExtra("ActId"));
        assertEquals("限时抢购", act.getStringExtra("ActName"));

        // a video row plays the video the server holds
        assertEquals("春日果园现摘苹果", ((TextView) row(mList, 5).findViewById(R.id.title)).getText().toString());
        tap(row(mList, 5));
        // The video row starts its screen only later, so the test waits for the start before
        // reading it.
        await(() -> shadowOf(mHost).peekNextStartedActivity() != null);
        VideoBean video = started(mHost, VideoPlayActivity.class).getParcelableExtra("videoBean");
        assertEquals("1", video.getId());

        // scrolling to the end loads page 2 (three rows), then there is no more
        mList.scrollBy(0, 100000);
        // The first page gives 2 top rows + 6 goods = 8 rows; page 2 adds three goods rows, making
        // 11.
        await(() -> mList.getAdapter().getItemCount() == 11);
        mList.scrollBy(0, 100000);
        TextView footer = mRefresh.findViewById(R.id.refresh_footer);
        await(() -> footer.getVisibility() == View.VISIBLE && "没有更多数据了".equals(footer.getText().toString()));
        // The second scroll finds no more data, and the count stays at 11.
        assertEquals(11, mList.getAdapter().getItemCount());
    }

    @Test
    public void theSchoolImageBeforeTheTopDataDoesNothing() {
        open();
        // A new adapter with null as its second argument, so no top data from the server has been
        // bound.
        ShoppingMallAdapter adapter = new ShoppingMallAdapter(mHost, null);
        // Row 1's view type yields the top-row holder, created with mList as its parent but never
        // added to it.
        RecyclerView.ViewHolder top = adapter.createViewHolder(mList, adapter.getItemViewType(1));
        adapter.bindViewHolder(top, 1);
        top.itemView.findViewById(R.id.img_sxy).performClick();
        // getNextStartedActivity also consumes the entry; nothing was started, so it returns null.
        assertNull(shadowOf(mHost).getNextStartedActivity());
    }
}
