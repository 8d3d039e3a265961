/*
 * Checks the My tab of the main screen: it shows the server's name, balance, collection count and
 * credit, loads the avatar and sex icons, refreshes on demand, and each entry opens its screen.
 * Setup changes the server first, so what the tab shows must come from the server.
 */
package com.selvarix.user.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTestBase {

    @Test
    public void myTabShowsTheServersUserAndRefreshes() {
        UserBean user = loggedIn();
        // Sets nickname and sex 2 and adds one collection on the server before launch, so the tab
        // must show them from the server rather than from the saved login user.
        post("user/update/info", "user_id", "" + user.getUser_id(), "nickname", "小明", "user_sex", "2");
        post("user/collect", "user_id", "" + user.getUser_id(), "collection_id", "1");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = main.findViewById(R.id.my_user_icon), sex = main.findViewById(R.id.my_user_sex);
        // The drawable shown before loading is kept so the wait below can tell a loaded avatar
        // from the default one.
        Drawable defaultIcon = icon.getDrawable();
        waitUntil(() -> "小明".equals(text(main, R.id.my_user_name)));
        assertEquals("0.00", text(main, R.id.my_balance));
        assertEquals("1", text(main, R.id.my_collection));
        assertEquals("0", text(main, R.id.my_credit));
        // Picasso hands its pictures over in batches, 200 ms apart
        waitUntil(() -> {
            // Each check advances the looper clock by 200 ms before looking again; without
            // advancing the clock the pictures would never arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return icon.getDrawable() != null && icon.getDrawable() != defaultIcon && sex.getDrawable() != null;
        });

        // Only the name changes on the server now, so the refresh must fetch the user again to
        // pass.
        post("user/update/info", "user_id", "" + user.getUser_id(), "nickname", "小红");
        ((TwinklingRefreshLayout) main.findViewById(R.id.my_refreshLayout)).startRefresh();
        waitUntil(() -> "小红".equals(text(main, R.id.my_user_name)));
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        loggedIn();
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.main_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] entries = {R.id.my_user_redBag, R.id.my_user_red_bag, R.id.my_user_collection, R.id.my_user_integral,
                R.id.my_user_wddd, R.id.my_user_yjyq, R.id.my_user_sybz, R.id.my_user_gywm, R.id.my_user_yjfk};
        Class<?>[] screens = {BalanceActivity.class, RedBagActivity.class, CollectionListActivity.class, CreditActivity.class,
                OrderActivity.class, InviteActivity.class, ProvisionActivity.class, AboutUsActivity.class, SuggestionActivity.class};
        // Each entry is clicked in turn and its started intent is checked against the screen at
        // the same index, so the two arrays must stay in the same order.
        Activity[] opened = new Activity[entries.length];
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            opened[i] = launch(screens[i].asSubclass(Activity.class), next);
        }
        // the user agreement is the app's own page; about shows the app's name and version
        WebView provision = opened[6].findViewById(R.id.provision_webView);
        assertEquals("file:///android_asset/provision.html", shadowOf(provision).getLastLoadedUrl());
        // Reading one byte proves the page the web view loads is packaged among the app's assets.
        assertTrue(opened[6].getAssets().open("provision.html").read() != -1);
        assertEquals(main.getString(R.string.app_name), text(opened[7], R.id.about_name));
        assertEquals("版本 1.0", text(opened[7], R.id.about_version));
        main.findViewById(R.id.my_user_setting).performClick();
        ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, since a request started from a fragment carries the
        // fragment's index in the upper bits.
        assertEquals(9, setting.requestCode & 0xffff);
    }
}
