/*
 * Hosts one full-screen WebView that loads the address passed in the url extra.
 */
package com.melvilia.gamesdk.c.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvilia.gamesdk.c.utils.PageJumpUtils;

/**
 * 用 WebView 显示 url（协议、支付、推荐页面）
 */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";

    /**
     * Hands the address to PageJumpUtils.jump instead of starting this activity itself.
     */
    public static void launch(Activity activity, String url) {
        PageJumpUtils.jump(activity, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
