/*
 * User home screen on the title-only layout. Its title is the page name followed by the toUid
 * string extra read from the launching intent.
 */
package com.pelbelia.main.activity;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 用户主页（视频页的头像打开；这一页的内容不在此版本中，只有标题和用户 id）
 */
public class UserHomeActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("用户主页 " + getIntent().getStringExtra("toUid"));
    }
}
