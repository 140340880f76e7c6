/*
 * Checks the points mall screen against the test server's wallet data. After logging in and
 * changing one goods' price, it opens PointsMallActivity and waits for the list to load. It reads
 * the recommended goods shown in row 0 and the prices of later rows through rowText. Tapping a
 * list row and tapping the exchange button of the first recommended goods must each start
 * GoodsInfoActivity with the expected productId.
 */
package com.pelbelia.main.wallet;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.R;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.shop.PointsMallActivity;

import org.junit.Test;

public class WalletPointsMallTest extends WalletTestBase {

    @Test
    public void listsPointsGoodsUnderTheRecommendedAndATapOpensTheGoods() {
        login("100001");
        // The fifth points goods gets the whole-number price "5"; the row 5 assertion below then
        // expects its cash part to read "5元".
        wallet().getJSONArray("points_goods").getJSONObject(4).put("price", "5");
        PointsMallActivity activity = open(PointsMallActivity.class, null);
        RecyclerView rv = activity.<CommonRefreshView>findViewById(R.id.refreshView).getRecyclerView();
        // Loading is asynchronous, so the row count is polled until it reaches 7, the recommended
        // row included.
        await(() -> rv.getAdapter().getItemCount() == 7);
        // row 0: the recommended goods
        await(() -> {
            // findViewHolderForAdapterPosition gives null until the row is laid out, so it is
            // checked before itemView is read; the wait repeats until ll_goods holds two goods.
            View top = rv.findViewHolderForAdapterPosition(0) == null ? null : rv.findViewHolderForAdapterPosition(0).itemView;
            return top != null && ((LinearLayout) top.findViewById(R.id.ll_goods)).getChildCount() == 2;
        });
        View top = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, top.findViewById(R.id.ll_1).getVisibility());
        View first = ((LinearLayout) top.findViewById(R.id.ll_goods)).getChildAt(0);
        assertEquals("不锈钢保温杯 500ml", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30件剩余", ((TextView) first.findViewById(R.id.tv_surplus)).getText().toString());
        assertEquals("200积分+19.90元", ((TextView) first.findViewById(R.id.tv_price)).getText().toString());

        // the list under it
        assertEquals("有机红富士苹果 5斤装", rowText(rv, 3, R.id.tv_name));
        assertEquals("1000积分+9.90元", rowText(rv, 3, R.id.tv_price));
        assertEquals("600积分", rowText(rv, 2, R.id.tv_price));
        assertEquals("2000积分+5元", rowText(rv, 5, R.id.tv_price));

        // Row 3 is the goods with productId 1001, whose name and price were read above.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("1001", started(activity, GoodsInfoActivity.class).getStringExtra("productId"));
        // Idles the main looper for 600 ms so the second tap is not dropped by the double-tap
        // guard.
        later();
        // first is the first goods inside the recommended row, read earlier, so its exchange
        // button must open goods 1007.
        first.findViewById(R.id.tv_exchange).performClick();
        assertEquals("1007", started(activity, GoodsInfoActivity.class).getStringExtra("productId"));
    }
}
