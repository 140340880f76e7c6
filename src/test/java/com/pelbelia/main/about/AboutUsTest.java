/*
 * Builds the about screen without logging in, checks the version label, then taps each listed row
 * and checks that it opens WebViewActivity with that row's page address.
 */
package com.pelbelia.main.about;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsVersionAndOpensEachRowPage() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The label carries a leading space before the V.
        assertEquals(" V 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        int[] rows = {R.id.rl_1, R.id.rl_2, R.id.rl_4, R.id.rl_5, R.id.rl_6, R.id.rl_7};
        // urls[i] is the page expected for rows[i], so both arrays must keep the same order and
        // length.
        String[] urls = {HtmlConfig.INTRODUCE, CommonAppConfig.HOST, HtmlConfig.CONTACT_SERVIDE,
                HtmlConfig.FEEDBACK, HtmlConfig.PRIVACY_AGREEMENT, HtmlConfig.SERVICE_AGREEMENT};
        for (int i = 0; i < rows.length; i++) {
            // The clock moves on a second before each click so that successive taps are spaced
            // apart.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            activity.findViewById(rows[i]).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(urls[i], next.getStringExtra("url"));
        }
    }
}
