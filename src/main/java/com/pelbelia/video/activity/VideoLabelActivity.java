/*
 * Shows a title-only layout titled with the labelId extra, or 0 when the intent carries none.
 */
package com.pelbelia.video.activity;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.video.R;

/**
 * 视频标签（视频页的标签打开；这一页的内容不在此版本中，只有标题和标签 id）
 */
public class VideoLabelActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("标签 " + getIntent().getIntExtra("labelId", 0));
    }
}
