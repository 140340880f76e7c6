/*
 * Binds LiveOrderBean orders into RecyclerView cards with a shop name, a status label, one row per
 * product and a payment summary. mUserType, set through setmUserType, picks the header icon. Only
 * when it is 2 does it show action buttons, whose taps reach OnLiveOrderItemButtonOnClick with a
 * button slot and an action code. Each bind stores the position as the row tag for the shared
 * row-tap listener and rebuilds the product rows from product_list. showPrice trims a trailing .0
 * or .00 from the numbers it prints.
 */
package com.pelbelia.main.live.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.live.bean.LiveOrderBean;
import com.pelbelia.main.live.bean.OrderGoodsBean;

/**
 * Describe:直播订单列表
 */
public class LiveOrderAdapter extends RefreshAdapter<LiveOrderBean> {
    /**
     * 1 shows the center icon and any other value the shop icon. Only 2 enables buttons. Setting
     * it does not refresh rows already bound.
     */
    private int mUserType = 1;
    private View.OnClickListener mOnClickListener;
    private Context mContext;
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveOrderAdapter.Vh(mInflater.inflate(R.layout.item_live_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        ((LiveOrderAdapter.Vh) vh).setData(mList.get(position), position);
    }


    public int getmUserType() {
        return mUserType;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public LiveOrderAdapter(Context context) {
        super(context);
        mContext = context;
        // Row taps read the position from the tag that setData writes, so a view with no tag is
        // ignored, and the bean is looked up in mList at tap time.
        mOnClickListener = v -> {
            Object obj = v.getTag();
            if (obj == null) {
                return;
            }
            int position = (int) obj;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mList.get(position), position);
            }

        };
    }

    /**
     * 订单操作按钮的点击回调
     */
    private OnLiveOrderItemButtonOnClick orderItemButtonOnClick;

    /**
     * Button lambdas call this without a null check, so it must be set before a type-2 user taps
     * any button.
     */
    public void setOnLiveOrderItemButtonOnClick(OnLiveOrderItemButtonOnClick orderItemButtonOnClick) {
        this.orderItemButtonOnClick = orderItemButtonOnClick;
    }

    public interface OnLiveOrderItemButtonOnClick {
        /**
         * switchInt is the slot (1, 2 or 3) and type the action code. The same code can come from
         * two slots, for example 5 from slot 3 on unpaid orders and from slot 2 on completed ones,
         * so a receiver needs both values.
         */
        void onLiveOrderItemButtonOnClick(int switchInt, int type, LiveOrderBean bean);
    }

    class Vh extends RecyclerView.ViewHolder {
        TextView tv_shop_name;
        TextView tv_order_status;
        TextView tv_btn1;
        TextView tv_btn2;
        LinearLayout ll_btn;
        ImageView img;
        TextView tv_btn3;
        LinearLayout ll_goods;
        TextView tv_count;

