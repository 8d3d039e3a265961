/*
 * Checks RePayActivity as it is opened for an existing machine order. An Alipay attempt ends in
 * 支付失败, while WeChat makes the screen poll the order state on the server. A request-finished
 * listener on the app's Volley queue records the body of each poll. Once the order is marked paid
 * on the server, the screen moves on to PaySuccessActivity with the credit.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.android.volley.RequestQueue;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RePayActivityTest extends AppTestBase {

    /**
     * Creates a type 1 order on machine M1001 for the user and returns its order_no, without going
     * through any screen.
     */
    private static String order(UserBean u) {
        return post("pay/create/order", "machineId", "M1001", "userId", "" + u.getUser_id(), "playNo", "1", "type", "1")
                .getJSONObject("data").getString("order_no");
    }

    private static void pay(RePayActivity a) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches the button by its shown label, and the first match is
        // clicked.
        a.getWindow().getDecorView().findViewsWithText(found, "确认支付", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void alipayAnswersUnpaidAndWeChatIsPolledUntilPaid() {
        UserBean u = loggedIn();
        String no = order(u);
        // as the unpaid orders' 再支付 starts it
        RePayActivity a = launch(RePayActivity.class, new Intent().putExtra("order_no", no).putExtra("fee", "5.0").putExtra("type", "1"));
        ((RadioButton) a.findViewById(R.id.pay_as_ali)).setChecked(true);
        pay(a);
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        List<String> polls = new ArrayList<>();
        RequestQueue.RequestFinishedListener<Object> record = r -> {
            try {
                // Only the bodies of state polls are kept; Volley sends the request parameters
                // form-encoded, so the body is read as UTF-8 text.
                if (r.getUrl().endsWith("/get/order/state.action")) polls.add(new String(r.getBody(), "UTF-8"));
            } catch (Exception e) {
                // getBody can throw AuthFailureError and the String constructor an encoding
                // exception; rethrowing them as AssertionError fails the test instead of hiding
                // the error.
                throw new AssertionError(e);
            }
        };
        RequestQueue queue = HttpUtil.getRequestQueue(a);
        queue.addRequestFinishedListener(record);
        ((RadioButton) a.findViewById(R.id.pay_as_wx)).setChecked(true);
        pay(a);
        // At least two recorded polls show that the screen asks again while the order is still
        // unpaid.
        inRealTime(() -> polls.size() >= 2);
        // The listener is removed before the assertions so later requests add nothing to polls.
        queue.removeRequestFinishedListener(record);
        assertNull(shadowOf(a).getNextStartedActivity());
        // a machine order is asked for as type 1
        assertTrue(polls.get(0).contains("type=1") && polls.get(0).contains("order_no=" + no));
        // The order is paid only now, so a later poll should see it and start the success screen.
        server.markPaid(no);
        Intent[] done = new Intent[1];
        inRealTime(() -> (done[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(PaySuccessActivity.class.getName(), done[0].getComponent().getClassName());
        // The 5 matches the fee extra "5.0" this screen was launched with.
        assertEquals(5, done[0].getIntExtra("credit_value", 0));
    }
}
