/*
 * Drives GoodsPayInfoActivity for a product id and quantity, using helpers from OrderTestBase to
 * read text, tap views, and fetch started intents and stored orders. Address changes go through a
 * real AddressListActivity or AddressActivity. Their result intent is handed back with
 * receiveResult, and the purchase screen then asks the server for the freight again. A successful
 * submit finishes the screen and starts OrderPayActivity with the order number, which is used to
 * look the order up in the server data.
 */
package com.pelbelia.main.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.main.R;
import com.pelbelia.main.live.goods.AddressActivity;
import com.pelbelia.main.live.goods.AddressListActivity;
import com.pelbelia.main.live.goods.GoodsPayInfoActivity;
import com.pelbelia.main.live.goods.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Confirm purchase: goods, price, address and freight from the server; another address picked
 * from the list re-asks the freight; submit makes the order and opens the payment.
 */
public class GoodsPayInfoTest extends OrderTestBase {

    private GoodsPayInfoActivity open(String productId, String num) {
        // The product id is passed under both productId and ID.
        Intent intent = new Intent().putExtra("productId", productId).putExtra("productNum", num).putExtra("ID", productId);
        GoodsPayInfoActivity a = Robolectric.buildActivity(GoodsPayInfoActivity.class, intent).setup().get();
        // Returns once the goods text has arrived or the screen has closed itself, which is how
        // the sold-out case ends.
        await(() -> text(a.findViewById(R.id.tv_content)).length() > 0 || a.isFinishing());
        return a;
    }

