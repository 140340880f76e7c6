/*
 * Opens GoodsInfoActivity for goods held by the mock server. The tests check the price, stock and
 * activity label it shows, and the extras it passes to GoodsPayInfoActivity when buy is tapped.
 * open waits until the name is filled or the page has finished, which covers the unknown-goods
 * case, and text reads a TextView by id. When a test needs a different stock, it edits the
 * server's goods before opening the page.
 */
package com.pelbelia.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelbelia.main.R;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.live.goods.GoodsPayInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Goods page: the goods the server holds, and the way on to the order screen.
 */
public class GoodsInfoTest extends ShopTestBase {

    private GoodsInfoActivity open(Intent intent) {
        GoodsInfoActivity a = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
        // The isFinishing branch lets unknownGoodsCloses return from open.
        await(() -> ((TextView) a.findViewById(R.id.tv_name)).length() > 0 || a.isFinishing());
        return a;
    }

    private static String text(GoodsInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void implicitActionShowsGoodsAndBuyOpensOrder() {
        // the action of banner links: it must resolve to this screen
        Intent action = new Intent("com.hfc.hanfang.live.goods.details").putExtra("productId", "1003");
        // Resolving through the package manager checks the manifest filter for this action, the
        // same action the mall banner sends in MallHomeTest.
        assertEquals(GoodsInfoActivity.class.getName(), action.resolveActivity(
                RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        GoodsInfoActivity a = open(action);
        assertEquals("纯棉宽松圆领T恤", text(a, R.id.tv_name));
        assertEquals("¥79.00", text(a, R.id.tv_price));
        assertEquals("库存150件", text(a, R.id.tv_stock));
        assertEquals(View.GONE, a.findViewById(R.id.tv_act).getVisibility());

        a.findViewById(R.id.tv_buy).performClick();
        Intent order = started(a, GoodsPayInfoActivity.class);
        assertEquals("1003", order.getStringExtra("productId"));
        // With no change the quantity sent is 1, as a string.
        assertEquals("1", order.getStringExtra("productNum"));
        // ID carries the productId as well.
        assertEquals("1003", order.getStringExtra("ID"));
        // Plain goods send no ActId at all.
        assertFalse(order.hasExtra("ActId"));
    }

    @Test
    public void activityGoodsHasActivityPrice() {
        Intent intent = new Intent().putExtra("productId", "1002").putExtra("ActId", "201").putExtra("ActName", "限时抢购");
        GoodsInfoActivity a = open(intent);
        // With ActId 201 the page shows 49.90 and labels the activity with ActName.
        assertEquals("¥49.90", text(a, R.id.tv_price));
        assertEquals("限时抢购", text(a, R.id.tv_act));
        a.findViewById(R.id.tv_buy).performClick();
        assertEquals("201", started(a, GoodsPayInfoActivity.class).getStringExtra("ActId"));
    }

    @Test
    public void quantityStaysWithinStockAndGoesToTheOrder() {
        // Goods index 2 is product 1003, whose stock drops to 2 for this test.
        server.data().getJSONObject("shop").getJSONArray("goods").getJSONObject(2).put("stock", 2);
        GoodsInfoActivity a = open(new Intent().putExtra("productId", "1003"));
        a.findViewById(R.id.btn_sub).performClick();
        // Subtracting at 1 keeps the quantity at 1.
        assertEquals("1", text(a, R.id.tv_num));
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.btn_add).performClick();
        }
        // Three adds from 1 would reach 4, but the quantity stops at the stock of 2.
        assertEquals("2", text(a, R.id.tv_num));
        a.findViewById(R.id.tv_buy).performClick();
        assertEquals("2", started(a, GoodsPayInfoActivity.class).getStringExtra("productNum"));
    }

    @Test
    public void soldOutCannotBeBought() {
        GoodsInfoActivity a = open(new Intent().putExtra("productId", "1006"));
        assertEquals("已售罄", text(a, R.id.tv_buy));
        // For the sold-out product 1006, buy is relabelled and disabled.
        assertFalse(a.findViewById(R.id.tv_buy).isEnabled());
    }

    @Test
    public void unknownGoodsCloses() {
        GoodsInfoActivity a = open(new Intent().putExtra("productId", "9999"));
        // An id the server does not hold closes the page with a toast.
        assertTrue(a.isFinishing());
        assertEquals("该商品不存在或已下架", ShadowToast.getTextOfLatestToast());
    }
}
