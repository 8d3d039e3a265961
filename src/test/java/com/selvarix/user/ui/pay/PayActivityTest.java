/*
 * Robolectric tests of the pay flow. A machine code typed on CodeActivity, reached from the scan
 * screen, opens PayActivity, where presets, per-game or per-hour pricing, a coupon from
 * RedBagActivity and the pay method decide the amount. Balance payments are checked against the
 * server balance and the success screen's credits. Alipay and WeChat leave unpaid orders, and a
 * WeChat order is polled until server.markPaid settles it. Users, balances and unpaid orders come
 * from helpers in PayToBusinessActivityTest, and results of started screens are delivered back by
 * hand.
 */
package com.selvarix.user.ui.pay;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.ui.ZxingActivity;
import com.selvarix.user.ui.my.RedBagActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selvarix.user.ui.pay.PayToBusinessActivityTest.balance;
import static com.selvarix.user.ui.pay.PayToBusinessActivityTest.unpaid;
import static com.selvarix.user.ui.pay.PayToBusinessActivityTest.userWithBalance;
import static org.robolectric.Shadows.shadowOf;

public class PayActivityTest extends AppTestBase {

    /** The machine code typed into CodeActivity, opened from the scan screen: answers the PayActivity it opens, prices loaded. */
    private static PayActivity typeCode(String code, boolean known) {
        ZxingActivity zxing = launch(ZxingActivity.class, new Intent());
        // Tapping 输入编号 closes the scan screen and starts CodeActivity, whose intent is then
        // launched directly.
        click(zxing, "输入编号");
        assertTrue(zxing.isFinishing());
        CodeActivity codeActivity = launch(CodeActivity.class, shadowOf(zxing).getNextStartedActivity());
        ((EditText) codeActivity.findViewById(R.id.code_number)).setText(code);
        click(codeActivity, "确定");
        final PayActivity pay = launch(PayActivity.class, shadowOf(codeActivity).getNextStartedActivity());
        assertTrue(codeActivity.isFinishing());
        // For an unknown code the unit price never fills in, so the wait is done only for known
        // machines.
        if (known) {
            waitUntil(() -> text(pay, R.id.unit_price).length() > 0);
        }
        return pay;
    }

    private static void preset(PayActivity pay, int i) {
        RecyclerView presets = pay.findViewById(R.id.payNumberView);
        // Preset buttons are RecyclerView children created after layout, so the test waits for
        // them and then clicks the first view inside the chosen child.
        waitUntil(() -> presets.getChildCount() > 0);
        ((ViewGroup) presets.getChildAt(i)).getChildAt(0).performClick();
    }

    private static void chooseTenYuanCoupon(PayActivity pay) {
        pay.findViewById(R.id.toRed).performClick();
        Intent choose = shadowOf(pay).getNextStartedActivity();
        // The coupon screen is opened with flag value 357, and choosing a coupon answers result
        // code 125, which is then delivered to PayActivity together with the coupon extras.
        assertEquals(357, choose.getFlags());
        RedBagActivity redBag = launch(RedBagActivity.class, choose);
        final ListView coupons = redBag.findViewById(R.id.red_listView);
        waitUntil(() -> coupons.getAdapter() != null);
        // the new user's coupons: 5 and 10 yuan
        shadowOf(coupons).performItemClick(1);
        assertEquals(125, shadowOf(redBag).getResultCode());
        shadowOf(pay).receiveResult(choose, 125, shadowOf(redBag).getResultIntent());
        waitUntil(() -> true);
    }

    @Test
    public void aTypedMachineIsPaidByBalanceWithACoupon() {
        String uid = userWithBalance("100");
        double before = balance(uid);
        PayActivity pay = typeCode("M1002", true);
        assertEquals("3.00元/局", text(pay, R.id.unit_price));
        preset(pay, 1);
        // Worked prices: per game the price is 3.00 and preset 1 gives 30.00, so ten games. Per
        // hour it is 15.00 and preset 2 gives 75.00, so five hours. Typing 2 gives 2 × 15.00 =
        // 30.00.
        assertEquals("30.00", text(pay, R.id.pay_money_noReduce));
        pay.findViewById(R.id.pay_as_time).performClick();
        assertEquals("15.00元/时", text(pay, R.id.unit_price));
        preset(pay, 2);
        assertEquals("75.00", text(pay, R.id.pay_money_noReduce));
        ((EditText) pay.findViewById(R.id.pay_number)).setText("2");
        assertEquals("30.00", text(pay, R.id.pay_money_noReduce));

        chooseTenYuanCoupon(pay);
        // The 10 yuan coupon takes 30.00 down to 20.00; both the credits (20) and the balance drop
        // (20) follow this reduced amount.
        assertEquals("20.00", text(pay, R.id.pay_money_reduce));

        click(pay, "确认支付");
        PaySuccessActivity success = launch(PaySuccessActivity.class, nextStarted(pay));
        assertEquals("恭喜你获得20个积分", text(success, R.id.success_credit));
        assertEquals(before - 20, balance(uid), 0.001);
    }

