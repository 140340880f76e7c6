/*
 * Base screen class: onCreate sets the subclass's layout and then calls main(), so main can look
 * up views right away. AbsViewHolder instances register through addLifeCycleListener. In
 * registration order, they then receive onResume, onPause, onRestart (as onReStart) and onDestroy,
 * and the list is emptied on destroy. The class also gives helpers for the title bar, the back
 * button, click throttling, the status bar colour and hiding the keyboard.
 */
package com.pelbelia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelbelia.common.R;
import com.pelbelia.common.utils.ClickUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.views.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: sets the layout, then calls main(). View holders that subscribed
 * get the screen's resume, pause, restart and destroy.
 */
public abstract class AbsActivity extends AppCompatActivity {

    protected Context mContext;
    private final List<AbsViewHolder> mLifeCycleListeners = new ArrayList<>();
    private final ClickUtil mClickUtil = new ClickUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before main() so that subclasses can use mContext there.
        mContext = this;
        setContentView(getLayoutId());
        // Runs after setContentView, so findViewById works inside main.
        main();
    }

    protected abstract int getLayoutId();

    protected abstract void main();

    /**
     * 设置标题栏(view_title)的标题
     */
    protected void setTitle(String title) {
        // Looks the view up on each call; a screen whose layout has no title bar is left
        // unchanged.
        TextView titleView = findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * 标题栏返回键，布局中 android:onClick="backClick"
     */
    public void backClick(View v) {
        // Only the back button's id triggers back, so other views that share this onClick handler
        // do nothing.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * 防止重复点击，两次点击间隔太短时返回false
     */
    protected boolean canClick() {
        return mClickUtil.canClick();
    }

    /**
     * 状态栏背景色；浅色背景时图标为黑色
     */
    protected void setWindowStatusBar(Activity activity, int colorRes) {
        // setStatusBarColor exists only from Lollipop (API 21), so older versions keep their
        // default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // The translucent flag has to be cleared and the draws-system-bar-backgrounds flag added,
        // or the colour set below does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // A luminance above 0.5 counts as light: white (1.0) gets dark icons, and black (0.0) gets
        // light ones.
        StatusBarUtil.setStatusBarDarkTheme(activity, ColorUtils.calculateLuminance(color) > 0.5);
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (imm != null) {
            // With nothing focused, the decor view's window token is used, so the keyboard can
            // still be hidden.
            imm.hideSoftInputFromWindow((view != null ? view : getWindow().getDecorView()).getWindowToken(), 0);
        }
    }

    /**
     * 由AbsViewHolder.subscribeActivityLifeCycle调用
     */
    public void addLifeCycleListener(AbsViewHolder viewHolder) {
        // A holder that subscribes twice is kept once, so it gets each event once.
        if (!mLifeCycleListeners.contains(viewHolder)) {
            mLifeCycleListeners.add(viewHolder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (AbsViewHolder vh : mLifeCycleListeners) {
            vh.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (AbsViewHolder vh : mLifeCycleListeners) {
            vh.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (AbsViewHolder vh : mLifeCycleListeners) {
            vh.onReStart();
        }
    }

    @Override
    protected void onDestroy() {
        // Holders are told before super.onDestroy, and the list is then cleared so that this
        // activity keeps no references to them.
        for (AbsViewHolder vh : mLifeCycleListeners) {
            vh.onDestroy();
        }
        mLifeCycleListeners.clear();
        super.onDestroy();
    }
}
