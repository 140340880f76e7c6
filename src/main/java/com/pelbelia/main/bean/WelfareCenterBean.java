/*
 * Holds the personal center response in public fields; wallet balance, points and coupons stay
 * strings, while the member level usertype is an int.
 */
package com.pelbelia.main.bean;

/**
 * 个人中心数据（getWelfareCenter）
 */
public class WelfareCenterBean {
    public String uid;
    public String avatar;
    public String user_nicename;
    public int usertype;//会员等级
    public String content;//身份说明
    public String shop_id;//"0"：没有店铺
    public String shop_picture;
    public String account_money;//钱包余额
    public String valid_drill;//积分
    public String users_coupons_money;//提货券
    public String third_party_account;//浩瀚大海ID
}
