/*
 * Holds one business goods row as public string fields; the coupon price stays a string as
 * received.
 */
package com.pelbelia.main.bean;

/**
 * 商家中心商品（getBusinessGoods）
 */
public class BusinessGoodsBean {
    public String product_id;
    public String product_name;
    public String pic_url;
    public String coupons_price;//提货券价格
}
