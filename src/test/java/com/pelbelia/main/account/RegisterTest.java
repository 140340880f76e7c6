/*
 * Drives RegisterActivity in its two modes, registration ("reg") and password recovery ("find"),
 * through Robolectric against the mock server inherited from AppTest. Each test checks what the
 * taps leave in the server data, in CommonAppConfig and in SpUtil. Most tests follow one path:
 * open the screen with a Type extra, then call requestCode, which reads the real code back from
 * the server's account.codes entry for the phone, then fill the form and submit. The resend
 * cooldown lives in a static field, so the setup pushes the last send into the past before every
 * test, and the countdown test moves it by reflection instead of waiting. The scan test builds a
 * camera frame holding a QR code and feeds it to CaptureActivity2.
 */
package com.pelbelia.main.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.CaptureActivity2;
import com.pelbelia.main.activity.RegisterActivity;
import com.pelbelia.server.MockServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class RegisterTest extends AppTest {

    private static final String NEW_PHONE = "13912345678";
    /**
     * The existing comment marks this as the phone of user 100001, the account whose password the
     * recovery tests change and read back.
     */
    private static final String USER_PHONE = "13800000001";//100001

    /**
     * The resend cooldown of RegisterActivity is a static wall-clock time (System.currentTimeMillis,
     * which Robolectric does not fake for app classes) that outlives the screen: set how long ago
     * the last code was sent.
     */
    private static void codeSentAgo(long millis) throws Exception {
        // getDeclaredField finds the field whatever its visibility; setAccessible then permits the
        // write.
        Field field = RegisterActivity.class.getDeclaredField("mGetVerifyCodeTime");
        field.setAccessible(true);
        // The receiver is null because the field is static; storing now minus millis makes the
        // screen see the last send as that many milliseconds old.
        field.setLong(null, System.currentTimeMillis() - millis);
    }

    @Before
    public void noCodeSentLately() throws Exception {
        // 61000 ms puts the last send just past the 60-second window checked in
        // codeCountsDownFor60SecondsAndRefusesResend, so no test inherits a cooldown even though
        // the field survives from one test to the next.
        codeSentAgo(61000);
    }

    private RegisterActivity open(String type) {
        // Type selects the mode; the tests expect "reg" and "find" to give the submit button
        // different labels.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("Type", type);
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        activity.<EditText>findViewById(id).setText(text);
    }

    /** Types the phone, taps 获取验证码 and returns the code the server "sent". */
    private String requestCode(RegisterActivity activity, String phone) {
        type(activity, R.id.et_phone, phone);
        activity.findViewById(R.id.tv_code).performClick();
        // The sent toast comes only after the server has answered, so the code is already in the
        // server data when the next line reads it.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server stored for this phone, so the tests never depend on how it is
        // generated.
        return server.data().getJSONObject("account").getJSONObject("codes").getJSONObject(phone).getString("code");
    }

    /**
     * Starts the scanner's preview and lets the camera deliver one frame (NV21, 320x240) that
     * shows the QR code of text; returns what the scanner handed back.
     */
    private static Intent scan(CaptureActivity2 capture, String text) throws Exception {
        // Invokes every surfaceCreated callback on the fake holder by hand, so the scanner sets up
        // its preview as if a real surface had appeared.
        SurfaceView surface = capture.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        int w = 320;
        int h = 240;
        // Sets the camera's preview size to 320x240 so the dimensions the camera reports match the
        // frame built below.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 is a luma plane of w*h bytes followed by an interleaved chroma plane of half that
        // size: 320*240*3/2 = 115200 bytes, of which the first 76800 are luma.
        byte[] frame = new byte[w * h * 3 / 2];
        // Filling with 128 makes the chroma neutral, so the image is plain grayscale; the loop
        // below overwrites only the luma plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The 200x200 code sits at x 60..259 and y 20..219, leaving a white border of 60
                // pixels left and right and 20 above and below; pixel (60,20) maps to module
                // (0,0), and anything outside the square stays white.
                int qx = x - 60;
                int qy = y - 20;
                boolean black = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
                // Dark modules get luma 0 and everything else 255, which gives the decoder maximum
                // contrast.
                frame[y * w + x] = (byte) (black ? 0 : 255);
            }
        }
        // Delivers the frame straight to the scanner's preview callback; a successful decode must
        // finish the scanner with RESULT_OK, which the next lines check.
        capture.onPreviewFrame(frame, camera);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    private static int backgroundRes(TextView view) {
        // Tells the submit button's active and inactive states apart by the drawable resource its
        // background was inflated from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Registration with an invite code. The server must link the new user to user 100001 through
     * "A8K2Q1" and store the extra account field. The app must end up logged in as the new user,
     * with the phone remembered under "login_user".
     */
    @Test
    public void registerCreatesTheUserAndLogsIn() {
        RegisterActivity activity = open("reg");
        assertEquals("立即注册", activity.<TextView>findViewById(R.id.tv_submit).getText().toString());
        String code = requestCode(activity, NEW_PHONE);
        type(activity, R.id.et_code, code);
        type(activity, R.id.et_haohan, "HH2024");
        type(activity, R.id.et_recommend, "A8K2Q1");
        activity.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after registration and the login that follows have completed,
        // so the login state can be checked below.
        await(activity::isFinishing);

        JSONObject user = MockServer.find(server.users(), "mobile", NEW_PHONE);
        assertNotNull(user);
        assertEquals("100001", user.getString("recommender"));
        assertEquals("HH2024", user.getString("third_party_account"));
        CommonAppConfig config = CommonAppConfig.getInstance();
        assertTrue(config.isLogin());
        assertEquals(user.getString("id"), config.getUid());
        assertEquals(user.getString("token"), config.getToken());
        assertEquals(NEW_PHONE, SpUtil.getInstance().getStringValue("login_user"));
        assertEquals(user.getString("id"), config.getUserBean().getId());
    }

    /**
     * In recovery mode the eye icon toggles the password field between visible and masked input
     * types, and a submitted new password replaces the stored one.
     */
    @Test
    public void findPasswordChangesItOnTheServer() {
        RegisterActivity activity = open("find");
        assertEquals("立即找回", activity.<TextView>findViewById(R.id.tv_submit).getText().toString());
        EditText pwd = activity.findViewById(R.id.et_pwd);
        activity.findViewById(R.id.img_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        // A second tap restores the masked type: the text class combined with the password
        // variation.
        activity.findViewById(R.id.img_eye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        String code = requestCode(activity, USER_PHONE);
        type(activity, R.id.et_code, code);
        type(activity, R.id.et_pwd, "newpass88");
        activity.findViewById(R.id.tv_submit).performClick();
        await(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass88", server.user("100001").getString("user_pass"));
    }

    @Test
    public void wrongCodeIsRefusedAndTheScreenStays() {
        RegisterActivity activity = open("find");
        String code = requestCode(activity, USER_PHONE);
        // Picks an input that is sure to differ from the real code: "000000", unless that happens
        // to be the code, in which case "111111".
        type(activity, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(activity, R.id.et_pwd, "newpass88");
        activity.findViewById(R.id.tv_submit).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The stored password keeps its seeded value, which proves the refused submit changed
        // nothing on the server.
        assertEquals("123456", server.user("100001").getString("user_pass"));
    }

    @Test
    public void emptyAndWrongPhoneAreRefusedWithoutARequest() {
        RegisterActivity activity = open("reg");
        EditText phone = activity.findViewById(R.id.et_phone);
        activity.findViewById(R.id.tv_code).performClick();
        assertEquals("请输入手机号", phone.getError().toString());
        // This 11-digit number still fails the format check, so the check tests more than the
        // length.
        type(activity, R.id.et_phone, "12345678901");
        activity.findViewById(R.id.tv_code).performClick();
        assertEquals("手机号格式错误", phone.getError().toString());
        // Gives any stray request a second of looper time; an empty codes map then proves that
        // neither tap reached the server.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.data().getJSONObject("account").getJSONObject("codes").isEmpty());
    }

    @Test
    public void codeCountsDownFor60SecondsAndRefusesResend() throws Exception {
        RegisterActivity activity = open("reg");
        TextView tvCode = activity.findViewById(R.id.tv_code);
        requestCode(activity, NEW_PHONE);
        // With the send moved to 15 s ago and 100 ms of looper time, the countdown refreshes from
        // the clock: 60 - 15 = 45 seconds left.
        codeSentAgo(15000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("重新获取45", tvCode.getText().toString());

        tvCode.performClick();
        assertEquals("短时间内不可重复发送，请稍后再试", ShadowToast.getTextOfLatestToast());

        // 60001 ms is just over the 60-second window, so the label resets and a new request is
        // allowed.
        codeSentAgo(60001);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("获取验证码", tvCode.getText().toString());
        tvCode.performClick();
        // Three toasts have been shown by now: the first send, the refused resend and this send.
        // Counting them is needed because the latest text alone would already match the first
        // send.
        await(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitIsActiveOnlyWhenTheFormIsComplete() {
        RegisterActivity activity = open("reg");
        TextView submit = activity.findViewById(R.id.tv_submit);
        type(activity, R.id.et_phone, NEW_PHONE);
        type(activity, R.id.et_code, "123456");
        // In registration a one-character value in this field keeps the button inactive, and a tap
        // sends nothing; two characters make it active.
        type(activity, R.id.et_haohan, "H");
        assertEquals(R.drawable.bg_radius_90_cc, backgroundRes(submit));
        submit.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(MockServer.find(server.users(), "mobile", NEW_PHONE));
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_haohan, "HH");
        assertEquals(R.drawable.bg_radius_90_d1, backgroundRes(submit));

        // In recovery the password length decides: five characters keep the button inactive, six
        // make it active.
        RegisterActivity find = open("find");
        type(find, R.id.et_phone, USER_PHONE);
        type(find, R.id.et_code, "123456");
        type(find, R.id.et_pwd, "12345");
        assertEquals(R.drawable.bg_register_n, backgroundRes(find.findViewById(R.id.tv_submit)));
        type(find, R.id.et_pwd, "123456");
        assertEquals(R.drawable.bg_register_y, backgroundRes(find.findViewById(R.id.tv_submit)));
    }

    @Test
    public void scannedInviteFillsTheRecommendCode() throws Exception {
        RegisterActivity activity = open("reg");
        // Camera and storage permissions are granted first, so the scan tap starts
        // CaptureActivity2 for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.imgv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity2.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(CaptureActivity2.REQUEST_CODE, scan.requestCode);

        // the scanner decodes a camera frame showing the inviter's QR code
        CaptureActivity2 capture = Robolectric.buildActivity(CaptureActivity2.class, scan.intent).setup().get();
        // The invite link carries the inviter's code in its tuijiancode parameter; the register
        // screen is expected to copy that value into the recommend field.
        String invite = CommonAppConfig.HOST + "//index.php?g=appapi&m=user&a=index&tuijiancode=13800000002";
        Intent result = scan(capture, invite);
        assertEquals(invite, result.getStringExtra("codedContent"));

        // Hands the scanner's own result intent back to the register screen as its activity
        // result.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals("13800000002", activity.<EditText>findViewById(R.id.et_recommend).getText().toString());

        // Text that is not an invite link is refused with a toast and leaves the field unchanged.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "hello"));
        assertEquals("请扫描示例应用邀请码", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", activity.<EditText>findViewById(R.id.et_recommend).getText().toString());
    }
}
