/*
 * Covers the WeChat login screen and the phone login it leads to. The account the sign-in reports
 * is taken from a system property, and the mock server answers from its user data. Each test
 * checks the resulting session in CommonAppConfig, the "login_user" preference and the push alias.
 * A WeChat account that already has a phone logs in at once. An unknown account gets a new server
 * user and must bind a phone through BindPhoneActivity before the session starts. Tests reach the
 * screen through open(), which waits for the config that the WeChat button depends on.
 */
package com.pelbelia.main.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.BindPhoneActivity;
import com.pelbelia.main.activity.LoginActivity;
import com.pelbelia.main.activity.RegisterActivity;
import com.pelbelia.main.activity.WxLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.sharesdk.framework.Platform;

public class WxLoginTest extends AppTest {

    @After
    public void signOutOfWechat() {
        System.clearProperty(Platform.ACCOUNT_PROPERTY);
    }

    /** WxLoginActivity once its config has arrived (the WeChat button works from then on). */
    private WxLoginActivity open() {
        WxLoginActivity activity = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        await(() -> CommonAppConfig.getInstance().getConfig() != null);
        return activity;
    }

    private static String alias() {
        // Reads the alias from the "cn.jpush.android" preferences; the tests expect it to be the
        // uid after a login and gone once the session ends.
        return RuntimeEnvironment.getApplication().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE)
                .getString("alias", null);
    }

    private static void type(Activity activity, int id, String text) {
        activity.<EditText>findViewById(id).setText(text);
    }

    @Test
    public void wechatAccountWithAPhoneLogsIn() {
        System.setProperty(Platform.ACCOUNT_PROPERTY, "wx_xiaolu");//100001
        WxLoginActivity activity = open();
        activity.findViewById(R.id.ll_button).performClick();
        // The tap has created a dialog, since getLatestDialog is not null here, but it is no
        // longer showing when the click returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(activity::isFinishing);

        CommonAppConfig config = CommonAppConfig.getInstance();
        assertEquals("100001", config.getUid());
        // The token must match the one the server holds for the user, which shows the session came
        // from the server's answer.
        assertEquals(server.user("100001").getString("token"), config.getToken());
        assertEquals("13800000001", SpUtil.getInstance().getStringValue("login_user"));
        assertEquals("100001", alias());
        assertEquals("100001", config.getUserBean().getId());
    }

    @Test
    public void wechatAccountWithoutAPhoneBindsOneToLogIn() {
        System.setProperty(Platform.ACCOUNT_PROPERTY, "wx_someone_new");
        WxLoginActivity activity = open();
        activity.findViewById(R.id.ll_button).performClick();
        // The server does not know this account, so instead of logging in the screen starts
        // another activity once the answer arrives.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("isNew"));
        // The server created a user for the account, named after it, and its uid travels in the
        // intent.
        JSONObject user = server.user(intent.getStringExtra("uid"));
        assertEquals("wx_someone_new", user.getString("user_nicename"));
        // No session exists yet; the login happens only after a phone is bound.
        assertFalse(CommonAppConfig.getInstance().isLogin());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        type(bind, R.id.et_phone, "13912345678");
        bind.findViewById(R.id.tv_code).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code from the server's account.codes entry for the phone, as the register
        // tests do.
        type(bind, R.id.et_code, server.data().getJSONObject("account").getJSONObject("codes")
                .getJSONObject("13912345678").getString("code"));
        bind.findViewById(R.id.tv_submit).performClick();
        await(bind::isFinishing);

        assertEquals("13912345678", user.getString("mobile"));
        assertEquals(user.getString("id"), CommonAppConfig.getInstance().getUid());
        assertEquals("13912345678", SpUtil.getInstance().getStringValue("login_user"));
        assertTrue(activity.isFinishing());//LoginSuccessEvent
    }

    @Test
    public void cancelledSignInChangesNothing() {
        WxLoginActivity activity = open();
        activity.findViewById(R.id.ll_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(CommonAppConfig.getInstance().isLogin());
    }

    @Test
    public void theWechatButtonWaitsForTheConfig() {
        System.setProperty(Platform.ACCOUNT_PROPERTY, "wx_xiaolu");
        WxLoginActivity activity;
        // While the test holds the server's monitor the config cannot arrive, so this tap happens
        // before any config exists and must not even create a dialog.
        synchronized (server) {//the config comes once this block ends
            activity = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
            activity.findViewById(R.id.ll_button).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
        await(() -> CommonAppConfig.getInstance().getConfig() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.ll_button).performClick();
        await(activity::isFinishing);
        assertEquals("100001", CommonAppConfig.getInstance().getUid());
    }

    @Test
    public void backFromTheWechatPathEndsTheSessionButNotFromThePhonePath() {
        // Starts logged in with a remembered phone, so the end of the session shows in the
        // assertions below.
        login("100001");
        SpUtil.getInstance().setStringValue("login_user", "13800000001");
        WxLoginActivity phonePath = open();
        // ll_phone opens the phone login screen; going back from there finishes this screen but
        // keeps the session.
        phonePath.findViewById(R.id.ll_phone).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(phonePath).getNextStartedActivity().getComponent().getClassName());
        phonePath.onBackPressed();
        assertTrue(phonePath.isFinishing());
        assertTrue(CommonAppConfig.getInstance().isLogin());

        WxLoginActivity wechatPath = open();
        // Closing the WeChat screen itself logs out, clearing the session, the remembered phone
        // and the push alias.
        wechatPath.findViewById(R.id.img_close).performClick();
        assertTrue(wechatPath.isFinishing());
        assertFalse(CommonAppConfig.getInstance().isLogin());
        assertNull(SpUtil.getInstance().getStringValue("login_user"));
        assertNull(alias());
    }

    @Test
    public void phoneLoginChecksThePhoneAndOpensRegisterAndFindPassword() {
        WxLoginActivity wx = open();
        // wx is opened first so the end of the test can check that a phone login also finishes the
        // WeChat screen.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phone);
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号", phone.getError().toString());
        // Ten digits fail the format check.
        type(activity, R.id.et_phone, "1380000000");
        activity.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号格式错误", phone.getError().toString());

        // Register and forgot-password both open RegisterActivity and differ only in the Type
        // extra.
        activity.findViewById(R.id.tv_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("reg", register.getStringExtra("Type"));
        activity.findViewById(R.id.tv_forget).performClick();
        assertEquals("find", shadowOf(activity).getNextStartedActivity().getStringExtra("Type"));

        type(activity, R.id.et_phone, "13800000001");
        type(activity, R.id.et_pwd, "wrong1");
        activity.findViewById(R.id.tv_login).performClick();
        // A wrong password gives an error toast and leaves the user logged out.
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CommonAppConfig.getInstance().isLogin());

        type(activity, R.id.et_pwd, "123456");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));//double-tap guard
        activity.findViewById(R.id.tv_login).performClick();
        await(activity::isFinishing);
        assertEquals("100001", CommonAppConfig.getInstance().getUid());
        assertEquals("100001", CommonAppConfig.getInstance().getUserBean().getId());
        assertTrue(wx.isFinishing());//LoginSuccessEvent
    }
}
