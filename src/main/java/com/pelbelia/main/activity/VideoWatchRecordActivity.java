/*
 * Watch-record screen on the shared title-only layout, where main() sets only the title text.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 观看记录（更多页打开；这一页的内容不在此版本中，只有标题）
 */
public class VideoWatchRecordActivity extends AbsActivity {

    /**
     * Launches the screen from the given context without putting any extras on the intent.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, VideoWatchRecordActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("观看记录");
    }
}
