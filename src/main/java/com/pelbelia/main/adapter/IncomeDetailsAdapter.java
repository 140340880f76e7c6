/*
 * Binds income or wallet detail rows followed by one footer row. getItemCount adds one to the list
 * size, and getItemViewType marks the last position as the footer, whose text depends on isEnd. A
 * single Vh class serves both layouts: it looks up all four views and uses only those the inflated
 * layout contains.
 */
package com.pelbelia.main.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.main.R;
import com.pelbelia.main.bean.IncomeDetailsBean;

import java.util.List;

/**
 * 收益/钱包明细列表，数据之后多一行底部加载项。
 */
public class IncomeDetailsAdapter extends RecyclerView.Adapter<IncomeDetailsAdapter.Vh> {
    private static final int NORMAL_VIEW = 0;
    private static final int FOOT_VIEW = 1;
    private List<IncomeDetailsBean.DetailsData> mList;
    /**
     * 没有下一页时为 true，底部显示“没有更多数据了”
     */
    public boolean isEnd = false;
    /**
     * 1=红包明细，2=粉钻明细（数量后带“粉钻”）；钱包明细不设置
     */
    public int type = 0;

    public IncomeDetailsAdapter(List<IncomeDetailsBean.DetailsData> list) {
        mList = list;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (i == NORMAL_VIEW) {
            return new Vh(inflater.inflate(R.layout.item_income_details, viewGroup, false));
        } else {
            return new Vh(inflater.inflate(R.layout.view_foot, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Vh vh, int i) {
        if (getItemViewType(i) == NORMAL_VIEW) {
            vh.setData(mList.get(i));
        } else {
            // isEnd is read at bind time, so after changing it the adapter must be notified before
            // the footer text changes.
            vh.tv.setText(isEnd ? "没有更多数据了" : "加载中...");
        }
    }

    @Override
    public int getItemCount() {
        // With 3 entries the count is 4: positions 0 to 2 are data and position 3 is the footer.
        // An empty list still shows the footer alone.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == mList.size() ? FOOT_VIEW : NORMAL_VIEW;
    }

    class Vh extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_money;
        TextView tv;

        Vh(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv = itemView.findViewById(R.id.tv);
        }

        void setData(IncomeDetailsBean.DetailsData bean) {
            tv_title.setText(bean.title);
            tv_time.setText(bean.addtime);
            // A null amount becomes empty text, so the startsWith check below never sees null.
            // With type 2, "-5" is shown as "-5粉钻" and gets color_33 because it starts with a
            // minus sign.
            String money = bean.money == null ? "" : bean.money;
            tv_money.setText(type == 2 ? money + "粉钻" : money);
            // 收入红色，支出深色
            int color = money.startsWith("-") ? R.color.color_33 : R.color.color_d1;
            tv_money.setTextColor(itemView.getResources().getColor(color));
        }
    }
}
