/*
 * Field holder for a points-mall item; integral is numeric while price and the remaining count
 * stay strings.
 */
package com.pelbelia.main.shop.bean;

/**
 * 积分商城商品
 */
public class PointsMallBean {
    public String product_id;
    public String img;
    public String product_name;
    public double integral;//所需积分
    public String price;//另需金额，"0.00" 表示纯积分
    public String current_cnt;//剩余件数
}
