/*
 * Server config bean filled by fastjson; the JSON key version_code maps to versionCode, which is
 * kept as a string.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The server config (Home.getConfig).
 */
public class ConfigBean {

    //服务器上最新的版本号(versionCode)
    @JSONField(name = "version_code")
    private String versionCode;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
