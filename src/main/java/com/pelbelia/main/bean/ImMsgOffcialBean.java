package com.pelbelia.main.bean;

/**
 * 官方消息: a notice of the platform, a message that may have a web page (url).
 */
public class ImMsgOffcialBean extends ImMsgSystemBean {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
