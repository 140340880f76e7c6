/*
 * Uses the shared title-only layout titled 待评价 and adds no other behaviour.
 */
package com.pelbelia.main.evaluate;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 待评价（买家）
 */
public class My_EvaluateActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("待评价");
    }
}
