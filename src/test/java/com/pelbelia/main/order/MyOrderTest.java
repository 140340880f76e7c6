/*
 * Drives the buyer's order list under Robolectric against the mock server and checks both what the
 * screen shows and what each button changes on the server. Every test first calls open, which logs
 * in buyer 100001, starts GoodsOrderActivity on one status tab and waits until the list holds the
 * expected number of rows. After that, button reads a view of row 0, so every action step works on
 * the first order of the current tab. Results are read back with order and server.data, so the
 * assertions check the stored order as well as the screen.
 */
package com.pelbelia.main.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.R;
import com.pelbelia.main.aftersale.After_sale_Activity;
import com.pelbelia.main.live.goods.AddressListActivity;
import com.pelbelia.main.live.goods.GoodsOrderActivity;
import com.pelbelia.main.live.goods.OrderDetailsActivity;
import com.pelbelia.main.live.goods.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders: the status tabs with their lists from the server, and each order's buttons.
 * The buyer (100001) holds 5001 待付款, 5002 待收货 (shipped) and 5003 已完成.
 */
public class MyOrderTest extends OrderTestBase {

    /**
     * Set by open and reused by every later step, so a test must call open before using mActivity,
     * mList or button.
     */
    private GoodsOrderActivity mActivity;
    /**
     * The RecyclerView inside the refreshView wrapper; its adapter's item count is what each wait
     * polls after a tab change or action.
     */
    private RecyclerView mList;

    /** The buyer's orders, opened on one tab as the user centre does. */
    private void open(int orderType, int count) {
        login("100001");
        // userType 2 and orderType choose the opening tab: -1 shows all orders (3 rows), 0 the
        // unpaid ones (1 row) and 2 the shipped ones (1 row).
        Intent intent = new Intent().putExtra("userType", 2).putExtra("orderType", orderType);
        mActivity = Robolectric.buildActivity(GoodsOrderActivity.class, intent).setup().get();
        mList = ((CommonRefreshView) mActivity.findViewById(R.id.refreshView)).getRecyclerView();
        // Loading from the server is asynchronous, so open returns only once the adapter reports
        // the expected count.
        await(() -> mList.getAdapter().getItemCount() == count);
    }

    private TextView button(int id) {
        // Always row 0: on the unpaid and shipped tabs this is the test's only order.
        return row(mList, 0).findViewById(id);
    }

    @Test
    public void tabsShowTheOrdersOfTheirState() {
        open(-1, 3);
        // newest first
        assertEquals("待收货", text(row(mList, 0).findViewById(R.id.tv_order_status)));
        assertEquals("待付款", text(row(mList, 1).findViewById(R.id.tv_order_status)));
        assertEquals("已完成", text(row(mList, 2).findViewById(R.id.tv_order_status)));
        // Row 1 is 5001, with one item and 8.00 freight, the same freight OrderPayTest adds to the
        // 79.00 price.
        assertTrue(text(row(mList, 1).findViewById(R.id.tv_count)).startsWith("共1件商品 运费¥8.00"));
        int red = mActivity.getResources().getColor(R.color.color_d1);
        // The selected tab's text takes color_d1; the same check after the next tap shows the
        // colour moving to the tapped tab.
        assertEquals(red, ((TextView) mActivity.findViewById(R.id.tv_all)).getCurrentTextColor());

        tap(mActivity.findViewById(R.id.tv_receiving));
        // The receiving tab keeps only 5002, the one shipped order.
        await(() -> mList.getAdapter().getItemCount() == 1);
        assertEquals(red, ((TextView) mActivity.findViewById(R.id.tv_receiving)).getCurrentTextColor());
        assertEquals("待收货", text(row(mList, 0).findViewById(R.id.tv_order_status)));
        tap(mActivity.findViewById(R.id.tv_send));
        // No order is waiting to ship yet, so this tab is empty; after the wallet payment in
        // OrderPayTest the same tab shows one row.
        await(() -> mList.getAdapter().getItemCount() == 0);

        // the right button leads to the buyer's after-sale screen; a row to its details
        tap(mActivity.findViewById(R.id.tv_right));
        started(mActivity, After_sale_Activity.class);
        tap(mActivity.findViewById(R.id.tv_all));
        // Back on all orders before a row is tapped, so row 0 is 5002 again.
        await(() -> mList.getAdapter().getItemCount() == 3);
        tap(row(mList, 0));
        Intent details = started(mActivity, OrderDetailsActivity.class);
        assertEquals("5002", details.getStringExtra("orderId"));
        // orderStatus 2 is the same value the shipped tab passes as its orderType.
        assertEquals(2, details.getIntExtra("orderStatus", -1));
    }

