/*
 * Tests the wallet details list. It covers paging twenty records at a time with a footer row,
 * filtering by category, the coupon and points variants chosen by intent extras, and the buttons
 * that open withdrawal or the points mall. list waits until the adapter holds exactly the given
 * count, footer included, and returns the list, so 21 means twenty records and the footer. Tests
 * change the server's wallet data between steps to check that the screen fetches again instead of
 * reusing its rows.
 */
package com.pelbelia.main.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.CashWithdrawalActivity;
import com.pelbelia.main.activity.WalletDetailsActivity;
import com.pelbelia.main.shop.PointsMallActivity;

import org.junit.Test;

public class WalletDetailsTest extends WalletTestBase {

    private RecyclerView list(Activity activity, int count) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The count includes the footer, so the wait is for the number of records plus one.
        await(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /**
     * Page 1 gives 20 records plus the loading footer at position 20. Scrolling to the end fetches
     * page 2, adding 5 records for 26 items, one of them a +30.00 reward at position 24. An empty
     * page 3 switches the footer to no more data, and the count stays 26.
     */
    @Test
    public void showsTheWalletRecordsTwentyAPageAndLoadsTheNextAtTheEnd() {
        login("100001");
        WalletDetailsActivity activity = open(WalletDetailsActivity.class, null);
        RecyclerView rv = list(activity, 21);
        // newest first: the fee of the last withdrawal, then the withdrawal
        assertEquals("提取手续费", rowText(rv, 0, R.id.tv_title));
        assertEquals("-1.00", rowText(rv, 0, R.id.tv_money));
        assertEquals("仓单值提取", rowText(rv, 1, R.id.tv_title));
        assertEquals("加载中...", rowText(rv, 20, R.id.tv));

        scrollToEnd(rv);
        await(() -> rv.getAdapter().getItemCount() == 26);
        assertEquals("推广奖励", rowText(rv, 24, R.id.tv_title));
        assertEquals("+30.00", rowText(rv, 24, R.id.tv_money));
        // page 3 is empty: the footer says so and no more pages are asked for
        scrollToEnd(rv);
        await(() -> "没有更多数据了".equals(rowText(rv, 25, R.id.tv)));
        assertEquals(26, rv.getAdapter().getItemCount());
    }

    /**
     * Choosing the fourth category in the type panel reloads with only withdrawals. Three records
     * come back with the no-more footer, since a short page ends the list, and the panel is hidden
     * afterwards.
     */
    @Test
    public void aCategoryShowsOnlyItsRecords() {
        login("100001");
        WalletDetailsActivity activity = open(WalletDetailsActivity.class, null);
        list(activity, 21);
        View panel = activity.findViewById(R.id.v_bg);
        activity.findViewById(R.id.tv_type).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.findViewById(R.id.tv_4).performClick();
        TextView type = activity.findViewById(R.id.tv_type);
        assertEquals("提现", type.getText().toString());
        RecyclerView rv = list(activity, 4);
        for (int i = 0; i < 3; i++) {
            assertEquals("仓单值提取", rowText(rv, i, R.id.tv_title));
        }
        assertEquals("没有更多数据了", rowText(rv, 3, R.id.tv));
        later();
        assertEquals(View.GONE, panel.getVisibility());

        // 提货券 records have no withdrawals: the empty view shows
        WalletDetailsActivity coupons = open(WalletDetailsActivity.class, new Intent().putExtra("FindType", 5));
        assertEquals("提货券明细", ((TextView) coupons.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, coupons.findViewById(R.id.tv_withdrawal).getVisibility());
        list(coupons, 3);
        coupons.findViewById(R.id.tv_type).performClick();
        coupons.findViewById(R.id.tv_4).performClick();
        await(() -> coupons.findViewById(R.id.fl_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, coupons.findViewById(R.id.rv).getVisibility());
    }

    /**
     * Going from the four-item withdrawal category back to all must show the loading footer at
     * position 20 again, not the no-more text left over from the short page.
     */
    @Test
    public void allAgainAfterAShortCategoryStillSaysLoading() {
        login("100001");
        WalletDetailsActivity activity = open(WalletDetailsActivity.class, null);
        list(activity, 21);
        activity.findViewById(R.id.tv_type).performClick();
        activity.findViewById(R.id.tv_4).performClick();
        list(activity, 4);
        activity.findViewById(R.id.tv_type).performClick();
        activity.findViewById(R.id.tv_0).performClick();
        assertEquals("加载中...", rowText(list(activity, 21), 20, R.id.tv));
    }

    /**
     * The withdrawal button opens the withdrawal screen in mode 1. A RESULT_OK result after the
     * server gained a newer -120.00 withdrawal must fetch from page 1 again, so that row comes
     * first and the count is back at 21.
     */
    @Test
    public void buttonsOpenWithdrawalOrPointsMallAndAGoodResultReloads() {
        login("100001");
        WalletDetailsActivity activity = open(WalletDetailsActivity.class, null);
        RecyclerView rv = list(activity, 21);
        activity.findViewById(R.id.tv_withdrawal).performClick();
        Intent intent = started(activity, CashWithdrawalActivity.class);
        assertEquals(1, intent.getIntExtra("mode", 0));

        // a withdrawal was made there: the list starts again from page 1 with it on top
        server.user("100001").put("money", "400.00");
        JSONObject r = new JSONObject();
        r.put("uid", "100001");
        r.put("balance", "money");
        r.put("category", 4);
        r.put("title", "仓单值提取");
        r.put("money", "-120.00");
        r.put("addtime", "2024-06-01 09:00:00");
        wallet().getJSONArray("records").add(r);
        // Delivers RESULT_OK as if the started withdrawal screen had finished.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        // while it reloads the list holds the footer alone
        await(() -> rv.getAdapter().getItemCount() == 21 && "-120.00".equals(rowText(rv, 0, R.id.tv_money)));

        // Points true switches to the points variant: its own title, four point records plus the
        // footer, whole-number amounts, and a bottom button that opens the points mall.
        WalletDetailsActivity points = open(WalletDetailsActivity.class, new Intent().putExtra("Points", true));
        assertEquals("仓单积分明细", ((TextView) points.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView prv = list(points, 5);
        assertEquals("签到赠送积分", rowText(prv, 0, R.id.tv_title));
        assertEquals("+20", rowText(prv, 0, R.id.tv_money));
        TextView mall = points.findViewById(R.id.tv_withdrawal);
        assertEquals("积分商城", mall.getText().toString());
        mall.performClick();
        started(points, PointsMallActivity.class);
    }
}
