package com.pelbelia.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.main.R;
import com.pelbelia.main.live.GoodsInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Activity page: the activity of the server with its countdown and goods; an ended one closes.
 */
public class ShopActTest extends ShopTestBase {

    private ActivityController<ShopActActivity> mController;

    private ShopActActivity open(int type) {
        Intent intent = new Intent().putExtra("ActType", type);
        mController = Robolectric.buildActivity(ShopActActivity.class, intent).setup();
        return mController.get();
    }

    @After
    public void close() {
        // its countdown runs on a java.util.Timer thread until the screen is destroyed
        mController.pause().stop().destroy();
    }

    private static String text(ShopActActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsGoodsAndCountsDownToTheEnd() {
        ShopActActivity a = open(1);
        LinearLayout rows = a.findViewById(R.id.ll_root);
        await(() -> rows.getChildCount() == 4);
        assertEquals("限时抢购", text(a, R.id.tv_title));
        assertEquals("距结束", text(a, R.id.tv_content));
        assertEquals("云南高山小粒咖啡豆 500g", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("限购2件", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        // points + money, points only are told apart
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.tv_jifen).getVisibility());

        // 26 h to go: one day and two hours, ticking each second
        await(() -> "1".equals(text(a, R.id.tv_day)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_day).getVisibility());
        String time = text(a, R.id.tv_hour) + text(a, R.id.tv_minute) + text(a, R.id.tv_second);
        await(() -> !time.equals(text(a, R.id.tv_hour) + text(a, R.id.tv_minute) + text(a, R.id.tv_second)));
        assertEquals("01", text(a, R.id.tv_hour));
        assertEquals("59", text(a, R.id.tv_minute));

        rows.getChildAt(1).performClick();
        Intent goods = started(a, GoodsInfoActivity.class);
        assertEquals("1005", goods.getStringExtra("productId"));
        assertEquals("201", goods.getStringExtra("ActId"));
        assertEquals("限时抢购", goods.getStringExtra("ActName"));
    }

    @Test
    public void notStartedCountsDownToTheStart() {
        clockForward(-7200);
        ShopActActivity a = open(1);
        await(() -> "未开始".equals(text(a, R.id.tv_content)));
        assertEquals(View.GONE, a.findViewById(R.id.tv_day).getVisibility());
        await(() -> "59".equals(text(a, R.id.tv_minute)));
        assertEquals("00", text(a, R.id.tv_hour));
    }

    @Test
    public void countdownEndingAtEndTimeShowsEnded() throws Exception {
        // a first visit warms the app up, so that the next one asks the server at once
        ShopActActivity first = open(1);
        await(() -> "距结束".equals(text(first, R.id.tv_content)));
        close();
        // the server's clock starts anew at the next request, made at the start of a second;
        // the activity ends 2 s later (93600 s from the start in the data)
        server.reset();
        clockForward(93600 - 2);
        long second = System.currentTimeMillis() / 1000;
        await(() -> System.currentTimeMillis() / 1000 > second);
        ShopActActivity a = open(1);
        await(() -> "距结束".equals(text(a, R.id.tv_content)));
        // its countdown ends as the server's clock reaches end_time, and the page asks again
        await(() -> !"距结束".equals(text(a, R.id.tv_content)));
        assertEquals("已结束", text(a, R.id.tv_content));
    }

    @Test
    public void endedActivityShowsDialogAndCloses() {
        clockForward(100000);
        ShopActActivity a = open(1);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前活动已结束！", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertTrue(!a.isFinishing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.isFinishing());
    }
}
