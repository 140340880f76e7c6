package com.pelbelia.common;

/**
 * H5 pages of the server. Callers append "&key=value" to those that take parameters, so each
 * already holds "?".
 */
public final class HtmlConfig {

    private static final String APP_API = CommonAppConfig.HOST + "/index.php?g=Appapi";

    //平台介绍
    public static final String INTRODUCE = APP_API + "&m=Page&a=introduce";
    //联系客服
    public static final String CONTACT_SERVIDE = APP_API + "&m=Page&a=contact";
    //意见反馈
    public static final String FEEDBACK = APP_API + "&m=Feedback&a=index";
    //隐私政策
    public static final String PRIVACY_AGREEMENT = APP_API + "&m=Page&a=privacy";
    //服务协议
    public static final String SERVICE_AGREEMENT = APP_API + "&m=Page&a=service";
    //邀请赚钱
    public static final String MAKE_MONEY = APP_API + "&m=Agent&a=index";
    //修改支付密码，调用处拼接 &uid=..&sign=..
    public static final String UPDATE_PWD_URL = APP_API + "&m=User&a=payPassword";
    //商城搜索，调用处拼接 &id=..&grade=2
    public static final String SHOPPING_MALL_SEARCH = APP_API + "&m=PreferredShop&a=search";
    //购物车，调用处拼接 &uid=..&sign=..
    public static final String SHOPPING_CAR = APP_API + "&m=PreferredShop&a=cart";
    //支付宝回调
    public static final String ALI_PAY_NOTIFY_URL = APP_API + "&m=Pay&a=notify_ali";
}
