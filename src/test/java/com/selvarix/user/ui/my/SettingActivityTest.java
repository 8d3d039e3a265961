/*
 * Robolectric tests of the settings screen, driven through its dialogs and the activities it
 * starts for a result: avatar from the album or the camera, then crop and upload, failed uploads,
 * profile edits that must survive reopening, and logout. Results of started activities are fed
 * back by hand with receiveResult, so each step uses the intent that the previous step started.
 * serverUser reads the stored user back from the server. openSettings leaves MainActivity paused
 * and stopped, so that restart and resume can later replay the return to the my tab. Media is set
 * up as the content provider for the media authority in the camera test.
 */
package com.selvarix.user.ui.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.selvarix.user.AppTestBase;
import com.selvarix.user.Network;
import com.selvarix.user.R;
import com.selvarix.user.bean.UserBean;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.account.LoginActivity;
import com.selvarix.user.ui.home.HomeFragment;
import com.selvarix.user.utils.MySharedPrefUtil;
import com.selvarix.user.widget.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {
    /**
     * TemporaryFolder gives each test fresh files for its album pictures and removes them after
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void albumPictureIsCroppedUploadedAndStored() throws Exception {
        final UserBean user = loggedIn();
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        // Tapping the 头像 row opens a chooser dialog; its from_album entry starts a pick intent for
        // a result.
        tap(setting.getWindow().getDecorView(), "头像");
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = photo(tmp.newFile("album.jpg"));
        // The picked file is a real JPEG written by photo, and its file Uri comes back as the pick
        // result; the screen must then start the crop on that same Uri.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));

        Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(album), crop.getData());
        // a phone has its pictures folder, where the media store keeps the cropped picture
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // The crop result carries its bitmap in the data extra; a 300 by 300 ARGB bitmap is what
        // the screen saves and uploads.
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        // The upload finishes asynchronously, so the test polls the server until the user's image
        // URL contains /up/ before downloading it.
        waitUntil(() -> serverUser(user).getString("user_img_url").contains("/up/"));
        InputStream in = new URL(serverUser(user).getString("user_img_url")).openStream();
        // The bytes served at the new URL must equal the file whose path the screen saved under
        // avatar_path, which ties the stored picture to the uploaded one.
        String saved = (String) MySharedPrefUtil.getData(setting, "avatar_path", "");
        assertArrayEquals(Files.readAllBytes(new File(saved).toPath()), in.readAllBytes());
    }

    @Test
    public void anUploadThatIsRefusedOrCannotBeSentLeavesTheAvatarAsItWas() throws Exception {
        UserBean user = loggedIn();
        String avatar = serverUser(user).getString("user_img_url");
        List<Runnable> uploads = new ArrayList<>();
        // Async tasks are collected into uploads instead of being run, so the test can empty the
        // file or take the network down before the upload actually executes.
        ShadowPausedAsyncTask.overrideExecutor(uploads::add);
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Each array entry is the toast expected from one pass: the first pass sends an empty
        // picture, the second sends with no network.
        for (String failure : new String[]{"没有收到图片", "上传失败"}) {
            tap(setting.getWindow().getDecorView(), "头像");
            ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
            Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
            shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(tmp.newFile()))));
            shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
            // After the first pass exactly one task has been captured, which selects the
            // empty-file case; on the second pass the network is taken down instead.
            if (uploads.size() == 1) {
                // the cropped picture is empty by the time it is sent: the server answers that no picture came
                new FileOutputStream((String) MySharedPrefUtil.getData(setting, "avatar_path", "")).close();
            } else {
                Network.down();
            }
            // Running the most recently captured task performs this pass's upload right here; the
            // network comes back straight after, so the server reads in the assertions still work.
            uploads.get(uploads.size() - 1).run();
            Network.up();
            // Waiting for the progress dialog to close makes sure the upload's answer has been
            // handled before the toast and the avatar are checked.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(failure, ShadowToast.getTextOfLatestToast());
            // The server's image URL must still equal the one read before either attempt.
            assertEquals(avatar, serverUser(user).getString("user_img_url"));
        }
    }

    @Test
    public void cameraAsksForStorageThenItsPictureGoesToTheCrop() throws Exception {
        loggedIn();
        // With Media set up under the media authority, the screen's scan of the camera's output
        // file reaches Media.call.
        Robolectric.setupContentProvider(Media.class, "media");
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        tap(setting.getWindow().getDecorView(), "头像");
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
        // Without storage permission, the first tap only starts a permission request; after the
        // permission is granted, the same tap starts the camera for a result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(setting).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
        Intent camera = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output extra must be the content Uri that Media answers with, which shows
        // that the screen scanned its file before starting the camera.
        assertEquals(Media.SCANNED, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Media.file holds the path the screen passed to the scan. Writing a JPEG there plays the
        // camera's part, and because the result data is null the crop must take its Uri from that
        // path.
        photo(new File(Media.file));
        shadowOf(setting).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(new File(Media.file)), crop.getData());
    }

    /** Android's media provider as far as the camera needs it: the file handed to the camera is scanned to a content Uri. */
    public static class Media extends ContentProvider {
        /**
         * The same content Uri is answered for every call, so the camera intent's output can be
         * compared with it.
         */
        static final Uri SCANNED = Uri.parse("content://media/external/file/1");
        /**
         * Static, so the test can read the path after the screen has called the provider; it holds
         * the argument of the latest call.
         */
        static String file;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is recorded as the file path; method and extras are ignored, so every
            // call answers SCANNED under EXTRA_STREAM.
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, SCANNED);
            return out;
        }

        /**
         * Only call takes part in the test. onCreate returns true so the provider can be set up,
         * and the other members answer null or zero.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void nicknameSexBirthdayAndCityAreStoredAndShownAfterReopening() {
        loggedIn();
        // Built through a controller rather than launch, so the test can later restart and resume
        // MainActivity and deliver the settings result to it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Intent open = openSettings(main);
        SettingActivity setting = launch(SettingActivity.class, open);
        View screen = setting.getWindow().getDecorView();

        tap(screen, "昵称");
        Intent nick = shadowOf(setting).getNextStartedActivityForResult().intent;
        // The nickname editor is launched from the intent that settings started, and its result is
        // handed back to settings by hand once the editor finishes.
        ModifyNickNameActivity modify = launch(ModifyNickNameActivity.class, nick);
        ((EditText) modify.findViewById(R.id.modify_et_nickname)).setText("阿强");
        tap(modify.getWindow().getDecorView(), "保存");
        waitUntil(modify::isFinishing);
        shadowOf(setting).receiveResult(nick, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("阿强", text(setting, R.id.setting_user_nickname));

        tap(screen, "性别");
        ShadowDialog.getLatestDialog().findViewById(R.id.woman).performClick();
        // The sex label changes only once the choice has been handled asynchronously, so the test
        // waits for it instead of asserting at once.
        waitUntil(() -> "女".equals(text(setting, R.id.setting_user_sex)));

        tap(screen, "生日");
        View birthday = ShadowDialog.getLatestDialog().findViewById(R.id.getBirthday);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.birthday)).updateDate(1990, 4, 6);
        birthday.performClick();
        waitUntil(() -> "1990年05月06日".equals(text(setting, R.id.setting_user_birthday)));

        tap(screen, "常住城市");
        Dialog city = ShadowDialog.getLatestDialog();
        ((WheelView) city.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) city.findViewById(R.id.id_city)).setCurrentItem(1);
        // The wheels are set by index, province 2 and city 1; the expected label 河北省-唐山市 is what
        // those indices give in the screen's city data.
        city.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "河北省-唐山市".equals(text(setting, R.id.setting_user_usualCity)));

        // back to the my tab, which reads the user again; then settings once more
        tap(screen, "返回");
        // The order restart, then the settings result, then resume follows Android, which delivers
        // an activity result before onResume.
        main.restart();
        shadowOf(main.get()).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        main.resume();
        // The my tab shows the new nickname only after reading the user again, which this wait
        // confirms.
        waitUntil(() -> "阿强".equals(text(main.get(), R.id.my_user_name)));
        // A second settings screen, opened the same way, must load every edited field from stored
        // data and not from the first screen.
        SettingActivity again = launch(SettingActivity.class, openSettings(main));
        assertEquals("阿强", text(again, R.id.setting_user_nickname));
        assertEquals("女", text(again, R.id.setting_user_sex));
        assertEquals("1990年05月06日", text(again, R.id.setting_user_birthday));
        assertEquals("河北省-唐山市", text(again, R.id.setting_user_usualCity));
    }

    @Test
    public void logoutClearsTheUserAndGatesTheFriendsAndMyTabs() {
        loggedIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Intent open = openSettings(main);
        SettingActivity setting = launch(SettingActivity.class, open);
        tap(setting.getWindow().getDecorView(), "退出登录");
        // Confirming the exit dialog must finish settings and remove the saved user.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(setting.isFinishing());
        assertNull(MySharedPrefUtil.getUser(setting));

        main.restart();
        shadowOf(main.get()).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        main.resume();
        // Idling the main looper lets the work queued by the result and by resume finish before
        // the tabs are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.get().findViewById(R.id.main_tab_home)).isChecked());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isVisible());
        // While logged out, tapping the friends tab or the my tab must start LoginActivity and
        // leave the home tab checked.
        for (int tab : new int[]{R.id.main_tab_friends, R.id.main_tab_my}) {
            main.get().findViewById(tab).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(((RadioButton) main.get().findViewById(R.id.main_tab_home)).isChecked());
        }
    }

    /** From the my tab, taps the settings entry and answers the intent it starts; main is then behind it. */
    private static Intent openSettings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.main_tab_my).performClick();
        // Idling lets the my tab's content appear, so its settings entry can be found.
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.my_user_setting).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Pausing and stopping main mirrors it going behind settings; the callers later undo this
        // with restart and resume.
        main.pause().stop();
        return open;
    }

    /** Writes a real JPEG picture to the file. */
    private static File photo(File file) throws Exception {
        // try-with-resources closes the stream, so the whole JPEG is on disk before the file is
        // used.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Unwraps data.userInfo from user/perByUserId, so the tests check the server's stored state
     * rather than what the screen shows.
     */
    private static JSONObject serverUser(UserBean user) {
        return post("user/perByUserId", "user_id", "" + user.getUser_id()).getJSONObject("data").getJSONObject("userInfo");
    }
}
