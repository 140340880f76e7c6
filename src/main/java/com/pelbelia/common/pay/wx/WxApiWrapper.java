/*
 * Keeps one WeChat API object for the whole app, registered with the app id the server supplies.
 * setAppID reuses the existing object when the same id is set again and otherwise creates and
 * registers a new one. getWxApi returns null until setAppID has run.
 */
package com.pelbelia.common.pay.wx;

import com.pelbelia.common.CommonAppContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信 api 单例，支付前用服务端给的 appid 注册
 */
public class WxApiWrapper {

    private static WxApiWrapper sInstance;
    private String mAppID;
    private IWXAPI mWxApi;

    private WxApiWrapper() {
    }

    public static WxApiWrapper getInstance() {
        if (sInstance == null) {
            synchronized (WxApiWrapper.class) {
                if (sInstance == null) {
                    sInstance = new WxApiWrapper();
                }
            }
        }
        return sInstance;
    }

    public void setAppID(String appId) {
        if (mWxApi != null && appId != null && appId.equals(mAppID)) {
            return;
        }
        mAppID = appId;
        mWxApi = WXAPIFactory.createWXAPI(CommonAppContext.sInstance, appId);
        mWxApi.registerApp(appId);
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }
}
