/*
 * Builds and sends the main package's POST requests through the shared HttpClient, with one static
 * method per server method. Most go through post, which names the service "Main." plus the method
 * name and uses that name as the cancel tag. getGoodsPayInfo, liveRoom and getBanner use the
 * constants at the top as their tags instead. Each method only adds form params and executes the
 * request. Parsing is left to the callback: HttpCallback gets an array of strings, and
 * HttpCallback2 gets a single string.
 */
package com.pelbelia.main.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.http.HttpClient;
import com.pelbelia.common.interfaces.CommonCallback;

/**
 * Requests of the main package. Service "Main.<method>", the tag is the method's name unless a
 * caller cancels another one; form params are named like the parameters, a page number is "p".
 */
public class MainHttpUtil {

    /**
     * Tags for the three requests that do not use their method name, so callers cancel them by
     * these constants' values.
     */
    private static final String LIVE_BANNER = "liveBannerYugao";
    private static final String LIVE_ROOM = "liveRoomList";
    private static final String LIVE_GOODS_PAY_INFO = "liveGoodsPayInfo";

    /**
     * Passes the tag to HttpClient.cancel; for requests built by post the tag is the method name,
     * e.g. GoodsInfoActivity cancels "getGoodsInfo" in onDestroy.
     */
    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    private static HttpClient.Request post(String method) {
        // For method "login" this posts to service "Main.login" tagged "login", so two calls of
        // the same method share one tag.
        return HttpClient.getInstance().post("Main." + method, method);
    }

    //账号
    /**
     * type 1 注册, 2 找回密码, 3 绑定手机号
     */
    public static void getCode(String phone, int type, HttpCallback callback) {
        // type picks the purpose listed in the javadoc and is sent as an int under the key type.
        post("getCode").params("phone", phone).params("type", type).execute(callback);
    }

    public static void getFindPwd(String phone, String newPwd, String smsCode, HttpCallback callback) {
        // The new password goes out as the caller passes it, next to the phone and the SMS code.
        post("getFindPwd").params("phone", phone).params("newPwd", newPwd).params("smsCode", smsCode).execute(callback);
    }

    public static void getRegister(String phone, String smsCode, String recommendCode, String haohan, HttpCallback callback) {
        // All four values go as form params; this method does not check that any of them is
        // filled.
        post("getRegister").params("phone", phone).params("smsCode", smsCode)
                .params("recommendCode", recommendCode).params("haohan", haohan).execute(callback);
    }

