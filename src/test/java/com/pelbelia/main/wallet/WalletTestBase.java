package com.pelbelia.main.wallet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.AppTest;
import com.pelbelia.common.custom.PayPwdEditText;
import com.pelbelia.main.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Helpers of the wallet tests: open a screen, read a list row, type the pay password.
 */
public abstract class WalletTestBase extends AppTest {

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets the screens' double-tap guard pass again. */
    protected void later() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The text of view id in the row at adapter position p, scrolled to and laid out. */
    protected String rowText(RecyclerView rv, int p, int id) {
        rv.scrollToPosition(p);
        await(() -> rv.findViewHolderForAdapterPosition(p) != null);
        TextView tv = rv.findViewHolderForAdapterPosition(p).itemView.findViewById(id);
        return tv.getText().toString();
    }

    /** Types the password into the pay-password dialog that is showing. */
    protected void typePassword(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no password dialog", dialog);
        PayPwdEditText et = dialog.findViewById(R.id.et_pwd);
        assertNotNull("latest dialog is not the password dialog", et);
        et.setText(pwd);
    }

    /** Goes to the last row, then drags the list a little as a finger would. */
    protected void scrollToEnd(RecyclerView rv) {
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        await(() -> rv.findViewHolderForAdapterPosition(last) != null);
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        float y = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    protected Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected JSONObject wallet() {
        return server.data().getJSONObject("wallet");
    }
}
