/*
 * Tests for a room's detail screen, opened with a room id in the "qps_id" extra. They cover the
 * texts loaded from the server, the full-screen image viewer, the goods counter, and the call, map
 * and share actions. They also check that the favourite toggle round-trips through the server and
 * that logged-out actions redirect to login. Each test waits until the room name is filled before
 * acting, since the data arrives asynchronously. Server state is read back through post.
 */
package com.selvarix.user.ui.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.my.InviteActivity;
import com.selvarix.user.widget.DetailViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeDetailActivityTest extends AppTestBase {

    /**
     * Launches the screen for one room and blocks until the name view has text, which marks the
     * asynchronous room load as finished.
     */
    private static HomeDetailActivity open(int qpsId) {
        final HomeDetailActivity detail = launch(HomeDetailActivity.class, new Intent().putExtra("qps_id", qpsId));
        waitUntil(() -> ((TextView) detail.findViewById(R.id.detail_name)).length() > 0);
        return detail;
    }

    /**
     * Clicks a button inside one goods row, found by adapter position, then calls waitUntil with a
     * condition that is already true so that queued work can run before the count is read.
     */
    private static void goodButton(HomeDetailActivity a, int row, int button) {
        RecyclerView goods = a.findViewById(R.id.home_detail_goods);
        goods.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void showsTheRoomItsImagesAndCountsTheGoods() {
        HomeDetailActivity detail = open(1);
        assertEquals("金牌棋牌室", text(detail, R.id.detail_name));
        assertEquals("蜀山区长江路10号", text(detail, R.id.detail_address));
        assertEquals("营业时间 09:00-23:30", text(detail, R.id.open_time));

        DetailViewPager banner = detail.findViewById(R.id.detail_cycle_view);
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        assertEquals(2, ((ViewPager) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());

        // Adds go to row 0 twice and row 1 once, making 3 in total; removing one from row 0 then
        // gives 2, so the total sums across rows.
        goodButton(detail, 0, R.id.add);
        goodButton(detail, 0, R.id.add);
        goodButton(detail, 1, R.id.add);
        assertEquals("3", text(detail, R.id.total_buy_num));
        goodButton(detail, 0, R.id.reduce);
        assertEquals("2", text(detail, R.id.total_buy_num));
    }

    @Test
    public void callsShowsTheMapAndSharesTheRoom() {
        loggedIn();
        HomeDetailActivity detail = open(1);
        detail.findViewById(R.id.detail_call).performClick();
        AlertDialog dial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否拨打0551-60001001", ((TextView) dial.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog starts a dial intent with the same number as a tel: URI; it only
        // dials, it does not call.
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted(detail);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0551-60001001", call.getDataString());

        detail.findViewById(R.id.detail_address).performClick();
        // The started intent is fed to a real map activity launch, which checks that the name and
        // coordinates travel in that intent.
        HomeDetailMapActivity map = launch(HomeDetailMapActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("金牌棋牌室", text(map, R.id.map_name));
        assertEquals("纬度：31.8206  经度：117.2272", text(map, R.id.map_position));

        detail.findViewById(R.id.detail_share).performClick();
        assertEquals(InviteActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouriteOnAndOffIsStoredOnTheServer() {
        // The user id is captured as a string for the server queries below.
        final String uid = "" + loggedIn().getUser_id();
        HomeDetailActivity detail = open(2);
        CheckBox favourite = detail.findViewById(R.id.detail_collection);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        // The check goes through the server's list, so it fails unless the click actually stored
        // the favourite remotely.
        waitUntil(() -> collected(uid).size() == 1);
        assertEquals(2, collected(uid).getJSONObject(0).getIntValue("qps_id"));
        // A fresh screen for the same room must show the box already checked. This proves the
        // state is read back from the server, not kept only in the view.
        assertTrue(open(2).<CheckBox>findViewById(R.id.detail_collection).isChecked());
        // This clicks the first screen's checkbox again, turning the favourite off.
        favourite.performClick();
        waitUntil(() -> collected(uid).isEmpty());
    }

    /**
     * Fetches the user's favourites list from the server.
     */
    private static JSONArray collected(String uid) {
        return post("user/collect/list", "user_id", uid).getJSONObject("data").getJSONArray("collList");
    }

    @Test
    public void loggedOutRoomWithoutHoursShowsTheDefaultAndAsksForLogin() {
        HomeDetailActivity detail = open(5);
        // Room 5 has no opening hours, so the screen falls back to a built-in default range.
        assertEquals("营业时间 9:00-次日6:00", text(detail, R.id.open_time));
        // No user is logged in, so favouriting, the 2B action and sharing must each start
        // LoginActivity instead of acting.
        for (int id : new int[]{R.id.detail_collection, R.id.detail_2B, R.id.detail_share}) {
            detail.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
