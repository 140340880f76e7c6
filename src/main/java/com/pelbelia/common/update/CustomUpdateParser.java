/*
 * Turns the reply of the server's config call into an UpdateEntity for the xupdate library. The
 * envelope has to carry ret 200 and code 0, or parsing throws with the raw reply in the message.
 */
package com.pelbelia.common.update;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.utils.VersionUtil;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

/**
 * 版本更新：解析 Home.getConfig 的返回，服务器的 version_code 大于本地 versionCode 时有更新，
 * 下载地址 apk_url，更新说明 apk_des，版本名 version_name
 */
public class CustomUpdateParser implements IUpdateParser {

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        JSONObject obj = JSON.parseObject(json);
        if (obj == null || obj.getIntValue("ret") != 200) {
            throw new Exception("getConfig failed: " + json);
        }
        JSONObject data = obj.getJSONObject("data");
        if (data == null || data.getIntValue("code") != 0) {
            throw new Exception("getConfig failed: " + json);
        }
        Object info = data.get("info");
        // info may be a list, in which case its first element is the config, or a single object.
        JSONObject config = info instanceof JSONArray ? ((JSONArray) info).getJSONObject(0) : (JSONObject) info;
        int serverVersion = config.getIntValue("version_code");
        // The local version has to be an integer string, or parseInt throws. For server 12 and
        // local 11 hasUpdate is true; for equal numbers it is false.
        int localVersion = Integer.parseInt(VersionUtil.getVersion());
        return new UpdateEntity()
                .setHasUpdate(serverVersion > localVersion)
                .setVersionName(config.getString("version_name"))
                .setDownloadUrl(config.getString("apk_url"))
                .setUpdateContent(config.getString("apk_des"));
    }
}
