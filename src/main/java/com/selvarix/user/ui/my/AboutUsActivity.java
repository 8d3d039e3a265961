/*
 * Fills the about screen with the app name from resources and the installed version name read
 * through PackageManager.
 */
package com.selvarix.user.ui.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvarix.user.BaseActivity;
import com.selvarix.user.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        marginTop($(R.id.about_actionBar));
        TextView name = $(R.id.about_name);
        TextView version = $(R.id.about_version);
        name.setText(R.string.app_name);
        try {
            // If looking up the app's own package throws NameNotFoundException, the version line
            // keeps its layout text and the stack trace is only printed.
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void CloseAboutUs(View view) {
        finish();
    }
}
