/*
 * Field holder for the home-page seckill block: its name, time window and goods.
 */
package com.pelbelia.main.shop.bean;

import java.util.List;

/**
 * 商城首页的限时秒杀
 */
public class SecKillModelBean {
    public String name;
    public int start_time;
    public int end_time;
    public List<SecKillGoodsBean> list;
}
