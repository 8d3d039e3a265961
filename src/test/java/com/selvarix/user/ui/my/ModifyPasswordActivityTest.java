/*
 * Changes the login password through the SMS-code screen and checks the outcome by logging in on
 * the server. The first test expects the new password to work and the old one to fail; the second
 * expects a missing or wrong code to leave the old password working and the screen open.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModifyPasswordActivityTest extends AppTestBase {

    @Test
    public void loginPasswordIsChangedWithAnSmsCode() {
        UserBean user = loggedIn();
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, new Intent());
        assertEquals(user.getUser_phone(), ((TextView) modify.findViewById(R.id.modifyPwd_phone)).getText().toString());
        TextView getCode = modify.findViewById(R.id.modifyPwd_btn_getCode);
        getCode.performClick();
        // The button label switching to its resend text shows the code request came back, so the
        // server's latest type 2 code can be read.
        waitUntil(() -> getCode.getText().toString().startsWith("重发"));
        ((EditText) modify.findViewById(R.id.modifyPwd_et_code)).setText(server.latestCode(user.getUser_phone(), "2"));
        ((EditText) modify.findViewById(R.id.modifyPwd_et_pwd)).setText("654321");
        tap(modify.getWindow().getDecorView(), "确认修改");
        waitUntil(modify::isFinishing);
        assertTrue(post("user/login", "user_phone", user.getUser_phone(), "user_pwd", "654321").getBooleanValue("success"));
        assertFalse(post("user/login", "user_phone", user.getUser_phone(), "user_pwd", "123456").getBooleanValue("success"));
    }

    @Test
    public void missingOrWrongCodeKeepsTheOldPassword() {
        UserBean user = loggedIn();
        ModifyPasswordActivity modify = launch(ModifyPasswordActivity.class, new Intent());
        ((EditText) modify.findViewById(R.id.modifyPwd_et_pwd)).setText("654321");
        tap(modify.getWindow().getDecorView(), "确认修改");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        ((EditText) modify.findViewById(R.id.modifyPwd_et_code)).setText("12345x");
        // A wrong code passes the screen's own empty check and goes to the server, so its
        // rejection toast is awaited rather than read at once.
        tap(modify.getWindow().getDecorView(), "确认修改");
        waitUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertTrue(post("user/login", "user_phone", user.getUser_phone(), "user_pwd", "123456").getBooleanValue("success"));
    }
}