    @Test
    public void unpaidOrderIsCancelledOrPaid() {
        // Tab 0 holds only 5001, so the buttons below act on the unpaid order.
        open(0, 1);
        assertEquals("取消订单", text(button(R.id.tv_btn1)));
        tap(button(R.id.tv_btn2));
        // The pay button passes the order's order_sn, not its order_id.
        assertEquals("202405015001", started(mActivity, OrderPayActivity.class).getStringExtra("order"));

        // 修改地址: Beijing -> Shenzhen, where the freight is free
        tap(button(R.id.tv_btn3));
        Intent intent = started(mActivity, AddressListActivity.class);
        // Robolectric records the start but does not launch the screen, so the recorded intent is
        // replayed into a new AddressListActivity.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        LinearLayout rows = list.findViewById(R.id.ll_address);
        await(() -> rows.getChildCount() == 3);
        tap(rows.getChildAt(0));
        // Picking a row sends the change, and the list closes once the server accepts it; the
        // server then recomputes the freight from 8.00 to 0.00.
        await(list::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", order("5001").getString("address_id"));
        assertEquals("0.00", order("5001").getString("freight"));

        tap(button(R.id.tv_btn1));
        // Cancelling asks first, and btn_confirm in the latest dialog confirms.
        tapDialog(R.id.btn_confirm);
        // A cancelled order leaves the unpaid tab, which is then empty.
        await(() -> mList.getAdapter().getItemCount() == 0);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Status 4 is stored for the cancelled order.
        assertEquals(4, order("5001").getIntValue("status"));
        // Goods index 2 ends at 151 in stock, one more than the 150 the goods page shows for
        // product 1003.
        assertEquals(151, server.data().getJSONObject("shop").getJSONArray("goods").getJSONObject(2).getIntValue("stock"));
    }

    @Test
    public void shippedOrderIsExtendedOnceAndReceived() {
        // Tab 2 shows only 5002, the shipped order.
        open(2, 1);
        assertEquals("延长收货", text(button(R.id.tv_btn3)));
        tap(button(R.id.tv_btn3));
        tapDialog(R.id.btn_confirm);
        await(() -> "延长收货时间成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the extension on the order as receive_days.
        assertEquals(14, order("5002").getIntValue("receive_days"));
        tap(button(R.id.tv_btn3));
        tapDialog(R.id.btn_confirm);
        // A second extension is refused with a message instead of changing receive_days again.
        await(() -> "每个订单只能延长一次收货时间".equals(ShadowToast.getTextOfLatestToast()));

        tap(button(R.id.tv_btn1));
        String url = started(mActivity, WebViewActivity.class).getStringExtra("url");
        // The logistics page is a web page keyed by the order_sn.
        assertTrue(url, url.contains("a=logistics&order_sn=202405025002"));

        tap(button(R.id.tv_btn2));
        tapDialog(R.id.btn_confirm);
        await(() -> mList.getAdapter().getItemCount() == 0);
        // Confirming receipt stores status 3 and moves the order out of the shipped tab.
        assertEquals(3, order("5002").getIntValue("status"));
        tap(mActivity.findViewById(R.id.tv_complete));
        // The completed tab now holds both 5003 and 5002, hence two rows.
        await(() -> mList.getAdapter().getItemCount() == 2);
        assertEquals("评价", text(button(R.id.tv_btn2)));
        // Row 0's second button is now shown, with the 评价 text.
        assertEquals(View.VISIBLE, button(R.id.tv_btn2).getVisibility());
    }
}
