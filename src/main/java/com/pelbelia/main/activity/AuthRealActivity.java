/*
 * Real-name verification screen. main() shows a loading dialog and fetches any existing record;
 * the reply's status decides which fields are locked, the labels and the button look. A text
 * watcher enables submitting once name and number are long enough. Submitting asks for
 * confirmation, sends the fields with the chosen document type, marks the cached user as verified
 * and closes. Back is refused while status is still -1.
 */
package com.pelbelia.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.DialogUitl;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.video.utils.ProgressDiglogUtils;

/**
 * 实名认证
 */

public class AuthRealActivity extends AbsActivity implements View.OnClickListener {


    private LinearLayout ll_root;
    private ProgressDiglogUtils progressDialog;
    /**
     * Handles the initial fetch; it is built once in main().
     */
    private HttpCallback getCallBack;
    private HttpCallback submitCallBack;
    private TextView tv_submit, tv_reason;
    private EditText et_name, et_idCard, et_alipay;
    /**
     * Set only by the text watcher; the submit listener ignores taps while it is false.
     */
    private boolean isOk = false;
    private int status = -1;  //-1需要填写认证信息，0：审核中，1：审核通过，2：审核失败
    private ImageView img_1, img_2, img_3;
    private TextView tv_1, tv_2, tv_3;
    /**
     * Starts at 0 but main() sets it to 1 through initAuthType before any server reply arrives.
     */
    private int mType = 0; //1：身份证，2：港澳台身份证，3：护照
    private LinearLayout ll_type;
    private TextView tv_numName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_real;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.color_d1);
        progressDialog = new ProgressDiglogUtils(this);
        ll_root = findViewById(R.id.ll_root);
        tv_submit = findViewById(R.id.tv_submit);
        tv_reason = findViewById(R.id.tv_reason);
        et_name = findViewById(R.id.et_name);
        et_idCard = findViewById(R.id.et_idCard);
        et_alipay = findViewById(R.id.et_alipay);
        tv_numName = findViewById(R.id.tv_numName);
        // Default prompt, replaced when the server reply sets a status-specific message.
        tv_reason.setText("为了保障您的权益，请先进行实名认证");
        initEdit();

        initTypeView();
        // Preselects type 1 so the form has a valid type even if the server never answers.
        initAuthType(1);


        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOk) return;
                String msg = "真实姓名：".concat(et_name.getText().toString().trim())
                        .concat("\n证件号码：").concat(et_idCard.getText().toString().trim());
                // The confirm button runs submit() and then dismisses the dialog; cancelling sends
                // nothing.
                DialogUitl.showSimpleDialog(mContext, "认证信息", msg, "取消", "提交", true, true, new DialogUitl.SimpleCallback() {
                    @Override
                    public void onConfirmClick(Dialog dialog, String content) {
                        submit();
                        dialog.dismiss();
                    }
                });
            }
        });

        // Both callbacks of the fetch dismiss this dialog when they finish.
        progressDialog.showLoadDialog("请稍后...", false);
        getCallBack = new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The form becomes visible on any server reply code, not only on success.
                ll_root.setVisibility(View.VISIBLE);
                if (code == 0) {
                    JSONObject obj = JSONObject.parseObject(info[0]);
                    // status and document_type come from info[0]. initAuthType then highlights the
                    // stored type and sets mType to it.
                    status = obj.getInteger("status");
                    mType = obj.getInteger("document_type");
                    initAuthType(mType);
                    // Statuses 0 and 1 lock all fields and hide the type chooser. Status 2 shows
                    // the chooser and locks only the name. Any other value leaves the form as it
                    // is.
                    switch (status) {
                        case 0:
                        case 1:
                            ll_type.setVisibility(View.GONE);
                            et_alipay.setEnabled(false);
                            et_idCard.setEnabled(false);
                            et_name.setEnabled(false);
                            // Each setText fires the text watcher, so isOk and the button
                            // background are recomputed from the filled values.
                            et_name.setText(obj.getString("real_name"));
                            et_idCard.setText(obj.getString("cer_no"));
                            et_alipay.setText(obj.getString("zfb_mobile"));
                            // Makes taps on the button stop reaching its click listener for
                            // statuses 0 and 1.
                            tv_submit.setClickable(false);
                            // The backgrounds are set after the texts, so they replace whatever
                            // the watcher chose.
                            if (status == 0) {
                                tv_submit.setText("审核中");
                                tv_reason.setText("认证信息审核中...");
                                tv_submit.setBackgroundResource(R.drawable.bg_register_n);
                            } else if (status == 1) {
                                tv_submit.setText("审核通过");
                                tv_reason.setText("您的认证信息已通过审核！");
                                tv_submit.setBackgroundResource(R.drawable.bg_register_y);
                            }
                            break;
                        case 2:  //审核失败
                            ll_type.setVisibility(View.VISIBLE);
                            et_name.setText(obj.getString("real_name"));
                            et_idCard.setText(obj.getString("cer_no"));
                            et_alipay.setText(obj.getString("zfb_mobile"));
                            tv_submit.setText("审核失败");
                            tv_reason.setText(obj.getString("reason"));
                            // isOk still follows the filled texts, so after a failed review the
                            // user can edit the number and tap to submit again.
                            tv_submit.setBackgroundResource(R.drawable.bg_register_n);
                            et_name.setEnabled(false);
                            break;
                    }
                } else if (code == 1002) {
                    tv_reason.setText("为了保障您的权益，请填写您的实名信息！");
                }
            }

            @Override
            public void onError() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On error the status remains -1, which would keep back refused, so the screen
                // closes and can be opened again to retry.
                ToastUtil.show("数据异常！请返回重试或者联系平台");
                finish();
            }
        };
        MainHttpUtil.getRealAuth(getCallBack);
    }

    /**
     * 初始化 证件类型控件
     */
    private void initTypeView() {
        img_1 = findViewById(R.id.img_1);
        img_2 = findViewById(R.id.img_2);
        img_3 = findViewById(R.id.img_3);

        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);

        ll_type = findViewById(R.id.ll_type);
    }

    /**
     * 选择认证类型
     *
     * @param type 1：身份证，2：港澳台身份证，3：护照
     */
    private void initAuthType(int type) {
        // All three options are reset to gray and unselected before one is highlighted. A type
        // outside 1 to 3 leaves everything gray and the number label unchanged, but it is still
        // stored in mType.
        mType = type;
        int gray = ViewUtil.getColor(mContext, R.color.color_99);
        int dark = ViewUtil.getColor(mContext, R.color.color_33);
        tv_1.setTextColor(gray);
        tv_2.setTextColor(gray);
        tv_3.setTextColor(gray);

        img_1.setSelected(false);
        img_2.setSelected(false);
        img_3.setSelected(false);
        // 1：身份证，2：港澳台身份证，3：护照
        switch (type) {
            case 1:
                tv_1.setTextColor(dark);
                img_1.setSelected(true);
                tv_numName.setText("身份证号：");
                break;
            case 2:
                tv_2.setTextColor(dark);
                img_2.setSelected(true);
                tv_numName.setText("港澳台身份证号：");
                break;
            case 3:
                tv_3.setTextColor(dark);
                img_3.setSelected(true);
                tv_numName.setText("护照号码：");
                break;
        }
    }

    /**
     * 提交实名认证
     */
    private void submit() {
        // Reuses the loading dialog if it is already showing, so two dialogs are never stacked.
        if (!progressDialog.isShowing()) {
            progressDialog.showLoadDialog("请稍后...", false);
        }
        // Built lazily on the first submit and reused for later attempts.
        if (submitCallBack == null) {
            submitCallBack = new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (code == 0) {
                        et_alipay.setEnabled(false);
                        et_idCard.setEnabled(false);
                        et_name.setEnabled(false);
                        // status becomes 1, so back is no longer refused. The cached user bean is
                        // marked verified without a refetch.
                        status = 1;
                        CommonAppConfig.getInstance().getUserBean().setIs_auth(1);
                        ToastUtil.show("认证信息提交成功！");
                        finish();
                    } else {
                        ToastUtil.show(msg);
                    }
                }


                @Override
                public void onError() {
                    super.onError();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            };
        }
        // Sends trimmed values in the order number, alipay, name, then the constant 1 and mType.
        MainHttpUtil.submitRealAuth(et_idCard.getText().toString().trim(), et_alipay.getText().toString().trim(),
                et_name.getText().toString().trim(), 1, mType, submitCallBack);
    }

    /**
     * 初始化控件监听
     */
    private void initEdit() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requires at least 2 characters of name and 6 of number. The lengths are
                // untrimmed, so a name of two spaces passes even though submit() trims it to
                // empty.
                if (et_name.getText().toString().length() > 1 && et_idCard.getText().toString().length() > 5) {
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

        // Only name and number are watched; the alipay field never affects isOk.
        et_name.addTextChangedListener(watcher);
        et_idCard.addTextChangedListener(watcher);

    }

    public static void forward(Context context) {
        context.startActivity(new Intent(context, AuthRealActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Status -1 means no verification exists yet. btn_back also routes here, so both exits are
        // blocked.
        if (status == -1) {
            ToastUtil.show("为了保障您的权益，请先进行实名认证");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Type rows re-run initAuthType, changing mType and the number label for the next submit.
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.ll_1) {
            initAuthType(1);
        } else if (id == R.id.ll_2) {
            initAuthType(2);
        } else if (id == R.id.ll_3) {
            initAuthType(3);
        }
    }
}
