/*
 * Robolectric tests of the flash-sale screen, run against the mock server of the test base. Each
 * test calls open first, which logs a user in, builds the activity and waits until the goods list
 * holds the three goods of the running slot. The tests then read the slot labels, the state label
 * and the countdown, tap goods rows, and check either the toast or the intent for the goods
 * screen. clockForward shifts the slot times in the server data, so a later slot can be reached
 * without waiting in real time.
 */
package com.pelbelia.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.custom.countdownview.CountdownView;
import com.pelbelia.main.R;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.marketing.SecKillActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/**
 * Flash sale: the time slots of the server, the goods of the selected slot, its countdown.
 */
public class SecKillTest extends ShopTestBase {

    /**
     * Set by open; every test calls open before touching it.
     */
    private SecKillActivity mActivity;
    /**
     * The list inside the refresh view; it holds the goods of the selected slot.
     */
    private RecyclerView mGoods;

    private void open() {
        login("100001");
        // setup takes the activity through create, start and resume, so its first request is
        // already sent by the time the next lines run.
        mActivity = Robolectric.buildActivity(SecKillActivity.class).setup().get();
        mGoods = ((CommonRefreshView) mActivity.findViewById(R.id.refreshView)).getRecyclerView();
        // the running slot (302) is selected and its three goods shown
        await(() -> mGoods.getAdapter().getItemCount() == 3);
    }

    /**
     * Returns the label of the slot row at position, which is the first child of that row's
     * container. The slot list is cast to the app's own RecyclerView type, which row accepts only
     * because that type is a support RecyclerView.
     */
    private TextView slot(int position) {
        ViewGroup container = (ViewGroup) row((com.pelbelia.main.view.RecyclerView) mActivity.findViewById(R.id.rv), position);
        return (TextView) container.getChildAt(0);
    }

    @Test
    public void runningSlotCountsDownAndOpensGoods() {
        open();
        // The slots are ended, running and upcoming, in that order, as the label suffixes show.
        assertEquals(3, ((RecyclerView) mActivity.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertTrue(slot(0).getText().toString().endsWith("已结束"));
        assertTrue(slot(1).getText().toString().endsWith("进行中"));
        assertTrue(slot(2).getText().toString().endsWith("未开始"));
        assertEquals("距离本场结束", ((TextView) mActivity.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("纯棉宽松圆领T恤", ((TextView) row(mGoods, 0).findViewById(R.id.goodsName)).getText().toString());
        assertEquals("已抢25%", ((TextView) row(mGoods, 0).findViewById(R.id.progress)).getText().toString());

        // about 1.5 h left, and it moves with the clock
        CountdownView cdv = mActivity.findViewById(R.id.cdv);
        // The window from 5300 to 5401 leaves room for the time spent between the server's answer
        // and this read, plus one second of rounding; for example, 5400 s left and read 3 s later
        // gives 5397.
        long left = seconds(cdv.getText());
        assertTrue(left > 5300 && left <= 5401);
        // idle moves the main looper's clock on by 5 s, so the view must tick exactly five times;
        // one tick too few or too many would show left - 4 or left - 6.
        idle(5);
        assertEquals(left - 5, seconds(cdv.getText()));

        // The first goods row carries product 1003, with the slot id as ActId and the sale name as
        // ActName.
        row(mGoods, 0).performClick();
        android.content.Intent intent = started(mActivity, GoodsInfoActivity.class);
        assertEquals("1003", intent.getStringExtra("productId"));
        assertEquals("302", intent.getStringExtra("ActId"));
        assertEquals("限时秒杀", intent.getStringExtra("ActName"));
    }

    @Test
    public void upcomingSlotStartsWhenItsCountdownEnds() {
        open();
        // slot 302 ends, and 303 begins, at 5400 s of the server's clock; bring that to about a minute from now
        long elapsed = 5401 - seconds(((CountdownView) mActivity.findViewById(R.id.cdv)).getText());
        // Shifting by 5400 - 60 - elapsed leaves about a minute before slot 303 starts; with
        // elapsed 11, the shift is 5329 s.
        clockForward(5400 - 60 - elapsed);
        // Selecting the upcoming slot reloads the list, which then holds that slot's two goods and
        // shows the label for a slot that has not started.
        slot(2).performClick();
        TextView state = mActivity.findViewById(R.id.tv_state);
        await(() -> mGoods.getAdapter().getItemCount() == 2 && "距离本场开始".equals(state.getText().toString()));
        long left = seconds(((CountdownView) mActivity.findViewById(R.id.cdv)).getText());
        // Above 0 means the slot has not begun yet; 61 allows the minute plus one second of
        // rounding.
        assertTrue(left > 0 && left <= 61);
        row(mGoods, 0).performClick();
        // A slot that has not started answers a goods tap with a toast and opens no screen.
        assertEquals("活动未开始，请稍后", ShadowToast.getTextOfLatestToast());

        // once its countdown ends the goods are asked for again, and the slot now runs
        clockForward(120);
        // The server data was shifted 120 s further, past the start, so the reload at the end of
        // the countdown finds the slot running; left + 1 seconds make sure the countdown reaches
        // zero.
        idle(left + 1);
        await(() -> "距离本场结束".equals(state.getText().toString()));
        row(mGoods, 0).performClick();
        // Product 1006 is the first goods of slot 303.
        assertEquals("1006", started(mActivity, GoodsInfoActivity.class).getStringExtra("productId"));
    }

    @Test
    public void endedSlotSaysSo() {
        open();
        // Position 0 is the ended slot; selecting it changes the state label to the ended text.
        slot(0).performClick();
        await(() -> "本场活动已结束".equals(((TextView) mActivity.findViewById(R.id.tv_state)).getText().toString()));
        // A goods row in an ended slot shows the ended toast instead of opening the goods screen.
        row(mGoods, 1).performClick();
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSoldOutRowReusedForAnOpenOneLosesItsGrey() {
        open();
        RecyclerView.Adapter adapter = mGoods.getAdapter();
        // The holder is created outside the list, so the same holder can be bound twice, as the
        // list does when it reuses a row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(mGoods, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);//已抢100%
        // Binding it again to row 0, which is 25% taken, must clear the color filter left on the
        // first layer of the progress drawable by the sold-out binding.
        adapter.bindViewHolder(holder, 0);
        LayerDrawable bar = (LayerDrawable) ((SeekBar) holder.itemView.findViewById(R.id.seekBar)).getProgressDrawable();
        assertNull(bar.getDrawable(0).getColorFilter());
    }
}
