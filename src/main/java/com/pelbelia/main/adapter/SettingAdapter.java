/*
 * Binds a list of SettingBean rows into RecyclerView items that all come from one layout with a
 * name, an optional right-hand text and an arrow. The row with id 16 shows the version string and
 * the row with id 18 shows the cache string. Any other row, or one of these two when its string is
 * null, shows the arrow instead. Clicks go through one listener made in the constructor, which
 * reads the row position from the item view's tag, set at bind time, and passes the bean and
 * position to the OnItemClickListener if one is set.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.SettingBean;

import java.util.List;

/**
 * 设置列表：检查更新一行显示版本号，清除缓存一行显示缓存大小，其余显示箭头
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Vh> {

    /**
     * Compared with SettingBean.getId() in setData, so these values must match the ids the
     * settings list is built with.
     */
    private static final int ID_CHECK_UPDATE = 16;
    private static final int ID_CLEAR_CACHE = 18;

    private List<SettingBean> mList;
    private LayoutInflater mInflater;
    private String mVersionString;
    private String mCacheString;
    private OnItemClickListener<SettingBean> mOnItemClickListener;
    /**
     * One listener is shared by every item view, so binding never creates a new listener.
     */
    private View.OnClickListener mOnClickListener;

    public SettingAdapter(Context context, List<SettingBean> list, String version, String cache) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mVersionString = version;
        mCacheString = cache;
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the position that setData wrote on the last bind of this view.
                int position = (int) v.getTag();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mList.get(position), position);
                }
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener<SettingBean> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Only replaces the stored string; a row already on screen shows the new value after the
     * caller notifies the adapter and the row is rebound.
     */
    public void setCacheString(String cacheString) {
        mCacheString = cacheString;
    }

    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(Vh vh, int position) {
        vh.setData(mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        TextView mName;
        TextView mText;
        ImageView mArrow;

        Vh(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mText = itemView.findViewById(R.id.text);
            mArrow = itemView.findViewById(R.id.arrow);
            itemView.setOnClickListener(mOnClickListener);
        }

        void setData(SettingBean bean, int position) {
            itemView.setTag(position);
            mName.setText(bean.getName());
            String text = null;
            if (bean.getId() == ID_CHECK_UPDATE) {
                text = mVersionString;
            } else if (bean.getId() == ID_CLEAR_CACHE) {
                text = mCacheString;
            }
            // A null text hides the text view and shows the arrow; an empty string still counts as
            // text and hides the arrow.
            if (text != null) {
                mText.setText(text);
                mText.setVisibility(View.VISIBLE);
                mArrow.setVisibility(View.GONE);
            } else {
                mText.setVisibility(View.GONE);
                mArrow.setVisibility(View.VISIBLE);
            }
        }
    }
}
