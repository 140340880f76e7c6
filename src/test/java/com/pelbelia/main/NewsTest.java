/*
 * Opens the news list and news detail screens against the test server. The list shows the server's
 * news array a page at a time, and a tapped row opens NewsInfoActivity with that item's id. The
 * detail screen renders the body as HTML whose images MImageGetter loads. openList waits for the
 * first page before any test looks at rows. An unknown id must close the detail screen and show
 * the server's message as a toast.
 */
package com.pelbelia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.pelbelia.AppTest;
import com.pelbelia.main.activity.NewsActivity;
import com.pelbelia.main.activity.NewsInfoActivity;
import com.pelbelia.main.utils.MImageGetter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTest {

    private RecyclerView openList(NewsActivity activity) {
        RecyclerView rv = activity.<com.pelbelia.common.custom.CommonRefreshView>findViewById(R.id.refreshView).getRecyclerView();
        // The adapter stays empty until the first reply is bound, so callers get the list only
        // after that.
        await(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    @Test
    public void listShowsServerNewsAndPagesOnScroll() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView rv = openList(activity);
        JSONArray news = server.data().getJSONArray("news");
        // Ten rows make up the first page; scrolling 2000 px at a time asks for more until the
        // count matches the whole news array.
        assertEquals(10, rv.getAdapter().getItemCount());
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        TextView headline = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals(news.getJSONObject(0).getString("title"), headline.getText().toString());

        await(() -> {
            rv.scrollBy(0, 2000);
            return rv.getAdapter().getItemCount() == news.size();
        });
    }

    @Test
    public void tapOpensTheItemsDetail() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView rv = openList(activity);
        // The third row is scrolled into view so that its holder exists before its root is
        // clicked.
        rv.scrollToPosition(2);
        await(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_root).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), intent.getComponent().getClassName());
        String id = intent.getStringExtra("ID");
        // The ID extra is the id of the third entry in the server's news array, as a string.
        assertEquals(server.data().getJSONArray("news").getJSONObject(2).getString("id"), id);

        NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
        TextView title = info.findViewById(R.id.tv_title);
        TextView content = info.findViewById(R.id.tv_content);
        await(() -> title.getText().length() > 0);
        assertEquals(server.data().getJSONArray("news").getJSONObject(2).getString("title"), title.getText().toString());
        // The body is HTML turned into a Spanned, so its picture appears as exactly one ImageSpan.
        Spanned html = (Spanned) content.getText();
        assertTrue(html.toString().contains("感谢您对平台的支持"));
        ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // MImageGetter shows the picture (level 1) once Glide has it from the server
        await(() -> images[0].getDrawable().getLevel() == 1);
    }

    @Test
    public void unknownIdToastsServerMessageAndCloses() {
        // 999 is an id that the server's news does not contain.
        Intent intent = new Intent().putExtra("ID", "999");
        NewsInfoActivity info = Robolectric.buildActivity(NewsInfoActivity.class, intent).setup().get();
        await(info::isFinishing);
        assertEquals("该资讯不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageThatComesBeforeLayoutIsShownAtItsOwnSize() {
        Context app = RuntimeEnvironment.getApplication();
        // The TextView is new and never laid out, so there is no width to fit the drawable to;
        // once loaded, its bounds must keep the picture's 60 px width.
        Drawable image = new MImageGetter(new TextView(app), app).getDrawable(server.url("/upload/news_1.png"));
        await(() -> image.getLevel() == 1);
        assertEquals(60, image.getBounds().width());
    }
}
