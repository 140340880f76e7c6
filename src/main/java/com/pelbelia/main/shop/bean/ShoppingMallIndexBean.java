/*
 * One flat holder for every row kind. type selects which group of fields a row uses; the field
 * groups are the goods, video, shop and live fields marked below. scene_state is the only int
 * outside type.
 */
package com.pelbelia.main.shop.bean;

/**
 * 商城首页/分类页的一条列表数据。type: 2 视频, 3 直播, 4 店铺, 其他为商品
 */
public class ShoppingMallIndexBean {
    public int type;
    //商品
    public String product_id;
    public String pic_url;
    public String product_name;
    public String integral;
    public String price;
    public String label;//逗号分隔的标签
    public String activity_id;
    public String activity_name;
    //视频
    public String video_id;
    public String thumb;
    public String title;
    public String avatar;
    public String name;
    //店铺
    public String shop_picture;
    public String shop_name;
    //直播
    public String scene_room_img;
    public String scene_room_name;
    public int scene_state;
}
