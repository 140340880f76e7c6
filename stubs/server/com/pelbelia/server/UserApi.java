package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the user area (user centre, real-name auth, task centre, VIP shop, recommendations,
 * business centre); its state is under "user" of data.json:
 * "levels" (names of usertype 0..3), "vip_time" (uid -> when the level was reached),
 * "auth" (real-name records: uid, status 0 审核中 / 1 通过 / 2 未通过, document_type 1 身份证 /
 * 2 港澳台身份证 / 3 护照, real_name, cer_no, zfb_mobile, reason), "business_goods" (price in
 * 提货券) and "vip_goods" (level 1..3), both naming products of the shop's "goods", and "task"
 * (withdrawal threshold and page, per-user task money and VIP quotas, the recent-rewards ticker).
 * From the users themselves: money, points, coupons, usertype, is_auth, shop_id ("0" = no shop),
 * third_party_account, and recommender (uid of who recommended them: the recommendation tree).
 */
class UserApi {

    static void register(MockServer s) {
        s.onUser("Main.getWelfareCenter", (req, user) -> {
            JSONObject info = new JSONObject(true);
            info.put("uid", user.getString("id"));
            info.put("avatar", s.url(user.getString("avatar")));
            info.put("user_nicename", user.getString("user_nicename"));
            info.put("usertype", user.getIntValue("usertype"));
            info.put("content", levelName(s, user));
            String shopId = user.getString("shop_id");
            info.put("shop_id", shopId == null ? "0" : shopId);
            info.put("shop_picture", s.url(user.getString("shop_picture")));
            info.put("account_money", user.getString("money"));
            info.put("valid_drill", user.getString("points"));
            info.put("users_coupons_money", user.getString("coupons"));
            info.put("third_party_account", user.getString("third_party_account"));
            return MockServer.ok(info);
        });

        s.onUser("Main.getRealAuth", (req, user) -> {
            JSONObject auth = MockServer.find(area(s).getJSONArray("auth"), "uid", user.getString("id"));
            if (auth == null) {
                return MockServer.error(1002, "暂无认证信息");
            }
            JSONObject info = auth.clone();
            info.remove("uid");
            return MockServer.ok(list(info));
        });

        s.onUser("Main.submitRealAuth", (req, user) -> {
            JSONArray records = area(s).getJSONArray("auth");
            JSONObject auth = MockServer.find(records, "uid", user.getString("id"));
            if (auth != null && auth.getIntValue("status") == 0) {
                return MockServer.error(1001, "认证信息审核中，请勿重复提交");
            }
            if (auth != null && auth.getIntValue("status") == 1) {
                return MockServer.error(1001, "您已通过实名认证");
            }
            String realName = req.param("realName").trim();
            String cerNo = req.param("cerNo").trim();
            String zfbMobile = req.param("zfbMobile").trim();
            int documentType = req.intParam("documentType", 0);
            if (realName.length() < 2) {
                return MockServer.error(1001, "请输入真实姓名");
            }
            if (documentType < 1 || documentType > 3) {
                return MockServer.error(1001, "请选择证件类型");
            }
            if (cerNo.isEmpty()) {
                return MockServer.error(1001, "请输入证件号码");
            }
            if (documentType == 1 && !cerNo.matches("\\d{17}[\\dXx]")) {
                return MockServer.error(1001, "身份证号格式不正确");
            }
            if (zfbMobile.isEmpty()) {
                return MockServer.error(1001, "请输入支付宝账号");
            }
            if (auth == null) {
                auth = new JSONObject(true);
                auth.put("uid", user.getString("id"));
                records.add(auth);
            }
            // a refused record is replaced and goes back to review
            auth.put("status", 0);
            auth.put("document_type", documentType);
            auth.put("real_name", realName);
            auth.put("cer_no", cerNo);
            auth.put("zfb_mobile", zfbMobile);
            auth.put("reason", "");
            user.put("is_auth", 1);
            return MockServer.ok("提交成功", new JSONArray());
        });

        s.onUser("Main.getBusinessGoods", (req, user) -> {
            JSONArray info = new JSONArray();
            JSONArray goods = area(s).getJSONArray("business_goods");
            for (int i = 0; i < goods.size(); i++) {
                JSONObject row = goodsRow(s, goods.getJSONObject(i));
                if (row != null) {
                    info.add(row);
                }
            }
            return MockServer.ok(info);
        });

        s.onUser("Main.getTaskCenter", (req, user) -> {
            JSONObject task = area(s).getJSONObject("task");
            JSONObject mine = task.getJSONObject("users").getJSONObject(user.getString("id"));
            String money = mine == null ? "0.00" : mine.getString("money");
            JSONArray vipNum = mine == null ? new JSONArray() : mine.getJSONArray("vip_num");
            BigDecimal max = task.getBigDecimal("max");
            JSONObject info = new JSONObject(true);
            info.put("avatar", s.url(user.getString("avatar")));
            info.put("money", money);
            info.put("max", max.setScale(2, RoundingMode.HALF_UP).toPlainString());
            // percent of the withdrawal threshold reached, at most 100
            info.put("percent", Math.min(100, new BigDecimal(money).multiply(new BigDecimal(100))
                    .divide(max, 0, RoundingMode.DOWN).intValue()));
            info.put("vip_name", "当前等级：[" + levelName(s, user) + "]");
            for (int i = 0; i < 3; i++) {
                info.put("vip_num_" + (i + 1), i < vipNum.size() ? vipNum.getIntValue(i) : 0);
            }
            info.put("withdrawal_url", s.url(task.getString("withdrawal_url")));
            info.put("list", task.getJSONArray("list"));
            return MockServer.ok(info);
        });

        // mode 1..3 one level, anything else every level
        s.onUser("Main.getVipShopList", (req, user) -> {
            int mode = req.intParam("mode", 0);
            JSONArray info = new JSONArray();
            JSONArray goods = area(s).getJSONArray("vip_goods");
            for (int i = 0; i < goods.size(); i++) {
                JSONObject g = goods.getJSONObject(i);
                JSONObject row = goodsRow(s, g);
                if (row != null && (mode < 1 || mode > 3 || g.getIntValue("level") == mode)) {
                    row.put("level_name", levels(s).getString(g.getIntValue("level")));
                    info.add(row);
                }
            }
            return MockServer.ok(info);
        });

        // touid empty: the user's own fans; otherwise the fans of one of them, two levels down at most
        s.onUser("Main.getMyRecommend", (req, user) -> {
            String parent = user.getString("id");
            String touid = req.param("touid");
            if (!touid.isEmpty()) {
                JSONObject to = s.user(touid);
                JSONObject up = to == null ? null : s.user(to.getString("recommender"));
                boolean mine = up != null && (parent.equals(up.getString("id")) || parent.equals(up.getString("recommender")));
                if (!mine) {
                    return MockServer.error(1001, "只能查看您推荐的会员");
                }
                parent = touid;
            }
            List<JSONObject> rows = new ArrayList<>();
            JSONArray users = s.users();
            for (int i = 0; i < users.size(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (parent.equals(u.getString("recommender"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", u.getString("id"));
                    row.put("avatar", s.url(u.getString("avatar")));
                    row.put("user_nicename", u.getString("user_nicename"));
                    row.put("mobile", u.getString("mobile") == null ? "" : u.getString("mobile"));
                    row.put("recommend", fans(s, u.getString("id")));
                    row.put("isvip", u.getIntValue("usertype"));
                    String time = area(s).getJSONObject("vip_time").getString(u.getString("id"));
                    row.put("vipupdatetime", time == null ? "" : time);
                    rows.add(row);
                }
            }
            return MockServer.ok(MockServer.page(rows, req));
        });
    }

    private static JSONObject area(MockServer s) {
        return s.data().getJSONObject("user");
    }

    private static JSONArray levels(MockServer s) {
        return area(s).getJSONArray("levels");
    }

    private static String levelName(MockServer s, JSONObject user) {
        int type = user.getIntValue("usertype");
        JSONArray levels = levels(s);
        return levels.getString(Math.max(0, Math.min(levels.size() - 1, type)));
    }

    /** The entry with name and picture of its product in the shop's goods; null when the product is gone. */
    private static JSONObject goodsRow(MockServer s, JSONObject entry) {
        JSONObject product = MockServer.find(s.data().getJSONObject("shop").getJSONArray("goods"), "id", entry.getString("product_id"));
        if (product == null) {
            return null;
        }
        JSONObject row = entry.clone();
        row.put("product_name", product.getString("name"));
        row.put("pic_url", s.url(product.getString("img")));
        return row;
    }

    private static int fans(MockServer s, String uid) {
        int n = 0;
        JSONArray users = s.users();
        for (int i = 0; i < users.size(); i++) {
            if (uid.equals(users.getJSONObject(i).getString("recommender"))) {
                n++;
            }
        }
        return n;
    }

    private static JSONArray list(JSONObject o) {
        JSONArray a = new JSONArray();
        a.add(o);
        return a;
    }
}
