/*
 * Drives one screen that either registers a new account by phone and SMS code or resets a
 * forgotten password, chosen once from the launching intent. main() picks the mode, shapes the
 * layout and wires listeners, and initEdit() attaches a watcher that keeps isOk in step with the
 * field contents. A submit tap goes to register() or findPwd() only while isOk is true, and a code
 * tap calls getCode(), whose success starts the countdown in startTime(). In registration mode, a
 * successful reply stores the login, then getBaseUserInfo() posts RegisterSuccessEvent and closes
 * the screen; a QR scan can fill the recommend field through onActivityResult().
 */
package com.pelbelia.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.event.RegisterSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ProcessResultUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ValidatePhoneUtil;
import com.pelbelia.common.utils.WordUtil;
import com.pelbelia.jpush.utils.ImPushUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.TimerTask;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册 / 找回密码
 */

public class RegisterActivity extends AbsActivity implements View.OnClickListener {

    private RelativeLayout rl_1;
    private RelativeLayout rl_pwd;
    private RelativeLayout rl_recommend;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_recommend;
    private TextView tv_code;
    private ImageView img_1;
    private TextView tv_submit;
    private EditText et_pwd;
    private ImageView img_eye;
    private TextView tv_hint;
    private ImageView imgv_scan;    //扫一扫
    private RelativeLayout rl_haohan;    //好汉
    private EditText et_haohan;    //好汉
    /**
     * Set once in main(): 1 when the "Type" extra equals "reg", 2 for any other value; every later
     * branch tests it.
     */
    private int mType;//1 注册  2找回
    /**
     * Written only by the text watchers; a submit tap with isOk false returns without doing
     * anything.
     */
    private boolean isOk = false;
    /**
     * Static, so the 60 second send window and the countdown carry over to a new instance of this
     * screen. It is set only when the server accepts a code request.
     */
    private static long mGetVerifyCodeTime;
    /**
     * The three callbacks are built on first use and reused, so repeated taps never stack new
     * listener objects.
     */
    private HttpCallback mCodeCallback;
    private HttpCallback mRegisterCallback;
    private HttpCallback mFindCallback;
    TimerTask mTimerTask;
    private ProgressDiglogUtils progressDialog;
    /**
     * Sent to the analytics sign-in call as the provider for accounts created here.
     */
    private String mLoginType = "phone";
    protected ProcessResultUtil mProcessResultUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regsiter;
    }

    @Override
    protected void main() {
        StatusBarUtil.setStatusBarDarkTheme(this, true);//黑色状态栏
        // Any extra value other than "reg" selects password recovery.
        mType = getIntent().getStringExtra("Type").equals("reg") ? 1 : 2;

        progressDialog = new ProgressDiglogUtils(this);
        mProcessResultUtil = new ProcessResultUtil(this);

        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_1.getLayoutParams();
        // Pushes the top bar down by the status bar height so it clears the status bar.
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
        rl_1.setLayoutParams(layoutParams);
        rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        rl_recommend = (RelativeLayout) findViewById(R.id.rl_recommend);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_recommend = (EditText) findViewById(R.id.et_recommend);
        tv_code = (TextView) findViewById(R.id.tv_code);
        img_1 = (ImageView) findViewById(R.id.img_1);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        imgv_scan = (ImageView) findViewById(R.id.imgv_scan);
        rl_haohan = (RelativeLayout) findViewById(R.id.rl_haohan);
        et_haohan = (EditText) findViewById(R.id.et_haohan);

        if (mType == 1) {
            img_1.setImageResource(R.mipmap.ic_reg_text);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) img_1.getLayoutParams();
            // The title image is sized per mode: 88x39 dp for registration and 176x39 dp for
            // recovery.
            layoutParams1.width = DpUtil.dp2px(88);
            layoutParams1.height = DpUtil.dp2px(39);
            img_1.setLayoutParams(layoutParams1);
            rl_haohan.setVisibility(View.VISIBLE);
            tv_submit.setText("立即注册");
            // Registration sends no password, so that row is hidden and the recommend and haohan
            // rows are shown instead.
            rl_pwd.setVisibility(View.GONE);
            rl_recommend.setVisibility(View.VISIBLE);
            imgv_scan.setOnClickListener(this);
        } else {
            img_1.setImageResource(R.mipmap.ic_forget_pwd_text);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) img_1.getLayoutParams();
            layoutParams1.width = DpUtil.dp2px(176);
            layoutParams1.height = DpUtil.dp2px(39);
            img_1.setLayoutParams(layoutParams1);
            tv_submit.setText("立即找回");
            rl_pwd.setVisibility(View.VISIBLE);
            rl_recommend.setVisibility(View.GONE);
            tv_hint.setVisibility(View.GONE);
            img_eye.setSelected(false);
            img_eye.setOnClickListener(this);
        }
        tv_submit.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        initEdit();
    }

    private void initEdit() {
        // Each mode gets one watcher shared by its three fields, so a change in any of them
        // re-checks all three.
        if (mType == 1) {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Lengths are checked on the raw text without trimming. For example, an
                    // 11-character phone, a 6-character code and a 2-character haohan enable
                    // submit, while a 1-character haohan disables it.
                    if (et_phone.getText().toString().length() == 11
                            && et_code.getText().toString().length() == 6
                            && et_haohan.getText().toString().length() > 1) {
                        tv_submit.setBackgroundResource(R.drawable.bg_radius_90_d1);
                        isOk = true;
                    } else {
                        tv_submit.setBackgroundResource(R.drawable.bg_radius_90_cc);
                        isOk = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            et_phone.addTextChangedListener(textWatcher);
            et_code.addTextChangedListener(textWatcher);
            et_haohan.addTextChangedListener(textWatcher);
        } else {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (et_phone.getText().toString().length() == 11
                            && et_code.getText().toString().length() == 6
                            && et_pwd.getText().toString().length() >= 6) {
                        tv_submit.setBackgroundResource(R.drawable.bg_register_y);
                        isOk = true;
                    } else {
                        tv_submit.setBackgroundResource(R.drawable.bg_register_n);
                        isOk = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            et_phone.addTextChangedListener(textWatcher);
            et_code.addTextChangedListener(textWatcher);
            et_pwd.addTextChangedListener(textWatcher);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        if (view == img_eye) {
            // Toggles between the two input types and moves the cursor to the end each time,
            // because changing the input type can reset the selection.
            if (img_eye.isSelected()) {
                img_eye.setSelected(false);
                img_eye.setImageResource(R.mipmap.ic_eye_b);
                et_pwd.setInputType(129);
                et_pwd.setSelection(et_pwd.getText().toString().length());
            } else {
                img_eye.setSelected(true);
                img_eye.setImageResource(R.mipmap.ic_eye_k);
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the text in plain.
                et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et_pwd.setSelection(et_pwd.getText().toString().length());
            }
        } else if (view == tv_submit) {
            // Blocks submission until the active watcher has accepted all three fields.
            if (!isOk) {
                return;
            }
            hideKeyBoard();
            if (mType == 2) {
                findPwd();
            } else {
                register();
            }
        } else if (view == tv_code) {//获取验证码
            String phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                et_phone.setError(WordUtil.getString(R.string.login_input_phone));
                et_phone.requestFocus();
                return;
            }
            if (!ValidatePhoneUtil.validateMobileNumber(phone)) {
                et_phone.setError(WordUtil.getString(R.string.login_phone_error));
                et_phone.requestFocus();
                return;
            }
            et_code.requestFocus();
            // A new code may be requested only once 60000 ms have passed since the last accepted
            // send. A tap 30 s after a send gives 30000 <= 60000 and shows the wait toast.
            if (System.currentTimeMillis() - mGetVerifyCodeTime > 1000 * 60) {
                getCode(phone, mType);
            } else {
                ToastUtil.show("短时间内不可重复发送，请稍后再试");
            }
        }else if (view == imgv_scan) {//扫一扫
            //检查相机权限，存储权限
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            };
            // The scanner opens only after the storage and camera permissions are granted.
            mProcessResultUtil.requestPermissions(permissions,
                    new Runnable() {
                        @Override
                        public void run() {
                            CaptureActivity2.forward2((Activity) mContext, null);
                        }
                    }
            );
        }
    }
    private void getCode(String phone, int type) {
        if (mCodeCallback == null) {
            mCodeCallback = new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // Only code 0 starts the send window and countdown. For any other code the
                    // server message is shown, and the next tap may retry at once.
                    if (code == 0) {
                        mGetVerifyCodeTime = System.currentTimeMillis();
                        startTime();
                        ToastUtil.show("验证码已发送");
                    } else {
                        ToastUtil.show(msg);
                    }
                }
            };
        }
        MainHttpUtil.getCode(phone, type, mCodeCallback);
    }

    private void startTime() {
        // No second countdown starts while one is still running, nor once the 60 s window has
        // already passed.
        if ((mTimerTask != null && !mTimerTask.ifDone()) || ((System.currentTimeMillis() - mGetVerifyCodeTime) >= 1000 * 60)) {
            return;
        }
        mTimerTask = TimerTask.create().setOnTime(new TimerTask.OnTimeListener() {
            @Override
            public void onTime(Object tick) {
                // Recomputed from the wall clock on each tick rather than counted down, so a
                // delayed tick still shows the right value.
                long cutTime = System.currentTimeMillis();
                if (cutTime - mGetVerifyCodeTime >= 1000 * 60) {
                    mTimerTask.stop();
                    tv_code.setText("获取验证码");
                } else {
                    // Integer division gives whole seconds left. At 12345 ms elapsed this is 60 -
                    // 12 = 48, and at 59999 ms it is 1.
                    tv_code.setText("重新获取" + String.valueOf(60 - (cutTime - mGetVerifyCodeTime) / 1000));
                }
            }
        });
        mTimerTask.start(100, -1);
    }

    private void findPwd() {
        if (mFindCallback == null) {
            mFindCallback = new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // The server message is shown whether or not the reset worked; the screen
                    // closes only on code 0.
                    ToastUtil.show(msg);
                    if (code == 0) {
                        finish();
                    }
                }
            };
        }
        // Phone, new password and code are all sent trimmed, although the watcher checked their
        // untrimmed lengths.
        MainHttpUtil.getFindPwd(et_phone.getText().toString().trim(), et_pwd.getText().toString().trim(), et_code.getText().toString().trim(), mFindCallback);
    }

    private void register() {
        String phone = et_phone.getText().toString().trim();
        String recommend = et_recommend.getText().toString().trim();
        String s_haohan = et_haohan.getText().toString().trim();
        // The dialog cannot be cancelled. It is dismissed on a failed reply, on a network error,
        // or after the user info arrives in getBaseUserInfo().
        progressDialog.showLoadDialog("请稍后...", false);
        if (mRegisterCallback == null) {
            mRegisterCallback = new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // A reply with code 0 but an empty info array is treated as a failure.
                    if (code == 0 && info.length > 0) {
                        JSONObject obj = JSON.parseObject(info[0]);
                        String uid = obj.getString("id");
                        String token = obj.getString("token");
                        // Login info is stored first because the push alias below reads the uid
                        // back from CommonAppConfig.
                        CommonAppConfig.getInstance().setLoginInfo(uid, token, true);
                        SpUtil.getInstance().setStringValue("login_user", obj.getString("user_login"));
                        SpUtil.getInstance().setStringValue("votes", obj.getString("votes"));

                        ImPushUtil.getInstance().setAlias(CommonAppConfig.getInstance().getUid());
                        MobclickAgent.onProfileSignIn(mLoginType, uid);
                        // LoginSuccessEvent is posted right away, before the user info request;
                        // RegisterSuccessEvent follows only once that request calls back.
                        EventBus.getDefault().post(new LoginSuccessEvent(uid));
                        getBaseUserInfo();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.show(msg);
                    }
                }

                @Override
                public void onError() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.show(R.string.load_failure);
                }
            };
        }
        MainHttpUtil.getRegister(phone, et_code.getText().toString().trim(), recommend, s_haohan, mRegisterCallback);
    }

    /**
     * 获取用户个人信息
     */
    private void getBaseUserInfo() {
        // Runs only after a successful registration. Its callback ends the flow by dismissing the
        // dialog, posting the event and closing the screen.
        MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
            @Override
            public void callback(UserBean bean) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                EventBus.getDefault().post(new RegisterSuccessEvent());
                finish();
            }
        });
    }

    //扫码
    @Override
    protected void onDestroy() {
        // The code countdown stops with the screen.
        if (mTimerTask != null) {
            mTimerTask.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner's results are handled. A cancelled scan or missing data is ignored.
        if (requestCode == CaptureActivity2.REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String code = data.getStringExtra("codedContent");
                // The recommend code is everything after "tuijiancode=", whose 12 characters are
                // skipped by start + 12. For example, "x?tuijiancode=AB12" fills the field with
                // "AB12".
                if (code.contains("tuijiancode")) {
                    int start = code.indexOf("tuijiancode=");
                    int end = code.length();
                    String recode = code.substring(start + 12, end);
                    et_recommend.setText(recode);
                } else {
                    // Scanned content without the marker leaves the recommend field unchanged.
                    ToastUtil.show("请扫描示例应用邀请码");
                }
            }
        }
    }
}
