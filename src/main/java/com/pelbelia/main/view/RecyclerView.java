/*
 * Wraps the support RecyclerView so that callers supply only an item count and a fill callback.
 * setAdapter() installs an adapter whose every item is an empty FrameLayout, and binding hands
 * that container with its position to GetView. The adapter reads mGetItemCount and mGetView on
 * each call, so they may be set before or after setAdapter, but a later change needs
 * notifyDataSetChanged().
 */
package com.pelbelia.main.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 简化的列表：每一项是一个可复用的 FrameLayout 容器，内容由 GetView 填充
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public interface GetItemCount {
        int getItemCount();
    }

    public interface GetView {
        void getView(Context context, ViewGroup parent, int position);
    }

    private GetItemCount mGetItemCount;
    private GetView mGetView;
    private boolean mHorizontal;

    public RecyclerView(@NonNull Context context) {
        super(context);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param orientation 0 横向, 1 纵向
     */
    public void setLinearLayout(int orientation) {
        // The int goes straight to LinearLayoutManager, whose HORIZONTAL is 0 and VERTICAL is 1;
        // items are never reversed.
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
    }

    /**
     * 横向滑动时不让外层拦截触摸
     */
    public void modeHorizontal(boolean horizontal) {
        mHorizontal = horizontal;
    }

    public void setGetItemCount(GetItemCount getItemCount) {
        mGetItemCount = getItemCount;
    }

    public void setGetView(GetView getView) {
        mGetView = getView;
    }

    public void setAdapter() {
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Every position shares one view type, so any container may be rebound to another
                // position.
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(container) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                if (mGetView != null) {
                    // The container is recycled and is not emptied here, so GetView must replace
                    // whatever an earlier position left in it.
                    mGetView.getView(getContext(), (ViewGroup) holder.itemView, position);
                }
            }

            @Override
            public int getItemCount() {
                return mGetItemCount == null ? 0 : mGetItemCount.getItemCount();
            }
        });
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is made on each down so it covers each new gesture; the parent then stops
        // intercepting that gesture's moves.
        if (mHorizontal && ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
