/*
 * A mutable holder for one product_id string, the only goods value VideoBean parcels.
 */
package com.pelbelia.video.bean;

/**
 * 广告视频关联的商品
 */
public class VideoGoodsBean {

    public String product_id;
}
