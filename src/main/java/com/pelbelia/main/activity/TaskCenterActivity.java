/*
 * Shows the user's task-center summary: avatar, balance, progress toward a maximum, VIP counts and
 * a flipping list of recent payouts, all filled from one getTaskCenter request. main() binds the
 * views, moves the title bar down by the status bar height, then calls initData(). onRestart()
 * calls initData() again, so the figures refresh when the user comes back. The withdrawal address
 * from that request is kept in cashWithdrawalUrl and read by onClick(). The isFirst flag stops the
 * payout list from being added to the flipper more than once. Taps open a web page, or open
 * VipShopListActivity with extras chosen per row.
 */
package com.pelbelia.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ProcessResultUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.main.view.seekbar.IndicatorSeekBar;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心
 */
public class TaskCenterActivity extends AbsActivity implements View.OnClickListener {

    private ScrollView sv_root;
    private RelativeLayout rl_title;
    private RelativeLayout rl_zs;
    /**
     * Receives one TextView per payout line from initTextData(); this class only ever adds views
     * to it and never removes them.
     */
    private ViewFlipper viewflipper;
    private TextView tv_money;
    private RoundedImageView rimg_head;
    private TextView tv_withdrawal;
    private TextView tv_up;
    private FrameLayout fl_root;
    private LinearLayout ll_vip_1;
    private LinearLayout ll_vip_2;
    private LinearLayout ll_vip_3;
    private TextView tv_max;
    private LinearLayout ll_task;
    private LinearLayout ll_vip_num;
    private TextView tv_vip_1;
    private TextView tv_vip_2;
    private TextView tv_vip_3;
    private TextView tv_vip_name;
    private IndicatorSeekBar percent_indicator;

    protected ProcessResultUtil mProcessResultUtil;
    /**
     * Payout lines built by initTextData(); a new list replaces the old one on each call.
     */
    private List<String> listGB;
    private List<ArrayMap> mListMapBanner;

