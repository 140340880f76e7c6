/*
 * Feeds a RecyclerView with shop items laid out in a staggered grid, optionally preceded by one
 * full-width header built from a ShopTypeTopBean that holds a banner and a category grid. Whenever
 * topBean is non-null, adapter position 0 is the header and every data row sits one slot later, so
 * getItemCount, onBindViewHolder and the row click listener each shift the position by one when
 * reading mList. Each data row is bound by Vh, which picks the image, title, price and labels by
 * the bean's type and formats amounts through moneyText and moneyText3. Category taps leave
 * through OnTypeItemClickListener and row taps through mOnItemClickListener.
 */
package com.pelbelia.main.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.to.aboomy.banner.Banner;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.MyGridView;
import com.pelbelia.common.custom.NewLineLayout;
import com.pelbelia.common.custom.SquareImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.common.views.DashPointView;
import com.pelbelia.common.views.ImageRadius5HolderCreator;
import com.pelbelia.main.R;
import com.pelbelia.main.shop.bean.ShopIndexBannerBean;
import com.pelbelia.main.shop.bean.ShopIndexLabelBean;
import com.pelbelia.main.shop.bean.ShopTypeTopBean;
import com.pelbelia.main.shop.bean.ShoppingMallIndexBean;

import java.util.ArrayList;
import java.util.List;

public class ShopTypeAdapter extends RefreshAdapter<ShoppingMallIndexBean> {
    /**
     * View-type codes; getItemViewType returns TITLE_VIEW for the header row and NORMAL_VIEW for
     * every data row.
     */
    private static final int NORMAL_VIEW = 0;
    private static final int TITLE_VIEW = 1;
    private static final int NULL_VIEW = 2;
    /**
     * Header data; null means no header row and no position offset. Replaced through setTopBean.
     */
    private ShopTypeTopBean topBean;
    /**
     * Receives category grid taps; it is called without a null check, so it must be set through
     * the OnTypeItemClickListener method before the header grid can be tapped.
     */
    public OnTypeItemClickListener mOnTypeItemClickListener;
    /**
     * Banner image URLs, rebuilt from topBean.banner_new on each header bind.
     */
    private List<String> bannerImgList;

