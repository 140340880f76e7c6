/*
 * Field holder for one goods line of an order; integral is numeric while price and count stay
 * strings.
 */
package com.pelbelia.main.live.bean;

/**
 * 订单里的一件商品
 */
public class OrderGoodsBean {

    public String pic_url;
    public String product_name;
    public String product;//规格
    public String product_cnt;
    public double integral;
    public String product_price;
}
