/*
 * Field holder with the single picture URL of an activity-zone goods image.
 */
package com.pelbelia.main.shop.bean;

/**
 * 活动专区的商品图片
 */
public class ImageBean {
    public String pic_url;
}
