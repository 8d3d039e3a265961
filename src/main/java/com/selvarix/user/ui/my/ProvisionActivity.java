/*
 * Shows the bundled provision.html asset in a WebView, and finishes the screen when
 * CloseUserProvision is called from the layout.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

public class ProvisionActivity extends BaseActivity {

    private WebView provision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provision2);
        provision = $(R.id.provision_webView);
        provision.loadUrl("file:///android_asset/provision.html");
    }

    public void CloseUserProvision(View view) {
        finish();
    }
}
