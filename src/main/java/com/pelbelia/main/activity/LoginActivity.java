/*
 * Phone-and-password login screen that also leads to registration and password recovery. main()
 * registers with EventBus and wires the three buttons. login() checks the inputs and posts them
 * through MainHttpUtil.login; on success, saveLoginInfo stores the returned session, and
 * onLoginSuccess fetches the base user info, posts LoginSuccessEvent and closes the page. Because
 * the activity subscribes to LoginSuccessEvent, a login finished on a screen it opened closes it
 * too; onDestroy unregisters and cancels the "login" request.
 */
package com.pelbelia.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ValidatePhoneUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号登录，也是注册和找回密码的入口
 */
public class LoginActivity extends AbsActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_pwd;

    public static void forward(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void main() {
        setTitle("手机号登录");
        EventBus.getDefault().register(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_login) {
            login();
        } else if (id == R.id.tv_register) {
            forwardRegister("reg");
        } else if (id == R.id.tv_forget) {
            forwardRegister("find");
        }
    }

    /**
     * RegisterActivity："reg" 注册，其他值为找回密码
     */
    private void forwardRegister(String type) {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        intent.putExtra("Type", type);
        startActivity(intent);
    }

    /**
     * 输入框里的手机号；为空或格式错误时在输入框上提示并返回null
     */
    static String checkedPhone(EditText et_phone) {
        String phone = et_phone.getText().toString().trim();
        // The text is trimmed first, so a field holding only spaces counts as empty and gets the
        // input-phone hint; only a non-empty value reaches ValidatePhoneUtil.
        if (TextUtils.isEmpty(phone)) {
            et_phone.setError(WordUtil.getString(R.string.login_input_phone));
            et_phone.requestFocus();
            return null;
        }
        if (!ValidatePhoneUtil.validateMobileNumber(phone)) {
            et_phone.setError(WordUtil.getString(R.string.login_phone_error));
            et_phone.requestFocus();
            return null;
        }
        return phone;
    }

    private void login() {
        String phone = checkedPhone(et_phone);
        if (phone == null) {
            return;
        }
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            et_pwd.setError("请输入密码");
            et_pwd.requestFocus();
            return;
        }
        // Field validation runs before canClick(), so invalid input only marks the field and
        // returns without reaching the request.
        if (!canClick()) {
            return;
        }
        hideKeyBoard();
        MainHttpUtil.login(phone, pwd, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // A reply counts as a login only when code is 0 and info has at least one element,
                // the first being the user JSON object; any other reply shows the server message
                // as a toast.
                if (code == 0 && info.length > 0) {
                    onLoginSuccess(saveLoginInfo(JSON.parseObject(info[0]), "phone"));
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    /**
     * 保存服务器返回的登录信息（id、token、user_login、votes、mobile），设置推送别名，返回uid
     */
    static String saveLoginInfo(JSONObject obj, String loginType) {
        // The uid read here is both returned to the caller and used for the analytics sign-in
        // tagged with loginType, for example "phone" when called from login().
        String uid = obj.getString("id");
        CommonAppConfig.getInstance().setLoginInfo(uid, obj.getString("token"), true);
        SpUtil.getInstance().setStringValue("login_user", obj.getString("user_login"));
        SpUtil.getInstance().setStringValue("votes", obj.getString("votes"));
        AppTypeConfig.writeUserPhone(obj.getString("mobile"));
        ImPushUtil.getInstance().setAlias(CommonAppConfig.getInstance().getUid());
        MobclickAgent.onProfileSignIn(loginType, uid);
        return uid;
    }

    /**
     * 取得用户信息后通知登录成功，登录页和微信登录页随之关闭
     */
    private void onLoginSuccess(final String uid) {
        // The event and finish() wait for the getBaseInfo callback, so LoginSuccessEvent
        // subscribers run only after that request has called back.
        MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                EventBus.getDefault().post(new LoginSuccessEvent(uid));
                finish();
            }
        });
    }

    /**
     * 从这里打开的注册页注册成功后也会登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes the subscriber added in main() and cancels any pending request tagged "login".
        EventBus.getDefault().unregister(this);
        MainHttpUtil.cancel("login");
        super.onDestroy();
    }
}
