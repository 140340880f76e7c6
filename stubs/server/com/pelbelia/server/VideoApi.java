package com.pelbelia.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Requests of the video area: a video with its author and the caller's like, the like toggle and
 * the comments. State under "video" of data.json: "videos", each with the ids of the users who like
 * it and its "comments" (uid, content).
 */
class VideoApi {

    static void register(MockServer s) {
        s.on("Video.getVideo", req -> {
            JSONObject video = find(s, req.param("videoId"));
            if (video == null) {
                return MockServer.error(1001, "视频不存在");
            }
            JSONArray info = new JSONArray();
            info.add(bean(s, video, req.user()));
            return MockServer.ok(info);
        });
        s.onUser("Video.setVideoLike", (req, user) -> {
            JSONObject video = find(s, req.param("videoId"));
            if (video == null) {
                return MockServer.error(1001, "视频不存在");
            }
            JSONArray likes = video.getJSONArray("like_uids");
            String uid = user.getString("id");
            boolean like = !likes.contains(uid);
            if (like) {
                likes.add(uid);
            } else {
                likes.remove(uid);
            }
            JSONObject row = new JSONObject(true);
            row.put("islike", like ? 1 : 0);
            row.put("likes", String.valueOf(likes.size()));
            JSONArray info = new JSONArray();
            info.add(row);
            return MockServer.ok(like ? "点赞成功" : "取消点赞", info);
        });
        s.on("Video.getComments", req -> {
            JSONObject video = find(s, req.param("videoId"));
            if (video == null) {
                return MockServer.error(1001, "视频不存在");
            }
            JSONArray info = new JSONArray();
            JSONArray comments = video.containsKey("comments") ? video.getJSONArray("comments") : new JSONArray();
            for (Object o : MockServer.page(comments, req)) {
                JSONObject row = ((JSONObject) o).clone();
                row.put("user_nicename", s.user(row.getString("uid")).getString("user_nicename"));
                info.add(row);
            }
            return MockServer.ok(info);
        });
    }

    private static JSONObject find(MockServer s, String id) {
        return MockServer.find(s.data().getJSONObject("video").getJSONArray("videos"), "id", id);
    }

    /** The video as the app's VideoBean reads it, with like for the given user (null: logged out). */
    private static JSONObject bean(MockServer s, JSONObject video, JSONObject viewer) {
        JSONObject bean = video.clone();
        bean.remove("comments");
        JSONArray likes = bean.remove("like_uids") == null ? new JSONArray() : video.getJSONArray("like_uids");
        bean.put("thumb", s.url(video.getString("thumb")));
        bean.put("like", viewer != null && likes.contains(viewer.getString("id")) ? 1 : 0);
        bean.put("likeNum", String.valueOf(likes.size()));
        JSONObject author = s.user(video.getString("uid"));
        JSONObject userBean = new JSONObject(true);
        userBean.put("id", author.getString("id"));
        userBean.put("user_nicename", author.getString("user_nicename"));
        userBean.put("avatar_thumb", s.url(author.getString("avatar_thumb")));
        bean.put("userBean", userBean);
        return bean;
    }
}
