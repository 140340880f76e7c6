/*
 * Exercises OrderPayActivity against the mock server, checking the amount shown, which payment
 * rows are offered, and what each payment changes in the stored order and user balances. open
 * waits until the money text is filled or the page closes. pay taps the pay button and types into
 * the password dialog, so a test opens the page, picks a row and only then calls pay. Results are
 * read back from the server's order and user records. The deposit test also listens on the default
 * EventBus for the OtherPayEvent that each outcome posts.
 */
package com.pelbelia.main.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.event.OtherPayEvent;
import com.pelbelia.main.R;
import com.pelbelia.main.live.goods.GoodsOrderActivity;
import com.pelbelia.main.live.goods.OrderPayActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay: the wallet with the pay password (the server checks and books it), WeChat and Alipay
 * through their stand-ins that never pay, 1022 for what is already paid, the deposit path.
 */
public class OrderPayTest extends OrderTestBase {

    private static final String SN_5001 = "202405015001";//待付款, 79.00 + 8.00 运费

    private OrderPayActivity open(Intent intent) {
        OrderPayActivity a = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        // The second condition lets open return for a page that closes instead of showing an
        // amount.
        await(() -> text(a.findViewById(R.id.tv_money)).length() > 0 || a.isFinishing());
        return a;
    }

    /** Taps pay and types the password into the dialog. */
    private void pay(OrderPayActivity a, String password) {
        // No confirm button is tapped after typing: the callers only wait for a result, so setting
        // the six digits is what submits the password.
        tap(a.findViewById(R.id.tv_pay));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText(password);
    }

    @Test
    public void walletPayNeedsTheRightPassword() {
        login("100001");
        OrderPayActivity a = open(new Intent().putExtra("order", SN_5001));
        // The 79.00 goods price plus 8.00 freight gives ¥87.00.
        assertEquals("¥87.00", text(a.findViewById(R.id.tv_money)));
        assertEquals("（余额520.00）", text(a.findViewById(R.id.tv_pay_wallet)));
        // For an order payment rl_zfb stays hidden, although the deposit page offers it.
        assertEquals(View.GONE, a.findViewById(R.id.rl_zfb).getVisibility());
        assertTrue(a.findViewById(R.id.img_wallet).isSelected());

        pay(a, "111111");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the order at status 0 and the 520.00 balance untouched.
        assertEquals(0, order("5001").getIntValue("status"));
        assertEquals("520.00", server.user("100001").getString("money"));

        pay(a, "123456");
        await(a::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order("5001").getIntValue("status"));
        // The server books 520.00 − 87.00 = 433.00.
        assertEquals("433.00", server.user("100001").getString("money"));

        // the order list opens and shows the order under 待发货
        Intent list = started(a, GoodsOrderActivity.class);
        // After paying, the page starts the buyer's order list, with userType 2 as in MyOrderTest.
        assertEquals(2, list.getIntExtra("userType", 0));
        GoodsOrderActivity orders = Robolectric.buildActivity(GoodsOrderActivity.class, list).setup().get();
        CommonRefreshView refresh = orders.findViewById(R.id.refreshView);
        await(() -> refresh.getRecyclerView().getAdapter().getItemCount() == 3);
        tap(orders.findViewById(R.id.tv_send));
        // The tv_send tab, which is empty before payment in MyOrderTest, now shows the paid 5001.
        await(() -> refresh.getRecyclerView().getAdapter().getItemCount() == 1);
        View row = row(refresh.getRecyclerView(), 0);
        assertEquals("待发货", text(row.findViewById(R.id.tv_order_status)));
        assertEquals("纯棉宽松圆领T恤", text(row.findViewById(R.id.tv_goods_name)));
    }

