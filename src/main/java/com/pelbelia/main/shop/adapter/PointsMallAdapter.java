/*
 * Feeds a RecyclerView with one header row followed by one row per product in the inherited mList.
 * Adapter position 0 is always the header, built from mRecommendList as a stack of cards that is
 * inflated again on each bind; every later position p shows mList item p - 1. Both kinds of row
 * format the price as whole points plus an optional cash amount and enlarge its numbers through
 * priceText. Taps on list rows go to the OnListItemClickListener and taps on header cards go to
 * the OnTopItemClickListener, each with 0 for the whole item and 1 for the exchange button.
 */
package com.pelbelia.main.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.shop.bean.PointsMallBean;

import java.util.List;

public class PointsMallAdapter extends RefreshAdapter<PointsMallBean> {

    private static final int NORMAL_VIEW = 0;
    private static final int TITLE_VIEW = 1;
    private OnListItemClickListener mListItemClickListener;
    private OnTopItemClickListener mOnTopItemClickListener;
    private List<PointsMallBean> mRecommendList;
    /**
     * Every list row and its exchange button share this listener. The tag holds the mList index
     * that Vh.setData set, which is already shifted past the header. A TextView source can only be
     * the exchange button here, so it reports type 1, and the row itself reports type 0. The list
     * listener must be registered before any row is tapped.
     */
    private View.OnClickListener mOnClickListener = v -> {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        int position = (int) tag;
        if (v instanceof TextView) {
            mListItemClickListener.onItemClick(mList.get(position), position, 1);
        } else {
            mListItemClickListener.onItemClick(mList.get(position), position, 0);
        }
    };

