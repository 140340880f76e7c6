/*
 * Opens LiveShopActivity by resolving its implicit action through the package manager. It then
 * waits for the goods the mock server returns for the room and checks the rendered rows and the
 * tap that opens the goods page. It also checks the answer for a room the server does not know.
 */
package com.pelbelia.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelbelia.AppTest;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop of a live room, opened by its implicit action: the room's goods, a tap opens the
 * goods page.
 */
public class LiveShopTest extends AppTest {

    private LiveShopActivity open(String roomId) {
        Intent intent = new Intent("com.hfc.hanfang.live.shopGoods").putExtra("roomId", roomId);
        // Resolving the action and asserting the resolved class checks that the manifest maps this
        // action to LiveShopActivity.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(LiveShopActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LiveShopActivity.class, intent).setup().get();
    }

    private View row(RecyclerView rv, int p) {
        // An exact 1080x20000 layout binds every goods row before its view holder is looked up;
        // without it the lookup returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
        assertNotNull("no row " + p, holder);
        return holder.itemView;
    }

    @Test
    public void showsRoomGoodsAndOpensGoodsPage() {
        login("100001");
        LiveShopActivity activity = open("2004");
        RecyclerView rv = ((CommonRefreshView) activity.findViewById(R.id.refreshView)).getRecyclerView();
        await(() -> rv.getAdapter().getItemCount() == 2);
        // The room id from the intent extra must be sent to the server as the roomId parameter.
        assertEquals("2004", server.requests("Main.getLiveShopGoods").get(0).param("roomId"));
        View shoes = row(rv, 0);
        assertEquals("轻便透气跑步鞋", ((TextView) shoes.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("¥199.00", ((TextView) shoes.findViewById(R.id.tv_price)).getText().toString());
        // The first row keeps tv_button hidden.
        assertEquals(View.GONE, shoes.findViewById(R.id.tv_button).getVisibility());
        // points and money both shown for a goods that costs both
        View cup = row(rv, 1);
        assertEquals("200积分 + ", ((TextView) cup.findViewById(R.id.tv_integer)).getText().toString());

        // Tapping a row must start GoodsInfoActivity with that goods' id as productId.
        cup.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("productId"));
    }

    @Test
    public void unknownRoomSaysSo() {
        LiveShopActivity activity = open("9999");
        // The server's error arrives as a toast, and the list stays empty.
        await(() -> "直播间不存在".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView rv = ((CommonRefreshView) activity.findViewById(R.id.refreshView)).getRecyclerView();
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
