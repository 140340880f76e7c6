/*
 * Every click first validates the phone. It then either requests a bind code or submits the phone,
 * code and invitation code together with the uid and token it received. A successful bind saves
 * the returned login, refreshes the user's base info, and only then posts LoginSuccessEvent and
 * closes. onDestroy stops the countdown and cancels the bind request.
 */
package com.pelbelia.main.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.interfaces.CommonCallback;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 第三方登录的账号没有手机号时在这里绑定，绑定成功后才完成登录。
 * 由 WxLoginActivity 打开，extras：uid、token、userLogin、votes、isNew（"1" 新用户）、invitation_code
 */
public class BindPhoneActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Passed to MainHttpUtil.getCode as the code type for this screen.
     */
    private static final int CODE_TYPE_BIND = 3;

    private EditText et_phone;
    private EditText et_code;
    private EditText et_recommend;
    private TextView tv_code;
    private String mUid;
    private String mToken;
    /**
     * Wall-clock time of the last successful code send; the countdown is measured from it.
     */
    private long mGetCodeTime;
    private TimerTask mTimerTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void main() {
        setTitle("绑定手机号");
        Intent intent = getIntent();
        mUid = intent.getStringExtra("uid");
        mToken = intent.getStringExtra("token");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_recommend = (EditText) findViewById(R.id.et_recommend);
        tv_code = (TextView) findViewById(R.id.tv_code);
        // 新用户可填邀请码，服务器给出的邀请码预先填好
        if ("1".equals(intent.getStringExtra("isNew"))) {
            findViewById(R.id.ll_recommend).setVisibility(View.VISIBLE);
            et_recommend.setText(intent.getStringExtra("invitation_code"));
        }
        tv_code.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons need a valid phone first, and a null result stops either action.
        String phone = LoginActivity.checkedPhone(et_phone);
        if (phone == null) {
            return;
        }
        if (view.getId() == R.id.tv_code) {
            // A new code is only requested when no countdown exists or the last one has finished.
            if (mTimerTask == null || mTimerTask.ifDone()) {
                getCode(phone);
            }
        } else if (view.getId() == R.id.tv_submit) {
            String code = et_code.getText().toString().trim();
            // Only the length is checked locally. For example, "12345" is rejected before any
            // request is made.
            if (code.length() != 6) {
                et_code.setError("请输入6位验证码");
                et_code.requestFocus();
                return;
            }
            if (canClick()) {
                bind(phone, code);
            }
        }
    }

    private void getCode(String phone) {
        et_code.requestFocus();
        MainHttpUtil.getCode(phone, CODE_TYPE_BIND, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // The countdown starts only when the server returns code 0, so a failed send can
                // be retried at once.
                if (code == 0) {
                    ToastUtil.show("验证码已发送");
                    startTime();
                } else {
                    ToastUtil.show(msg);
                }
            }
        });
    }

    /**
     * 60秒内不能重新获取
     */
    private void startTime() {
        mGetCodeTime = System.currentTimeMillis();
        tv_code.setText("重新获取60");
        mTimerTask = TimerTask.create().setOnTime(new TimerTask.OnTimeListener() {
            @Override
            public void onTime(Object tick) {
                // Computed from elapsed time rather than by counting ticks, so late ticks cannot
                // drift it. For example, 61.5 s after sending, 60 - 61 = -1 ends the countdown.
                long left = 60 - (System.currentTimeMillis() - mGetCodeTime) / 1000;
                if (left <= 0) {
                    mTimerTask.stop();
                    tv_code.setText("获取验证码");
                } else {
                    tv_code.setText("重新获取" + left);
                }
            }
        });
        mTimerTask.start(1000, -1);
    }

    private void bind(String phone, String code) {
        hideKeyBoard();
        MainHttpUtil.bindPhone(mUid, mToken, phone, code, et_recommend.getText().toString().trim(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                // info[0] holds the login JSON. A code-0 reply with empty info is handled like a
                // failure and shows msg.
                if (code == 0 && info.length > 0) {
                    final String uid = LoginActivity.saveLoginInfo(JSON.parseObject(info[0]), "wx");
                    MainHttpUtil.getBaseInfo(new CommonCallback<UserBean>() {
                        @Override
                        public void callback(UserBean bean) {
                            // The event carries the value saveLoginInfo returned, and it is posted
                            // only after the base info callback runs.
                            EventBus.getDefault().post(new LoginSuccessEvent(uid));
                            finish();
                        }
                    });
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

    @Override
    protected void onDestroy() {
        // Stops the countdown so its listener no longer writes to tv_code after the screen is
        // gone.
        if (mTimerTask != null) {
            mTimerTask.stop();
        }
        // Cancels any bind request still in flight under the "bindPhone" tag.
        MainHttpUtil.cancel("bindPhone");
        super.onDestroy();
    }
}
