/*
 * Feeds a staggered-grid RecyclerView for a shop home page. Position 0 is an image banner and
 * position 1 is a header with a category grid, an activity banner and timed activity panels. Every
 * later position shows mList[position - 2] as a video card or a product, room or shop card, chosen
 * by bean.type. The first two rows read topBean, which setTopBean swaps and refreshes. Countdowns
 * compare topBean.time plus mTime against each activity's start and end times; mTime is a seconds
 * counter that initTime starts and stopTimer stops. Item clicks share one listener that reads the
 * adapter position stored as the clicked view's tag.
 */
package com.pelbelia.main.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.to.aboomy.banner.Banner;
import com.to.aboomy.banner.IndicatorView;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.NewLineLayout;
import com.pelbelia.common.custom.SquareImageView;
import com.pelbelia.common.custom.countdownview.CountdownView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.common.views.DashPointView;
import com.pelbelia.common.views.GifImageHolderCreator;
import com.pelbelia.common.views.ImageRadius5HolderCreator;
import com.pelbelia.common.views.ZoomOutSlideTransformer;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.NewsActivity;
import com.pelbelia.main.marketing.SecKillActivity;
import com.pelbelia.main.shop.ShopActActivity;
import com.pelbelia.main.shop.bean.ImageBean;
import com.pelbelia.main.shop.bean.SecKillGoodsBean;
import com.pelbelia.main.shop.bean.SecKillModelBean;
import com.pelbelia.main.shop.bean.ShopIndexBannerBean;
import com.pelbelia.main.shop.bean.ShopIndexLabelBean;
import com.pelbelia.main.shop.bean.ShopTopActDataBean;
import com.pelbelia.main.shop.bean.ShopTopDataBean;
import com.pelbelia.main.shop.bean.ShoppingMallIndexBean;
import com.pelbelia.main.utils.TimerTask;

import java.util.ArrayList;
import java.util.List;

public class ShoppingMallAdapter extends RefreshAdapter<ShoppingMallIndexBean> {

    /**
     * View-type ids returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they are only keys, so each must differ from the others.
     */
    private static final int NORMAL_VIEW1 = 0;
    private static final int TITLE_VIEW = 1;
    private static final int NORMAL_VIEW2 = 4;
    private static final int NULL_VIEW = 2;
    private static final int BANNER_VIEW = 3;
    /**
     * Source for the banner and header rows. It may be null until setTopBean is called, and both
     * holders return early or skip work when it is.
     */
    private ShopTopDataBean topBean;
    /**
     * Only stored and read back through its setter and getter; -1 means no position has been set.
     */
    private int redPacketClickPosition = -1;
    private View.OnClickListener mOnClickListener;
    /**
     * Receives category taps from the header grid. TopVh calls it without a null check, so it must
     * be set before a category can be tapped.
     */
    public OnTypeItemClickListener mOnTypeItemClickListener;

    public interface OnTypeItemClickListener {

        void onItemClick(int position, String name, String value);
    }