    /** Taps the address row, picks row i of the list opened, and hands the pick back. */
    private void pickAddress(GoodsPayInfoActivity a, int i) {
        tap(a.findViewById(R.id.rl_address));
        Intent intent = started(a, AddressListActivity.class);
        ActivityController<AddressListActivity> c = Robolectric.buildActivity(AddressListActivity.class, intent);
        AddressListActivity list = c.get();
        // The calling activity is set before setup, so the list is created as if the purchase
        // screen had started it for a result, and a tapped row then sets RESULT_OK with the pick.
        shadowOf(list).setCallingActivity(new ComponentName(a, GoodsPayInfoActivity.class));
        c.setup();
        LinearLayout rows = list.findViewById(R.id.ll_address);
        await(() -> rows.getChildCount() > 0);
        tap(rows.getChildAt(i));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Delivering the list's result intent to the purchase screen triggers the freight request
        // that the callers await.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    @Test
    public void buyTwoPiecesToAnotherAddress() {
        login("100001");
        GoodsPayInfoActivity a = open("1001", "2");
        assertEquals("有机红富士苹果 5斤装", text(a.findViewById(R.id.tv_content)));
        assertEquals("x2", text(a.findViewById(R.id.tv_num)));
        assertEquals("小鹿", text(a.findViewById(R.id.tv_name)));
        assertEquals("广东省 深圳市 南山区科技园路1号", text(a.findViewById(R.id.tv_address)));
        assertEquals("0.00", text(a.findViewById(R.id.tv_freight)));
        assertEquals("¥79.80", text(a.findViewById(R.id.tv_pay_money)));

        // Beijing: 8.00 for the first piece, 2.00 for the second
        pickAddress(a, 1);
        // Freight for two pieces is 8.00 + 2.00 = 10.00, and the total rises from 79.80 to 89.80.
        await(() -> "10.00".equals(text(a.findViewById(R.id.tv_freight))));
        // The phone is shown masked.
        assertEquals("138****0001", text(a.findViewById(R.id.tv_phone)));
        assertEquals("北京市 北京市 朝阳区建国路88号", text(a.findViewById(R.id.tv_address)));
        assertEquals("¥89.80", text(a.findViewById(R.id.tv_pay_money)));

        ((EditText) a.findViewById(R.id.et_other)).setText("请尽快发货");
        tap(a.findViewById(R.id.tv_submit));
        await(a::isFinishing);
        String sn = started(a, OrderPayActivity.class).getStringExtra("order");
        JSONObject o = orderBySn(sn);
        assertEquals(0, o.getIntValue("status"));
        assertEquals(2, o.getIntValue("num"));
        assertEquals("2", o.getString("address_id"));
        assertEquals("10.00", o.getString("freight"));
        assertEquals("请尽快发货", o.getString("remark"));
        // Reads the stock of the first goods entry in the shop data, which must show 198 once the
        // order is made.
        assertEquals(198, server.data().getJSONObject("shop").getJSONArray("goods").getJSONObject(0).getIntValue("stock"));
    }

    @Test
    public void addressOutsideDeliveryIsRefused() {
        login("100001");
        GoodsPayInfoActivity a = open("1001", "1");
        pickAddress(a, 1);
        // One piece to the same address costs 8.00. Address 2 then gets a freight of 0.00, and the
        // submit is refused on the spot with a toast.
        await(() -> "8.00".equals(text(a.findViewById(R.id.tv_freight))));
        pickAddress(a, 2);
        await(() -> "0.00".equals(text(a.findViewById(R.id.tv_freight))));
        assertEquals("西藏自治区 拉萨市 城关区北京中路8号", text(a.findViewById(R.id.tv_address)));
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("收货地址不在配送范围", ShadowToast.getTextOfLatestToast());
        // No order exists under the number checked.
        assertNull(order("5004"));
    }

    @Test
    public void withoutAddressOneIsAdded() {
        // User 100003 has no address yet, so submit is refused until one is added.
        login("100003");
        GoodsPayInfoActivity a = open("1003", "1");
        assertEquals("暂无地址", text(a.findViewById(R.id.tv_name)));
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        tap(a.findViewById(R.id.rl_address));
        Intent intent = started(a, AddressActivity.class);
        AddressActivity add = Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("王五");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1380000");
        ((EditText) add.findViewById(R.id.et_province)).setText("浙江省");
        ((EditText) add.findViewById(R.id.et_city)).setText("杭州市");
        ((EditText) add.findViewById(R.id.et_address)).setText("西湖区1号");
        tap(add.findViewById(R.id.tv_save));
        // A seven-digit phone is refused before anything is saved.
        await(() -> "手机号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.et_phone)).setText("13800000003");
        tap(add.findViewById(R.id.tv_save));
        await(add::isFinishing);
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        await(() -> "6.00".equals(text(a.findViewById(R.id.tv_freight))));
        assertEquals("王五", text(a.findViewById(R.id.tv_name)));
        // The new address is appended at index 4 of the server's address list and belongs to the
        // logged-in user.
        assertEquals("100003", server.data().getJSONObject("order").getJSONArray("addresses").getJSONObject(4).getString("uid"));
    }

    @Test
    public void crossBorderGoodsNeedsIdCard() {
        login("100001");
        GoodsPayInfoActivity a = open("1002", "1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_idCard).getVisibility());
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("购买跨境商品需填写身份证信息", ShadowToast.getTextOfLatestToast());

        tap(a.findViewById(R.id.rl_idCard));
        // Idling the main looper lets the dialog fragment's transaction run, so findFragmentByTag
        // can find it.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("IdCardInputDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.et_idCard)).setText("11010119900307451X");
        dialog.getDialog().findViewById(R.id.tv_save).performClick();
        // The entered number is shown masked, keeping only its first four and last four
        // characters.
        assertEquals("身份信息：1101******451X", text(a.findViewById(R.id.tv_idCard)));
        tap(a.findViewById(R.id.tv_submit));
        await(a::isFinishing);
        String sn = started(a, OrderPayActivity.class).getStringExtra("order");
        assertEquals("11010119900307451X", orderBySn(sn).getString("id_card"));
    }

    @Test
    public void soldOutGoodsCloses() {
        login("100001");
        GoodsPayInfoActivity a = open("1006", "1");
        // open() returned because the screen finished itself: the goods has no stock left.
        assertEquals(true, a.isFinishing());
        assertEquals("库存不足，剩余0件", ShadowToast.getTextOfLatestToast());
    }
}
