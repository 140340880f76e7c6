/*
 * Robolectric tests of the task center screen and the VIP shop list it leads to. They check the
 * figures loaded from the test server, the intents started by taps, and reloading when the
 * activity restarts. openTaskCenter logs in, saves the login phone in preferences, sets up the
 * activity and waits for the first VIP count to show the server's value, so every test that uses
 * it starts from a loaded screen. click advances the main looper by a second, taps a view and
 * returns the intent it started. One test holds the server's monitor so a tap can be checked
 * before any answer arrives.
 */
package com.pelbelia.main.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelbelia.AppTest;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.TaskCenterActivity;
import com.pelbelia.main.activity.VipShopListActivity;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.main.view.seekbar.IndicatorSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class TaskCenterTest extends AppTest {

    /**
     * Returns the controller rather than the activity so a test can drive the lifecycle
     * afterwards; the saved login_user value is the phone that the withdrawal link later carries
     * as userid.
     */
    private ActivityController<TaskCenterActivity> openTaskCenter() {
        login("100001");
        SpUtil.getInstance().setStringValue("login_user", "13800000001");
        ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        TextView vip1 = controller.get().findViewById(R.id.tv_vip_1);
        // The first VIP count changing to the server's value marks that the task data has been
        // applied, so the other fields can be read directly afterwards.
        await(() -> "2".equals(vip1.getText().toString()));
        return controller;
    }

    private Intent click(TaskCenterActivity a, int id) {
        // Runs up to one second of queued main-looper work before the tap, so anything posted by
        // earlier steps has happened first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(id).performClick();
        // Robolectric returns null here when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Worked case: 35.50 of a 100.00 maximum gives seek bar progress 35, with the fraction
     * dropped. The ticker holds three entries, and the first shows its phone masked in the middle.
     */
    @Test
    public void figuresComeFromServerAndVipRowsOpenTheVipShop() {
        TaskCenterActivity a = openTaskCenter().get();
        assertEquals("35.50元", a.<TextView>findViewById(R.id.tv_money).getText().toString());
        assertEquals("100.00元", a.<TextView>findViewById(R.id.tv_max).getText().toString());
        IndicatorSeekBar bar = a.findViewById(R.id.percent_indicator);
        assertEquals(35, bar.getProgress());
        assertEquals("当前35.50元", bar.getContentDescription());
        assertEquals("当前等级：[主任]", a.<TextView>findViewById(R.id.tv_vip_name).getText().toString());
        ViewFlipper flipper = a.findViewById(R.id.viewflipper);
        assertEquals(3, flipper.getChildCount());
        assertEquals("138****0005获得了50元", ((TextView) flipper.getChildAt(0)).getText().toString());

        // The first VIP row opens the shop in mode 1 with canHave true, and the second in mode 2
        // with canHave false. Each default passed to the getter is the opposite of the expected
        // value, so a missing extra fails.
        Intent vip1 = click(a, R.id.ll_vip_1);
        assertEquals(VipShopListActivity.class.getName(), vip1.getComponent().getClassName());
        assertEquals(1, vip1.getIntExtra("mode", 0));
        assertTrue(vip1.getBooleanExtra("canHave", false));
        Intent vip2 = click(a, R.id.ll_vip_2);
        assertEquals(2, vip2.getIntExtra("mode", 0));
        assertFalse(vip2.getBooleanExtra("canHave", true));

        Intent web = click(a, R.id.tv_withdrawal);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The expected link is the cash-withdrawal path on the test server, with the saved login
        // phone as userid and a sign that is the MD5 of that phone followed by a fixed salt
        // string.
        assertEquals(server.url("/index.php/Appapi/Task/cashWithdrawal") + "?userid=13800000001&sign="
                + Encript.md5("13800000001SIGN_SALT_PLACEHOLDER"), web.getStringExtra("url"));
    }

    /**
     * A tap on withdrawal while the server is held back must start nothing. After the block, the
     * await confirms the answer still reaches the screen.
     */
    @Test
    public void withdrawalWaitsForItsAddress() {
        login("100001");
        TaskCenterActivity a;
        synchronized (server) {//the server answers once this block ends
            a = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
            a.findViewById(R.id.tv_withdrawal).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        await(() -> "2".equals(a.<TextView>findViewById(R.id.tv_vip_1).getText().toString()));
    }

    /**
     * After the user's money changes in the server data, cycling the controller from pause to
     * resume must fetch again: 80.00 of 100.00 gives progress 80, and the ticker keeps three
     * children instead of gaining three more.
     */
    @Test
    public void restartReloadsFiguresWithoutRepeatingTheTicker() {
        ActivityController<TaskCenterActivity> controller = openTaskCenter();
        TaskCenterActivity a = controller.get();
        server.data().getJSONObject("user").getJSONObject("task").getJSONObject("users")
                .getJSONObject("100001").put("money", "80.00");
        controller.pause().stop().restart().start().resume();
        TextView money = a.findViewById(R.id.tv_money);
        await(() -> "80.00元".equals(money.getText().toString()));
        assertEquals(80, a.<IndicatorSeekBar>findViewById(R.id.percent_indicator).getProgress());
        assertEquals(3, a.<ViewFlipper>findViewById(R.id.viewflipper).getChildCount());
    }

    /**
     * Opens the VIP shop directly with mode 1, type 1 and canHave true, as the first VIP row
     * would.
     */
    @Test
    public void vipShopListsTheLevelsGoodsAndTheToolbarTurnsOpaque() {
        login("100001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipShopListActivity.class)
                .putExtra("mode", 1).putExtra("type", 1).putExtra("canHave", true);
        VipShopListActivity a = Robolectric.buildActivity(VipShopListActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.refreshView);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the item
        // count alone is not enough before reading row views.
        await(() -> rv.getAdapter().getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);
        TextView name = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name);
        assertEquals("纯棉宽松圆领T恤", name.getText().toString());
        TextView level = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_level);
        assertEquals("主任", level.getText().toString());

        // Tapping the first row opens the goods detail with that item's product id as a string
        // extra.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent goods = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1002", goods.getStringExtra("productId"));

        TextView title = a.findViewById(R.id.textv_title);
        // The title starts fully transparent. Collapsing the app bar without animation and then
        // idling the looper must bring the title text and the toolbar background to full alpha
        // 255.
        assertEquals(0, Color.alpha(title.getCurrentTextColor()));
        a.<AppBarLayout>findViewById(R.id.app_bar).setExpanded(false, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(255, Color.alpha(title.getCurrentTextColor()));
        assertEquals(255, a.findViewById(R.id.toolbar).getBackground().getAlpha());
    }
}
