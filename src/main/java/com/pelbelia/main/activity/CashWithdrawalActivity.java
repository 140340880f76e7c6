/*
 * Lets the user withdraw an amount limited by a balance, a fee ratio and a remaining daily count,
 * all fetched from the server. Each edit of the amount field runs initEdit, which checks the
 * amount against those values and sets canCash and the button background. Tapping the withdraw
 * button opens a payment-password dialog, but only when attempts remain and canCash is set. Once
 * the password is fully entered, mTextFull sends the amount, the password, mType and the launch
 * mode to the server. The server values are loaded in main and reloaded in onRestart and after a
 * matching OK activity result.
 */
package com.pelbelia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.InputPwdDialogView;
import com.pelbelia.common.custom.PayPwdEditText;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.video.utils.ProgressDiglogUtils;

public class CashWithdrawalActivity extends AbsActivity implements View.OnClickListener {
    /**
     * Compared in onActivityResult; a result under this code with RESULT_OK reloads the withdrawal
     * info.
     */
    private static int RequestCode = 54321;
    private FrameLayout fl_top;
    private TextView tv_account;
    private TextView tv_haveMoney;
    private TextView tv_serviceCharge;
    private TextView tv_withdrawal;
    private EditText et_input;
    private TextView tv_forget;
    private LinearLayout ll_1, ll_2, ll_type;
    private ImageView img_1, img_2;
    private TextView tv_1, tv_2;
    private TextView tv_type, tv_list;
    /**
     * Prefix of the balance label; the number from the server is appended to it.
     */
    private String strName = "可提取仓单值：";
    /**
     * Available balance from the server; it is 0 until initData succeeds.
     */
    private float haveMoney;
    /**
     * Cleared on every text change and set only after initEdit passes, so a click always reflects
     * the validation of the current input.
     */
    private boolean canCash = false;
    private InputPwdDialogView.Builder builder;
    /**
     * Withdrawal type sent with each request; it stays 0 in this screen.
     */
    private int mType = 0;
    /**
     * Read from the "mode" intent extra (default 0) and forwarded unchanged to the withdrawal
     * request.
     */
    private int mode;
    private TextView tv_hint;
    /**
     * Starts at 0, so until the info request succeeds, tapping withdraw reports that no attempts
     * are left.
     */
    private int sum = 0;//今日剩余次数
    /**
     * Fee as a fraction of the amount; it is 0 until loaded.
     */
    private float serviceCharge = 0;//今日手续费
    private ImageView img_icon;
    private InputPwdDialogView inputPwdDialogView;
    private ProgressDiglogUtils progressDiglogUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_withdrawal;
    }

    @Override
    protected void main() {
        setWindowStatusBarColor(this, R.color.color_d1);
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        inputPwdDialogView = new InputPwdDialogView(this);
        mode = getIntent().getIntExtra("mode", 0);
        initView();
        initData(mType);
    }

    private void initView() {
        fl_top = findViewById(R.id.fl_top);
        int statusbarHeight = ScreenDimenUtil.getInstance().getStatusBarHeight();
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) fl_top.getLayoutParams();
        relParams.setMargins(0, statusbarHeight, 0, 0);
        fl_top.setLayoutParams(relParams);
        tv_account = findViewById(R.id.tv_account);
        tv_haveMoney = findViewById(R.id.tv_haveMoney);
        tv_serviceCharge = findViewById(R.id.tv_serviceCharge);
        tv_withdrawal = findViewById(R.id.tv_withdrawal);
        et_input = findViewById(R.id.et_input);
        tv_forget = findViewById(R.id.tv_forget);
        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        img_1 = findViewById(R.id.img_1);
        img_2 = findViewById(R.id.img_2);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_type = findViewById(R.id.tv_type);
        img_icon = findViewById(R.id.img_icon);
        ll_type = findViewById(R.id.ll_type);
        tv_list = findViewById(R.id.tv_list);
        tv_hint = findViewById(R.id.tv_hint);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        tv_list.setOnClickListener(this);
        tv_withdrawal.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                canCash = false;
                // String.matches requires the whole text to match, so this fires only when the
                // field is exactly "0". It clears the field so the amount cannot start with zero.
                // Clearing re-enters this listener with empty text.
                if (et_input.getText().toString().matches("^0")) {
                    et_input.setText("");
                }
                initEdit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Invoked by the password field once every digit is entered. showDialog hands it to the
        // dialog builder, so it must be assigned here before any click can open the dialog.
        mTextFull = new PayPwdEditText.OnTextFull() {
            @Override
            public void onTextFull(String text) {
                // 这里是输入密码后，直接做操作
                inputPwdDialogView.dismiss();
                // After the dialog closes, the keyboard is toggled off. The amount currently in
                // the field is then sent together with the entered password.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                cashWithdrawal(et_input.getText().toString(), text);
            }
        };
        if (mode == 0) {
            tv_hint.setText(R.string.cash_withdraawal_hint1);
        } else {
            tv_hint.setText(R.string.cash_withdraawal_hint1);
        }
    }

    private void initEdit() {
        // Inputs shorter than two characters leave the fee text and the button as they were;
        // canCash is already false from the text listener.
        if (et_input.getText().toString().length() >= 2) {
            tv_serviceCharge.setText("0元");
            tv_withdrawal.setBackgroundResource(R.drawable.bg_radius_90_hint);
            // Amounts of three or more digits must pass two checks: amount plus amount times the
            // fee ratio must not exceed the balance, and the amount must be a multiple of 100.
            // E.g. input 200, ratio 0.01, balance 300 gives 200*0.01+200 = 202 ≤ 300 and 200 % 100
            // == 0, so the button is enabled, the fee shows 2.0 and canCash becomes true.
            if (et_input.getText().toString().length() >= 3) {
                if (Float.parseFloat(et_input.getText().toString()) * serviceCharge + Float.parseFloat(et_input.getText().toString()) <= haveMoney
                        && Integer.parseInt(et_input.getText().toString()) % 100 == 0) {
                    tv_withdrawal.setBackgroundResource(R.drawable.bg_radius_90_d1);
                    Float fee = (Float.parseFloat(et_input.getText().toString()) * serviceCharge);
                    tv_serviceCharge.setText(String.valueOf(fee));
                    canCash = true;
                } else {
                    // On failure the fee text is cleared and an error is shown on the field;
                    // canCash stays false.
                    tv_withdrawal.setBackgroundResource(R.drawable.bg_radius_90_hint);
                    tv_serviceCharge.setText("");
                    et_input.setError("手续费+提取仓单值不能超过可提取仓单值且为100的整数倍");
                }
            }
        }
    }

    private void initWallet() {
        if (et_input.getText().toString().length() >= 1 && !(Double.parseDouble(et_input.getText().toString()) < 100)) {
            canCash = true;
            tv_withdrawal.setBackgroundResource(R.drawable.bg_radius_90_d1);
            tv_serviceCharge.setText("免手续费");
        } else {
            canCash = false;
            tv_withdrawal.setBackgroundResource(R.drawable.bg_radius_90_hint);
        }
    }

    private void initData(int type) {
        // Only the success path is overridden here. On a non-zero code the server message is shown
        // and the screen closes.
        MainHttpUtil.getWithdrawalInfo(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // The first info element is a JSON object holding the balance, the remaining
                    // count and the fee ratio.
                    JSONObject obj = JSON.parseObject(info[0]);
                    haveMoney = obj.getFloat("money_same_day");//可提取仓单值
                    tv_haveMoney.setText(strName + haveMoney);
                    sum = obj.getInteger("sum");//今日剩余提现次数
                    serviceCharge = obj.getFloat("service_charge");//今日手续费比例

                } else {
                    ToastUtil.show(msg);
                    finish();
                }
            }
        });
    }

    private CharSequence textColor(String s) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(s);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FA6A3F")), strName.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the base class's canClick() returns false.
        if (!canClick()) {
            return;
        }
        if (v == tv_withdrawal) {
            // This check runs before canCash, so with no attempts left the count message appears
            // even for a valid amount.
            if (sum == 0) {
                ToastUtil.show("当前可提取次数为0，请明天再来");
                return;
            }
            if (canCash) {
                if (mode == 0) {
                    showDialog(et_input.getText().toString());
                } else {
                    showDialog(et_input.getText().toString());
                }
            } else {
                ToastUtil.show("不满足提取条件或规则");
            }
        } else if (v == tv_forget) {
            // Opens the password-reset web page, appending the stored uid and the sign from
            // getSign as query parameters.
            String h5Url = HtmlConfig.UPDATE_PWD_URL + "&uid=" + SpUtil.getInstance().getStringValue("uid") + "&sign=" + getSign();
            WebViewActivity.forward2(mContext, h5Url);
        } else if (v == tv_list) {
            CashListActivity.forward(mContext);
        }
    }

    private void cashWithdrawal(String money, String psw) {
        // A non-cancelable dialog covers the request until a callback dismisses it.
        progressDiglogUtils.showLoadDialog("请稍后...", false);
        MainHttpUtil.cashWithdrawal(money, psw, mType, mode, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                progressDiglogUtils.dismiss();
                // Code 0 reports RESULT_OK to the caller and closes the screen. Code 1020 shows
                // the server message and closes the screen. Any other code shows the message and
                // keeps the screen open for another try.
                if (code == 0) {
                    ToastUtil.show("提取成功！");
                    setResult(RESULT_OK);
                    finish();
                } else if (code == 1020) {
                    ToastUtil.show(msg);
                    finish();
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void onError() {
                super.onError();
                // A network failure dismisses the dialog but keeps the screen open, so the user
                // can retry.
                progressDiglogUtils.dismiss();
                ToastUtil.show("网络链接失败，请稍后再试！");
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the balance, count and fee when the user returns, e.g. from the password-reset
        // page.
        initData(mType);
    }

    private PayPwdEditText.OnTextFull mTextFull;

    private void showDialog(String amount) {
        // Each tap builds a new builder and dialog and replaces the field, so the dismiss call in
        // mTextFull closes the dialog that is currently shown. The amount is passed to the dialog.
        builder = new InputPwdDialogView.Builder(CashWithdrawalActivity.this, mTextFull, amount, 2);
        inputPwdDialogView = builder.create();
        inputPwdDialogView.show();
        // Focus moves to the builder's password field after the dialog is shown.
        builder.editText.requestFocus();
    }

    private String getSign() {
        // MD5 of the stored uid followed by a fixed suffix; used as the sign parameter of the
        // reset URL.
        return Encript.md5(SpUtil.getInstance().getStringValue("uid") + "SIGN_SALT_PLACEHOLDER");
    }

    private static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            // The color is set only on API 21 and above; any exception is printed and ignored, so
            // the screen still opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // This flag must be set for setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode) {
            if (resultCode == RESULT_OK) {
                initData(mType);
            }
        }
    }
}
