/*
 * Robolectric tests of the coupon list screen. One test checks the list's two rows and the expiry
 * count line. The other opens the screen in each of two launch-flag modes, taps the second coupon
 * and checks that the screen finishes with the matching result code and with the coupon's id,
 * value and name as extras. Both tests go through listed, which waits until the list has an
 * adapter, because the coupons are filled in asynchronously.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedBagActivityTest extends AppTestBase {

    private static ListView listed(RedBagActivity a) {
        ListView list = a.findViewById(R.id.red_listView);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void couponsAndTheCountLine() {
        loggedIn();
        RedBagActivity a = launch(RedBagActivity.class, new Intent());
        ListView list = listed(a);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("有2张优惠券即将到期，请尽快使用", ((TextView) a.findViewById(R.id.red_count)).getText().toString());
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.red_title);
        assertEquals("满减红包", title.getText().toString());
    }

    @Test
    public void pickedForAPaymentHandsBackTheCoupon() {
        UserBean u = loggedIn();
        // The expected id is read from the server's own coupon list at index 1, the same position
        // the test taps, so the check does not rest on a fixed id.
        JSONObject coupon = post("user/coupon/list", "user_id", "" + u.getUser_id()).getJSONObject("data").getJSONArray("couponList").getJSONObject(1);
        // Each pair is a launch flag value and the result code the screen must answer with for it;
        // the loop shows that both modes hand back the same coupon extras.
        int[][] modes = {{357, 125}, {369, 110}};
        for (int[] mode : modes) {
            RedBagActivity a = launch(RedBagActivity.class, new Intent().setFlags(mode[0]));
            ListView list = listed(a);
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            assertTrue(a.isFinishing());
            assertEquals(mode[1], shadowOf(a).getResultCode());
            Intent back = shadowOf(a).getResultIntent();
            assertEquals(coupon.getIntValue("coupon_id"), back.getIntExtra("red_id", -1));
            assertEquals(10, back.getIntExtra("red_score", 0));
            assertEquals("满减红包", back.getStringExtra("red_name"));
        }
    }
}
