/*
 * Shows square product images from a list of ImageBean, one item per entry, and loads each pic_url
 * with a default image on error. Item size and spacing are computed on each bind from the screen
 * width, so that three items share the width left after 80dp.
 */
package com.pelbelia.main.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.ScreenDimenUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.shop.bean.ImageBean;

import java.util.List;

public class ShopIndexActAdapter extends RecyclerView.Adapter<ShopIndexActAdapter.Vh> {

    private Context mContext;
    private List<ImageBean> mList;
    private int actType;

    public ShopIndexActAdapter(Context context, List<ImageBean> list, int actType) {
        mContext = context;
        mList = list;
        this.actType = actType;
    }

    @NonNull
    @Override
    public Vh onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop_index_act_goods, viewGroup, false);
        return new Vh(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Vh viewHolder, int i) {
        viewHolder.setData(i);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mList == null ? 0 : mList.size();
    }

    class Vh extends RecyclerView.ViewHolder {

        RoundedImageView img_goods;
        public Vh(View view) {
            super(view);
            img_goods = view.findViewById(R.id.img_goods);
        }

        void setData(int position) {
            ImageBean bean = mList.get(position);
            // The side is the screen width minus 80dp, split into three: on a 1080px screen at
            // density 3, (1080 - 240) / 3 = 280px per side.
            int width = (ScreenDimenUtil.getInstance().getScreenWdith() - DpUtil.dp2px(80)) / 3;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            // Every item except the last gets a 10dp right gap, so the first and middle branches
            // set the same margin. A list with a single item takes the first branch and keeps its
            // gap.
            if (position == 0) {
                layoutParams.setMargins(0, 0, DpUtil.dp2px(10), 0);
            } else if (position == mList.size() - 1) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, DpUtil.dp2px(10), 0);
            }
            img_goods.setLayoutParams(layoutParams);
            ImgLoader.displayWithError(mContext, bean.pic_url, img_goods, R.mipmap.ic_default);
        }
    }


}
