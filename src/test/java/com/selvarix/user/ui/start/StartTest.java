/*
 * Checks the app's start through SplashActivity into MainActivity. A logged-out user is first
 * asked for permissions, while a logged-in user's start runs with the permissions granted
 * beforehand. For the logged-in start the tests check the push alias, the broadcast named update
 * that carries the user, and what happens to the saved chat token when it is empty or when the
 * server no longer has the account. startGranted grants Constant.permArray on the shadow
 * application first, so those tests skip the permission request.
 */
package com.selvarix.user.ui.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.home.HomeFragment;
import com.selvarix.user.utils.MySharedPrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartOpensMainWithTheHomeTab() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // the system's permission dialog, answered as a user who grants them all
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // The shadow grant makes later permission checks succeed, and calling
        // onRequestPermissionsResult directly delivers the answer the dialog would give, all
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.permArray);
        int[] granted = new int[Constant.permArray.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(1, Constant.permArray, granted);

        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, next);
        // The home fragment is looked up by its class name as tag; it must be visible and its
        // tab's radio button checked.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        assertTrue(home.isVisible());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
    }

    @Test
    public void loggedInStartConnectsChatSetsAliasTellsTheUserAndOpensMain() {
        UserBean user = loggedIn();
        Intent next = nextStarted(startGranted());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The JPush stub keeps the alias that setAliasAndTags received, and here it must be the
        // user id as a string.
        assertEquals(user.getUser_id() + "", JPushInterface.getAlias());
        // A token the chat accepts is kept exactly as it was saved.
        assertEquals(user.getRong_token(), MySharedPrefUtil.getUser(RuntimeEnvironment.getApplication()).getRong_token());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be update, carrying the logged-in user as nowUser.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("update", update.getAction());
        assertEquals(user.getUser_id(), ((UserBean) update.getSerializableExtra("nowUser")).getUser_id());
    }

    @Test
    public void aTokenTheChatRefusesIsRenewedAndSaved() {
        UserBean user = loggedIn();
        // An empty rong_token is saved, and the test expects the start to fetch a new one and save
        // it.
        user.setRong_token("");
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), user);
        Intent next = nextStarted(startGranted());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Logging in again with the test password reads the token the server now holds, which must
        // match the one saved.
        String renewed = post("user/login", "user_phone", user.getUser_phone(), "user_pwd", "123456")
                .getJSONObject("data").getString("rong_token");
        assertEquals(renewed, MySharedPrefUtil.getUser(RuntimeEnvironment.getApplication()).getRong_token());
    }

    @Test
    public void aTokenRenewalTheServerRefusesStillOpensMain() {
        UserBean user = newUser("123456");
        user.setUser_id(Integer.MAX_VALUE); // an account the server no longer has
        user.setRong_token("");
        MySharedPrefUtil.saveUser(RuntimeEnvironment.getApplication(), user);
        Intent next = nextStarted(startGranted());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server's 用户不存在 message is shown as a toast, and the start still reaches
        // MainActivity.
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    /** The splash of a start whose permissions were granted before. */
    private static SplashActivity startGranted() {
        // Granting before launch means no permission request is started, so the splash goes
        // straight on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.permArray);
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
    }
}
