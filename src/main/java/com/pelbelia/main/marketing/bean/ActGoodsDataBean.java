/*
 * Field holder for one seckill session's goods, together with the server clock in seconds.
 */
package com.pelbelia.main.marketing.bean;

import com.pelbelia.main.shop.bean.SecKillGoodsBean;

import java.util.List;

/**
 * 某一场秒杀的商品，current_time 为服务器时间(秒)
 */
public class ActGoodsDataBean {
    public int current_time;
    public List<SecKillGoodsBean> list;
}
