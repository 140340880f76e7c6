/*
 * Shows flash-sale sessions in a horizontal strip and the goods of the selected session in a
 * vertical list, with a countdown to that session's start or end. Each onResume fetches the
 * session list, marks the server's chosen index as selected and loads that session's goods.
 * Tapping another session moves the selection and loads its goods. Loading goods compares the
 * first item's start and end times with the server's current time to set actState and the
 * countdown. actState then decides whether a goods tap opens the detail screen or only shows a
 * toast, while mActId carries the selected session id to both the goods request and the detail
 * screen.
 */
package com.pelbelia.main.marketing;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelia.common.activity.AbsActivity;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.custom.countdownview.CountdownView;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.utils.ToastUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.GoodsInfoActivity;
import com.pelbelia.main.marketing.adapter.SecKillGoodsAdapter;
import com.pelbelia.main.marketing.bean.ActGoodsDataBean;
import com.pelbelia.main.marketing.bean.ActTimeDataBean;
import com.pelbelia.main.marketing.bean.ActTimeListBean;
import com.pelbelia.main.shop.bean.SecKillGoodsBean;
import com.pelbelia.main.view.RecyclerView;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.List;

/**
 * 限时秒杀
 */

public class SecKillActivity extends AbsActivity implements OnItemClickListener<SecKillGoodsBean> {

    private CountdownView cdv;
    private ImageView img_back;
    private ImageView img_title;
    private TextView tv_state;
    private RecyclerView rv;
    /**
     * Session list from the last successful time-list response; it is null until then, which the
     * item-count callback reports as zero items.
     */
    private List<ActTimeListBean> actTimeListBeans;
    private CommonRefreshView refreshView;
    private SecKillGoodsAdapter adapter;

    private String mActName;
    private int currentTime;
    /**
     * Starts at -1, so a goods tap before any goods have loaded falls to the not-started toast.
     */
    private int actState = -1;//-1:还未进过时间  0:结束  1：进行中 2：未开始
    /**
     * Id of the selected session, set from the response's opt index or by a tap in the strip; it
     * is sent with the goods request and passed to the detail screen as "ActId".
     */
    private String mActId;
    private ProgressDiglogUtils progressDiglogUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seckill_list;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void main() {
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        initTitle();
        cdv = (CountdownView) findViewById(R.id.cdv);
        tv_state = (TextView) findViewById(R.id.tv_state);
        initRv();
        initRv2();
    }

