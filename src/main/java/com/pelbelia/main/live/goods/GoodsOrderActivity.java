package com.pelbelia.main.live.goods;

import com.pelbelia.main.activity.MyOrderActivity;

/**
 * 商品订单列表，从个人中心和支付成功后打开，extras 与 MyOrderActivity 相同（userType、orderType）。
 * ShopOrderViewHolder 把宿主转成 MyOrderActivity，所以继承它。
 */
public class GoodsOrderActivity extends MyOrderActivity {
}
