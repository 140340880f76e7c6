/*
 * Each Builder.update() call makes a new manager that copies the builder's context, URL and
 * parser, fetches on its own thread and posts the reply to a Handler on the main looper. A parse
 * result of null counts as no update. A parser exception, a non-200 status, a missing URL or
 * parser, or any I/O error all end in the failure toast.
 */
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for XUpdate's UpdateManager (see XUpdate). update() fetches the update URL (GET, on a
 * worker thread), hands the reply to the parser on the main thread and acts on the UpdateEntity:
 * no update -> toast "已经是最新版本啦~"; an update -> a prompt with the version and its notes whose
 * "升级" button opens the download URL (downloading and installing the APK is not rebuilt).
 * A failed fetch or parse -> toast "版本更新检查失败".
 */
public class UpdateManager {

    private static final int TIMEOUT = 15000;

    private final Context mContext;
    private final String mUpdateUrl;
    private final IUpdateParser mParser;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UpdateManager(Builder builder) {
        mContext = builder.mContext;
        mUpdateUrl = builder.mUpdateUrl;
        mParser = builder.mParser;
    }

    public static class Builder {
        private final Context mContext;
        private String mUpdateUrl;
        private IUpdateParser mParser;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            mParser = parser;
            return this;
        }

        public void update() {
            new UpdateManager(this).update();
        }
    }

    private void update() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String reply = fetch();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReply(reply);
                    }
                });
            }
        }, "xupdate").start();
    }

    private String fetch() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUpdateUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void onReply(String reply) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        UpdateEntity entity = null;
        boolean failed = reply == null;
        if (!failed) {
            try {
                entity = mParser.parseJson(reply);
            } catch (Exception e) {
                failed = true;
            }
        }
        if (failed) {
            Toast.makeText(mContext, "版本更新检查失败", Toast.LENGTH_SHORT).show();
        } else if (entity == null || !entity.isHasUpdate()) {
            Toast.makeText(mContext, "已经是最新版本啦~", Toast.LENGTH_SHORT).show();
        } else {
            showPrompt(entity);
        }
    }

    private void showPrompt(final UpdateEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                .setMessage(entity.getUpdateContent())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(entity.getDownloadUrl())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()));
                            mContext.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("取消", null);
        builder.show();
    }
}
