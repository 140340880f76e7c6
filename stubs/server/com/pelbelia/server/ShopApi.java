package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Requests of the shop area (mall home, categories, activities, flash-sale slots, goods page);
 * its state is under "shop" of data.json. Goods are "goods" (id, name, price, stock, img, type_id,
 * purchase_price, integral, label), also read by OrderApi.
 *
 * Times: "start"/"end" of activities and flash-sale slots are seconds relative to the moment the
 * data was loaded (reset), so every reply computes them on the server's clock and a countdown
 * shrinks as the clock moves. Replies carry times as seconds since the epoch.
 */
class ShopApi {

    /** Rows of a goods list page. */
    static final int PAGE_SIZE = 6;

    private static JSONObject sLoaded;
    private static long sBase;

    static void register(MockServer s) {
        s.on("Main.getShoppingMallTop", req -> MockServer.ok(top(s)));
        s.on("Main.getShoppingMallIndexGoods", req -> {
            JSONObject shop = shop(s);
            String typeId = String.valueOf(req.intParam("typeId", 0));
            JSONArray rows = new JSONArray();
            JSONArray goods = shop.getJSONArray("goods");
            for (int i = 0; i < goods.size(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if ("0".equals(typeId) || typeId.equals(g.getString("type_id"))) {
                    rows.add(goodsRow(s, g));
                }
            }
            // the home list also holds the video rows, each at its own place
            if ("0".equals(typeId)) {
                JSONArray videos = shop.getJSONArray("home_videos");
                for (int i = 0; i < videos.size(); i++) {
                    JSONObject v = videos.getJSONObject(i).clone();
                    int pos = Math.min(rows.size(), (Integer) v.remove("pos"));
                    v.put("type", 2);
                    v.put("thumb", s.url(v.getString("thumb")));
                    v.put("avatar", s.url(v.getString("avatar")));
                    rows.add(pos, v);
                }
            }
            return MockServer.ok(MockServer.page(rows, req, PAGE_SIZE));
        });
        s.on("Main.getShopType", req -> {
            JSONObject type = MockServer.find(shop(s).getJSONArray("types"), "id", req.param("typeId"));
            if (type == null) {
                return MockServer.error(1, "该分类不存在");
            }
            JSONObject info = new JSONObject(true);
            JSONObject banner = banner(s, type.getJSONObject("banner"));
            info.put("banner", banner);
            JSONArray bannerNew = new JSONArray();
            bannerNew.add(banner);
            info.put("banner_new", bannerNew);
            JSONArray category = new JSONArray();
            JSONArray sub = type.getJSONArray("sub");
            for (int i = 0; i < sub.size(); i++) {
                category.add(label(s, sub.getJSONObject(i)));
            }
            info.put("category", category);
            return MockServer.ok(info);
        });
        s.on("Main.getShopActInfo", req -> {
            long now = now();
            JSONObject act = MockServer.find(shop(s).getJSONArray("activities"), "type", req.intParam("actType", -1));
            if (act == null || now > time(act, "end")) {
                return MockServer.error(1001, "当前活动已结束");
            }
            JSONObject info = new JSONObject(true);
            info.put("type_name", act.get("name"));
            info.put("activity_info_id", act.get("id"));
            info.put("current_time", now);
            info.put("start_time", time(act, "start"));
            info.put("end_time", time(act, "end"));
            info.put("pic_url_top", s.url(act.getString("pic_url_top")));
            info.put("pic_url_foot", s.url(act.getString("pic_url_foot")));
            info.put("bottom_color", act.get("bottom_color"));
            JSONArray list = new JSONArray();
            JSONArray actGoods = act.getJSONArray("goods");
            for (int i = 0; i < actGoods.size(); i++) {
                JSONObject ag = actGoods.getJSONObject(i);
                JSONObject g = goods(s, ag.getString("id"));
                JSONObject row = new JSONObject(true);
                row.put("product_info_id", g.get("id"));
                row.put("pic_url", s.url(g.getString("img")));
                row.put("product_name", g.get("name"));
                row.put("current_cnt", g.getIntValue("stock"));
                row.put("price", ag.get("price"));
                row.put("purchase_price", g.get("price"));
                row.put("integral", ag.containsKey("integral") ? ag.get("integral") : "0.00");
                row.put("limited_purchase", ag.getIntValue("limit"));
                list.add(row);
            }
            info.put("list", list);
            return MockServer.ok(info);
        });
        s.on("Main.getActTimeList", req -> {
            long now = now();
            JSONArray slots = shop(s).getJSONArray("seckill");
            JSONArray list = new JSONArray();
            int opt = -1;
            int upcoming = -1;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            for (int i = 0; i < slots.size(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                int state = state(slot, now);
                if (state == 1 && opt < 0) {
                    opt = i;
                } else if (state == 0 && upcoming < 0) {
                    upcoming = i;
                }
                JSONObject row = new JSONObject(true);
                row.put("activity_info_id", slot.get("id"));
                row.put("activity_name", format.format(new Date(time(slot, "start") * 1000)));
                row.put("is_state", state);
                list.add(row);
            }
            // the running slot, else the next one, else the last one
            if (opt < 0) {
                opt = upcoming >= 0 ? upcoming : Math.max(0, slots.size() - 1);
            }
            JSONObject info = new JSONObject(true);
            info.put("opt", opt);
            info.put("list", list);
            return MockServer.ok(info);
        });
        s.on("Main.getActGoodsList", req -> {
            JSONObject slot = MockServer.find(shop(s).getJSONArray("seckill"), "id", req.param("actId"));
            if (slot == null) {
                return MockServer.error(1, "该场次不存在");
            }
            JSONObject info = new JSONObject(true);
            info.put("current_time", now());
            info.put("list", seckillGoods(s, slot, Integer.MAX_VALUE));
            return MockServer.ok(info);
        });
        s.on("Main.getGoodsInfo", req -> {
            JSONObject g = goods(s, req.param("productId"));
            if (g == null) {
                return MockServer.error(1001, "该商品不存在或已下架");
            }
            JSONObject info = new JSONObject(true);
            info.put("product_id", g.get("id"));
            info.put("product_name", g.get("name"));
            info.put("pic_url", s.url(g.getString("img")));
            info.put("price", g.get("price"));
            info.put("purchase_price", g.get("purchase_price"));
            info.put("integral", g.get("integral"));
            info.put("stock", g.getIntValue("stock"));
            info.put("label", g.get("label"));
            // a running activity or flash-sale slot that holds the goods gives its price
            JSONObject act = runningAct(s, req.param("actId"));
            JSONObject ag = act == null ? null : MockServer.find(act.getJSONArray("goods"), "id", g.get("id"));
            if (ag != null) {
                info.put("price", ag.get("price"));
                info.put("purchase_price", g.get("price"));
                info.put("act_id", act.get("id"));
            }
            return MockServer.ok(info);
        });
    }

    /** The shop state; a fresh load (reset) starts the clock of its times anew. */
    private static JSONObject shop(MockServer s) {
        JSONObject shop = s.data().getJSONObject("shop");
        if (shop != sLoaded) {
            sLoaded = shop;
            sBase = now();
        }
        return shop;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** start or end of an activity/slot in seconds since the epoch. */
    private static long time(JSONObject o, String key) {
        return sBase + o.getLongValue(key);
    }

    /** 0 not started, 1 running, 2 ended. */
    private static int state(JSONObject o, long now) {
        return now < time(o, "start") ? 0 : now < time(o, "end") ? 1 : 2;
    }

    static JSONObject goods(MockServer s, String id) {
        return MockServer.find(shop(s).getJSONArray("goods"), "id", id);
    }

    /** The activity or flash-sale slot of this id if it runs now, else null. */
    private static JSONObject runningAct(MockServer s, String id) {
        JSONObject act = MockServer.find(shop(s).getJSONArray("activities"), "id", id);
        if (act == null) {
            act = MockServer.find(shop(s).getJSONArray("seckill"), "id", id);
        }
        return act != null && state(act, now()) == 1 ? act : null;
    }

    private static JSONObject top(MockServer s) {
        JSONObject shop = shop(s);
        long now = now();
        JSONObject info = new JSONObject(true);
        JSONArray category = new JSONArray();
        JSONArray types = shop.getJSONArray("types");
        for (int i = 0; i < types.size(); i++) {
            category.add(label(s, types.getJSONObject(i)));
        }
        JSONArray entries = shop.getJSONArray("entries");
        for (int i = 0; i < entries.size(); i++) {
            category.add(label(s, entries.getJSONObject(i)));
        }
        info.put("product_category", category);
        info.put("bannser_list", banners(s, shop.getJSONArray("banners")));
        info.put("bannser_url", banners(s, shop.getJSONArray("act_banners")));
        // the first activity of type 1 that has not ended
        JSONArray acts = shop.getJSONArray("activities");
        for (int i = 0; i < acts.size(); i++) {
            JSONObject act = acts.getJSONObject(i);
            if (act.getIntValue("type") == 1 && state(act, now) != 2) {
                JSONObject deadline = new JSONObject(true);
                deadline.put("name", act.get("name"));
                deadline.put("type", 1);
                deadline.put("start_time", time(act, "start"));
                deadline.put("end_time", time(act, "end"));
                JSONArray imgs = new JSONArray();
                JSONArray actGoods = act.getJSONArray("goods");
                for (int j = 0; j < actGoods.size(); j++) {
                    JSONObject img = new JSONObject();
                    img.put("pic_url", s.url(goods(s, actGoods.getJSONObject(j).getString("id")).getString("img")));
                    imgs.add(img);
                }
                deadline.put("list", imgs);
                info.put("product_activity_deadline", deadline);
                break;
            }
        }
        // the running flash-sale slot, else the next one
        JSONObject slot = null;
        JSONArray slots = shop.getJSONArray("seckill");
        for (int i = 0; i < slots.size(); i++) {
            JSONObject o = slots.getJSONObject(i);
            int state = state(o, now);
            if (state == 1) {
                slot = o;
                break;
            } else if (state == 0 && slot == null) {
                slot = o;
            }
        }
        if (slot != null) {
            JSONObject seckill = new JSONObject(true);
            seckill.put("name", "限时秒杀");
            seckill.put("start_time", time(slot, "start"));
            seckill.put("end_time", time(slot, "end"));
            seckill.put("list", seckillGoods(s, slot, 2));
            info.put("product_activity_list", seckill);
        }
        info.put("time", now);
        info.put("school_url", s.url(shop.getString("school_url")));
        return info;
    }

    /** At most max goods of a slot; current_cnt is the share already sold, in percent. */
    private static JSONArray seckillGoods(MockServer s, JSONObject slot, int max) {
        JSONArray list = new JSONArray();
        JSONArray slotGoods = slot.getJSONArray("goods");
        for (int i = 0; i < Math.min(max, slotGoods.size()); i++) {
            JSONObject sg = slotGoods.getJSONObject(i);
            JSONObject g = goods(s, sg.getString("id"));
            JSONObject row = new JSONObject(true);
            row.put("product_id", g.get("id"));
            row.put("pic_url", s.url(g.getString("img")));
            row.put("product_name", g.get("name"));
            row.put("integral", "0.00");
            row.put("price", sg.get("price"));
            row.put("purchase_price", g.get("price"));
            row.put("current_cnt", Math.min(100, sg.getIntValue("sold") * 100 / sg.getIntValue("total")));
            row.put("start_time", time(slot, "start"));
            row.put("end_time", time(slot, "end"));
            list.add(row);
        }
        return list;
    }

    /** A goods as a row of the mall lists; goods of a running activity name it. */
    private static JSONObject goodsRow(MockServer s, JSONObject g) {
        JSONObject row = new JSONObject(true);
        row.put("type", 1);
        row.put("product_id", g.get("id"));
        row.put("pic_url", s.url(g.getString("img")));
        row.put("product_name", g.get("name"));
        row.put("integral", g.get("integral"));
        row.put("price", g.get("price"));
        row.put("label", g.get("label"));
        JSONArray acts = shop(s).getJSONArray("activities");
        for (int i = 0; i < acts.size(); i++) {
            JSONObject act = acts.getJSONObject(i);
            if (state(act, now()) == 1 && MockServer.find(act.getJSONArray("goods"), "id", g.get("id")) != null) {
                row.put("activity_id", act.get("id"));
                row.put("activity_name", act.get("name"));
                break;
            }
        }
        return row;
    }

    private static JSONObject label(MockServer s, JSONObject type) {
        JSONObject label = new JSONObject(true);
        label.put("category_id", type.get("id"));
        label.put("category_name", type.get("name"));
        label.put("url_img", s.url(type.getString("img")));
        return label;
    }

    private static JSONArray banners(MockServer s, JSONArray list) {
        JSONArray banners = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            banners.add(banner(s, list.getJSONObject(i)));
        }
        return banners;
    }

    private static JSONObject banner(MockServer s, JSONObject b) {
        JSONObject banner = new JSONObject(true);
        banner.put("banner_url", s.url(b.getString("banner_url")));
        banner.put("jump_url", s.url(b.getString("jump_url")));
        return banner;
    }
}
