/*
 * Holds one page of an income or wallet details list in public fields: the user's profile and
 * balances, and that page's records in data.
 */
package com.pelbelia.main.bean;

import java.util.List;

/**
 * 收益/钱包明细的一页：用户信息（第一页时显示）和最多 20 条记录。
 */
public class IncomeDetailsBean {
    public String user_nicename;
    public String user_login;
    public String avatar;
    /**
     * An int flag, stored as received; this class gives no meaning to its values.
     */
    public int isvip;
    public String credit_money;//红包余额
    public String valid_drill;//粉钻
    public List<DetailsData> data;

    /**
     * 一条明细记录
     */
    public static class DetailsData {
        public String title;//记录说明
        public String addtime;
        public String money;//带符号的变动额，如 "+12.00"、"-100.00"
    }
}
