/*
 * Robolectric tests of the invitation poster screen. open logs a user in, stores a phone number as
 * the login user, and sets the server version code in the config before building the screen; that
 * code decides what the share button does. With "1", the poster is written to a file and a share
 * menu opens; with "0", a dialog asks whether to save the poster to the phone. The first test
 * decodes the QR bitmap with ZXing and checks that it holds the invite url with the stored number.
 * The last test puts a plain file where the save folder goes, so that saving fails.
 */
package com.pelbelia.main.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.InvitationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class InvitationTest extends AppTest {

    /**
     * The version code is set on a new ConfigBean, so every other config field keeps its default.
     */
    private InvitationActivity open(String serverVersionCode) {
        login("100001");
        SpUtil.getInstance().setStringValue("login_user", "13800000001");
        ConfigBean config = new ConfigBean();
        config.setVersionCode(serverVersionCode);
        CommonAppConfig.getInstance().setConfig(config);
        return Robolectric.buildActivity(InvitationActivity.class).setup().get();
    }

    @Test
    public void posterHoldsTheInvitationQrCodeAndIsSharedToWechat() throws Exception {
        InvitationActivity a = open("1");
        RoundedImageView qrView = a.findViewById(R.id.img_qrCode);
        // The bitmap under the rounded drawable is read as ARGB ints, which is what
        // RGBLuminanceSource expects.
        Bitmap qr = ((RoundedDrawable) qrView.getDrawable()).getSourceBitmap();
        int w = qr.getWidth();
        int h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The tuijiancode is the login_user value that open stored.
        assertEquals(CommonAppConfig.HOST + "//index.php?g=appapi&m=user&a=index&tuijiancode=13800000001", text);

        a.findViewById(R.id.img_share).performClick();
        shadowOf(getMainLooper()).idle();
        // The poster file is written before the share menu is shown.
        assertTrue(new File(CommonAppConfig.CAMERA_IMAGE_PATH, "hfc_share.png").length() > 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.btn_wx).performClick();
        assertTrue(!menu.isShowing());
        // The ShareSDK log line shows the share went to WeChat, and the menu was closed by the
        // tap.
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").stream().anyMatch(l -> l.msg.startsWith("share to Wechat ")));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.findViewById(R.id.rl_root).getLayoutParams();
        // The root layout's top margin is 45 dp converted to pixels at the display density.
        assertEquals(Math.round(45 * a.getResources().getDisplayMetrics().density), lp.topMargin);
    }

    @Test
    public void olderServerVersionSavesThePosterInstead() {
        InvitationActivity a = open("0");
        a.findViewById(R.id.img_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否保存图片至手机？", dialog.<TextView>findViewById(R.id.content).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        // The saved poster goes into the zy_video folder under a .jpg name.
        File[] saved = new File(CommonAppConfig.CAMERA_IMAGE_PATH, "zy_video").listFiles();
        assertTrue(saved.length > 0 && saved[0].getName().endsWith(".jpg"));
    }

    @Test
    public void aPosterThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        // The folder is emptied and removed, and a plain file is then created at its path, so the
        // poster cannot be written there.
        File dir = new File(CommonAppConfig.CAMERA_IMAGE_PATH, "zy_video");
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.delete();
        assertTrue(dir.createNewFile());//a file where the folder goes
        try {
            InvitationActivity a = open("0");
            a.findViewById(R.id.img_share).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
        } finally {
            // Removing the file lets later runs create the real folder again.
            dir.delete();
        }
    }
}
