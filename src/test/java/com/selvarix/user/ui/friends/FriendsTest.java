/*
 * Tests the friends tab against friendships created directly through the server API. befriend
 * makes a new user, renames it, has it send a friend request to the logged-in user, and has that
 * user accept. The tests check that the first page shows ten friends, that load-more adds the next
 * page and refresh returns to the first, that search filters by character or pinyin, and that
 * tapping a friend opens the chat with that friend's nickname.
 */
package com.selvarix.user.ui.friends;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    private static void befriend(UserBean me, String nickname) {
        UserBean friend = newUser("123456");
        // The nickname is set before the friendship exists, so the list rows carry it.
        post("user/update/info", "user_id", "" + friend.getUser_id(), "nickname", nickname);
        post("user/insert/friend", "user_id", "" + friend.getUser_id(), "friend_id", "" + me.getUser_id(), "content", "hi");
        post("user/accept/friend", "user_id", "" + me.getUser_id(), "friend_id", "" + friend.getUser_id());
    }

    private static String name(ListView list, int i) {
        // Builds the row view from the adapter, so a row's name can be read without laying out the
        // list.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_friend_name)).getText().toString();
    }

    @Test
    public void friendsPageFilterAndOpenTheChat() {
        UserBean me = loggedIn();
        for (int i = 0; i < 10; i++) {
            befriend(me, "牌友" + i);
        }
        befriend(me, "雀圣");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_friends).performClick();
        // The list exists only once the friends fragment is added, so the test waits both for the
        // view and for a non-empty adapter.
        waitUntil(() -> main.findViewById(R.id.listview) != null && ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        ListView list = main.findViewById(R.id.listview);
        // Eleven friends with ten on the first page: load-more brings the count to 11, and refresh
        // resets it to 10.
        assertEquals(10, list.getAdapter().getCount());
        TwinklingRefreshLayout refresh = main.findViewById(R.id.friend_refresh);
        refresh.startLoadMore();
        waitUntil(() -> list.getAdapter().getCount() == 11);
        refresh.startRefresh();
        waitUntil(() -> list.getAdapter().getCount() == 10);

        EditText search = main.findViewById(R.id.search);
        // Filtering applies at once as the text changes, and the pinyin que must match the same
        // single friend as 雀.
        search.setText("雀");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("que");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("雀圣", name(list, 0));
        // Position 0 of the filtered list is 雀圣; the view and id arguments are not needed for the
        // click.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        // The chat intent is resolved through the package manager to ConversationActivity and then
        // launched. Its title must show the friend's nickname.
        assertEquals(ConversationActivity.class.getName(), main.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        ConversationActivity screen = launch(ConversationActivity.class, chat);
        assertEquals("雀圣", ((TextView) screen.findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void loadMoreAfterAnEmptyFirstPageShowsTheFriends() {
        UserBean me = loggedIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_friends).performClick();
        // With no friends yet the list is INVISIBLE. Friends are added only afterwards, so only
        // load-more can fetch them.
        waitUntil(() -> main.findViewById(R.id.listview) != null && main.findViewById(R.id.listview).getVisibility() == View.INVISIBLE);
        for (int i = 0; i < 11; i++) {
            befriend(me, "牌友" + i);
        }
        ((TwinklingRefreshLayout) main.findViewById(R.id.friend_refresh)).startLoadMore();
        ListView list = main.findViewById(R.id.listview);
        // With eleven friends and ten per page, load-more after the empty first page yields one
        // row, and the list must then become visible.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
