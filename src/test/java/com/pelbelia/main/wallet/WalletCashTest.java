/*
 * Tests the withdrawal screen in mode 1 against the test server's wallet data. It covers a good
 * withdrawal, a refused pay password, the amount rules, the daily limit checked on screen and on
 * the server, the records list and the forgotten-password link. openCash logs in, opens the screen
 * and waits for the available-balance label to grow past its fixed prefix, which shows the balance
 * has arrived. usedToday appends withdrawals stamped with the current time to the server's list,
 * so the daily count can run out either before or after the screen loads. amount only sets the
 * input text; the fee and error shown follow from the screen's reaction.
 */
package com.pelbelia.main.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.CashListActivity;
import com.pelbelia.main.activity.CashWithdrawalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WalletCashTest extends WalletTestBase {

    private CashWithdrawalActivity openCash(String uid) {
        login(uid);
        CashWithdrawalActivity activity = open(CashWithdrawalActivity.class, new Intent().putExtra("mode", 1));
        TextView have = activity.findViewById(R.id.tv_haveMoney);
        // Comparing lengths avoids depending on the balance format: any character after the prefix
        // means the balance was filled in.
        await(() -> have.getText().length() > "可提取仓单值：".length());
        return activity;
    }

    private void amount(Activity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_input)).setText(amount);
    }

    /** Withdrawals made today, as if by the other screens. */
    private void usedToday(int count) {
        // Stamped with the current time in the same pattern as the stored records, so each added
        // entry falls on today; state 0 is what the records list shows as still in progress.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        JSONArray list = wallet().getJSONArray("withdrawals");
        for (int i = 0; i < count; i++) {
            JSONObject w = new JSONObject();
            w.put("uid", "100001");
            // A distinct order number per entry: TXTODAY0, TXTODAY1 and so on.
            w.put("out_biz_no", "TXTODAY" + i);
            w.put("amount", "100.00");
            w.put("state", 0);
            w.put("addtime", now);
            list.add(w);
        }
    }

    /**
     * Worked case: with a balance of 520 and an amount of 200, the fee is 1%, so 2.0. After the
     * password, the server keeps 520 - 200 - 2 = 318.00 and records a state-0 withdrawal of 200.00
     * in mode 1. The screen then closes with RESULT_OK.
     */
    @Test
    public void aGoodWithdrawalTakesAmountAndFeeFromTheServerBalance() {
        CashWithdrawalActivity activity = openCash("100001");
        assertEquals("可提取仓单值：520.0", ((TextView) activity.findViewById(R.id.tv_haveMoney)).getText().toString());
        amount(activity, "200");
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.tv_serviceCharge)).getText().toString());
        activity.findViewById(R.id.tv_withdrawal).performClick();
        typePassword("123456");

        await(activity::isFinishing);
        assertEquals("提取成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("318.00", server.user("100001").getString("money"));
        JSONArray list = wallet().getJSONArray("withdrawals");
        JSONObject last = list.getJSONObject(list.size() - 1);
        assertEquals("200.00", last.getString("amount"));
        assertEquals(0, last.getIntValue("state"));
        assertEquals(1, last.getIntValue("mode"));
    }

    /**
     * A wrong password shows the server's message as a toast, keeps the screen open and leaves the
     * balance at 520.00.
     */
    @Test
    public void aWrongPayPasswordIsRefusedWithTheServersMessage() {
        CashWithdrawalActivity activity = openCash("100001");
        amount(activity, "100");
        activity.findViewById(R.id.tv_withdrawal).performClick();
        typePassword("111111");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("520.00", server.user("100001").getString("money"));
    }

    @Test
    public void amountMustBeAHundredsMultipleWithinTheBalanceWithItsFee() {
        CashWithdrawalActivity activity = openCash("100001");
        EditText input = activity.findViewById(R.id.et_input);
        // Each amount breaks a different rule: 150 is not a multiple of 100, 600 is over 520, and
        // 520 plus its 5.2 fee is over 520. Each must set an input error, and its tap is refused
        // with a toast and no dialog.
        for (String bad : new String[]{"150", "600", "520"}) {
            amount(activity, bad);
            assertNotNull(bad, input.getError());
            later();
            // Clears the last dialog so the null check sees only what this tap did.
            ShadowDialog.reset();
            activity.findViewById(R.id.tv_withdrawal).performClick();
            assertEquals("不满足提取条件或规则", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // a leading 0 is dropped
        amount(activity, "0");
        assertEquals("", input.getText().toString());
        // 500 + 1% = 505 fits into 520
        amount(activity, "500");
        assertEquals("5.0", ((TextView) activity.findViewById(R.id.tv_serviceCharge)).getText().toString());
        later();
        activity.findViewById(R.id.tv_withdrawal).performClick();
        // With a valid amount, the tap shows a dialog instead of the refusal toast.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /**
     * With three withdrawals already made today, the screen refuses by itself and reports zero
     * left.
     */
    @Test
    public void theDailyCountIsCheckedOnScreenAndOnTheServer() throws Exception {
        usedToday(3);
        CashWithdrawalActivity activity = openCash("100001");
        amount(activity, "100");
        activity.findViewById(R.id.tv_withdrawal).performClick();
        assertEquals("当前可提取次数为0，请明天再来", ShadowToast.getTextOfLatestToast());

        // the count ran out while the screen was open: the server refuses with 1020 and it closes
        server.reset();
        CashWithdrawalActivity other = openCash("100001");
        usedToday(3);
        amount(other, "100");
        other.findViewById(R.id.tv_withdrawal).performClick();
        typePassword("123456");
        // The server's refusal closes the screen with its own text, and the balance stays at
        // 520.00.
        await(other::isFinishing);
        assertEquals("今日提取次数已用完，请明天再来", ShadowToast.getTextOfLatestToast());
        assertEquals("520.00", server.user("100001").getString("money"));
    }

    /**
     * One withdrawal from today plus the server's stored ones give three rows. Today's shows
     * -100.00 in progress, a returned one shows +200.00 as money coming back, and a completed one
     * shows its stored time.
     */
    @Test
    public void theRecordsLinkListsTheWithdrawalsWithTheirState() {
        usedToday(1);
        CashWithdrawalActivity activity = openCash("100001");
        activity.findViewById(R.id.tv_list).performClick();
        Intent intent = started(activity, CashListActivity.class);

        CashListActivity records = open(CashListActivity.class, intent);
        RecyclerView rv = records.<CommonRefreshView>findViewById(R.id.refreshView).getRecyclerView();
        await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("处理中", rowText(rv, 0, R.id.tv_state));
        assertEquals("-100.00", rowText(rv, 0, R.id.tv_money));
        assertEquals("交易单号：TX20240514100001", rowText(rv, 1, R.id.tv_order));
        assertEquals("提取已退回", rowText(rv, 1, R.id.tv_state));
        assertEquals("+200.00", rowText(rv, 1, R.id.tv_money));
        assertEquals("提取成功", rowText(rv, 2, R.id.tv_state));
        assertEquals("2024-05-05 10:04:00", rowText(rv, 2, R.id.tv_time));
    }

    @Test
    public void forgottenPasswordOpensTheResetPageWithUidAndSign() {
        CashWithdrawalActivity activity = openCash("100001");
        // a saved login, as after a restart: the link reads the uid from the preferences
        CommonAppConfig.getInstance().setLoginInfo("100001", "token100001", true);
        activity.findViewById(R.id.tv_forget).performClick();
        Intent intent = started(activity, WebViewActivity.class);
        String url = intent.getStringExtra("url");
        // Only the part up to sign= is compared, so the computed sign value is not checked.
        assertTrue(url, url.startsWith(HtmlConfig.UPDATE_PWD_URL + "&uid=100001&sign="));
    }
}
