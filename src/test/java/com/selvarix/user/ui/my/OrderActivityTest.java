/*
 * Tests the orders screen with its unpaid and paid tabs, each a fragment holding a list, a refresh
 * layout and an error image. Orders are made on the server through order, fragments are found by
 * class through page, and tab waits for a given row count, so every step waits for the screen to
 * catch up with the server. Covers paying again, cancelling and deleting unpaid orders, paying by
 * balance, deleting paid orders, paging by ten, and recovery after a network error.
 */
package com.selvarix.user.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.Network;
import com.selvarix.user.R;
import com.selvarix.user.bean.MyOrder;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.pay.PaySuccessActivity;
import com.selvarix.user.ui.pay.RePayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderActivityTest extends AppTestBase {

    /**
     * Creates an order for machine M1001 and returns its number; when paid is true the server
     * marks it paid, so it belongs on the paid tab.
     */
    private static String order(UserBean u, boolean paid) {
        String no = post("pay/create/order", "machineId", "M1001", "userId", "" + u.getUser_id(), "playNo", "1", "type", "1")
                .getJSONObject("data").getString("order_no");
        if (paid) server.markPaid(no);
        return no;
    }

    /**
     * Returns the view of the first attached fragment of that class, or null while no such
     * fragment is there yet.
     */
    private static View page(OrderActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** The list of the tab of that fragment class, once it shows n rows. */
    private static ListView tab(OrderActivity a, Class<? extends Fragment> type, int n) {
        // An empty tab counts as shown once its list is INVISIBLE, not when its adapter has zero
        // rows; any other count needs an adapter with exactly n rows. The fragment may be missing
        // at first, so page is checked for null on every pass.
        waitUntil(() -> {
            ListView l = page(a, type) == null ? null : page(a, type).findViewById(R.id.ok_listView);
            return l != null && (n == 0 ? l.getVisibility() == View.INVISIBLE : l.getAdapter() != null && l.getAdapter().getCount() == n);
        });
        return page(a, type).findViewById(R.id.ok_listView);
    }

    private static void delete(ListView list, int i) {
        // Calls the long-click listener directly with a freshly built row for position i, then
        // presses the positive button of the dialog that opens, which confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unpaidOrdersPayAgainCancelAndDelete() {
        UserBean u = loggedIn();
        order(u, false);
        order(u, false);
        String third = order(u, false);
        OrderActivity a = launch(OrderActivity.class, new Intent());
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals("未支付", tabs.getTabAt(0).getText().toString());
        assertEquals("已支付", tabs.getTabAt(1).getText().toString());
        ListView list = tab(a, OrderNoFragment.class, 3);

        // Row 0 is the order made last, so paying again must carry the third order's number, fee
        // 5.0 and type 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.order_zhifu).performClick();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(RePayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(third, again.getStringExtra("order_no"));
        assertEquals("5.0", again.getStringExtra("fee"));
        assertEquals("1", again.getStringExtra("type"));

        // Cancelling row 1 leaves two rows; deleting the new row 1, the first order, leaves only
        // the third, which the server's unpaid list must also hold.
        list.getAdapter().getView(1, null, list).findViewById(R.id.order_cancel).performClick();
        tab(a, OrderNoFragment.class, 2);
        delete(list, 1);
        tab(a, OrderNoFragment.class, 1);
        assertEquals(third, ((MyOrder) list.getAdapter().getItem(0)).getOrder_no());
        assertEquals(1, post("user/order", "user_id", "" + u.getUser_id(), "state", "0", "page", "0").getJSONObject("data").getJSONArray("orderList").size());
    }

    @Test
    public void payAgainByBalanceMovesToThePaidTabAndEarnsCredit() {
        UserBean u = loggedIn();
        // A paid balance top-up of 50 gives the user money to pay the 5 order from.
        server.markPaid(post("pay/create/balance/order", "user_id", "" + u.getUser_id(), "total_fee", "50").getJSONObject("data").getString("order_no"));
        String no = order(u, false);
        // The controller is kept so the orders screen can be paused and stopped while paying and
        // brought back afterwards, when both tabs must show the moved order.
        ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class, new Intent()).setup();
        OrderActivity a = orders.get();
        ListView unpaid = tab(a, OrderNoFragment.class, 1);
        tab(a, OrderOkFragment.class, 0);
        unpaid.getAdapter().getView(0, null, unpaid).findViewById(R.id.order_zhifu).performClick();
        orders.pause().stop();
        RePayActivity pay = launch(RePayActivity.class, shadowOf(a).getNextStartedActivity());
        ArrayList<View> button = new ArrayList<>();
        pay.getWindow().getDecorView().findViewsWithText(button, "确认支付", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        Intent done = nextStarted(pay);
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        // Paying 5 from 50 leaves a balance of 45, and the credit of 55 is the top-up's 50 plus
        // this order's 5.
        assertEquals(5, done.getIntExtra("credit_value", 0));
        JSONObject user = post("user/perByUserId", "user_id", "" + u.getUser_id()).getJSONObject("data").getJSONObject("userInfo");
        assertEquals(45.0, user.getDoubleValue("user_balance"), 0.001);
        assertEquals(55, user.getIntValue("credit"));
        orders.restart().start().resume();
        tab(a, OrderNoFragment.class, 0);
        ListView paid = tab(a, OrderOkFragment.class, 1);
        assertEquals(no, ((MyOrder) paid.getAdapter().getItem(0)).getOrder_no());
    }

    @Test
    public void paidOrderDeletes() {
        UserBean u = loggedIn();
        order(u, true);
        OrderActivity a = launch(OrderActivity.class, new Intent());
        delete(tab(a, OrderOkFragment.class, 1), 0);
        tab(a, OrderOkFragment.class, 0);
    }

    @Test
    public void bothTabsPageByTen() {
        UserBean u = loggedIn();
        // Eleven orders of each kind give a first page of 10 on each tab, and one load-more brings
        // the 11th.
        for (int i = 0; i < 11; i++) {
            order(u, false);
            order(u, true);
        }
        OrderActivity a = launch(OrderActivity.class, new Intent());
        for (Class<? extends Fragment> type : new Class[]{OrderNoFragment.class, OrderOkFragment.class}) {
            tab(a, type, 10);
            ((TwinklingRefreshLayout) page(a, type).findViewById(R.id.ok_refreshLayout)).startLoadMore();
            tab(a, type, 11);
        }
    }

    @Test
    public void refreshesAfterANetworkErrorHideItsImageAndAnEmptyOneEmptiesTheList() {
        UserBean u = loggedIn();
        order(u, false);
        String paid = order(u, true);
        // Both tabs first load with the network down and must show their error image; once it is
        // back, a refresh must fill each list and hide the image.
        Network.down();
        OrderActivity a = launch(OrderActivity.class, new Intent());
        Class<? extends Fragment>[] types = new Class[]{OrderNoFragment.class, OrderOkFragment.class};
        for (Class<? extends Fragment> type : types) {
            waitUntil(() -> page(a, type) != null && page(a, type).findViewById(R.id.error).getVisibility() == View.VISIBLE);
        }
        Network.up();
        for (Class<? extends Fragment> type : types) {
            ((TwinklingRefreshLayout) page(a, type).findViewById(R.id.ok_refreshLayout)).startRefresh();
            tab(a, type, 1);
            assertEquals(View.GONE, page(a, type).findViewById(R.id.error).getVisibility());
        }
        // Deleting the only paid order on the server and refreshing must empty the paid list
        // rather than keep its old row.
        post("user/delete/order", "order_no", paid, "user_id", "" + u.getUser_id());
        ((TwinklingRefreshLayout) page(a, OrderOkFragment.class).findViewById(R.id.ok_refreshLayout)).startRefresh();
        assertEquals(0, tab(a, OrderOkFragment.class, 0).getCount());
    }
}
