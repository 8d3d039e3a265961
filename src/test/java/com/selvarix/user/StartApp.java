/*
 * Drives the app from its launcher activity through each activity it starts until one stays put,
 * then prints the visible text of that last screen. The loop keeps one current activity. Each pass
 * prints its name and answers a permission request by granting everything in Constant.permArray.
 * Otherwise it waits up to five seconds for another activity to start and launches that one.
 * Output goes only to System.out, and nothing is asserted.
 */
package com.selvarix.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvarix.user.bean.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, from its launcher intent, with the server's stand-in: grants the
 * permissions it asks for, follows each activity it starts and prints what the screen it lands on
 * shows. Not a test: the README's start command runs it.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        while (true) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            Intent next = shadowOf(screen).getNextStartedActivity();
            // A permission request arrives as a started activity with ACTION_REQUEST_PERMISSIONS.
            // It is answered in place rather than launched, then cleared so the loop goes on to
            // wait for the real next screen.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constant.permArray);
                // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
                // every permission is reported as granted; the request code passed back is 1.
                int[] granted = new int[Constant.permArray.length];
                screen.onRequestPermissionsResult(1, Constant.permArray, granted);
                next = null;
            }
            if (next == null) {
                final Activity from = screen;
                // The deadline sits inside the waited condition, so the wait stops after five
                // seconds even if nothing starts. found is a one-slot array because a lambda
                // cannot assign a local variable.
                final long end = System.currentTimeMillis() + 5000;
                final Intent[] found = new Intent[1];
                waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null
                        || System.currentTimeMillis() > end);
                next = found[0];
            }
            // No next activity, or an implicit intent without a component, ends the walk on the
            // current screen.
            if (next == null || next.getComponent() == null) {
                break;
            }
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        StringBuilder shown = new StringBuilder();
        collect(screen.getWindow().getDecorView(), shown);
        System.out.println("it shows:" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // A hidden view is skipped together with its whole subtree; isShown also takes ancestors
        // into account.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the output lists only visible words, one per indented line,
        // in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
