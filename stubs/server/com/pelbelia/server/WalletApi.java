package com.pelbelia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Requests of the wallet area; its state is under "wallet" of data.json:
 * "records" (balance changes: uid, balance money/points/coupons, category 1 消费 .. 6 其他, title,
 * signed money, addtime), "withdrawals" (state 0 处理中, 1 提取成功, 2 提取已退回), "points_goods"
 * (the points mall: points price of goods of "shop"), "daily_limit" (withdrawals a day) and "service_charge" (fee ratio).
 * The balances and the pay password are the user's own fields money, points, coupons, pay_pwd.
 */
class WalletApi {

    /** Salt of the transfer sign: md5(unix seconds + salt), the seconds themselves are not sent. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final int RECORD_PAGE = 20;

    static void register(MockServer s) {
        // type 1 红包 (money), 2 粉钻 (points); 3 钱包 (money), 4 积分 (points), 5 提货券 (coupons)
        s.onUser("Main.incomeDetails", (req, user) -> {
            String balance = balanceOf(req.intParam("type", 3));
            int category = req.intParam("category", 0);
            List<JSONObject> rows = new ArrayList<>();
            JSONArray records = wallet(s).getJSONArray("records");
            for (int i = records.size() - 1; i >= 0; i--) {
                JSONObject r = records.getJSONObject(i);
                if (user.getString("id").equals(r.getString("uid")) && balance.equals(r.getString("balance"))
                        && (category == 0 || category == r.getIntValue("category"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("title", r.get("title"));
                    row.put("addtime", r.get("addtime"));
                    row.put("money", r.get("money"));
                    rows.add(row);
                }
            }
            JSONObject info = new JSONObject(true);
            info.put("user_nicename", user.get("user_nicename"));
            info.put("user_login", user.get("user_login"));
            info.put("avatar", s.url(user.getString("avatar")));
            info.put("isvip", user.getIntValue("isvip"));
            info.put("credit_money", user.getString("money"));
            info.put("valid_drill", user.getString("points"));
            info.put("data", MockServer.page(rows, req, RECORD_PAGE));
            return MockServer.ok(list(info));
        });

        s.onUser("Main.getWithdrawalInfo", (req, user) -> {
            JSONObject info = new JSONObject(true);
            info.put("money_same_day", user.getString("money"));
            info.put("sum", left(s, user));
            info.put("service_charge", wallet(s).getBigDecimal("service_charge"));
            return MockServer.ok(list(info));
        });

        s.onUser("Main.cashWithdrawal", (req, user) -> {
            if (left(s, user) <= 0) {
                return MockServer.error(1020, "今日提取次数已用完，请明天再来");
            }
            String pwd = user.getString("pay_pwd");
            if (pwd == null || pwd.isEmpty()) {
                return MockServer.error(1003, "请先设置支付密码");
            }
            if (!pwd.equals(req.param("payPwd"))) {
                return MockServer.error(1001, "支付密码错误");
            }
            BigDecimal amount = number(req.param("money"));
            if (amount == null || amount.compareTo(BigDecimal.valueOf(100)) < 0
                    || amount.remainder(BigDecimal.valueOf(100)).signum() != 0) {
                return MockServer.error(1002, "提取金额须为100的整数倍");
            }
            BigDecimal fee = amount.multiply(wallet(s).getBigDecimal("service_charge")).setScale(2, RoundingMode.HALF_UP);
            BigDecimal money = new BigDecimal(user.getString("money"));
            if (amount.add(fee).compareTo(money) > 0) {
                return MockServer.error(1004, "可提取仓单值不足");
            }
            user.put("money", money.subtract(amount).subtract(fee).setScale(2, RoundingMode.HALF_UP).toPlainString());
            String now = now();
            JSONObject w = new JSONObject(true);
            w.put("uid", user.getString("id"));
            w.put("out_biz_no", "TX" + System.currentTimeMillis());
            w.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            w.put("fee", fee.toPlainString());
            w.put("state", 0);
            w.put("mode", req.intParam("mode", 0));
            w.put("addtime", now);
            wallet(s).getJSONArray("withdrawals").add(w);
            record(s, user, "money", 4, "仓单值提取", "-" + w.getString("amount"), now);
            if (fee.signum() > 0) {
                record(s, user, "money", 5, "提取手续费", "-" + fee.toPlainString(), now);
            }
            return MockServer.ok("提取成功", list(w));
        });

        s.onUser("Main.getCashList", (req, user) -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray all = wallet(s).getJSONArray("withdrawals");
            for (int i = all.size() - 1; i >= 0; i--) {
                JSONObject w = all.getJSONObject(i);
                if (user.getString("id").equals(w.getString("uid"))) {
                    rows.add(w);
                }
            }
            return MockServer.ok(MockServer.page(rows, req, RECORD_PAGE));
        });

        s.onUser("Main.transaction", (req, user) -> {
            if (!signed(req.param("sign"))) {
                return MockServer.error(1001, "签名错误，请重试");
            }
            JSONObject json = JSON.parseObject(req.param("json"));
            JSONObject data = json == null ? null : json.getJSONObject("data");
            if (data == null || !"transjifen".equals(json.getString("code"))
                    || !user.getString("id").equals(data.getString("userid"))) {
                return MockServer.error(1001, "参数错误");
            }
            String pwd = user.getString("pay_pwd");
            if (pwd == null || pwd.isEmpty()) {
                return MockServer.error(1003, "请先设置支付密码");
            }
            if (!md5(pwd).equalsIgnoreCase(data.getString("password1"))) {
                return MockServer.error(1002, "支付密码错误");
            }
            JSONObject to = MockServer.find(s.users(), "mobile", data.getString("tomobile"));
            if (to == null) {
                return MockServer.error(1004, "收款人不存在");
            }
            if (to == user) {
                return MockServer.error(1005, "不能转账给自己");
            }
            BigDecimal amount = number(data.getString("jifennumber"));
            if (amount == null || amount.signum() <= 0) {
                return MockServer.error(1006, "请输入正确的转账积分");
            }
            BigDecimal points = new BigDecimal(user.getString("points"));
            if (amount.compareTo(points) > 0) {
                return MockServer.error(1007, "积分不足");
            }
            user.put("points", plain(points.subtract(amount)));
            to.put("points", plain(new BigDecimal(to.getString("points")).add(amount)));
            String now = now();
            record(s, user, "points", 6, "转账给" + to.getString("mobile"), "-" + plain(amount), now);
            record(s, to, "points", 6, "收到" + user.getString("mobile") + "的转账", "+" + plain(amount), now);
            return MockServer.ok("转账成功", new JSONArray());
        });

        s.on("Main.getPointsMallRecommend", req -> {
            JSONArray info = new JSONArray();
            for (JSONObject g : pointsGoods(s)) {
                if (g.getIntValue("recommend") == 1) {
                    info.add(g);
                }
            }
            return MockServer.ok(info);
        });

        s.on("Main.getPointsMall", req -> MockServer.ok(MockServer.page(pointsGoods(s), req)));
    }

    private static JSONObject wallet(MockServer s) {
        return s.data().getJSONObject("wallet");
    }

    private static String balanceOf(int type) {
        switch (type) {
            case 2:
            case 4:
                return "points";
            case 5:
                return "coupons";
            default:
                return "money";
        }
    }

    /** Withdrawals the user has left today. */
    private static int left(MockServer s, JSONObject user) {
        String today = now().substring(0, 10);
        int used = 0;
        JSONArray all = wallet(s).getJSONArray("withdrawals");
        for (int i = 0; i < all.size(); i++) {
            JSONObject w = all.getJSONObject(i);
            if (user.getString("id").equals(w.getString("uid")) && w.getString("addtime").startsWith(today)) {
                used++;
            }
        }
        return Math.max(0, wallet(s).getIntValue("daily_limit") - used);
    }

