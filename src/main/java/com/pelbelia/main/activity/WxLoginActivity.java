/*
 * Runs third-party login through MobLoginUtil or sends the user on to phone login. A tap on the
 * WeChat button runs mLoginUtil.execute; on success loginBuyThird fetches install data and posts
 * everything to MainHttpUtil.loginByThird. onLoginSuccess then either stores the session and
 * finishes after fetching base user info, or, when the server returns no mobile number, opens
 * BindPhoneActivity with the account data. The screen is registered with EventBus from main() to
 * onDestroy, and a LoginSuccessEvent posted elsewhere closes it.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.mob.LoginData;
import com.pelbelia.common.mob.MobCallback;
import com.pelbelia.common.mob.MobLoginUtil;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.install.InstallUtil;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxLoginActivity extends AbsActivity implements View.OnClickListener {

    private MobLoginUtil mLoginUtil;
    /**
     * Replaced by the type that login returns and passed to the analytics sign-in call.
     */
    private String mLoginType = "wx";
    /**
     * Set when the user picks phone login, so leaving this screen afterwards does not clear the
     * session.
     */
    private boolean isPhone = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_login;
    }

    @Override
    protected void main() {
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        EventBus.getDefault().register(this);
        // mLoginUtil is created only when the config callback delivers a non-null bean. Until then
        // it stays null, and the WeChat button does nothing.
        CommonAppConfig.getInstance().getConfig(new CommonCallback<ConfigBean>() {
            @Override
            public void callback(ConfigBean bean) {
                if (bean != null) {
                    mLoginUtil = new MobLoginUtil();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Returns early when canClick() is false, so the tap is ignored.
        if (!canClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ll_button) {
            // Until the config has come there is nothing to sign in with, and the tap does nothing.
            if (mLoginUtil == null) {
                return;
            }
            isPhone = false;
            // The dialog is closed by the error, cancel and finish callbacks; a null success
            // payload is ignored.
            Dialog dialog = DialogUitl.loginAuthDialog(mContext);
            dialog.show();
            mLoginUtil.execute(mLoginType, new MobCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (data != null) {
                        loginBuyThird((LoginData) data);
                    }
                }

                @Override
                public void onError() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFinish() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else if (id == R.id.img_close) {
            onBackPressed();
        } else if (id == R.id.ll_phone) {
            isPhone = true;
            startActivity(new Intent(mContext, LoginActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        logout();
        // logout() has already called finish(); the super call still runs.
        super.onBackPressed();
    }

    private void logout() {
        // Clears the session only when a user is logged in and phone login was not chosen: posts
        // LoginInvalidEvent, removes the stored account and deletes the push alias. finish() runs
        // either way.
        if (CommonAppConfig.getInstance().isLogin() && !isPhone) {
            EventBus.getDefault().post(new LoginInvalidEvent());
            SpUtil.getInstance().removeValue("login_user");// 清空登录账号
            ImPushUtil.getInstance().deleteAlias();
        }
        finish();
    }

    private void loginBuyThird(LoginData data) {
        mLoginType = data.getType();
        // The install data is fetched first so it can go with the login request.
        InstallUtil.getInstallData(this, new InstallUtil.Callback() {
            @Override
            public void onInstallData(String installData) {
                MainHttpUtil.loginByThird(data.getOpenID(), data.getNewOpenID(), data.getNickName(), data.getAvatar(), data.getType(), installData, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String[] info) {
                        onLoginSuccess(code, msg, info);
                    }
                });
            }
        });
    }

    /**
     * 第三方登录回调
     */
    private void onLoginSuccess(int code, String msg, String[] info) {
        // Needs code 0 and a non-empty info array; otherwise the server message is shown as a
        // toast.
        if (code == 0 && info.length > 0) {
            JSONObject obj = JSON.parseObject(info[0]);
            String uid = obj.getString("id");
            String token = obj.getString("token");
            String phone = obj.getString("mobile");
            // A returned mobile number completes login here; without one, nothing is stored,
            // BindPhoneActivity gets uid, token and account fields, and this screen stays open.
            if (!TextUtils.isEmpty(phone)) {
                CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
                SpUtil.getInstance().setStringValue("login_user", obj.getString("user_login"));
                SpUtil.getInstance().setStringValue("votes", obj.getString("votes"));
                SpUtil.getInstance().setBooleanValue("show_bindWX_dialog", false);
                // The push alias reads the uid that setLoginInfo has just stored.
                ImPushUtil.getInstance().setAlias(CommonAppConfig.getInstance().getUid());
                AppTypeConfig.writeUserPhone(obj.getString("mobile"));
                MobclickAgent.onProfileSignIn(mLoginType, uid);
                getBaseUserInfo();
            } else {
                Intent intent = new Intent(mContext, BindPhoneActivity.class);
                intent.putExtra("invitation_code", obj.getString("invitation_code"));
                intent.putExtra("uid", uid);
                intent.putExtra("token", token);
                intent.putExtra("userLogin", obj.getString("user_login"));
                intent.putExtra("votes", obj.getString("votes"));
                intent.putExtra("isNew", obj.getString("is_new"));
                startActivity(intent);
            }
        } else {
            ToastUtil.show(msg);
        }
    }

    /**
     * 获取当前用户信息
     */
    private void getBaseUserInfo() {
        MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                // Finishes when the callback arrives, whether or not a bean came back.
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Matches the register call in main().
        EventBus.getDefault().unregister(this);
        if (mLoginUtil != null) {
            mLoginUtil.release();
        }
        super.onDestroy();
    }

    public static void forward(Context context) {
        context.startActivity(new Intent(context, WxLoginActivity.class));
    }

    /**
     * 登录成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        finish();
    }
}
