/*
 * Field holder pairing the session list with opt, a position in that list.
 */
package com.pelbelia.main.marketing.bean;

import java.util.List;

/**
 * 秒杀场次列表，opt 为默认选中的场次下标
 */
public class ActTimeDataBean {
    public int opt;
    public List<ActTimeListBean> list;
}
