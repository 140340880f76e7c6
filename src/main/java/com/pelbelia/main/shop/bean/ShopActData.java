/*
 * Field holder for an activity-zone detail page. It holds the header and footer images, the bottom
 * color and the goods in MyList. current_time is the server clock in the same seconds as
 * start_time and end_time. MyList.current_cnt is an int stock count, while the prices stay
 * strings.
 */
package com.pelbelia.main.shop.bean;

import java.util.List;

/**
 * 活动专区详情，时间以秒计
 */
public class ShopActData {
    public String type_name;
    public String activity_info_id;
    public int current_time;
    public int start_time;
    public int end_time;
    public String pic_url_top;
    public String pic_url_foot;
    public String bottom_color;
    public List<MyList> list;

    public static class MyList {
        public String product_info_id;
        public String pic_url;
        public String product_name;
        public int current_cnt;//库存
        public String price;
        public String purchase_price;
        public String integral;
        public int limited_purchase;
    }
}
