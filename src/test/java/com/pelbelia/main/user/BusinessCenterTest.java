/*
 * Robolectric tests of the business center screen. When logged in, its goods layout fills with
 * three rows from the mock server, each price carries the voucher unit, and a tap opens the goods
 * screen for that product; when logged out, the screen shows a toast and finishes.
 */
package com.pelbelia.main.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.AppTest;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.BusinessCenterActivity;
import com.pelbelia.main.live.GoodsInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BusinessCenterTest extends AppTest {

    @Test
    public void goodsAreListedAndATapOpensTheGoodsPage() {
        login("100001");
        BusinessCenterActivity a = Robolectric.buildActivity(BusinessCenterActivity.class).setup().get();
        LinearLayout goods = a.findViewById(R.id.ll_goods);
        // The rows are views added directly to a LinearLayout, so the test waits on its child
        // count rather than on an adapter.
        await(() -> goods.getChildCount() == 3);
        View first = goods.getChildAt(0);
        assertEquals("有机红富士苹果 5斤装", first.<TextView>findViewById(R.id.tv_name).getText().toString());
        assertEquals("2.00 提货券", first.<TextView>findViewById(R.id.tv_price).getText().toString());
        // The first row shows 2.00 and the third shows 3, so prices are not forced to one number
        // of decimals.
        assertEquals("3 提货券", goods.getChildAt(2).<TextView>findViewById(R.id.tv_price).getText().toString());

        // The second row carries product 1008.
        goods.getChildAt(1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1008", intent.getStringExtra("productId"));
    }

    @Test
    public void loggedOutItToastsAndCloses() {
        // No login happens here, so the screen's request goes out without a user and the screen
        // finishes itself.
        BusinessCenterActivity a = Robolectric.buildActivity(BusinessCenterActivity.class).setup().get();
        await(a::isFinishing);
        assertEquals("登录信息失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
