package com.xuexiang.xupdate;

import android.content.Context;

/**
 * Stand-in for the XUpdate library (com.xuexiang.xupdate), which is not served. It keeps the
 * builder the app calls: XUpdate.newBuild(ctx).updateUrl(url).updateParser(parser).update().
 * See UpdateManager for what update() does.
 */
public class XUpdate {

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
