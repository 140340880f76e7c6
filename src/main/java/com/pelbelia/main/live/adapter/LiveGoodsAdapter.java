/*
 * Binds LiveGoodsBean rows into RecyclerView cards, each showing an image, a name and a price in
 * points, money or both. Two modes shape a row: mType, set through setType, gives a checkbox row
 * at -1 or a row with one action button at 0, 1 or 2, while isSelect, fixed by the constructor,
 * decides whether the checkbox row shows sales and profit. Whole-row taps go to the base adapter's
 * item listener through the position stored as the view tag on each bind, and button taps go to
 * OnGoodsShopItemClick with an action code. moneyText and moneyText3 enlarge the integer part of
 * prices.
 */
package com.pelbelia.main.live.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.floatingview.utils.SystemUtils;
import com.pelbelia.main.R;
import com.pelbelia.main.live.bean.LiveGoodsBean;

/**
 * Describe:商品列表适配器
 */

public class LiveGoodsAdapter extends RefreshAdapter<LiveGoodsBean> {
    /**
     * -1 means checkbox mode, and 0, 1 and 2 pick the action button in setData. A change shows
     * only on rows bound after it.
     */
    private int mType = -1;
    private View.OnClickListener mOnClickListener;
    /**
     * Read only in checkbox mode: 2 shows sales and, for pushed goods, profit; 1 shows both; any
     * other value, including -1 from the one-argument constructor, hides both.
     */
    private int isSelect = -1;

    /**
     * The button lambdas in setData call this without a null check, so it must be set before a
     * button row is tapped.
     */
    private OnGoodsShopItemClick shopItemClick;

