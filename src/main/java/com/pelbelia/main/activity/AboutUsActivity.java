/*
 * Shows the app version and opens web pages for the rows of an about screen. Each row id maps to
 * one fixed page address passed to WebViewActivity.
 */
package com.pelbelia.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.main.R;

/**
 * 关于我们
 */

public class AboutUsActivity extends AbsActivity implements View.OnClickListener {

    private TextView tv_version;
    private RelativeLayout rl_title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void main() {
        // Sets a white status bar with dark icons to match the page background.
        setWindowStatusBarColor(this, R.color.white);
        rl_title = findViewById(R.id.rl_title);
        tv_version = findViewById(R.id.tv_version);
        // Prefixes the configured version with " V "; for example, a version of 2.1.0 displays as
        // " V 2.1.0".
        tv_version.setText(" V ".concat(CommonAppConfig.getInstance().getVersion()));
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped whenever the base class's canClick() returns false.
        if (!canClick()) {
            return;
        }
        int id = v.getId();
        // Only rl_5 opens through forward; every other row uses forward2. Ids without a branch do
        // nothing.
        if (id == R.id.rl_1) {
            WebViewActivity.forward2(mContext, HtmlConfig.INTRODUCE);
        } else if (id == R.id.rl_2) {  //官网
            WebViewActivity.forward2(mContext, CommonAppConfig.HOST);
        } else if (id == R.id.rl_4) {  //联系客服
            WebViewActivity.forward2(mContext, HtmlConfig.CONTACT_SERVIDE);
        } else if (id == R.id.rl_5) {  //意见反馈
            WebViewActivity.forward(mContext, HtmlConfig.FEEDBACK);
        } else if (id == R.id.rl_6) {  //隐私政策
            WebViewActivity.forward2(mContext, HtmlConfig.PRIVACY_AGREEMENT);
        } else if (id == R.id.rl_7) {  //服务协议
            WebViewActivity.forward2(mContext, HtmlConfig.SERVICE_AGREEMENT);
        }
    }


    public static void forward(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    /**
     * 设置状态栏颜色
     */
    private static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
