package com.pelbelia.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application. Holds the static context that the utils use, and follows the app's
 * activities so CommonAppConfig can tell whether the app is in the foreground or launched at all.
 */
public class CommonAppContext extends Application {

    public static CommonAppContext sInstance;

    private int mAliveCount;//已创建未销毁的Activity数
    private int mStartedCount;//可见的Activity数

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mAliveCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (mStartedCount > 0) {
                    mStartedCount--;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mAliveCount > 0) {
                    mAliveCount--;
                }
            }
        });
    }

    /**
     * 至少有一个界面可见
     */
    boolean isFrontGround() {
        return mStartedCount > 0;
    }

    /**
     * 至少有一个界面未销毁
     */
    boolean isLaunched() {
        return mAliveCount > 0;
    }
}
