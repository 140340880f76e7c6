/*
 * Uses the shared title-only layout with the title 店铺评价 and has no other behaviour.
 */
package com.pelbelia.main.evaluate;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 店铺评价（商家）
 */
public class MerchantEvaluateListActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("店铺评价");
    }
}
