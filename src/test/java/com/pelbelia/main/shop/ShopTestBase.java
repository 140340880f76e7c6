package com.pelbelia.main.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.AppTest;

import java.time.Duration;

/**
 * Helpers of the shop tests: the server's clock moved on, the next screen opened, list rows.
 */
public abstract class ShopTestBase extends AppTest {

    /** As if the server's clock went on by seconds: every activity and flash-sale slot comes nearer. */
    protected void clockForward(long seconds) {
        JSONObject shop = server.data().getJSONObject("shop");
        for (String key : new String[]{"activities", "seckill"}) {
            JSONArray list = shop.getJSONArray(key);
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.getJSONObject(i);
                o.put("start", o.getLongValue("start") - seconds);
                o.put("end", o.getLongValue("end") - seconds);
            }
        }
    }

    /** The screen that activity opened last, checked to be of class cls. */
    protected Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        // an implicit intent goes to the screen its action resolves to
        ComponentName target = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(activity.getPackageManager());
        assertEquals(cls.getName(), target.getClassName());
        return intent;
    }

    /** The laid-out row of adapter position p. */
    protected View row(RecyclerView rv, int p) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
        assertNotNull("no row " + p, holder);
        return holder.itemView;
    }

    /** Lets seconds of the app's clock pass on the main thread. */
    protected static void idle(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** "HH:mm:ss" or "d天 HH:mm:ss" in seconds. */
    protected static long seconds(CharSequence text) {
        String s = text.toString();
        long days = 0;
        if (s.contains("天")) {
            days = Long.parseLong(s.substring(0, s.indexOf('天')));
            s = s.substring(s.indexOf('天') + 1).trim();
        }
        String[] p = s.split(":");
        return days * 86400 + Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }
}
