/*
 * Tests that accepting a friend request on the new-friends screen makes the two users friends of
 * each other. Another user sends the request through the server, and the logged-in user accepts it
 * in the list. Both friend lists are then read back from the server to check that the link exists
 * in each direction.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewFriendTest extends AppTestBase {

    /**
     * Reads page 0 of a user's friend list from the server, asserts it holds exactly one entry and
     * returns that friend's id.
     */
    private static int onlyFriendOf(UserBean user) {
        JSONArray friends = post("user/friend/list", "user_id", "" + user.getUser_id(), "page", "0").getJSONObject("data").getJSONArray("friendList");
        assertEquals(1, friends.size());
        return friends.getJSONObject(0).getIntValue("friend_id");
    }

    @Test
    public void acceptingARequestMakesBothFriends() {
        UserBean asker = newUser("123456");
        UserBean me = loggedIn();
        // The request goes from the other user to the logged-in user, so it shows up on the
        // logged-in user's screen.
        post("user/insert/friend", "user_id", "" + asker.getUser_id(), "friend_id", "" + me.getUser_id(), "content", "约牌吗");
        NewFriendActivity screen = launch(NewFriendActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(asker.getNickname(), ((TextView) row.findViewById(R.id.item_friend_name)).getText().toString());
        assertEquals("约牌吗", ((TextView) row.findViewById(R.id.item_add_new_content)).getText().toString());
        Button accept = row.findViewById(R.id.btn_accept);
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        // The row view is built again from the adapter on each check, so the wait sees the button
        // text after the adapter refreshes.
        waitUntil(() -> "已是好友".equals(((Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_accept)).getText().toString()));
        assertEquals(asker.getUser_id(), onlyFriendOf(me));
        assertEquals(me.getUser_id(), onlyFriendOf(asker));
    }
}
