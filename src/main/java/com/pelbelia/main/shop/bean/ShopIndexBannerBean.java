/*
 * Field holder for one banner: the image URL and the target URL that a tap leads to.
 */
package com.pelbelia.main.shop.bean;

/**
 * 商城轮播图
 */
public class ShopIndexBannerBean {
    public String banner_url;
    public String jump_url;
}
