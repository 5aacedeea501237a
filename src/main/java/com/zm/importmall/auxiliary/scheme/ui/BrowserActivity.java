/*
 * Shows a web page inside the app in a WebView whose address comes from the starting intent's
 * "url" string extra. Any link that UrlChecker accepts as a scheme link goes to SchemeLauncher
 * instead of being loaded.
 */
package com.zm.importmall.auxiliary.scheme.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.helper.UrlChecker;

/**
 * 应用内浏览页，打开 extra "url"；页面里的 scheme 链接交给应用内分发。
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        WebView webView = (WebView) findViewById(R.id.browser_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true tells the WebView the link was handled, so it does not navigate;
        // returning false lets it load the link itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlChecker.isSchemeUrl(url)) {
                    SchemeLauncher.open(BrowserActivity.this, url);
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
