/*
 * Starts third-party payments and fans their outcome out to every live registered callback.
 * payWechat fills a PayReq and hands it to the shared IWXAPI, and here it reports only an
 * immediate failure. payAlipay builds a quoted order string, signs it with sign(), runs the
 * blocking PayTask on a new thread and posts the result status to the main-thread Handler. Every
 * outcome goes through paySucceed, payWaiting or payFailture, which read the static registry
 * through callBacks(), so callbacks added by any page via addCallBack hear results from any
 * PayUtil instance.
 */
package com.pelbelia.main.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.pelbelia.common.pay.wx.WxApiWrapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 第三方支付（支付宝、微信），结果通知给 addCallBack 登记的页面
 */
public class PayUtil {

    private static final int TYPE_ALIPAY = 1;

    //页面不会注销回调，只保留弱引用
    private static final List<WeakReference<PayCallBack>> sCallBacks = new ArrayList<>();

    private Activity mActivity;
    /**
     * Bound to the main looper so the Alipay result, produced on a worker thread, reaches
     * callbacks on the main thread.
     */
    private Handler mHandler;

    public PayUtil(Activity activity) {
        mActivity = activity;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Skips an object that is already registered, compared by identity rather than equals, so
     * registering one page repeatedly still yields one notification per outcome.
     */
    public static void addCallBack(PayCallBack callBack) {
        for (WeakReference<PayCallBack> ref : sCallBacks) {
            if (ref.get() == callBack) {
                return;
            }
        }
        sCallBacks.add(new WeakReference<>(callBack));
    }

    /**
     * 微信支付，结果由微信回调；请求交不到微信时直接算支付失败
     */
    public void payWechat(String appid, String partnerid, String prepayid, String noncestr,
                          String timestamp, String packageValue, String sign) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;
        IWXAPI api = WxApiWrapper.getInstance().getWxApi();
        // Short-circuits left to right: checkArgs runs only when an API is present, and sendReq
        // only when the arguments are valid. Any false reports failure at once, while a successful
        // send reports nothing here.
        if (api == null || !req.checkArgs() || !api.sendReq(req)) {
            payFailture("微信支付失败");
        }
    }

    /**
     * 支付宝支付：拼订单信息，用私钥签名，在子线程调起支付，结果回到主线程
     */
    public void payAlipay(String partner, String sellerId, String privateKey, String subject, String body,
                          String outTradeNo, String notifyUrl, String totalFee) {
        // Each value is wrapped in double quotes and joined with &; this exact text is what gets
        // signed, and sign and sign_type are appended only afterwards.
        String orderInfo = "partner=\"" + partner + "\""
                + "&seller_id=\"" + sellerId + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        String sign = sign(orderInfo, privateKey);
        if (sign == null) {
            payFailture("支付参数错误");
            return;
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
        new Thread(() -> {
            // payV2 returns its result map only when the payment is done, hence the worker thread.
            // A missing resultStatus gives null, which matches none of the constants below and
            // ends in the generic failure.
            Map<String, String> result = new PayTask(mActivity).payV2(payInfo, true);
            String status = result.get("resultStatus");
            mHandler.post(() -> {
                if ("9000".equals(status)) {
                    paySucceed(TYPE_ALIPAY);
                } else if ("8000".equals(status)) {
                    payWaiting();
                } else if ("6001".equals(status)) {
                    payFailture("支付已取消");
                } else {
                    payFailture("支付失败");
                }
            });
        }).start();
    }

    /**
     * RSA(SHA1) 签名，私钥为 base64 的 PKCS8；失败返回 null
     */
    private static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // Base64 with NO_WRAP keeps the signature on one line, and URL-encoding then turns
            // characters such as + / = into percent escapes before the signature is quoted into
            // payInfo.
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a snapshot of the live callbacks while pruning cleared references and activities
     * that are finishing or destroyed. The notifiers iterate the snapshot, so a callback that
     * calls addCallBack mid-notification does not disturb the loop.
     */
    private static List<PayCallBack> callBacks() {
        List<PayCallBack> list = new ArrayList<>();
        Iterator<WeakReference<PayCallBack>> it = sCallBacks.iterator();
        while (it.hasNext()) {
            PayCallBack callBack = it.next().get();
            //已关闭的页面不再通知
            if (callBack == null || (callBack instanceof Activity
                    && (((Activity) callBack).isFinishing() || ((Activity) callBack).isDestroyed()))) {
                it.remove();
            } else {
                list.add(callBack);
            }
        }
        return list;
    }

    private static void paySucceed(int type) {
        for (PayCallBack callBack : callBacks()) {
            callBack.paySucceed(type);
        }
    }

    private static void payWaiting() {
        for (PayCallBack callBack : callBacks()) {
            callBack.payWaiting();
        }
    }

    private static void payFailture(String msg) {
        for (PayCallBack callBack : callBacks()) {
            callBack.payFailture(msg);
        }
    }

    public interface PayCallBack {
        void paySucceed(int type);

        void payWaiting();

        void payFailture(String msg);
    }
}
