/*
 * Keeps one shared instance holding the application context; canDownloadState reads the enabled
 * setting of the system downloads package, and showDownloadSetting opens that package's app
 * details screen.
 */
package com.selvarix.user.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells whether Android's download component is enabled and opens its settings screen.
 */
public class FileDownloadManager {
    private static final String DOWNLOAD_PACKAGE = "com.android.providers.downloads";
    private static FileDownloadManager instance;
    private Context context;

    private FileDownloadManager(Context context) {
        // The application context is kept so the singleton does not hold on to the Activity that
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloadManager(context);
        }
        return instance;
    }

    public boolean canDownloadState() {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PACKAGE);
            // Only the three disabled states return false; the default state and enabled both
            // count as usable.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // the component is not installed
            return false;
        }
    }

    public void showDownloadSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOAD_PACKAGE));
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
