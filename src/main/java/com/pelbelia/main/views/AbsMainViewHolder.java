package com.pelbelia.main.views;

import android.content.Context;
import android.view.ViewGroup;

import com.pelbelia.common.views.AbsViewHolder;

/**
 * A tab or page of a main screen: loads its data when shown.
 */
public abstract class AbsMainViewHolder extends AbsViewHolder {

    private boolean mFirstLoadData = true;
    protected boolean mShowed;

    public AbsMainViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public void loadData() {
    }

    /**
     * 只在第一次调用时返回true
     */
    protected boolean isFirstLoadData() {
        if (mFirstLoadData) {
            mFirstLoadData = false;
            return true;
        }
        return false;
    }

    /**
     * 当前是否是显示中的页面
     */
    public void setShowed(boolean showed) {
        mShowed = showed;
    }
}
