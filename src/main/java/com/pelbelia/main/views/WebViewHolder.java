/*
 * Hosts the shopping-cart web page in an AgentWeb view and keeps it tied to the logged-in user.
 * init sizes the top bar, clears the disk cache, builds a cart URL from the current uid plus a
 * signature from getSign, and has initWeb create the web view and load that URL. Later loads and
 * login events rebuild the same URL, so the page always carries the latest uid and sign. init must
 * run first, because loadData, the lifecycle methods and the event handlers all dereference
 * agentWeb, and the EventBus registration made there is released in onDestroy.
 */
package com.pelbelia.main.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.just.library.AgentWeb;
import com.just.library.AgentWebConfig;
import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.HtmlConfig;
import com.pelbelia.common.activity.WebViewActivity;
import com.pelbelia.common.event.LoginInvalidEvent;
import com.pelbelia.common.event.LoginSuccessEvent;
import com.pelbelia.common.utils.AndroidBug5497Workaround;
import com.pelbelia.common.utils.DpUtil;
import com.pelbelia.common.utils.SpUtil;
import com.pelbelia.common.utils.StatusBarUtil;
import com.pelbelia.common.utils.ViewUtil;
import com.pelbelia.main.R;
import com.pelbelia.main.live.LiveShopActivity;
import com.pelbelia.main.utils.Encript;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewHolder extends AbsMainViewHolder {

    private RelativeLayout rl_top;
    private LinearLayout ll_web;
    private String url;
    public AgentWeb agentWeb;

    public WebViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_web;
    }

    @Override
    public void init() {
        // The top bar height is 25dp plus the status bar height, so the bar covers the status bar
        // area with a white background.
        AndroidBug5497Workaround.assistActivity((Activity) mContext);
        EventBus.getDefault().register(this);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DpUtil.dp2px(25) + StatusBarUtil.getStatusBarHeight(mContext));
        rl_top.setLayoutParams(layoutParams);
        rl_top.setBackgroundColor(ViewUtil.getColor(mContext, R.color.white));
        ll_web = (LinearLayout) findViewById(R.id.ll_web);
        AgentWebConfig.clearDiskCache(mContext);
        url = HtmlConfig.SHOPPING_CAR.concat("&uid=").concat(CommonAppConfig.getInstance().getUid()).concat("&sign=").concat(getSign());
        initWeb();
    }

    public void clearWebViewCache(){
        AgentWebConfig.removeSessionCookies();
        AgentWebConfig.removeExpiredCookies();
        agentWeb.clearWebCache();
    }

    @Override
    public void loadData() {
        if (isFirstLoadData()) {
            return;
        }
        // The first call skips reloading, because initWeb already loaded url through go; later
        // calls clear history so Back cannot return to a page signed for an earlier uid.
        WebView webView = agentWeb.getWebCreator().get();
        webView.clearHistory();
        url = HtmlConfig.SHOPPING_CAR.concat("&uid=").concat(CommonAppConfig.getInstance().getUid()).concat("&sign=").concat(getSign());
        webView.loadUrl(url);
    }

    private String getSign(){
        // The sign is Encript.md5 of the uid stored under "uid" in SpUtil with a fixed suffix
        // appended, and it is recomputed on every URL build.
        return Encript.md5(SpUtil.getInstance().getStringValue("uid") + "YOUR_SIGN_SALT");
    }

    @Override
    public void onResume() {
        super.onResume();
        agentWeb.getWebLifeCycle().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        agentWeb.getWebLifeCycle().onPause();
    }

    private void initWeb() {
        // Everything after setting media playback reads agentWeb, so this builder must finish
        // before onResume, onPause, loadData or any login event runs.
        agentWeb = AgentWeb.with((Activity) mContext)//传入Activity or Fragment
                .setAgentWebParent(ll_web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应
                .useDefaultIndicator()// 使用默认进度条
                .setIndicatorColor(mContext.getResources().getColor(com.pelbelia.common.R.color.color_d1))
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Matching is by substring on the full URL, and the first branch that
                        // matches wins; returning true keeps the WebView from loading that URL
                        // itself.
                        String url = request.getUrl().toString();
                        if (url.contains("m=PreferredShop&a=cartPayment")) {
                            WebViewActivity.forward2(mContext, url);
                            return true;
                        } else if (url.contains("m=PreferredShop&a=shopStore")) {
                            // The id is everything after the last '=', so a URL ending in
                            // "&roomid=12" yields "12", and a URL ending in '=' yields an empty
                            // string.
                            String roomId = url.substring(url.lastIndexOf("=") + 1);
                            Intent intent = new Intent(mContext, LiveShopActivity.class);
                            intent.putExtra("roomId", roomId);
                            mContext.startActivity(intent);
                            return true;
                        } else if (url.contains("m=PreferredShop&a=detail")) {
                            String productId = url.substring(url.lastIndexOf("=") + 1, url.length());
                            Intent intent = new Intent();
                            // The detail screen is reached through this custom action rather than
                            // a named class, so some installed activity must declare that action.
                            intent.setAction("com.hfc.hanfang.live.goods.details");
                            intent.putExtra("productId", productId);
                            mContext.startActivity(intent);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                })
                .additionalHttpHeader("Referer", CommonAppConfig.HOST)//添加请求头
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(url);

        // Lets page audio and video start without a user tap.
        agentWeb.getAgentWebSettings().getWebSettings().setMediaPlaybackRequiresUserGesture(false);//设置 WebSettings 。
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginInvalidEvent(LoginInvalidEvent e) {
        // On an invalid login, the view steps back one page if it has history; otherwise it stays
        // where it is.
        if (agentWeb.getWebCreator().get().canGoBack()) {
            agentWeb.back();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent e) {
        // The URL is rebuilt here because both uid and sign depend on the account that just logged
        // in.
        url = HtmlConfig.SHOPPING_CAR.concat("&uid=").concat(CommonAppConfig.getInstance().getUid()).concat("&sign=").concat(getSign());
        agentWeb.getLoader().loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        agentWeb.getWebLifeCycle().onDestroy();
    }

}
