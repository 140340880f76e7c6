/*
 * Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseReq (wechat-sdk-android, not served).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract boolean checkArgs();
}
