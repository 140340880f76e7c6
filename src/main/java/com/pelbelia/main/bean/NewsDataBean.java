package com.pelbelia.main.bean;

/**
 * 资讯: list rows carry id, title, img and introduction; the detail adds content (HTML).
 */
public class NewsDataBean {
    public String id;
    public String title;
    public String img;
    public String introduction;
    public String content;
}
