/*
 * Holds a single video id, which this class exposes only through a setter.
 */
package com.pelbelia.video.bean;

/**
 * 看视频答题奖励
 */
public class RewordEntity {

    private String videoId;

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
