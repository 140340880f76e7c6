/*
 * Fetches a list of goods from the server once when the screen opens and builds one inflated row
 * per item inside a vertical container. Each row shows an image, a name and a price string whose
 * number part is enlarged. A non-cancelable progress dialog covers the request and is dismissed in
 * both the success and the error callback. A non-zero result code or a network error shows a
 * message and closes the screen. Tapping a row opens the goods detail screen for that item's
 * product id.
 */
package com.pelbelia.main.activity;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.BusinessGoodsBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.video.utils.ProgressDiglogUtils;

public class BusinessCenterActivity extends AbsActivity {
    private ImageView img_back;
    private LinearLayout ll_goods;
    private ProgressDiglogUtils progressDiglogUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business_center;
    }

    @Override
    protected void main() {
        progressDiglogUtils = new ProgressDiglogUtils(this);
        img_back = findViewById(R.id.img_back);
        // The cast requires the back button to sit directly inside a RelativeLayout. Its top
        // margin is set to the status bar height so the button is pushed below the bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_back.getLayoutParams();
        params.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
        img_back.setLayoutParams(params);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_goods = findViewById(R.id.ll_goods);
        // Called last so that both views are bound before the callbacks touch ll_goods.
        getData();
    }

    private void getData() {
        // The second argument false makes the dialog non-cancelable; it stays up until one of the
        // callbacks below dismisses it.
        progressDiglogUtils.showLoadDialog("请稍后...", false);
        MainHttpUtil.getBusinessGoods(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                progressDiglogUtils.dismiss();
                if (code == 0) {
                    // An empty array skips the rebuild entirely, so any existing rows are kept
                    // rather than cleared.
                    if (info.length > 0) {
                        Gson gson = new Gson();
                        // Clearing first keeps a repeated call from appending duplicate rows.
                        ll_goods.removeAllViews();
                        for (int i = 0; i < info.length; i++) {
                            // Each array element is a standalone JSON object string, parsed into
                            // one bean.
                            BusinessGoodsBean businessGoodsBean = gson.fromJson(info[i], BusinessGoodsBean.class);
                            ll_goods.addView(itemView(businessGoodsBean));
                        }
                    }
                } else {
                    ToastUtil.show(msg);
                    finish();
                }
            }

            @Override
            public void onError() {
                super.onError();
                progressDiglogUtils.dismiss();
                ToastUtil.show(R.string.load_failure);
                finish();
            }
        });
    }

    private View itemView(BusinessGoodsBean bean) {
        // Inflating with no parent drops the layout's root params, so params are built here
        // instead: full width, wrapped height, and 12dp margins on the left, right and bottom.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_business_center_goods, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(DpUtil.dp2px(12), 0, DpUtil.dp2px(12), DpUtil.dp2px(12));
        view.setLayoutParams(params);
        RoundedImageView img = view.findViewById(R.id.img);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_price = view.findViewById(R.id.tv_price);
        ImgLoader.display(mContext, bean.pic_url, img);
        tv_name.setText(bean.product_name);
        // The text is the coupon price followed by a space and a fixed suffix; moneyText then
        // enlarges the number part.
        tv_price.setText(moneyText(bean.coupons_price + " 提货券"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's bean, so each row opens its own product id.
                GoodsInfoActivity.forward(bean.product_id, mContext);
            }
        });
        return view;
    }

    /**
     * Enlarges the start of the text to 18dp (the true argument means the size is in dp). The span
     * runs up to the first '.', or, if there is none or it sits at index 0, up to three characters
     * before the end. E.g. "12.50 提货券" sizes "12"; "100 提货券" (length 7) sizes indices 0 to 4, i.e.
     * "100 ".
     */
    private CharSequence moneyText(String s) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
        int index = s.indexOf(".");
        if (index > 0) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(18, true), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(18, true), 0, s.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}
