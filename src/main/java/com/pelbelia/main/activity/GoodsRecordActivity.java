/*
 * Goods-record screen built on the shared title-only layout, where main() sets only the title.
 */
package com.pelbelia.main.activity;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 商品记录（更多页打开；这一页的内容不在此版本中，只有标题）
 */
public class GoodsRecordActivity extends AbsActivity {

    /**
     * Launches the screen from the given context without any intent extras.
     */
    public static void forward(Context context) {
        context.startActivity(new Intent(context, GoodsRecordActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    protected void main() {
        setTitle("商品记录");
    }
}
