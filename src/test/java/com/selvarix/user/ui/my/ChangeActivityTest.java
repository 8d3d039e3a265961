/*
 * Tests that the exchange entry on the credit screen opens the credit exchange screen. The intent
 * started by the credit screen is launched directly, and the screen shows the logged-in user's
 * credit, which is 0 for this user.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChangeActivityTest extends AppTestBase {

    @Test
    public void creditExchangeOpensFromTheCreditScreenWithTheUsersCredit() {
        loggedIn();
        CreditActivity credit = launch(CreditActivity.class, new Intent());
        credit.findViewById(R.id.toChange).performClick();
        Intent next = shadowOf(credit).getNextStartedActivity();
        assertEquals(ChangeActivity.class.getName(), next.getComponent().getClassName());
        ChangeActivity change = launch(ChangeActivity.class, next);
        assertEquals("我的积分：0", ((TextView) change.findViewById(R.id.change_credit)).getText().toString());
    }
}