    public LiveGoodsAdapter(Context context) {
        super(context);
        // Reads the position from the tag that setData writes, so a view with no tag is ignored,
        // and it takes the bean from mList at tap time.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj == null) {
                    return;
                }
                int position = (int) obj;
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mList.get(position), position);
                }
            }
        };
    }

    public LiveGoodsAdapter(Context context, int isSelect) {
        super(context);
        this.isSelect = isSelect;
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

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_live_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        ((Vh) vh).setData(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    class Vh extends RecyclerView.ViewHolder {
        ImageView img_goods;
        ImageView img_check;
        TextView tv_name;
        TextView tv_price;
        TextView tv_integer;
        TextView tv_button;
        TextView tv_volume;
        TextView tv_profit;
        TextView tv_goodsType;

        public Vh(View itemView) {
            super(itemView);
            img_goods = (ImageView) itemView.findViewById(R.id.img_goods);
            img_check = (ImageView) itemView.findViewById(R.id.img_check);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_integer = (TextView) itemView.findViewById(R.id.tv_integer);
            tv_button = (TextView) itemView.findViewById(R.id.tv_button);
            tv_volume = (TextView) itemView.findViewById(R.id.tv_volume);
            tv_profit = (TextView) itemView.findViewById(R.id.tv_profit);
            tv_goodsType = (TextView) itemView.findViewById(R.id.tv_goodsType);
            // The image height is a third of the screen width minus 20dp and 10 more pixels: on a
            // 1080px screen where dp2px(20) gives 60, (1080 - 70) / 3 = 336px. The cast needs
            // img_goods inside a RelativeLayout.
            RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) img_goods.getLayoutParams();
            int width = SystemUtils.getScreenWidth(mContext);
            vp.height = (width - (DpUtil.dp2px(20) + 10)) / 3;
            img_goods.setLayoutParams(vp);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(LiveGoodsBean bean, int position) {
            // In checkbox mode the button is hidden and img_check's selected state mirrors
            // bean.isCheck, so a change to isCheck shows only after a rebind.
            if (mType == -1) {
                tv_button.setVisibility(View.GONE);
                img_check.setVisibility(View.VISIBLE);
                img_check.setSelected(bean.isCheck);
                if (isSelect ==2){
                    tv_volume.setVisibility(View.VISIBLE);
                    tv_profit.setVisibility(View.VISIBLE);
                    tv_volume.setText("已售：" + bean.sales_volume);
                    // With isSelect 2 the profit line shows only when is_push is not 0, and then
                    // it carries the 云仓 prefix.
                    if (bean.is_push ==0){
                        tv_profit.setVisibility(View.GONE);
                    }else {
                        tv_profit.setVisibility(View.VISIBLE);
                        tv_profit.setText("云仓，利润:"+bean.sharemoney);
                    }
                }else if (isSelect ==1){
                    tv_volume.setVisibility(View.VISIBLE);
                    tv_profit.setVisibility(View.VISIBLE);
                    tv_volume.setText("已售：" + bean.sales_volume);
                    tv_profit.setText("利润：" + bean.sharemoney);
                }else {
                    tv_volume.setVisibility(View.GONE);
                    tv_profit.setVisibility(View.GONE);
                }
            } else {
                tv_button.setVisibility(View.VISIBLE);
                img_check.setVisibility(View.GONE);
                // Each mode wires tv_button to shopItemClick with its own code: 2 in mode 0, 4 or
                // 1 in mode 1, and 3 in mode 2, where the button itself is hidden.
                switch (mType) {
                    case 0:
                        tv_button.setText("上架");
                        tv_button.setOnClickListener(view -> {
                            shopItemClick.onGoodsShopItemClick(2, bean, position);
                        });
                        tv_goodsType.setVisibility(View.GONE);
                        break;
                    case 1:
                        // is_push 1 gets code 4 and any other value code 1, while tv_goodsType
                        // shows for any is_push other than 0.
                        if (bean.is_push == 1) {
                            tv_button.setText("移除");
                            tv_button.setOnClickListener(view -> {
                                shopItemClick.onGoodsShopItemClick(4, bean, position);
                            });
                        } else {
                            tv_button.setText("下架");
                            tv_button.setOnClickListener(view -> {
                                shopItemClick.onGoodsShopItemClick(1, bean, position);
                            });
                        }
                        if (bean.is_push == 0) {
                            tv_goodsType.setVisibility(View.GONE);
                        } else {
                            tv_goodsType.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        tv_button.setVisibility(View.GONE);
                        tv_button.setText("购买");
                        tv_button.setOnClickListener(view -> {
                            shopItemClick.onGoodsShopItemClick(3, bean, position);
                        });
                        tv_goodsType.setVisibility(View.GONE);
                        break;
                }
            }
            // Rewritten on every bind, so after recycling or removeData the row-tap listener reads
            // the current position.
            itemView.setTag(position);
            ImgLoader.display(mContext, bean.img, img_goods);
            tv_name.setText(bean.product_name);
            // integral and price are numeric strings, and a null or non-numeric one makes
            // parseDouble throw while binding. If both are positive, points and money show. If
            // only the points are positive, the price is hidden. Otherwise the money price shows
            // alone, even when it is zero.
            if (Double.parseDouble(bean.integral) > 0 && Double.parseDouble(bean.price) > 0) {
                tv_price.setVisibility(View.VISIBLE);
                tv_integer.setVisibility(View.VISIBLE);
                String integral = bean.integral;
                CharSequence integral_text;
                // Drops the last three characters when ".00" occurs, so "100.00" becomes "100积分 +
                // " while "12.50" is kept whole.
                if (integral.contains(".00")) {
                    String substring = integral.substring(0, integral.length() - 3);
                    integral_text = substring + "积分" + " + ";
                } else {
                    integral_text = integral + "积分" + " + ";
                }
                tv_integer.setText(moneyText3(integral_text.toString()));
                tv_price.setText(moneyText("¥"+bean.price));
            } else if (Double.parseDouble(bean.integral) > 0) {
                tv_price.setVisibility(View.GONE);
                tv_integer.setVisibility(View.VISIBLE);
                String integral = bean.integral;
                CharSequence integral_text;
                if (integral.contains(".00")) {
                    String substring = integral.substring(0, integral.length() - 3);
                    integral_text = substring + "积分";
                } else {
                    integral_text = integral + "积分";
                }
                tv_integer.setText(moneyText3(integral_text.toString()));
            } else {
                tv_price.setVisibility(View.VISIBLE);
                tv_integer.setVisibility(View.GONE);
                tv_price.setText(moneyText("¥"+bean.price));
            }

        }


    }

    /**
     * Rows after the removed one shift down by one. The full notifyDataSetChanged rebinds every
     * row, so view tags and the positions captured by the button lambdas match mList again. The
     * position must be in range or remove throws.
     */
    public void removeData(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * 商品操作按钮的点击回调
     */
    public void setOnGoodsShopItemOnClick(OnGoodsShopItemClick shopItemClick) {
        this.shopItemClick = shopItemClick;
    }

    public interface OnGoodsShopItemClick {
        void onGoodsShopItemClick(int switchInt, LiveGoodsBean bean, int position);
    }
    /**
     * Sets 14dp on the whole-number part and skips the currency sign: "¥12.50" spans indices 1 to
     * 3, which is "12". With no dot no span is set, so "¥12" keeps the view's size.
     */
    private CharSequence moneyText(String money) {
        SpannableStringBuilder builder = new SpannableStringBuilder(money);
        if (money.contains(".")) {
            int end = money.indexOf(".");
            builder.setSpan(new AbsoluteSizeSpan(14, true), 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Enlarges from index 0 up to the first dot, else up to "积", else the whole text: "100积分 + "
     * enlarges "100", and "12.5积分" enlarges "12".
     */
    private CharSequence moneyText3(String integral) {
        SpannableStringBuilder builder = new SpannableStringBuilder(integral);
        if (integral.contains(".")) {
            int end = integral.indexOf(".");
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (integral.contains("积")) {
            int end = integral.indexOf("积");
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, integral.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
