package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Requests of the message area; its state is under "message" of data.json:
 * "system" holds messages to one user ("uid"), "official" holds the platform's notices, to
 * everyone ("uid" "") or to one user. Both lists are kept newest first and page by p.
 */
class MessageApi {

    static void register(MockServer s) {
        s.onUser("Main.getImMsgSystemList", (req, user) ->
                MockServer.ok(MockServer.page(forUser(s, "system", user), req)));
        s.onUser("Main.getImMsgOffcialList", (req, user) ->
                MockServer.ok(MockServer.page(forUser(s, "official", user), req)));
    }

    /**
     * The messages of the list that reach this user, as the app sees them.
     */
    private static JSONArray forUser(MockServer s, String list, JSONObject user) {
        JSONArray all = s.data().getJSONObject("message").getJSONArray(list);
        JSONArray result = new JSONArray();
        String uid = user.getString("id");
        for (int i = 0; i < all.size(); i++) {
            JSONObject msg = all.getJSONObject(i);
            String to = msg.getString("uid");
            if (to == null || to.isEmpty() || to.equals(uid)) {
                JSONObject row = new JSONObject(true);
                row.put("id", msg.get("id"));
                row.put("title", msg.get("title"));
                row.put("content", msg.get("content"));
                if (msg.containsKey("url")) {
                    row.put("url", s.url(msg.getString("url")));
                }
                row.put("addtime", msg.get("addtime"));
                result.add(row);
            }
        }
        return result;
    }
}
