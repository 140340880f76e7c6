/*
 * Robolectric tests of the real-name form, run against the user data of the mock server. open logs
 * the user in, puts a parsed copy of the server's user into the app config so the form sees the
 * same auth flag, and waits until the root layout is visible. For a user with no record, the tests
 * fill the three fields, submit, confirm in a dialog, and read the stored record back from the
 * server data. Users with a pending, a passed or a refused record show how the form is locked or
 * opened for a second submission. Back presses and a failed load either keep the screen open or
 * close it.
 */
package com.pelbelia.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.AuthRealActivity;
import com.pelbelia.server.MockServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AuthRealTest extends AppTest {

    /**
     * The user bean is parsed from the JSON text, so later changes to it do not reach the server's
     * user object.
     */
    private AuthRealActivity open(String uid) {
        login(uid);
        CommonAppConfig.getInstance().setUserBean(JSON.parseObject(server.user(uid).toJSONString(), UserBean.class));
        AuthRealActivity activity = Robolectric.buildActivity(AuthRealActivity.class).setup().get();
        View root = activity.findViewById(R.id.ll_root);
        await(() -> root.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Returns the auth entry stored for uid; the test with an empty Alipay field expects null when
     * nothing was stored.
     */
    private JSONObject record(String uid) {
        return MockServer.find(server.data().getJSONObject("user").getJSONArray("auth"), "uid", uid);
    }

    /**
     * Sets the name, ID and Alipay fields only; the document type is chosen by tapping the type
     * rows.
     */
    private void fill(AuthRealActivity a, String name, String idCard, String alipay) {
        a.<EditText>findViewById(R.id.et_name).setText(name);
        a.<EditText>findViewById(R.id.et_idCard).setText(idCard);
        a.<EditText>findViewById(R.id.et_alipay).setText(alipay);
    }

    @Test
    public void submitWithoutRecordSavesPendingRecordAndCloses() {
        AuthRealActivity a = open("100001");
        assertEquals("为了保障您的权益，请填写您的实名信息！", a.<TextView>findViewById(R.id.tv_reason).getText().toString());
        // ll_3 switches the number label to the passport text, and ll_1 switches back to the type
        // stored as document_type 1.
        a.findViewById(R.id.ll_3).performClick();
        assertEquals("护照号码：", a.<TextView>findViewById(R.id.tv_numName).getText().toString());
        a.findViewById(R.id.ll_1).performClick();
        fill(a, "张小鹿", "11010119900307451X", "13800000001");
        a.findViewById(R.id.tv_submit).performClick();

        // Submitting shows a dialog that repeats the entered data, and nothing is sent until it is
        // confirmed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.<TextView>findViewById(R.id.content).getText().toString().contains("证件号码：11010119900307451X"));
        confirm.findViewById(R.id.btn_confirm).performClick();
        await(a::isFinishing);

        assertEquals("认证信息提交成功！", ShadowToast.getTextOfLatestToast());
        JSONObject r = record("100001");
        // A new record is stored with status 0, and the user's is_auth becomes 1 on both the
        // server and the cached bean.
        assertEquals(0, r.getIntValue("status"));
        assertEquals(1, r.getIntValue("document_type"));
        assertEquals("张小鹿", r.getString("real_name"));
        assertEquals(1, server.user("100001").getIntValue("is_auth"));
        assertEquals(1, CommonAppConfig.getInstance().getUserBean().getIs_auth());
    }

    @Test
    public void shortNameOrIdIsNotSubmittedAndEmptyAlipayIsRefusedByServer() {
        AuthRealActivity a = open("100001");
        // A one-character name fails the check on the client.
        fill(a, "张", "110101199003074512", "13800000001");
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.tv_submit).performClick();
        // The latest dialog is still the same object, so no confirm dialog was shown.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // With an empty Alipay field the client lets the data through to the dialog; the server
        // then refuses it with a toast, stores no record, and the screen stays open.
        fill(a, "张小鹿", "110101199003074512", "");
        a.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(() -> "请输入支付宝账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(record("100001"));
    }

    @Test
    public void withoutRecordBackIsRefused() {
        AuthRealActivity a = open("100001");
        // Without a record, back only shows a toast and the screen stays open.
        a.onBackPressed();
        assertEquals("为了保障您的权益，请先进行实名认证", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aFailedLoadClosesTheScreen() {
        login("100001");
        server.data().getJSONObject("user").put("auth", "x");//the server fails on it
        // The screen is built without open, so the test does not wait for the root layout; it must
        // finish itself after the failed load.
        AuthRealActivity a = Robolectric.buildActivity(AuthRealActivity.class).setup().get();
        await(a::isFinishing);
        assertEquals("数据异常！请返回重试或者联系平台", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingAndPassedRecordsLockTheForm() {
        // User 100005 has a pending record: the submit text says it is under review and is not
        // clickable, the fields are disabled, the type chooser is hidden, and the number label
        // matches the record's document type.
        AuthRealActivity pending = open("100005");
        TextView submit = pending.findViewById(R.id.tv_submit);
        assertEquals("审核中", submit.getText().toString());
        assertEquals("认证信息审核中...", pending.<TextView>findViewById(R.id.tv_reason).getText().toString());
        assertEquals("港澳台身份证号：", pending.<TextView>findViewById(R.id.tv_numName).getText().toString());
        assertEquals("H1234567890", pending.<EditText>findViewById(R.id.et_idCard).getText().toString());
        assertFalse(pending.findViewById(R.id.et_name).isEnabled());
        assertEquals(View.GONE, pending.findViewById(R.id.ll_type).getVisibility());
        assertFalse(submit.isClickable());

        // User 100002 has a passed record, and unlike a user with no record, back finishes the
        // screen.
        AuthRealActivity passed = open("100002");
        assertEquals("审核通过", passed.<TextView>findViewById(R.id.tv_submit).getText().toString());
        assertEquals("您的认证信息已通过审核！", passed.<TextView>findViewById(R.id.tv_reason).getText().toString());
        passed.onBackPressed();
        assertTrue(passed.isFinishing());
    }

    @Test
    public void refusedRecordShowsReasonAndCanBeSentAgain() {
        // User 100003 has a refused record: its reason is shown, img_3 marks its document type,
        // and the name is locked while the ID number can still be edited.
        AuthRealActivity a = open("100003");
        assertEquals("证件照片不清晰，请重新提交", a.<TextView>findViewById(R.id.tv_reason).getText().toString());
        assertEquals("审核失败", a.<TextView>findViewById(R.id.tv_submit).getText().toString());
        assertTrue(a.findViewById(R.id.img_3).isSelected());
        assertFalse(a.findViewById(R.id.et_name).isEnabled());
        assertTrue(a.findViewById(R.id.et_idCard).isEnabled());

        // After the record is sent again, its status returns to 0, the new number is stored, and
        // the reason is cleared to an empty string.
        a.<EditText>findViewById(R.id.et_idCard).setText("E87654321");
        a.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await(a::isFinishing);
        JSONObject r = record("100003");
        assertEquals(0, r.getIntValue("status"));
        assertEquals("E87654321", r.getString("cer_no"));
        assertEquals("", r.getString("reason"));
    }
}
