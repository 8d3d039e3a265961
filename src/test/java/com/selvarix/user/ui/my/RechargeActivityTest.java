/*
 * Tests the recharge screen: choosing an offered amount or typing one, paying by WeChat or Alipay,
 * the agreement page and the back result. Each WeChat poll for the order writes a wx_order log
 * line, so the tests read the order number from the log and mark it paid on the server to end the
 * polling. Alipay is driven by setting PayTask's result status and by a request listener that
 * marks the order paid as its request finishes.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.pay.PaySuccessActivity;
import com.selvarix.user.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeActivityTest extends AppTestBase {

    /** The WeChat order the screen polls for, once it has polled n times. */
    private static String polled(int n) {
        // Waits in real time until n lines sit under the wx_order tag and takes the order number
        // from the first, with its dashes removed.
        inRealTime(() -> ShadowLog.getLogsForTag("wx_order").size() >= n);
        return ShadowLog.getLogsForTag("wx_order").get(0).msg.replace("--", "");
    }

    private static JSONObject user(UserBean u) {
        return post("user/perByUserId", "user_id", "" + u.getUser_id()).getJSONObject("data").getJSONObject("userInfo");
    }

    @Test
    public void chosenOptionPaidByWeChatCreditsBalanceHistoryAndCredit() {
        UserBean u = loggedIn();
        RechargeActivity a = launch(RechargeActivity.class, new Intent());
        RecyclerView options = a.findViewById(R.id.recharge_view);
        waitUntil(() -> options.getChildCount() == 4);
        RadioButton option = (RadioButton) ((ViewGroup) options.getChildAt(2)).getChildAt(0);
        // The third of the four options is the 200 charge with 30 extra, and picking it fills the
        // amount field with 200.
        assertEquals("充200元\n送30元", option.getText().toString());
        option.performClick();
        assertEquals("200", ((EditText) a.findViewById(R.id.recharge_number)).getText().toString());
        ((RadioButton) a.findViewById(R.id.charge_as_wx)).setChecked(true);
        click(a, "立即充值");
        // Two polls with no started screen show the polling goes on while the order is unpaid.
        String orderNo = polled(2);
        assertNull(shadowOf(a).getNextStartedActivity());
        server.markPaid(orderNo);
        Intent[] started = new Intent[1];
        // The started intent is taken inside the wait and kept in a one-slot array, since the
        // lambda cannot assign a local and a second getNextStartedActivity call would find the
        // queue empty.
        inRealTime(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        PaySuccessActivity done = launch(PaySuccessActivity.class, next);
        assertEquals("充值成功", ((TextView) done.findViewById(R.id.success_title)).getText().toString());
        assertEquals("恭喜你获得200个积分", ((TextView) done.findViewById(R.id.success_credit)).getText().toString());
        // Charging 200 with 30 extra gives a balance of 230, while credit counts only the 200
        // paid; the wallet history must hold 2 entries.
        assertEquals(230.0, user(u).getDoubleValue("user_balance"), 0.001);
        assertEquals(200, user(u).getIntValue("credit"));
        assertEquals(2, post("user/wallet", "user_id", "" + u.getUser_id(), "page", "0").getJSONObject("data").getJSONArray("wallet").size());
    }

    @Test
    public void typedAmountByAlipayUnpaidThenPaid() {
        UserBean u = loggedIn();
        RechargeActivity a = launch(RechargeActivity.class, new Intent());
        EditText amount = a.findViewById(R.id.recharge_number);
        waitUntil(() -> amount.getText().length() > 0);
        // The field is cleared after its first fill so the empty amount is refused before any
        // order is made.
        amount.setText("");
        click(a, "立即充值");
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        amount.setText("88");
        click(a, "立即充值");
        // Without a paid status from Alipay the screen reports a failed payment, starts nothing
        // and leaves the balance at 0.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0.0, user(u).getDoubleValue("user_balance"), 0.001);

        // Alipay answers paid, and the server has its notice before the app asks for the credit
        RequestQueue.RequestFinishedListener<Object> notice = r -> {
            try {
                // Only a finished request to the Alipay balance endpoint whose body holds order_no
                // digits marks that order paid; a body that cannot be read fails the test.
                Matcher no = Pattern.compile("order_no=(\\d+)").matcher(new String(r.getBody(), "UTF-8"));
                if (r.getUrl().endsWith("/ali/for/balance.action") && no.find()) server.markPaid(no.group(1));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        RequestQueue queue = HttpUtil.getRequestQueue(a);
        queue.addRequestFinishedListener(notice);
        PayTask.resultStatus = "9000";
        try {
            click(a, "立即充值");
            Intent done = nextStarted(a);
            // The success intent must carry flags 147 and a credit of 88, one point per unit
            // charged as in the 200 case.
            assertEquals(147, done.getFlags());
            assertEquals(88, done.getIntExtra("credit_value", 0));
        } finally {
            // Removing the listener in finally keeps it off the queue even when an assertion above
            // fails.
            queue.removeRequestFinishedListener(notice);
        }
        assertEquals(88.0, user(u).getDoubleValue("user_balance"), 0.001);
    }

    @Test
    public void agreementOpensAndCloseAnswersBalance() {
        loggedIn();
        RechargeActivity a = launch(RechargeActivity.class, new Intent());
        a.findViewById(R.id.recharge_provision).performClick();
        RechargeProvisionActivity p = launch(RechargeProvisionActivity.class, nextStarted(a));
        assertEquals("file:///android_asset/czxy.html", shadowOf((WebView) p.findViewById(R.id.recharge_provision_webView)).getLastLoadedUrl());
        click(a, "返回");
        // Closing with the back label must set result code 321 and finish the screen.
        assertEquals(321, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    /** Charges the offered amount by WeChat: answers the order that the screen then polls for. */
    private static String byWeChat(RechargeActivity a) {
        waitUntil(() -> ((EditText) a.findViewById(R.id.recharge_number)).getText().length() > 0);
        ((RadioButton) a.findViewById(R.id.charge_as_wx)).setChecked(true);
        click(a, "立即充值");
        // Logs are cleared after the click, so polled(1) waits for a poll from this screen and not
        // an earlier one.
        ShadowLog.clear();
        return polled(1);
    }

    @Test
    public void weChatPollingEndsWithTheScreenAndAPaidOrderStartsOneSuccess() {
        loggedIn();
        ActivityController<RechargeActivity> gone = Robolectric.buildActivity(RechargeActivity.class, new Intent()).setup();
        byWeChat(gone.get());
        // After the first screen is destroyed, three more seconds of looper time must add no
        // wx_order lines, which shows its polling stopped.
        gone.pause().stop().destroy();
        int polls = ShadowLog.getLogsForTag("wx_order").size();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(polls, ShadowLog.getLogsForTag("wx_order").size());

        // the server answers slower than a poll a second: three polls are out when the order is paid
        RechargeActivity a = launch(RechargeActivity.class, new Intent());
        server.markPaid(byWeChat(a));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitUntil(a::isFinishing);
        // A half-second real-time pause lets late poll answers arrive, after which exactly one
        // success screen must have been started.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(PaySuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