    private void initTitle() {
        img_back = (ImageView) findViewById(R.id.img_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_back.getLayoutParams();
        // The back button is offset down by the status-bar height and the title by that height
        // plus 10dp, so both sit below the status bar area.
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
        img_back.setLayoutParams(layoutParams);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_title = (ImageView) findViewById(R.id.img_title);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_title.getLayoutParams();
        layoutParams2.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext) + DpUtil.dp2px(10), 0, 0);
        img_title.setLayoutParams(layoutParams2);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initRv() {
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        rv.setLinearLayout(LinearLayoutManager.HORIZONTAL);
        rv.modeHorizontal(true);
        // The item count comes from actTimeListBeans, so the strip stays empty until
        // getActTimeData fills it and calls notifyDataSetChanged.
        rv.setGetItemCount(() -> {
            if (actTimeListBeans == null) return 0;
            return actTimeListBeans.size();
        });
        rv.setGetView((context, parent, position) -> {
            ActTimeListBean bean = actTimeListBeans.get(position);
            TextView tv;
            // The parent's tag caches one TextView per item container: the first bind creates and
            // adds it, and later binds of that container reuse it and only reset text, style and
            // listener.
            if (parent.getTag() == null) {
                tv = new TextView(context);
                parent.addView(tv);
                parent.setTag(tv);
            } else {
                tv = (TextView) parent.getTag();
            }
            String activity_name = bean.activity_name;
            // is_state 0 reads not started, 1 reads in progress, and any other value reads ended;
            // these labels come from the list data and are separate from actState, which is worked
            // out from the goods times.
            if (bean.is_state == 0)
                tv.setText(activity_name + "\n" + "未开始");
            else if (bean.is_state == 1)
                tv.setText(activity_name + "\n" + "进行中");
            else
                tv.setText(activity_name + "\n" + "已结束");
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The selected session gets the accent colour, 16sp text and its own background; the
            // others keep 14sp black text on the other background.
            if (bean.isSelect == 1) {
                tv.setTextColor(ViewUtil.getColor(context, R.color.color_fd3));
                tv.setTextSize(16);
                tv.setBackgroundResource(R.drawable.bg_radius_8_ff);
            } else {
                tv.setTextColor(ViewUtil.getColor(context, R.color.black));
                tv.setBackgroundResource(R.drawable.bg_radius_8_f3);
            }
            // The tap re-marks every session so only the tapped position has isSelect 1, requests
            // that session's goods, then redraws the strip; nothing happens when canClick()
            // returns false.
            tv.setOnClickListener(v -> {
                if (!canClick()) return;
                int count = 0;
                for (ActTimeListBean bean1 : actTimeListBeans) {
                    if (count == position) {
                        bean1.isSelect = 1;
                        mActId = bean1.activity_info_id;
                        getGoodsList();
                    } else {
                        bean1.isSelect = 0;
                    }
                    count++;
                }
                rv.notifyDataSetChanged();
            });
            // Each tile is 100x50dp; the first and last get 12dp on their outer side and 6dp
            // elsewhere, so neighbouring tiles end up 12dp apart.
            ViewUtil.setLayoutParamsFrame(tv, DpUtil.dp2px(100), DpUtil.dp2px(50));
            if (position == 0)
                ViewUtil.getFrameLayoutParams(tv).setMargins(DpUtil.dp2px(12), DpUtil.dp2px(10), DpUtil.dp2px(6), 0);
            else if (position == actTimeListBeans.size() - 1)
                ViewUtil.getFrameLayoutParams(tv).setMargins(DpUtil.dp2px(6), DpUtil.dp2px(10), DpUtil.dp2px(12), 0);
            else
                ViewUtil.getFrameLayoutParams(tv).setMargins(DpUtil.dp2px(6), DpUtil.dp2px(10), DpUtil.dp2px(6), 0);
        });
        rv.setAdapter();
    }