    @Test
    public void aCouponWorthMoreThanThePriceMakesItFree() {
        userWithBalance(null);
        PayActivity pay = typeCode("M1001", true);
        chooseTenYuanCoupon(pay);
        // M1001's price is 5.00, as the back-press test shows, so the 10 yuan coupon brings it to
        // 0, shown without decimals, and no credits are earned.
        assertEquals("0", text(pay, R.id.pay_money_reduce));
        click(pay, "确认支付");
        PaySuccessActivity success = launch(PaySuccessActivity.class, nextStarted(pay));
        assertEquals("恭喜你获得0个积分", text(success, R.id.success_credit));
    }

    @Test
    public void anEmptyCodeIsAskedForAndAnUnknownOneReturnsToTheCode() {
        loggedIn();
        CodeActivity empty = launch(CodeActivity.class, new Intent());
        // An empty code only shows a prompt toast and starts nothing.
        click(empty, "确定");
        assertEquals("请输入机器编号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
        PayActivity pay = typeCode("X404", false);
        // An unknown code makes PayActivity finish and start CodeActivity again, with the 机器不存在
        // toast.
        Intent back = nextStarted(pay);
        assertEquals(CodeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("机器不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() {
        final String uid = userWithBalance(null);
        PayActivity pay = typeCode("M1001", true);
        pay.findViewById(R.id.pay_as_ali).performClick();
        click(pay, "确认支付");
        // Alipay ends with a failure toast. After WeChat is also tried, two unpaid orders must
        // exist, and the first of them is checked for its type and its 5.00 total.
        waitUntil(() -> ShadowToast.showedToast("支付失败"));
        pay.findViewById(R.id.pay_as_wx).performClick();
        click(pay, "确认支付");
        waitUntil(() -> unpaid(uid).size() == 2);
        assertEquals("1", unpaid(uid).getJSONObject(0).getString("type"));
        assertEquals(5, unpaid(uid).getJSONObject(0).getDoubleValue("total_fee"), 0.001);
        // Neither pay method opens the success screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    /** Pays M1001 by WeChat, whose stand-in leaves it unpaid: answers the order's number. */
    private static String payByWeChat(PayActivity pay, String uid) {
        pay.findViewById(R.id.pay_as_wx).performClick();
        click(pay, "确认支付");
        waitUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        return unpaid(uid).getJSONObject(0).getString("order_no");
    }

    /** Lets a second of real time pass, for answers still on their way. */
    private static void aSecondLater() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aWeChatOrderPaidWhileItIsPolledOpensOneSuccessScreen() {
        String uid = userWithBalance(null);
        PayActivity pay = typeCode("M1001", true);
        String no = payByWeChat(pay, uid);
        assertFalse(pay.isFinishing());
        // The order is marked paid on the server only after the WeChat order was placed, so the
        // screen can only learn of it by polling.
        server.markPaid(no);
        // three polls go out before the first answer is back
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The success screen gets 5 credits for the 5.00 price. One second later no further screen
        // has started and the pay screen is finishing, so polls answered after the first open
        // nothing more.
        assertEquals(5, nextStarted(pay).getIntExtra("credit_value", 0));
        aSecondLater();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aClosedPayScreenStopsPollingItsWeChatOrder() {
        String uid = userWithBalance(null);
        // The result and fromCode extras open the screen for machine M1001 without the code
        // screen, and the controller lets the test destroy it later.
        ActivityController<PayActivity> screen = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("result", "machineId=M1001").putExtra("fromCode", true)).setup();
        PayActivity pay = screen.get();
        waitUntil(() -> text(pay, R.id.unit_price).length() > 0);
        String no = payByWeChat(pay, uid);
        ((ViewGroup) pay.findViewById(R.id.pay_actionBar)).getChildAt(0).performClick();
        screen.pause().stop().destroy();
        server.markPaid(no);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        aSecondLater();
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void backOnTheCouponScreenKeepsThePrice() {
        userWithBalance(null);
        PayActivity pay = typeCode("M1001", true);
        pay.findViewById(R.id.toRed).performClick();
        Intent choose = shadowOf(pay).getNextStartedActivity();
        RedBagActivity redBag = launch(RedBagActivity.class, choose);
        // Back on the coupon screen delivers its own result code and intent unchanged, and the
        // price must stay at 5.00.
        redBag.onBackPressed();
        shadowOf(pay).receiveResult(choose, shadowOf(redBag).getResultCode(), shadowOf(redBag).getResultIntent());
        assertEquals("5.00", text(pay, R.id.pay_money_noReduce));
    }
}
