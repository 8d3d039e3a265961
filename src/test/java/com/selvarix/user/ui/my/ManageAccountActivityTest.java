/*
 * Drives the account, pay-password and cash screens and checks both what they show and what the
 * server then holds. Bank cards are listed, added through the add-card screen and its returned
 * result, and removed by a swipe that exposes a delete button. Pay-password tests pass through the
 * SMS confirm screen with confirm and enter the password twice with typeTwice. The cash test
 * covers a network failure and an unknown user before checking the bind-card request.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.Network;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.PayPwdEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageAccountActivityTest extends AppTestBase {

    @Test
    public void cardsAreListedAddedAndDeletedBySwiping() {
        UserBean user = loggedIn();
        // The card is added on the server before launch, so the list must show one row as soon as
        // it loads, with the bank name the screen derives for that card number.
        post("worker/worAddAccount", "user_id", "" + user.getUser_id(), "card_num", "6222020000000001", "card_name", "");
        ManageAccountActivity account = launch(ManageAccountActivity.class, new Intent());
        RecyclerView list = account.findViewById(R.id.card_listView);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("工商银行·牡丹灵通卡", ((TextView) list.getChildAt(0).findViewById(R.id.item_card_name)).getText().toString());

        account.findViewById(R.id.add_card_right).performClick();
        ShadowActivity.IntentForResult add = shadowOf(account).getNextStartedActivityForResult();
        AddCardActivity card = launch(AddCardActivity.class, add.intent);
        ((EditText) card.findViewById(R.id.add_card_user)).setText("张三");
        ((EditText) card.findViewById(R.id.add_card_num)).setText("6228480000000002");
        tap(card.getWindow().getDecorView(), "查询");
        waitUntil(() -> ((TextView) card.findViewById(R.id.add_card_bank)).getText().toString().contains("农业银行"));
        tap(card.getWindow().getDecorView(), "确认添加");
        waitUntil(card::isFinishing);
        // The two screens are launched separately, so receiveResult hands the add-card result code
        // and intent back to the account screen, which must then show two cards.
        shadowOf(account).receiveResult(add.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitUntil(() -> list.getChildCount() == 2);

        // a swipe to the left on the first card shows its delete button
        View row = list.getChildAt(0);
        // The touch starts 20 px inside the list's right edge at the vertical middle of the first
        // row, then moves and lifts 150 px further left.
        float x = list.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 150, y);
        touch(list, MotionEvent.ACTION_UP, x - 150, y);
        row.findViewById(R.id.item_card_delete).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        // Asking the server directly proves the delete reached it, not only that the row left the
        // list.
        assertEquals(1, post("user/card/list", "user_id", "" + user.getUser_id()).getJSONObject("data").getJSONArray("cardItems").size());
    }

    @Test
    public void payPasswordIsSetTheFirstTimeWithAnSmsCode() {
        UserBean user = loggedIn();
        ManageAccountActivity account = launch(ManageAccountActivity.class, new Intent());
        TextView payPwd = account.findViewById(R.id.modifyPayPwd);
        assertEquals("设置支付密码", payPwd.getText().toString());
        payPwd.performClick();
        // Passing true expects the confirm screen to finish itself on moving on, as on the
        // first-time path; the change path below passes false.
        ModifyPayPwdActivity modify = confirm(user, shadowOf(account).getNextStartedActivity(), true);
        assertEquals("设置支付密码", ((TextView) modify.findViewById(R.id.modify_title)).getText().toString());
        typeTwice(modify, "135790", "135790");
        modify.findViewById(R.id.MPP_submit).performClick();
        waitUntil(modify::isFinishing);
        // The pay password state is read back from the server rather than the saved user, so "1"
        // here proves the new password was stored.
        assertEquals("1", serverUser(user).getPay_pwd_state());
    }

    @Test
    public void payPasswordIsChangedLaterAndMismatchesAreRefused() {
        UserBean user = loggedIn();
        // Sets a pay password of 111111 with a fresh type 2 SMS code, then saves the server's copy
        // of the user so the screen offers the change title instead of the setup one.
        post("user/code", "phone", user.getUser_phone(), "type", "2");
        post("user/update/pay/pwd", "user_id", "" + user.getUser_id(), "pay_pwd", "111111",
                "code", server.latestCode(user.getUser_phone(), "2"));
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), serverUser(user));
        ManageAccountActivity account = launch(ManageAccountActivity.class, new Intent());
        TextView payPwd = account.findViewById(R.id.modifyPayPwd);
        assertEquals("修改支付密码", payPwd.getText().toString());
        payPwd.performClick();
        ModifyPayPwdActivity modify = confirm(user, shadowOf(account).getNextStartedActivity(), false);
        assertEquals("修改支付密码", ((TextView) modify.findViewById(R.id.modify_title)).getText().toString());
        View submit = modify.findViewById(R.id.MPP_submit);

        // A mismatched second entry is refused with a toast, the prompt returns to asking for a
        // new six-digit password, and submit stays disabled.
        typeTwice(modify, "222222", "222223");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入6位新的支付密码", ((TextView) modify.findViewById(R.id.MPP_text)).getText().toString());
        assertFalse(submit.isEnabled());

        typeTwice(modify, "222222", "222222");
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitUntil(modify::isFinishing);
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashScreenClosesItsLoadingOnFailuresAndOpensTheCardsOnceWhenNoneIsBound() {
        loggedIn();
        // Even with the network down the loading dialog must close and the network error toast
        // must show; the network is restored before the next launch.
        Network.down();
        launch(CashActivity.class, new Intent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Network.up();
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // Saving an empty UserBean makes the server answer that the user does not exist, and the
        // dialog must close in that case too.
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), new UserBean());
        launch(CashActivity.class, new Intent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        loggedIn();
        CashActivity cash = launch(CashActivity.class, new Intent());
        // With no card bound the card number field shows only its bind hint, and a click on the
        // card row starts the account screen for a result.
        waitUntil(() -> "点击绑定".equals(String.valueOf(((TextView) cash.findViewById(R.id.item_cash_card_num)).getHint())));
        click(cash, "到账银行卡");
        ShadowActivity.IntentForResult bind = shadowOf(cash).getNextStartedActivityForResult();
        assertEquals(ManageAccountActivity.class.getName(), bind.intent.getComponent().getClassName());
        // Request code 3 and flags 666 are what the screen must pass; the null check after it
        // proves the click starts the account screen only once.
        assertEquals(3, bind.requestCode);
        assertEquals(666, bind.intent.getFlags());
        assertNull(shadowOf(cash).getNextStartedActivityForResult());
    }

    /** Gets an SMS code on the confirm screen and goes on to the pay password screen. */
    private static ModifyPayPwdActivity confirm(UserBean user, Intent intent, boolean finishes) {
        assertEquals(ConfirmActivity.class.getName(), intent.getComponent().getClassName());
        ConfirmActivity confirm = launch(ConfirmActivity.class, intent);
        confirm.findViewById(R.id.modifyPwd_btn_getCode).performClick();
        // Waits both for a type 2 code to exist on the server and for the send toast, so the code
        // typed next is the one just sent.
        waitUntil(() -> server.latestCode(user.getUser_phone(), "2") != null && "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) confirm.findViewById(R.id.modifyPwd_et_code)).setText(server.latestCode(user.getUser_phone(), "2"));
        tap(confirm.getWindow().getDecorView(), "下一步");
        assertEquals(finishes, confirm.isFinishing());
        return launch(ModifyPayPwdActivity.class, shadowOf(confirm).getNextStartedActivity());
    }

    /**
     * Enters the first value, runs the main looper so the screen reacts, checks it now asks for
     * the password again, then enters the second value and runs the looper once more.
     */
    private static void typeTwice(ModifyPayPwdActivity modify, String first, String second) {
        PayPwdEditText edit = modify.findViewById(R.id.MPP_edit);
        edit.setText(first);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请再次输入6位支付密码", ((TextView) modify.findViewById(R.id.MPP_text)).getText().toString());
        edit.setText(second);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads the user as the server holds it now, so tests compare against the server rather than
     * the locally saved copy.
     */
    private static UserBean serverUser(UserBean user) {
        return post("user/perByUserId", "user_id", "" + user.getUser_id()).getJSONObject("data").getObject("userInfo", UserBean.class);
    }

    /**
     * Builds a single-pointer event with the current uptime as both down and event time and
     * dispatches it to the view, as the swipe above needs.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