        public Vh(View itemView) {
            super(itemView);
            tv_shop_name = (TextView) itemView.findViewById(R.id.tv_shop_name);
            tv_order_status = (TextView) itemView.findViewById(R.id.tv_order_status);
            tv_btn1 = (TextView) itemView.findViewById(R.id.tv_btn1);
            tv_btn2 = (TextView) itemView.findViewById(R.id.tv_btn2);
            ll_btn = (LinearLayout) itemView.findViewById(R.id.ll_btn);
            img = (ImageView) itemView.findViewById(R.id.img);
            tv_btn3 = (TextView) itemView.findViewById(R.id.tv_btn3);
            ll_goods = (LinearLayout) itemView.findViewById(R.id.ll_goods);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(LiveOrderBean bean, int position) {
            itemView.setTag(position);
            // Hidden first, so a recycled holder shows the button bar only where a case below
            // turns it back on.
            ll_btn.setVisibility(View.GONE);
            if (mUserType == 1) {
                img.setImageResource(R.mipmap.ic_live_center);
            } else {
                img.setImageResource(R.mipmap.ic_live_shop);
            }

            tv_shop_name.setText(bean.room_autograph);//直播间店铺名称
            switch (bean.type) {//订单状态 0待付款 1待发货 2待收货 3已完成 4已取消
                case 0:
                    tv_order_status.setText("待付款");
                    // For user type 2, all three buttons show with the pairs (1,2), (2,1) and
                    // (3,5). They are made visible here because other cases hide them on a holder
                    // that may be reused.
                    if (mUserType == 2) {
                        ll_btn.setVisibility(View.VISIBLE);
                        tv_btn1.setVisibility(View.VISIBLE);
                        tv_btn2.setVisibility(View.VISIBLE);
                        tv_btn3.setVisibility(View.VISIBLE);
                        tv_btn1.setText("取消订单");
                        tv_btn2.setText("立即付款");
                        tv_btn3.setText("修改地址");
                        tv_btn1.setOnClickListener(view -> {
                            orderItemButtonOnClick.onLiveOrderItemButtonOnClick(1, 2, bean);
                        });
                        tv_btn2.setOnClickListener(view -> {
                            orderItemButtonOnClick.onLiveOrderItemButtonOnClick(2, 1, bean);
                        });
                        tv_btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                orderItemButtonOnClick.onLiveOrderItemButtonOnClick(3, 5, bean);
                            }
                        });
                    }
                    break;
                case 1:
                    tv_order_status.setText("待发货");
                    ll_btn.setVisibility(View.GONE);
                    break;
                case 2:
                    tv_order_status.setText("待收货");
                    // Reset before the type-2 check, so the third button stays hidden when
                    // extension is not allowed, even on a holder last used for an unpaid order.
                    tv_btn1.setVisibility(View.GONE);
                    tv_btn2.setVisibility(View.GONE);
                    tv_btn3.setVisibility(View.GONE);
                    if (mUserType == 2) {
                        ll_btn.setVisibility(View.VISIBLE);
                        tv_btn1.setVisibility(View.VISIBLE);
                        tv_btn2.setVisibility(View.VISIBLE);
                        tv_btn1.setText("查看物流");
                        tv_btn2.setText("确认收货");
                        tv_btn1.setOnClickListener(view -> {
                            orderItemButtonOnClick.onLiveOrderItemButtonOnClick(1, 4, bean);
                        });
                        tv_btn2.setOnClickListener(view -> {
                            orderItemButtonOnClick.onLiveOrderItemButtonOnClick(2, 3, bean);
                        });
                        // Only is_extend_receipt 0 adds the third button with code 6. Any other
                        // value leaves it hidden by the reset above.
                        if (bean.is_extend_receipt==0){//0可延长收货
                            tv_btn3.setText("延长收货");
                            tv_btn3.setVisibility(View.VISIBLE);
                            tv_btn3.setOnClickListener(view -> {
                                orderItemButtonOnClick.onLiveOrderItemButtonOnClick(3, 6, bean);
                            });
                        }
                    }
                    break;
                case 3:
                    tv_order_status.setText("已完成");
                    tv_btn1.setVisibility(View.GONE);
                    tv_btn2.setVisibility(View.GONE);
                    tv_btn3.setVisibility(View.GONE);

