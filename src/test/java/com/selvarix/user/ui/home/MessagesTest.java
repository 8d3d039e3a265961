/*
 * Tests for the message screens. The conversation list shows the newest system message and the
 * newest friend request, and reloads them on resume. Each row opens its own list. In the system
 * message list only an entry with a link opens the web page, and load more reports when nothing is
 * left. The conversation activity is built through an ActivityController that the test keeps, so
 * it can pause and resume the same instance after changing server data.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

    @Test
    public void messagesShowTheNewestAndOpenTheirLists() {
        UserBean asker = newUser("123456");
        UserBean me = loggedIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        // The message button is looked up only once it exists in the main activity's layout.
        waitUntil(() -> main.findViewById(R.id.home_message) != null);
        main.findViewById(R.id.home_message).performClick();
        // Building the activity from the started intent with a controller, rather than launch,
        // keeps the handle needed for the pause and resume below.
        ActivityController<ConversationListActivity> shown = Robolectric.buildActivity(ConversationListActivity.class, nextStarted(main)).setup();
        ConversationListActivity screen = shown.get();
        // The system time text is filled by the same asynchronous load, so non-empty text means
        // both rows have been read.
        waitUntil(() -> text(screen, R.id.sys_time).length() > 0);
        assertEquals("本周日凌晨2点至4点系统维护。", text(screen, R.id.sys_content));
        assertEquals("暂无好友请求", text(screen, R.id.friend_content));

        post("user/insert/friend", "user_id", "" + asker.getUser_id(), "friend_id", "" + me.getUser_id(), "content", "加个好友");
        // The friend request is added on the server after the first load; pausing and resuming
        // makes the screen load again and show it.
        shown.pause().resume();
        waitUntil(() -> text(screen, R.id.friend_content).equals("加个好友"));

        ((View) screen.findViewById(R.id.sys_content).getParent()).performClick();
        assertEquals(SystemMsgListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ((View) screen.findViewById(R.id.friend_content).getParent()).performClick();
        assertEquals(NewFriendActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemMessagesPageAndOnlyALinkOpensTheWebPage() {
        loggedIn();
        SystemMsgListActivity screen = launch(SystemMsgListActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.system_listView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("系统维护通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_msg_title)).getText().toString());
        // Entry 0 carries no link, so tapping it starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), web.getComponent().getClassName());
        // Entry 1 carries a URL, passed on in the "msg_url" extra.
        assertTrue(web.getStringExtra("msg_url").endsWith("/pic/promo.png"));

        ((TwinklingRefreshLayout) screen.findViewById(R.id.refresh_system)).startLoadMore();
        // All three entries fit on the first page, so load more only shows the no-more toast and
        // the list keeps 3 rows.
        waitUntil(() -> "没有更多啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, list.getAdapter().getCount());
    }
}
