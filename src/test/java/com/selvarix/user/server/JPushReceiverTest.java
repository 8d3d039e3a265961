/*
 * Sends JPush broadcasts carrying a JSON extras string and checks which activity the receiver
 * starts. push posts the broadcast, runs the main looper until idle, and returns the next activity
 * the application started, or null. The table pairs each notification type, and a news link given
 * as extMessage, with the screen it must open.
 */
package com.selvarix.user.server;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.home.NewFriendActivity;
import com.selvarix.user.ui.home.SystemMsgListActivity;
import com.selvarix.user.ui.home.WebNewsActivity;
import com.selvarix.user.ui.my.BalanceActivity;
import com.selvarix.user.ui.my.OrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class JPushReceiverTest extends AppTestBase {

    private static Intent push(String action, String extras) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Broadcasts are delivered on the main looper, so it is run until idle before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationOpensTheScreenItNames() {
        Object[][] cases = {
                {"{\"type\":\"system_msg\"}", SystemMsgListActivity.class},
                {"{\"type\":\"receive_add_friend\"}", NewFriendActivity.class},
                {"{\"type\":\"receive_accept\"}", MainActivity.class},
                {"{\"type\":\"success_buy\"}", OrderActivity.class},
                {"{\"type\":\"success_recharge\"}", BalanceActivity.class},
                {"{\"extMessage\":\"http://news.example/1.html\"}", WebNewsActivity.class}};
        for (Object[] c : cases) {
            Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, (String) c[0]);
            // The extras string serves as the assertion message, so a failure names the case that
            // broke.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
        }
        // A bought-order notification must also pass update=1. -1 is only the default, so a
        // missing extra fails the check.
        assertEquals(1, push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"success_buy\"}").getIntExtra("update", -1));
        assertEquals("http://news.example/1.html", push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                "{\"extMessage\":\"http://news.example/1.html\"}").getStringExtra("msg_url"));
    }

    @Test
    public void aNotificationNotOpenedOpensNothing() {
        // A notification that is received but not opened must start nothing, so the result is
        // null.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"system_msg\"}"));
    }
}