    private static void record(MockServer s, JSONObject user, String balance, int category, String title, String money, String time) {
        JSONObject r = new JSONObject(true);
        r.put("uid", user.getString("id"));
        r.put("balance", balance);
        r.put("category", category);
        r.put("title", title);
        r.put("money", money);
        r.put("addtime", time);
        wallet(s).getJSONArray("records").add(r);
    }

    /** The mall's goods: points price of "points_goods", name, picture and stock of the shop's goods. */
    private static List<JSONObject> pointsGoods(MockServer s) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = wallet(s).getJSONArray("points_goods");
        JSONArray shopGoods = s.data().getJSONObject("shop").getJSONArray("goods");
        for (int i = 0; i < all.size(); i++) {
            JSONObject p = all.getJSONObject(i);
            JSONObject goods = MockServer.find(shopGoods, "id", p.getString("product_id"));
            if (goods == null) {
                continue;
            }
            JSONObject g = new JSONObject(true);
            g.put("product_id", p.get("product_id"));
            g.put("img", s.url(goods.getString("img")));
            g.put("product_name", goods.get("name"));
            g.put("integral", p.get("integral"));
            g.put("price", p.get("price"));
            g.put("current_cnt", goods.getString("stock"));
            g.put("recommend", p.get("recommend"));
            list.add(g);
        }
        return list;
    }

    /** The sign is md5(seconds + salt) for a moment within five minutes of now. */
    private static boolean signed(String sign) throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        for (long t = now - 300; t <= now + 300; t++) {
            if (md5(t + SIGN_SALT).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Points without needless decimals: 1200, 1187.5. */
    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static JSONArray list(Object o) {
        JSONArray a = new JSONArray();
        a.add(o);
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
