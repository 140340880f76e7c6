/*
 * Plain field holder for the confirm-order response, with nested types for the delivery address
 * and for each goods line. Field names must match the response keys exactly, misspellings
 * included. Renaming one, for example adress or freight_monye, leaves it unfilled.
 */
package com.pelbelia.main.live.bean;

import java.util.List;

/**
 * 确认订单信息（Gson 解析 getGoodsPayInfo 的返回）
 */
public class GoodsPayInfoBean {

    public AdressBean adress;//收货地址，address_id 为空表示没有地址
    public List<GoodsBean> goods;
    public int is_integral;//1积分+现金
    public String total_amount;//现金小计
    public double integral;//所需积分
    public double users_integral;//用户积分
    public String freight_monye;//运费
    public int is_coupons;//1提货券支付
    public double coupons_price;
    public double users_coupons_money;
    public int is_carded;//1需要身份证
    public int is_distribution;//0不在配送范围

    public static class AdressBean {
        public String address_id;
        public String consignee;
        public String mobile;
        public String proince_name;
        public String city_name;
        public String address;
    }

    public static class GoodsBean {
        public String img;
        public String product_name;
        public String norms_name;
        public String product_cnt;
        public String integral;
        public String price;
        public String coupons_price;
    }
}