    private void getActTimeData() {
        MainHttpUtil.getActTimeList(0, new HttpCallback2() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(int code, String msg, String info) {
                // A non-zero code is ignored, leaving the previous list and selection on screen.
                if (code == 0) {
                    ActTimeDataBean actTimeDataBean = new Gson().fromJson(info, ActTimeDataBean.class);
                    actTimeListBeans = actTimeDataBean.list;
                    if (actTimeListBeans.size() > 0) {
                        // opt is the index the server picks as the default session and is used
                        // directly as a list index, so it must lie within the list.
                        actTimeListBeans.get(actTimeDataBean.opt).isSelect = 1;
                        mActId = actTimeListBeans.get(actTimeDataBean.opt).activity_info_id;
                        getGoodsList();
                    }
                    // The redraw runs even for an empty list, so old tiles disappear.
                    rv.notifyDataSetChanged();

                    rv.scrollToPosition(actTimeDataBean.opt);
                }
            }
        });
    }

    private void initRv2() {
        refreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        refreshView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        refreshView.setEmptyLayoutId(R.layout.view_null_data);
        refreshView.setRefreshEnable(false);
        refreshView.setLoadMoreEnable(false);
        adapter = new SecKillGoodsAdapter(mContext);
        adapter.setOnItemClickListener(this);
        refreshView.setRecyclerViewAdapter(adapter);
    }

    @Override
    public void onItemClick(SecKillGoodsBean bean, int position) {
        // Only actState 1 opens the detail screen, passing the session id, a fixed activity name
        // and the product id; 0 shows the ended toast, and 2 or the initial -1 show the
        // not-started toast.
        if (actState == 1) {
            Intent intent = new Intent(mContext, GoodsInfoActivity.class);
            intent.putExtra("ActId", mActId);
            intent.putExtra("ActName", "限时秒杀");
            intent.putExtra("productId", bean.product_id);
            startActivity(intent);
        } else if (actState == 0)
            ToastUtil.show("活动已结束");
        else
            ToastUtil.show("活动未开始，请稍后");
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getGoodsList() {
        // The dialog is shown only when no dialog is already showing, so repeated loads do not
        // stack dialogs.
        if (isActivityTransitionRunning() && !progressDiglogUtils.isShowing())
            progressDiglogUtils.showLoadDialog("请稍后...", true);
        MainHttpUtil.getActGoodsList(mActId, new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String info) {
                // The dialog is dismissed before the code check, so it closes on both success and
                // server error.
                if (progressDiglogUtils.isShowing())
                    progressDiglogUtils.dismiss();
                if (code == 0) {
                    ActGoodsDataBean actGoodsDataBean = new Gson().fromJson(info, ActGoodsDataBean.class);
                    currentTime = actGoodsDataBean.current_time;
                    // The list is replaced rather than appended, since refresh and load-more are
                    // off and each response covers a whole session.
                    adapter.clearData();
                    adapter.insertList(actGoodsDataBean.list);
                    // Session timing is read from the first item only; an empty list leaves
                    // actState, the label and the countdown as they were.
                    if (actGoodsDataBean.list.size() > 0) {
                        initTime(actGoodsDataBean.list.get(0).start_time, actGoodsDataBean.list.get(0).end_time, actGoodsDataBean.current_time);
                    }
                } else {
                    ToastUtil.show(msg);
                    // A server error closes the whole screen after its message is shown.
                    finish();
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (progressDiglogUtils.isShowing())
                    progressDiglogUtils.dismiss();
                ToastUtil.show(R.string.load_failure);
            }
        });
    }

    private void initTime(int start_time, int end_time, int currentTime) {
        // At or after end_time the session has ended. Only a time strictly between start and end
        // counts as in progress, and every other case falls to the not-started branch.
        if (currentTime >= end_time) {
            tv_state.setText("本场活动已结束");
            cdv.setVisibility(View.GONE);
            cdv.stop();
            actState = 0;
        } else if (currentTime < end_time && currentTime > start_time) {
            cdv.setVisibility(View.VISIBLE);
            tv_state.setText("距离本场结束");
            actState = 1;
            // Milliseconds to the end plus one extra second: with end_time 1000 and currentTime
            // 940, 1001*1000 - 940*1000 = 61000 ms, so the countdown reaches zero just after
            // end_time.
            long m = (end_time + 1) * 1000 - currentTime * 1000;
            refreshTime(m);

            // When the countdown runs out, the screen switches to the ended state locally without
            // another request; the countdown is hidden but the goods stay listed.
            cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    tv_state.setText("本场活动已结束");
                    cdv.setVisibility(View.GONE);
                    actState = 0;
                }
            });
        } else {
            cdv.setVisibility(View.VISIBLE);
            tv_state.setText("距离本场开始");
            actState = 2;
            // The same one-second padding applies toward start_time; when currentTime equals
            // start_time this branch gives (start_time+1)*1000 - start_time*1000 = 1000 ms, a
            // one-second wait before reloading.
            long m = (start_time + 1) * 1000 - currentTime * 1000;
            refreshTime(m);
            cdv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @RequiresApi(api = Build.VERSION_CODES.O)
                @Override
                public void onEnd(CountdownView cv) {
                    // Reaching the start reloads the goods, so initTime runs again with the
                    // server's new current time.
                    getGoodsList();
                }
            });
        }
    }

    public void refreshTime(long m) {
        // A zero or negative remainder shows all zeros instead of starting the countdown.
        if (m > 0) {
            cdv.start(m);
        } else {
            cdv.stop();
            cdv.allShowZero();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also resets the selection to the server's opt, so a session
        // picked by hand is not kept after leaving and returning.
        getActTimeData();
    }

    @Override
    public void onItemLongClick(SecKillGoodsBean bean, int position) {

    }
}
