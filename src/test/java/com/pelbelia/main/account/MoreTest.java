/*
 * Exercises the settings list that the user centre opens, as user 100001 with the base info
 * already loaded by logInWithUserLoaded. open builds MoreActivity and keeps its activity and list
 * in fields that row, text and nextScreen then read, so open must run before those helpers. Rows
 * are found by label through ROWS, whose order must match the adapter's positions. The tests cover
 * each row's label and target screen, logout clearing the stored session, the update check against
 * the server's config, cache clearing, and the buttons above the list.
 */
package com.pelbelia.main.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelia.AppTest;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.AboutUsActivity;
import com.pelbelia.main.activity.AuthRealActivity;
import com.pelbelia.main.activity.GoodsRecordActivity;
import com.pelbelia.main.activity.IncomeDetailsActivity;
import com.pelbelia.main.activity.MoreActivity;
import com.pelbelia.main.activity.SettingActivity;
import com.pelbelia.main.activity.UpHotListActivity;
import com.pelbelia.main.activity.VideoHotAccountActivity;
import com.pelbelia.main.activity.VideoWatchRecordActivity;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.goods.AddressListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h800dp")//all seven rows on screen
public class MoreTest extends AppTest {

    /**
     * Labels in adapter order: row(name) uses a label's index here as its adapter position, so a
     * label missing from this list gives position -1, which has no view holder.
     */
    private static final List<String> ROWS = Arrays.asList("联系客服", "实名认证", "收货地址", "关于我们", "检查更新", "清除缓存", "注销");

    private MoreActivity mActivity;
    private RecyclerView mList;

    /** Logged in as 100001 with the user loaded, as the user centre opens this screen. */
    @Before
    public void logInWithUserLoaded() {
        login("100001");
        // Requests the user's base info directly, with no callback, then waits until the user bean
        // is set.
        MainHttpUtil.getBaseInfo(null);
        await(() -> CommonAppConfig.getInstance().getUserBean() != null);
    }

    private void open() {
        mActivity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        mList = mActivity.findViewById(R.id.recyclerView);
    }

    private View row(String name) {
        // Reads the holder straight away with no wait, relying on the tall screen to lay out all
        // seven rows during setup.
        return mList.findViewHolderForAdapterPosition(ROWS.indexOf(name)).itemView;
    }

    private static String text(View row, int id) {
        return row.<TextView>findViewById(id).getText().toString();
    }

    private String nextScreen() {
        return shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsShowTheirLabelsAndOpenTheirScreens() {
        open();
        for (int i = 0; i < ROWS.size(); i++) {
            assertEquals(ROWS.get(i), text(mList.findViewHolderForAdapterPosition(i).itemView, R.id.name));
        }
        assertEquals("1.0", text(row("检查更新"), R.id.text));
        row("实名认证").performClick();
        assertEquals(AuthRealActivity.class.getName(), nextScreen());
        row("收货地址").performClick();
        assertEquals(AddressListActivity.class.getName(), nextScreen());
        row("关于我们").performClick();
        assertEquals(AboutUsActivity.class.getName(), nextScreen());
        row("联系客服").performClick();
        assertEquals(WebViewActivity.class.getName(), nextScreen());
    }

    @Test
    public void logoutClearsTheSessionAndCloses() {
        // Each stored value is given a non-default value before logout, so the checks below show
        // that logout reset it.
        SpUtil.getInstance().setStringValue("login_user", "13800000001");
        AppTypeConfig.writeUserIdentity(2);
        AppTypeConfig.writeMerchantInfo("{\"shop_id\":\"1\"}");
        ImPushUtil.getInstance().setAlias("100001");
        open();
        row("注销").performClick();

        assertTrue(mActivity.isFinishing());
        assertFalse(CommonAppConfig.getInstance().isLogin());
        assertNull(CommonAppConfig.getInstance().getUserBean());
        SpUtil sp = SpUtil.getInstance();
        assertNull(sp.getStringValue("login_user"));
        // Logout sets the identity and the other flag to "0" and merchant info to empty rather
        // than removing them, while the login phone is removed.
        assertEquals("0", sp.getStringValue("userIdentity"));
        assertEquals("", sp.getStringValue("merchantInfo"));
        assertEquals("0", sp.getStringValue("tuanYouLogin"));
        // The push alias set above must be gone from the jpush preferences.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE)
                .getString("alias", null));
    }

    @Test
    public void checkUpdateComparesTheServersVersion() {
        open();
        row("检查更新").performClick();
        // With the server's config as first loaded, the app's version counts as current, so only a
        // toast shows and no dialog.
        await(() -> "已经是最新版本啦~".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising version_code to 2 makes the server's version newer; the dialog title then embeds
        // version_name and its message is apk_des.
        server.data().getJSONObject("config").fluentPut("version_code", 2).fluentPut("version_name", "1.1")
                .fluentPut("apk_des", "修复了一些问题").fluentPut("apk_url", "http://127.0.0.1/app.apk");
        row("检查更新").performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.1版本？", shadowOf(dialog).getTitle().toString());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        // The positive button leads to an ACTION_VIEW intent on apk_url, which is visible only
        // after the main looper runs the click's queued work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent download = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/app.apk", download.getDataString());
    }

    @Test
    public void clearCacheShowsLoadingThenTheNewSize() throws Exception {
        Glide.tearDown();//a Glide of an earlier test would clear that test's cache dir
        File cacheDir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, "cached_image"))) {
            // 2048 bytes in the photo cache dir show on the row as 2048 / 1024 = 2.00KB.
            out.write(new byte[2048]);
        }
        open();
        assertEquals("2.00KB", text(row("清除缓存"), R.id.text));
        row("清除缓存").performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> cacheDir.list() == null || cacheDir.list().length == 0);//Glide clears on its own thread

        // Two seconds of main-looper time let the loading dialog close and the row refresh to 0B
        // after the files are gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loading.isShowing());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", text(row("清除缓存"), R.id.text));
    }

    @Test
    public void moreButtonsOpenTheirScreens() {
        open();
        mActivity.findViewById(R.id.btn_account).performClick();
        assertEquals(VideoHotAccountActivity.class.getName(), nextScreen());
        mActivity.findViewById(R.id.btn_profit).performClick();
        // This screen is started through the application rather than the activity, so it is read
        // from the application's shadow.
        assertEquals(IncomeDetailsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        mActivity.findViewById(R.id.btn_shop).performClick();
        assertEquals(UpHotListActivity.class.getName(), nextScreen());
        mActivity.findViewById(R.id.btn_invite).performClick();
        assertEquals(WebViewActivity.class.getName(), nextScreen());
        mActivity.findViewById(R.id.btn_watch).performClick();
        assertEquals(VideoWatchRecordActivity.class.getName(), nextScreen());
        mActivity.findViewById(R.id.btn_shop_record).performClick();
        assertEquals(GoodsRecordActivity.class.getName(), nextScreen());
        mActivity.findViewById(R.id.btn_setting).performClick();
        Intent setting = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        // Building the started SettingActivity confirms the text of its title bar.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        assertEquals("设置", screen.<TextView>findViewById(R.id.titleView).getText().toString());
    }
}
