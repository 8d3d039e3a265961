/*
 * Walks through sign-in flows screen by screen: phone and password login, registration and WeChat
 * binding with SMS codes, password reset, and being kicked offline. Each test launches a screen,
 * types into fields and clicks buttons by their label. follow launches whichever activity the
 * current one started, so a test can chain several screens. assertLoggedIn checks both the user
 * stored in shared preferences and the JPush alias. Codes are read back with server.latestCode,
 * passing "1" for registration codes and "2" for the reset and bind codes used here.
 */
package com.selvarix.user.ui.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.my.MyFragment;
import com.selvarix.user.ui.my.ProvisionActivity;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logInOpensMainWithTheMyTabUnlocked() {
        UserBean user = newUser("123456");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.login_et_phone, user.getUser_phone());
        type(login, R.id.login_et_pwd, "123456");
        EditText pwd = login.findViewById(R.id.login_et_pwd);
        // The eye toggle switches the password field between shown and masked; a second click must
        // return it to masked.
        login.findViewById(R.id.login_isPwdV).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.login_isPwdV).performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(login, "登录");
        // The cast fails unless the login leads to MainActivity.
        MainActivity main = (MainActivity) follow(login);
        assertTrue(login.isFinishing());
        assertLoggedIn(user.getUser_id());
        main.findViewById(R.id.main_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment my = main.getSupportFragmentManager().findFragmentByTag(MyFragment.class.getName());
        assertTrue(my.isVisible());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        UserBean user = newUser("123456");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The empty-field toasts are checked straight after each click, with phone checked before
        // password. The wrong password needs a server reply, so that toast is waited for.
        click(login, "登录");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_phone, user.getUser_phone());
        click(login, "登录");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_pwd, "654321");
        click(login, "登录");
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // A refused login must store no user.
        assertNull(MySharedPrefUtil.getUser(app));
    }

    @Test
    public void registerAfterALeftWeChatBindCountsDownAndLogsIn() {
        // another account in the phone's WeChat: the seed's one that no user has bound
        RegisterActivity bind = (RegisterActivity) weChatSignIn("seed_new");
        // An unbound WeChat sign-in lands on RegisterActivity titled 绑定, with the WeChat nickname
        // passed as an intent extra.
        assertEquals("绑定", text(bind, R.id.register_title));
        assertEquals("微信牌友", bind.getIntent().getStringExtra("nickName"));
        click(bind, "返回");
        assertTrue(bind.isFinishing());
        // A register screen opened from login after leaving a bind must be titled 注册, not keep the
        // bind mode.
        RegisterActivity register = (RegisterActivity) follow(clicked(launch(LoginActivity.class, new Intent()), "注册"));
        assertEquals("注册", text(register, R.id.register_title));
        register.findViewById(R.id.openProvision).performClick();
        assertEquals(ProvisionActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        String phone = newPhone();
        type(register, R.id.register_et_phone, phone);
        click(register, "获取验证码");
        waitForToast("发送成功");
        TextView getCode = register.findViewById(R.id.register_btn_getCode);
        // The code button counts down from 60. Idling 61 seconds of main-looper time runs the
        // countdown out and restores the button's label.
        assertEquals("重发(60)", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        type(register, R.id.register_et_code, server.latestCode(phone, "1"));
        type(register, R.id.register_et_pwd, "abc123");
        click(register, "注册");
        assertTrue(follow(register) instanceof MainActivity);
        assertEquals(phone, MySharedPrefUtil.getUser(app).getUser_phone());
    }

    @Test
    public void registerRefusesAWrongCode() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        String phone = newPhone();
        type(register, R.id.register_et_phone, phone);
        click(register, "获取验证码");
        waitForToast("发送成功");
        // Picks a code that differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(register, R.id.register_et_code, server.latestCode(phone, "1").equals("000000") ? "111111" : "000000");
        type(register, R.id.register_et_pwd, "abc123");
        click(register, "注册");
        waitForToast("验证码错误或已失效");
        assertNull(MySharedPrefUtil.getUser(app));
    }

    @Test
    public void registerKeepsTheUserWhenTheChatServerCannotBeReached() {
        // RongIM.unreachable holds a chat connection error for this test, yet registration must
        // still reach MainActivity and store the user. finally resets it to null so later tests
        // are unaffected.
        RongIM.unreachable = new RongIMClient.ErrorCode(30001, "network unavailable");
        try {
            RegisterActivity register = launch(RegisterActivity.class, new Intent());
            String phone = newPhone();
            type(register, R.id.register_et_phone, phone);
            click(register, "获取验证码");
            waitForToast("发送成功");
            type(register, R.id.register_et_code, server.latestCode(phone, "1"));
            type(register, R.id.register_et_pwd, "abc123");
            click(register, "注册");
            assertTrue(follow(register) instanceof MainActivity);
            assertEquals(phone, MySharedPrefUtil.getUser(app).getUser_phone());
        } finally {
            RongIM.unreachable = null;
        }
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        UserBean user = newUser("123456");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ForgetPwdActivity forget = (ForgetPwdActivity) follow(clicked(login, "忘记密码"));
        type(forget, R.id.forget_et_phone, user.getUser_phone());
        click(forget, "获取验证码");
        waitForToast("发送成功");
        type(forget, R.id.forget_et_code, server.latestCode(user.getUser_phone(), "2"));
        type(forget, R.id.forget_et_pwd, "new456");
        click(forget, "重置密码");
        // A successful reset leads back to LoginActivity, where the new password must log in.
        login = (LoginActivity) follow(forget);
        type(login, R.id.login_et_phone, user.getUser_phone());
        type(login, R.id.login_et_pwd, "new456");
        click(login, "登录");
        assertTrue(follow(login) instanceof MainActivity);
        assertLoggedIn(user.getUser_id());
    }

    @Test
    public void weChatSignInBindsAPhoneThenLogsStraightIn() {
        UserBean user = newUser("123456");
        String account = "wx" + newPhone();
        RegisterActivity bind = (RegisterActivity) weChatSignIn(account);
        assertEquals("绑定", text(bind, R.id.register_title));
        assertTrue(bind.getIntent().getStringExtra("nickName").startsWith("微信用户"));
        type(bind, R.id.register_et_phone, user.getUser_phone());
        click(bind, "获取验证码");
        // For a phone that already has a user, 获取验证码 opens a bind dialog, and the code is
        // requested from that dialog's own button.
        Dialog dialog = dialogWith(R.id.bind_ok);
        dialog.findViewById(R.id.bind_btn_getCode).performClick();
        // The dialog's request finishes asynchronously, so the test waits until the server holds a
        // code before reading it.
        waitUntil(() -> server.latestCode(user.getUser_phone(), "2") != null);
        ((EditText) dialog.findViewById(R.id.bind_et_code)).setText(server.latestCode(user.getUser_phone(), "2"));
        dialog.findViewById(R.id.bind_ok).performClick();
        assertTrue(follow(bind) instanceof MainActivity);
        assertLoggedIn(user.getUser_id());

        // Clearing stored data logs out. Signing in again with the same WeChat account must then
        // go straight to MainActivity, since the account is now bound.
        MySharedPrefUtil.cleanData(app);
        assertTrue(weChatSignIn(account) instanceof MainActivity);
        assertLoggedIn(user.getUser_id());
    }

    @Test
    public void kickedOffClearsTheUserAndLogInRefusesToCloseUntilALogin() {
        UserBean user = loggedIn();
        launch(MainActivity.class, new Intent());
        // After the kicked-offline status the stored user and JPush alias must be cleared, and a
        // logout dialog must appear.
        RongIM.reportConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
        Dialog dialog = dialogWith(R.id.logout_ok);
        assertNull(MySharedPrefUtil.getUser(app));
        assertEquals("", JPushInterface.getAlias());
        assertTrue(((TextView) dialog.findViewById(R.id.logout_content)).getText().toString().startsWith("您的账号已于"));
        dialog.findViewById(R.id.logout_ok).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The next start is read from the application, not an activity, and its flags must be
        // exactly FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        LoginActivity login = launch(LoginActivity.class, next);
        // Neither the back key nor 返回 may close this login; the screen must stay open and show the
        // warning toast.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(login, "返回");
        assertFalse(login.isFinishing());
        assertEquals("您的密码可能已经泄露，请尽快登录并修改密码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_phone, user.getUser_phone());
        type(login, R.id.login_et_pwd, "123456");
        click(login, "登录");
        assertTrue(follow(login) instanceof MainActivity);
    }

    /** 微信登录 from the login screen, the phone's WeChat holding this account: answers the screen that the sign-in opens. */
    private Activity weChatSignIn(String account) {
        // Registers a com.tencent.mm package so the app finds WeChat installed.
        // WXAPIFactory.account is set before the click so the sign-in uses this account.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        WXAPIFactory.account = account;
        LoginActivity login = clicked(launch(LoginActivity.class, new Intent()), "微信登录");
        assertTrue(login.isFinishing());
        // The login screen closes after starting WXEntryActivity, which is launched and followed
        // to the screen the sign-in opens.
        return follow(launch(WXEntryActivity.class, nextStarted(login)));
    }

    private void assertLoggedIn(int userId) {
        // The JPush alias must be the user id written as a string.
        assertEquals(userId, MySharedPrefUtil.getUser(app).getUser_id());
        assertEquals(userId + "", JPushInterface.getAlias());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T clicked(T a, String text) {
        click(a, text);
        return a;
    }

    /** Launches the activity that the given one starts next. */
    private static Activity follow(Activity from) {
        Intent next = nextStarted(from);
        try {
            // Turns the started intent's class name back into an Activity class. A missing class
            // becomes an assertion failure, and a missing intent or component throws
            // NullPointerException.
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the dialog that holds the view of this id. */
    private static Dialog dialogWith(int id) {
        // Waits until the latest dialog contains the view, since another dialog may be the latest
        // one before it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForToast(String text) {
        // text is the receiver of equals, so while no toast has been shown the null text just
        // keeps the wait going.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
