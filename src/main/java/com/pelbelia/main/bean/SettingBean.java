/*
 * Pairs an int id with a display name, both set once in the constructor and only read afterwards,
 * since there are no setters.
 */
package com.pelbelia.main.bean;

/**
 * 设置页的一行：id 决定点击后做什么，name 是显示的文字
 */
public class SettingBean {

    private int mId;
    private String mName;

    public SettingBean(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
