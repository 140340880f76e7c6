/*
 * User bean read from server JSON by fastjson, where @JSONField maps the snake_case keys, and
 * passed between screens as a Parcelable. The parcel constructor reads the fields in the same
 * order that writeToParcel writes them: id, nickname, avatar, isAd, is_auth.
 */
package com.pelbelia.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A user as the server sends it (the logged-in user, or the author of a video).
 */
public class UserBean implements Parcelable {

    private String id;
    @JSONField(name = "user_nicename")
    private String userNiceName;
    @JSONField(name = "avatar_thumb")
    private String avatarThumb;
    @JSONField(name = "is_ad")
    private int isAd;
    private int is_auth;//实名认证 1已认证

    public UserBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field has to be added at the same
     * position in both methods, or later values land in the wrong fields.
     */
    protected UserBean(Parcel in) {
        id = in.readString();
        userNiceName = in.readString();
        avatarThumb = in.readString();
        isAd = in.readInt();
        is_auth = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserNiceName() {
        return userNiceName;
    }

    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public int getIsAd() {
        return isAd;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userNiceName);
        dest.writeString(avatarThumb);
        dest.writeInt(isAd);
        dest.writeInt(is_auth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android uses to rebuild a UserBean from a Parcel, for example
     * from an Intent extra.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
