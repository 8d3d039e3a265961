/*
 * Tests for the credit screen: the total credit comes from the saved user, and the history is
 * listed newest first in pages of ten. Paid recharges on the server create the credit records. The
 * first test stores the refreshed user in shared preferences before launch, so the screen can show
 * the total without waiting. The second test checks that load more works after a failed first
 * load.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.Network;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.MySharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

public class CreditActivityTest extends AppTestBase {

    /**
     * Joins a row's change text and credit, giving values such as "+11".
     */
    private static String score(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.item_credit_change)).getText() + "" + ((TextView) row.findViewById(R.id.item_credit_credit)).getText();
    }

    @Test
    public void creditAndItsHistoryPagedByTen() {
        UserBean u = newUser("123456");
        // Recharges of 1 to 11 add up to 66 credit, one record each.
        for (int i = 1; i <= 11; i++) {
            server.markPaid(post("pay/create/balance/order", "user_id", "" + u.getUser_id(), "total_fee", "" + i)
                    .getJSONObject("data").getString("order_no"));
        }
        // The server's current user record, with the credit just earned, is saved locally before
        // launch because the total is read from the saved user.
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), post("user/perByUserId", "user_id", "" + u.getUser_id())
                .getJSONObject("data").getObject("userInfo", UserBean.class));
        CreditActivity a = launch(CreditActivity.class, new Intent());
        assertEquals("66", ((TextView) a.findViewById(R.id.credit)).getText().toString());
        ListView list = a.findViewById(R.id.credit_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Newest first, so 11 heads page one and +1 is left for page two.
        assertEquals("+11", score(list, 0));
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_credit)).startLoadMore();
        waitUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals("+1", score(list, 10));
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadListsTheScores() {
        UserBean u = loggedIn();
        for (int i = 1; i <= 11; i++) {
            server.markPaid(post("pay/create/balance/order", "user_id", "" + u.getUser_id(), "total_fee", "" + i)
                    .getJSONObject("data").getString("order_no"));
        }
        Network.down();
        CreditActivity a = launch(CreditActivity.class, new Intent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Network.up();
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_credit)).startLoadMore();
        ListView list = a.findViewById(R.id.credit_list);
        // Eleven records make two pages. Load more after the failed first load fetches page two,
        // which holds only the oldest record, +1.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("+1", score(list, 0));
    }
}
