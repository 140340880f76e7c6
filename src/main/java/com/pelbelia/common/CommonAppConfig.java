/*
 * Holds the session and the cached server config in one lazily created singleton, plus static
 * paths and the server host. The uid and token live either in memory or in SharedPreferences,
 * depending on how setLoginInfo was called. getUid and getToken prefer the in-memory copy and fall
 * back to the stored one, and isLogin needs both to be non-empty. A LoginInvalidEvent on the
 * EventBus clears the session through clearLoginInfo. getConfig(callback) serves the cached
 * ConfigBean or fetches it through CommonHttpUtil.
 */
package com.pelbelia.common;

import android.text.TextUtils;

import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.VersionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * The session (uid, token, user), the cached server config and the app's paths.
 */
public final class CommonAppConfig {

    //服务器地址，由系统属性 pelbelia.host 指定
    public static final String HOST = System.getProperty("pelbelia.host", "http://127.0.0.1:8081");
    //拍照、保存图片的目录
    public static final String CAMERA_IMAGE_PATH = appDir(false) + File.separator + "camera";
    //gif缓存文件
    public static final String GIF_PATH = appDir(true) + File.separator + "gif";

    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";

    private static CommonAppConfig sInstance;

    private String mUid;
    private String mToken;
    private UserBean mUserBean;
    private ConfigBean mConfig;

    private CommonAppConfig() {
        // Every logout path posts LoginInvalidEvent, so the session ends here for all of them.
        EventBus.getDefault().register(this);
    }

    public static CommonAppConfig getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both saw null from each building an instance and registering
        // it on EventBus.
        if (sInstance == null) {
            synchronized (CommonAppConfig.class) {
                if (sInstance == null) {
                    sInstance = new CommonAppConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * The app's files (or cache) dir. Before the Application exists (a plain JVM that only reads
     * HOST) the temp dir stands in, so loading this class never fails.
     */
    private static String appDir(boolean cache) {
        // CAMERA_IMAGE_PATH and GIF_PATH call this from their static initialisers, so their values
        // are fixed when the class loads. If the class loads before the Application's onCreate,
        // they point under the temp dir for the rest of the process.
        CommonAppContext context = CommonAppContext.sInstance;
        if (context == null) {
            return System.getProperty("java.io.tmpdir");
        }
        return (cache ? context.getCacheDir() : context.getFilesDir()).getAbsolutePath();
    }

    /**
     * 登录成功后保存uid和token。save为true时写入SharedPreferences（之后从那里读），
     * 否则只保存在内存中
     */
    public void setLoginInfo(String uid, String token, boolean save) {
        // Saving to SharedPreferences nulls the in-memory copies so that the getters read the
        // stored values. Keeping the values in memory only leaves any earlier stored values in
        // place, but the memory copy shadows them.
        if (save) {
            SpUtil.getInstance().setStringValue(KEY_UID, uid);
            SpUtil.getInstance().setStringValue(KEY_TOKEN, token);
            mUid = null;
            mToken = null;
        } else {
            mUid = uid;
            mToken = token;
        }
    }

    /**
     * 退出登录，清除uid、token和用户信息
     */
    public void clearLoginInfo() {
        // Clears both the memory and the stored copies so that getUid and getToken return ""
        // afterwards; mConfig is kept.
        mUid = null;
        mToken = null;
        mUserBean = null;
        SpUtil.getInstance().removeValue(KEY_UID);
        SpUtil.getInstance().removeValue(KEY_TOKEN);
    }

    /**
     * POSTING runs this on the thread that posts the event, so the session is already cleared when
     * post returns.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLoginInvalidEvent(LoginInvalidEvent e) {
        clearLoginInfo();
    }

    /**
     * 当前用户的uid，未登录时为""
     */
    public String getUid() {
        // Memory wins over SharedPreferences, and null from both becomes "", so callers can test
        // for emptiness without null checks.
        String uid = mUid != null ? mUid : SpUtil.getInstance().getStringValue(KEY_UID);
        return uid == null ? "" : uid;
    }

    public String getToken() {
        String token = mToken != null ? mToken : SpUtil.getInstance().getStringValue(KEY_TOKEN);
        return token == null ? "" : token;
    }

    public boolean isLogin() {
        // A uid without a token, or a token without a uid, counts as logged out.
        return !TextUtils.isEmpty(getUid()) && !TextUtils.isEmpty(getToken());
    }

    public UserBean getUserBean() {
        return mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public ConfigBean getConfig() {
        return mConfig;
    }

    public void setConfig(ConfigBean config) {
        mConfig = config;
    }

    /**
     * 有缓存时直接返回，否则请求服务器（CommonHttpUtil把结果存回这里），失败时回调null
     */
    public void getConfig(CommonCallback<ConfigBean> callback) {
        // A null callback would receive nothing, so nothing is fetched either.
        if (callback == null) {
            return;
        }
        // A cached config is answered synchronously, inside this call; otherwise the answer
        // arrives later from the HTTP callback.
        if (mConfig != null) {
            callback.callback(mConfig);
        } else {
            CommonHttpUtil.getConfig(callback);
        }
    }

    /**
     * 版本名，如 1.0
     */
    public String getVersion() {
        return VersionUtil.getVersionName();
    }

    /**
     * App是否在前台
     */
    public boolean isFrontGround() {
        // Both this and isLaunched return false while the Application does not exist yet.
        return CommonAppContext.sInstance != null && CommonAppContext.sInstance.isFrontGround();
    }

    /**
     * App的界面是否已启动
     */
    public boolean isLaunched() {
        return CommonAppContext.sInstance != null && CommonAppContext.sInstance.isLaunched();
    }
}
