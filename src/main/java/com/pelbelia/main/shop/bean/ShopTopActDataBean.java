/*
 * Field holder for one home-page activity zone: its name, type, time window and preview images.
 */
package com.pelbelia.main.shop.bean;

import java.util.List;

/**
 * 商城首页的活动专区。type: 0 秒杀, 1 限时抢购(有倒计时), 2 拼团
 */
public class ShopTopActDataBean {
    public String name;
    public int type;
    public int start_time;
    public int end_time;
    public List<ImageBean> list;
}
