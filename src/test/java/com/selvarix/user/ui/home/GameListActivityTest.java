/*
 * Robolectric tests of the game list's tap flow. A game that is not installed opens a download
 * dialog. Its OK button either queues a DownloadManager request at once (Wi-Fi only), asks for
 * confirmation first (mobile data up), or opens the downloads provider's settings page when that
 * package is absent. A game whose activity resolves is started instead. Each test prepares the
 * shadow package manager and connectivity state before launching the activity. It then reads the
 * outcome from ShadowDialog, the shadow DownloadManager, toasts and the started-intent queue.
 */
package com.selvarix.user.ui.home;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GameListActivityTest extends AppTestBase {
    /**
     * The shared Robolectric application; its shadow supplies the package manager, system services
     * and started-activity queue used by every helper below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onlyInstalledActivitiesStart() {
        // as on a phone: starting an activity nobody installed throws
        shadowOf(app).checkActivities(true);
    }

    /**
     * Installs a package under the downloads provider's name so the screen finds the download
     * service present; the settings test skips this call to reach the other branch.
     */
    private void downloadService() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    /**
     * Registers a NetworkInfo for one network type with matching detailed and coarse states. Tests
     * call it once per type so mobile and Wi-Fi can be set independently, for example mobile
     * connected and Wi-Fi disconnected.
     */
    private void network(int type, boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
    }

    /**
     * Clicks a row of the game list and returns whatever dialog is newest afterwards, which is the
     * download dialog for a missing game or an older dialog when none opened.
     */
    private static Dialog tapGame(GameListActivity games, int position) {
        shadowOf((ListView) games.findViewById(R.id.game_listView)).performItemClick(position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asserts the download manager received exactly one request and returns it, so a duplicate
     * enqueue fails the test here.
     */
    private DownloadManager.Request onlyDownload() {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        return shadowOf(dm).getRequest(0);
    }

    @Test
    public void aGameNotInstalledIsDownloadedOnMobileDataAfterTheConfirmation() {
        downloadService();
        network(ConnectivityManager.TYPE_MOBILE, true);
        network(ConnectivityManager.TYPE_WIFI, false);
        GameListActivity games = launch(GameListActivity.class, new Intent());
        ListView list = games.findViewById(R.id.game_listView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("松原麻将", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.home_game_title)).getText().toString());

        // Game 0 is not installed, so the tap opens the download dialog; OK on it opens a second
        // dialog rather than downloading, because mobile data is connected.
        tapGame(games, 0).findViewById(R.id.download_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("检测到您正在使用3/4G网络", ((TextView) confirm.findViewById(R.id.versionTitle)).getText().toString());
        // Only after this confirmation is the request queued, for game 0's APK address.
        confirm.findViewById(R.id.update_ok).performClick();
        assertEquals("https://downloads-a.example/apk/mahjong.apk", shadowOf(onlyDownload()).getUri().toString());
    }

    @Test
    public void onWifiTheDownloadStartsAtOnceAndAnInstalledGameStarts() {
        downloadService();
        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        GameListActivity games = launch(GameListActivity.class, new Intent());
        // Wi-Fi is the only connected network, so OK skips the confirmation step.
        Dialog download = tapGame(games, 3);
        download.findViewById(R.id.download_ok).performClick();
        // No new dialog appeared after OK, so the latest is still the download dialog itself.
        assertEquals(download, ShadowDialog.getLatestDialog());
        assertEquals("https://downloads-c.example/symjfd/SYMJ.apk", shadowOf(onlyDownload()).getUri().toString());

        ComponentName chaohu = new ComponentName("com.Qiwu.ChaohuMajiang", "org.cocos2dx.cpp.SplashActivity");
        // Making the package's splash activity resolvable marks game 2 as installed; without it,
        // checkActivities(true) would make the start throw.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chaohu);
        tapGame(games, 2);
        assertEquals(chaohu, shadowOf(games).getNextStartedActivity().getComponent());
        // Starting an installed game opens no dialog, so the newest dialog is still the earlier
        // download prompt.
        assertEquals(download, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withMobileDataAndWifiBothUpTheConfirmedDownloadStartsOnce() {
        downloadService();
        network(ConnectivityManager.TYPE_MOBILE, true);
        network(ConnectivityManager.TYPE_WIFI, true);
        GameListActivity games = launch(GameListActivity.class, new Intent());
        tapGame(games, 0).findViewById(R.id.download_ok).performClick();
        // With both networks up, OK still queues nothing: a connected mobile network alone is
        // enough to require confirmation, even when Wi-Fi is also up.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ok).performClick();
        onlyDownload();
    }

    @Test
    public void withoutTheDownloadServiceItsSettingsOpen() {
        // The downloads package is never installed in this test, so OK must take the settings
        // path. The details-settings intent is given a resolving activity so that
        // checkActivities(true) lets it start.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.android.providers.downloads"));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.InstalledAppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settingsApp);
        GameListActivity games = launch(GameListActivity.class, new Intent());
        Dialog download = tapGame(games, 1);
        download.findViewById(R.id.download_ok).performClick();
        // The dialog is dismissed before the toast and the settings page, so it does not stay open
        // over them.
        assertFalse(download.isShowing());
        assertEquals("下载服务不可用,请您启用", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }
}
