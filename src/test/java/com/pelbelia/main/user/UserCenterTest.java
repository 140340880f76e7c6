/*
 * Tests the user-center view holder, mounted inside an unrelated host activity. It checks the
 * figures from the server, the order or shop menu chosen by account, the screens each entry opens,
 * and what happens when a login has expired. open sets up the host, creates the holder over
 * android.R.id.content, adds it to that parent, subscribes it to the activity lifecycle and loads
 * its data. It stores host and holder in fields that every helper reads, so each test calls open
 * before using them. tapGrid, tap and target turn a grid cell or a view tap into the started
 * intent or its class name.
 */
package com.pelbelia.main.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelbelia.AppTest;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.CaptureActivity2;
import com.pelbelia.main.activity.EditProfileActivity;
import com.pelbelia.main.activity.InvitationActivity;
import com.pelbelia.main.activity.MoreActivity;
import com.pelbelia.main.activity.MyOrderActivity;
import com.pelbelia.main.activity.MyRecommendActivity;
import com.pelbelia.main.activity.WalletDetailsActivity;
import com.pelbelia.main.activity.WxLoginActivity;
import com.pelbelia.main.aftersale.After_sale_Activity;
import com.pelbelia.main.evaluate.MerchantEvaluateListActivity;
import com.pelbelia.main.evaluate.My_EvaluateActivity;
import com.pelbelia.main.live.goods.GoodsOrderActivity;
import com.pelbelia.main.shop.GoodsUploadActivity;
import com.pelbelia.main.shop.MyShopGoodsActivity;
import com.pelbelia.main.views.UserCenterMerchantViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The "me" tab, hosted here by a plain screen of the app.
 */
public class UserCenterTest extends AppTest {

    /**
     * Assigned by open on every run; textView, tapGrid and tap look views up through this host.
     */
    private EditProfileActivity host;
    private UserCenterMerchantViewHolder holder;

    private ActivityController<EditProfileActivity> open() {
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        host = controller.get();
        // The holder's parent is the activity's content frame, which is why the holder's views are
        // found through host.findViewById.
        holder = new UserCenterMerchantViewHolder(host, (ViewGroup) host.findViewById(android.R.id.content));
        holder.addToParent();
        // Called before loadData. Later, the expired-login test reaches the holder only through
        // the host's lifecycle.
        holder.subscribeActivityLifeCycle();
        holder.loadData();
        return controller;
    }

    private TextView textView(int id) {
        return host.findViewById(id);
    }

    private Intent tapGrid(int gridId, int position) {
        GridView grid = host.findViewById(gridId);
        // Builds the cell view from the adapter and passes the position as both position and id,
        // so the grid's item-click listener runs without a layout pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(host).getNextStartedActivity();
    }

