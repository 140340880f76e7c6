/*
 * Static entry points for the shared HTTP requests, each posted through the HttpClient singleton
 * under a string tag. The tag lets cancel() drop a request, as LiveGoodsDialog does on dismiss.
 * getConfig parses the reply into a ConfigBean, stores it and the live_type field, and always
 * calls the callback, passing null on any failure. getLiveGoods passes the raw callback straight
 * through.
 */
package com.pelbelia.common.http;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.interfaces.CommonCallback;

public class CommonHttpUtil {

    /**
     * Request tag, not the API name; pass it to cancel().
     */
    public static final String GET_CONFIG = "getConfig";

    public static final String GET_LIVE_GOODS = "getLiveGoods";

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    /**
     * Fetches the server config, keeps it in CommonAppConfig and hands it over (null on failure).
     */
    public static void getConfig(final CommonCallback<ConfigBean> commonCallback) {
        HttpClient.getInstance().post("Home.getConfig", GET_CONFIG)
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        ConfigBean bean = null;
                        // Only the first info element is read; a non-zero code or empty info
                        // leaves bean null.
                        if (code == 0 && info.length > 0) {
                            bean = JSON.parseObject(info[0], ConfigBean.class);
                            CommonAppConfig.getInstance().setConfig(bean);
                            // live_type is read from the same JSON text, apart from the bean, and
                            // stored through AppTypeConfig.
                            AppTypeConfig.writeLiveTypes(JSON.parseObject(info[0]).getString("live_type"));
                        }
                        if (commonCallback != null) {
                            commonCallback.callback(bean);
                        }
                    }

                    @Override
                    public void onError() {
                        if (commonCallback != null) {
                            commonCallback.callback(null);
                        }
                    }
                });
    }

    /**
     * Goods on sale in a live scene of a room (LiveGoodsDialog); info is the list of goods.
     */
    public static void getLiveGoods(String sceneId, String roomNumberId, HttpCallback callback) {
        // Scene and room ids are sent as form params; the reply goes unchanged to the caller's
        // callback.
        HttpClient.getInstance().post("Live.getSceneGoods", GET_LIVE_GOODS)
                .params("scene_id", sceneId)
                .params("room_number_id", roomNumberId)
                .execute(callback);
    }
}
