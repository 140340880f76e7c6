/*
 * Wraps OpenInstall's asynchronous install-parameter query behind a one-method callback that
 * always receives a non-null string.
 */
package com.pelbelia.install;

import android.app.Activity;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

/**
 * 安装来源：取安装时携带的参数（邀请人等），第三方登录时交给服务器
 */
public class InstallUtil {

    public interface Callback {
        void onInstallData(String installData);
    }

    public static void getInstallData(Activity activity, final Callback callback) {
        OpenInstall.getInstall(new AppInstallAdapter() {
            @Override
            public void onInstall(AppData appData) {
                if (callback != null) {
                    String data = appData == null ? null : appData.getData();
                    // Missing AppData and missing data both become an empty string. With a null
                    // callback, the result is dropped.
                    callback.onInstallData(data == null ? "" : data);
                }
            }
        });
    }
}
