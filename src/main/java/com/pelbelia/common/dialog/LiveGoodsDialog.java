/*
 * Bottom dialog listing the goods of a live scene. Builder.create() builds the view and starts the
 * goods request right away, before the dialog is shown. On a reply with code 0, each info element
 * is parsed as a JSON object and handed to GoodsAdapter. Otherwise, the empty-state text shows the
 * server message or a load-failure string. Tapping a row starts the detail screen by an implicit
 * intent and closes the dialog. dismiss() cancels the request by its tag.
 */
package com.pelbelia.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelbelia.common.R;
import com.pelbelia.common.glide.ImgLoader;
import com.pelbelia.common.http.CommonHttpUtil;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.utils.WordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播商品弹窗：从服务器取直播场次的商品列表，点击商品打开商品详情
 */
public class LiveGoodsDialog extends Dialog {

    /**
     * Private, so dialogs are only made through Builder.create().
     */
    private LiveGoodsDialog(Context context) {
        super(context, R.style.dialog2);
    }

    @Override
    public void dismiss() {
        // Drops the pending goods request by its tag before the dialog closes.
        CommonHttpUtil.cancel(CommonHttpUtil.GET_LIVE_GOODS);
        super.dismiss();
    }

    public static class Builder {

        private Context mContext;
        private String mSceneId;
        private String mRoomNumberId;

        public Builder(Context context, String sceneId, String roomNumberId) {
            mContext = context;
            mSceneId = sceneId;
            mRoomNumberId = roomNumberId;
        }

        public LiveGoodsDialog create() {
            final LiveGoodsDialog dialog = new LiveGoodsDialog(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_goods, null);
            dialog.setContentView(view);
            // Bottom-aligned, full-width window with the bottom-up animation.
            AbsDialogFragment.setBottomWindow(dialog.getWindow());
            final TextView tvEmpty = view.findViewById(R.id.tv_empty);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            final GoodsAdapter adapter = new GoodsAdapter(dialog);
            recyclerView.setAdapter(adapter);
            CommonHttpUtil.getLiveGoods(mSceneId, mRoomNumberId, new HttpCallback() {
                @Override
                public void onSuccess(int code, String msg, String[] info) {
                    // Any non-zero code shows the server message in place of the list; the adapter
                    // keeps its empty list.
                    if (code != 0) {
                        tvEmpty.setText(msg);
                        return;
                    }
                    List<JSONObject> list = new ArrayList<>();
                    // Each info element is one goods item as JSON text.
                    for (String s : info) {
                        list.add(JSON.parseObject(s));
                    }
                    adapter.setList(list);
                    // An empty goods list keeps the empty view visible with its own message;
                    // otherwise the empty view is hidden.
                    if (list.isEmpty()) {
                        tvEmpty.setText("暂无商品");
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    tvEmpty.setText(WordUtil.getString(R.string.load_failure));
                }
            });
            return dialog;
        }
    }

    private static class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.Vh> {

        private final Dialog mDialog;
        /**
         * Starts empty, so the list shows no rows until the reply arrives.
         */
        private List<JSONObject> mList = new ArrayList<>();

        GoodsAdapter(Dialog dialog) {
            mDialog = dialog;
        }

        void setList(List<JSONObject> list) {
            // Replaces the whole list and redraws every row.
            mList = list;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Vh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Vh(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_goods_dialog, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Vh vh, int position) {
            final JSONObject bean = mList.get(position);
            Context context = vh.itemView.getContext();
            // The default image is used both while loading and on failure.
            ImgLoader.displayWithError(context, bean.getString("img"), vh.img, R.mipmap.ic_default);
            vh.tvName.setText(bean.getString("product_name"));
            // The price string is shown after a ¥ sign, e.g. "12.50" becomes "¥12.50".
            vh.tvPrice.setText("¥".concat(String.valueOf(bean.getString("price"))));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 商品详情
                    Intent intent = new Intent("com.hfc.hanfang.live.goods.details");
                    intent.putExtra("productId", bean.getString("product_id"));
                    v.getContext().startActivity(intent);
                    // Dismissed after starting the detail screen, which also cancels the request
                    // if one is still pending.
                    mDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        static class Vh extends RecyclerView.ViewHolder {
            ImageView img;
            TextView tvName;
            TextView tvPrice;

            Vh(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                tvName = itemView.findViewById(R.id.tv_name);
                tvPrice = itemView.findViewById(R.id.tv_price);
            }
        }
    }
}
