/*
 * Profile screen that uses the shared title-only layout and only sets its title in main().
 */
package com.pelbelia.main.activity;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 个人资料
 */
public class EditProfileActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("个人资料");
    }
}
