/*
 * Generic RecyclerView adapter base that owns one mutable list of beans. refreshData replaces the
 * list (page 1), insertList appends to it (later pages) and notifies only the inserted range, and
 * clearData empties it. Subclasses supply the view holders and binding, and can throttle clicks
 * with canClick.
 */
package com.pelbelia.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.ClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the lists that CommonRefreshView pages: one list of beans, changed as pages arrive.
 * Subclasses call mOnItemClickListener themselves.
 */
public abstract class RefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<T> mList;
    protected LayoutInflater mInflater;
    protected OnItemClickListener<T> mOnItemClickListener;
    private final ClickUtil mClickUtil = new ClickUtil();

    public RefreshAdapter(Context context) {
        mContext = context;
        // Starts empty and is never null, so getItemCount works before the first page arrives.
        mList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The list itself, not a copy.
     */
    public List<T> getList() {
        // Changes made through this list are not seen by the adapter until the caller sends a
        // notify call.
        return mList;
    }

    /**
     * 第一页：替换全部数据
     */
    public void refreshData(List<T> list) {
        // A null list clears the adapter and leaves it empty.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 加载更多：追加到末尾
     */
    public void insertList(List<T> list) {
        // An empty or null page changes nothing and sends no notification.
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = getItemCount();
        mList.addAll(list);
        // start is the old size: 20 items plus a page of 10 notify positions 20 to 29 (start 20,
        // count 10).
        notifyItemRangeInserted(start, getItemCount() - start);
    }

    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    protected boolean canClick() {
        return mClickUtil.canClick();
    }
}
