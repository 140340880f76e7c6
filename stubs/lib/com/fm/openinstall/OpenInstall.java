package com.fm.openinstall;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Stand-in for the OpenInstall install-attribution SDK (com.fm.openinstall), which is not served.
 * Attribution is not rebuilt: no install carries parameters, so getInstall answers
 * at once with empty data.
 */
public class OpenInstall {

    public static void getInstall(AppInstallAdapter adapter) {
        if (adapter != null) {
            adapter.onInstall(new AppData(""));
        }
    }
}
