/*
 * Shows a settings-style menu as a vertical list of SettingBean rows and acts on row taps by each
 * row's numeric id: it opens screens, checks for updates, clears the image cache or logs out.
 * main() builds the rows, creates the adapter with the app version name and current cache size,
 * and registers this activity on EventBus. onDestroy undoes that registration and drops any
 * pending delayed work. Logging out posts LoginInvalidEvent, which this activity also receives, so
 * it finishes through its own subscriber as well. moreClick routes taps on a separate set of
 * buttons by view id.
 */
package com.pelbelia.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xuexiang.xupdate.XUpdate;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.update.CustomUpdateParser;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.GlideCatchUtil;
import com.pelbelia.common.utils.ProcessResultUtil;
import com.pelbelia.common.utils.RouteUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.VersionUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.adapter.SettingAdapter;
import com.pelbelia.main.bean.SettingBean;
import com.pelbelia.main.live.goods.AddressListActivity;
import com.pelbelia.main.utils.Encript;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreActivity extends AbsActivity implements OnItemClickListener<SettingBean> {
    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    private Handler mHandler;
    /**
     * Built once on the first invite request and reused for every later permission request.
     */
    private Runnable mStartRunnable;
    /**
     * Created in main(); checkPromession calls it, so that method must not run before main().
     */
    protected ProcessResultUtil mProcessResultUtil;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, MoreActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }


    /**
     * Takes a tapped button and opens a screen by its view id; an id that matches no branch does
     * nothing.
     */
    public void moreClick(View view){
        int id = view.getId();
        if (id == R.id.btn_account) {
            VideoHotAccountActivity.forward(mContext);
        } else if (id == R.id.btn_profit) {
            RouteUtil.forwardCash();
        } else if (id == R.id.btn_shop) {
            UpHotListActivity.forward(mContext);
        } else if (id == R.id.btn_invite) {
            WebViewActivity.forward(mContext, HtmlConfig.MAKE_MONEY);
        } else if (id == R.id.btn_watch) {
            VideoWatchRecordActivity.forward(mContext);
        } else if (id == R.id.btn_shop_record) {
            GoodsRecordActivity.forward(mContext);
        } else if (id == R.id.btn_setting) {
            SettingActivity.forward(mContext);
        }
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);

        // Paired with the unregister in onDestroy, so the default bus does not keep this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        List<SettingBean> list = null;
        if (CommonAppConfig.getInstance().getUserBean().getIsAd()==1) {
            // Rows appear in this order; each SettingBean's first argument is the id that
            // onItemClick dispatches on, for example 18 for clear cache and 22 for logout.
            list = Arrays.asList(
                    new SettingBean(57, WordUtil.getString(R.string.setting_lxkf)),
                    new SettingBean(20, WordUtil.getString(R.string.setting_auth)),
                    new SettingBean(56, WordUtil.getString(R.string.my_hot_video)),
                    new SettingBean(21, WordUtil.getString(R.string.setting_about_us)),
                    new SettingBean(16, WordUtil.getString(R.string.setting_check_update)),
                    new SettingBean(18, WordUtil.getString(R.string.setting_clear_cache_2)),
                    new SettingBean(22, WordUtil.getString(R.string.setting_exit)));
        }else {
            list = Arrays.asList(new SettingBean(57, WordUtil.getString(R.string.setting_lxkf)),
                    new SettingBean(20, WordUtil.getString(R.string.setting_auth)),
                    new SettingBean(56, WordUtil.getString(R.string.my_hot_video)),
                    new SettingBean(21, WordUtil.getString(R.string.setting_about_us)),
                    new SettingBean(16, WordUtil.getString(R.string.setting_check_update)),
                    new SettingBean(18, WordUtil.getString(R.string.setting_clear_cache_2)),
                    new SettingBean(22, WordUtil.getString(R.string.setting_exit)));
        }
        mProcessResultUtil = new ProcessResultUtil(this);

        // The version name and cache size are read once here; clearCache later replaces the cache
        // text and refreshes only that row.
        mAdapter = new SettingAdapter(mContext, list, VersionUtil.getVersionName(), getCacheSize());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Runs on the main thread. logout() posts this event, so this activity closes through this
     * handler as well as through its own finish() call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInvalidEvent(LoginInvalidEvent e) {
        finish();
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // The update config request goes to HOST; CustomUpdateParser turns the response into
        // XUpdate's update data.
        String updateUrl = CommonAppConfig.HOST + "/api/public/?service=Home.getConfig";
        XUpdate.newBuild(mContext)
                .updateUrl(updateUrl)
                .updateParser(new CustomUpdateParser())
                .update();
    }

    /**
     * 注销
     */
    private void logout() {
        // Posts the invalid-login event first so subscribers can react. Then it clears the stored
        // login user, resets the saved login, merchant and identity values, removes the push alias
        // and closes.
        EventBus.getDefault().post(new LoginInvalidEvent());
        SpUtil.getInstance().removeValue("login_user");
        AppTypeConfig.writeTuanYouLogin(0);
        AppTypeConfig.writeMerchantInfo("");
        AppTypeConfig.writeUserIdentity(0);
        ImPushUtil.getInstance().deleteAlias();
        finish();
    }

    /**
     * 获取缓存大小
     */
    private String getCacheSize() {
        return GlideCatchUtil.getInstance().getCacheSize();
    }

    /**
     * 清除缓存
     */
    private void clearCache(final int position) {
        // The loading dialog stays up until the delayed runnable below dismisses it.
        final Dialog dialog = DialogUitl.loadingDialog(mContext, getString(R.string.setting_clear_cache_ing));
        dialog.show();
        GlideCatchUtil.getInstance().clearImageAllCache();
        File gifFile = new File(CommonAppConfig.GIF_PATH);
        // The gif file is deleted only if it exists and has content; an empty or missing file is
        // left alone.
        if (gifFile.exists() && gifFile.length() > 0) {
            gifFile.delete();
        }
        // The handler is created lazily and reused. onDestroy clears it, so repeated clears share
        // one handler.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // After 2000 ms the dialog is dismissed, the cache size is read again and only the row at
        // position is redrawn, so the new size shows on that row.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (mAdapter != null) {
                    mAdapter.setCacheString(getCacheSize());
                    mAdapter.notifyItemChanged(position);
                }
                ToastUtil.show(R.string.setting_clear_cache);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            // Removing all callbacks drops a pending clear-cache runnable, so it cannot touch the
            // dialog or adapter after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Cancels any request tagged "getConfig" that is still running.
        CommonHttpUtil.cancel("getConfig");
        super.onDestroy();
    }

    /**
     * Annotated for API 23 because the invite branch calls checkPromession, which carries the same
     * requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onItemClick(SettingBean bean, int position) {
        // Dispatches on the row id; an id with no branch here does nothing.
        if (bean.getId() == 22) {//注销
            logout();
        } else if (bean.getId() == 20) {//实名认证
            AuthRealActivity.forward(mContext);
        } else if (bean.getId() == 21) {//关于我们
            AboutUsActivity.forward(mContext);
        }else if (bean.getId() == 24) {
            forwardHtml2(CommonAppConfig.HOST+"/index.php?g=portal&m=page&a=news&id=69");
        }else if (bean.getId() == 23) {
            forwardHtml2(CommonAppConfig.HOST+"/index.php?g=portal&m=page&a=news&id=51");
        }else if (bean.getId() == 16) {//检查更新
            checkVersion();
        } else if (bean.getId() == 18) {//清除缓存
            clearCache(position);
        } else if (bean.getId() == 56) {//收货地址
            startActivity(new Intent(mContext, AddressListActivity.class));
        }else if (bean.getId() == 57) {//联系我们
            WebViewActivity.forward(mContext, HtmlConfig.CONTACT_SERVIDE);
        } else if (bean.getId() == 52) {//邀请
            checkPromession();
        }
    }


    private void forwardHtml(String url){
        WebViewActivity.forward(mContext, url);
    }

    private void forwardHtml2(String url){
        WebViewActivity.forward2(mContext, url);
    }

    /**
     * Returns the MD5 of the stored "uid" value followed by the sign key, in that order of
     * concatenation.
     */
    public String getSign() {
        String signKey = "YOUR_SIGN_KEY";
        String valueUid = SpUtil.getInstance().getStringValue("uid");
        return Encript.md5(valueUid + signKey);
    }


    /**
     * Requests storage read and write permissions and passes in the runnable that opens
     * InvitationActivity; the runnable is built only once.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPromession() {
        if (mStartRunnable == null) {
            mStartRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MoreActivity.this, InvitationActivity.class);
                    startActivity(intent);
                }
            };
        }
        mProcessResultUtil.requestPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, mStartRunnable);
    }
    /**
     * A long press on a row does nothing.
     */
    @Override
    public void onItemLongClick(SettingBean bean, int position) {

    }
}