    public ShoppingMallAdapter(Context context, ShopTopDataBean topBean) {
        super(context);
        this.topBean = topBean;
        // Shared by every item card. Each card stores its adapter position as its tag, so position
        // 2 maps to mList index 0. Views with no tag are ignored.
        mOnClickListener = v -> {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            int position = (int) tag;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mList.get(position - 2), position);
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any unmatched view type falls through to the product card layout, the same one
        // NORMAL_VIEW1 uses.
        if (viewType == TITLE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_shop_index_top, parent, false);
            return new TopVh(view);
        } else if (viewType == NORMAL_VIEW1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shopping_mall_goods, parent, false);
            return new Vh(view);

        } else if (viewType == BANNER_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_index_banner, parent, false);
            return new BannerVh(view);
        } else if (viewType == NORMAL_VIEW2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_index_video, parent, false);
            return new VideoVh(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shopping_mall_goods, parent, false);
            return new Vh(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Banner and header rows get full span so they stretch across every staggered-grid column.
        // Item rows keep a single column and index mList with position - 2, because the banner and
        // header hold positions 0 and 1.
        ShoppingMallIndexBean bean;
        if (getItemViewType(position) == NORMAL_VIEW1) {
            bean = mList.get(position - 2);
            ((Vh) holder).setData(bean, position);
        } else if (getItemViewType(position) == TITLE_VIEW) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams())
                    .setFullSpan(true);
            ((TopVh) holder).setData();
        } else if (getItemViewType(position) == BANNER_VIEW) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams())
                    .setFullSpan(true);
            ((BannerVh) holder).setData();
        } else if (getItemViewType(position) == NORMAL_VIEW2) {
            bean = mList.get(position - 2);
            ((VideoVh) holder).setData(bean, position);
        } else if (getItemViewType(position) == NULL_VIEW) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams())
                    .setFullSpan(true);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the banner and position 1 the header. From 2 on, the type comes
        // from the bean: bean.type 2 gives the video card and any other value the product card.
        // Example: with three beans getItemCount is 5, and position 4 reads mList index 2.
        if (position == 0) {
            return BANNER_VIEW;
        } else if (position == 1) {
            return TITLE_VIEW;
        }
        ShoppingMallIndexBean bean = mList.get(position - 2);
        return bean.type == 2 ? NORMAL_VIEW2 : NORMAL_VIEW1;
    }

    @Override
    public int getItemCount() {
        // The two fixed rows come before the list, so an empty list still shows the banner and
        // header.
        return mList.size() + 2;
    }

    class BannerVh extends RecyclerView.ViewHolder {
        Banner mall_banner;

        public BannerVh(View itemView) {
            super(itemView);
            mall_banner = itemView.findViewById(R.id.mall_banner);
        }

        void setData() {
            // Returns without touching the view when there is nothing to show, so a recycled
            // holder keeps whatever it showed before.
            if (topBean == null || topBean.bannser_list == null || topBean.bannser_list.size() <= 0) {
                return;
            }
            // Rebuilds the adapter-level bannerImgList from each entry's banner_url in list order.
            // This keeps each page index equal to its bannser_list index, which the click handler
            // below relies on.
            bannerImgList = new ArrayList<>();
            for (ShopIndexBannerBean bannerBean : topBean.bannser_list) {
                bannerImgList.add(bannerBean.banner_url);
            }
            mall_banner.setVisibility(View.VISIBLE);
            DashPointView dashPointView = new DashPointView(mContext);
            dashPointView.setPointColor(mContext.getResources().getColor(R.color.white));
            mall_banner.setIndicator(dashPointView)
                    .setHolderCreator(new ImageRadius5HolderCreator()).setAutoPlay(true)
                    .setPageMargin(0, DpUtil.dp2px(7))
                    .setAutoTurningTime(4000).setPageTransformer(
                    true, new ZoomOutSlideTransformer())
                    .setOnPageClickListener((view, position) -> {
                        String jumpUrl = topBean.bannser_list.get(position).jump_url;
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            // Product-detail links open natively. The text after the last '='
                            // becomes productId, so a link ending in "id=42" gives "42", and it is
                            // sent with a custom intent action. Every other non-empty link opens
                            // in WebViewActivity, and empty links do nothing.
                            if (jumpUrl.contains("m=PreferredShop&a=detail")) {
                                String productId = jumpUrl.substring(
                                        jumpUrl.lastIndexOf("=") + 1, jumpUrl.length());
                                Intent intent = new Intent();
                                intent.setAction("com.hfc.hanfang.live.goods.details");
                                intent.putExtra("productId", productId);
                                mContext.startActivity(intent);
                            } else {
                                WebViewActivity.forward2(mContext, jumpUrl);
                            }
                        }
                    });
            mall_banner.setPages(bannerImgList, mall_banner.getCurrentPager());
        }
    }

    class TopVh extends RecyclerView.ViewHolder {

        GridView gv_type;
        LinearLayout ll_shop_act;
        ImageView img_sxy, img_zx;
        Banner act_banner;

        public TopVh(View itemView) {
            super(itemView);
            gv_type = itemView.findViewById(R.id.gv_type);
            ll_shop_act = itemView.findViewById(R.id.ll_shop_act);
            act_banner = itemView.findViewById(R.id.act_banner);
            img_zx = itemView.findViewById(R.id.img_zx);
            img_sxy = itemView.findViewById(R.id.img_sxy);
        }

        @SuppressLint("ClickableViewAccessibility")
        void setData() {
            // Listeners are reattached on every bind. topBean is read when the image is tapped,
            // not when it is bound, so the school link follows later setTopBean calls.
            img_zx.setOnClickListener(v -> mContext.startActivity(
                    new Intent(mContext, NewsActivity.class)));
            img_sxy.setOnClickListener(v -> {
                // Before the top data has come there is no page to open.
                if (topBean != null) {
                    WebViewActivity.forward2(mContext, topBean.school_url);
                }
            });
            // With no topBean only the two image listeners are set. The category grid, activity
            // banner and panels stay as the layout or the last bind left them.
            if (topBean != null) {
                initActBannerData(act_banner);
                // product_category is read without a null check, so a non-null topBean must carry
                // a non-null category list.
                if (topBean.product_category.size() > 0) {
                    gv_type.setAdapter(new ShoppingIndexTypeGridAdapter(mContext, topBean, 0));
                    // The tapped grid position indexes product_category directly, and that entry's
                    // name and id go to mOnTypeItemClickListener.
                    gv_type.setOnItemClickListener((parent, view, position, id) -> {
                        ShopIndexLabelBean shopIndexLabelBean = topBean.product_category.get(position);
                        mOnTypeItemClickListener.onItemClick(position, shopIndexLabelBean.category_name, shopIndexLabelBean.category_id);
                    });
                }
                // The panel container is cleared and hidden first so a rebind does not stack
                // duplicate panels. It becomes visible again only if at least one activity has a
                // name, and the deadline panel sits above the seckill panel because it is added
                // first.
                ll_shop_act.setVisibility(View.GONE);
                ll_shop_act.removeAllViews();
                if (topBean.product_activity_deadline != null && topBean.product_activity_deadline.name != null) {
                    ll_shop_act.setVisibility(View.VISIBLE);
                    ll_shop_act.addView(shopActView(ll_shop_act, topBean.product_activity_deadline));
                }
                if (topBean.product_activity_list != null && topBean.product_activity_list.name != null) {
                    ll_shop_act.setVisibility(View.VISIBLE);
                    ll_shop_act.addView(goodsSeckill(ll_shop_act, topBean.product_activity_list));
                }
            }
        }
    }

    class VideoVh extends RecyclerView.ViewHolder {
        RoundedImageView thumb, img_head;
        TextView title, tv_name;

        public VideoVh(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.title);
            img_head = itemView.findViewById(R.id.img_head);
            tv_name = itemView.findViewById(R.id.tv_name);
        }

        /**
         * The whole card is clickable. The stored position goes through mOnClickListener, which
         * subtracts 2 to find the bean. The thumbnail falls back to ic_default when loading fails.
         */
        void setData(ShoppingMallIndexBean bean, int position) {
            itemView.setTag(position);
            itemView.setOnClickListener(mOnClickListener);
            ImgLoader.displayWithError(mContext, bean.thumb, thumb, R.mipmap.ic_default);
            ImgLoader.displayAvatar(mContext, bean.avatar, img_head);
            tv_name.setText(bean.name);
            title.setText(bean.title);
        }

    }

    class Vh extends RecyclerView.ViewHolder {
        RelativeLayout rl_root;
        SquareImageView img_goods;
        TextView tv_goods_name;
        TextView tv_price;
        TextView tv_integer;
        ImageView img_label;
        NewLineLayout nll_label;

        public Vh(View itemView) {
            super(itemView);
            img_goods = itemView.findViewById(R.id.img_goods);
            rl_root = itemView.findViewById(R.id.rl_root);
            tv_goods_name = itemView.findViewById(R.id.tv_goods_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_integer = itemView.findViewById(R.id.tv_integer);
            img_label = itemView.findViewById(R.id.img_label);
            nll_label = itemView.findViewById(R.id.nll_label);
        }

        void setData(ShoppingMallIndexBean bean, int position) {
            rl_root.setTag(position);
            rl_root.setOnClickListener(mOnClickListener);
            ViewUtil.setFocusedEffect(rl_root, DpUtil.dp2px(6));

            // Label views are hidden first because holders are recycled; each case below shows
            // only what its bean needs.
            img_label.setVisibility(View.GONE);
            nll_label.setVisibility(View.GONE);

            // bean.type picks which bean fields fill the card. 2 uses thumb and title, 3 a room
            // with a state badge, 4 a shop with filled label chips, and any other value a product
            // with price and points.
            switch (bean.type) {
                case 2:
                    ImgLoader.display(mContext, bean.thumb, img_goods);
                    tv_goods_name.setText(bean.title);
                    tv_price.setVisibility(View.GONE);
                    break;
                case 3:
                    ImgLoader.display(mContext, bean.scene_room_img, img_goods);
                    tv_goods_name.setText(bean.scene_room_name);
                    tv_price.setVisibility(View.GONE);
                    img_label.setVisibility(View.VISIBLE);
                    // scene_state values 0, 1 and 2 each pick their own badge; any other value
                    // leaves the image already set on this view.
                    if (bean.scene_state == 1) {
                        img_label.setImageResource(R.mipmap.ic_index_live_label_1);
                    } else if (bean.scene_state == 0) {
                        img_label.setImageResource(R.mipmap.ic_index_live_label_0);
                    } else if (bean.scene_state == 2) {
                        img_label.setImageResource(R.mipmap.ic_index_live_label_2);
                    }
                    break;
                case 4:
                    ImgLoader.display(mContext, bean.shop_picture, img_goods);
                    tv_goods_name.setText(bean.shop_name);
                    tv_price.setVisibility(View.GONE);
                    // Labels are comma-separated, so "a,b" gives two chips; style 0 draws them
                    // filled.
                    if (!TextUtils.isEmpty(bean.label)) {
                        String[] labels = bean.label.split(",");
                        initLabel(nll_label, labels, 0);
                        nll_label.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    ImgLoader.display(mContext, bean.pic_url, img_goods);
                    tv_goods_name.setText(bean.product_name);
                    String s;
                    // integral and price are strings that must parse as numbers, since
                    // Double.parseDouble throws on null or non-numeric text. If both are positive,
                    // points plus money are shown. If only points are positive, the price is
                    // hidden. Otherwise the money price shows alone, which includes the case where
                    // both are zero.
                    if (Double.parseDouble(bean.integral) > 0 && Double.parseDouble(bean.price) > 0) {
                        tv_price.setVisibility(View.VISIBLE);
                        tv_integer.setVisibility(View.VISIBLE);
                        s = bean.integral;
                        // A value containing ".00" loses its last three characters, so "200.00"
                        // becomes "200". Then "积分 + " is appended for the combined form.
                        if (s.contains(".00")) s = s.substring(0, s.length() - 3);
                        s = s + "积分 + ";
                        tv_integer.setText(moneyText3(s));
                        tv_price.setText(moneyText("¥" + bean.price, 1));
                    } else if (Double.parseDouble(bean.integral) > 0) {
                        tv_price.setVisibility(View.GONE);
                        tv_integer.setVisibility(View.VISIBLE);
                        s = bean.integral;
                        if (s.contains(".00")) s = s.substring(0, s.length() - 3);
                        s = s + "积分";
                        tv_integer.setText(moneyText3(s));
                    } else {
                        tv_price.setVisibility(View.VISIBLE);
                        tv_integer.setVisibility(View.GONE);
                        tv_price.setText(moneyText("¥" + bean.price, 1));
                    }
                    if (!TextUtils.isEmpty(bean.label)) {
                        String[] labels = bean.label.split(",");
                        initLabel(nll_label, labels, 1);
                        nll_label.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a price text with the leading digits enlarged. Values containing "积分" lose every
     * ".00", while other values containing ".00" lose their last three characters. key chooses
     * the span size and range, and any value not listed uses the 16 dp rule.
     */
    private CharSequence moneyText(String s, int key) {
        // For "¥12.00" the ".00" is cut, leaving "¥12". With key 1 there is no dot, so the 16 dp
        // span covers index 1 to the end, that is "12". For "¥12.50" the dot is at index 3, so
        // only "12" is enlarged and ".50" keeps the view's own size.
        if (s.contains("积分")) {
            s = s.replace(".00", "");
        } else if (s.contains(".00")) {
            s = s.substring(0, s.length() - 3);
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(s);
        if (key == 0) {
            // Key 0 skips index 0, the currency sign, and enlarges up to the dot; a dot at index 0
            // or 1 is treated as no dot.
            int sPosition = s.indexOf(".");
            if (sPosition > 1) {
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), 1, sPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), 1, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else if (key == 3) {
            spannableString.setSpan(new AbsoluteSizeSpan(22, true), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (key == 4) {
            // Key 4 leaves the last two characters outside the span and needs a string of at least
            // two characters.
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (key == 5) {
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int sPosition = s.indexOf(".");
            if (sPosition > 1) {
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 1, sPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 1, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Enlarges to 16 dp the text before the first '.', else the text before the first '积', else
     * all of it. Example: "200积分 + " enlarges "200", and "5.5积分" enlarges only "5".
     */
    private CharSequence moneyText3(String s) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(s);
        if (s.contains(".")) {
            int sPosition = s.indexOf(".");
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, sPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (s.contains("积")) {
            int sPosition = s.indexOf("积");
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, sPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    /**
     * Stores the callback used for header category taps, replacing any earlier one.
     */
    public void OnTypeItemClickListener(OnTypeItemClickListener onTypeItemClickListener) {
        this.mOnTypeItemClickListener = onTypeItemClickListener;
    }

    public void setRedPacketClickPosition(int position) {
        redPacketClickPosition = position;
    }

    public int getRedPacketClickPosition() {
        return redPacketClickPosition;
    }

    /**
     * Builds one activity panel for the header. Only type 1 gets a countdown and type 2 gets a
     * fixed label. Every type shows the name and the image list built from bean.list.
     */
    private View shopActView(LinearLayout rootView, ShopTopActDataBean bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_act_grab_single, null);
        TextView tv_actName = view.findViewById(R.id.tv_actName);
        TextView tv_label = view.findViewById(R.id.tv_label);
        CountdownView cdv = view.findViewById(R.id.cdv);
        tv_actName.setText(bean.name);

        // Current time in the same seconds unit as start_time and end_time: the server time in
        // topBean plus the seconds counted since initTime. Example: time 1000 and mTime 30 give
        // 1030.
        int nowTime = topBean.time + mTime;
        cdv.setVisibility(View.GONE);
        if (bean.type == 1) {
            // There are three cases. After the end, the ended label shows and the countdown stays
            // hidden. From start_time (inclusive) up to end_time, it counts down to the end.
            // Otherwise it counts down to the start.
            if (nowTime > bean.end_time) {
                tv_label.setText("已结束");
                cdv.stop();
            } else if (nowTime < bean.end_time && nowTime >= bean.start_time) {
                cdv.setVisibility(View.VISIBLE);
                // The extra second makes the countdown reach zero one second after end_time.
                // Example: end_time 1040 and nowTime 1030 give 1041000 - 1030000 = 11000 ms.
                long remainMillis = ((bean.end_time + 1) * 1000) - nowTime * 1000;
                refreshTime(cdv, remainMillis);
                cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        tv_label.setText("已结束");
                        cdv.setVisibility(View.GONE);
                        // When the run ends the panel removes itself from the container passed in,
                        // so the header shrinks without a rebind.
                        rootView.removeView(view);
                    }
                });
                tv_label.setText("|  距结束  ");
            } else {
                cdv.setVisibility(View.VISIBLE);
                tv_label.setText("|  即将开始  ");
                // Counts down to one second past start_time, in the same way as the end countdown
                // above.
                long remainMillis = ((bean.start_time + 1) * 1000) - nowTime * 1000;
                refreshTime(cdv, remainMillis);
                cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        tv_label.setText("|  距结束  ");
                        // Time is read again when the start countdown ends, instead of reusing
                        // nowTime from bind. The listener is then swapped, so the next end means
                        // the activity is over.
                        long remainMillis = ((bean.end_time + 1) * 1000) - (topBean.time + mTime) * 1000;
                        refreshTime(cdv, remainMillis);
                        cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                            @Override
                            public void onEnd(CountdownView cv) {
                                tv_label.setText("已结束");
                                cdv.setVisibility(View.GONE);
                                rootView.removeView(view);
                            }
                        });
                    }
                });
            }
        } else if (bean.type == 2) {
            tv_label.setText("|  拼团还有奖金领");
        }
        ((RecyclerView) view.findViewById(R.id.rv_img)).setAdapter(new ShopIndexActAdapter(mContext, bean.list, bean.type));

        // Taps are ignored while canClick() returns false. Type 0 opens SecKillActivity, type 1
        // opens ShopActActivity with its type as the ActType extra, and other types do nothing.
        view.setOnClickListener(v -> {
            if (!canClick()) {
                return;
            }
            switch (bean.type) {
                case 0:
                    mContext.startActivity(new Intent(mContext, SecKillActivity.class));
                    break;
                case 1:
                    Intent intent = new Intent(mContext, ShopActActivity.class);
                    intent.putExtra("ActType", bean.type);
                    mContext.startActivity(intent);
                    break;
            }
        });

        return view;
    }

    /**
     * Builds the seckill panel: a countdown as in shopActView, then one row per goods entry. A tap
     * anywhere on it opens SecKillActivity.
     */
    private View goodsSeckill(LinearLayout rootView, SecKillModelBean bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_act_goods_seckill, null);
        TextView tv_actName = view.findViewById(R.id.tv_actName);
        TextView tv_label = view.findViewById(R.id.tv_label);
        LinearLayout ll_goods = view.findViewById(R.id.ll_goods);
        CountdownView cdv = view.findViewById(R.id.cdv);
        tv_actName.setText(bean.name);
        cdv.setVisibility(View.GONE);

        int nowTime = topBean.time + mTime;
        // This follows the same three-way time check as shopActView. Past the end it shows the
        // ended label, while running it counts down to the end, and otherwise it counts down to
        // the start.
        if (nowTime > bean.end_time) {
            tv_label.setText("已结束");
            cdv.stop();
        } else if (nowTime < bean.end_time && nowTime >= bean.start_time) {
            cdv.setVisibility(View.VISIBLE);
            long remainMillis = ((bean.end_time + 1) * 1000) - nowTime * 1000;
            refreshTime(cdv, remainMillis);
            cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    tv_label.setText("已结束");
                    cdv.setVisibility(View.GONE);
                    rootView.removeView(view);
                }
            });
            tv_label.setText("|  距结束  ");
        } else {
            cdv.setVisibility(View.VISIBLE);
            tv_label.setText("|  即将开始  ");
            long remainMillis = ((bean.start_time + 1) * 1000) - nowTime * 1000;
            refreshTime(cdv, remainMillis);
            cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    long remainMillis = ((bean.end_time + 1) * 1000) - (topBean.time + mTime) * 1000;
                    refreshTime(cdv, remainMillis);
                    cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            tv_label.setText("已结束");
                            cdv.setVisibility(View.GONE);
                            rootView.removeView(view);
                        }
                    });
                    tv_label.setText("|  距结束  ");
                }
            });
        }
        // Rows are built from bean.list in order. The loop has no guard, so the list must be
        // non-null.
        ll_goods.removeAllViews();
        for (SecKillGoodsBean goods : bean.list) {
            ll_goods.addView(seckillGoods(goods));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SecKillActivity.class));
            }
        });
        return view;
    }

    /**
     * Builds one seckill goods row. The SeekBar is disabled, unclickable and unfocusable, so it
     * only shows the sold percentage.
     */
    private View seckillGoods(SecKillGoodsBean bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_goods_seckill, null);

        RoundedImageView imgGoods = view.findViewById(R.id.imgGoods);
        TextView goodsName = view.findViewById(R.id.goodsName);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        TextView progress = view.findViewById(R.id.progress);
        TextView price = view.findViewById(R.id.price);
        TextView marketPrice = view.findViewById(R.id.marketPrice);
        ImageView btn = view.findViewById(R.id.btn);
        TextView tv_integral = view.findViewById(R.id.tv_integral);

        seekBar.setSelected(false);
        seekBar.setClickable(false);
        seekBar.setEnabled(false);
        seekBar.setFocusable(false);

        ImgLoader.displayWithError(mContext, bean.pic_url, imgGoods, R.mipmap.ic_default);
        goodsName.setText(bean.product_name);
        String s;
        // Uses the same three price cases as the product card. Here "积分" is appended before " + "
        // is added, which gives the same text "200积分 + ".
        if (Double.parseDouble(bean.integral) > 0 && Double.parseDouble(bean.price) > 0) {
            price.setVisibility(View.VISIBLE);
            tv_integral.setVisibility(View.VISIBLE);
            s = bean.integral;
            if (s.contains(".00")) s = s.substring(0, s.length() - 3);
            s = s + "积分";
            tv_integral.setText(moneyText3(s + " + "));
            price.setText(moneyText("¥" + bean.price, 1));
        } else if (Double.parseDouble(bean.integral) > 0) {
            price.setVisibility(View.GONE);
            tv_integral.setVisibility(View.VISIBLE);
            s = bean.integral;
            if (s.contains(".00")) s = s.substring(0, s.length() - 3);
            s = s + "积分";
            tv_integral.setText(moneyText3(s));
        } else {
            price.setVisibility(View.VISIBLE);
            tv_integral.setVisibility(View.GONE);
            price.setText(moneyText("¥" + bean.price, 1));
        }
        // The market price is shown raw and struck through, without the ".00" trimming that
        // moneyText applies.
        marketPrice.setText("¥" + bean.purchase_price);
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
        // current_cnt is used as a percentage on the bar and in the text. Exactly 100 switches to
        // the light-grey bar filter, color_33 text and the ic_qiang_0 button. Any other value uses
        // color_fd3 and ic_qiang.
        seekBar.setProgress(bean.current_cnt);
        if (bean.current_cnt == 100) {
            progress.setTextColor(ViewUtil.getColor(mContext, R.color.color_33));
            progress.setText("已抢" + bean.current_cnt + "%");
            btn.setBackgroundResource(R.mipmap.ic_qiang_0);
            seekBar.getProgressDrawable().setColorFilter(Color.LTGRAY,
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            progress.setTextColor(ViewUtil.getColor(mContext, R.color.color_fd3));
            progress.setText("已抢" + bean.current_cnt + "%");
            btn.setBackgroundResource(R.mipmap.ic_qiang);
        }
        return view;
    }

    /**
     * Starts the countdown only for a positive remainder. Zero or a negative value stops it and
     * shows all zeros, for example when the end has already passed by the time the start countdown
     * finished.
     */
    public void refreshTime(CountdownView countdownView, long millis) {
        if (millis > 0) {
            countdownView.start(millis);
        } else {
            countdownView.stop();
            countdownView.allShowZero();
        }
    }

    /**
     * Pads to two digits: 5 gives "05" and 12 stays "12". Negative values also get a leading zero.
     */
    private String getTv(long time) {
        String sTime;
        if (time >= 10) {
            sTime = time + "";
        } else {
            sTime = "0" + time;
        }
        return sTime;
    }

    /**
     * Only positions 0 and 1 are notified, because only the banner and header read topBean.
     */
    public void setTopBean(ShopTopDataBean topBean) {
        this.topBean = topBean;
        notifyItemRangeChanged(0, 2);
    }

    /**
     * Rebuilt by BannerVh.setData each time it binds with banner data.
     */
    private List<String> bannerImgList;


    /**
     * Shows the header image banner only when bannser_url has entries and hides it otherwise. Its
     * click routing matches the top banner's, with the page index read into bannser_url.
     */
    private void initActBannerData(Banner banner) {
        if (this.topBean.bannser_url != null && this.topBean.bannser_url.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            List<String> bannerImgList = new ArrayList<>();
            for (ShopIndexBannerBean bannerBean : this.topBean.bannser_url) {
                bannerImgList.add(bannerBean.banner_url);
            }
            banner.setVisibility(View.VISIBLE);
            banner.setIndicator(new IndicatorView(mContext))
                    .setHolderCreator(new GifImageHolderCreator())
                    .setAutoPlay(true)
                    .setRoundCorners(DpUtil.dp2px(5))
                    .setAutoTurningTime(4000)
                    .setOnPageClickListener((view, position) -> {
                        String jumpUrl = this.topBean.bannser_url.get(position).jump_url;
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            if (jumpUrl.contains("m=PreferredShop&a=detail")) {
                                String productId = jumpUrl.substring(
                                        jumpUrl.lastIndexOf("=") + 1, jumpUrl.length());
                                Intent intent = new Intent();
                                intent.setAction("com.hfc.hanfang.live.goods.details");
                                intent.putExtra("productId", productId);
                                mContext.startActivity(intent);
                            } else {
                                WebViewActivity.forward2(mContext, jumpUrl);
                            }
                        }
                    }).setPages(bannerImgList);
        }else{
            banner.setVisibility(View.GONE);
        }
    }


    private void initLabel(NewLineLayout nll_label, String[] labels, int type) {
        // Lays chips out within half the screen width less 30 dp. If dp2px(30) is 90 px on a 1080
        // px screen, that is (1080 - 90) / 2 = 495 px.
        nll_label.init((ScreenDimenUtil.getInstance().getScreenWdith() - DpUtil.dp2px(30)) / 2);
        //标签数量
        nll_label.setGetItemCount(() -> labels.length);

        //标签右边距
        nll_label.setAdd((itemView, position, index) -> ViewUtil.setMargins(itemView, 0, 0, DpUtil.dp2px(5), 0));

        //生成标签视图
        nll_label.setGetView(new NewLineLayout.GetView() {
            TextView labelView;

            @Override
            public View getView(Context context, int position) {
                // Each chip shows one label and keeps it as its tag. Type 0 gives white text on a
                // filled color_ff5 background, type 1 gives color_ff5 text with a thin stroke, and
                // other types get neither.
                String str = labels[position];
                labelView = new TextView(context);
                labelView.setText(str);
                labelView.setTextSize(10);
                //居中
                labelView.setGravity(Gravity.CENTER);
                //单行
                labelView.setSingleLine();
                labelView.setTag(str);
                //设置TAB内边距
                labelView.setPadding(DpUtil.dp2px(5), DpUtil.dp2px(2), DpUtil.dp2px(5), DpUtil.dp2px(2));
                ViewUtil.setLayoutParams(labelView, 1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (type == 0) {
                    labelView.setTextColor(ViewUtil.getColor(context, R.color.white));
                    ViewUtil.setDrawable(labelView, DpUtil.dp2px(3), ViewUtil.getColor(context, R.color.color_ff5));
                } else if (type == 1) {
                    labelView.setTextColor(ViewUtil.getColor(context, R.color.color_ff5));
                    ViewUtil.setStrokeDrawable(labelView, DpUtil.dp2px(1) / 2, DpUtil.dp2px(3), ViewUtil.getColor(context, R.color.color_ff5));
                }
                return labelView;
            }
        });
        nll_label.refresh();
    }


    /**
     * Ticks that advance mTime; initTime replaces it and stopTimer stops it.
     */
    private TimerTask timer;
    /**
     * Seconds elapsed since the last initTime, added to topBean.time for every countdown.
     */
    private int mTime = 0;

    public void initTime() {
        // Any running timer is stopped before a new one is made, so two timers never both
        // increment mTime. Resetting to zero makes nowTime equal topBean.time at that moment.
        if (timer != null && !timer.ifDone()) {
            timer.stop();
        }
        mTime = 0;
        timer = TimerTask.create().setOnTime(new TimerTask.OnTimeListener() {
            @Override
            public void onTime(Object mark) {
                // One increment per tick. The interval passed to start below is 1000, so mTime
                // tracks seconds.
                mTime++;
            }
        });
        timer.start(1000, -1);
    }

    /**
     * Stops ticking without resetting mTime, so later countdown math uses a frozen offset until
     * initTime runs again.
     */
    public void stopTimer() {
        if (timer != null && !timer.ifDone()) {
            timer.stop();
        }

    }

}
