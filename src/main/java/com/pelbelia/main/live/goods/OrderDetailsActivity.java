/*
 * Shows the order id and status as plain text taken from intent extras, with no network call.
 */
package com.pelbelia.main.live.goods;

import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.main.R;

/**
 * 订单详情，由订单列表点击订单打开
 */
public class OrderDetailsActivity extends AbsActivity {

    /**
     * Indexed by status code 0 to 4, in the same order as the type codes in LiveOrderBean.
     */
    private static final String[] STATUS = {"待付款", "待发货", "待收货", "已完成", "已取消"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_text;
    }

    @Override
    protected void main() {
        setTitle("订单详情");
        // -1 when the extra is missing. The range check below then turns it, or any code outside 0
        // to 4, into an empty status instead of an exception.
        int status = getIntent().getIntExtra("orderStatus", -1);
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText("订单ID：" + getIntent().getStringExtra("orderId")
                + "\n订单状态：" + (status >= 0 && status < STATUS.length ? STATUS[status] : ""));
    }
}
