/*
 * Checks the payment-success screen: with a credit_value extra it shows the credit earned, its
 * recharge button starts RechargeActivity and closes the screen, and without the extra the credit
 * line is empty.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.ui.my.RechargeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaySuccessActivityTest extends AppTestBase {

    /**
     * Reads the shown credit line as a plain string so the tests can compare it with assertEquals.
     */
    private static String credit(PaySuccessActivity success) {
        return ((TextView) success.findViewById(R.id.success_credit)).getText().toString();
    }

    @Test
    public void showsTheCreditEarnedAndOffersARecharge() {
        loggedIn();
        PaySuccessActivity success = launch(PaySuccessActivity.class, new Intent().putExtra("credit_value", 12));
        assertEquals("恭喜你获得12个积分", credit(success));
        success.findViewById(R.id.toRecharge).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is true only once finish() was called, so the recharge click must both start
        // the next screen and end this one.
        assertTrue(success.isFinishing());
    }

    @Test
    public void withoutACreditValueTheCreditLineStaysEmpty() {
        assertEquals("", credit(launch(PaySuccessActivity.class, new Intent())));
    }
}
