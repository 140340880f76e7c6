/*
 * Robolectric tests of the category screen, which is opened with a type id and a type name in its
 * intent. open builds the activity and keeps the list from the refresh view. The tests wait for
 * the mock server's goods, then check three things: the header row's sub-category grid, the goods
 * rows, and where taps lead. A sub-category opens the web page, and a goods row opens the login
 * screen while logged out or the goods screen once logged in. The last test binds one holder twice
 * to check that a reused row resets its points label.
 */
package com.pelbelia.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.WxLoginActivity;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.shop.adapter.ShopTypeAdapter;
import com.pelbelia.main.shop.bean.ShoppingMallIndexBean;

import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * Category page: the type's banner and sub-categories, its goods, and their taps.
 */
public class ShopTypeTest extends ShopTestBase {

    /**
     * Set by open, and used by each test after that call.
     */
    private ShopTypeActivity mActivity;
    /**
     * Position 0 is the header with the grid; the goods start at position 1.
     */
    private RecyclerView mList;

    /**
     * TypeId selects the goods the server returns, and TypeName becomes the title.
     */
    private void open(int typeId, String name) {
        Intent intent = new Intent().putExtra("TypeId", typeId).putExtra("TypeName", name);
        mActivity = Robolectric.buildActivity(ShopTypeActivity.class, intent).setup().get();
        mList = ((CommonRefreshView) mActivity.findViewById(R.id.refreshView)).getRecyclerView();
    }

    @Test
    public void typeShowsItsGoodsAndOpensThem() {
        open(1, "美食生鲜");
        // header + the three goods of type 1
        await(() -> mList.getAdapter().getItemCount() == 4);
        assertEquals("美食生鲜", ((TextView) mActivity.findViewById(R.id.tv_title)).getText().toString());
        GridView grid = row(mList, 0).findViewById(R.id.gv_type);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("有机红富士苹果 5斤装", ((TextView) row(mList, 1).findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("手工风干牛肉干 250g", ((TextView) row(mList, 3).findViewById(R.id.tv_goods_name)).getText().toString());

        // a sub-category opens the search page for it
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The clicked item at position 1 is the sub-category with id 12 at grade 2, both of which
        // end the url.
        assertTrue(started(mActivity, WebViewActivity.class).getStringExtra("url").endsWith("&id=12&grade=2"));

        // goods: login first, then the goods page
        idle(1);
        // Row 2 is the second goods; with no user logged in, tapping it opens the login screen
        // instead of the goods.
        row(mList, 2).performClick();
        started(mActivity, WxLoginActivity.class);
        // After login, the same tap opens the goods page for product 1002.
        login("100001");
        idle(1);
        row(mList, 2).performClick();
        assertEquals("1002", started(mActivity, GoodsInfoActivity.class).getStringExtra("productId"));
    }

    @Test
    public void unknownTypeShowsEmptyList() {
        // Type 99 has no goods in the server data, so the refresh view shows its empty view and
        // the adapter holds no items.
        open(99, "无");
        await(() -> mActivity.findViewById(R.id.refreshView).findViewById(R.id.refresh_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, mList.getAdapter().getItemCount());
    }

    @Test
    public void aGoodsRowWithPointsReusedForAShopHidesThePoints() {
        // An integral value on the first goods makes row 1 show the points label.
        server.data().getJSONObject("shop").getJSONArray("goods").getJSONObject(0).put("integral", "100.00");
        open(1, "美食生鲜");
        await(() -> mList.getAdapter().getItemCount() == 4);
        ShopTypeAdapter adapter = (ShopTypeAdapter) mList.getAdapter();
        ShoppingMallIndexBean shop = new ShoppingMallIndexBean();
        // An item of type 4 appended at the end becomes position 4 (the header plus three goods)
        // and is bound as a shop.
        shop.type = 4;
        shop.shop_name = "阿青的小店";
        adapter.getList().add(shop);
        // One holder of row 1's view type is bound first to the goods with points and then to the
        // shop, which is the way the list reuses rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(mList, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_integer).getVisibility());
        adapter.bindViewHolder(holder, 4);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_integer).getVisibility());
    }
}