    @Test
    public void wechatStandInAnswersUnpaid() {
        login("100001");
        OrderPayActivity a = open(new Intent().putExtra("order", SN_5001));
        tap(a.findViewById(R.id.rl_wx));
        assertTrue(a.findViewById(R.id.img_wx).isSelected());
        // With rl_wx chosen no password dialog is used: tapping pay goes straight to that
        // provider's answer.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_forget).getVisibility());
        tap(a.findViewById(R.id.tv_pay));
        await(() -> "微信支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed answer the page stays open and the order stays at status 0.
        assertFalse(a.isFinishing());
        assertEquals(0, order("5001").getIntValue("status"));
    }

    @Test
    public void alreadyPaidOrderGoesToTheList() {
        login("100001");
        OrderPayActivity a = open(new Intent().putExtra("order", SN_5001));
        // The page already shows the amount; changing the stored status now means the server sees
        // a paid order when the password arrives.
        order("5001").put("status", 1);// paid meanwhile, e.g. on another phone
        pay(a, "123456");
        // The page does not need to finish here; the test waits only until a screen is started,
        // and that screen must be the order list.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        started(a, GoodsOrderActivity.class);
        // The balance is not charged a second time.
        assertEquals("520.00", server.user("100001").getString("money"));
    }

    @Test
    public void couponOrderIsPaidWithCoupons() {
        login("100001");
        // Marks 5001 as a coupon order with 40.00 of coupons before the page loads.
        order("5001").put("is_coupons", 1);
        order("5001").put("coupons_price", "40.00");
        OrderPayActivity a = open(new Intent().putExtra("order", SN_5001));
        assertEquals("¥48.00", text(a.findViewById(R.id.tv_money)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_quan).getVisibility());
        // A coupon order shows rl_quan and hides the wallet row, so the password pays from the
        // coupon balance and money stays at 520.00 below.
        assertEquals(View.GONE, a.findViewById(R.id.rl_wallet).getVisibility());
        pay(a, "123456");
        await(a::isFinishing);
        assertEquals("52.00", server.user("100001").getString("coupons"));
        assertEquals("520.00", server.user("100001").getString("money"));
    }

    @Test
    public void forgottenPasswordOpensItsPage() {
        // a saved login, as the login screen leaves it: the page is signed for this uid
        CommonAppConfig.getInstance().setLoginInfo("100001", "token100001", true);
        // No login() here: the page reads the saved login info set just above.
        OrderPayActivity a = open(new Intent().putExtra("order", SN_5001));
        tap(a.findViewById(R.id.tv_forget));
        String url = started(a, WebViewActivity.class).getStringExtra("url");
        // The page URL carries the uid and a sign parameter.
        assertTrue(url, url.contains("a=payPassword&uid=100001&sign="));
    }

    /** The deposit: Alipay's stand-in answers unpaid, then the wallet pays it once. */
    @Test
    public void depositByAlipayThenWallet() {
        login("100001");
        // Registered before the page opens, so the events posted when each page closes are caught,
        // in order, in events.
        PayEvents subscriber = new PayEvents();
        List<OtherPayEvent> events = subscriber.events;
        EventBus.getDefault().register(subscriber);
        try {
            // PayName 2 with the two amounts opens the page as a deposit, not an order payment.
            Intent intent = new Intent().putExtra("PayName", 2).putExtra("AccountMoney", "520.00").putExtra("PayMoney", "500.00");
            OrderPayActivity a = open(intent);
            assertEquals("缴纳保证金", text(a.findViewById(R.id.tv_order)));
            tap(a.findViewById(R.id.rl_zfb));
            tap(a.findViewById(R.id.tv_pay));
            await(a::isFinishing);
            // The rl_zfb attempt closes the page and posts status 3 with a failure message,
            // charging nothing.
            assertEquals(3, events.get(0).getStatus());
            assertEquals("支付失败", events.get(0).getMsg());
            assertEquals("520.00", server.user("100001").getString("money"));

            // The same intent opens a second page, because the first one has finished.
            OrderPayActivity b = open(intent);
            tap(b.findViewById(R.id.rl_wallet));
            pay(b, "123456");
            await(b::isFinishing);
            assertEquals(1, events.get(1).getStatus());
            // 520.00 − 500.00 = 20.00.
            assertEquals("20.00", server.user("100001").getString("money"));
            // Only the wallet payment left a live_pays record; the failed attempt left none.
            assertEquals(1, server.data().getJSONObject("order").getJSONArray("live_pays").size());
        } finally {
            // The default bus is process-wide, so unregistering in finally keeps this subscriber
            // out of later tests even when an assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class PayEvents {
        final List<OtherPayEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(OtherPayEvent e) {
            events.add(e);
        }
    }
}
