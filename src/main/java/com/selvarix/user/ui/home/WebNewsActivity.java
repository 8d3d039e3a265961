/*
 * Loads the page named by the "msg_url" extra into a WebView; CloseWebNews finishes the screen.
 */
package com.selvarix.user.ui.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

/**
 * 消息详情网页
 */
public class WebNewsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_news);
        marginTop($(R.id.web_news_actionBar));
        webView = $(R.id.web_news_webView);
        // Installing a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("msg_url"));
    }

    public void CloseWebNews(View view) {
        finish();
    }
}
