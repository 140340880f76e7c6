/*
 * Opens the shared title-only layout and sets its title to 店铺售后; it has no other behaviour.
 */
package com.pelbelia.main.aftersale.merchant;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 售后（商户）
 */
public class After_sale_merchantActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("店铺售后");
    }
}
