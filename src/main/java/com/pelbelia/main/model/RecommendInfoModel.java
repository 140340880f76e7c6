/*
 * Field holder for one referred user; recommend and isvip are ints and the rest are strings as
 * sent.
 */
package com.pelbelia.main.model;

/**
 * 我推荐的用户
 */
public class RecommendInfoModel {
    public String id;
    public String avatar;
    public String user_nicename;
    public String mobile;
    public int recommend;//他推荐的人数
    public int isvip;//0：普通会员，1：主任，2：经理，3：总裁
    public String vipupdatetime;
}
