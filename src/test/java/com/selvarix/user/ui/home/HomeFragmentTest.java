/*
 * Tests for the home tab of the main activity. They check that recommended rooms are listed
 * nearest first with a formatted distance, that a row opens the room detail, and that the scan,
 * message, game and more entries reach their screens, with login required for scan and messages.
 * Device position and city are set with placeDevice before launch, because the list is ordered and
 * measured from them. A separate test sends the home response through an Intent parcel to check
 * that HomeResult survives serialization.
 */
package com.selvarix.user.ui.home;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.HomeResult;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.ZxingActivity;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.nearby.NearbyFragment;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void recommendedRoomsOpenTheirDetailAndTheEntriesTheirScreens() {
        placeDevice(31.815, 117.233, "合肥市");
        loggedIn();
        final MainActivity main = launch(MainActivity.class, new Intent());
        final ListView list = main.findViewById(R.id.home_listView);
        // The list fills asynchronously, so the test waits for the first rows before counting.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // the seed's recommended rooms in 合肥, nearest first: 3, 1 and 2
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("雀友汇", ((TextView) row.findViewById(R.id.item_home_name)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("金牌棋牌室", ((TextView) row.findViewById(R.id.item_home_name)).getText().toString());
        // Distance is shown with two decimals and a km suffix, measured from the placed device
        // position.
        assertEquals("0.83km", ((TextView) row.findViewById(R.id.item_home_distance)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row at position 0 is room 3, so its id is what travels in the "qps_id" extra.
        assertEquals(3, detail.getIntExtra("qps_id", -1));

        click(main, "扫一扫");
        assertEquals(ZxingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "消息");
        assertEquals(ConversationListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "游戏");
        assertEquals(GameListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "更多");
        // The more entry swaps in the nearby fragment rather than starting an activity, so the
        // test waits for the fragment transaction to commit before checking visibility.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(NearbyFragment.class.getName()) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(NearbyFragment.class.getName()).isVisible());
    }

    @Test
    public void loggedOutScanAndMessagesAskForLogin() {
        MainActivity main = launch(MainActivity.class, new Intent());
        click(main, "扫一扫");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "消息");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRoomHalfAKilometreAwayShowsItsDistance() {
        // This position is chosen so that the nearest room is 0.50 km away, checking the rounding
        // and padding of the distance text.
        placeDevice(31.8193, 117.2332, "合肥市");
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.home_listView);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("雀友汇", ((TextView) row.findViewById(R.id.item_home_name)).getText().toString());
        assertEquals("0.50km", ((TextView) row.findViewById(R.id.item_home_distance)).getText().toString());
    }

    @Test
    public void theHomeAnswerGoesThroughAnIntent() {
        // The raw server answer is re-parsed into the bean, then put into an Intent as a
        // Serializable extra.
        HomeResult home = JSON.parseObject(post("user/home", "user_lat", "31.815", "user_log", "117.233", "city", "合肥市").toJSONString(), HomeResult.class);
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("home", home).writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, or createFromParcel would start
        // past the written data.
        parcel.setDataPosition(0);
        HomeResult back = (HomeResult) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("home");
        assertTrue(back.isSuccess());
        assertEquals("雀友汇", back.getData().getPopQps().get(0).getQps_name());
    }
}
