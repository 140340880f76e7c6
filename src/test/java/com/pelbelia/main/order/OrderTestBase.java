package com.pelbelia.main.order;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.main.shop.ShopTestBase;
import com.pelbelia.server.MockServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Helpers of the order tests: the server's orders and users, the text of a view, taps that get
 * past the screens' double-tap guard, the buttons of the latest dialog.
 */
public abstract class OrderTestBase extends ShopTestBase {

    protected JSONObject order(String id) {
        return MockServer.find(server.data().getJSONObject("order").getJSONArray("orders"), "order_id", id);
    }

    protected JSONObject orderBySn(String sn) {
        return MockServer.find(server.data().getJSONObject("order").getJSONArray("orders"), "order_sn", sn);
    }

    protected static String text(TextView v) {
        return v.getText().toString();
    }

    /** A tap half a second after the last one (canClick lets one tap through per 500 ms). */
    protected static void tap(android.view.View v) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        v.performClick();
    }

    /** Taps a button of the dialog shown last. */
    protected static void tapDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }
}
