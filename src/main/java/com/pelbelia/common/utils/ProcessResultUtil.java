/*
 * requestPermissions runs the task at once below Android M or when every permission is already
 * held. Otherwise it finds or adds a headless ProcessFragment under a fixed tag, stores the task
 * in it and asks for the permissions through that fragment. The fragment's result callback clears
 * the stored task and runs it only when every result is granted.
 */
package com.pelbelia.common.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and runs a task once all of them are granted. The answer comes
 * back to a headless fragment of the activity.
 */
public class ProcessResultUtil {

    private static final String TAG = "ProcessResultFragment";
    private static final int REQUEST_CODE = 1000;

    private final FragmentActivity mActivity;

    public ProcessResultUtil(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * 全部授权后执行onAllGranted，有任何一个被拒绝则不执行
     */
    public void requestPermissions(String[] permissions, Runnable onAllGranted) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(permissions)) {
            onAllGranted.run();
            return;
        }
        FragmentManager fm = mActivity.getSupportFragmentManager();
        ProcessFragment fragment = (ProcessFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ProcessFragment();
            // commitNowAllowingStateLoss attaches the fragment synchronously, so it is added
            // before requestPermissions is called on it below, even after the activity's state was
            // saved.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        // A second call before the first answer arrives replaces the stored task, so only the
        // latest task can run.
        fragment.mOnAllGranted = onAllGranted;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    private boolean allGranted(String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class ProcessFragment extends Fragment {

        private Runnable mOnAllGranted;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || mOnAllGranted == null) {
                return;
            }
            Runnable task = mOnAllGranted;
            // The task is cleared before the results are checked, so it runs at most once and a
            // denial drops it.
            mOnAllGranted = null;
            // An empty result array, which Android gives when the request was interrupted, counts
            // as not granted.
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            task.run();
        }
    }
}
