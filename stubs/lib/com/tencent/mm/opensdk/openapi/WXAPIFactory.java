/*
 * Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (wechat-sdk-android).
 * WeChat pay is a billing service that is not rebuilt here: there is no WeChat app to hand a
 * request to, so sendReq answers false and nothing is ever paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null && id.length() > 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
