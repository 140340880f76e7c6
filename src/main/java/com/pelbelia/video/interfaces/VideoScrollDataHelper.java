package com.pelbelia.video.interfaces;

/**
 * 视频列表滑动时加载数据
 */
public interface VideoScrollDataHelper {
}
