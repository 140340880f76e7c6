/*
 * Field holder for a seckill item; the times and current_cnt are ints, and the price fields are
 * strings as sent.
 */
package com.pelbelia.main.shop.bean;

/**
 * 秒杀商品。current_cnt 为已抢百分比
 */
public class SecKillGoodsBean {
    public String product_id;
    public String pic_url;
    public String product_name;
    public String integral;
    public String price;
    public String purchase_price;
    public int current_cnt;
    public int start_time;
    public int end_time;
}
