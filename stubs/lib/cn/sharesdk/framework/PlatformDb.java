package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for MobSDK ShareSDK's store of the signed-in platform account (see Platform#showUser).
 */
public class PlatformDb {

    private final HashMap<String, String> mValues = new HashMap<>();

    void put(String key, String value) {
        mValues.put(key, value);
    }

    public String get(String key) {
        return mValues.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }
}
