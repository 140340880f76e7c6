/*
 * Settings screen on the shared title-only layout, where main() sets only the title.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 设置（更多页打开；这一页的内容不在此版本中，只有标题）
 */
public class SettingActivity extends AbsActivity {

    /**
     * Opens the screen from the given context without passing any extras.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("设置");
    }
}
