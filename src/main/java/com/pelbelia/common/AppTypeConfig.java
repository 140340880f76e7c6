/*
 * Static writers and one reader for the user-type flags, each stored as a string under its own
 * SharedPreferences key through SpUtil. Int flags are saved as their decimal text. Of these keys,
 * only the live types are read back here.
 */
package com.pelbelia.common;

import com.pelbelia.common.utils.SpUtil;

/**
 * Flags of the logged-in user's type, kept in SharedPreferences.
 */
public class AppTypeConfig {

    private static final String TUAN_YOU_LOGIN = "tuanYouLogin";
    private static final String MERCHANT_INFO = "merchantInfo";
    private static final String USER_IDENTITY = "userIdentity";
    private static final String USER_PHONE = "userPhone";
    private static final String LIVE_TYPES = "liveTypes";

    /**
     * Stored as text: for example, 1 becomes "1", so a reader must parse it back into an int.
     */
    public static void writeTuanYouLogin(int value) {
        SpUtil.getInstance().setStringValue(TUAN_YOU_LOGIN, String.valueOf(value));
    }

    public static void writeMerchantInfo(String value) {
        SpUtil.getInstance().setStringValue(MERCHANT_INFO, value);
    }

    public static void writeUserIdentity(int value) {
        SpUtil.getInstance().setStringValue(USER_IDENTITY, String.valueOf(value));
    }

    public static void writeUserPhone(String value) {
        SpUtil.getInstance().setStringValue(USER_PHONE, value);
    }

    //Home.getConfig 的 live_type
    public static void writeLiveTypes(String value) {
        SpUtil.getInstance().setStringValue(LIVE_TYPES, value);
    }

    /**
     * 直播分类，JSON数组 [{"category_id":..,"category_name":..}]，没有时为"[]"
     */
    public static String getLiveTypes() {
        String types = SpUtil.getInstance().getStringValue(LIVE_TYPES);
        // A null or empty stored value becomes "[]", so a caller parsing the result gets an empty
        // array instead of null; before writeLiveTypes is ever called, the result is "[]".
        return types == null || types.isEmpty() ? "[]" : types;
    }
}
