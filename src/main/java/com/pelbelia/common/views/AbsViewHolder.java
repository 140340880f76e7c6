/*
 * Base for a self-contained piece of UI. Subclasses supply a layout id and init(), and may read
 * constructor arguments in processArguments before inflation. The view is not attached until
 * addToParent, and the lifecycle methods are empty hooks for subclasses to override.
 */
package com.pelbelia.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.ClickUtil;

/**
 * A piece of a screen with its own layout, built in the constructor: arguments, layout, then
 * init(). Once subscribed it gets the host AbsActivity's lifecycle.
 */
public abstract class AbsViewHolder {

    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mContentView;
    private final ClickUtil mClickUtil = new ClickUtil();

    public AbsViewHolder(Context context, ViewGroup parentView, Object... args) {
        mContext = context;
        mParentView = parentView;
        // Runs from the base constructor, before inflation and init(). Subclass fields with
        // initializers have therefore not been assigned yet when it runs.
        processArguments(args);
        // With attachToRoot false, the view gets layout params generated by the parent but stays
        // detached.
        mContentView = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        init();
    }

    protected void processArguments(Object... args) {
    }

    protected abstract int getLayoutId();

    public abstract void init();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    /**
     * 把布局添加到parentView
     */
    public void addToParent() {
        // The getParent check makes repeated calls harmless, where a second addView would throw
        // for a view that already has a parent.
        if (mParentView != null && mContentView.getParent() == null) {
            mParentView.addView(mContentView);
        }
    }

    /**
     * 接收宿主AbsActivity的生命周期
     */
    public void subscribeActivityLifeCycle() {
        if (mContext instanceof AbsActivity) {
            ((AbsActivity) mContext).addLifeCycleListener(this);
        }
    }

    protected boolean canClick() {
        return mClickUtil.canClick();
    }

    public void release() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onReStart() {
    }

    public void onDestroy() {
    }
}
