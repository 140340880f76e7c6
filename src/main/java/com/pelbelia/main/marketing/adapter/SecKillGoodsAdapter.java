/*
 * Binds flash-sale goods rows: picture, name, price in points and/or currency, a struck-through
 * purchase price, and a read-only progress bar with the percentage grabbed. Each bind stores the
 * row's position as the item view's tag. One shared click listener reads that tag back, fetches
 * the bean from mList and forwards it to the item click listener set on the adapter. The two
 * private text helpers trim a trailing ".00" and enlarge the numeric part of a price or points
 * string with absolute-size spans.
 */
package com.pelbelia.main.marketing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.shop.bean.SecKillGoodsBean;

public class SecKillGoodsAdapter extends RefreshAdapter<SecKillGoodsBean> {

    public SecKillGoodsAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_goods_seckill, parent, false);
        return new Vh(view);
    }

    /**
     * The cast to Vh holds because onCreateViewHolder only ever creates Vh.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Vh) holder).setData(mList.get(position), position);
    }


    class Vh extends RecyclerView.ViewHolder {
        RoundedImageView imgGoods;
        RelativeLayout rl_root;
        TextView goodsName, price, progress, marketPrice, tv_integral;
        SeekBar seekBar;
        ImageView btn;

        public Vh(View itemView) {
            super(itemView);
            rl_root = itemView.findViewById(R.id.rl_root);
            imgGoods = itemView.findViewById(R.id.imgGoods);
            goodsName = itemView.findViewById(R.id.goodsName);
            seekBar = itemView.findViewById(R.id.seekBar);
            progress = itemView.findViewById(R.id.progress);
            price = itemView.findViewById(R.id.price);
            marketPrice = itemView.findViewById(R.id.marketPrice);
            btn = itemView.findViewById(R.id.btn);
            tv_integral = itemView.findViewById(R.id.tv_integral);
            // The seek bar is made non-interactive so it serves only as a progress display.
            seekBar.setSelected(false);
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBar.setFocusable(false);

            // Every row shares mOnClickListener, which finds the row through the position tag set
            // in setData.
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(SecKillGoodsBean bean, int position) {
            // Background, margins (12dp on the sides, 6dp top and bottom) and 12dp padding are
            // reapplied on every bind, whatever the item.
            int padding = DpUtil.dp2px(12);
            rl_root.setBackgroundResource(R.drawable.bg_radius_8_ff);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_root.getLayoutParams();
            layoutParams.setMargins(padding, padding / 2, padding, padding / 2);
            rl_root.setLayoutParams(layoutParams);
            rl_root.setPadding(padding, padding, padding, padding);

            // The tag is refreshed on each bind, so a recycled view reports its new row to
            // mOnClickListener.
            itemView.setTag(position);
            ImgLoader.displayWithError(mContext, bean.pic_url, imgGoods, R.mipmap.ic_default);
            goodsName.setText(bean.product_name);
            // integral and price must be numeric strings, since Double.parseDouble throws on null
            // or unparsable text. When both are positive, points and price are shown; points alone
            // hide the price; anything else shows the price alone, even when it is zero.
            if (Double.parseDouble(bean.integral) > 0 && Double.parseDouble(bean.price) > 0) {
                price.setVisibility(View.VISIBLE);
                tv_integral.setVisibility(View.VISIBLE);
                String integral = bean.integral;
                String s;
                // Any ".00" in the text drops the last three characters: "12.00" becomes "12积分 +
                // ", while "12.50" is kept whole.
                if (integral.contains(".00"))
                    s = integral.substring(0, integral.length() - 3) + "积分 + ";
                else
                    s = integral + "积分 + ";
                tv_integral.setText(moneyText3(s));
                // Key 1 falls to moneyText's default branch, which enlarges the digits between the
                // currency sign and the decimal point.
                price.setText(moneyText("¥" + bean.price, 1));
            } else if (Double.parseDouble(bean.integral) > 0) {
                price.setVisibility(View.GONE);
                tv_integral.setVisibility(View.VISIBLE);
                String integral = bean.integral;
                String s;
                if (integral.contains(".00"))
                    s = integral.substring(0, integral.length() - 3) + "积分";
                else
                    s = integral + "积分";
                tv_integral.setText(moneyText3(s));
            } else {
                price.setVisibility(View.VISIBLE);
                tv_integral.setVisibility(View.GONE);
                price.setText(moneyText("¥" + bean.price, 1));
            }
            marketPrice.setText("¥" + bean.purchase_price);
            // setFlags replaces the paint's flags with strike-through and anti-alias, so the
            // purchase price is drawn crossed out.
            marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            // current_cnt is used both as the bar's progress and as the percentage shown beside
            // it.
            seekBar.setProgress(bean.current_cnt);
            // Exactly 100 switches to grey text, the sold-out button and a light grey progress
            // tint; below 100 the tint is cleared, as the row may have shown a sold-out item.
            if (bean.current_cnt == 100) {
                progress.setTextColor(ViewUtil.getColor(mContext, R.color.color_33));
                progress.setText("已抢" + bean.current_cnt + "%");
                btn.setBackgroundResource(R.mipmap.ic_qiang_0);
                /**
                 * 设置 进度条已经完成的progress颜色
                 */
                seekBar.getProgressDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            } else {
                progress.setTextColor(ViewUtil.getColor(mContext, R.color.color_fd3));
                progress.setText("已抢" + bean.current_cnt + "%");
                btn.setBackgroundResource(R.mipmap.ic_qiang);
                seekBar.getProgressDrawable().clearColorFilter();
            }

        }

    }

    private View.OnClickListener mOnClickListener = v -> {
        // A missing tag means setData has not run for this view, so the click is dropped.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        int position = (int) tag;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mList.get(position), position);
        }
    };


    /**
     * Trims ".00", then enlarges part of the text according to key. For key 0 and the default, the
     * span runs from index 1, skipping the currency sign, up to the point, or to the end when
     * there is no point. With the default key, "¥25.50" gets 17sp on "25", and "¥25.00" becomes
     * "¥25" with 17sp on "25". Text containing 红包 has every ".00" removed instead of its last
     * three characters.
     */
    private CharSequence moneyText(String money, int key) {
        if (money.contains("红包")) {
            money = money.replace(".00", "");
        } else {
            if (money.contains(".00")) {
                money = money.substring(0, money.length() - 3);
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(money);

        if (key == 0) {
            // end > 1 needs at least one character between the first character and the point;
            // otherwise the span runs to the end of the text.
            int end = money.indexOf(".");
            if (end > 1)
                builder.setSpan(new AbsoluteSizeSpan(14, true), 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            else
                builder.setSpan(new AbsoluteSizeSpan(14, true), 1, money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (key == 3) {
            builder.setSpan(new AbsoluteSizeSpan(22, true), 0, money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (key == 4) {
            // Key 4 leaves the last two characters at normal size.
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, money.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (key == 5) {
            builder.setSpan(new AbsoluteSizeSpan(14, true), 0, money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int end = money.indexOf(".");
            if (end > 1)
                builder.setSpan(new AbsoluteSizeSpan(17, true), 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            else
                builder.setSpan(new AbsoluteSizeSpan(17, true), 1, money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Enlarges the leading number of a points string to 16sp: up to the decimal point if there is
     * one, else up to 积, else the whole text. For "12积分 + " there is no point and 积 is at index 2,
     * so "12" is enlarged.
     */
    private CharSequence moneyText3(String s) {
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        if (s.contains(".")) {
            int end = s.indexOf(".");
            builder.setSpan(new AbsoluteSizeSpan(16, true), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (s.contains("积")) {
            int end = s.indexOf("积");
            builder.setSpan(new AbsoluteSizeSpan(16, true), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
