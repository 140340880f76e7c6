/*
 * Field holder for one goods item; price, integral and sales_volume stay as the strings the server
 * sends.
 */
package com.pelbelia.main.live.bean;

/**
 * 直播间/店铺的一件商品（LiveGoodsAdapter）
 */
public class LiveGoodsBean {
    public String product_id;
    public String product_name;
    public String img;
    public String price;
    public String integral;
    public String sales_volume;
    public String sharemoney;
    public int is_push;//1 云仓商品
    public boolean isCheck;
}
