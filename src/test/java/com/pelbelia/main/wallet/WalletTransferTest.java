/*
 * Tests the points transfer screen, TransactionActivity, against the test server. transfer() logs
 * in as 100001, opens a fresh screen, fills in the mobile and the amount, submits, and types the
 * pay password into the dialog that opens. resultDialog() then waits for the dialog that has a
 * content view and returns its text. The tests check balances on the server after a success and
 * after refusals, reach the screen from the coupon details for user 100096, and check how et_money
 * rewrites what is typed.
 */
package com.pelbelia.main.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelia.main.R;
import com.pelbelia.main.activity.TransactionActivity;
import com.pelbelia.main.activity.WalletDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WalletTransferTest extends WalletTestBase {

    /**
     * Holds the screen opened last, because each transfer() call opens a new one and the
     * assertions that follow read it.
     */
    private TransactionActivity mActivity;

    private void transfer(String mobile, String points, String pwd) {
        login("100001");
        mActivity = open(TransactionActivity.class, null);
        ((EditText) mActivity.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) mActivity.findViewById(R.id.et_money)).setText(points);
        // Submitting must come first, because typePassword reads the latest dialog and fails the
        // test when none is showing.
        mActivity.findViewById(R.id.tv_submit).performClick();
        typePassword(pwd);
    }

    /** The text of the result dialog, once it shows. */
    private String resultDialog() {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Requiring R.id.content skips the password dialog, which is still the latest dialog
            // until the result shows; the last test relies on that dialog having no content view.
            return d != null && d.isShowing() && d.findViewById(R.id.content) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void pointsMoveToTheUserWithThatMobile() {
        transfer("13800000002", "100", "123456");
        assertEquals("转账成功！", resultDialog());
        // Moving 100 points takes 100001 from 1200 to 1100 and brings 100002 from 300 to 400, the
        // balances that the refusal test shows unchanged.
        assertEquals("1100", server.user("100001").getString("points"));
        assertEquals("400", server.user("100002").getString("points"));

        // "返回" leaves with RESULT_OK so the wallet list reloads
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void user100096TransfersFromTheCouponDetails() {
        login("100096");
        // With FindType 5, this user's details screen shows tv_withdrawal as the transfer button.
        WalletDetailsActivity details = open(WalletDetailsActivity.class, new Intent().putExtra("FindType", 5));
        TextView button = details.findViewById(R.id.tv_withdrawal);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("转账", button.getText().toString());
        button.performClick();
        // The intent that the details screen started is used to open TransactionActivity, so any
        // extras it carries reach the screen.
        mActivity = open(TransactionActivity.class, started(details, TransactionActivity.class));
        ((EditText) mActivity.findViewById(R.id.et_phone)).setText("13800000002");
        ((EditText) mActivity.findViewById(R.id.et_money)).setText("100");
        mActivity.findViewById(R.id.tv_submit).performClick();
        typePassword("123456");
        assertEquals("转账成功！", resultDialog());
        assertEquals("4900", server.user("100096").getString("points"));
    }

    @Test
    public void morePointsThanHeldOrAWrongPasswordAreRefusedWithTheServersMessage() {
        // Each call logs in again and opens a new screen, and resultDialog reads the latest
        // dialog, so each message belongs to its own attempt; none of the three moves any points.
        transfer("13800000002", "5000", "123456");
        assertEquals("积分不足", resultDialog());
        transfer("13800000002", "10", "000000");
        assertEquals("支付密码错误", resultDialog());
        transfer("13900000009", "10", "123456");
        assertEquals("收款人不存在", resultDialog());
        assertEquals("1200", server.user("100001").getString("points"));
        assertEquals("300", server.user("100002").getString("points"));
    }

    @Test
    public void aBadMobileOrAmountIsCaughtBeforeSending() {
        // A seven-digit mobile is rejected with an error set on et_phone.
        transfer("1380000", "10", "123456");
        EditText phone = mActivity.findViewById(R.id.et_phone);
        assertEquals("请输入正确的收款人手机号", phone.getError().toString());

        EditText money = mActivity.findViewById(R.id.et_money);
        // et_money rewrites its text as it is set: ".5" becomes "0.5", "05" becomes "5", and
        // "1.239" is cut to two decimals, "1.23".
        money.setText(".5");
        assertEquals("0.5", money.getText().toString());
        money.setText("05");
        assertEquals("5", money.getText().toString());
        money.setText("1.239");
        assertEquals("1.23", money.getText().toString());
        phone.setText("13800000002");
        // A zero amount passes the mobile check but is refused after the password with an error on
        // et_money, and no result dialog appears.
        money.setText("0");
        mActivity.findViewById(R.id.tv_submit).performClick();
        typePassword("123456");
        assertEquals("请输入转账金额", money.getError().toString());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.content));
    }
}
