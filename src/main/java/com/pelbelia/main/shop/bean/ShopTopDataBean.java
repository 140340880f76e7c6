/*
 * Plain data holder for the shop's top section. It carries category labels, seckill and group-buy
 * activity data, two banner lists, a seckill time, and video and school strings.
 */
package com.pelbelia.main.shop.bean;

import java.util.List;

public class ShopTopDataBean {
    public List<ShopIndexLabelBean>product_category;//标签列表
    public SecKillModelBean product_activity_list;//秒杀
    public List<ShopIndexBannerBean>bannser_list;
    public List<ShopIndexBannerBean>bannser_url;

    public ShopTopActDataBean product_activity_deadline;//秒杀拼团列表
    public ShopTopActDataBean group_info;//拼团
    public int time;//秒杀时间
    public String video;
    public String school_url;

}
