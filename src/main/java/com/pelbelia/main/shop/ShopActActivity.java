/*
 * Shows a promotion page for the activity type passed in the intent: on each resume it requests
 * the activity info, then sets the title, the top and bottom images, the background color and one
 * row per product inside ll_root. The row layout is chosen by actType: 0 uses actView, and any
 * other value uses actView2. A java.util.Timer posts a message every second to timeHandler on the
 * main thread. That handler decrements the day, hour, minute and second fields set by initTime. At
 * zero it cancels the timer and requests again, so the page moves from not started to running to
 * ended. Tapping a row opens GoodsInfoActivity with the activity id, the activity name and the
 * product id.
 */
package com.pelbelia.main.shop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.shop.bean.ShopActData;

import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * 活动专区
 */

public class ShopActActivity extends AbsActivity{

    /**
     * Container that receives one inflated row per product; it is cleared before each rebuild.
     */
    private LinearLayout ll_root;
    /**
     * A new Timer is created for each countdown, because a cancelled java.util.Timer cannot
     * schedule tasks again. It is cancelled when a new response arrives, when the countdown
     * reaches zero, and in onDestroy.
     */
    private Timer mTimer;
    private TextView tv_hour,tv_minute,tv_second,tv_day,tv_1,tv_content,tv_title;
    private ImageView btn_back;
    /**
     * Remaining countdown split into fields; written by initTime and decremented by computeTime on
     * each tick.
     */
    private long mDay = 0, mHour = 0, mMin = 0,mSecond = 0;
    /**
     * Read from the "ActType" extra, and -1 when it is absent; it is sent with the request and
     * selects the row builder.
     */
    private int actType;
    private RelativeLayout rl_root;
    private GifImageView img_top,img_bottom;
    /**
     * Holds type_name from the latest response and is passed on as the "ActName" extra.
     */
    private String actName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_act;
    }

    @Override
    protected void main() {
        actType = getIntent().getIntExtra("ActType",-1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in main reloads the page and restarts the countdown each time
        // the user returns, for example from GoodsInfoActivity.
        getData();
    }

    private void initView(){
        btn_back = (ImageView) findViewById(R.id.btn_back);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_back.getLayoutParams();
        // A top margin equal to the status bar height keeps the back button below the status bar;
        // the cast needs the button's parent to be a RelativeLayout.
        params.setMargins(DpUtil.dp2px(15), ScreenDimenUtil.getInstance().getStatusBarHeight(),0,0);
        btn_back.setLayoutParams(params);
        img_top = (GifImageView) findViewById(R.id.img_top);
        img_bottom = (GifImageView) findViewById(R.id.img_bottom);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        tv_second = (TextView) findViewById(R.id.tv_second);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_day = (TextView) findViewById(R.id.tv_day);
    }

    private void getData(){
        MainHttpUtil.getShopActInfo(actType, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // Code 0 renders the page, 1001 shows an ended dialog that closes the page, and
                // any other code toasts the message and finishes.
                if (code == 0){
                    // Stops the previous countdown first, so a reload does not leave two timers
                    // decrementing the same fields twice per second.
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    ShopActData shopActData = new Gson().fromJson(data, ShopActData.class);
                    actName = shopActData.type_name;
                    tv_title.setText(actName);
                    // The three cases are: at or after end_time means ended with no countdown; between
                    // start_time and end_time counts down to the end; before start_time counts
                    // down to the start.
                    if (shopActData.current_time >= shopActData.end_time){
                        tv_content.setText("已结束");
                    }else {
                        if (shopActData.current_time < shopActData.end_time && shopActData.current_time >= shopActData.start_time){
                            mTimer = new Timer();
                            // The extra second offsets the immediate first tick, which decrements
                            // before anything is shown: 90 seconds left gives initTime(91), and
                            // the first tick displays 00:01:30.
                            initTime(shopActData.end_time - shopActData.current_time+1);
                            startRun();
                            tv_content.setText("距结束");
                        }else {
                            mTimer = new Timer();
                            tv_content.setText("未开始");
                            // When this countdown to the start reaches zero, the handler fetches
                            // again and the server's time then selects the running branch.
                            initTime(shopActData.start_time - shopActData.current_time+1);
                            startRun();
                        }
                    }

                    // The image is loaded only for a non-empty URL that is not the literal text
                    // "null"; otherwise the layout's own image stays.
                    if (shopActData.pic_url_top != null && !shopActData.pic_url_top.equals("null") && !TextUtils.isEmpty(shopActData.pic_url_top))
                        ImgLoader.displayWithError(mContext,shopActData.pic_url_top,img_top,R.mipmap.ic_default);
                    if (shopActData.pic_url_foot != null && !shopActData.pic_url_foot.equals("null") && !TextUtils.isEmpty(shopActData.pic_url_foot))
                        ImgLoader.displayWithError(mContext,shopActData.pic_url_foot,img_bottom,R.mipmap.ic_default);
                    if (shopActData.bottom_color != null && !shopActData.bottom_color.equals("null") && !TextUtils.isEmpty(shopActData.bottom_color)){
                        // Only strings containing "#" reach Color.parseColor, which throws
                        // IllegalArgumentException for a string it cannot parse.
                        if (shopActData.bottom_color.contains("#"))
                            rl_root.setBackgroundColor(Color.parseColor(shopActData.bottom_color));
                    }

                    // Without this, every resume would append a duplicate set of rows under the
                    // previous ones.
                    ll_root.removeAllViews();

                    String activity_info_id = shopActData.activity_info_id;
                    if (actType == 0){
                        for (ShopActData.MyList myList:shopActData.list) {
                            actView(myList,activity_info_id);
                        }
                    }else {
                        for (ShopActData.MyList myList:shopActData.list) {
                            actView2(myList,activity_info_id);
                        }
                    }

                }else if (code == 1001){
                    // On confirm the dialog is dismissed and the activity finishes.
                    DialogUitl.showSimpleDialog(mContext, "当前活动已结束！", null, "知道了", false, true, new DialogUitl.SimpleCallback() {
                        @Override
                        public void onConfirmClick(Dialog dialog, String content) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }else {
                    ToastUtil.show(msg);
                    finish();
                }
            }

            @Override
            public void onError() {
                super.onError();
                ToastUtil.show("网络连接失败，请稍后再试！");
                // Network failure also closes the page, so it is never shown half empty.
                finish();
            }
        });
    }

    /**
     * Builds a flash-sale row: when current_cnt > 0 the row shows the remaining stock and the sale
     * label, otherwise it shows grey text and a sold-out label; the price is enlarged and
     * purchase_price is struck through.
     */
    private void actView(ShopActData.MyList myList,String activity_info_id){
        // With a null parent the XML root's layout params are not applied, and addView gives the
        // row the LinearLayout's default params.
        View actView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_act_seckill,null);
        RoundedImageView img = (RoundedImageView) actView.findViewById(R.id.img);
        TextView tv_name = (TextView) actView.findViewById(R.id.tv_name);
        TextView tv_num = (TextView) actView.findViewById(R.id.tv_num);
        TextView tv_price = (TextView) actView.findViewById(R.id.tv_price);
        TextView tv_market_price = (TextView) actView.findViewById(R.id.tv_market_price);
        TextView tv_desc = (TextView) actView.findViewById(R.id.tv_desc);

        ImgLoader.displayWithError(mContext,myList.pic_url,img,R.mipmap.ic_default);
        tv_name.setText(myList.product_name);
        tv_num.setText("剩余"+myList.current_cnt+"件");
        if (myList.current_cnt > 0){
            tv_num.setTextColor(mContext.getResources().getColor(R.color.color_ed));
            tv_desc.setText("特惠秒杀");
            tv_desc.setBackgroundResource(R.drawable.bg_radius_5_right_act);
            tv_desc.setTextColor(mContext.getResources().getColor(R.color.color_b6));
        }else {
            tv_num.setTextColor(mContext.getResources().getColor(R.color.color_99));
            tv_desc.setText("已售罄");
            tv_desc.setBackgroundResource(R.drawable.bg_radius_5_right_99);
            tv_desc.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // For example, price "12.00" becomes "¥12" with "12" at 20dp; the market price below keeps
        // its normal size.
        tv_price.setText(setMoneyText("¥".concat(myList.price),1));
        tv_market_price.setText(setMoneyText("¥".concat(myList.purchase_price),0));
        // setFlags replaces all paint flags, so anti-aliasing is set again together with the
        // strike-through.
        tv_market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        actView.setOnClickListener(v->{
            Intent intent = new Intent(mContext, GoodsInfoActivity.class);
            intent.putExtra("ActId",activity_info_id);
            intent.putExtra("ActName",actName);
            intent.putExtra("productId",myList.product_info_id);
            startActivity(intent);
        });
        ll_root.addView(actView);
    }

    /**
     * Builds a limited-purchase row whose background depends on stock and whose price takes one of
     * three forms, depending on whether integral and price are above zero.
     */
    private void actView2(ShopActData.MyList myList,String activity_info_id){
        View actView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_act_2,null);
        RoundedImageView img = (RoundedImageView) actView.findViewById(R.id.img);
        TextView tv_name = (TextView) actView.findViewById(R.id.tv_name);
        TextView tv_count = (TextView) actView.findViewById(R.id.tv_count);
        TextView tv_price = (TextView) actView.findViewById(R.id.tv_price);
        TextView tv_jifen = (TextView) actView.findViewById(R.id.tv_jifen);

        LinearLayout ll_1 = (LinearLayout) actView.findViewById(R.id.ll_1);

        ImgLoader.displayWithError(mContext,myList.pic_url,img,R.mipmap.ic_default);
        tv_name.setText(myList.product_name);
        tv_count.setTextColor(ViewUtil.getColor(mContext, R.color.color_ff5));
        tv_count.setText("限购"+myList.limited_purchase+"件");

        if (myList.current_cnt < 1){
            // current_cnt below 1 selects the sold-out background.
            ll_1.setBackgroundResource(R.mipmap.ic_bg_qg_0);
        }else {
            ll_1.setBackgroundResource(R.mipmap.ic_bg_qg);
        }

        String price = "¥".concat(myList.price);
        tv_price.setText(setMoneyText(price,1));
        // integral and price are numeric strings; a non-numeric value throws
        // NumberFormatException. For example, integral "100.00" with price "9.90" shows "100积分 + "
        // with "100" at 16dp, beside "¥9.90" with "9" at 20dp.
        if (Double.parseDouble(myList.integral) > 0 && Double.parseDouble(myList.price) > 0){//积分+金额
            tv_jifen.setVisibility(View.VISIBLE);
            tv_price.setVisibility(View.VISIBLE);

            String sText = myList.integral;
            String text = "积分 + ";

            if (sText.contains(".00")){
                // Cuts the last three characters, so "100.00" becomes "100".
                sText = sText.substring(0,sText.length()-3);
            }
            sText = sText + text;

            tv_jifen.setText(moneyText3(sText));

            tv_price.setText(setMoneyText("¥"+myList.price,1));

        }else if (Double.parseDouble(myList.integral) > 0){//全积分
            // Points only: the money price is hidden and just the points text shows.
            tv_price.setVisibility(View.GONE);
            tv_jifen.setVisibility(View.VISIBLE);

            String sText = myList.integral;
            String text = "积分";

            if (sText.contains(".00")){
                sText = sText.substring(0,sText.length()-3);
            }
            sText = sText + text;

            tv_jifen.setText(moneyText3(sText));
        }else {//全金额
            // Neither value is positive in points, so only the money price shows.
            tv_price.setVisibility(View.VISIBLE);
            tv_jifen.setVisibility(View.GONE);
            tv_price.setText(setMoneyText("¥"+myList.price,1));
        }

        actView.setOnClickListener(v->{
            Intent intent = new Intent(mContext, GoodsInfoActivity.class);
            intent.putExtra("ActId",activity_info_id);
            intent.putExtra("ActName",actName);
            intent.putExtra("productId",myList.product_info_id);
            startActivity(intent);
        });
        ll_root.addView(actView);
    }

    @SuppressLint("HandlerLeak")
    private Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 刷新
            if (msg.what == 1) {
                // The value is decremented before it is displayed, which is why callers add one
                // second in initTime.
                computeTime();
                tv_hour.setText(getTv(mHour));
                tv_minute.setText(getTv(mMin));
                tv_second.setText(getTv(mSecond));

                // The day count and its unit label appear only while at least one full day
                // remains.
                if (mDay>0){
                    tv_day.setVisibility(View.VISIBLE);
                    tv_1.setVisibility(View.VISIBLE);
                    tv_day.setText(String.valueOf(mDay));
                }else {
                    tv_day.setVisibility(View.GONE);
                    tv_1.setVisibility(View.GONE);
                }

                // At 0d 00:00:00 the timer stops and the data is fetched again, so the server's
                // current time picks the next phase.
                if (mSecond == 0&&mHour == 0&&mMin == 0&&mDay == 0){
                    mTimer.cancel();
                    getData();
                }

            }
        }
    };

    /**
     * Zero-pads to two digits: 5 gives "05" and 12 gives "12".
     */
    private String getTv(long s){
        if (s>=10){
            return s+"";
        }else {
            return "0"+s;
        }
    }

    /**
     * 开始倒计时
     */
    private void startRun() {
        // A zero duration schedules nothing, leaving the display at its layout values.
        if (mDay == 0 && mHour == 0 && mMin == 0 && mSecond == 0) {
            return;
        }
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                timeHandler.sendMessage(message);
            }
        };

        // The first run happens at once and then every 1000 ms on the Timer's own thread; the task
        // only posts message 1 to the handler.
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 倒计时计算
     */
    private void computeTime() {
        // Borrows down the chain: 0d 1h 0m 0s becomes 0d 0h 59m 59s, and 1d 0h 0m 0s becomes 0d
        // 23h 59m 59s.
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHour = mHour - 1;
                if (mHour < 0){
                    // 跨天：借一天
                    mDay = mDay - 1;
                    mHour = 23;
                    mMin = 59;
                    mSecond = 59;
                }
            }
        }
    }

    /**
     * Splits seconds into fields: 90061 gives 1 day, 1 hour, 1 minute and 1 second. Negative input
     * leaves all four fields at zero through the > 0 checks.
     */
    private void initTime(long totalSecond){
        long day = totalSecond / 24 / 60 / 60;
        long hour = (totalSecond % (24 * 60 * 60)) / 3600;
        long minute = (totalSecond % 3600) / 60;
        long second = (totalSecond % 60);

        if (day > 0){
            mDay = day;
        }else {
            mDay = 0;
        }

        if (hour > 0) {
            mHour = hour;
        } else {
            mHour = 0;
        }

        if (minute > 0) {
            mMin = minute;
        } else {
            mMin = 0;
        }

        if (second > 0) {
            mSecond = second;
        } else {
            mSecond = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so no further ticks reach the handler after the activity is gone.
        if (mTimer != null){
            mTimer.cancel();
        }
    }

    /**
     * Drops a trailing ".00" and, when enlarge == 1, draws the whole-number part at 20dp. The span
     * starts at index 1 to skip the "¥". For example, "¥12.50" enlarges "12", and "¥12.00" becomes
     * "¥12" with "12" enlarged. When enlarge == 0 only the trimming applies.
     */
    private CharSequence setMoneyText(String s,int enlarge){
        String sText = s;
        if (sText.contains(".00")){
            sText = sText.substring(0,sText.length()-3);
        }
        SpannableStringBuilder moneyText = new SpannableStringBuilder(sText);
        if (enlarge == 1) {
            if (sText.contains(".")) {
                int indexOf = sText.indexOf(".");
                moneyText.setSpan(new AbsoluteSizeSpan(20, true), 1, indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                moneyText.setSpan(new AbsoluteSizeSpan(20, true), 1, sText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return moneyText;
    }

    /**
     * Removes every ".00" and enlarges from index 1 up to the decimal point; when there is none,
     * it enlarges up to the last two characters, so the first character and a two-character suffix
     * keep normal size.
     */
    private CharSequence setJiFenText(String s){
        String sText = s;
        if (sText.contains(".00")){
            sText = sText.replace(".00","");
        }
        SpannableStringBuilder moneyText = new SpannableStringBuilder(sText);
        if (sText.contains(".")) {
            int indexOf = sText.indexOf(".");
            moneyText.setSpan(new AbsoluteSizeSpan(20, true), 1, indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            moneyText.setSpan(new AbsoluteSizeSpan(20, true), 1, sText.length()-2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return moneyText;
    }

    /**
     * Puts the number at 16dp: before the first ".", otherwise before "积", otherwise the whole
     * text. For example, "100积分 + " enlarges "100", and "12.5积分" enlarges "12".
     */
    private CharSequence moneyText3(String text){
        SpannableStringBuilder moneyText = new SpannableStringBuilder(text);
        if (text.contains(".")){
            int indexOf = text.indexOf(".");
            moneyText.setSpan(new AbsoluteSizeSpan(16, true), 0, indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else if (text.contains("积")){
            int indexOf = text.indexOf("积");
            moneyText.setSpan(new AbsoluteSizeSpan(16, true), 0, indexOf, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }else {
            moneyText.setSpan(new AbsoluteSizeSpan(16, true), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return moneyText;
    }

}