                    // Only an order not yet reviewed (is_discuss 0) gets a button, in the middle
                    // slot with code 5.
                    if (mUserType == 2) {
                        //is_discuss 0待评价
                        if (bean.is_discuss == 0) {
                            ll_btn.setVisibility(View.VISIBLE);
                            tv_order_status.setText("已完成");
                            tv_btn2.setVisibility(View.VISIBLE);
                            tv_btn2.setText("评价");
                            tv_btn2.setOnClickListener(view -> {
                                orderItemButtonOnClick.onLiveOrderItemButtonOnClick(2, 5, bean);
                            });
                        }
                    }
                    break;
                case 4:
                    tv_order_status.setText("已取消");
                    ll_btn.setVisibility(View.GONE);
                    break;
            }
            // Product rows are rebuilt per bind: the old ones are removed, also for an order
            // without products, and a new OrderGoodsInfoItem is inflated for each product.
            ll_goods.removeAllViews();
            if (bean.product_list != null && bean.product_list.size() > 0) {
                int i = 0;
                for (OrderGoodsBean beanItem : bean.product_list) {
                    OrderGoodsInfoItem infoItem = new OrderGoodsInfoItem(mContext);
                    ImgLoader.display(mContext, beanItem.pic_url, infoItem.img_goods);
                    infoItem.tv_goods_name.setText(beanItem.product_name);

                    // The origin tag comes from the order's is_hair, not the product's, so every
                    // product row of one order shows the same tag or none.
                    if (bean.is_hair ==1){
                        infoItem.tv_goods_ascription.setText("云仓");
                        infoItem.tv_goods_ascription.setVisibility(View.VISIBLE);
                    }else if (bean.is_hair ==2){
                        infoItem.tv_goods_ascription.setText("机构");
                        infoItem.tv_goods_ascription.setVisibility(View.VISIBLE);
                    }else {
                        infoItem.tv_goods_ascription.setVisibility(View.GONE);
                    }


                    infoItem.tv_goods_spec.setText(beanItem.product);
                    // product_cnt is joined as text, so "2" shows as "x2".
                    infoItem.tv_goods_num.setText("x".concat(beanItem.product_cnt));
                    // integral is compared as a number, and product_price is parsed from text,
                    // which throws if it is null or non-numeric. An integral that prints as 100.0
                    // with a price of "25.00" shows "100积分 + 25元". When both are zero or below,
                    // tv_price keeps what the freshly inflated item shows.
                    if (beanItem.integral > 0 && Double.parseDouble(beanItem.product_price) > 0) {
                        infoItem.tv_price.setText(showPrice(String.valueOf(beanItem.integral)) + "积分" + " + " + showPrice(beanItem.product_price) + "元");
                    } else if (beanItem.integral > 0) {
                        infoItem.tv_price.setText(showPrice(String.valueOf(beanItem.integral)) + "积分");
                    } else if (Double.parseDouble(beanItem.product_price) > 0) {
                        infoItem.tv_price.setText(showPrice(beanItem.product_price) + "元");
                    }
                    // The first product keeps its layout margin and each later one gets a 10dp top
                    // margin, which needs rl_root to sit in a RelativeLayout.
                    if (i != 0) {
                        RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) infoItem.rl_root.getLayoutParams();
                        vp.setMargins(0, DpUtil.dp2px(10), 0, 0);
                        infoItem.rl_root.setLayoutParams(vp);
                    }
                    ll_goods.addView(infoItem.getRootView());
                    i++;
                }
            }
            String freightLabel;
            // Only freight above zero drops the free-shipping label. freight_monye must parse as a
            // float, or binding throws.
            if (Float.parseFloat(bean.freight_monye) > 0) {
                freightLabel = " ";
            } else {
                freightLabel = " [包邮]";
            }
            // The first payment line and the label go on top, then after a line break the second
            // line in bold #ED213A.
            tv_count.setText(Html.fromHtml(bean.payment_data_one + freightLabel + "<br/><strong><font color= '#ED213A'>" + bean.payment_data_tow + "</font></strong>"));

        }
    }

    /**
     * Cuts from the first dot and removes a tail of exactly ".0" or ".00", so "12.0" and "12.00"
     * become "12", while "12.50" and "12" are returned unchanged.
     */
    private String showPrice(String total) {
        if (total.contains(".")) {
            String xiao = total.substring(total.indexOf("."), total.length());
            if (xiao.equals(".0")) {
                total = total.substring(0, total.length() - 2);
            } else if (xiao.equals(".00")) {
                total = total.substring(0, total.length() - 3);
            }
        }
        return total;
    }

}
