/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (alipaysdk).
 * Alipay is a billing service that is not rebuilt here: no payment is ever made, and every
 * call answers "not paid" (resultStatus 4000, the SDK's "订单支付失败").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Blocking in the real SDK (run it off the main thread). Keys: resultStatus, memo, result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "订单支付失败");
        result.put("result", "");
        return result;
    }
}
