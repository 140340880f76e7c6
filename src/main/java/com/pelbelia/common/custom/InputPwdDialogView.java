/*
 * The Builder creates a password dialog from dialog_input_pwd. The type picks the label and
 * whether the amount gets a "¥" prefix, and the close button dismisses the dialog. The
 * PayPwdEditText gets the caller's OnTextFull, so the entered password reaches the caller. The
 * window is centred and asks for the soft keyboard to show, and once create has run, the Builder
 * keeps the text field in a public field.
 */
package com.pelbelia.common.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelbelia.common.R;

/**
 * 输入支付密码弹窗，由 Builder 创建：显示用途和金额，6 位密码输满后回调 OnTextFull
 */
public class InputPwdDialogView extends Dialog {

    private static final int TYPE_PAY = 1;//订单支付
    private static final int TYPE_CASH = 2;//提现
    private static final int TYPE_TRANSFER = 3;//积分转账

    public InputPwdDialogView(Context context) {
        super(context, R.style.dialog2);
    }

    public static class Builder {

        private Activity mContext;
        private PayPwdEditText.OnTextFull mOnTextFull;
        private String mAmount;
        private int mType;
        /**
         * Null until create() runs; it then holds the field of the most recently built dialog.
         */
        public PayPwdEditText editText;

        /**
         * @param amount 金额(积分转账时为积分数)
         * @param type   1 订单支付, 2 提现, 3 积分转账
         */
        public Builder(Activity context, PayPwdEditText.OnTextFull onTextFull, String amount, int type) {
            mContext = context;
            mOnTextFull = onTextFull;
            mAmount = amount;
            mType = type;
        }

        public InputPwdDialogView create() {
            // Each call to create builds a new dialog, so one Builder can be used again.
            final InputPwdDialogView dialog = new InputPwdDialogView(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_pwd, null);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            // Back can close the dialog, but a touch outside cannot.
            dialog.setCanceledOnTouchOutside(false);
            TextView tvType = view.findViewById(R.id.tv_type);
            TextView tvAmount = view.findViewById(R.id.tv_amount);
            // A null amount shows as empty text, so a payment then shows "¥" alone.
            String amount = mAmount == null ? "" : mAmount;
            switch (mType) {
                case TYPE_CASH:
                    tvType.setText("提现金额");
                    // An amount of "12.50" shows as "¥12.50"; transfers show the points with no
                    // sign.
                    tvAmount.setText("¥".concat(amount));
                    break;
                case TYPE_TRANSFER:
                    tvType.setText("转账积分");
                    tvAmount.setText(amount);
                    break;
                // Any type other than 2 or 3, including 1, gets the payment label.
                default:
                    tvType.setText("支付金额");
                    tvAmount.setText("¥".concat(amount));
                    break;
            }
            view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            editText = view.findViewById(R.id.et_pwd);
            editText.setOnTextFull(mOnTextFull);
            Window window = dialog.getWindow();
            // getWindow may return null, so gravity and input mode are set only when a window
            // exists.
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                // 弹出时打开数字键盘
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
            return dialog;
        }
    }
}
