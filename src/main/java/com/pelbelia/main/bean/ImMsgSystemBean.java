/*
 * Holds one system message's id, title, content and time through getters and setters;
 * ImMsgOffcialBean extends it and adds a url.
 */
package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 系统消息: one message sent to the user.
 */
public class ImMsgSystemBean {

    private String id;
    private String title;
    private String content;
    /**
     * fastjson maps the lowercase JSON key addtime onto this camel-case field, so the getter name
     * differs from the key.
     */
    @JSONField(name = "addtime")
    private String addTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
