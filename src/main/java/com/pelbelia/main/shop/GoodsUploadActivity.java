/*
 * Screen that sets its title over a title-only layout and does nothing else.
 */
package com.pelbelia.main.shop;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 上传商品（商家）
 */
public class GoodsUploadActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("上传商品");
    }
}