    public ShopTypeAdapter(Context context, ShopTypeTopBean topBean) {
        super(context);
        this.topBean = topBean;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the header gets its own layout; any other view type is inflated as a goods row.
        if (viewType==TITLE_VIEW)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_shop_type_top, parent, false);
            return new TopVh(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_mall_goods, parent, false);
        return new Vh(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position)==TITLE_VIEW) {
            // The header must span every column of the staggered grid; the cast requires the
            // RecyclerView to use a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            ((TopVh) holder).setData();
        }else {
            Vh vh = (Vh) holder;
            // With a header, adapter position p shows mList entry p-1, e.g. position 3 shows
            // mList.get(2); the unshifted position is still passed so the click tag holds the
            // adapter position.
            if (topBean==null)
            {
                vh.setData(mList.get(position), position);
            }else {
                vh.setData(mList.get(position-1), position);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
            // Without a header every row is data; with one, only position 0 is the header.
            if (topBean==null)
            {
                return NORMAL_VIEW;
            }
            if (position==0)//头部
            {
                return TITLE_VIEW;
            }else {
                return NORMAL_VIEW;
            }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when topBean is set, so 10 beans give 11 items.
        if (topBean==null)
        {
            return mList.size();
        }
        return mList.size()+1;

    }

    /**
     * Holds the goods-row views; setData fills them per bean type and runs again each time a
     * recycled holder is rebound.
     */
    class Vh extends RecyclerView.ViewHolder {
        SquareImageView img_goods;
        TextView tv_goods_name;
        TextView tv_price;
        TextView tv_integer;
        ImageView img_label;
        NewLineLayout nll_label;

        public Vh(View itemView) {
            super(itemView);
            img_goods = itemView.findViewById(R.id.img_goods);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_integer = itemView.findViewById(R.id.tv_integer);
            img_label = itemView.findViewById(R.id.img_label);
            nll_label = itemView.findViewById(R.id.nll_label);
        }

        void setData(ShoppingMallIndexBean bean, int position) {
            // The adapter position is kept as the tag so the single shared mOnClickListener can
            // find the bean without a listener per row.
            itemView.setTag(position);
            itemView.setOnClickListener(mOnClickListener);
            // Holders are recycled, so the labels and the points are hidden first and only the
            // live and product branches show them again.
            img_label.setVisibility(View.GONE);
            nll_label.setVisibility(View.GONE);
            tv_integer.setVisibility(View.GONE);
                // type picks which bean fields feed the image and title: 2 and 4 show only image
                // and name, 3 adds a state label, and any other value is handled as a priced
                // product.
                switch (bean.type) {
                    case 2://文章
                        ImgLoader.display(mContext, bean.thumb,img_goods);
                        tv_goods_name.setText(bean.title);
                        tv_price.setVisibility(View.GONE);
                        break;
                    case 4://店铺
                        ImgLoader.display(mContext, bean.shop_picture,img_goods );
                        tv_goods_name.setText(bean.shop_name);
                        tv_price.setVisibility(View.GONE);
                        break;
                    case 3://直播
                        ImgLoader.display(mContext, bean.scene_room_img, img_goods);
                        tv_goods_name.setText(bean.scene_room_name);
                        tv_price.setVisibility(View.GONE);
                        img_label.setVisibility(View.VISIBLE);
                        // scene_state 0, 1 and 2 each select one of three label images; no other
                        // value changes the image.
                        if (bean.scene_state == 1) {
                            img_label.setImageResource(R.mipmap.ic_index_live_label_1);
                        } else if (bean.scene_state == 0) {
                            img_label.setImageResource(R.mipmap.ic_index_live_label_0);
                        } else if (bean.scene_state == 2) {
                            img_label.setImageResource(R.mipmap.ic_index_live_label_2);
                        }
                        break;
                    default:
                        ImgLoader.display(mContext, bean.pic_url,img_goods);
                        tv_goods_name.setText(bean.product_name);
                        // integral and price must both parse as numbers, or Double.parseDouble
                        // throws NumberFormatException. Points and price both above zero show
                        // points plus price; points alone show only the points; anything else,
                        // including both zero, shows only the price.
                        if (Double.parseDouble(bean.integral)>0&&Double.parseDouble(bean.price)>0)
                        {
                            tv_price.setVisibility(View.VISIBLE);
                            tv_integer.setVisibility(View.VISIBLE);

                            // Drops a trailing ".00", so "100.00" becomes "100"; the cut removes
                            // the last three characters, so the ".00" is expected at the end.
                            String integral = bean.integral;
                            if (integral.contains(".00"))
                            {
                                integral = integral.substring(0, integral.length()-3);
                            }

                            // E.g. integral "100.00" and price "9.90" give "100积分 + " with "100"
                            // at 16sp, and "¥9.90" with "9" enlarged by moneyText key 1.
                            String s = integral + "积分 + ";
                            tv_integer.setText(moneyText3(s));
                            tv_price.setText(moneyText("\u00a5".concat(bean.price),1));
                        }else if (Double.parseDouble(bean.integral)>0)
                        {
                            tv_price.setVisibility(View.GONE);
                            tv_integer.setVisibility(View.VISIBLE);
                            String integral = bean.integral;
                            if (integral.contains(".00"))
                            {
                                integral = integral.substring(0, integral.length()-3);
                            }
                            String s = integral + "积分";
                            tv_integer.setText(moneyText3(s));
                        }else {
                            tv_price.setVisibility(View.VISIBLE);
                            tv_integer.setVisibility(View.GONE);
                            tv_price.setText(moneyText("\u00a5".concat(bean.price),1));
                        }
                        // Labels arrive as one comma-separated string; each part becomes a
                        // bordered tag in nll_label.
                        if (!TextUtils.isEmpty(bean.label)) {
                            String[] split = bean.label.split(",");
                            initLabel(nll_label, split);
                            nll_label.setVisibility(View.VISIBLE);
                        }
                        break;
                }
        }
    }

    /**
     * Binds the header row: a banner from topBean.banner_new and a category grid from
     * topBean.category, each hidden when it has nothing to show.
     */
    class TopVh extends RecyclerView.ViewHolder {
        MyGridView gv_type;
        Banner mall_banner;

        public TopVh(View itemView) {
            super(itemView);
            gv_type = itemView.findViewById(R.id.gv_type);
            mall_banner = itemView.findViewById(R.id.mall_banner);
        }

        void setData() {
            if (topBean != null) {
                if (topBean != null && topBean.banner_new != null && topBean.banner_new.size()>0) {
                    //banner
                    bannerImgList = new ArrayList<>();
                    // Only the URLs go to the banner; the page click looks the full bean up by
                    // page index in topBean.banner_new, so both lists share one order.
                    for (ShopIndexBannerBean bannerBean : topBean.banner_new) {
                        bannerImgList.add(bannerBean.banner_url);
                    }
                    mall_banner.setVisibility(View.VISIBLE);
                    // A new white dash indicator is built on each bind; the banner turns pages
                    // automatically every 4000 ms.
                    DashPointView dashPointView = new DashPointView(mContext);
                    dashPointView.setPointColor(mContext.getResources().getColor(R.color.white));
                    mall_banner.setIndicator(dashPointView).setHolderCreator(new ImageRadius5HolderCreator()).setAutoPlay(true).setAutoTurningTime(4000L).setOnPageClickListener((view, position) -> {
                        String jump_url = topBean.banner_new.get(position).jump_url;
                        if (TextUtils.isEmpty(jump_url)) return;
                        // Product-detail links open the native goods screen through an implicit
                        // intent; the id is everything after the last '=', so a link ending in
                        // "id=25" gives productId "25". Any other link opens in WebViewActivity.
                        if (jump_url.contains("m=PreferredShop&a=detail")) {
                            String productId = jump_url.substring(jump_url.lastIndexOf("=") + 1, jump_url.length());
                            Intent intent = new Intent();
                            intent.setAction("com.hfc.hanfang.live.goods.details");
                            intent.putExtra("productId", productId);
                            mContext.startActivity(intent);
                        } else {
                            WebViewActivity.forward2(mContext, jump_url);
                        }
                    });
                    // 开始轮播
                    mall_banner.setPages(bannerImgList, mall_banner.getCurrentPager());
                }else {
                    mall_banner.setVisibility(View.GONE);
                }
                // topBean.category must be non-null here; an empty list hides the grid.
                if (topBean.category.size()>0) {
                    gv_type.setVisibility(View.VISIBLE);
                    gv_type.setAdapter(new ShopTypeGridAdapter(mContext, topBean));
                    gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The grid position is used directly as an index into
                            // topBean.category.
                            ShopIndexLabelBean bean = topBean.category.get(position);
                            mOnTypeItemClickListener.onItemClick(position, bean.category_id);
                        }
                    });
                }else {
                    gv_type.setVisibility(View.GONE);
                }
            }
        }
    }

    class NullVh extends RecyclerView.ViewHolder {

        public NullVh(View itemView) {
            super(itemView);
        }
    }

    /**
     * The second parameter picks a text-size layout. 0 and the default enlarge from
     * index 1, skipping the currency sign. 3 and 5 enlarge the whole text. 4 leaves the last two
     * characters at normal size.
     */
    private CharSequence moneyText(String money, int key) {
        // A points string loses every ".00"; otherwise the last three characters are cut whenever
        // ".00" appears, so "¥12.00" becomes "¥12".
        if (money.contains("积分"))
        {
            money = money.replace(".00","");
        }else if (money.contains(".00"))
        {
            money = money.substring(0,money.length()-3);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(money);
        if (key == 0) {
            // Key 0 enlarges to 14sp the digits between the sign at index 0 and the decimal point;
            // with no point, indexOf gives -1 and the span runs to the end, so "¥12" enlarges
            // "12".
            int end = money.indexOf(".");
            if (end>1)
                builder.setSpan(new AbsoluteSizeSpan(14,true), 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            else
                builder.setSpan(new AbsoluteSizeSpan(14,true), 1, money.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if (key == 3)
        {
            builder.setSpan(new AbsoluteSizeSpan(22,true), 0, money.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if (key == 4) {
            // money must have at least two characters, or the span end goes negative.
            builder.setSpan(new AbsoluteSizeSpan(14,true), 0, money.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }else if (key == 5) {
            builder.setSpan(new AbsoluteSizeSpan(14,true), 0, money.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // Key 1, used by setData, works like key 0 at 16sp: "¥9.90" has its point at index 2,
            // so only "9" is enlarged. An end of 1 or less falls back to the whole tail after the
            // sign.
            int end = money.indexOf(".");
            if (end>1)
                builder.setSpan(new AbsoluteSizeSpan(16,true), 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            else
                builder.setSpan(new AbsoluteSizeSpan(16,true), 1, money.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Enlarges the leading number of a points string to 16sp: up to the first '.', else up to the
     * 积分 suffix, else the whole text. E.g. "120积分 + " enlarges "120" and "12.5积分" enlarges "12".
     */
    private CharSequence moneyText3(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (text.contains("."))
        {
            int end = text.indexOf(".");
            builder.setSpan(new AbsoluteSizeSpan(16,true), 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if (text.contains("积"))
        {
            int end = text.indexOf("积");
            builder.setSpan(new AbsoluteSizeSpan(16,true), 0, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else {
            builder.setSpan(new AbsoluteSizeSpan(16,true), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void initLabel(NewLineLayout nll_label, String[] strings) {
        // Half of what is left of the screen width after 30dp; a 1080px screen at density 3 gives
        // (1080 - 90) / 2 = 495px.
        int allWidth = (ScreenDimenUtil.getInstance().getScreenWdith() - DpUtil.dp2px(30)) / 2 ;
        nll_label.init(allWidth);
        // The count and the views come from the split label array captured by these callbacks;
        // each added view gets a 5dp right margin.
        nll_label.setGetItemCount(new NewLineLayout.GetItemCount() {
            @Override
            public int getItemCount() {
                return strings.length;
            }
        });
        nll_label.setAdd((view, position, index) -> ViewUtil.setMargins(view, 0, 0, DpUtil.dp2px(5), 0));
        nll_label.setGetView(new NewLineLayout.GetView() {
            TextView labelView;
            @Override
            public View getView(Context context, int position) {
                String s = strings[position];
                labelView = new TextView(context);
                labelView.setText(s);
                labelView.setTextSize(10);
                labelView.setGravity(Gravity.CENTER);
                labelView.setSingleLine();
                labelView.setTag(s);
                labelView.setTextColor(ViewUtil.getColor(context,R.color.color_ff5));
                labelView.setPadding(DpUtil.dp2px(5), DpUtil.dp2px(2), DpUtil.dp2px(5), DpUtil.dp2px(2));
                ViewUtil.setLayoutParams(labelView, 1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Stroke width is half of 1dp in pixels with integer division, so 1px at density
                // 3; corner radius 3dp, same color as the text.
                ViewUtil.setStrokeDrawable(labelView, DpUtil.dp2px(1) / 2, DpUtil.dp2px(3), ViewUtil.getColor(context,R.color.color_ff5));
                return labelView;
            }
        });
        // Called last, after the width and every callback are in place.
        nll_label.refresh();
    }

    /**
     * Shared by all goods rows; the tag is the adapter position set in Vh.setData. With a header
     * the bean is read at position-1 while the adapter position itself is passed on.
     */
    private View.OnClickListener mOnClickListener = v -> {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        int position = (int) tag;
        if (mOnItemClickListener != null) {
            if (this.topBean==null) {
                mOnItemClickListener.onItemClick(mList.get(position), position);
            }else {
                mOnItemClickListener.onItemClick(mList.get(position - 1), position);
            }
        }
    };

    public interface OnTypeItemClickListener {
        void onItemClick(int position, String categoryId);
    }

    /**
     * Shares the interface's name and acts as the setter for mOnTypeItemClickListener.
     */
    public void OnTypeItemClickListener(OnTypeItemClickListener mOnTypeItemClickListener) {
        this.mOnTypeItemClickListener = mOnTypeItemClickListener;
    }

    /**
     * Toggles the header row, which changes getItemCount and shifts every data position by one; no
     * change notification is sent here, so the caller must refresh the list.
     */
    public void setTopBean(ShopTypeTopBean topBean) {
        this.topBean = topBean;
    }
}
