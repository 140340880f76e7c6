package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * News (资讯): the list pages by p, the detail is looked up by id. State under "news" of data.json.
 */
class NewsApi {

    static void register(MockServer s) {
        s.on("Main.getNewsList", req -> {
            JSONArray page = MockServer.page(s.data().getJSONArray("news"), req);
            JSONArray info = new JSONArray();
            for (int i = 0; i < page.size(); i++) {
                JSONObject item = page.getJSONObject(i);
                JSONObject row = new JSONObject(true);
                row.put("id", item.get("id"));
                row.put("title", item.get("title"));
                row.put("img", s.url(item.getString("img")));
                row.put("introduction", item.get("introduction"));
                info.add(row);
            }
            return MockServer.ok(info);
        });
        s.on("Main.getNewsInfo", req -> {
            JSONObject item = MockServer.find(s.data().getJSONArray("news"), "id", req.param("id"));
            if (item == null) {
                return MockServer.error(1001, "该资讯不存在或已下架");
            }
            JSONObject info = item.clone();
            info.put("img", s.url(item.getString("img")));
            info.put("content", item.getString("content").replace("src=\"/upload/", "src=\"" + s.url("/upload/")));
            return MockServer.ok(info);
        });
    }
}
