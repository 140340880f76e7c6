package com.pelbelia.main.live.bean;

import java.util.List;

/**
 * 订单列表的一条订单
 */
public class LiveOrderBean {

    public String order_id;
    public String order_sn;
    public int type;//订单状态 0待付款 1待发货 2待收货 3已完成 4已取消
    public int is_hair;//1云仓 2机构
    public String room_autograph;//店铺名称
    public int is_extend_receipt;//0可延长收货
    public int is_discuss;//0待评价
    public List<OrderGoodsBean> product_list;
    public String freight_monye;
    public String payment_data_one;
    public String payment_data_tow;
}
