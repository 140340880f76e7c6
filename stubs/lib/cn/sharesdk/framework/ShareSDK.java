package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MobSDK ShareSDK (cn.sharesdk.framework), which is not rebuilt here: no platform app
 * is reached. A share is only written to the log (tag "ShareSDK") and answered through the
 * platform's listener; see {@link Platform#share}.
 */
public class ShareSDK {

    private static final Map<String, HashMap<String, Object>> sDevInfo = new HashMap<>();

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /**
     * Keys of a platform app (e.g. "AppId"), kept for the log of its shares.
     */
    public static void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        sDevInfo.put(name, devInfo);
    }

    static HashMap<String, Object> getDevInfo(String name) {
        return sDevInfo.get(name);
    }
}
