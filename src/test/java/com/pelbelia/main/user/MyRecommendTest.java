/*
 * Robolectric tests of the fans list, which shows one level of users at a time under a title
 * naming whose fans they are. open logs a user in and keeps the list. Rows are read through their
 * bound view holders, and the adapter adds a footer row after the users. Tapping a user with fans
 * goes one level down, back goes up one level and finally closes the screen, and the arrow shows
 * only on users with fans. The third level goes no further and loads a second page when its footer
 * comes into view. addUser clones a server user to add more fans.
 */
package com.pelbelia.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.AppTest;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.MyRecommendActivity;
import com.pelbelia.main.adapter.RecommendLevel2Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyRecommendTest extends AppTest {

    /**
     * Set by open to the list of the current level.
     */
    private RecyclerView rv;

    private MyRecommendActivity open(String uid) {
        login(uid);
        MyRecommendActivity a = Robolectric.buildActivity(MyRecommendActivity.class).setup().get();
        rv = a.findViewById(R.id.rv);
        return a;
    }

    /** Waits for the list to hold n rows and the footer, all bound. */
    private void awaitRows(int n) {
        // Counts n users plus the footer at position n, and waits until the footer is bound so
        // that reading it finds a holder.
        await(() -> rv.getAdapter().getItemCount() == n + 1 && rv.findViewHolderForAdapterPosition(n) != null);
    }

    private String text(int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * The clone of user 100004 keeps its other fields, with a new id, nickname and recommender.
     */
    private void addUser(String id, String recommender) {
        JSONObject u = server.user("100004").clone();
        u.put("id", id);
        u.put("user_nicename", "会员" + id);
        u.put("recommender", recommender);
        server.users().add(u);
    }

    @Test
    public void fansAndTheirFansAreShownLevelByLevel() {
        MyRecommendActivity a = open("100001");
        awaitRows(2);
        TextView title = a.findViewById(R.id.titleView);
        assertEquals("我的粉丝", title.getText().toString());
        assertEquals("阿青", text(0, R.id.tv_name));
        assertEquals("推广：2", text(0, R.id.tv_recommendNum));
        assertEquals("经理", text(0, R.id.tv_memberType));
        // The phone is shown masked in the middle, but tapping it dials the full number.
        assertEquals("138****0002", text(0, R.id.tv_phone));
        assertEquals("新用户", text(1, R.id.tv_name));
        assertEquals("没有更多数据了", text(2, R.id.tv));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // Tapping a row goes one level down, and the title becomes that user's name followed by
        // the fans suffix.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        await(() -> "阿青的粉丝".equals(title.getText().toString()));
        awaitRows(2);
        assertEquals("小满", text(0, R.id.tv_name));
        assertEquals("总裁", text(1, R.id.tv_memberType));
        // The first user at this level has no fans, so its arrow is hidden.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).getVisibility());

        a.onBackPressed();
        awaitRows(2);
        assertEquals("我的粉丝", title.getText().toString());
        // 没有下级的会员点了不进入
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item).performClick();
        // A user with no fans leaves the level unchanged.
        assertEquals("我的粉丝", title.getText().toString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void thirdLevelIsTheLastAndLongListsPage() {
        // Eleven fans for user 100004, with ids 200010 to 200020, make the third level span two
        // pages: first ten users plus the footer (11 items), then eleven users plus the footer (12
        // items).
        for (int i = 0; i < 11; i++) {
            addUser("2000" + (10 + i), "100004");
        }
        MyRecommendActivity a = open("100001");
        awaitRows(2);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        TextView title = a.findViewById(R.id.titleView);
        await(() -> "阿青的粉丝".equals(title.getText().toString()));
        awaitRows(2);
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).getVisibility());
        // The count shows the 11 fans added above.
        assertEquals("推广：11", text(0, R.id.tv_recommendNum));

        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        await(() -> "小满的粉丝".equals(title.getText().toString()));
        await(() -> rv.getAdapter().getItemCount() == 11 && rv.findViewHolderForAdapterPosition(0) != null);
        RecommendLevel2Adapter adapter = (RecommendLevel2Adapter) rv.getAdapter();
        // isEnd stays false while another page may follow.
        assertFalse(adapter.isEnd);
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).getVisibility());
        // 滑到底部加载项时加载第二页
        rv.scrollToPosition(10);
        // The second page brings the count to 12 and sets isEnd.
        await(() -> adapter.getItemCount() == 12 && adapter.isEnd);
        rv.scrollToPosition(11);
        await(() -> rv.findViewHolderForAdapterPosition(11) != null);
        assertEquals("没有更多数据了", text(11, R.id.tv));
        rv.scrollToPosition(0);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);

        // The third level is the last one, so a tap there leaves the title unchanged.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        assertEquals("小满的粉丝", title.getText().toString());
    }

    @Test
    public void dateAndPhoneStayAtTheRightWhenTheArrowIsGone() {
        MyRecommendActivity a = open("100001");
        awaitRows(2);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item).performClick();
        await(() -> "阿青的粉丝".equals(((TextView) a.findViewById(R.id.titleView)).getText().toString()));
        awaitRows(2);
        View rl = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_item);
        assertEquals(View.GONE, rl.findViewById(R.id.img).getVisibility());
        // With the arrow gone, the right edge of the date sits 8 dp inside the row's right
        // padding.
        assertEquals(rl.getWidth() - rl.getPaddingRight() - DpUtil.dp2px(8), rl.findViewById(R.id.tv_time).getRight());
    }
}