    private Intent tap(int id) {
        // Runs a second of queued main-looper work before the tap; the result is null when the tap
        // started nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Account 100001 gets the order menu: five cells in five columns, plus three user cells. The
     * wallet, red-packet and coupon fields show the server's strings unchanged.
     */
    @Test
    public void buyerSeesFiguresAndTheOrderMenu() {
        login("100001");
        open();
        // The name switching to the server's value shows that loadData's answer was applied.
        await(() -> textView(R.id.tv_name).getText().toString().equals("小鹿"));
        assertEquals("ID：100001", textView(R.id.tv_id).getText().toString());
        assertEquals("520.00", textView(R.id.tv_wallet).getText().toString());
        assertEquals("1200", textView(R.id.tv_redPacket).getText().toString());
        assertEquals("100.00", textView(R.id.tv_quan).getText().toString());
        assertEquals("浩瀚大海ID：HH880001", textView(R.id.tv_otherId).getText().toString());
        assertEquals("主任", textView(R.id.tv_identity).getText().toString());
        assertEquals("我的订单", textView(R.id.tv_merchantCenter).getText().toString());
        GridView orders = host.findViewById(R.id.gv_merchant);
        assertEquals(5, orders.getAdapter().getCount());
        assertEquals(5, orders.getNumColumns());
        assertEquals(3, host.<GridView>findViewById(R.id.gv_user).getAdapter().getCount());

        // Order cell 1 opens the order list with userType 2 and orderType 1. Cells 3 and 4 open
        // the evaluation and after-sale screens, and the three user cells open invitation,
        // recommendation and profile editing.
        Intent toSend = tapGrid(R.id.gv_merchant, 1);
        assertEquals(GoodsOrderActivity.class.getName(), target(toSend));
        assertEquals(2, toSend.getIntExtra("userType", 0));
        assertEquals(1, toSend.getIntExtra("orderType", -1));
        assertEquals(My_EvaluateActivity.class.getName(), target(tapGrid(R.id.gv_merchant, 3)));
        assertEquals(After_sale_Activity.class.getName(), target(tapGrid(R.id.gv_merchant, 4)));
        assertEquals(InvitationActivity.class.getName(), target(tapGrid(R.id.gv_user, 0)));
        assertEquals(MyRecommendActivity.class.getName(), target(tapGrid(R.id.gv_user, 1)));
        assertEquals(EditProfileActivity.class.getName(), target(tapGrid(R.id.gv_user, 2)));
    }

    /**
     * Account 100002 gets the merchant center: four shop cells in four columns and four user
     * cells, and its missing other ID shows the placeholder text.
     */
    @Test
    public void merchantSeesTheShopMenu() {
        login("100002");
        open();
        await(() -> textView(R.id.tv_merchantCenter).getText().toString().equals("商家中心"));
        assertEquals("浩瀚大海ID：暂无", textView(R.id.tv_otherId).getText().toString());
        GridView shop = host.findViewById(R.id.gv_merchant);
        assertEquals(4, shop.getAdapter().getCount());
        assertEquals(4, shop.getNumColumns());
        assertEquals(4, host.<GridView>findViewById(R.id.gv_user).getAdapter().getCount());

        assertEquals(MyShopGoodsActivity.class.getName(), target(tapGrid(R.id.gv_merchant, 0)));
        assertEquals(GoodsUploadActivity.class.getName(), target(tapGrid(R.id.gv_merchant, 1)));
        // Shop orders are opened with userType 1, while this account's own orders from the user
        // grid use userType 2.
        Intent shopOrders = tapGrid(R.id.gv_merchant, 2);
        assertEquals(GoodsOrderActivity.class.getName(), target(shopOrders));
        assertEquals(1, shopOrders.getIntExtra("userType", 0));
        assertEquals(MerchantEvaluateListActivity.class.getName(), target(tapGrid(R.id.gv_merchant, 3)));
        Intent myOrders = tapGrid(R.id.gv_user, 0);
        assertEquals(MyOrderActivity.class.getName(), target(myOrders));
        assertEquals(2, myOrders.getIntExtra("userType", 0));
    }

    @Test
    public void entriesOpenTheirScreens() {
        login("100002");
        // Camera and storage are granted first; with them, the scan tap is expected to start the
        // capture screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        await(() -> textView(R.id.tv_merchantCenter).getText().toString().equals("商家中心"));

        assertEquals(WalletDetailsActivity.class.getName(), target(tap(R.id.ll_wallet)));
        // The red-packet entry carries Points 1 and the profit entry FindType 5. The level link is
        // a page on the configured host with type 2.
        assertEquals(1, tap(R.id.ll_redPacket).getIntExtra("Points", 0));
        assertEquals(5, tap(R.id.ll_profit).getIntExtra("FindType", 0));
        assertEquals(MoreActivity.class.getName(), target(tap(R.id.img_setting)));
        assertEquals(CommonAppConfig.HOST + "/index.php?g=Appapi&m=PreferredShop&a=userGrade&type=2",
                tap(R.id.tv_look).getStringExtra("url"));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(R.id.img_scan).performClick();
        // The scan is started for a result with the capture screen's own request code and merchant
        // id "1" as a string extra.
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CaptureActivity2.class.getName(), target(scan.intent));
        assertEquals(CaptureActivity2.REQUEST_CODE, scan.requestCode);
        assertEquals("1", scan.intent.getStringExtra("merchantId"));
    }

    @Test
    public void expiredLoginLogsOutAndTheEntriesThenOpenLogin() {
        // The stored login has a token the server does not accept. The holder must log out,
        // clearing both the session flag and the saved login_user, after which the wallet entry
        // opens the login screen instead.
        CommonAppConfig.getInstance().setLoginInfo("100001", "expired", false);
        SpUtil.getInstance().setStringValue("login_user", "13800000001");
        ActivityController<EditProfileActivity> controller = open();
        await(() -> !CommonAppConfig.getInstance().isLogin());
        assertNull(SpUtil.getInstance().getStringValue("login_user"));
        assertEquals(WxLoginActivity.class.getName(), target(tap(R.id.ll_wallet)));

        // 重新登录后回到此页会重新加载
        login("100001");
        controller.pause().stop().restart().start().resume();
        await(() -> textView(R.id.tv_name).getText().toString().equals("小鹿"));
        assertTrue(CommonAppConfig.getInstance().isLogin());
        // The logout and the relogin must not finish the host activity.
        assertFalse(host.isFinishing());
    }
}
