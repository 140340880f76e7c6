/*
 * Shows the goods of one shop category: the title comes from the "TypeName" extra, and a
 * ShopTypeViewHolder placed in fl_root loads the list for the "TypeId" extra, which defaults to 0.
 */
package com.pelbelia.main.shop;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.views.ShopTypeViewHolder;

public class ShopTypeActivity extends AbsActivity {
    private TextView tv_title;
    private ShopTypeViewHolder shopTypeViewHolder;
    private RelativeLayout rl_top;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_type;
    }

    @Override
    protected void main() {
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // The bar height is 45dp plus the status bar height, so the title area sits below the
        // status bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,DpUtil.dp2px(45) + StatusBarUtil.getStatusBarHeight(mContext)
        );
        rl_top.setLayoutParams(params);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("TypeName"));

        // The holder is attached, subscribed to the lifecycle, and given the type id before
        // loadData, so the request uses that id.
        shopTypeViewHolder = new ShopTypeViewHolder(mContext, (ViewGroup) findViewById(R.id.fl_root));
        shopTypeViewHolder.addToParent();
        shopTypeViewHolder.subscribeActivityLifeCycle();
        shopTypeViewHolder.setTypeId(getIntent().getIntExtra("TypeId",0));
        shopTypeViewHolder.loadData();
    }
}
