/*
 * Parcelable pair of a music title and an image URL, carried inside VideoBean as musicInfo.
 */
package com.pelbelia.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频的背景音乐
 */
public class MusicBean implements Parcelable {

    private String title;
    private String imgUrl;

    public MusicBean() {
    }

    /**
     * Reads title then imgUrl, the same order writeToParcel writes them; any new field must go at
     * the same position in both.
     */
    protected MusicBean(Parcel in) {
        title = in.readString();
        imgUrl = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imgUrl);
    }

    /**
     * Unparceling looks up this static CREATOR field by name, so it must stay public, static and
     * final.
     */
    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel in) {
            return new MusicBean(in);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };
}
