/*
 * Shows live rooms in a two-column staggered grid, topped by a header of banners and live notices,
 * with category tabs and a search bar. Room pages are fetched by MainHttpUtil.liveRoom using the
 * shared typeId and userSearch fields. Category taps, search events and the clear button change
 * those fields and then call mRefreshView.initData to reload from the start. Every successful
 * refresh also re-fetches the banners and notices into the adapter header. The holder registers
 * with EventBus in its constructor and unregisters in onDestroy, and taps by logged-out users lead
 * to the login screen.
 */
package com.pelbelia.main.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.AppTypeConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.adapter.RefreshAdapter;
import com.pelbelia.common.custom.CommonRefreshView;
import com.pelbelia.common.event.LiveEvent;
import com.pelbelia.common.event.LiveSearchEvevt;
import com.pelbelia.common.http.HttpCallback;
import com.pelbelia.common.http.HttpCallback2;
import com.pelbelia.common.interfaces.OnItemClickListener;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.LoginActivity;
import com.pelbelia.main.adapter.MainHomeLiveAdapter;
import com.pelbelia.main.bean.HomeLiveBean;
import com.pelbelia.main.http.MainHttpUtil;
import com.pelbelia.main.live.LiveSearchActivity;
import com.pelbelia.main.utils.Encript;
import com.pelbelia.video.interfaces.VideoScrollDataHelper;
import com.pelbelia.video.utils.ProgressDiglogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播页面
 */
