/*
 * Shows a fixed remote rules page in a WebView, and closes the screen when its close control is
 * tapped.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

public class RedRuleActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_rule);
        // The cast requires the rule_web view in this layout to be a WebView.
        webView = (WebView) $(R.id.rule_web);
        webView.loadUrl("http://app.service-host.example/app/html/yxrd.html");
    }

    /**
     * The public View-argument signature fits a layout onClick handler.
     */
    public void CloseRedRule(View view){
        finish();
    }
}
