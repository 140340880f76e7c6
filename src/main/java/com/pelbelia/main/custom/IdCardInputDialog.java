/*
 * Dialog that fills in an ID card number passed in its arguments. On save it normalizes the input,
 * checks its length and form, and hands it to the OnSaveCallback. Cancel only dismisses. When a
 * callback is set, save does not dismiss, so the callback decides when to close; without one, a
 * valid save just closes the dialog.
 */
package com.pelbelia.main.custom;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.main.R;

/**
 * 填写身份证号（跨境商品下单）
 */
public class IdCardInputDialog extends AbsDialogFragment {

    private static final String KEY_ID_CARD = "idCard";

    private EditText et_idCard;
    private OnSaveCallback mOnSaveCallback;

    /**
     * Lets the framework recreate the fragment; the number set by the other constructor then comes
     * back from the saved arguments.
     */
    public IdCardInputDialog() {
    }

    /**
     * @param idCardNum 已填的身份证号，可为null
     */
    public IdCardInputDialog(String idCardNum) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID_CARD, idCardNum);
        setArguments(bundle);
    }

    public void setOnSaveCallback(OnSaveCallback callback) {
        mOnSaveCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_id_card_input;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        et_idCard = findViewById(R.id.et_idCard);
        // Arguments are null when only the no-arg constructor was used.
        String idCard = getArguments() == null ? null : getArguments().getString(KEY_ID_CARD);
        if (!TextUtils.isEmpty(idCard)) {
            et_idCard.setText(idCard);
            et_idCard.setSelection(idCard.length());
        }
        // Cancel closes the dialog without calling the callback.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed and upper-cased so a trailing lowercase x passes, e.g. a 17-digit number
        // followed by "x" ends with "X".
        String idCard = et_idCard.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show("请输入身份证号");
            return;
        }
        // 15位全数字，或18位（最后一位可为X）
        if (!idCard.matches("\\d{15}|\\d{17}[\\dX]")) {
            ToastUtil.show("请输入正确的身份证号");
            return;
        }
        // Invalid input returns before this point, so the callback only ever gets a 15- or
        // 18-character upper-case value.
        if (mOnSaveCallback != null) {
            mOnSaveCallback.onSave(this, idCard);
        } else {
            dismiss();
        }
    }

    public interface OnSaveCallback {
        void onSave(IdCardInputDialog dialog, String idCard);
    }
}
