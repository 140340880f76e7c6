/*
 * Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.IWXAPI
 * (wechat-sdk-android); WeChat pay is not rebuilt here.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /**
     * Hands the request to the WeChat app; false when it could not be handed over.
     */
    boolean sendReq(BaseReq req);
}
