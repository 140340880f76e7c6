/*
 * Holds the account that a third-party login returned: platform type, open id, WeChat unionid,
 * nickname and avatar. All of it is set once by the constructor and only read through getters;
 * MobLoginUtil fills it from the platform's stored user record.
 */
package com.pelbelia.common.mob;

/**
 * 第三方登录得到的账号信息
 */
public class LoginData {

    private String mType;//平台，如 wx
    private String mOpenID;
    private String mNewOpenID;//微信 unionid
    private String mNickName;
    private String mAvatar;

    public LoginData(String type, String openID, String newOpenID, String nickName, String avatar) {
        mType = type;
        mOpenID = openID;
        mNewOpenID = newOpenID;
        mNickName = nickName;
        mAvatar = avatar;
    }

    public String getType() {
        return mType;
    }

    public String getOpenID() {
        return mOpenID;
    }

    public String getNewOpenID() {
        return mNewOpenID;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAvatar() {
        return mAvatar;
    }
}
