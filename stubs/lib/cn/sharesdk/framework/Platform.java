package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for MobSDK ShareSDK (cn.sharesdk.framework), which is not rebuilt here: no platform app
 * is reached. share() logs what would be shared (tag "ShareSDK") and answers at once, on the
 * caller's thread: onError when there is nothing to share (no image for an image share, no url
 * for a web page share), onComplete otherwise. showUser() (sign-in) answers with the account
 * that the system property ACCOUNT_PROPERTY names, or cancels when there is none.
 */
public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;
    public static final int ACTION_USER_INFOR = 8;
    /** The WeChat account that showUser signs in with (its user id); none: the sign-in is cancelled. */
    public static final String ACCOUNT_PROPERTY = "pelbelia.wechat.account";

    private static final String TAG = "ShareSDK";

    private final String mName;
    private PlatformActionListener mListener;
    private final PlatformDb mDb = new PlatformDb();

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * Signs in and fetches the user's profile. The stand-in answers at once, on the caller's
     * thread: with the account that the system property ACCOUNT_PROPERTY names (user id and
     * unionid = its value, nickname = its value), or onCancel when the property is not set.
     */
    public void showUser(String account) {
        String id = System.getProperty(ACCOUNT_PROPERTY);
        if (TextUtils.isEmpty(id)) {
            Log.i(TAG, mName + " sign-in cancelled: no " + ACCOUNT_PROPERTY);
            if (mListener != null) {
                mListener.onCancel(this, ACTION_USER_INFOR);
            }
            return;
        }
        mDb.put("userID", id);
        mDb.put("unionid", id);
        mDb.put("nickname", id);
        mDb.put("icon", "");
        Log.i(TAG, mName + " signed in as " + id);
        if (mListener != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void share(ShareParams sp) {
        String what;
        if (sp.mShareType == SHARE_WEBPAGE && !TextUtils.isEmpty(sp.mUrl)) {
            what = " url=" + sp.mUrl + " imageUrl=" + sp.mImageUrl;
        } else {
            boolean hasFile = !TextUtils.isEmpty(sp.mImagePath) && new File(sp.mImagePath).isFile();
            if (sp.mShareType != SHARE_IMAGE || (!hasFile && sp.mImageData == null)) {
                Log.e(TAG, "share to " + mName + " failed: nothing to share");
                if (mListener != null) {
                    mListener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                }
                return;
            }
            what = " image=" + (hasFile ? sp.mImagePath : "bitmap " + sp.mImageData.getWidth() + "x" + sp.mImageData.getHeight());
        }
        Log.i(TAG, "share to " + mName + " devInfo=" + ShareSDK.getDevInfo(mName) + " title=" + sp.mTitle + what);
        if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    public static class ShareParams {

        private int mShareType;
        private String mImagePath;
        private Bitmap mImageData;
        private String mTitle;
        private String mUrl;
        private String mImageUrl;

        public void setShareType(int shareType) {
            mShareType = shareType;
        }

        public void setImagePath(String imagePath) {
            mImagePath = imagePath;
        }

        public void setImageData(Bitmap imageData) {
            mImageData = imageData;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
        }
    }
}
