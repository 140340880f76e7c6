/*
 * Binds one VideoBean to the overlay of a full-screen video page and sends taps on it to dialogs,
 * activities or like requests. The overlay covers the cover image, author, title, counts, a
 * repeated music title, and the label, goods, shop and live badges. The paging host calls setData
 * to fill the views and addVideoView to move the shared player into this page's container. As the
 * page scrolls it calls onPageInWindow, onPageSelected and onPageOutWindow, and onFirstFrame hides
 * the cover once playback shows. The like state lives in the bound VideoBean and is drawn as the
 * last frame of the like or cancel-like drawable sequences the host supplies. A like reply plays
 * the matching frame animation, getVideoInfo re-reads like and follow flags from the server, and
 * release cancels pending requests and animations.
 */
package com.pelbelia.video.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.dialog.LiveGoodsDialog;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.video.R;
import com.pelbelia.video.activity.AbsVideoPlayActivity;
import com.pelbelia.video.bean.MusicBean;
import com.pelbelia.video.bean.RewordEntity;
import com.pelbelia.video.bean.VideoBean;
import com.pelbelia.video.custom.MusicAnimLayout;
import com.pelbelia.video.dialog.AdvShareDialog;
import com.pelbelia.video.dialog.AnswerDialogFragment;
import com.pelbelia.video.dialog.GoodsInfoDialogFragment;
import com.pelbelia.video.dialog.VideoShareDialogFragment;
import com.pelbelia.video.event.VideoLikeEvent;
import com.pelbelia.video.http.VideoHttpUtil;
import com.pelbelia.video.utils.Encript;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance serves as the click listener for every tappable view wired in init, and onClick
 * dispatches on the view id.
 */
public class VideoPlayWrapViewHolder extends AbsViewHolder implements View.OnClickListener {

    /**
     * Reward state codes; rewardType holds one of these or -1, which onPageOutWindow sets.
     */
    public static final int REWARD_LOOK = 1;

    public static final int REWARD_QUESTION_READY = 2;

    public static final int REWARD_QUESTION = 3;

    public static final int REWARD_QUESTION_ERROR = 4;

    /**
     * Gap placed between the five copies of the music title that setData joins into one label
     * text.
     */
    private static final String SPACE = "                 ";
    /**
     * Non-null while a question dialog is open; openRewordQuestionFragemnt returns early while it
     * is set and the dismiss listener clears it, so at most one dialog is open at a time.
     */
    AnswerDialogFragment answerDialogFragment;
    private ClickAdvertisemen clickAdvertisemen;
    /**
     * Created in init; release() removes every callback and message posted to it.
     */
    private Handler fiveHandler;
    //播放容器
    private ViewGroup mVideoContainer;
    private ImageView mCover;
    private ImageView mAvatar;
    private TextView mName;
    private TextView mTitle;
    //广告标示
    private View mAdTag;
    private ImageView mBtnLike;
    private TextView mLikeNum;
    private TextView mCommentNum;
    private TextView mShareNum;
    /**
     * True after onPageSelected and false after onPageOutWindow.
     */
    private boolean mCurPageShowed;
    /**
     * When true, avatar taps do nothing.
     */
    private boolean mFromUserHome;
    /**
     * Tag for like requests, so release can cancel them with VideoHttpUtil.cancel(mTag).
     */
    private String mTag;
    private Drawable mFollowDrawable;
    private Drawable mUnFollowDrawable;
    /**
     * Both animators are built lazily on the first like or cancel reply, and stay null if their
     * drawable array was null or empty at that moment.
     */
    private ValueAnimator mLikeAnimtor;//喜欢动画
    private ValueAnimator mCancelLikeAnimtor;//取消喜欢动画
    private ValueAnimator mFollowAnimator;
    /**
     * The last element of each array doubles as the resting icon for the liked or not-liked state.
     */
    private Drawable[] mLikeAnimDrawables;
    private Drawable[] mCancelLikeAnimDrawables;
    /**
     * Last frame index drawn by each animator; a frame is drawn only when the index changes.
     */
    private int mLikeAnimIndex;
    private int mCancelLikeAnimIndex;
    /**
     * Shared by both animators, so a like reply does not start an animation while either one is
     * running.
     */
    private boolean mLikeAnimPlaying;
    /**
     * Set when clickLike sends a request, and cleared by the request's onFinish and by release.
     */
    private boolean mLikeRequesting;//点赞请求未返回
    private TextView mMusicTitle;//背景音乐
    private MusicAnimLayout mMusicAnimView;//背景音乐动画
    private VideoBean mVideoBean;
    private ImageLoadCallback mImageLoadCallback;
    private PopupWindow mPopupWindow;
    private View mLabelGroup;//标签
    private TextView mLabelName;
    private View mBtnGoods;//商品
    private View mBtnAd;//广告
    private HttpCallback mGetVideoCallback;
    private String mMusicSuffix;
    /**
     * Created on the first setCoverImage call and reused for every later cover load of this
     * holder.
     */
    private VideoThunmBitmapCallback videoThunmBitmapCallback;
    private ImageView img_goods;//直播中logo
    private RelativeLayout rl_shop;
    private TextView tv_in;
    private TextView tv_shopCity;
    private TextView tv_shopJuli;
    private TextView tv_shopName;

