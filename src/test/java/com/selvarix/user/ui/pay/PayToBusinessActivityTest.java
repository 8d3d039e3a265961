/*
 * Drives a shop purchase from start to end against the test server. Goods are added on the room's
 * detail screen, the order screen totals them, and payment runs on RePayActivity. The static
 * helpers set up a user and read the balance and unpaid orders back through post, so each test
 * checks both what the screens show and what the server recorded. The tests cover a balance
 * payment with a coupon, a payment refused for lack of balance, and Alipay and WeChat leaving the
 * order unpaid.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.ui.home.HomeDetailActivity;
import com.selvarix.user.ui.my.RedBagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PayToBusinessActivityTest extends AppTestBase {

    /** A logged-in user with the given balance, paid in by a recharge order. */
    static String userWithBalance(String money) {
        String uid = "" + loggedIn().getUser_id();
        // With null no recharge order is made or paid, so the balance is whatever the freshly
        // logged-in user has.
        if (money != null) {
            // The recharge order is marked paid directly on the test server by its order_no,
            // without any payment screen.
            server.markPaid(post("pay/create/balance/order", "user_id", uid, "total_fee", money).getJSONObject("data").getString("order_no"));
        }
        return uid;
    }

    static double balance(String uid) {
        return post("user/perByUserId", "user_id", uid).getJSONObject("data").getJSONObject("userInfo").getDoubleValue("user_balance");
    }

    /** Room 1 with two green teas (16 each) and a snack plate (29) bought: on to the payment. */
    private static PayToBusinessActivity buyAtRoom1() {
        final HomeDetailActivity detail = launch(HomeDetailActivity.class, new Intent().putExtra("qps_id", 1));
        final RecyclerView goods = detail.findViewById(R.id.home_detail_goods);
        waitUntil(() -> goods.getAdapter() != null);
        // Rows 0, 0, 1 mean two taps on the first item and one on the second, giving 3 items at 16
        // + 16 + 29 = 61, the total asserted by the callers.
        for (int row : new int[]{0, 0, 1}) {
            goods.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.add).performClick();
            waitUntil(() -> true);
        }
        detail.findViewById(R.id.detail_2B).performClick();
        // The intent the detail screen started on detail_2B is launched as is, so the payment
        // screen gets the same extras it would get in the app.
        return launch(PayToBusinessActivity.class, nextStarted(detail));
    }

    /** The order is made, and paid on the pay-again screen that pays a shop order. */
    private static RePayActivity pay(PayToBusinessActivity p2b, int way) {
        // way is the id of a payment radio button (pay_as_my, pay_as_ali or pay_as_wx, as the
        // tests pass it); 去支付 makes the order and RePayActivity is launched from the intent it
        // started.
        click(p2b, "去支付");
        RePayActivity rePay = launch(RePayActivity.class, nextStarted(p2b));
        rePay.findViewById(way).performClick();
        click(rePay, "确认支付");
        return rePay;
    }

    @Test
    public void goodsPaidByBalanceWithACouponEarnCredit() {
        String uid = userWithBalance("100");
        double before = balance(uid);
        final PayToBusinessActivity p2b = buyAtRoom1();
        assertEquals("共3件  合计：¥61.00", text(p2b, R.id.p2b_total));

        p2b.findViewById(R.id.p2b_toRed).performClick();
        Intent choose = shadowOf(p2b).getNextStartedActivity();
        // The exact flags value the coupon picker is started with is pinned, so any change in how
        // the picker is launched fails here.
        assertEquals(369, choose.getFlags());
        final RedBagActivity redBag = launch(RedBagActivity.class, choose);
        final ListView coupons = redBag.findViewById(R.id.red_listView);
        waitUntil(() -> coupons.getAdapter() != null);
        // the new user's coupons: 5 and 10 yuan
        shadowOf(coupons).performItemClick(1);
        // receiveResult hands the picker's code 110 and its result intent to p2b, since the two
        // launched activities are not linked to each other.
        assertEquals(110, shadowOf(redBag).getResultCode());
        shadowOf(p2b).receiveResult(choose, 110, shadowOf(redBag).getResultIntent());
        assertEquals("满减红包", text(p2b, R.id.p2b_red_name));
        // Worked: the 61.00 total minus the 10-yuan coupon picked at position 1 gives 实付 51.00.
        assertEquals("实付：¥51.00", text(p2b, R.id.p2b_money));

        RePayActivity rePay = pay(p2b, R.id.pay_as_my);
        assertEquals("51.00", text(rePay, R.id.pay_number));
        PaySuccessActivity success = launch(PaySuccessActivity.class, nextStarted(rePay));
        // The credit equals the yuan actually paid, 51, not the 61 before the coupon.
        assertEquals("恭喜你获得51个积分", ((TextView) success.findViewById(R.id.success_credit)).getText().toString());
        // before is read after the recharge, so only the 51 paid here should come off the balance.
        assertEquals(before - 51, balance(uid), 0.001);
    }

    @Test
    public void tooLittleBalanceIsRefusedWithTheServersMessage() {
        userWithBalance(null);
        final PayToBusinessActivity p2b = buyAtRoom1();
        RePayActivity rePay = pay(p2b, R.id.pay_as_my);
        waitUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment starts no success screen and keeps RePayActivity open.
        assertNull(shadowOf(rePay).getNextStartedActivity());
        assertFalse(rePay.isFinishing());
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        final String uid = userWithBalance(null);
        // Two purchases by the same user: the Alipay one must end in the 支付失败 toast, and the
        // WeChat one is never completed.
        pay(buyAtRoom1(), R.id.pay_as_ali);
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        RePayActivity rePay = pay(buyAtRoom1(), R.id.pay_as_wx);
        // Both orders stay in the unpaid list, and the test waits until the second one shows up
        // there.
        waitUntil(() -> unpaid(uid).size() == 2);
        assertEquals(61, unpaid(uid).getJSONObject(0).getDoubleValue("total_fee"), 0.001);
        // The shop order is listed with type "2", where the machine order in RePayActivityTest is
        // created with type 1.
        assertEquals("2", unpaid(uid).getJSONObject(1).getString("type"));
        assertNull(shadowOf(rePay).getNextStartedActivity());
    }

    static JSONArray unpaid(String uid) {
        // Asks for the user's orders with state 0, the list these tests treat as unpaid.
        return post("user/order", "user_id", uid, "state", "0").getJSONObject("data").getJSONArray("orderList");
    }
}
