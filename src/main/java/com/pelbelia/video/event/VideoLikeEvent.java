/*
 * Immutable event that carries a video's new like state: its id, the like flag as an int and the
 * like count as a string, all set once in the constructor.
 */
package com.pelbelia.video.event;

/**
 * 视频点赞状态改变
 */
public class VideoLikeEvent {

    private String mVideoId;
    private int mIsLike;
    private String mLikeNum;

    public VideoLikeEvent(String videoId, int isLike, String likeNum) {
        mVideoId = videoId;
        mIsLike = isLike;
        mLikeNum = likeNum;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public int getIsLike() {
        return mIsLike;
    }

    public String getLikeNum() {
        return mLikeNum;
    }
}