    /**
     * Loads the logged-in user into CommonAppConfig, then calls back (null on failure).
     */
    public static void getBaseInfo(final CommonCallback<UserBean> commonCallback) {
        // Wraps the caller's callback so the user is stored before the caller hears about it.
        post("getBaseInfo").execute(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                UserBean bean = null;
                // Only code 0 with at least one element counts as success, and the first element
                // is the user JSON; any other code hands null to the caller and leaves the stored
                // user unchanged.
                if (code == 0 && info.length > 0) {
                    bean = JSON.parseObject(info[0], UserBean.class);
                    // Stored before the callback runs, so code inside the callback already sees
                    // the new user in CommonAppConfig.
                    CommonAppConfig.getInstance().setUserBean(bean);
                }
                if (commonCallback != null) {
                    commonCallback.callback(bean);
                }
            }

            @Override
            public void onError() {
                // A network error also gives null, so callers cannot tell it apart from a non-zero
                // code.
                if (commonCallback != null) {
                    commonCallback.callback(null);
                }
            }
        });
    }

    public static void loginByThird(String openId, String newOpenId, String nickName, String avatar, String type, String installData, HttpCallback callback) {
        // All six values go as form params; here type is a string, unlike the int type of other
        // methods.
        post("loginByThird").params("openId", openId).params("newOpenId", newOpenId).params("nickName", nickName)
                .params("avatar", avatar).params("type", type).params("installData", installData).execute(callback);
    }

    /**
     * 手机号密码登录
     */
    public static void login(String phone, String pwd, HttpCallback callback) {
        post("login").params("phone", phone).params("pwd", pwd).execute(callback);
    }

    /**
     * 第三方登录后绑定手机号；此时尚未保存登录信息，uid和token由调用方传入
     */
    public static void bindPhone(String uid, String token, String phone, String code, String recommendCode, HttpCallback callback) {
        post("bindPhone").params("uid", uid).params("token", token).params("phone", phone).params("code", code)
                .params("recommendCode", recommendCode).execute(callback);
    }

    public static void getRealAuth(HttpCallback callback) {
        // Sends no form params of its own.
        post("getRealAuth").execute(callback);
    }

    public static void submitRealAuth(String cerNo, String zfbMobile, String realName, int type, int documentType, HttpCallback callback) {
        // type and documentType are sent as ints; this class gives no meaning to their codes.
        post("submitRealAuth").params("cerNo", cerNo).params("zfbMobile", zfbMobile).params("realName", realName)
                .params("type", type).params("documentType", documentType).execute(callback);
    }

    //消息
    public static void getImMsgSystemList(int p, HttpCallback callback) {
        // p is the page number, sent under the key p like every other paged method here.
        post("getImMsgSystemList").params("p", p).execute(callback);
    }

    public static void getImMsgOffcialList(int p, HttpCallback callback) {
        post("getImMsgOffcialList").params("p", p).execute(callback);
    }

    //资讯
    public static void getNewsList(int p, HttpCallback callback) {
        post("getNewsList").params("p", p).execute(callback);
    }

    public static void getNewsInfo(String id, HttpCallback2 callback) {
        // Uses HttpCallback2, so the detail arrives as one string rather than an array.
        post("getNewsInfo").params("id", id).execute(callback);
    }

    //钱包
    public static void getBusinessGoods(HttpCallback callback) {
        // Sends no params; the goods rows come back in the HttpCallback's string array.
        post("getBusinessGoods").execute(callback);
    }

    public static void getWithdrawalInfo(HttpCallback callback) {
        post("getWithdrawalInfo").execute(callback);
    }

    /**
     * mode 0 红包, 1 钱包
     */
    public static void cashWithdrawal(String money, String payPwd, int type, int mode, HttpCallback callback) {
        // money is a string, so the amount is sent exactly as typed; mode picks the source named
        // in the javadoc, and type is sent beside it.
        post("cashWithdrawal").params("money", money).params("payPwd", payPwd).params("type", type)
                .params("mode", mode).execute(callback);
    }

    public static void transaction(String json, String sign, HttpCallback callback) {
        // Sends the JSON text and its sign together; the caller builds both.
        post("transaction").params("json", json).params("sign", sign).execute(callback);
    }

    /**
     * type 1 红包明细, 2 粉钻明细
     */
    public static void incomeDetails(int p, int type, HttpCallback callback) {
        // Uses the same service and tag as the four-argument overload, so cancelling
        // "incomeDetails" stops a request from either one.
        post("incomeDetails").params("p", p).params("type", type).execute(callback);
    }

    /**
     * findType 3 钱包, 4 积分, 5 提货券; category 0 全部, 1 消费, 2 社群, 3 推广, 4 提现, 5 成本, 6 其他
     */
    public static void incomeDetails(int p, int findType, int category, HttpCallback callback) {
        // findType is sent under the key type, the same key the other overload uses for its own
        // type.
        post("incomeDetails").params("p", p).params("type", findType).params("category", category).execute(callback);
    }

    /**
     * 提取记录
     */
    public static void getCashList(int p, HttpCallback callback) {
        post("getCashList").params("p", p).execute(callback);
    }

    /**
     * 积分商城商品，及其顶部推荐
     */
    public static void getPointsMall(int p, HttpCallback callback) {
        post("getPointsMall").params("p", p).execute(callback);
    }

    public static void getPointsMallRecommend(HttpCallback callback) {
        // Takes no params and has its own tag, so it can run and be cancelled apart from
        // getPointsMall.
        post("getPointsMallRecommend").execute(callback);
    }

    public static void getXcxRecommendCode(String scene, HttpCallback2 callback) {
        // scene is passed through unchanged, and the answer comes as one string to HttpCallback2.
        post("getXcxRecommendCode").params("scene", scene).execute(callback);
    }

    //商城
    public static void getShoppingMallIndexGoods(int p, int typeId, HttpCallback callback) {
        // typeId chooses the goods category and p the page.
        post("getShoppingMallIndexGoods").params("p", p).params("typeId", typeId).execute(callback);
    }

    public static void getShopType(int typeId, HttpCallback2 callback) {
        post("getShopType").params("typeId", typeId).execute(callback);
    }

    public static void getShoppingMallTop(HttpCallback2 callback) {
        post("getShoppingMallTop").execute(callback);
    }

    public static void getWelfareCenter(HttpCallback2 callback) {
        post("getWelfareCenter").execute(callback);
    }

    public static void getTaskCenter(HttpCallback2 callback) {
        post("getTaskCenter").execute(callback);
    }

    /**
     * mode 1 主任, 2 经理, 3 总裁, 0 全部
     */
    public static void getVipShopList(int mode, HttpCallback callback) {
        // mode goes as an int under the key mode.
        post("getVipShopList").params("mode", mode).execute(callback);
    }

    /**
     * touid 为空时是我推荐的会员，否则是该会员推荐的会员
     */
    public static void getMyRecommend(String touid, int p, HttpCallback callback) {
        // touid is sent whether or not it is empty, together with the page.
        post("getMyRecommend").params("touid", touid).params("p", p).execute(callback);
    }

    public static void getActTimeList(int type, HttpCallback2 callback) {
        post("getActTimeList").params("type", type).execute(callback);
    }

    public static void getActGoodsList(String actId, HttpCallback2 callback) {
        post("getActGoodsList").params("actId", actId).execute(callback);
    }

    public static void getShopActInfo(int actType, HttpCallback2 callback) {
        post("getShopActInfo").params("actType", actType).execute(callback);
    }

    /**
     * 商品详情; actId 可为空, 有活动时返回活动价
     */
    public static void getGoodsInfo(String productId, String actId, HttpCallback2 callback) {
        // GoodsInfoActivity passes its ActId intent extra here, and that extra may be absent.
        post("getGoodsInfo").params("productId", productId).params("actId", actId).execute(callback);
    }

    //订单
    /**
     * userType 1 商户, 2 买家; orderType -1 全部, 0 待付款, 1 待发货, 2 待收货, 3 已完成
     */
    public static void myLiveOrder(int userType, int p, int orderType, HttpCallback callback) {
        // All three values are ints, each sent under its own name.
        post("myLiveOrder").params("userType", userType).params("p", p).params("orderType", orderType).execute(callback);
    }

    /**
     * This method, userConfirmReceipt and delayedReceipt each send only orderId and use their own
     * method name as tag.
     */
    public static void userCancelOrder(String orderId, HttpCallback callback) {
        post("userCancelOrder").params("orderId", orderId).execute(callback);
    }

    public static void userConfirmReceipt(String orderId, HttpCallback callback) {
        post("userConfirmReceipt").params("orderId", orderId).execute(callback);
    }

    public static void delayedReceipt(String orderId, HttpCallback callback) {
        post("delayedReceipt").params("orderId", orderId).execute(callback);
    }

    public static void getGoodsPayInfo(int num, String productId, String actId, HttpCallback2 callback) {
        // Tagged with LIVE_GOODS_PAY_INFO rather than the method name, so
        // cancel("getGoodsPayInfo") does not stop it.
        HttpClient.getInstance().post("Main.getGoodsPayInfo", LIVE_GOODS_PAY_INFO)
                .params("num", num).params("productId", productId).params("actId", actId).execute(callback);
    }

    public static void generateOrderGrabbing(String productId, String productNum, String addressId, String remark,
                                             String idCard, String grabbingId, HttpCallback2 callback) {
        // Grabbing orders send grabbingId where generateOrder sends liveId, roomId and actId;
        // productNum is a string in both.
        post("generateOrderGrabbing").params("productId", productId).params("productNum", productNum)
                .params("addressId", addressId).params("remark", remark).params("idCard", idCard)
                .params("grabbingId", grabbingId).execute(callback);
    }

    public static void generateOrder(String productId, String productNum, String addressId, String liveId, String remark,
                                     String idCard, String roomId, String actId, HttpCallback2 callback) {
        // Every id and the count go as strings; remark, idCard and actId are sent as given.
        post("generateOrder").params("productId", productId).params("productNum", productNum)
                .params("addressId", addressId).params("liveId", liveId).params("remark", remark)
                .params("idCard", idCard).params("roomId", roomId).params("actId", actId).execute(callback);
    }

    public static void setFreightFreight(String addressId, String goodsId, int num, HttpCallback2 callback) {
        // num is an int here, while the order methods send the count as the string productNum.
        post("setFreightFreight").params("addressId", addressId).params("goodsId", goodsId).params("num", num).execute(callback);
    }

    public static void updateOrderInfo(String orderSn, HttpCallback2 callback) {
        post("updateOrderInfo").params("orderSn", orderSn).execute(callback);
    }

    /**
     * payType 1 支付宝, 2 微信, 4 钱包, 7 优惠券
     */
    public static void confirmOrder(String orderSn, int payType, String password, int grabbing, HttpCallback2 callback) {
        // payType picks the channel listed in the javadoc; password and grabbing are sent with
        // every payType.
        post("confirmOrder").params("orderSn", orderSn).params("payType", payType).params("password", password)
                .params("grabbing", grabbing).execute(callback);
    }

    /**
     * liveType 0 开通主播, 1 缴纳保证金
     */
    public static void openLiveRoomS(int payType, int liveType, String password, HttpCallback2 callback) {
        // payType and liveType are ints, and password is sent with every payment type.
        post("openLiveRoomS").params("payType", payType).params("liveType", liveType).params("password", password).execute(callback);
    }

    //收货地址
    public static void getAddressList(HttpCallback callback) {
        post("getAddressList").execute(callback);
    }

    public static void addAddress(String consignee, String mobile, String province, String city, String address, HttpCallback2 callback) {
        // province and city are sent as separate strings beside the street address.
        post("addAddress").params("consignee", consignee).params("mobile", mobile).params("province", province)
                .params("city", city).params("address", address).execute(callback);
    }

    /**
     * 待付款订单改收货地址
     */
    public static void updateOrderAddress(String orderId, String addressId, HttpCallback callback) {
        post("updateOrderAddress").params("orderId", orderId).params("addressId", addressId).execute(callback);
    }

    //直播
    public static void liveRoom(int p, int categoryId, String keyword, HttpCallback callback) {
        // Tagged with LIVE_ROOM; categoryId and keyword filter the room list and p pages it.
        HttpClient.getInstance().post("Main.liveRoom", LIVE_ROOM)
                .params("p", p).params("categoryId", categoryId).params("keyword", keyword).execute(callback);
    }

    public static void getBanner(HttpCallback2 callback) {
        // Tagged with LIVE_BANNER and sends no params.
        HttpClient.getInstance().post("Main.getBanner", LIVE_BANNER).execute(callback);
    }

    /**
     * 直播间店铺的商品，按页
     */
    public static void getLiveShopGoods(String roomId, int p, HttpCallback callback) {
        // roomId picks the room and p the page of its goods.
        post("getLiveShopGoods").params("roomId", roomId).params("p", p).execute(callback);
    }
}