public class MainHomeLiveViewHolder extends AbsMainViewHolder implements OnItemClickListener<HomeLiveBean>, View.OnClickListener, MainHomeLiveAdapter.OnTypeItemClickListener {
    public static final int START_LIVE_PLAY = 100;
    private CommonRefreshView mRefreshView;
    private MainHomeLiveAdapter mAdapter;
    /**
     * Category id sent with every room request. 0 is the id of the "推荐" entry that initLiveType
     * puts first, and both a search and the clear button reset to it.
     */
    private int typeId = 0;
    private TextView tv_search;
    private ImageView img_clear;
    private RelativeLayout rl_search;
    private ProgressDiglogUtils progressDiglogUtils;
    private VideoScrollDataHelper mVideoScrollDataHelper;
    private boolean isShowFloatImage = true;
    private int moveDistance;
    private List<Map> mBannerList;
    private List<Map> mLiveType;
    private List<Map> mLiveYugao;
    /**
     * Search text sent with every room request. It stays null until a search event arrives and
     * becomes an empty string after the clear button.
     */
    private String userSearch;
    private boolean isSearch = false;
    /**
     * Registers on EventBus here, paired with the unregister in onDestroy. It also starts the
     * banner and notice request at once, so the header can be filled without waiting for the first
     * list refresh.
     */
    public MainHomeLiveViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
        EventBus.getDefault().register(this);
        initBannerAndYugao(); //先加载横幅和预告
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_main_home_live;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void init() {
        progressDiglogUtils = new ProgressDiglogUtils(mContext);
        // The category list must exist before the adapter below, which receives mLiveType when it
        // is built. mLiveYugao and mBannerList are passed as they stand and are replaced later
        // through setBannerAndYugao.
        initLiveType();
        tv_search=(TextView) findViewById(R.id.tv_search);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        rl_search=(RelativeLayout) findViewById(R.id.rl_search);
        rl_search.setOnClickListener(this);
        img_clear.setOnClickListener(this);

        mRefreshView = (CommonRefreshView) findViewById(R.id.refreshView);
        // Two vertical columns. GalleryItemDecoration relies on this span count when it splits
        // gaps by even and odd span index.
        mRefreshView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new MainHomeLiveAdapter(mContext, mLiveType,mLiveYugao,mBannerList);
        mAdapter.setOnItemClickListener(this);
        mAdapter.OnTypeItemClickListener(this);
        mRefreshView.setShowFooter(false);
        mRefreshView.setItemDecoration(new GalleryItemDecoration());
        mRefreshView.setDataHelper(new CommonRefreshView.DataHelper<HomeLiveBean>() {
            @Override
            public RefreshAdapter<HomeLiveBean> getAdapter() {
                return mAdapter;
            }

            @Override
            public void loadData(int p, HttpCallback callback) {
                MainHttpUtil.liveRoom(p, typeId, userSearch, callback);
            }


            @Override
            public List<HomeLiveBean> processData(String[] info) {
                //初始化数据集合
                return JSON.parseArray(Arrays.toString(info), HomeLiveBean.class);
            }

            @Override
            public void onRefreshSuccess(List<HomeLiveBean> list, int listCount) {
                //刷新成功时重新加载横幅和预告
                initBannerAndYugao();

            }

            @Override
            public void onRefreshFailure() {

            }

            @Override
            public void onLoadMoreSuccess(List<HomeLiveBean> loadItemList, int loadItemCount) {

            }

            @Override
            public void onLoadMoreFailure() {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void inputSearchEvent(LiveSearchEvevt liveSearchEvevt) {//获取用户返回的输入栏数据
        if (liveSearchEvevt.getSearchType()==1){
            isSearch=true;
            userSearch=liveSearchEvevt.getSearch();
            tv_search.setText(userSearch);
            img_clear.setVisibility(View.VISIBLE);
            typeId=0;
            //重新获取数据
            mRefreshView.initData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void liveErrorEvent(LiveEvent liveEvent) {
        if (liveEvent.getType()== 1){//当前变成没有数据的样子并刷新
            HomeLiveBean homeLiveBean=(HomeLiveBean)mRefreshView.getAdapter().getList().get(liveEvent.getPosition());
            //根据标识和position代入相应的数据
            homeLiveBean.type=2;
            mRefreshView.getAdapter().getList().set(liveEvent.getPosition(),homeLiveBean);
            //刷新数据，并让相应的条目刷新
            mRefreshView.getAdapter().notifyItemChanged(liveEvent.getPosition()+1);
        }else if (liveEvent.getType()== 2){//直接重新加载数据
            mRefreshView.initData();
        }
    }


    @Override
    public void loadData() {
        if (!isFirstLoadData()) {
            return;
        }
        if (mRefreshView != null) {
            mRefreshView.initData();
        }
    }

    @Override
    public void onItemClick(HomeLiveBean bean, int position) {
        if (!canClick()) {
            return;
        }
        if (!CommonAppConfig.getInstance().isLogin()){//未登陆，直接跳转
            LoginActivity.forward(mContext);
        }
    }

    @Override
    public void onItemLongClick(HomeLiveBean bean, int position) {

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        MainHttpUtil.cancel("liveBannerYugao");
        MainHttpUtil.cancel("liveRoomList");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only response code 0 is parsed. Both lists are rebuilt from scratch on every call, so
     * repeated refreshes replace the header data rather than add to it. A missing key or a wrong
     * type throws JSONException, which is caught and logged. In that case setBannerAndYugao is
     * never reached and the adapter keeps its previous header data.
     */
    public void initBannerAndYugao(){
        //初始化横幅和预告
        MainHttpUtil.getBanner(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                if (code==0){
                    try {
                        JSONObject obj = new JSONObject(data);
                        JSONArray banner=obj.getJSONArray("banner");
                        JSONArray notice=obj.getJSONArray("notice");

                        mBannerList=new ArrayList<>();
                        if (banner.length()>0){
                            for (int i=0;i<banner.length();i++){
                                JSONObject mBanner=banner.getJSONObject(i);
                                Map map=new ArrayMap();
                                map.put("brand_id", mBanner.getString("brand_id"));
                                map.put("brand_logo", mBanner.getString("brand_logo"));
                                map.put("brand_web", mBanner.getString("brand_web"));
                                mBannerList.add(map);
                            }
                        }
                        mLiveYugao=new ArrayList<>();
                        if (notice.length()>0){
                            for (int j=0;j<notice.length();j++){
                                JSONObject mYugao=notice.getJSONObject(j);
                                Map map=new ArrayMap();
                                map.put("room_id",mYugao.getString("room_id"));
                                map.put("scene_room_img",mYugao.getString("scene_room_img"));
                                map.put("scene_begin_time",mYugao.getString("scene_begin_time"));
                                map.put("room_autograph",mYugao.getString("room_autograph"));
                                map.put("scene_room_name",mYugao.getString("scene_room_name"));
                                map.put("scene_id",mYugao.getString("scene_id"));
                                mLiveYugao.add(map);
                            }
                        }
                        // Pushes the new lists into the adapter and redraws only row 0, the header
                        // that shows them.
                        mAdapter.setBannerAndYugao(mBannerList,mLiveYugao);
                        mAdapter.notifyItemChanged(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Spaces the grid cells so both outer edges get a full offset and the gap between columns is
     * half plus half, again one full offset. For example, with an offset of 20px a left-column
     * cell gets left 20 and right 10, and a right-column cell gets left 10 and right 20. Every
     * cell, the header included, gets a bottom offset.
     */
    class GalleryItemDecoration extends RecyclerView.ItemDecoration {

        private int offset = DpUtil.dp2px(10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            outRect.bottom = offset;
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // A span index of -1 means the layout manager has not assigned a span yet, so such a
            // cell keeps only the bottom offset.
            if (layoutParams.getSpanIndex() != -1){
                if (layoutParams.getSpanIndex() % 2 == 0) {
                    // Adapter position 0, the header row, gets no side offsets.
                    if (position != 0){
                        //左边
                        outRect.right = offset / 2;
                        outRect.left = offset;
                    }
                } else { //右边
                    if (position != 0){
                        outRect.left = offset /2;
                        outRect.right = offset;
                    }
                }
            }
        }
    }

    /**
     * Builds the category tabs: a fixed first entry with id 0 marked selected ("1"), then one
     * unselected ("0") entry for each element of the JSON array from AppTypeConfig.getLiveTypes.
     * If parsing fails part way, the entries added before the failure stay in the list.
     */
    private void initLiveType() {
        //初始化直播分类列表
        mLiveType=new ArrayList<>();
        Map map=new ArrayMap();
        map.put("category_id", "0");
        map.put("category_name", "推荐");
        map.put("isSelect","1");
        mLiveType.add(map);
        try {

            JSONArray mJsonArray = new JSONArray(AppTypeConfig.getLiveTypes());
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mTypeJson = mJsonArray.getJSONObject(i);
                Map mLiveMap=new ArrayMap();
                mLiveMap.put("category_id", mTypeJson.getString("category_id"));
                mLiveMap.put("category_name",mTypeJson.getString("category_name"));
                mLiveMap.put("isSelect","0");
                mLiveType.add(mLiveMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v==rl_search){
            Intent intent=new Intent(mContext, LiveSearchActivity.class);//跳转搜索页面
            intent.putExtra("SearchType",1);
            mContext.startActivity(intent);
        }
        if (v==img_clear){//清空搜索栏，并查询所有的
            isSearch=false;
            tv_search.setText("");
            tv_search.setHint("搜索直播ID/直播标题");
            img_clear.setVisibility(View.GONE);
            typeId=0;
            userSearch="";
            mRefreshView.initData();
        }
    }


    @Override
    public void onItemClick(int type, String id, View itemView) {
        if (!CommonAppConfig.getInstance().isLogin()){//未登陆，直接跳转
            LoginActivity.forward(mContext);
            return;
        }
        if (type==2){//分类item点击后按分类刷新并变色
            typeId= Integer.valueOf(id);
            mRefreshView.initData();
            ((TextView)itemView).setTextColor(mContext.getResources().getColor(R.color.color_d1));

        }
    }


    private void hideFloatImage(int width) {
        //隐藏浮标

        isShowFloatImage = false;

        // 创建一个AnimationSet对象，参数为Boolean型，
        //true表示使用Animation的interpolator，false则是使用自己的

        TranslateAnimation translateAnimation = new TranslateAnimation(0, width, 0, 0);
        translateAnimation.setDuration(500);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setDuration(500);


        AnimationSet allAnimation = new AnimationSet(true);
        allAnimation.setFillAfter(true);
        allAnimation.addAnimation(translateAnimation); // 添加位移动画
        allAnimation.addAnimation(alphaAnimation); // 添加透明度动画
    }

    /**
     * Returns the MD5 of the stored uid followed by a fixed string, computed through Encript.md5
     * on each call.
     */
    public String getSign(){
        return Encript.md5(SpUtil.getInstance().getStringValue("uid")+"YOUR_SIGN_SALT");

    }

}
