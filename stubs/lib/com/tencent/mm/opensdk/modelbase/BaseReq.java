/*
 * Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseReq
 * (wechat-sdk-android); WeChat pay is not rebuilt here.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract boolean checkArgs();
}
