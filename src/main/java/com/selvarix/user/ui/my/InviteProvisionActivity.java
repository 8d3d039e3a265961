/*
 * Shows the invite rules page in a WebView loaded from a fixed address when the screen is created.
 * Its layout's back control calls CloseProvision, which just finishes the screen.
 */
package com.selvarix.user.ui.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

public class InviteProvisionActivity extends BaseActivity {
    private WebView provision;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provision);
        marginTop($(R.id.provision_actionBar));
        provision = (WebView) $(R.id.provision_webView);
        provision.loadUrl("http://rules.app-site.example/app/html/buy_active_rule.html");
    }
    public void CloseProvision(View view){
        finish();
    }
}
