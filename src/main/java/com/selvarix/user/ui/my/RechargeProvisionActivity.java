/*
 * Shows the recharge terms, a local HTML asset loaded into a WebView, with a close handler that
 * finishes the activity.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

public class RechargeProvisionActivity extends BaseActivity {
    private WebView recharge_provision_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_provision);

        recharge_provision_webView = $(R.id.recharge_provision_webView);
        recharge_provision_webView.loadUrl("file:///android_asset/czxy.html");
    }

    public void CloseRechargeProvision(View view) {
        finish();
    }
}
