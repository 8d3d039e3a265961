/*
 * Robolectric tests of the add-friend screen, opened with a friend_id extra for a freshly created
 * user. One test sends an edited message and reads it back from that friend's request list on the
 * server. The other clears the message and checks that nothing is sent. requestsTo queries
 * user/friend/request for a user and answers its friendList array.
 */
package com.selvarix.user.ui.nearby;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AddFriendTest extends AppTestBase {

    private static JSONArray requestsTo(UserBean user) {
        return post("user/friend/request", "user_id", "" + user.getUser_id()).getJSONObject("data").getJSONArray("friendList");
    }

    @Test
    public void sendsTheRequestWithItsMessage() {
        UserBean friend = newUser("123456");
        UserBean me = loggedIn();
        AddFriendActivity screen = launch(AddFriendActivity.class, new Intent().putExtra("friend_id", friend.getUser_id()));
        EditText content = screen.findViewById(R.id.add_friend_content);
        // The message field starts out filled with a text built from the logged-in user's
        // nickname.
        assertEquals("我是" + me.getNickname() + ",求约牌!", content.getText().toString());
        content.setText("一起打牌吧");
        screen.findViewById(R.id.send_add).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(me.getUser_id(), requestsTo(friend).getJSONObject(0).getIntValue("friend_id"));
        assertEquals("一起打牌吧", requestsTo(friend).getJSONObject(0).getString("content"));
    }

    @Test
    public void anEmptyMessageSendsNothing() {
        UserBean friend = newUser("123456");
        loggedIn();
        AddFriendActivity screen = launch(AddFriendActivity.class, new Intent().putExtra("friend_id", friend.getUser_id()));
        screen.findViewById(R.id.clear_edit).performClick();
        screen.findViewById(R.id.send_add).performClick();
        // With an empty message no dialog appears, the screen stays open and the friend receives
        // no request.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
        assertEquals(0, requestsTo(friend).size());
    }
}
