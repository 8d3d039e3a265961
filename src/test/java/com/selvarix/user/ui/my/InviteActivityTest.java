/*
 * Checks the invitation screen for a logged-in seed user. The rebate total loads as 5.00 and is
 * loaded again after the WeChat share button is pressed. The rules entry then opens a provision
 * screen whose web view must load the buy-rule page.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.MySharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InviteActivityTest extends AppTestBase {

    @Test
    public void rebateTotalReloadsAfterASharedLinkAndTheRulesOpen() {
        // seed user 1 holds an invitation rebate of 5
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), post("user/login", "user_phone", "13800000001", "user_pwd", "123456")
                .getObject("data", UserBean.class));
        InviteActivity a = launch(InviteActivity.class, new Intent());
        TextView total = a.findViewById(R.id.invite_money);
        waitUntil(() -> total.getText().toString().equals("5.00"));
        // Blanking the total first means the second wait can pass only if the screen writes the
        // total again after the share click, not because the first load left it there.
        total.setText("");
        a.findViewById(R.id.share_weChat).performClick();
        waitUntil(() -> total.getText().toString().equals("5.00"));

        a.findViewById(R.id.openRule).performClick();
        InviteProvisionActivity rules = launch(InviteProvisionActivity.class, nextStarted(a));
        assertEquals("http://rules.app-site.example/app/html/buy_active_rule.html",
                shadowOf((WebView) rules.findViewById(R.id.provision_webView)).getLastLoadedUrl());
    }
}
