/*
 * Shows the protocol dialog layout and closes it when the confirm text is tapped; it records no
 * acceptance and has no callback.
 */
package com.pelbelia.main.custom;

import android.os.Bundle;

import com.pelbelia.common.dialog.AbsDialogFragment;
import com.pelbelia.main.R;

/**
 * 开播协议，点“我已阅读并同意”关闭
 */
public class XieyiDialog extends AbsDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_xieyi;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
    }
}
