/*
 * Opens a URL in an in-app WebView screen. forward appends the uid and token as query parameters
 * when the user is logged in and then goes through forward2, which puts the URL in an intent
 * extra. main reads the extra back and loads it. Non-http links are handed to other apps, and the
 * progress bar follows loading. The page title becomes the screen title, and back steps through
 * the WebView history before closing.
 */
package com.pelbelia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.R;

/**
 * An H5 page in a WebView. forward adds the logged-in user's uid and token to the URL;
 * forward2 loads the URL as given (callers already signed it).
 */
public class WebViewActivity extends AbsActivity {

    private static final String URL = "url";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public static void forward(Context context, String url) {
        CommonAppConfig appConfig = CommonAppConfig.getInstance();
        if (appConfig.isLogin()) {
            // Uses "&" if the URL already has a query and "?" otherwise: "h/p?a=1" becomes
            // "h/p?a=1&uid=7&token=t". When logged out, the URL is passed on unchanged.
            url = url + (url.contains("?") ? "&" : "?") + "uid=" + appConfig.getUid()
                    + "&token=" + appConfig.getToken();
        }
        forward2(context, url);
    }

    public static void forward2(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        // Starting an activity from a non-Activity context, such as the Application, needs
        // NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void main() {
        setWindowStatusBar(this, R.color.white);
        mProgressBar = findViewById(R.id.progressBar);
        mWebView = findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页内的tel:等链接交给系统
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // false lets the WebView load http and https pages itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    // 没有能打开的应用
                }
                // true tells the WebView not to load the link, whether or not another app opened
                // it.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100 and shown again when a new load
                // reports less.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        String url = getIntent().getStringExtra(URL);
        // Without a url extra, the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the screen closes only when no history is left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Stops the load and frees the WebView before the activity goes; mWebView must not be
            // used after destroy.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
