/*
 * Bottom share dialog with two platform buttons and a cancel button. Clicks are wired in
 * onActivityCreated, after the base class has inflated the layout. Each click dismisses the
 * dialog. Only the two platform buttons report a MobShareUtil type to the listener.
 */
package com.pelbelia.common.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelbelia.common.R;
import com.pelbelia.common.mob.MobShareUtil;

/**
 * 底部分享弹窗：点击平台后回调 ActionListener.onItemClick(平台 key) 并关闭
 */
public class CommonShareDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    private ActionListener mActionListener;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_common_share;
    }

    @Override
    protected void setWindowAttributes(Window window) {
        setBottomWindow(window);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist here because onCreateDialog runs before onActivityCreated.
        findViewById(R.id.btn_wx).setOnClickListener(this);
        findViewById(R.id.btn_wchat).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String type = null;
        if (id == R.id.btn_wx) {
            type = MobShareUtil.TYPE_WX;
        } else if (id == R.id.btn_wchat) {
            type = MobShareUtil.TYPE_WCHAT;
        }
        // Dismisses first for every button; the cancel button leaves type null, so it only closes.
        dismiss();
        if (type != null && mActionListener != null) {
            mActionListener.onItemClick(type);
        }
    }

    public interface ActionListener {
        void onItemClick(String type);
    }
}
