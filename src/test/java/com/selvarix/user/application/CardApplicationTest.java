/*
 * Checks that CardApplication answers the running application. Also checks that a chat user
 * missing from RongIM's user cache gets filled in with the nickname and avatar URL the server
 * holds for that user.
 */
package com.selvarix.user.application;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.bean.UserBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CardApplicationTest extends AppTestBase {

    @Test
    public void getApplicationAnswersTheRunningApplication() {
        assertSame(RuntimeEnvironment.getApplication(), CardApplication.getApplication());
    }

    @Test
    public void chatUserUnknownToTheCacheIsFetchedFromTheServer() {
        loggedIn();
        UserBean friend = newUser("123456");
        final String id = friend.getUser_id() + "";
        // The first lookup finds nothing; the info appears only later, once fetched, which the
        // wait below allows for.
        assertNull(RongIM.getInstance().getUserInfo(id));
        waitUntil(() -> RongIM.getInstance().getUserInfo(id) != null);
        UserInfo info = RongIM.getInstance().getUserInfo(id);
        assertEquals(friend.getNickname(), info.getName());
        assertEquals(friend.getUser_img_url(), info.getPortraitUri().toString());
    }
}
