package com.pelbelia.main.order;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.main.http.MainHttpUtil;

import org.junit.Test;

import java.util.function.Consumer;

/**
 * The server's order rules as the app's requests meet them: stock, activity limits, the order
 * states (cancel only before payment, receive only once shipped), balance, points.
 */
public class OrderRulesTest extends OrderTestBase {

    /** code, msg and info of one request. */
    private String[] call(Consumer<HttpCallback2> request) {
        String[] reply = new String[3];
        request.accept(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                reply[0] = String.valueOf(code);
                reply[1] = msg;
                reply[2] = info;
            }
        });
        await(() -> reply[0] != null);
        return reply;
    }

    private String[] list(Consumer<HttpCallback> request) {
        return call(cb -> request.accept(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                cb.onSuccess(code, msg, null);
            }
        }));
    }

    private String[] buy(String goods, int num, String address, String actId) {
        return call(cb -> MainHttpUtil.generateOrder(goods, String.valueOf(num), address, null, "", null, null, actId, cb));
    }

    private String[] pay(String sn, String password) {
        return call(cb -> MainHttpUtil.confirmOrder(sn, 4, password, 0, cb));
    }

    @Test
    public void stockAndActivityLimits() {
        login("100001");
        assertEquals("库存不足，剩余200件", buy("1001", 201, "1", null)[1]);
        assertEquals("该活动商品每人限购1件", buy("1005", 2, "1", "201")[1]);
        assertEquals("秒杀商品已抢完", buy("1004", 1, "1", "302")[1]);
        assertEquals("收货地址不在配送范围", buy("1001", 1, "3", null)[1]);
        assertEquals("请填写收货地址", buy("1001", 1, "4", null)[1]);// 另一个用户的地址

        String sn = JSON.parseObject(buy("1005", 1, "2", "201")[2]).getString("order");
        assertEquals("99.00", orderBySn(sn).getString("price"));
        assertEquals(59, server.data().getJSONObject("shop").getJSONArray("goods").getJSONObject(4).getIntValue("stock"));
    }

    @Test
    public void cancelOnlyBeforePaymentReceiveOnlyWhenShipped() {
        login("100001");
        assertEquals("订单未发货，无法确认收货", list(cb -> MainHttpUtil.userConfirmReceipt("5001", cb))[1]);
        assertEquals("支付成功", pay("202405015001", "123456")[1]);
        assertEquals("1022", pay("202405015001", "123456")[0]);
        assertEquals("订单已支付，无法取消", list(cb -> MainHttpUtil.userCancelOrder("5001", cb))[1]);
        assertEquals("订单未发货，无法确认收货", list(cb -> MainHttpUtil.userConfirmReceipt("5001", cb))[1]);

        order("5001").put("status", 2);// the shop ships it
        assertEquals("0", list(cb -> MainHttpUtil.userConfirmReceipt("5001", cb))[0]);
        assertEquals(3, order("5001").getIntValue("status"));
    }

    @Test
    public void balanceAndPoints() {
        login("100002");// money 80.50, points 300, pay password 654321
        String big = JSON.parseObject(buy("1004", 1, "4", null)[2]).getString("order");
        assertEquals("仓单值不足", pay(big, "654321")[1]);
        assertEquals("80.50", server.user("100002").getString("money"));

        // 200 points and 19.90 + 6.00 freight in cash
        String cup = JSON.parseObject(buy("1007", 1, "4", null)[2]).getString("order");
        assertEquals("支付密码错误", pay(cup, "123456")[1]);
        assertEquals("支付成功", pay(cup, "654321")[1]);
        assertEquals("54.60", server.user("100002").getString("money"));
        assertEquals("100", server.user("100002").getString("points"));
        assertEquals(1, orderBySn(cup).getIntValue("status"));
    }
}
