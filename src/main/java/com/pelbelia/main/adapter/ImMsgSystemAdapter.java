/*
 * Shows system messages as rows of title, content and time, and hides the divider under the last
 * row. It also offers getSign2, which builds a signature from the user id stored through SpUtil.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.ImMsgSystemBean;
import com.pelbelia.main.utils.Encript;

public class ImMsgSystemAdapter extends RefreshAdapter<ImMsgSystemBean> {

    public ImMsgSystemAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new Vh(mInflater.inflate(R.layout.item_im_msg_system, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((Vh) viewHolder).setData(mList.get(i), i);
    }

    class Vh extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mContent;
        TextView mTime;
        View mLine;

        public Vh(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mContent = (TextView) itemView.findViewById(R.id.content);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mLine = itemView.findViewById(R.id.line);
        }

        /**
         * On the final position the divider becomes INVISIBLE rather than GONE, so the row keeps
         * its height; with 5 items, position 4 hides it and positions 0–3 show it. The else branch
         * must restore it because holders are recycled between positions, and visibility is only
         * set when it differs.
         */
        void setData(ImMsgSystemBean bean, int position) {
            mTitle.setText(bean.getTitle());
            mContent.setText(bean.getContent());
            mTime.setText(bean.getAddTime());
            if (position == getItemCount() - 1) {
                if (mLine.getVisibility() == View.VISIBLE) {
                    mLine.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mLine.getVisibility() != View.VISIBLE) {
                    mLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    //用户uid加盐后的MD5签名
    public String getSign2() {
        // Reads "uid" from SpUtil, appends a fixed salt string and passes the result to
        // Encript.md5, so the value changes whenever the stored uid changes.
        return Encript.md5(SpUtil.getInstance().getStringValue("uid") + "YOUR_SIGN_SALT");
    }


}