    /**
     * Set from "withdrawal_url" by each successful response; stays null until the first one, which
     * onClick() checks.
     */
    private String cashWithdrawalUrl;
    private ProgressDiglogUtils progressDiglogUtils;
    private RelativeLayout rl_root;
    /**
     * Cleared by the first successful initData(), so the flipper is filled once per activity
     * instance.
     */
    private boolean isFirst = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_center;
    }

    @Override
    protected void main() {
        setWindowStatusBarColor(this, R.color.color_fd);
        progressDiglogUtils = new ProgressDiglogUtils(mContext);

        // initView() must run first, because the lines below dereference rl_title and rl_zs, which
        // it assigns.
        initView();
        percent_indicator = findViewById(R.id.percent_indicator);
        // Until data arrives the indicator reads zero and cannot be dragged; initData() later sets
        // its progress and text.
        percent_indicator.setUserSeekAble(false);
        percent_indicator.setIndicatorText("当前0元");

        mProcessResultUtil = new ProcessResultUtil(this);
        int statusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
        // The cast assumes rl_title sits in a RelativeLayout; a top margin equal to the status bar
        // height pushes the title below the bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_title.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        rl_title.setLayoutParams(layoutParams);

        // Margins of 15, 23 and 15 dp are converted to pixels so the spacing scales with screen
        // density; the cast assumes rl_zs has a LinearLayout parent.
        LinearLayout.LayoutParams params_zs = (LinearLayout.LayoutParams) rl_zs.getLayoutParams();
        params_zs.setMargins(DpUtil.dp2px(15), DpUtil.dp2px(23), DpUtil.dp2px(15), 0);
        rl_zs.setLayoutParams(params_zs);

        initData();
        initTaskList();
    }

    private void initView() {
        sv_root = findViewById(R.id.sv_root);
        rl_title = findViewById(R.id.rl_title);
        rl_zs = findViewById(R.id.rl_zs);
        rl_root = findViewById(R.id.rl_root);
        viewflipper = findViewById(R.id.viewflipper);
        tv_money = findViewById(R.id.tv_money);
        rimg_head = findViewById(R.id.rimg_head);
        tv_withdrawal = findViewById(R.id.tv_withdrawal);
        tv_up = findViewById(R.id.tv_up);
        ll_vip_1 = findViewById(R.id.ll_vip_1);
        ll_vip_2 = findViewById(R.id.ll_vip_2);
        ll_vip_3 = findViewById(R.id.ll_vip_3);
        fl_root = findViewById(R.id.fl_root);
        tv_max = findViewById(R.id.tv_max);
        ll_task = findViewById(R.id.ll_task);
        ll_vip_num = findViewById(R.id.ll_vip_num);
        tv_vip_1 = findViewById(R.id.tv_vip_1);
        tv_vip_2 = findViewById(R.id.tv_vip_2);
        tv_vip_3 = findViewById(R.id.tv_vip_3);
        tv_vip_name = findViewById(R.id.tv_vip_name);

        // All five views share this activity's onClick(), which tells them apart by identity.
        tv_withdrawal.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        ll_vip_1.setOnClickListener(this);
        ll_vip_2.setOnClickListener(this);
        ll_vip_3.setOnClickListener(this);
    }

    /**
     * Turns each entry's "phone" and "getmoney" into one line of the form phone + 获得了 + amount +
     * 元, then adds one styled TextView per line and starts flipping. On null or empty input it
     * returns after resetting listGB, before startFlipping() is reached. A JSONException ends the
     * loop, but lines already built are still shown.
     */
    private void initTextData(JSONArray json) {
        listGB = new ArrayList<>();
        if (null == json || json.size() == 0) return;

        try {
            for (int i = 0; i < json.size(); i++) {
                String username = json.getJSONObject(i).getString("phone");
                String money = json.getJSONObject(i).getString("getmoney") + "元";
                listGB.add(username.concat("获得了").concat(money));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < listGB.size(); i++) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setTextSize(13);
            textView.setMaxLines(1);
            textView.setText(moneyColorText(listGB.get(i)));
            viewflipper.addView(textView);
        }

        viewflipper.startFlipping();
    }

    /**
     * Copies each entry's "bgimg" and "bgurl" into an ArrayMap under the keys bannerImg and
     * bannerUrl; if a JSONException stops the loop, entries read before it are kept.
     */
    private void initBannerData(JSONArray json) {
        mListMapBanner = new ArrayList<>();

        try {
            for (int i = 0; i < json.size(); i++) {
                JSONObject object = json.getJSONObject(i);
                ArrayMap arrayMap = new ArrayMap();
                arrayMap.put("bannerImg", object.getString("bgimg"));
                arrayMap.put("bannerUrl", object.getString("bgurl"));
                mListMapBanner.add(arrayMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == mListMapBanner || mListMapBanner.size() <= 0) return;

        List<String> pathList = new ArrayList<>();
        for (ArrayMap arrayMap : mListMapBanner) {
            pathList.add(arrayMap.get("bannerImg").toString());
        }
    }

    /**
     * Applies style_text1 to every character except the last, so for "12.5元" the span covers
     * indices 0 to 4 ("12.5") and the trailing 元 keeps the TextView's own look. Expects a
     * non-empty string.
     */
    private void moneyText(String s) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        style.setSpan(new TextAppearanceSpan(mContext, R.style.style_text1), 0, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置文字样式
        tv_money.setText(style);
    }

    /**
     * Colours the characters from the fixed offset 14 up to, but not including, the last
     * character, which is the 元 that initTextData() appends.
     */
    private CharSequence moneyColorText(String s) {
        SpannableStringBuilder style = new SpannableStringBuilder(s);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fd3d2b")), 14, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textColor颜色
        return style;
    }

    /**
     * Colours the characters strictly between the first '[' and the first ']'. For "Level [3]",
     * start is 6 and end is 8, so only "3" at index 7 turns red. A string with no '[' is returned
     * unchanged.
     */
    private CharSequence moneyColorText2(String s) {
        if(s.contains("[") ){
            SpannableStringBuilder style = new SpannableStringBuilder(s);
            int start = s.indexOf("[");
            int end = s.indexOf("]");
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#fd3d2b")), start + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // 设置指定位置textColor颜色
            return style;
        }
        return s;
    }

    /**
     * Shows a loading dialog that cannot be cancelled and fetches the task-center data; both
     * callbacks dismiss the dialog. On code 0 the response fills the avatar, balance, maximum,
     * progress, VIP name and counts, and stores the withdrawal address. Any other code only shows
     * msg.
     */
    private void initData() {
        progressDiglogUtils.showLoadDialog("加载中...", false);
        MainHttpUtil.getTaskCenter(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                progressDiglogUtils.dismiss();
                if (code != 0) {
                    ToastUtil.show(msg);
                    return;
                }
                JSONObject obj = JSON.parseObject(info);
                ImgLoader.displayAvatar(mContext, obj.getString("avatar"), rimg_head);
                // 元 is appended here so that moneyText() leaves exactly that last character
                // unstyled.
                moneyText(obj.getString("money") + "元");
                tv_max.setText(obj.getString("max") + "元");
                // fastjson's getIntValue gives 0 when "percent" is absent, so the bar then falls
                // back to empty.
                percent_indicator.setProgress(obj.getIntValue("percent"));
                percent_indicator.setIndicatorText("当前" + obj.getString("money") + "元");
                tv_vip_name.setText(moneyColorText2(obj.getString("vip_name")));
                // The counts are stored as text; onClick() parses them back with Integer.valueOf
                // to decide canHave.
                tv_vip_1.setText(obj.getString("vip_num_1"));
                tv_vip_2.setText(obj.getString("vip_num_2"));
                tv_vip_3.setText(obj.getString("vip_num_3"));
                cashWithdrawalUrl = obj.getString("withdrawal_url");
                // 滚动名单只加一次，onRestart 重新加载时不重复添加
                if (isFirst) {
                    isFirst = false;
                    initTextData(obj.getJSONArray("list"));
                }
            }

            @Override
            public void onError() {
                progressDiglogUtils.dismiss();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    private void initTaskList() {
    }

    @Override
    public void onClick(View v) {

        // This is the query tail for the withdrawal branch: the login user, then "&sign=" and the
        // hash from getSign(). The URL opened becomes withdrawal_url?userid=user&sign=hash.
        String s = SpUtil.getInstance().getStringValue("login_user") + "&sign=" + getSign();

        if (v == tv_withdrawal) {
            // The address comes with the task data; before that the tap does nothing.
            if (canClick() && cashWithdrawalUrl != null) {
                String url = cashWithdrawalUrl + "?userid=" + s;
                WebViewActivity.forward2(mContext, url);
            }
        } else if (v == tv_up) {
            if (canClick()) {
                Intent intent = new Intent(mContext, VipShopListActivity.class);
                startActivity(intent);
            }
        } else if (v == ll_vip_1) {
            // For each VIP row, mode is the row number (1 to 3), which VipShopListActivity sends
            // to getVipShopList. canHave is true only when the row's count, parsed from its
            // TextView, is above zero: "2" gives true and "0" gives false.
            String task_vipnum = tv_vip_1.getText().toString();

            if (canClick()) {
                Intent intent = new Intent(mContext, VipShopListActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("type", 1);
                intent.putExtra("canHave", Integer.valueOf(task_vipnum) > 0 ? true : false);
                startActivity(intent);
            }
        } else if (v == ll_vip_2) {
            String task_vipnum = tv_vip_2.getText().toString();

            if (canClick()) {
                Intent intent = new Intent(mContext, VipShopListActivity.class);
                intent.putExtra("mode", 2);
                intent.putExtra("type", 1);
                intent.putExtra("canHave", Integer.valueOf(task_vipnum) > 0 ? true : false);
                startActivity(intent);
            }
        } else if (v == ll_vip_3) {
            String task_vipnum = tv_vip_3.getText().toString();

            if (canClick()) {
                Intent intent = new Intent(mContext, VipShopListActivity.class);
                intent.putExtra("mode", 3);
                intent.putExtra("type", 1);
                intent.putExtra("canHave", Integer.valueOf(task_vipnum) > 0 ? true : false);
                startActivity(intent);
            }
        }
    }

    // MD5加密sign
    private String getSign() {
        // The hash input is the stored login user followed by a fixed salt string, so the sign
        // changes only when the user changes.
        String userId = SpUtil.getInstance().getStringValue("login_user");
        return Encript.md5(userId + "SIGN_SALT_PLACEHOLDER");
    }

    /**
     * 设置窗口状态栏颜色
     */
    private static void setWindowStatusBarColor(Activity activity, int color) {
        // On API 21 and later, asks the window to draw the system bar background and colours it
        // with the given colour resource. On older versions nothing changes, and any exception is
        // printed and swallowed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates an error view whose tap retries a request: status 1 reruns initData(), and any
     * other value reruns initTaskList().
     */
    private View loadError(int status) {
        final View errorView = LayoutInflater.from(mContext).inflate(R.layout.view_load_error, null);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 1) {
                    initData();
                } else {
                    initTaskList();
                }

            }
        });
        return errorView;
    }

    private void checkPromession() {
        // The runnable is built once and reused on later calls; it starts an activity through an
        // implicit action string.
        if (mStartRunnable == null) {
            mStartRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction("com.hfc.hanfang.activity.inv");
                    startActivity(intent);
                }
            };
        }
        // Asks ProcessResultUtil for the storage read/write and phone-state permissions, passing
        // mStartRunnable as its callback.
        mProcessResultUtil.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE},
                mStartRunnable);
    }

    private Runnable mStartRunnable;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the figures each time the activity returns to the front; the isFirst check
        // inside initData() stops the payout list from being appended again.
        initData();
        initTaskList();
    }

}
