/*
 * Binds withdrawal records from the base class's list into item_cash_list rows. RecyclerView calls
 * the payload-aware onBindViewHolder, which passes the first payload (or null) to Vh.setData.
 * setData fills the row only on a full bind with no payload, so a partial update that carries a
 * payload leaves the row as it was. The record's state picks the sign, colour and status text
 * shown for the amount.
 */
package com.pelbelia.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.main.R;
import com.pelbelia.main.bean.CashListBean;

import java.util.List;

public class CashListAdapter extends RefreshAdapter<CashListBean> {
    /**
     * Kept so colour resources can be resolved while binding.
     */
    private Context mContext;

    public CashListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new Vh(mInflater.inflate(R.layout.item_cash_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i, @NonNull List payloads) {
        // Only the first payload is looked at; an empty payload list means a full rebind and gives
        // null.
        Object payload = payloads.size() > 0 ? payloads.get(0) : null;
        ((Vh) viewHolder).setData(mList.get(i), i, payload);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    // 绑定逻辑在带 payloads 的重载中处理
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }


    class Vh extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_order;
        TextView tv_time;
        TextView tv_money;
        TextView tv_state;

        public Vh(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_order = (TextView) itemView.findViewById(R.id.tv_order);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);

        }

        /**
         * Does nothing at all when payloads is non-null.
         */
        void setData(CashListBean bean, int position, Object payloads) {
            if (payloads == null) {
                tv_name.setText("仓单值提取");
                // Prefixes the order number with a fixed label; concat throws if getOut_biz_no
                // returns null.
                tv_order.setText("交易单号：".concat(bean.getOut_biz_no()));
                tv_time.setText(bean.getAddtime());

                // States 0 and 1 show the amount as a debit with "-", and state 2 shows it as
                // returned with "+"; e.g. state 2 with amount "50" gives "+50". Any other state
                // leaves tv_money and tv_state with the text and colour the recycled view already
                // had.
                if (bean.getState() == 0) {
                    tv_money.setTextColor(mContext.getResources().getColor(R.color.color_fe));
                    tv_state.setTextColor(mContext.getResources().getColor(R.color.color_fe));
                    tv_money.setText("-".concat(bean.getAmount()));
                    tv_state.setText("处理中");
                } else if (bean.getState() == 1) {
                    tv_money.setTextColor(mContext.getResources().getColor(R.color.color_d1));
                    tv_state.setTextColor(mContext.getResources().getColor(R.color.color_d1));
                    tv_money.setText("-".concat(bean.getAmount()));
                    tv_state.setText("提取成功");
                } else if (bean.getState() == 2) {
                    tv_money.setTextColor(mContext.getResources().getColor(R.color.color_ed));
                    tv_state.setTextColor(mContext.getResources().getColor(R.color.color_ed));
                    tv_money.setText("+".concat(bean.getAmount()));
                    tv_state.setText("提取已退回");
                }

            }
        }

    }

}
