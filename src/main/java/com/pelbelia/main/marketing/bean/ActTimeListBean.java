package com.pelbelia.main.marketing.bean;

/**
 * 秒杀场次。is_state: 0 未开始, 1 进行中, 2 已结束
 */
public class ActTimeListBean {
    public String activity_info_id;
    public String activity_name;
    public int is_state;
    public int isSelect;//本地选中状态
}
