/*
 * Up-hot screen on the shared title-only layout, where main() sets only the title.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 上热门（更多页打开；这一页的内容不在此版本中，只有标题）
 */
public class UpHotListActivity extends AbsActivity {

    /**
     * Opens the screen from the given context without passing any extras.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, UpHotListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("上热门");
    }
}