    private int rewardType;

    /**
     * openRewordQuestionFragemnt shows nothing while this is null.
     */
    private RewordEntity rewordEntity;


    /**
     * The flag goes to the base class as its argument list; processArguments reads it back as
     * args[0].
     */
    public VideoPlayWrapViewHolder(Context context, ViewGroup parentView, boolean fromUserHome) {
        super(context, parentView, fromUserHome);
    }

    @Override
    protected void processArguments(Object... args) {
        // args[0] must be a Boolean, because the cast and unboxing throw on any other value,
        // including null.
        mFromUserHome = (boolean) args[0];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_video_play_wrap;
    }

    @Override
    public void init() {
        // The holder's toString is unique per instance, so it can tag this holder's like requests
        // apart from those of other pages.
        mTag = toString();
        mVideoContainer = findViewById(R.id.video_container);
        mCover = findViewById(R.id.cover);
        mAvatar = findViewById(R.id.avatar);
        mName = findViewById(R.id.name);
        mTitle = findViewById(R.id.title);
        mBtnAd = findViewById(R.id.btn_ad);
        mAdTag = findViewById(R.id.ad_tag);
        mLabelGroup = findViewById(R.id.label_group);
        mLabelName = findViewById(R.id.label_name);
        mBtnGoods = findViewById(R.id.btn_goods);
        mBtnLike = findViewById(R.id.btn_like);
        mLikeNum = findViewById(R.id.like_num);
        mCommentNum = findViewById(R.id.comment_num);
        mShareNum = findViewById(R.id.share_num);
        mMusicTitle = findViewById(R.id.music_title);
        mMusicAnimView = findViewById(R.id.music_anim_view);
        mFollowDrawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_video_follow_1);
        mUnFollowDrawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_video_follow_0);
        mTitle.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mBtnLike.setOnClickListener(this);
        mBtnAd.setOnClickListener(this);
        mBtnGoods.setOnClickListener(this);
        mLabelGroup.setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        // Appended to "@nickname" to build the music label when the video has no music.
        mMusicSuffix = WordUtil.getString(R.string.music_suffix);

        rl_shop = findViewById(R.id.rl_shop);
        tv_shopCity = findViewById(R.id.tv_shopCity);
        tv_shopJuli = findViewById(R.id.tv_shopJuli);
        tv_shopName = findViewById(R.id.tv_shopName);
        img_goods = findViewById(R.id.img_live_goods);
        rl_shop.setOnClickListener(this);
        img_goods.setOnClickListener(this);
        // Handler() binds to the Looper of the thread that runs init, so init must run on such a
        // thread, such as the main thread.
        fiveHandler = new Handler();
        tv_in = findViewById(R.id.tv_in);
    }


    /**
     * Opens the question dialog only when rewordEntity is set, no dialog is already open and
     * is_problem is 1. Values 0 and 2, like any other value, show nothing. mVideoBean must be
     * non-null, and mContext must be a FragmentActivity for the cast to hold.
     */
    private void openRewordQuestionFragemnt(boolean noLimitAnswer) {
        if (rewordEntity == null) {
            return;
        }


        if (answerDialogFragment != null) {
            return;
        }

        switch (mVideoBean.getIs_problem()) {
            case 0:
            case 2:
                return;
            case 1: //传参给题目页
                // The video id is copied into the entity before the dialog is built, so the dialog
                // receives it along with the bean.
                rewordEntity.setVideoId(mVideoBean.getId());
                answerDialogFragment = new AnswerDialogFragment();
                answerDialogFragment.setDismissListner(new AnswerDialogFragment.DismissListner() {
                    @Override
                    public void diMiss() {
                        answerDialogFragment = null;
                    }
                });
                answerDialogFragment.setVideoBean(mVideoBean);
                answerDialogFragment.setRewordEntity(rewordEntity);
                answerDialogFragment.setNoLimitAnswer(noLimitAnswer);
                answerDialogFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "AnswerDialogFragment");
                return;
        }
    }

    /**
     * Animates a float from 0 to the frame count over 600 ms and truncates each value to a frame
     * index. With 20 frames, a value of 7.6 draws frame 7. Nothing is built when the array is null
     * or empty.
     */
    private void initLikeAnimtor() {
        Drawable[] drawables = mLikeAnimDrawables;
        if (drawables != null && drawables.length > 0) {
            mLikeAnimtor = ValueAnimator.ofFloat(0, drawables.length);
            mLikeAnimtor.setDuration(600);
            mLikeAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float floatValue = (float) animation.getAnimatedValue();
                    int index = (int) floatValue;
                    if (mLikeAnimIndex != index) {
                        mLikeAnimIndex = index;
                        // The animated value ends exactly at length, for example 20, which is one
                        // past the last index; this check skips it, so frame 19 stays on screen.
                        if (mBtnLike != null && mLikeAnimDrawables != null && index < mLikeAnimDrawables.length) {
                            mBtnLike.setImageDrawable(mLikeAnimDrawables[index]);
                        }
                    }

                }
            });
            mLikeAnimtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLikeAnimPlaying = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLikeAnimPlaying = false;
                }

            });
        }
    }

    /**
     * Same scheme as the like animator, but over 400 ms with the cancel frames. It shares
     * mLikeAnimPlaying, so neither animation starts while the other runs.
     */
    private void initCancelLikeAnimtor() {
        Drawable[] drawables = mCancelLikeAnimDrawables;
        if (drawables != null && drawables.length > 0) {
            mCancelLikeAnimtor = ValueAnimator.ofFloat(0, drawables.length);
            mCancelLikeAnimtor.setDuration(400);
            mCancelLikeAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float floatValue = (float) animation.getAnimatedValue();
                    int index = (int) floatValue;
                    if (mCancelLikeAnimIndex != index) {
                        mCancelLikeAnimIndex = index;
                        if (mBtnLike != null && mCancelLikeAnimDrawables != null && index < mCancelLikeAnimDrawables.length) {
                            mBtnLike.setImageDrawable(mCancelLikeAnimDrawables[index]);
                        }
                    }

                }
            });
            mCancelLikeAnimtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mLikeAnimPlaying = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLikeAnimPlaying = false;
                }

            });


        }
    }

    /**
     * An animator's value range is fixed from the array length when it is first built. Arrays set
     * after the first like reply change the frames drawn but not that range, and the index check
     * stops out-of-range frames.
     */
    public void setLikeAnimDrawables(Drawable[] drawables) {
        mLikeAnimDrawables = drawables;

    }

    public void setCancelLikeAnimDrawables(Drawable[] drawables) {
        mCancelLikeAnimDrawables = drawables;

    }

    /**
     * Ignores a null bean. A null payload means a full bind that also sets the cover, title, ad
     * tag, avatar and name. A non-null payload is a partial refresh that updates only the like
     * icon, counts, music, label, goods, shop, live and ad badges.
     */
    public void setData(VideoBean videoBean, Object payload) {
        if (videoBean == null) {
            return;
        }
        mVideoBean = videoBean;
        UserBean u = mVideoBean.getUserBean();
        if (payload == null) {
            if (mCover != null) {
                setCoverImage();
            }
            if (mTitle != null) {
                mTitle.setText(videoBean.getTitle());
            }

            if (mAdTag != null) {
                if (videoBean.getIsAd() == 1) {
                    // Visibility is changed only when it differs, which avoids redundant
                    // setVisibility calls on rebinds.
                    if (mAdTag.getVisibility() != View.VISIBLE) {
                        mAdTag.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mAdTag.getVisibility() == View.VISIBLE) {
                        mAdTag.setVisibility(View.INVISIBLE);
                    }
                }
            }
            if (u != null) {
                if (mAvatar != null) {
                    ImgLoader.displayAvatar(mContext, u.getAvatarThumb(), mAvatar);
                }
                if (mName != null) {
                    mName.setText("@" + u.getUserNiceName());
                }

            }
        }
        // Liked shows the last like frame and not liked shows the last cancel frame; the icon
        // stays unchanged if that array was never supplied.
        if (mBtnLike != null) {
            if (videoBean.getLike() == 1) {
                Drawable[] drawables = mLikeAnimDrawables;
                if (drawables != null && drawables.length > 0) {
                    mBtnLike.setImageDrawable(drawables[drawables.length - 1]);
                }
            } else {
                Drawable[] drawables = mCancelLikeAnimDrawables;
                if (drawables != null && drawables.length > 0) {
                    mBtnLike.setImageDrawable(drawables[drawables.length - 1]);
                }
            }
        }

        if (mLikeNum != null) {
            mLikeNum.setText(videoBean.getLikeNum());
        }
        if (mCommentNum != null) {
            // A count of "0" is replaced by the button's label text. getCommentNum and getShareNum
            // must not return null here, or equals throws.
            if (videoBean.getCommentNum().equals("0")) {
                mCommentNum.setText("评论");
            } else mCommentNum.setText(videoBean.getCommentNum());
        }
        if (mShareNum != null) {
            if (videoBean.getShareNum().equals("0")) {

                mShareNum.setText("分享");
            } else mShareNum.setText(videoBean.getShareNum());
        }
        // A non-zero music id shows the track's image and title. Otherwise the author's avatar and
        // "@nickname" plus the suffix are shown. With a music id but no music info, both music
        // views keep what an earlier bind set.
        if (mVideoBean.getMusicId() != 0) {
            MusicBean musicBean = mVideoBean.getMusicInfo();
            if (musicBean != null) {
                String imgUrl = musicBean.getImgUrl();
                String musicTitle = musicBean.getTitle();
                if (mMusicAnimView != null) {
                    mMusicAnimView.setImageUrl(imgUrl);
                }
                if (mMusicTitle != null) {
                    // For the title "Song" the label becomes Song, SPACE, Song, SPACE, Song,
                    // SPACE, Song, SPACE, Song: five copies joined by four gaps.
                    musicTitle = musicTitle + SPACE + musicTitle + SPACE + musicTitle + SPACE + musicTitle + SPACE + musicTitle;
                    mMusicTitle.setText(musicTitle);
                }
            }
        } else if (u != null) {
            String imgUrl = u.getAvatarThumb();
            String musicTitle = "@" + u.getUserNiceName() + mMusicSuffix;
            if (mMusicAnimView != null) {
                mMusicAnimView.setImageUrl(imgUrl);
            }
            if (mMusicTitle != null) {
                musicTitle = musicTitle + SPACE + musicTitle + SPACE + musicTitle + SPACE + musicTitle + SPACE + musicTitle;
                mMusicTitle.setText(musicTitle);
            }
        }
        // mLabelGroup, mBtnGoods, rl_shop, img_goods and tv_in are used without null checks from
        // here on, so init must have found them.
        if (videoBean.getLabelId() != 0) {
            if (mLabelGroup.getVisibility() != View.VISIBLE) {
                mLabelGroup.setVisibility(View.VISIBLE);
            }
            mLabelName.setText(videoBean.getLabelName());
        } else {
            if (mLabelGroup.getVisibility() == View.VISIBLE) {
                mLabelGroup.setVisibility(View.INVISIBLE);
            }
        }
        if (videoBean.getIsgoods() == 1) {
            if (mBtnGoods.getVisibility() != View.VISIBLE) {
                mBtnGoods.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBtnGoods.getVisibility() == View.VISIBLE) {
                mBtnGoods.setVisibility(View.GONE);
            }
        }

        // The shop row shows whenever the shop id is non-null, including when it is an empty
        // string.
        if (mVideoBean.getShop_id() != null) {
            rl_shop.setVisibility(View.VISIBLE);
            tv_shopName.setText(mVideoBean.getShop_name());
            tv_shopCity.setText(mVideoBean.getShop_city());
            tv_shopJuli.setText(mVideoBean.getDistance());
        } else rl_shop.setVisibility(View.GONE);

        // is_live is compared as the string "1", and getIs_live must not return null.
        if (mVideoBean.getIs_live().equals("1")) img_goods.setVisibility(View.VISIBLE);
        else img_goods.setVisibility(View.GONE);

        if (mVideoBean.getIsAd() == 1) tv_in.setVisibility(View.VISIBLE);
        else tv_in.setVisibility(View.GONE);

    }

    /**
     * Fetches the current state of the bound video and, on code 0, updates the like icon and
     * copies attent and like into the bound bean. Counts are not touched. No request is sent when
     * nothing is bound.
     */
    public void getVideoInfo() {
        if (mVideoBean == null) {
            return;
        }
        if (mGetVideoCallback == null) {
            // Built once and reused for every request. A reply for another video than the one bound
            // when it arrives is dropped.
            mGetVideoCallback = new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // info[0] is parsed as a full VideoBean; any other code, or an empty info
                    // array, is ignored without a message.
                    if (code == 0 && info.length > 0) {
                        VideoBean videoBean = JSON.parseObject(info[0], VideoBean.class);
                        if (mVideoBean == null || !mVideoBean.getId().equals(videoBean.getId())) {
                            return;
                        }
                        videoBean.getUserBean();

                        if (mBtnLike != null) {
                            if (videoBean.getLike() == 1) {
                                Drawable[] drawables = mLikeAnimDrawables;
                                if (drawables != null && drawables.length > 0) {
                                    mBtnLike.setImageDrawable(drawables[drawables.length - 1]);
                                }
                            } else {
                                Drawable[] drawables = mCancelLikeAnimDrawables;
                                if (drawables != null && drawables.length > 0) {
                                    mBtnLike.setImageDrawable(drawables[drawables.length - 1]);
                                }
                            }
                        }
                        if (mVideoBean != null) {
                            mVideoBean.setAttent(videoBean.getAttent());
                            mVideoBean.setLike(videoBean.getLike());
                        }
                    }
                }
            };
        }
        VideoHttpUtil.getVideo(mVideoBean.getId(), mGetVideoCallback);
    }

    /**
     * Type 1 re-reads both flags from the server. Type 0 resets them locally to not liked and not
     * followed, with no request. Any other type does nothing.
     */
    public void refreshFollowAndLike(int type) {
        if (type == 1) {
            getVideoInfo();
        } else if (type == 0) {
            if (mBtnLike != null) {
                Drawable[] drawables = mCancelLikeAnimDrawables;
                if (drawables != null && drawables.length > 0) {
                    mBtnLike.setImageDrawable(drawables[drawables.length - 1]);
                }
            }

            if (mVideoBean != null) {
                mVideoBean.setAttent(0);
                mVideoBean.setLike(0);
            }

        }

    }

    //设置封面图
    private void setCoverImage() {
        // Loads the thumb through ImgLoader into the shared callback, which picks the scale type
        // from the bitmap's shape.
        if (mCover == null) {
            return;
        }
        if (videoThunmBitmapCallback == null) {
            videoThunmBitmapCallback = new WeakReference<>(new VideoThunmBitmapCallback(mCover)).get();
        }
        ImgLoader.displayVideoThunmBitmap(mContext, mVideoBean.getThumb(), videoThunmBitmapCallback);
    }


    /**
     * Moves the shared player view into this page's container. A view can have only one parent, so
     * it is removed from any other parent first; addView would otherwise throw. A view already in
     * this container, a null view or a missing container leaves things unchanged.
     */
    public void addVideoView(View v) {
        if (mVideoContainer != null && v != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // The parent is assumed to be a ViewGroup; the cast throws for any other
                // ViewParent.
                ViewGroup viewGroup = (ViewGroup) parent;
                if (viewGroup != mVideoContainer) {
                    viewGroup.removeView(v);
                    mVideoContainer.addView(v);
                }
            } else {
                mVideoContainer.addView(v);
            }
        }
    }


    public VideoBean getVideoBean() {
        return mVideoBean;
    }

    /**
     * Hidden means GONE, so the button takes no layout space.
     */
    public void setBtnAdVisible(boolean visible) {
        if (mBtnAd != null) {
            if (visible) {
                if (mBtnAd.getVisibility() != View.VISIBLE) {
                    mBtnAd.setVisibility(View.VISIBLE);
                }
            } else {
                if (mBtnAd.getVisibility() != View.GONE) {
                    mBtnAd.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setBtnAdEnable(boolean enable) {
        if (mBtnAd != null) {
            mBtnAd.setEnabled(enable);
        }
    }

    //视频加载完成后第一帧的回调
    public void onFirstFrame() {
        // Because the cover stays until the first frame, the player's empty surface is never
        // shown; onPageInWindow and onPageOutWindow make it visible again.
        if (mCover != null && mCover.getVisibility() == View.VISIBLE) {
            mCover.setVisibility(View.INVISIBLE);
        }
    }

    //双击点赞事件
    public void onDoubleClick() {
        // The like request toggles, and the reply's islike decides the new state. Double tap
        // therefore sends it only while not liked and no like request is on its way, so a double
        // tap never removes a like.
        if (mVideoBean != null && mVideoBean.getLike() == 0 && !mLikeRequesting) {
            clickLike();
        }
    }

    //滚动到其他列表时移除
    public void onPageOutWindow() {
        // Shows the cover again and resets rewardType, so the page comes back showing its cover
        // until onFirstFrame.
        mCurPageShowed = false;
        rewardType = -1;
        if (mCover != null && mCover.getVisibility() != View.VISIBLE) {
            mCover.setVisibility(View.VISIBLE);
        }
    }

    //滚动到当前列表时显示封面并开始音乐动画
    public void onPageInWindow() {
        if (mCover != null) {
            if (mCover.getVisibility() != View.VISIBLE) {
                mCover.setVisibility(View.VISIBLE);
            }
            // The old image is cleared before the reload, so an image from an earlier bind is not
            // shown while the new one loads.
            mCover.setImageDrawable(null);
            setCoverImage();
        }
        // Does nothing after release(false), because that sets mMusicAnimView to null.
        startMusicAnim();
    }

    public void onPageSelected() {
        mCurPageShowed = true;
    }

    @Override
    public void onClick(View v) {
        // Every tap is dropped while canClick returns false.
        if (!canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_comment) {
            clickComment();
        } else if (id == R.id.btn_share) {
            clickShare();
        } else if (id == R.id.btn_like) {
            clickLike();
        } else if (id == R.id.avatar) {
            clickAvatar();
        } else if (id == R.id.btn_ad) {
            clickAd();
        } else if (id == R.id.label_group) {
            clickLabel();
        } else if (id == R.id.btn_goods) {
            clickGoods();
        } else if (id == R.id.img_live_goods) {
            clickliveGoods();
        }

    }

    /**
     * 点击商品图标事件
     */

    private void clickGoods() {
        if (mVideoBean != null && mVideoBean.getIsgoods() == 1) {
            String videoGoods = mVideoBean.getGoodsInfo();
            if (!TextUtils.isEmpty(videoGoods) && !"{}".equals(videoGoods) && !"[]".equals(videoGoods)) {
                GoodsInfoDialogFragment fragment = new GoodsInfoDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("videoGoods", videoGoods);
                bundle.putString("videoId", mVideoBean.getId());
                fragment.setArguments(bundle);
                fragment.show(((AbsActivity) mContext).getSupportFragmentManager(), "GoodsInfoDialogFragment");
            }
        }
    }

    /**
     * 点击标签事件
     */
    private void clickLabel() {
        // Opens the label's detail only when the video has a non-zero label id.
        if (mVideoBean != null && mVideoBean.getLabelId() != 0) {
            RouteUtil.forwardLabelDetail(mVideoBean.getLabelId());
        }
    }

    private void clickAd() {
        // Acts only for ad videos with a non-empty product id. Logged-in users get an implicit
        // intent by action carrying productId, and others get the login action. Any exception,
        // such as ActivityNotFoundException when nothing handles the action, shows a toast
        // instead.
        if (mVideoBean != null && mVideoBean.getIsAd() == 1) {
            if (mVideoBean.getVideoGoodsBean() != null && !TextUtils.isEmpty(mVideoBean.getVideoGoodsBean().product_id)) {
                try {
                    if (CommonAppConfig.getInstance().isLogin()) {
                        Intent intent = new Intent();
                        intent.setAction("com.hfc.hanfang.live.goods.details");
                        intent.putExtra("productId", mVideoBean.getVideoGoodsBean().product_id);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.hfc.hanfang.activity.login");
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    ToastUtil.show(R.string.goods_tip_16);
                }
            }
        }
    }


    //点击头像
    public void clickAvatar() {
        // Ignored when opened from a user's home. Ad videos start an implicit intent by action
        // with the room number id, and other videos open the author's home by uid.
        if (mFromUserHome) {
            return;
        }

        if (mVideoBean != null) {
            if (mVideoBean.getIsAd() == 1) {
                Intent intent = new Intent();
                intent.setAction("com.hfc.hanfang.live.shopGoods");
                intent.putExtra("roomId", mVideoBean.getRoom_number_id());
                mContext.startActivity(intent);
            } else
                RouteUtil.forwardUserHome(mVideoBean.getUid());
        }

    }

    public void clickliveGoods() {


        // mVideoBean must be non-null here. The dialog needs both the scene id and the room number
        // id, and nothing opens if either is empty.
        if (TextUtils.isEmpty(mVideoBean.getScene_id()) || TextUtils.isEmpty(mVideoBean.getRoom_number_id())) {
            return;
        }

        LiveGoodsDialog liveGoodsDialog = new LiveGoodsDialog.Builder(mContext
                , mVideoBean.getScene_id(), mVideoBean.getRoom_number_id()).create();
        liveGoodsDialog.setCancelable(true);
        liveGoodsDialog.show();
    }

    //点击喜欢按钮
    private void clickLike() {
        // Logged-out users are sent to login and no request is made. Otherwise the request toggles
        // the like, tagged with mTag.
        if (!CommonAppConfig.getInstance().isLogin()) {
            RouteUtil.forwardLogin();
            return;
        }
        if (mVideoBean == null) {
            return;
        }
        // Cleared by onFinish, so onDoubleClick can send again once the reply, or a failure, has
        // arrived.
        mLikeRequesting = true;
        VideoHttpUtil.setVideoLike(mTag, mVideoBean.getId(), new HttpCallback() {
            @Override
            public void onFinish() {
                mLikeRequesting = false;
            }

            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The reply carries the new count as "likes" and the new state as "islike". The
                // bean is updated and a VideoLikeEvent with id, state and count is posted on the
                // default EventBus. A non-zero code shows the server's message as a toast.
                if (code == 0 && info.length > 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    String likeNum = obj.getString("likes");
                    int like = obj.getIntValue("islike");
                    if (mVideoBean != null) {
                        mVideoBean.setLikeNum(likeNum);
                        mVideoBean.setLike(like);
                        EventBus.getDefault().post(new VideoLikeEvent(mVideoBean.getId(), like, likeNum));
                    }
                    if (mLikeNum != null) {
                        mLikeNum.setText(likeNum);
                    }
                    if (mBtnLike != null) {
                        if (like == 1) {
                            if (mLikeAnimtor == null) {
                                initLikeAnimtor();
                            }
                            // Setting the index to -1 makes sure the first update, at index 0,
                            // differs from the stored index and so draws frame 0.
                            mLikeAnimIndex = -1;
                            // If an animation is still playing, the new one is skipped. The icon
                            // then ends on the running animation's last frame, while the bean
                            // already holds the new state.
                            if (!mLikeAnimPlaying && mLikeAnimtor != null) {
                                mLikeAnimtor.start();
                            }
                        } else {
                            if (mCancelLikeAnimtor == null) {
                                initCancelLikeAnimtor();
                            }
                            mCancelLikeAnimIndex = -1;
                            if (!mLikeAnimPlaying && mCancelLikeAnimtor != null) {
                                mCancelLikeAnimtor.start();
                            }
                        }
                    }
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    //点击评论按钮
    private void clickComment() {
        // Logged-out users go to login. Otherwise mContext must be an AbsVideoPlayActivity and a
        // bean must be bound, because both are used without checks.
        if (!CommonAppConfig.getInstance().isLogin()) {
            RouteUtil.forwardLogin();
            return;
        }
        ((AbsVideoPlayActivity) mContext).openCommentWindow(mVideoBean.getId(), mVideoBean.getUid());
    }


    //点击分享按钮
    private void clickShare() {

        if (mVideoBean == null) {
            return;
        }
        // Ad videos get AdvShareDialog and others get VideoShareDialogFragment; both receive the
        // bean as a Parcelable under "videoBean".
        if (mVideoBean.getIsAd() == 1) {
            AdvShareDialog fragment = new AdvShareDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoBean", mVideoBean);
            fragment.setArguments(bundle);
            fragment.show(((AbsVideoPlayActivity) mContext).getSupportFragmentManager(), "AdvShareDialog");
        } else {
            VideoShareDialogFragment fragment = new VideoShareDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoBean", mVideoBean);
            fragment.setArguments(bundle);
            fragment.show(((AbsVideoPlayActivity) mContext).getSupportFragmentManager(), "VideoShareDialogFragment");

        }

    }

    @Override
    public void release() {
        // A full release: it drops the music view and then clears every pending message on the
        // handler.
        release(false);
        if (fiveHandler != null)
            fiveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels requests tagged "getVideo" and "checkVideoRewardType" and this holder's like
     * requests, then stops the like and follow animators. With isDetach true the music view is
     * recycled and kept. Otherwise it is released and set to null, and later music updates and
     * animations skip it.
     */
    public void release(boolean isDetach) {
        VideoHttpUtil.cancel("getVideo");
        VideoHttpUtil.cancel("checkVideoRewardType");
        VideoHttpUtil.cancel(mTag);
        // Cancelled requests may never reach onFinish, so the flag is cleared here to keep
        // onDoubleClick working.
        mLikeRequesting = false;
        if (mLikeAnimtor != null) {
            mLikeAnimtor.cancel();
        }
        if (mFollowAnimator != null) {
            mFollowAnimator.cancel();
        }

        if (mImageLoadCallback != null) {
            mImageLoadCallback.release();
        }
        mImageLoadCallback = null;
        if (mMusicAnimView != null) {
            if (isDetach) {
                mMusicAnimView.recycle();
            } else {
                mMusicAnimView.release();
                mMusicAnimView = null;
            }
        }
    }

    private void startMusicAnim() {
        if (mMusicAnimView != null) {
            mMusicAnimView.startAnim();
        }
    }


    public void recycleBitmap() {
        // Asks ImgLoader to clear the avatar and cover loads so their images can be freed.
        ImgLoader.clear(mContext, mAvatar);
        ImgLoader.clear(mContext, mCover);
    }

    private String getSign() {
        return Encript.md5(SpUtil.getInstance().getStringValue("uid") + "YOUR_SIGN_SALT");
    }


    /**
     * Landscape or square thumbs fit whole inside the cover, and portrait thumbs crop to fill it.
     * A 1280x720 bitmap gets FIT_CENTER and a 720x1280 one gets CENTER_CROP. The bitmap must be
     * non-null.
     */
    public static class VideoThunmBitmapCallback implements ImgLoader.VideoThunmBitmapCallback {

        private ImageView mCover;

        public VideoThunmBitmapCallback(ImageView cover) {
            mCover = cover;
        }

        @Override
        public void callback(Bitmap bitmap) {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                mCover.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } else {
                mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            mCover.setImageBitmap(bitmap);

        }
    }

    public static class ImageLoadCallback implements ImgLoader.DrawableCallback {

        private ImageView mCover;

        public ImageLoadCallback(ImageView cover) {
            mCover = cover;
        }

        @Override
        public void callback(Drawable drawable) {
            if (mCover != null && drawable != null) {
                int w = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCover.getLayoutParams();

            }
        }

        /**
         * After release, callback ignores every drawable because mCover is null.
         */
        public void release() {
            mCover = null;
        }
    }

    public static abstract class ClickAdvertisemen {

        abstract void onClickBtn();
    }

    /**
     * Stores the callback in clickAdvertisemen and replaces any earlier one.
     */
    public void setClickAdvertisemen(ClickAdvertisemen clickAdvertisemen) {
        this.clickAdvertisemen = clickAdvertisemen;
    }
}
