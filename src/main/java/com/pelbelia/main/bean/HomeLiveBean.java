package com.pelbelia.main.bean;

/**
 * 直播首页的一个直播间。type 2 = 直播已结束（LiveEvent 标记后显示为无数据的样子）
 */
public class HomeLiveBean {
    public int type;
    public String room_id;//直播ID
    public String scene_room_name;//直播标题
    public String scene_room_img;
    public String room_autograph;//直播间名称
    public int scene_state;//0 预告, 1 直播中, 2 回放
}
