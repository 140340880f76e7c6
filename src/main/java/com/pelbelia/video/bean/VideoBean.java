/*
 * Parcelable record for one short video, carried between screens in intents; VideoPlayActivity
 * passes it under the key videoBean. It keeps ids, text and counts as strings, keeps several
 * values as ints, and nests a UserBean, a MusicBean and a VideoGoodsBean. Apart from the
 * Parcelable members, every method is a plain accessor. The parcel constructor must read values in
 * exactly the order writeToParcel writes them, because a Parcel has no field names.
 */
package com.pelbelia.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbelia.common.bean.UserBean;

/**
 * 短视频
 */
public class VideoBean implements Parcelable {

    /**
     * id is what AbsVideoPlayActivity puts into the shared and copied video link.
     */
    private String id;
    private String uid;
    private String title;
    private String thumb;
    /**
     * isAd, like, isgoods, attent and is_problem default to 0 and travel through the parcel as
     * ints.
     */
    private int isAd;
    private int like;
    /**
     * The three count strings and is_live default to "0" only for a bean built with the no-arg
     * constructor; the parcel constructor overwrites them with whatever was written, null
     * included.
     */
    private String likeNum = "0";
    private String commentNum = "0";
    private String shareNum = "0";
    private int musicId;
    /**
     * musicId and labelId are ints, so a missing value is 0 rather than null.
     */
    private int labelId;
    private String labelName;
    private int isgoods;
    private String goodsInfo;
    private String shop_id;
    private String shop_name;
    private String shop_city;
    private String distance;
    private String is_live = "0";
    private int attent;
    private int is_problem;
    private String room_number_id;
    private String scene_id;
    /**
     * Of the nested beans, userBean and musicInfo are parcelled whole, while videoGoodsBean
     * travels as its product_id alone.
     */
    private UserBean userBean;
    private MusicBean musicInfo;
    private VideoGoodsBean videoGoodsBean;

    public VideoBean() {
    }

    /**
     * Mirror of writeToParcel: adding, removing or reordering a value in one without the other
     * shifts every later read onto the wrong field.
     */
    protected VideoBean(Parcel in) {
        id = in.readString();
        uid = in.readString();
        title = in.readString();
        thumb = in.readString();
        isAd = in.readInt();
        like = in.readInt();
        likeNum = in.readString();
        commentNum = in.readString();
        shareNum = in.readString();
        musicId = in.readInt();
        labelId = in.readInt();
        labelName = in.readString();
        isgoods = in.readInt();
        goodsInfo = in.readString();
        shop_id = in.readString();
        shop_name = in.readString();
        shop_city = in.readString();
        distance = in.readString();
        is_live = in.readString();
        attent = in.readInt();
        is_problem = in.readInt();
        room_number_id = in.readString();
        scene_id = in.readString();
        // The class loaders let readParcelable find UserBean and MusicBean, and a null written by
        // writeParcelable reads back as null.
        userBean = in.readParcelable(UserBean.class.getClassLoader());
        musicInfo = in.readParcelable(MusicBean.class.getClassLoader());
        // Rebuilds the goods bean from the product id alone. A written id "42" yields a
        // VideoGoodsBean with product_id "42", while null leaves videoGoodsBean null, even if the
        // sender held a bean whose product_id was null.
        String productId = in.readString();
        if (productId != null) {
            videoGoodsBean = new VideoGoodsBean();
            videoGoodsBean.product_id = productId;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getIsAd() {
        return isAd;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getIsgoods() {
        return isgoods;
    }

    public void setIsgoods(int isgoods) {
        this.isgoods = isgoods;
    }

    public String getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(String goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_city() {
        return shop_city;
    }

    public void setShop_city(String shop_city) {
        this.shop_city = shop_city;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIs_live() {
        return is_live;
    }

    public void setIs_live(String is_live) {
        this.is_live = is_live;
    }

    public int getAttent() {
        return attent;
    }

    public void setAttent(int attent) {
        this.attent = attent;
    }

    public int getIs_problem() {
        return is_problem;
    }

    public void setIs_problem(int is_problem) {
        this.is_problem = is_problem;
    }

    public String getRoom_number_id() {
        return room_number_id;
    }

    public void setRoom_number_id(String room_number_id) {
        this.room_number_id = room_number_id;
    }

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public MusicBean getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(MusicBean musicInfo) {
        this.musicInfo = musicInfo;
    }

    public VideoGoodsBean getVideoGoodsBean() {
        return videoGoodsBean;
    }

    public void setVideoGoodsBean(VideoGoodsBean videoGoodsBean) {
        this.videoGoodsBean = videoGoodsBean;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(title);
        dest.writeString(thumb);
        dest.writeInt(isAd);
        dest.writeInt(like);
        dest.writeString(likeNum);
        dest.writeString(commentNum);
        dest.writeString(shareNum);
        dest.writeInt(musicId);
        dest.writeInt(labelId);
        dest.writeString(labelName);
        dest.writeInt(isgoods);
        dest.writeString(goodsInfo);
        dest.writeString(shop_id);
        dest.writeString(shop_name);
        dest.writeString(shop_city);
        dest.writeString(distance);
        dest.writeString(is_live);
        dest.writeInt(attent);
        dest.writeInt(is_problem);
        dest.writeString(room_number_id);
        dest.writeString(scene_id);
        // flags are passed on so the nested beans see the same write context.
        dest.writeParcelable(userBean, flags);
        dest.writeParcelable(musicInfo, flags);
        // Only product_id is written because VideoGoodsBean is not Parcelable; a null bean or a
        // null id is written as null.
        dest.writeString(videoGoodsBean == null ? null : videoGoodsBean.product_id);
    }

    /**
     * Looked up by name during unparceling, both when an intent extra is read and when VideoBean
     * arrays are rebuilt.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
