package com.just.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AgentWeb (com.just.library, the pre-AndroidX AgentWeb), which no Maven repository
 * serves. Only the builder chain and members the app calls, backed by the platform WebView: the
 * WebView and a thin progress bar (the "default indicator") go into the given parent, extra
 * headers go with every load, back() walks the WebView history.
 */
public class AgentWeb {

    private final WebView mWebView;
    private final Map<String, String> mHeaders;

    private AgentWeb(WebView webView, Map<String, String> headers) {
        mWebView = webView;
        mHeaders = headers;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public AgentWebSettings getAgentWebSettings() {
        return new AgentWebSettings(mWebView);
    }

    public WebCreator getWebCreator() {
        return new WebCreator(mWebView);
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle(mWebView);
    }

    public UrlLoader getLoader() {
        return new UrlLoader(mWebView, mHeaders);
    }

    /**
     * Goes one page back in the WebView; false when there is no page to go back to.
     */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void clearWebCache() {
        mWebView.clearCache(true);
    }

    public static class AgentBuilder {

        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private boolean mUseIndicator;
        private int mIndicatorColor = Color.BLUE;
        private WebViewClient mWebViewClient;
        private final Map<String, String> mHeaders = new HashMap<>();

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            mParent = parent;
            mLayoutParams = lp;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            mUseIndicator = true;
            return this;
        }

        public AgentBuilder setIndicatorColor(int color) {
            mIndicatorColor = color;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            mWebViewClient = client;
            return this;
        }

        public AgentBuilder additionalHttpHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(mActivity);
            WebView webView = new WebView(mActivity);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(mWebViewClient != null ? mWebViewClient : new WebViewClient());
            frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (mUseIndicator) {
                final ProgressBar bar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.getProgressDrawable().setTint(mIndicatorColor);
                int height = (int) (2 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
                frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        bar.setProgress(newProgress);
                        bar.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
                    }
                });
            }
            if (mParent != null) {
                if (mLayoutParams != null) {
                    mParent.addView(frame, mLayoutParams);
                } else {
                    mParent.addView(frame);
                }
            }
            return new PreAgentWeb(new AgentWeb(webView, mHeaders));
        }
    }

    public static class PreAgentWeb {

        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        /**
         * Returns this and does no work. In the AgentWeb library, ready() runs the one-time setup
         * of the WebView and its settings. In this stub that setup already happened in
         * createAgentWeb.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            mAgentWeb.getLoader().loadUrl(url);
            return mAgentWeb;
        }
    }

    public static class AgentWebSettings {

        private final WebView mWebView;

        AgentWebSettings(WebView webView) {
            mWebView = webView;
        }

        public WebSettings getWebSettings() {
            return mWebView.getSettings();
        }
    }

    public static class WebCreator {

        private final WebView mWebView;

        WebCreator(WebView webView) {
            mWebView = webView;
        }

        public WebView get() {
            return mWebView;
        }
    }

    public static class WebLifeCycle {

        private final WebView mWebView;

        WebLifeCycle(WebView webView) {
            mWebView = webView;
        }

        public void onResume() {
            mWebView.onResume();
            mWebView.resumeTimers();
        }

        public void onPause() {
            mWebView.onPause();
            mWebView.pauseTimers();
        }

        public void onDestroy() {
            mWebView.destroy();
        }
    }

    public static class UrlLoader {

        private final WebView mWebView;
        private final Map<String, String> mHeaders;

        UrlLoader(WebView webView, Map<String, String> headers) {
            mWebView = webView;
            mHeaders = headers;
        }

        public void loadUrl(String url) {
            if (url == null) {
                return;
            }
            if (mHeaders.isEmpty()) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl(url, mHeaders);
            }
        }
    }
}
