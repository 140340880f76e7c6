package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Requests of the order area (addresses, confirming a purchase, paying, the order lists); its
 * state is under "order" of data.json:
 * "areas" (delivery areas by province: freight of the first piece and of each further one; a
 * province not listed is outside delivery), "addresses" (per user, the first is the default),
 * "goods_rules" (goods paid with pickup coupons, goods that need an ID card, 云仓/机构 goods),
 * "seller" (the shop that sells the goods; its user sees them as shop orders), "orders",
 * "fees" (opening a live room, the deposit), "live_pays" (who paid which), "pay" (ids handed to
 * the Alipay and WeChat SDKs, which are not rebuilt: those payments never come back as paid).
 *
 * An order is status 0 待付款 -> 1 待发货 (paid) -> 2 待收货 (shipped, done by the shop's
 * back office, not by the app) -> 3 已完成 (received); 4 已取消 only from 0. Goods are read from
 * "shop" (ShopApi): creating an order takes its pieces from the goods' stock (and from a
 * flash-sale slot), cancelling gives them back. Paying from the wallet checks the pay password
 * and the balance (users' money, points, coupons, pay_pwd) and writes a wallet record.
 */
class OrderApi {

    private static final int PAGE_SIZE = 10;

    /** The Alipay private key handed out with the Alipay params (base64 PKCS8). */
    private static String sAliKey;
    /** The shop data whose activity times sBase counts from (see actGoods). */
    private static JSONObject sLoaded;
    private static long sBase;

    static void register(MockServer s) {
        //收货地址
        s.onUser("Main.getAddressList", (req, user) -> {
            JSONArray info = new JSONArray();
            for (JSONObject a : addresses(s, user)) {
                info.add(addressRow(a));
            }
            return MockServer.ok(info);
        });
        s.onUser("Main.addAddress", (req, user) -> {
            String consignee = req.param("consignee").trim();
            String mobile = req.param("mobile").trim();
            String province = req.param("province").trim();
            String city = req.param("city").trim();
            String address = req.param("address").trim();
            if (consignee.isEmpty() || province.isEmpty() || city.isEmpty() || address.isEmpty()) {
                return MockServer.error(1001, "请填写完整的收货信息");
            }
            if (!mobile.matches("1\\d{10}")) {
                return MockServer.error(1002, "手机号格式错误");
            }
            JSONObject a = new JSONObject(true);
            a.put("address_id", String.valueOf(nextId(order(s).getJSONArray("addresses"), "address_id")));
            a.put("uid", user.getString("id"));
            a.put("consignee", consignee);
            a.put("mobile", mobile);
            a.put("proince_name", province);
            a.put("city_name", city);
            a.put("address", address);
            order(s).getJSONArray("addresses").add(a);
            return MockServer.ok("添加成功", addressRow(a));
        });

        //确认订单
        s.onUser("Main.getGoodsPayInfo", (req, user) -> {
            Line line = new Line();
            JSONObject error = line.load(s, req.param("productId"), req.intParam("num", 0), req.param("actId"));
            if (error != null) {
                return error;
            }
            List<JSONObject> list = addresses(s, user);
            JSONObject a = list.isEmpty() ? null : list.get(0);
            JSONObject info = new JSONObject(true);
            JSONObject adress = new JSONObject(true);
            adress.put("address_id", a == null ? "" : a.getString("address_id"));
            adress.put("consignee", a == null ? "" : a.getString("consignee"));
            adress.put("mobile", a == null ? "" : a.getString("mobile"));
            adress.put("proince_name", a == null ? "" : a.getString("proince_name"));
            adress.put("city_name", a == null ? "" : a.getString("city_name"));
            adress.put("address", a == null ? "" : a.getString("address"));
            info.put("adress", adress);
            JSONObject goods = new JSONObject(true);
            goods.put("img", s.url(line.goods.getString("img")));
            goods.put("product_name", line.goods.get("name"));
            goods.put("norms_name", "默认规格");
            goods.put("product_cnt", String.valueOf(line.num));
            goods.put("integral", plain(line.integral));
            goods.put("price", money(line.price));
            goods.put("coupons_price", money(line.couponsPrice));
            JSONArray goodsList = new JSONArray();
            goodsList.add(goods);
            info.put("goods", goodsList);
            info.put("is_integral", line.integral.signum() > 0 ? 1 : 0);
            info.put("total_amount", money(line.amount()));
            info.put("integral", line.integralTotal());
            info.put("users_integral", number(user.getString("points")));
            JSONObject area = a == null ? null : area(s, a);
            info.put("freight_monye", money(a == null || area == null ? BigDecimal.ZERO : freight(area, line.num)));
            info.put("is_coupons", line.isCoupons ? 1 : 0);
            info.put("coupons_price", line.couponsTotal());
            info.put("users_coupons_money", number(user.getString("coupons")));
            info.put("is_carded", line.isCarded ? 1 : 0);
            info.put("is_distribution", a == null || area != null ? 1 : 0);
            return MockServer.ok(info);
        });
        s.onUser("Main.setFreightFreight", (req, user) -> {
            JSONObject a = address(s, user, req.param("addressId"));
            if (a == null) {
                return MockServer.error(1001, "收货地址不存在");
            }
            if (ShopApi.goods(s, req.param("goodsId")) == null) {
                return MockServer.error(1002, "该商品不存在或已下架");
            }
            JSONObject area = area(s, a);
            JSONObject info = new JSONObject(true);
            info.put("is_distribution", area == null ? 0 : 1);
            info.put("freight_monye", money(area == null ? BigDecimal.ZERO : freight(area, Math.max(1, req.intParam("num", 1)))));
            return MockServer.ok(info);
        });
        s.onUser("Main.generateOrder", (req, user) -> {
            JSONObject o = new JSONObject(true);
            JSONObject error = create(s, req, user, o);
            if (error != null) {
                return error;
            }
            JSONObject info = new JSONObject(true);
            info.put("order", o.get("order_sn"));
            return MockServer.ok("下单成功", info);
        });
        s.onUser("Main.generateOrderGrabbing", (req, user) -> {
            if (req.param("grabbingId").isEmpty()) {
                return MockServer.error(1001, "抢单信息有误");
            }
            JSONObject o = new JSONObject(true);
            o.put("grabbing", 1);
            o.put("grabbing_id", req.param("grabbingId"));
            JSONObject error = create(s, req, user, o);
            if (error != null) {
                return error;
            }
            JSONObject info = new JSONObject(true);
            info.put("order", o.get("order_sn"));
            info.put("price", cash(o, user).doubleValue());
            info.put("body", o.get("product_name"));
            info.put("account_money", user.getString("money"));
            return MockServer.ok("下单成功", info);
        });

        //支付
        s.onUser("Main.updateOrderInfo", (req, user) -> {
            JSONObject o = orderBySn(s, user, req.param("orderSn"));
            if (o == null) {
                return MockServer.error(1001, "订单不存在");
            }
            if (o.getIntValue("status") != 0) {
                return MockServer.error(1022, o.getIntValue("status") == 4 ? "订单已取消" : "订单已支付");
            }
            JSONObject info = new JSONObject(true);
            info.put("account_money", user.getString("money"));
            info.put("body", o.get("product_name"));
            info.put("is_coupons", o.getIntValue("is_coupons"));
            info.put("coupons_price", money(coupons(o)));
            info.put("price", money(cash(o, user)));
            info.put("is_turntable", 0);
            return MockServer.ok(info);
        });
        s.onUser("Main.confirmOrder", (req, user) -> {
            JSONObject o = orderBySn(s, user, req.param("orderSn"));
            if (o == null || o.getIntValue("grabbing") != req.intParam("grabbing", 0)) {
                return MockServer.error(1001, "订单不存在");
            }
            if (o.getIntValue("status") == 4) {
                return MockServer.error(1001, "订单已取消");
            }
            if (o.getIntValue("status") != 0) {
                return MockServer.error(1022, "订单已支付");
            }
            int payType = req.intParam("payType", 0);
            switch (payType) {
                case 1:
                    return MockServer.ok(alipay(s, o.getString("order_sn"), null, null));
                case 2:
                    return MockServer.ok(wxchat(s, o.getString("order_sn")));
                case 4:
                case 7: {
                    JSONObject error = checkPwd(user, req.param("password"));
                    if (error != null) {
                        return error;
                    }
                    if (payType == 7) {
                        if (o.getIntValue("is_coupons") != 1) {
                            return MockServer.error(1005, "该订单不能使用提货券");
                        }
                        BigDecimal coupons = coupons(o);
                        BigDecimal have = number(user.getString("coupons"));
                        if (have.compareTo(coupons) < 0) {
                            return MockServer.error(1004, "提货券不足");
                        }
                        user.put("coupons", money(have.subtract(coupons)));
                        walletRecord(s, user, "coupons", "商品消费", "-" + money(coupons));
                    } else {
                        BigDecimal cash = cash(o, user);
                        BigDecimal have = number(user.getString("money"));
                        if (have.compareTo(cash) < 0) {
                            return MockServer.error(1004, "仓单值不足");
                        }
                        BigDecimal points = pointsUsed(o, user);
                        user.put("money", money(have.subtract(cash)));
                        user.put("points", plain(number(user.getString("points")).subtract(points)));
                        o.put("points_used", plain(points));
                        o.put("paid", money(cash));
                        walletRecord(s, user, "money", "商品消费", "-" + money(cash));
                        if (points.signum() > 0) {
                            walletRecord(s, user, "points", "商品消费", "-" + plain(points));
                        }
                    }
                    o.put("status", 1);
                    o.put("pay_type", payType);
                    o.put("pay_time", now());
                    return MockServer.ok("支付成功", new JSONObject());
                }
                default:
                    return MockServer.error(1006, "不支持的支付方式");
            }
        });
        s.onUser("Main.openLiveRoomS", (req, user) -> {
            int liveType = req.intParam("liveType", -1);
            if (liveType != 0 && liveType != 1) {
                return MockServer.error(1001, "参数错误");
            }
            String title = liveType == 0 ? "开通主播" : "缴纳保证金";
            JSONArray pays = order(s).getJSONArray("live_pays");
            for (int i = 0; i < pays.size(); i++) {
                JSONObject p = pays.getJSONObject(i);
                if (user.getString("id").equals(p.getString("uid")) && p.getIntValue("live_type") == liveType) {
                    return MockServer.error(1022, liveType == 0 ? "您已开通主播" : "您已缴纳保证金");
                }
            }
            BigDecimal fee = number(order(s).getJSONObject("fees").getString(liveType == 0 ? "open" : "deposit"));
            String sn = "L" + System.currentTimeMillis();
            switch (req.intParam("payType", 0)) {
                case 1:
                    return MockServer.ok(alipay(s, sn, title, money(fee)));
                case 2:
                    return MockServer.ok(wxchat(s, sn));
                case 4: {
                    JSONObject error = checkPwd(user, req.param("password"));
                    if (error != null) {
                        return error;
                    }
                    BigDecimal have = number(user.getString("money"));
                    if (have.compareTo(fee) < 0) {
                        return MockServer.error(1004, "仓单值不足");
                    }
                    user.put("money", money(have.subtract(fee)));
                    walletRecord(s, user, "money", title, "-" + money(fee));
                    JSONObject p = new JSONObject(true);
                    p.put("uid", user.getString("id"));
                    p.put("live_type", liveType);
                    p.put("money", money(fee));
                    p.put("addtime", now());
                    pays.add(p);
                    return MockServer.ok("支付成功", new JSONObject());
                }
                default:
                    return MockServer.error(1006, "不支持的支付方式");
            }
        });

        //我的订单
        s.onUser("Main.myLiveOrder", (req, user) -> {
            String uid = user.getString("id");
            // 1 店铺的订单（卖家），2 自己买的
            boolean shop = req.intParam("userType", 2) == 1;
            if (shop && !uid.equals(order(s).getJSONObject("seller").getString("uid"))) {
                return MockServer.ok(new JSONArray());
            }
            int orderType = req.intParam("orderType", -1);
            List<JSONObject> list = new ArrayList<>();
            JSONArray orders = order(s).getJSONArray("orders");
            for (int i = 0; i < orders.size(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if ((shop || uid.equals(o.getString("uid")))
                        && (orderType == -1 || orderType == o.getIntValue("status"))) {
                    list.add(o);
                }
            }
            // 新的在前
            list.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : list) {
                rows.add(orderRow(s, o, shop ? s.user(o.getString("uid")) : user));
            }
            return MockServer.ok(MockServer.page(rows, req, PAGE_SIZE));
        });
        s.onUser("Main.userCancelOrder", (req, user) -> {
            JSONObject o = orderById(s, user, req.param("orderId"));
            if (o == null) {
                return MockServer.error(1001, "订单不存在");
            }
            if (o.getIntValue("status") != 0) {
                return MockServer.error(1002, o.getIntValue("status") == 4 ? "订单已取消" : "订单已支付，无法取消");
            }
            o.put("status", 4);
            o.put("cancel_time", now());
            takeStock(s, o, -o.getIntValue("num"));
            return MockServer.ok("订单已取消", new JSONArray());
        });
        s.onUser("Main.userConfirmReceipt", (req, user) -> {
            JSONObject o = orderById(s, user, req.param("orderId"));
            if (o == null) {
                return MockServer.error(1001, "订单不存在");
            }
            if (o.getIntValue("status") != 2) {
                return MockServer.error(1002, o.getIntValue("status") == 3 ? "订单已收货" : "订单未发货，无法确认收货");
            }
            o.put("status", 3);
            o.put("receive_time", now());
            return MockServer.ok("收货成功", new JSONArray());
        });
        s.onUser("Main.delayedReceipt", (req, user) -> {
            JSONObject o = orderById(s, user, req.param("orderId"));
            if (o == null) {
                return MockServer.error(1001, "订单不存在");
            }
            if (o.getIntValue("status") != 2) {
                return MockServer.error(1002, "订单不在待收货状态");
            }
            if (o.getIntValue("is_extend_receipt") != 0) {
                return MockServer.error(1003, "每个订单只能延长一次收货时间");
            }
            o.put("is_extend_receipt", 1);
            o.put("receive_days", o.getIntValue("receive_days") + 7);
            return MockServer.ok("延长收货时间成功", new JSONArray());
        });
        s.onUser("Main.updateOrderAddress", (req, user) -> {
            JSONObject o = orderById(s, user, req.param("orderId"));
            if (o == null) {
                return MockServer.error(1001, "订单不存在");
            }
            if (o.getIntValue("status") != 0) {
                return MockServer.error(1002, "订单已支付，无法修改地址");
            }
            JSONObject a = address(s, user, req.param("addressId"));
            if (a == null) {
                return MockServer.error(1003, "收货地址不存在");
            }
            JSONObject area = area(s, a);
            if (area == null) {
                return MockServer.error(1004, "收货地址不在配送范围");
            }
            setAddress(o, a, freight(area, o.getIntValue("num")));
            return MockServer.ok("修改成功", new JSONArray());
        });
    }

    /**
     * One goods of a purchase, priced as it is now: the price of a running activity or
     * flash-sale slot that holds it, else its own; its stock, the slot's pieces left and the
     * activity's limit checked.
     */
    private static class Line {
        JSONObject goods;
        JSONObject slot;//flash-sale slot entry of the goods, its pieces are counted
        String actId = "";
        int num;
        BigDecimal price;
        BigDecimal integral;
        BigDecimal couponsPrice = BigDecimal.ZERO;
        boolean isCoupons;
        boolean isCarded;
        int isHair;

        /** Null when the purchase can go on, else the error reply. */
        JSONObject load(MockServer s, String productId, int num, String actId) {
            goods = ShopApi.goods(s, productId);
            if (goods == null) {
                return MockServer.error(1001, "该商品不存在或已下架");
            }
            if (num < 1) {
                return MockServer.error(1001, "购买数量有误");
            }
            this.num = num;
            price = number(goods.getString("price"));
            integral = number(goods.getString("integral"));
            JSONObject ag = actGoods(s, actId, productId);
            if (ag != null) {
                this.actId = actId;
                price = number(ag.getString("price"));
                if (ag.containsKey("integral")) {
                    integral = number(ag.getString("integral"));
                }
                if (ag.containsKey("limit") && num > ag.getIntValue("limit")) {
                    return MockServer.error(1002, "该活动商品每人限购" + ag.getIntValue("limit") + "件");
                }
                if (ag.containsKey("total")) {
                    slot = ag;
                    if (num > ag.getIntValue("total") - ag.getIntValue("sold")) {
                        return MockServer.error(1003, "秒杀商品已抢完");
                    }
                }
            }
            if (goods.getIntValue("stock") < num) {
                return MockServer.error(1003, "库存不足，剩余" + goods.getIntValue("stock") + "件");
            }
            JSONObject rule = MockServer.find(order(s).getJSONArray("goods_rules"), "id", productId);
            if (rule != null) {
                isCoupons = rule.getIntValue("is_coupons") == 1;
                couponsPrice = isCoupons ? number(rule.getString("coupons_price")) : BigDecimal.ZERO;
                isCarded = rule.getIntValue("is_carded") == 1;
                isHair = rule.getIntValue("is_hair");
            }
            return null;
        }

        BigDecimal amount() {
            return price.multiply(BigDecimal.valueOf(num));
        }

        double integralTotal() {
            return integral.multiply(BigDecimal.valueOf(num)).doubleValue();
        }

        double couponsTotal() {
            return couponsPrice.multiply(BigDecimal.valueOf(num)).doubleValue();
        }
    }

    /** Creates the order into o; null when it was made, else the error reply. */
    private static JSONObject create(MockServer s, MockServer.Req req, JSONObject user, JSONObject o) {
        Line line = new Line();
        JSONObject error = line.load(s, req.param("productId"), req.intParam("productNum", 0), req.param("actId"));
        if (error != null) {
            return error;
        }
        JSONObject a = address(s, user, req.param("addressId"));
        if (a == null) {
            return MockServer.error(1004, "请填写收货地址");
        }
        JSONObject area = area(s, a);
        if (area == null) {
            return MockServer.error(1005, "收货地址不在配送范围");
        }
        if (line.isCarded && req.param("idCard").trim().length() < 15) {
            return MockServer.error(1006, "购买跨境商品需填写身份证信息");
        }
        JSONArray orders = order(s).getJSONArray("orders");
        int id = nextId(orders, "order_id");
        JSONObject seller = order(s).getJSONObject("seller");
        o.put("order_id", String.valueOf(id));
        o.put("order_sn", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + id);
        o.put("uid", user.getString("id"));
        o.put("shop_name", seller.getString("name"));
        o.put("goods_id", line.goods.getString("id"));
        o.put("act_id", line.actId);
        o.put("product_name", line.goods.getString("name"));
        o.put("spec", "默认规格");
        o.put("img", line.goods.getString("img"));
        o.put("num", line.num);
        o.put("price", money(line.price));
        o.put("integral", plain(line.integral));
        o.put("is_coupons", line.isCoupons ? 1 : 0);
        o.put("coupons_price", money(line.couponsPrice));
        o.put("is_hair", line.isHair);
        setAddress(o, a, freight(area, line.num));
        o.put("remark", req.param("remark"));
        o.put("id_card", req.param("idCard"));
        o.put("live_id", req.param("liveId"));
        o.put("room_id", req.param("roomId"));
        if (!o.containsKey("grabbing")) {
            o.put("grabbing", 0);
        }
        o.put("status", 0);
        o.put("is_extend_receipt", 0);
        o.put("is_discuss", 0);
        o.put("receive_days", 7);
        o.put("add_time", now());
        orders.add(o);
        takeStock(s, o, line.num);
        return null;
    }

    /** Takes num pieces from the goods' stock and its flash-sale slot (a negative num gives them back). */
    private static void takeStock(MockServer s, JSONObject o, int num) {
        JSONObject g = ShopApi.goods(s, o.getString("goods_id"));
        if (g != null) {
            g.put("stock", g.getIntValue("stock") - num);
        }
        JSONArray slots = s.data().getJSONObject("shop").getJSONArray("seckill");
        JSONObject slot = MockServer.find(slots, "id", o.getString("act_id"));
        JSONObject sg = slot == null ? null : MockServer.find(slot.getJSONArray("goods"), "id", o.getString("goods_id"));
        if (sg != null) {
            sg.put("sold", sg.getIntValue("sold") + num);
        }
    }

    private static void setAddress(JSONObject o, JSONObject a, BigDecimal freight) {
        o.put("address_id", a.getString("address_id"));
        o.put("consignee", a.getString("consignee"));
        o.put("mobile", a.getString("mobile"));
        o.put("address", a.getString("proince_name") + " " + a.getString("city_name") + " " + a.getString("address"));
        o.put("freight", money(freight));
    }

    /**
     * The activity or flash-sale slot entry of the goods while it runs, else null. Their
     * start/end are seconds from the data's load, counted like ShopApi does.
     */
    private static JSONObject actGoods(MockServer s, String actId, String goodsId) {
        if (actId == null || actId.isEmpty()) {
            return null;
        }
        JSONObject shop = s.data().getJSONObject("shop");
        JSONObject act = MockServer.find(shop.getJSONArray("activities"), "id", actId);
        if (act == null) {
            act = MockServer.find(shop.getJSONArray("seckill"), "id", actId);
        }
        if (act == null) {
            return null;
        }
        if (shop != sLoaded) {
            sLoaded = shop;
            sBase = System.currentTimeMillis() / 1000;
        }
        long now = System.currentTimeMillis() / 1000;
        if (now < sBase + act.getLongValue("start") || now >= sBase + act.getLongValue("end")) {
            return null;
        }
        return MockServer.find(act.getJSONArray("goods"), "id", goodsId);
    }

    /** Cash to pay now: goods and freight, plus the points the user lacks, one yuan each. */
    private static BigDecimal cash(JSONObject o, JSONObject user) {
        BigDecimal goods = number(o.getString("price")).multiply(BigDecimal.valueOf(o.getIntValue("num")));
        BigDecimal lack = integralOf(o).subtract(pointsUsed(o, user));
        return goods.add(number(o.getString("freight"))).add(lack);
    }

    private static BigDecimal coupons(JSONObject o) {
        return number(o.getString("coupons_price")).multiply(BigDecimal.valueOf(o.getIntValue("num")))
                .add(number(o.getString("freight")));
    }

    private static BigDecimal integralOf(JSONObject o) {
        return number(o.getString("integral")).multiply(BigDecimal.valueOf(o.getIntValue("num")));
    }

    /** Points the payment takes: all that the order needs, or all the user has when short. */
    private static BigDecimal pointsUsed(JSONObject o, JSONObject user) {
        BigDecimal have = number(user.getString("points")).max(BigDecimal.ZERO);
        return integralOf(o).min(have);
    }

    private static JSONObject checkPwd(JSONObject user, String password) {
        String pwd = user.getString("pay_pwd");
        if (pwd == null || pwd.isEmpty()) {
            return MockServer.error(1003, "请先设置支付密码");
        }
        if (!pwd.equals(password)) {
            return MockServer.error(1002, "支付密码错误");
        }
        return null;
    }

    /** Alipay params of the old mobile SDK: the app signs the order with aliapp_key. */
    private static JSONObject alipay(MockServer s, String sn, String body, String orderMoney) throws Exception {
        JSONObject pay = order(s).getJSONObject("pay");
        JSONObject alipay = new JSONObject(true);
        alipay.put("aliapp_partner", pay.get("ali_partner"));
        alipay.put("aliapp_seller_id", pay.get("ali_seller_id"));
        alipay.put("aliapp_key", aliKey());
        alipay.put("serial_number", sn);
        if (body != null) {
            alipay.put("body", body);
            alipay.put("order_money", orderMoney);
        }
        JSONObject info = new JSONObject(true);
        info.put("alipay", alipay);
        return info;
    }

    private static synchronized String aliKey() throws Exception {
        if (sAliKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sAliKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        }
        return sAliKey;
    }

    /** WeChat pay params: a prepay id for the order, signed with md5 of the others. */
    private static JSONObject wxchat(MockServer s, String sn) throws Exception {
        JSONObject pay = order(s).getJSONObject("pay");
        JSONObject wx = new JSONObject(true);
        wx.put("appid", pay.get("wx_appid"));
        wx.put("partnerid", pay.get("wx_partner"));
        wx.put("prepayid", "wx" + md5(sn).substring(0, 24));
        wx.put("noncestr", md5(sn + System.nanoTime()).substring(0, 16));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.put("package", "Sign=WXPay");
        wx.put("sign", md5(wx.toJSONString()).toUpperCase(Locale.ROOT));
        JSONObject info = new JSONObject(true);
        info.put("wxchat", wx);
        return info;
    }

    /** An order as a row of the list. */
    private static JSONObject orderRow(MockServer s, JSONObject o, JSONObject buyer) {
        JSONObject row = new JSONObject(true);
        row.put("order_id", o.get("order_id"));
        row.put("order_sn", o.get("order_sn"));
        row.put("type", o.getIntValue("status"));
        row.put("is_hair", o.getIntValue("is_hair"));
        row.put("room_autograph", o.get("shop_name"));
        row.put("is_extend_receipt", o.getIntValue("is_extend_receipt"));
        row.put("is_discuss", o.getIntValue("is_discuss"));
        JSONObject goods = new JSONObject(true);
        goods.put("pic_url", s.url(o.getString("img")));
        goods.put("product_name", o.get("product_name"));
        goods.put("product", o.get("spec"));
        goods.put("product_cnt", String.valueOf(o.getIntValue("num")));
        goods.put("integral", number(o.getString("integral")).doubleValue());
        goods.put("product_price", o.get("price"));
        JSONArray list = new JSONArray();
        list.add(goods);
        row.put("product_list", list);
        row.put("freight_monye", o.get("freight"));
        BigDecimal freight = number(o.getString("freight"));
        row.put("payment_data_one", "共" + o.getIntValue("num") + "件商品"
                + (freight.signum() > 0 ? " 运费¥" + money(freight) : ""));
        String total;
        if (o.getIntValue("is_coupons") == 1) {
            total = money(coupons(o)) + "提货券";
        } else if (o.containsKey("paid")) {
            total = "¥" + o.getString("paid");
        } else {
            total = "¥" + money(cash(o, buyer));
        }
        row.put("payment_data_tow", (o.getIntValue("status") == 0 ? "需付款：" : "实付款：") + total);
        return row;
    }

    private static JSONObject order(MockServer s) {
        return s.data().getJSONObject("order");
    }

    private static JSONObject orderById(MockServer s, JSONObject user, String id) {
        JSONObject o = MockServer.find(order(s).getJSONArray("orders"), "order_id", id);
        return o != null && user.getString("id").equals(o.getString("uid")) ? o : null;
    }

    private static JSONObject orderBySn(MockServer s, JSONObject user, String sn) {
        JSONObject o = MockServer.find(order(s).getJSONArray("orders"), "order_sn", sn);
        return o != null && user.getString("id").equals(o.getString("uid")) ? o : null;
    }

    private static List<JSONObject> addresses(MockServer s, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = order(s).getJSONArray("addresses");
        for (int i = 0; i < all.size(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (user.getString("id").equals(a.getString("uid"))) {
                list.add(a);
            }
        }
        return list;
    }

    private static JSONObject address(MockServer s, JSONObject user, String id) {
        JSONObject a = MockServer.find(order(s).getJSONArray("addresses"), "address_id", id);
        return a != null && user.getString("id").equals(a.getString("uid")) ? a : null;
    }

    private static JSONObject addressRow(JSONObject a) {
        JSONObject row = a.clone();
        row.remove("uid");
        return row;
    }

    /** The delivery area of the address's province, or null when it is outside delivery. */
    private static JSONObject area(MockServer s, JSONObject a) {
        return MockServer.find(order(s).getJSONArray("areas"), "province", a.getString("proince_name"));
    }

    private static BigDecimal freight(JSONObject area, int num) {
        return number(area.getString("first")).add(number(area.getString("add")).multiply(BigDecimal.valueOf(num - 1)));
    }

    private static void walletRecord(MockServer s, JSONObject user, String balance, String title, String money) {
        JSONObject r = new JSONObject(true);
        r.put("uid", user.getString("id"));
        r.put("balance", balance);
        r.put("category", 1);
        r.put("title", title);
        r.put("money", money);
        r.put("addtime", now());
        s.data().getJSONObject("wallet").getJSONArray("records").add(r);
    }

    private static int nextId(JSONArray list, String key) {
        int max = 0;
        for (int i = 0; i < list.size(); i++) {
            max = Math.max(max, list.getJSONObject(i).getIntValue(key));
        }
        return max + 1;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
