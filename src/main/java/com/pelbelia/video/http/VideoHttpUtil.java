/*
 * Static helpers that post requests for the video package through the shared HttpClient, each
 * naming a service and a tag. cancel(tag) drops pending calls with that tag, so getVideo is
 * cancelled with "getVideo" and the comments call with "getVideoComments", while setVideoLike uses
 * the caller's tag.
 */
package com.pelbelia.video.http;

import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpClient;

/**
 * Requests of the video package, service "Video.<method>".
 */
public class VideoHttpUtil {

    public static void cancel(String tag) {
        HttpClient.getInstance().cancel(tag);
    }

    public static void getVideo(String videoId, HttpCallback callback) {
        HttpClient.getInstance().post("Video.getVideo", "getVideo")
                .params("videoId", videoId).execute(callback);
    }

    /**
     * Toggles the like; info[0] holds likes and islike.
     */
    public static void setVideoLike(String tag, String videoId, HttpCallback callback) {
        HttpClient.getInstance().post("Video.setVideoLike", tag)
                .params("videoId", videoId).execute(callback);
    }

    /**
     * 视频的评论，第 p 页
     */
    public static void getVideoComments(String videoId, int p, HttpCallback callback) {
        HttpClient.getInstance().post("Video.getComments", "getVideoComments")
                .params("videoId", videoId).params("p", p).execute(callback);
    }
}
