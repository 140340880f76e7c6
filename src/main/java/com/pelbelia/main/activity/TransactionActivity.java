/*
 * Transfers points to another user, who is identified by phone number. main() styles the submit
 * button, attaches a filter to the amount field and prepares mTextFull. Tapping submit opens a
 * password dialog; when the password is complete, the callback closes the dialog, hides the
 * keyboard and calls submit(). submit() validates the phone and amount, then posts a JSON
 * TransactionBean holding the hashed password, together with a time-based sign. It reports the
 * outcome in a dialog.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.custom.InputPwdDialogView;
import com.pelbelia.common.custom.PayPwdEditText;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.FocusedUtil;
import com.pelbelia.common.utils.MD5Util;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ValidatePhoneUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.TransactionBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.video.utils.ProgressDiglogUtils;

/** 积分转账 */
public class TransactionActivity extends AbsActivity implements View.OnClickListener {

    private ProgressDiglogUtils progressDiglogUtils;
    private InputPwdDialogView.Builder builder;
    private TextView tv_submit;
    /**
     * builder and this dialog are replaced by each showDialog() call. mTextFull reads this field
     * when it runs, so it dismisses the most recently shown dialog.
     */
    private InputPwdDialogView inputPwdDialogView;
    private PayPwdEditText.OnTextFull mTextFull;
    private EditText et_money,et_phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transaction;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        tv_submit = findViewById(R.id.tv_submit);
        ViewUtil.setDrawable(tv_submit, DpUtil.dp2px(5), ViewUtil.getColor(mContext, R.color.color_d1));
        FocusedUtil.buttonFill(tv_submit);
        et_money = findViewById(R.id.et_money);
        et_phone = findViewById(R.id.et_phone);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change to s fires this watcher again, so every branch makes one edit and
                // returns, leaving further corrections to the next pass.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // An amount that starts with the dot gets a leading zero: ".5" becomes "0.5".
                if (temp.startsWith(".") && posDot == 0) {
                    s.insert(0, "0");
                    return;
                }
                // A leading zero is dropped unless the dot follows it directly. "05" becomes "5"
                // and "00.5" (dot at 2) becomes "0.5", while "0.5" (dot at 1) is kept.
                if (temp.startsWith("0") && temp.length() > 1 && (posDot == -1 || posDot > 1)) {
                    s.delete(0, 1);
                    return;
                }

                if (posDot < 0) {
                    return;
                }
                // When more than two digits follow the dot, the digit at posDot+3 is removed, so
                // "1.234" becomes "1.23".
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                    return;
                }
            }
        });

        // This must run before any submit tap, because showDialog() passes mTextFull into the
        // builder.
        initPwdDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_submit) {
            // The amount text is passed to the password dialog as it stands; nothing is validated
            // until submit().
            showDialog(et_money.getText().toString());
        } else if (id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.tv_forget) {
            if (canClick()) {
                // Opens the password-reset page with the stored uid and its getSign() hash
                // appended as query parameters.
                String s = HtmlConfig.UPDATE_PWD_URL + "&uid=" + SpUtil.getInstance().getStringValue("uid") + "&sign=" + getSign();
                WebViewActivity.forward2(mContext, s);
            }
        }
    }

    private void submit(String pwd) {
        // The phone is checked first, then the amount; either failure sets an error on its field
        // and sends nothing. An amount that parses to zero, such as "0.00", counts as missing.
        if(!ValidatePhoneUtil.validateMobileNumber(et_phone.getText().toString())) {
            et_phone.setError("请输入正确的收款人手机号");
            return;
        }
        if(et_money.getText().toString().length()<1
                || Double.parseDouble(et_money.getText().toString()) == 0) {
            et_money.setError("请输入转账金额");
            return;
        }

        progressDiglogUtils.showLoadDialog("转账中...", true);
        TransactionBean bean = new TransactionBean();
        bean.code = "transjifen";
        TransactionBean.TransactionInfoBean transactionInfoBean = new TransactionBean.TransactionInfoBean();
        transactionInfoBean.userid = CommonAppConfig.getInstance().getUid();
        // The request body carries only the MD5 of the password; the amount and phone are sent as
        // typed.
        transactionInfoBean.password1 = MD5Util.getMD52(pwd);
        transactionInfoBean.jifennumber = et_money.getText().toString();
        transactionInfoBean.tomobile = et_phone.getText().toString();
        bean.data = transactionInfoBean;

        // The body is the Gson serialisation of bean, and the sign from getSign2() is passed
        // alongside it.
        MainHttpUtil.transaction(new Gson().toJson(bean), getSign2(), new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                progressDiglogUtils.dismiss();

                if(code == 0) {
                    DialogUitl.showSimpleDialog(mContext, "转账成功！", "继续转账", "返回", false, true, new DialogUitl.SimpleCallback2() {
                        @Override
                        public void onCancelClick() {
                            // The cancel callback clears both fields for another transfer; the
                            // confirm callback leaves the screen through onBackPressed().
                            et_phone.setText("");
                            et_money.setText("");
                        }

                        @Override
                        public void onConfirmClick(Dialog dialog, String content) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                } else {
                    // A non-zero code shows the server's msg in a dialog with a single button.
                    DialogUitl.showSimpleDialog(mContext, msg, null, "知道了", true, true, new DialogUitl.SimpleCallback() {
                        @Override
                        public void onConfirmClick(Dialog dialog, String content) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onError() {
                super.onError();
                progressDiglogUtils.dismiss();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    //展示输入密码弹窗
    private void showDialog(String s) {
        //输入支付密码
        builder = new InputPwdDialogView.Builder(this,
                mTextFull, s, 3);

        inputPwdDialogView = builder.create();
        inputPwdDialogView.show();
        builder.editText.requestFocus();
    }

    //初始化密码弹窗
    private void initPwdDialog() {
        inputPwdDialogView = new InputPwdDialogView(this);
        // Runs once the password field is full. It dismisses the current dialog, toggles the soft
        // keyboard with HIDE_NOT_ALWAYS so it hides, then submits the entered password.
        mTextFull = password -> {
            inputPwdDialogView.dismiss(); //密码输入完成后，关闭dialog

            InputMethodManager mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            submit(password);
        };
    }

    // MD5加密sign
    private String getSign() {
        // Uses the same scheme as the task center's sign, but keyed by the stored "uid".
        String userId = SpUtil.getInstance().getStringValue("uid");
        return Encript.md5(userId + "SIGN_SALT_PLACEHOLDER");
    }

    public String getSign2() {
        // The timestamp is in whole seconds since the epoch: at 1234567 ms the hashed text starts
        // with "1234", so the sign changes once per second.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000L);
        return MD5Util.getMD52(timestamp + "SIGN_SALT_PLACEHOLDER");
    }

    @Override
    public void onBackPressed() {
        // Every exit through back reports RESULT_OK to the caller, including the exit after a
        // successful transfer.
        setResult(TransactionActivity.RESULT_OK);
        super.onBackPressed();
    }
}
