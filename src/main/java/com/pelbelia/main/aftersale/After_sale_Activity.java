/*
 * Shows the shared title-only layout with the title 售后 and does nothing else.
 */
package com.pelbelia.main.aftersale;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 售后（买家）
 */
public class After_sale_Activity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("售后");
    }
}
