/*
 * Tests the income details screen. It covers the header figures and level name from the server,
 * switching the list from red-packet records to 粉钻 records, and the rule that withdrawal needs at
 * least 100 in red packets. The last test holds the server back so taps land before any data, then
 * checks that the list ends up with only the second tab's rows.
 */
package com.pelbelia.main.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelbelia.main.R;
import com.pelbelia.main.activity.CashWithdrawalActivity;
import com.pelbelia.main.activity.IncomeDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WalletIncomeTest extends WalletTestBase {

    private String text(IncomeDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndHisRedPacketAndDiamondRecords() {
        login("100001");
        // Setting isvip to 3 on the server changes the level name shown in the header.
        server.user("100001").put("isvip", 3);
        IncomeDetailsActivity activity = open(IncomeDetailsActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv);
        // 21 items are twenty records and the footer.
        await(() -> rv.getAdapter().getItemCount() == 21);
        assertEquals("小鹿", text(activity, R.id.tv_name));
        assertEquals("会员编号：13800000001", text(activity, R.id.tv_userNum));
        assertEquals("总裁", text(activity, R.id.tv_memberType));
        assertEquals("520.00", text(activity, R.id.tv_hb));
        assertEquals("1200", text(activity, R.id.tv_fz));
        assertEquals("-1.00", rowText(rv, 0, R.id.tv_money));

        // The 粉钻 tab reloads with four records plus the footer, and its amounts carry the 粉钻
        // suffix.
        activity.findViewById(R.id.tv_fz_details).performClick();
        await(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("签到赠送积分", rowText(rv, 0, R.id.tv_title));
        assertEquals("+20粉钻", rowText(rv, 0, R.id.tv_money));
        assertEquals("没有更多数据了", rowText(rv, 4, R.id.tv));

        later();
        activity.findViewById(R.id.tv_withdrawal).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashWithdrawalActivity.class.getName(), intent.getComponent().getClassName());
        // The withdrawal started here carries mode 0, unlike the wallet screens' mode 1; the
        // default of 1 makes a missing extra fail.
        assertEquals(0, intent.getIntExtra("mode", 1));
    }

    /**
     * Account 100002 holds 80.50, which is under 100, so the tap only shows the toast and starts
     * nothing.
     */
    @Test
    public void withdrawalNeedsAHundredInRedPackets() {
        login("100002");
        IncomeDetailsActivity activity = open(IncomeDetailsActivity.class, null);
        await(() -> text(activity, R.id.tv_hb).equals("80.50"));
        assertEquals("普通会员", text(activity, R.id.tv_memberType));
        activity.findViewById(R.id.tv_withdrawal).performClick();
        assertEquals("红包满100元即可提现！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With no figures loaded, a withdrawal tap starts nothing. Switching tabs before the first
     * page arrives must leave only the 粉钻 rows, five items with +20粉钻 first, instead of a mix of
     * both tabs' answers.
     */
    @Test
    public void tapsBeforeTheFirstPageCrashNothingAndTheNewTabGetsOnlyItsOwnRows() {
        login("100001");
        IncomeDetailsActivity activity;
        synchronized (server) {//the server answers once this block ends
            activity = open(IncomeDetailsActivity.class, null);
            activity.findViewById(R.id.tv_withdrawal).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            later();
            activity.findViewById(R.id.tv_fz_details).performClick();
        }
        RecyclerView rv = activity.findViewById(R.id.rv);
        await(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("+20粉钻", rowText(rv, 0, R.id.tv_money));
    }
}
