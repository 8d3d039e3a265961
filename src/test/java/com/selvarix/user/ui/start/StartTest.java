package com.selvarix.user.ui.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;
import com.selvarix.user.bean.Constant;
import com.selvarix.user.ui.MainActivity;
import com.selvarix.user.ui.home.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartOpensMainWithTheHomeTab() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // the system's permission dialog, answered as a user who grants them all
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.permArray);
        int[] granted = new int[Constant.permArray.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(1, Constant.permArray, granted);

        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, next);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        assertTrue(home.isVisible());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
    }
}
