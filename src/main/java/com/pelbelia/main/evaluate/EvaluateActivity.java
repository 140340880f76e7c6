/*
 * Shows the evaluate page titled 评价 and prints the order_id from the intent in a text view; a
 * missing extra prints "null" after the label.
 */
package com.pelbelia.main.evaluate;

import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 评价商品，由订单列表的"评价"打开，带 order_id
 */
public class EvaluateActivity extends AbsActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_text;
    }

    @Override
    protected void main() {
        setTitle("评价");
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText("订单ID：" + getIntent().getStringExtra("order_id"));
    }
}
