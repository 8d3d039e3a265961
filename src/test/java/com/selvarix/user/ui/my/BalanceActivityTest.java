/*
 * Tests for the balance screen. They check that the balance and its history are shown newest first
 * in pages of ten, that refresh resets to the first page, and that the bank-card and recharge
 * entries open their screens. A recharge result makes the screen read the balance again. Recharges
 * are made as server orders that are marked paid, and the screen is then checked against the
 * resulting server state.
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

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BalanceActivityTest extends AppTestBase {

    /**
     * Creates a balance order for the amount and marks it paid on the server, which credits the
     * balance and adds a history record.
     */
    private static void recharge(UserBean u, String fee) {
        server.markPaid(post("pay/create/balance/order", "user_id", "" + u.getUser_id(), "total_fee", fee)
                .getJSONObject("data").getString("order_no"));
    }

    /**
     * Joins a row's sign text and amount, giving values such as "+2.00" or "-5.00".
     */
    private static String price(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.item_balance_status)).getText() + "" + ((TextView) row.findViewById(R.id.item_balance_price)).getText();
    }

    @Test
    public void balanceAndHistoryNewestFirstPagedByTen() {
        UserBean u = loggedIn();
        // Recharges of 1 to 10 total 55.00.
        for (int i = 1; i <= 10; i++) recharge(u, "" + i);
        // A play order for machine M1001 is paid from the balance. It leaves 50.00 (55 - 5) and an
        // 11th record that is the newest.
        String order = post("pay/create/order", "machineId", "M1001", "userId", "" + u.getUser_id(), "playNo", "1", "type", "1")
                .getJSONObject("data").getString("order_no");
        post("pay/user/balance", "order_no", order, "user_id", "" + u.getUser_id());
        BalanceActivity a = launch(BalanceActivity.class, new Intent());
        final ListView list = a.findViewById(R.id.balance_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        TextView money = a.findViewById(R.id.balance_money);
        waitUntil(() -> money.getText().toString().equals("50.00"));
        // Newest first: the -5.00 payment, then recharges 10 down to 2. Ten rows end at +2.00, and
        // the 1.00 recharge is left for page two.
        assertEquals("-5.00", price(list, 0));
        assertEquals("+2.00", price(list, 9));
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_balance)).startLoadMore();
        waitUntil(() -> list.getAdapter().getCount() == 11);
        assertEquals("+1.00", price(list, 10));
        recharge(u, "12");
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_balance)).startRefresh();
        waitUntil(() -> list.getAdapter().getCount() == 10 && price(list, 0).equals("+12.00"));
    }

    @Test
    public void entriesToBankCardsAndRechargeWhoseResultRereadsTheBalance() {
        UserBean u = loggedIn();
        BalanceActivity a = launch(BalanceActivity.class, new Intent());
        TextView money = a.findViewById(R.id.balance_money);
        // With no records yet, the empty-data view appears once the first load ends.
        waitUntil(() -> a.findViewById(R.id.nullData).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.toManageAccount).performClick();
        assertEquals(ManageAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.toCash).performClick();
        ShadowActivity.IntentForResult charge = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), charge.intent.getComponent().getClassName());
        // The recharge screen is started for result with request code 321, which receiveResult
        // must repeat to reach the handler.
        assertEquals(321, charge.requestCode);
        recharge(u, "100");
        shadowOf(a).receiveResult(charge.intent, 321, new Intent());
        // The server holds a 100 recharge, and the result makes the screen fetch the balance
        // again. The expected figure is 110.00.
        waitUntil(() -> money.getText().toString().equals("110.00"));
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadListsTheRecords() {
        UserBean u = loggedIn();
        for (int i = 1; i <= 11; i++) recharge(u, "" + i);
        // With the network down the first load fails, and the test waits for its progress dialog
        // to close.
        Network.down();
        BalanceActivity a = launch(BalanceActivity.class, new Intent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Network.up();
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_balance)).startLoadMore();
        ListView list = a.findViewById(R.id.balance_listView);
        // Eleven records make two pages. Load more after the failed first load fetches page two,
        // which holds only the oldest record, +1.00.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("+1.00", price(list, 0));
    }
}
