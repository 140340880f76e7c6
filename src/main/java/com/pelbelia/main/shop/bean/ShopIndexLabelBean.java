package com.pelbelia.main.shop.bean;

/**
 * 商城分类。category_id "0" 商家中心, "-1" 视频, "-2" 积分商城, 其他为分类id
 */
public class ShopIndexLabelBean {
    public String category_id;
    public String category_name;
    public String url_img;
}
