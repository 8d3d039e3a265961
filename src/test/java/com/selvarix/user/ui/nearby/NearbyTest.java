/*
 * Robolectric tests of the nearby tab's room and people lists and of the two search screens it
 * opens, with the device placed at chosen coordinates by placeDevice. The lists fill
 * asynchronously, so shownList and waitUntil poll until an adapter is set or a count changes, and
 * row reads one text view from a freshly built row. Paging is driven through the refresh layouts:
 * startLoadMore appends a page and startRefresh reloads the first. Constant.LAT_NOW, LON_NOW and
 * CITY_NOW hold the location shared between screens, and loggedInAt waits on them after sending
 * the update broadcast.
 */
package com.selvarix.user.ui.nearby;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.Network;
import com.selvarix.user.R;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.bean.HomeResult;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.home.HomeDetailActivity;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends AppTestBase {

    /** Logs in as the app does after its login call: saved user, then the "update" broadcast that locates it. */
    private static void loggedInAt(double lat, double lon, String city) {
        placeDevice(lat, lon, city);
        UserBean user = loggedIn();
        Intent update = new Intent("update");
        update.putExtra("nowUser", user);
        RuntimeEnvironment.getApplication().sendBroadcast(update);
        // Idling a second of looper time delivers the broadcast and runs what it schedules in that
        // time; the wait then confirms that the shared coordinates equal the given ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> Constant.LAT_NOW == lat && Constant.LON_NOW == lon);
    }

    private static String row(ListView list, int i, int id) {
        // getView with a null convert view builds a new row, so the text comes from the adapter's
        // item at that position and not from a row on screen.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static ListView shownList(MainActivity main, int id) {
        // The list view may not exist until the nearby page is laid out, so both the view and its
        // adapter are checked.
        waitUntil(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter() != null);
        return main.findViewById(id);
    }

    private static void search(EditText box, String name) {
        box.setText(name);
        // Only an ENTER key-up is dispatched; the search must start on that single event.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void nearbyRoomsNearestFirstPagedAndOpenDetail() {
        placeDevice(31.8206, 117.2272, "合肥市");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        ListView list = shownList(main, R.id.nearby_listView);
        // The first page holds ten rooms, nearest first. The nearest room's distance reads 100米以内,
        // and the third room's reads in kilometres with two decimals, 0.86km.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("金牌棋牌室", row(list, 0, R.id.item_home_name));
        assertEquals("100米以内", row(list, 0, R.id.item_home_distance));
        assertEquals("0.86km", row(list, 2, R.id.item_home_distance));
        TwinklingRefreshLayout refresh = main.findViewById(R.id.nearby_refreshLayout);
        refresh.startLoadMore();
        waitUntil(() -> list.getAdapter().getCount() > 10);
        // Load more appends a second page of two rooms, twelve in all; refresh then goes back to
        // the first ten.
        assertEquals(12, list.getAdapter().getCount());
        refresh.startRefresh();
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // A null view is passed, so the click must be handled from the position alone; position 1
        // opens the room with qps_id 2.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("qps_id", -1));
    }

    @Test
    public void nearbyPeopleNearestFirstAndATapAddsAFriend() {
        // Logged in at this point, the nearest person is listed first, and tapping that row opens
        // AddFriendActivity with the person's id, 3.
        loggedInAt(31.812, 117.215, "合肥市");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        ListView list = shownList(main, R.id.nearby_people_listView);
        assertEquals("Lucky李", row(list, 0, R.id.item_nearby_name));
        assertEquals("100米以内", row(list, 0, R.id.item_nearby_distance));
        list.performItemClick(null, 0, 0);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(3, add.getIntExtra("friend_id", -1));
    }

    @Test
    public void nearbyPeopleTappedLoggedOutAsksForLogin() {
        placeDevice(32.061, 118.798, "南京市");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        ListView list = shownList(main, R.id.nearby_people_listView);
        // the home tab's fix, as the page's first open sends it: the seed's one user in 南京 first
        assertEquals("麻将达人", row(list, 0, R.id.item_nearby_name));
        list.performItemClick(null, 0, 0);
        // While logged out, the same tap starts LoginActivity instead of the add-friend screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchRoomsByNameLoadsMoreOnTheList() {
        placeDevice(31.8206, 117.2272, "");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.title_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchRoomActivity.class.getName(), opened.getComponent().getClassName());
        SearchRoomActivity screen = launch(SearchRoomActivity.class, opened);
        search(screen.findViewById(R.id.title_search), "棋牌");
        ListView list = screen.findViewById(R.id.nearby_listView);
        waitUntil(() -> list.getAdapter() != null);
        // The first search page holds ten rooms. Load more brings the total to eleven while row 0
        // stays the same, so load more appends to the list rather than replacing it.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("金牌棋牌室", row(list, 0, R.id.item_home_name));
        ((TwinklingRefreshLayout) screen.findViewById(R.id.nearby_refreshLayout)).startLoadMore();
        waitUntil(() -> list.getAdapter().getCount() != 10);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("金牌棋牌室", row(list, 0, R.id.item_home_name));
        list.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("qps_id", -1));
    }

    @Test
    public void searchPeopleByNameLoadsMoreAndATapAddsAFriend() {
        // A name for this run is built from part of a fresh phone number, and eleven new users are
        // renamed to it plus an index: ten of them fill the first page and the eleventh comes with
        // load more.
        String name = "搜" + newPhone().substring(5);
        for (int i = 0; i < 11; i++) {
            post("user/update/info", "user_id", "" + newUser("123456").getUser_id(), "nickname", name + i);
        }
        loggedIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        shownList(main, R.id.nearby_people_listView);
        ((TabLayout) main.findViewById(R.id.nearby_tabLayout)).getTabAt(1).select();
        // With the people tab (index 1) selected, the title search must open SearchPeopleActivity
        // instead of the room search.
        main.findViewById(R.id.title_search).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchPeopleActivity.class.getName(), opened.getComponent().getClassName());
        SearchPeopleActivity screen = launch(SearchPeopleActivity.class, opened);
        search(screen.findViewById(R.id.title_search), name);
        ListView list = screen.findViewById(R.id.nearby_people_listView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        ((TwinklingRefreshLayout) screen.findViewById(R.id.nearby_people_refresh)).startLoadMore();
        waitUntil(() -> list.getAdapter().getCount() != 10);
        assertEquals(11, list.getAdapter().getCount());
        assertTrue(row(list, 10, R.id.item_nearby_name).startsWith(name));
        // The eleventh row, which came with the second page, must also open AddFriendActivity.
        list.performItemClick(null, 10, 10);
        assertEquals(AddFriendActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAFixTheRoomPageStopsLoading() {
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        // No location is placed here; once the people list shows, no dialog opened by the page may
        // still be showing.
        shownList(main, R.id.nearby_people_listView);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void afterAFailedFirstLoadLoadMoreListsRoomsAndPeople() {
        placeDevice(31.8206, 117.2272, "合肥市");
        MainActivity main = launch(MainActivity.class, new Intent());
        // the network is down while the nearby page first loads
        Network.down();
        try {
            main.findViewById(R.id.main_tab_nearby).performClick();
            // The wait needs two dialogs in all, both already closed, before the network comes
            // back.
            waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        } finally {
            Network.up();
        }
        // Eleven new users placed near the device give the people list results once the network is
        // back.
        for (int i = 0; i < 11; i++) {
            post("user/update/gps", "user_id", "" + newUser("123456").getUser_id(), "user_lat", "31.82", "user_log", "117.22");
        }
        ((TwinklingRefreshLayout) main.findViewById(R.id.nearby_refreshLayout)).startLoadMore();
        ((TwinklingRefreshLayout) main.findViewById(R.id.nearby_people_refresh)).startLoadMore();
        // After the failed first load, load more must still fill both lists: two rooms here, and
        // at least one person.
        assertEquals(2, shownList(main, R.id.nearby_listView).getAdapter().getCount());
        assertTrue(shownList(main, R.id.nearby_people_listView).getAdapter().getCount() > 0);
    }

    @Test
    public void loadMoreBeforeASearchListsTheNextPage() {
        for (int i = 0; i < 11; i++) {
            newUser("123456");
        }
        placeDevice(31.8206, 117.2272, "");
        launch(MainActivity.class, new Intent());
        // Waiting on CITY_NOW ensures MainActivity has stored a city before the search screens
        // read it. Load more on a search screen with no query yet must still list a page.
        waitUntil(() -> Constant.CITY_NOW != null);
        SearchPeopleActivity people = launch(SearchPeopleActivity.class, new Intent());
        ((TwinklingRefreshLayout) people.findViewById(R.id.nearby_people_refresh)).startLoadMore();
        ListView found = people.findViewById(R.id.nearby_people_listView);
        waitUntil(() -> found.getAdapter() != null);
        assertTrue(found.getAdapter().getCount() > 0);
        SearchRoomActivity rooms = launch(SearchRoomActivity.class, new Intent());
        ((TwinklingRefreshLayout) rooms.findViewById(R.id.nearby_refreshLayout)).startLoadMore();
        ListView list = rooms.findViewById(R.id.nearby_listView);
        waitUntil(() -> list.getAdapter() != null);
        // With no query typed, load more on the room search lists five rooms at this point.
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void aReusedRowOfARoomWithoutPictureKeepsItsPlaceholder() {
        // at room 12, the nearest, which has no door picture; the next one has
        placeDevice(31.8767, 117.2602, "合肥市");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_nearby).performClick();
        ListView list = shownList(main, R.id.nearby_listView);
        // the next room's picture is loading (not yet held in memory) when its row is reused
        Picasso.with(main).invalidate(((HomeResult.DataBean.PopQpsBean) list.getAdapter().getItem(1)).getQps_door_img());
        View row = list.getAdapter().getView(1, null, list);
        // Row is now reused for room 0, which has no picture; the load started for room 1 must not
        // later put its image into this row.
        list.getAdapter().getView(0, row, list);
        ImageView image = row.findViewById(R.id.item_home_image);
        Drawable placeholder = image.getDrawable();
        // Idles the main looper in 200 ms steps for two seconds of real time, giving any pending
        // picture load time to finish before the drawable is compared.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return System.currentTimeMillis() > end;
        });
        // assertSame compares the exact drawable object seen right after reuse, so any image set
        // on the view afterwards fails the test.
        assertSame(placeholder, image.getDrawable());
    }
}
