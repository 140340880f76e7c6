/*
 * Lists VIP products for the mode passed in the intent, under a collapsing app bar whose toolbar
 * fades in as the user scrolls. main() first lays the toolbar out under the status bar, then binds
 * the list and the scroll listener, then loads the data. The request returns JSON strings, which
 * are merged into one array and handed to VipShopListAdapter.
 */
package com.pelbelia.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.VipShopListAdapter;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.Arrays;

/**
 * 充值会员商品列表
 */
public class VipShopListActivity extends AbsActivity {

    private VipShopListAdapter mAdapter;
    private RecyclerView mRefreshView;

    private Toolbar toolbar;
    private TextView textv_title;
    private ImageView imgv_top;
    private AppBarLayout app_bar;
    private int type;
    private int mode;
    private boolean canHave;
    private ProgressDiglogUtils progressDiglogUtils;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_shop;
    }

    @Override
    protected void main() {
        initToolBar();
        progressDiglogUtils = new ProgressDiglogUtils(this);
        initView();
        loadData();
    }

    private void initView() {
        mRefreshView = (RecyclerView) findViewById(R.id.refreshView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        app_bar = (AppBarLayout) findViewById(R.id.app_bar);
        textv_title = (TextView) findViewById(R.id.textv_title);
        imgv_top = (ImageView) findViewById(R.id.imgv_top);

        // The scroll distance (140 dp in pixels) over which the toolbar goes from clear to opaque;
        // the toolbar starts fully transparent.
        final int alphaMaxOffset = DpUtil.dp2px(140);
        toolbar.getBackground().mutate().setAlpha(0);
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @SuppressLint("Range")
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Inside that range the alpha scales linearly. With alphaMaxOffset at 420 px and
                // verticalOffset at -210, alpha is 255 × 210 = 53550, and dividing by 420 gives
                // 127, about half opaque. Beyond the range the toolbar and title are both held at
                // 255.
                if (verticalOffset > -alphaMaxOffset) {
                    // mutate() gives this toolbar its own drawable state, so the alpha change does
                    // not spread to other views that share the same background resource.
                    Drawable drawable = toolbar.getBackground().mutate();
                    int alpha = 255 * (-verticalOffset);
                    drawable.setAlpha(alpha / alphaMaxOffset);
                    textv_title.setTextColor(Color.argb(alpha / alphaMaxOffset, 255, 222, 169));
                } else {
                    toolbar.getBackground().mutate().setAlpha(255);
                    textv_title.setTextColor(Color.argb(255, 255, 222, 169));
                }
            }
        });

        // The list is vertical, and its adapter is attached before loadData() fills it.
        mRefreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new VipShopListAdapter(mContext);
        mRefreshView.setAdapter(mAdapter);
    }

    private void initToolBar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                // Applied only on API 19 and above, where openAndroidLStyle() lets the window draw
                // under the status bar. The top padding, plus a height of 45 dp and the bar
                // height, keep the toolbar's contents below the bar. Exceptions are printed and
                // swallowed.
                int statusBarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    openAndroidLStyle();
                    toolbar.setPadding(0, statusBarHeight, 0, 0);
                    toolbar.getLayoutParams().height = DpUtil.dp2px(45) + statusBarHeight;
                }
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        progressDiglogUtils.showLoadDialog("请稍后...", true);
        // A missing "mode" extra gives 0, which is still sent to getVipShopList.
        mode = getIntent().getIntExtra("mode", 0);
        MainHttpUtil.getVipShopList(mode, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                progressDiglogUtils.dismiss();
                if (code == 0) {
                    // Arrays.toString joins the JSON strings as "[a, b]", which fastjson parses as
                    // a single array. For example, {"{\"id\":1}", "{\"id\":2}"} becomes [{"id":1},
                    // {"id":2}], giving two JSONObjects.
                    mAdapter.setList(JSON.parseArray(Arrays.toString(info), JSONObject.class));
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                progressDiglogUtils.dismiss();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    /**
     * 设置窗口状态栏颜色
     */
    private static void setWindowStatusBarColor(Activity activity, int color) {
        // On API 21 and above, this draws the system bar background in the given colour resource;
        // on older versions it does nothing. Any exception is printed and swallowed.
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

    public void openAndroidLStyle() {
        // On API 21 and above, the layout extends under a transparent status bar. On API 19 and
        // 20, the translucent-status flag gives a similar effect. Below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
