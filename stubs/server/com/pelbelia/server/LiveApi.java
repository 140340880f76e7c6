package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Requests of the live area; its state is under "live" of data.json.
 */
class LiveApi {

    static void register(MockServer s) {
        // Goods on sale in a live scene of a room (LiveGoodsDialog): live.scene_goods names the
        // goods ids of each scene, their name, price and picture come from shop.goods.
        s.on("Live.getSceneGoods", req -> {
            JSONArray list = new JSONArray();
            JSONArray scenes = s.data().getJSONObject("live").getJSONArray("scene_goods");
            JSONArray goods = s.data().getJSONObject("shop").getJSONArray("goods");
            for (int i = 0; i < scenes.size(); i++) {
                JSONObject scene = scenes.getJSONObject(i);
                if (!req.param("scene_id").equals(scene.getString("scene_id"))
                        || !req.param("room_number_id").equals(scene.getString("room_number_id"))) {
                    continue;
                }
                JSONArray ids = scene.getJSONArray("goods");
                for (int j = 0; j < ids.size(); j++) {
                    JSONObject g = MockServer.find(goods, "id", ids.getString(j));
                    if (g == null) {
                        continue;
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("product_id", g.getString("id"));
                    item.put("product_name", g.getString("name"));
                    item.put("price", g.getString("price"));
                    item.put("img", s.url(g.getString("img")));
                    list.add(item);
                }
            }
            return MockServer.ok(list);
        });

        // Live home: banners, and the rooms not yet started (scene_state 0) as notices.
        s.on("Main.getBanner", req -> {
            JSONObject info = new JSONObject(true);
            JSONArray banners = new JSONArray();
            for (Object o : live(s).getJSONArray("banners")) {
                JSONObject b = ((JSONObject) o).clone();
                b.put("brand_logo", s.url(b.getString("brand_logo")));
                b.put("brand_web", s.url(b.getString("brand_web")));
                banners.add(b);
            }
            JSONArray notices = new JSONArray();
            for (Object o : live(s).getJSONArray("rooms")) {
                JSONObject room = (JSONObject) o;
                if (room.getIntValue("scene_state") != 0) {
                    continue;
                }
                JSONObject n = new JSONObject(true);
                for (String key : new String[]{"room_id", "scene_id", "scene_room_name", "room_autograph", "scene_begin_time"}) {
                    n.put(key, room.getString(key));
                }
                n.put("scene_room_img", s.url(room.getString("scene_room_img")));
                notices.add(n);
            }
            info.put("banner", banners);
            info.put("notice", notices);
            return MockServer.ok(info);
        });

        // Rooms of a category (0 = all), narrowed by a keyword that is the room id or part of
        // the title; paged by p.
        s.on("Main.liveRoom", req -> {
            String category = req.param("categoryId");
            String keyword = req.param("keyword").trim();
            JSONArray list = new JSONArray();
            for (Object o : live(s).getJSONArray("rooms")) {
                JSONObject room = (JSONObject) o;
                if (!category.isEmpty() && !"0".equals(category) && !category.equals(room.getString("category_id"))) {
                    continue;
                }
                if (!keyword.isEmpty() && !keyword.equals(room.getString("room_id"))
                        && !room.getString("scene_room_name").contains(keyword)) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                for (String key : new String[]{"room_id", "scene_room_name", "room_autograph", "scene_state"}) {
                    item.put(key, room.get(key));
                }
                item.put("scene_room_img", s.url(room.getString("scene_room_img")));
                list.add(item);
            }
            return MockServer.ok(MockServer.page(list, req));
        });

        // The goods of a room's shop (LiveShopActivity), from shop.goods; paged by p.
        s.on("Main.getLiveShopGoods", req -> {
            JSONObject room = MockServer.find(live(s).getJSONArray("rooms"), "room_id", req.param("roomId"));
            if (room == null) {
                return MockServer.error(1001, "直播间不存在");
            }
            JSONArray goods = s.data().getJSONObject("shop").getJSONArray("goods");
            JSONArray list = new JSONArray();
            for (Object id : room.getJSONArray("goods")) {
                JSONObject g = MockServer.find(goods, "id", id);
                if (g == null) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("product_id", g.getString("id"));
                item.put("product_name", g.getString("name"));
                item.put("img", s.url(g.getString("img")));
                item.put("price", g.getString("price"));
                item.put("integral", g.getString("integral"));
                list.add(item);
            }
            return MockServer.ok(MockServer.page(list, req));
        });
    }

    private static JSONObject live(MockServer s) {
        return s.data().getJSONObject("live");
    }
}