    public PointsMallAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type comes from getItemViewType, which yields only 0 or 1, so the final null
        // return is not reached.
        if (i == NORMAL_VIEW) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_points_mall_2, viewGroup, false);
            return new Vh(view);
        } else if (i == TITLE_VIEW) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_points_mall_top, viewGroup, false);
            return new TopVh(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i) == NORMAL_VIEW) {
            // Subtracting one skips the header, so adapter position 3 binds mList item 2.
            PointsMallBean bean = mList.get(i - 1);
            ((Vh) viewHolder).setData(bean, i - 1);
        } else if (getItemViewType(i) == TITLE_VIEW) {
            ((TopVh) viewHolder).setData(mRecommendList);
        }
    }


    public void OnListItemClickListener(OnListItemClickListener listener) {
        mListItemClickListener = listener;
    }

    public List<PointsMallBean> getRecommendList() {
        return mRecommendList;
    }

    /**
     * This only stores the list and does not refresh the header, so the header shows the new items
     * on its next bind.
     */
    public void setRecommendList(List<PointsMallBean> recommendList) {
        mRecommendList = recommendList;
    }

    public void OnTopItemClickListener(OnTopItemClickListener listener) {
        mOnTopItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, which is counted even when mList is empty, so the adapter
        // never reports fewer than one item.
        return mList.size() + 1;
    }

    class Vh extends RecyclerView.ViewHolder {

        RoundedImageView img;
        TextView tv_name, tv_price, tv_exchange;

        public Vh(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_exchange = view.findViewById(R.id.tv_exchange);
            view.setOnClickListener(mOnClickListener);
            tv_exchange.setOnClickListener(mOnClickListener);
        }

        void setData(PointsMallBean bean, int position) {
            // Tagging both the row and the button lets the single mOnClickListener recover the
            // index without a listener per row.
            itemView.setTag(position);
            tv_exchange.setTag(position);
            ImgLoader.display(mContext, bean.img, img);
            tv_name.setText(bean.product_name);
            // Points are truncated to a whole number, and a positive price appends the cash part:
            // integral 120.0 with price "9.9" gives 120, the points unit, "+9.9" and the cash
            // unit. Float.parseFloat throws on a null or non-numeric price.
            int integral = (int) bean.integral;
            String priceValue;
            if (Float.parseFloat(bean.price) > 0) {
                priceValue = integral + "\u79ef\u5206+" + bean.price + "\u5143";
            } else {
                priceValue = integral + "\u79ef\u5206";
            }
            tv_price.setText(priceText(priceValue));
        }

    }

    class TopVh extends RecyclerView.ViewHolder {

        LinearLayout ll_goods;
        LinearLayout ll_1;

        public TopVh(View view) {
            super(view);
            ll_goods = view.findViewById(R.id.ll_goods);
            ll_1 = view.findViewById(R.id.ll_1);
        }

        void setData(List<PointsMallBean> list) {
            if (list != null && list.size() > 0) {
                ll_1.setVisibility(View.VISIBLE);
                // Clearing first keeps a rebind from appending a second copy of the cards.
                ll_goods.removeAllViews();
                int i = 0;
                for (PointsMallBean bean : list) {
                    ll_goods.addView(pointsTop(bean, i == list.size() - 1));
                    i++;
                }
            } else {
                // With a null or empty list the recommended section is hidden, but the header row
                // still occupies position 0.
                ll_1.setVisibility(View.GONE);
            }
        }

    }

    private View pointsTop(PointsMallBean bean, boolean isLastPosition) {
        // The view is inflated without a parent, so it has no layout params from its XML, and the
        // params built below are what make the margins apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_points_mall_1, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cards stack with a 10dp top margin each, and only the last one also gets a 10dp bottom
        // margin so the stack ends with the same gap.
        if (isLastPosition) {
            layoutParams.setMargins(DpUtil.dp2px(10), DpUtil.dp2px(10),
                    DpUtil.dp2px(10), DpUtil.dp2px(10));
        } else {
            layoutParams.setMargins(DpUtil.dp2px(10), DpUtil.dp2px(10),
                    DpUtil.dp2px(10), 0);
        }
        view.setPadding(DpUtil.dp2px(10), DpUtil.dp2px(10),
                DpUtil.dp2px(10), DpUtil.dp2px(10));
        view.setLayoutParams(layoutParams);
        RoundedImageView img = view.findViewById(R.id.img);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_price = view.findViewById(R.id.tv_price);
        TextView tv_exchange = view.findViewById(R.id.tv_exchange);
        TextView tv_surplus = view.findViewById(R.id.tv_surplus);

        ImgLoader.display(mContext, bean.img, img);
        tv_name.setText(bean.product_name);
        tv_surplus.setText(bean.current_cnt.concat("\u4ef6\u5269\u4f59"));
        int integral = (int) bean.integral;
        String priceValue;
        if (Float.parseFloat(bean.price) > 0) {
            priceValue = integral + "\u79ef\u5206+" + bean.price + "\u5143";
        } else {
            priceValue = integral + "\u79ef\u5206";
        }
        tv_price.setText(priceText(priceValue));
        // These listeners capture this card's bean, so no position tag is needed; type 0 is the
        // card and 1 is its exchange button. The top listener must be set before a card is tapped.
        view.setOnClickListener(v -> mOnTopItemClickListener.onItemClick(0, bean));
        tv_exchange.setOnClickListener(v -> mOnTopItemClickListener.onItemClick(1, bean));
        return view;
    }

    /**
     * Enlarges the numeric parts of the price text.
     */
    private CharSequence priceText(String price) {
        // Each span uses size 18 with dip set to true, so the size is read in density-independent
        // pixels.
        SpannableStringBuilder builder = new SpannableStringBuilder(price);
        // The text is expected to be built as in setData: digits, a two-character points unit,
        // then optionally "+", the cash amount and one closing character. For 120, unit, "+9.9"
        // and the closing character (length 10), position is 5 and dot is 7, so indices 0–3 and
        // 6–7 are enlarged.
        if (price.contains("+")) {
            int position = price.indexOf("+");
            // Enlarges the points number, which ends two characters before "+", and the cash's
            // whole part, which ends at its dot or, without one, before the closing "元".
            int dot = price.lastIndexOf(".");
            builder.setSpan(new AbsoluteSizeSpan(18, true), 0, position - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(18, true), position + 1, dot > position ? dot : price.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // For points only, the span stops before the two-character unit: a length of 5
            // enlarges indices 0 to 3, the three digits of 120.
            builder.setSpan(new AbsoluteSizeSpan(18, true), 0, price.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so the adapter holds at most one header.
        if (position == 0) {
            return TITLE_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    public interface OnListItemClickListener<T> {
        void onItemClick(T bean, int position, int type);
    }

    public interface OnTopItemClickListener {
        void onItemClick(int type, PointsMallBean bean);
    }
}
