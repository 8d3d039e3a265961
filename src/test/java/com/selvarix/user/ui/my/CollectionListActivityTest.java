/*
 * Tests for the favourites list. Each row shows a room with its distance from the user's stored
 * position, a tap opens the room detail, and a confirmed long press removes the room on the
 * server. A load-more test checks that paging works after the first load failed. Position and
 * favourites are set through server calls before launch, and deletions are verified by reading the
 * list back from the server.
 */
package com.selvarix.user.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.Network;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.home.HomeDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CollectionListActivityTest extends AppTestBase {

    /**
     * Reads page 0 of the user's favourites from the server.
     */
    private static JSONArray collected(UserBean u) {
        return post("user/collect/list", "user_id", "" + u.getUser_id(), "page", "0").getJSONObject("data").getJSONArray("collList");
    }

    @Test
    public void collectedRoomsWithDistanceOpenOnTapAndDeleteOnLongPress() {
        UserBean u = loggedIn();
        String id = "" + u.getUser_id();
        // The position is stored on the server, which is where the distances are measured from.
        post("user/update/gps", "user_id", id, "user_lat", "31.80", "user_log", "117.20");
        post("user/collect", "user_id", id, "collection_id", "1");
        post("user/collect", "user_id", id, "collection_id", "2");
        CollectionListActivity a = launch(CollectionListActivity.class, new Intent());
        ListView list = a.findViewById(R.id.collection_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("老友记棋牌", ((TextView) row.findViewById(R.id.item_c_name)).getText().toString());
        // The expected text is built from the server's own distance, formatted with two decimals
        // in Locale.ROOT so the decimal separator is a dot on any host.
        String km = String.format(Locale.ROOT, "%.2fkm", collected(u).getJSONObject(0).getDoubleValue("distance"));
        assertEquals(km, ((TextView) row.findViewById(R.id.item_c_distance)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeDetailActivity.class.getName(), open.getComponent().getClassName());
        // Room 2 is listed first, ahead of room 1.
        assertEquals(2, open.getIntExtra("qps_id", 0));

        // The long-click listener is called directly on row 1, which is room 1. This opens a
        // confirmation dialog, and the deletion happens only after its positive button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait requires both the server list and the adapter to drop to one room, so the
        // screen must update as well as the server.
        waitUntil(() -> collected(u).size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals(2, collected(u).getJSONObject(0).getIntValue("qps_id"));
    }

    @Test
    public void aRoomHalfAKilometreAwayShowsItsDistance() {
        UserBean u = loggedIn();
        // This position puts room 1 half a kilometre away, giving "0.50km".
        post("user/update/gps", "user_id", "" + u.getUser_id(), "user_lat", "31.8251", "user_log", "117.2272");
        post("user/collect", "user_id", "" + u.getUser_id(), "collection_id", "1");
        CollectionListActivity a = launch(CollectionListActivity.class, new Intent());
        ListView list = a.findViewById(R.id.collection_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("0.50km", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_c_distance)).getText().toString());
    }

    @Test
    public void loadMoreAfterAFailedFirstLoadListsTheRooms() {
        UserBean u = loggedIn();
        // Eleven favourites make two pages of ten.
        for (int i = 1; i <= 11; i++) post("user/collect", "user_id", "" + u.getUser_id(), "collection_id", "" + i);
        Network.down();
        CollectionListActivity a = launch(CollectionListActivity.class, new Intent());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        Network.up();
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_collection)).startLoadMore();
        ListView list = a.findViewById(R.id.collection_list);
        // Load more after the failed first load fetches page two, which holds the single remaining
        // room.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }
}
