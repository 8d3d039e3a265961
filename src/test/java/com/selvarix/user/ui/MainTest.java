/*
 * Tests MainActivity's four bottom tabs. Each tab is tied by index to one fragment, looked up by
 * its class name used as a tag, so TABS and FRAGMENTS must stay in the same order. The tests click
 * tabs, run the main looper so fragment transactions complete, and use assertShown to check that
 * exactly one fragment is visible and its radio button is checked. They also cover the exit dialog
 * on back, the redirect to login when logged out, and restoring the shown tab from saved state.
 */
package com.selvarix.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.friends.FriendsFragment;
import com.selvarix.user.ui.home.HomeFragment;
import com.selvarix.user.ui.my.MyFragment;
import com.selvarix.user.ui.nearby.NearbyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {
    private static final int[] TABS = {R.id.main_tab_home, R.id.main_tab_nearby, R.id.main_tab_friends, R.id.main_tab_my};
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, NearbyFragment.class, FriendsFragment.class, MyFragment.class};

    @Test
    public void tabsSwitchTheirFragmentsAndBackAsksToExit() {
        loggedIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        // The order 1, 2, 3, 0 visits every tab and ends on home, so returning to a fragment that
        // is already added is covered too.
        for (int i : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[i]).performClick();
            // A click only queues fragment transactions; idling the main looper applies them
            // before visibility is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(main, i);
        }
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancel must close the dialog and leave MainActivity running.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void friendsAndMySendALoggedOutUserToLogIn() {
        MainActivity main = launch(MainActivity.class, new Intent());
        for (int tab : new int[]{R.id.main_tab_friends, R.id.main_tab_my}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // There is no login here, so friends and my each start LoginActivity while home stays
            // the shown tab.
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertShown(main, 0);
        }
    }

    @Test
    public void restoreShowsTheSavedTabAndEveryTabOpensAfterwards() {
        loggedIn();
        // only home opened, home and my, all four with no saved tab name (home is shown then)
        restoreShows(new int[]{}, true, 0);
        // Opening my makes it the saved tab, so the restored activity shows index 3.
        restoreShows(new int[]{3}, true, 3);
        // Tabs 1, 3, 2 leave friends as the last one opened, so expecting home checks that a saved
        // state without the key shows home rather than the last fragment.
        restoreShows(new int[]{1, 3, 2}, false, 0);
    }

    /** Opens the tabs, recreates MainActivity from its saved state, then opens every tab. */
    private static void restoreShows(int[] opened, boolean keepSavedTab, int shown) {
        // setup brings the activity through create, start and resume, so its tabs can be clicked.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        for (int i : opened) {
            before.get().findViewById(TABS[i]).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // The state is saved before the activity is torn down. The bundle is then handed to a
        // fresh instance, as when the system recreates it.
        before.saveInstanceState(saved).pause().stop().destroy();
        if (!keepSavedTab) {
            saved.remove("STATE_FRAGMENT_SHOW");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int j = 0; j < TABS.length; j++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[j].getName());
            // Only the expected fragment may be visible; a fragment that was never added counts as
            // not visible.
            assertEquals(j == shown, f != null && f.isVisible());
        }
        // Every tab must still switch after the restore, whether its fragment came back from saved
        // state or is added now.
        for (int i : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(main, i);
        }
    }

    /** Only the fragment of tab i is visible, and its button is checked. */
    private static void assertShown(MainActivity main, int i) {
        for (int j = 0; j < TABS.length; j++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(FRAGMENTS[j].getName());
            assertEquals(i == j, f != null && f.isVisible());
        }
        assertTrue(((RadioButton) main.findViewById(TABS[i])).isChecked());
    }
}
