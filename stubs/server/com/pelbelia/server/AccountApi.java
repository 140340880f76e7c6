/*
 * The handlers registered on the MockServer read and change its shared data in place. Main.getCode
 * keeps one six-digit code per phone, and a new request replaces the old one. Register,
 * find-password and bind-phone spend that code through useCode only after every other check has
 * passed, so a request refused for another reason leaves the code usable. Both logins store a
 * fresh random token on the user. New users, whether from register or from a first WeChat login,
 * take an id one above the largest present and a six-character invitation code that is redrawn
 * until no user holds it.
 */
package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * Account: SMS codes, register, find password, phone login, WeChat login and binding a phone,
 * the logged-in user's base info. Users live in "users"; the area's own state is under "account"
 * of data.json: "codes" (phone -> {code, type}: the codes "sent", one use each) and "wechat"
 * (WeChat openid -> uid). The SMS gateway is outside: a code is kept and written to the log.
 */
class AccountApi {

    //getCode type
    private static final int TYPE_REGISTER = 1;
    private static final int TYPE_FIND_PWD = 2;
    private static final int TYPE_BIND = 3;

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(MockServer s) {
        s.on("Main.getCode", req -> {
            String phone = req.param("phone");
            int type = req.intParam("type", 0);
            if (!PHONE.matcher(phone).matches()) {
                return MockServer.error(1001, "请输入正确的手机号");
            }
            JSONObject user = byPhone(s, phone);
            if (type == TYPE_REGISTER && user != null) {
                return MockServer.error(1002, "该手机号已注册");
            } else if (type == TYPE_FIND_PWD && user == null) {
                return MockServer.error(1003, "该手机号未注册");
            } else if (type == TYPE_BIND && user != null) {
                return MockServer.error(1002, "该手机号已绑定其他账号");
            } else if (type < TYPE_REGISTER || type > TYPE_BIND) {
                return MockServer.error(1004, "参数错误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            JSONObject sent = new JSONObject(true);
            sent.put("code", code);
            sent.put("type", type);
            account(s).getJSONObject("codes").put(phone, sent);
            System.out.println("[server] SMS to " + phone + ": 验证码 " + code);
            return MockServer.ok("验证码已发送", new JSONArray());
        });

        s.on("Main.getRegister", req -> {
            String phone = req.param("phone");
            if (!PHONE.matcher(phone).matches()) {
                return MockServer.error(1001, "请输入正确的手机号");
            }
            if (byPhone(s, phone) != null) {
                return MockServer.error(1002, "该手机号已注册");
            }
            if (req.param("haohan").trim().length() < 2) {
                return MockServer.error(1006, "请输入浩瀚大海ID");
            }
            JSONObject inviter = null;
            if (!req.param("recommendCode").isEmpty()) {
                inviter = inviter(s, req.param("recommendCode"));
                if (inviter == null) {
                    return MockServer.error(1007, "邀请码不存在");
                }
            }
            if (!useCode(s, phone, req.param("smsCode"), TYPE_REGISTER)) {
                return MockServer.error(1005, "验证码错误");
            }
            JSONObject user = newUser(s, phone, "手机用户" + phone.substring(7), "");
            user.put("third_party_account", req.param("haohan").trim());
            user.put("recommender", inviter == null ? "" : inviter.getString("id"));
            return MockServer.ok("注册成功", list(loginInfo(user)));
        });

        s.on("Main.getFindPwd", req -> {
            String phone = req.param("phone");
            if (!PHONE.matcher(phone).matches()) {
                return MockServer.error(1001, "请输入正确的手机号");
            }
            JSONObject user = byPhone(s, phone);
            if (user == null) {
                return MockServer.error(1003, "该手机号未注册");
            }
            if (req.param("newPwd").length() < 6) {
                return MockServer.error(1008, "密码至少6位");
            }
            if (!useCode(s, phone, req.param("smsCode"), TYPE_FIND_PWD)) {
                return MockServer.error(1005, "验证码错误");
            }
            user.put("user_pass", req.param("newPwd"));
            return MockServer.ok("密码修改成功", new JSONArray());
        });

        s.on("Main.login", req -> {
            JSONObject user = byPhone(s, req.param("phone"));
            String pass = user == null ? "" : user.getString("user_pass");
            if (pass == null || pass.isEmpty() || !pass.equals(req.param("pwd"))) {
                return MockServer.error(1009, "手机号或密码错误");
            }
            user.put("token", newToken());
            return MockServer.ok("登录成功", list(loginInfo(user)));
        });

        s.on("Main.loginByThird", req -> {
            String openId = req.param("openId");
            if (openId.isEmpty()) {
                return MockServer.error(1001, "授权信息错误");
            }
            JSONObject wechat = account(s).getJSONObject("wechat");
            JSONObject user = s.user(wechat.getString(openId));
            boolean isNew = user == null;
            if (isNew) {
                String nick = req.param("nickName").isEmpty() ? "微信用户" : req.param("nickName");
                user = newUser(s, "", nick, req.param("avatar"));
                user.put("user_login", "wx_" + user.getString("id"));
                wechat.put(openId, user.getString("id"));
            }
            user.put("token", newToken());
            JSONObject info = loginInfo(user);
            // the inviter code that the install link carried, for the bind screen to offer
            info.put("invitation_code", req.param("installData"));
            info.put("is_new", isNew ? "1" : "0");
            return MockServer.ok("登录成功", list(info));
        });

        s.onUser("Main.bindPhone", (req, user) -> {
            String phone = req.param("phone");
            if (!PHONE.matcher(phone).matches()) {
                return MockServer.error(1001, "请输入正确的手机号");
            }
            if (byPhone(s, phone) != null) {
                return MockServer.error(1002, "该手机号已绑定其他账号");
            }
            JSONObject inviter = null;
            if (!req.param("recommendCode").isEmpty()) {
                inviter = inviter(s, req.param("recommendCode"));
                if (inviter == null || inviter == user) {
                    return MockServer.error(1007, "邀请码不存在");
                }
            }
            if (!useCode(s, phone, req.param("code"), TYPE_BIND)) {
                return MockServer.error(1005, "验证码错误");
            }
            user.put("mobile", phone);
            if (user.getString("user_login").startsWith("wx_")) {
                user.put("user_login", phone);
            }
            if (inviter != null && empty(user.getString("recommender"))) {
                user.put("recommender", inviter.getString("id"));
            }
            return MockServer.ok("绑定成功", list(loginInfo(user)));
        });

        s.onUser("Main.getBaseInfo", (req, user) -> {
            JSONObject info = user.clone();
            info.remove("user_pass");
            info.remove("pay_pwd");
            info.remove("token");
            info.put("avatar", s.url(user.getString("avatar")));
            info.put("avatar_thumb", s.url(user.getString("avatar_thumb")));
            return MockServer.ok(list(info));
        });
    }

    private static JSONObject account(MockServer s) {
        return s.data().getJSONObject("account");
    }

    private static JSONObject byPhone(MockServer s, String phone) {
        return phone.isEmpty() ? null : MockServer.find(s.users(), "mobile", phone);
    }

    /** The inviter named by a recommend code: a user's invitation_code or user_login. */
    private static JSONObject inviter(MockServer s, String code) {
        JSONObject user = MockServer.find(s.users(), "invitation_code", code);
        return user != null ? user : MockServer.find(s.users(), "user_login", code);
    }

    /** True when code is the one sent to phone for this type; a code serves once. */
    private static boolean useCode(MockServer s, String phone, String code, int type) {
        JSONObject codes = account(s).getJSONObject("codes");
        JSONObject sent = codes.getJSONObject(phone);
        if (sent == null || sent.getIntValue("type") != type || !sent.getString("code").equals(code)) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private static JSONObject newUser(MockServer s, String phone, String nick, String avatar) {
        JSONArray users = s.users();
        long id = 0;
        for (int i = 0; i < users.size(); i++) {
            id = Math.max(id, users.getJSONObject(i).getLongValue("id"));
        }
        JSONObject user = new JSONObject(true);
        user.put("id", String.valueOf(id + 1));
        user.put("user_login", phone);
        user.put("user_pass", "");
        user.put("token", newToken());
        user.put("mobile", phone);
        user.put("user_nicename", nick);
        user.put("avatar", avatar);
        user.put("avatar_thumb", avatar);
        user.put("sex", 0);
        user.put("signature", "");
        user.put("money", "0.00");
        user.put("points", "0");
        user.put("coupons", "0.00");
        user.put("pay_pwd", "");
        user.put("is_ad", 0);
        user.put("is_auth", 0);
        user.put("usertype", 0);
        user.put("votes", "0");
        user.put("invitation_code", newInvitationCode(s));
        user.put("shop_id", "0");
        user.put("third_party_account", null);
        user.put("recommender", "");
        users.add(user);
        return user;
    }

    /** What a login answers: id, token, user_login, votes, mobile. */
    private static JSONObject loginInfo(JSONObject user) {
        JSONObject info = new JSONObject(true);
        info.put("id", user.getString("id"));
        info.put("token", user.getString("token"));
        info.put("user_login", user.getString("user_login"));
        info.put("votes", user.getString("votes"));
        info.put("mobile", user.getString("mobile"));
        return info;
    }

    private static String newToken() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static String newInvitationCode(MockServer s) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(chars.charAt(RANDOM.nextInt(chars.length())));
            }
            if (MockServer.find(s.users(), "invitation_code", code) == null) {
                return code.toString();
            }
        }
    }

    private static JSONArray list(JSONObject info) {
        JSONArray list = new JSONArray();
        list.add(info);
        return list;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
