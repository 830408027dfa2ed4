/*
 * Fills the version line from the app's version name. When the isupdateversion preference is true
 * and the app-wide current device record exists, it shows an upgrade line with that record's
 * version, and tapping the line opens the record's URL with ACTION_VIEW. The back button just
 * finishes.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import app.media.CameraDevice;

/**
 * The "about" page of the me tab: the app's name and version, and the newer version the launcher's
 * upgrade check found, whose download opens when it is tapped.
 */
public class MoreAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);
        TextView versionText = findViewById(R.id.about_version_text);
        versionText.setText(getString(R.string.about_version, GlobalApp.getAppVersionName(this)));
        // The upgrade details are read once from the app-wide currentDevice record when the screen
        // is created and are not refreshed afterwards.
        final CameraDevice upgrade = GlobalApp.getInstance().currentDevice;
        // Both conditions must hold; if either is missing, the upgrade line keeps the visibility
        // the layout gives it and has no click handler.
        if (upgrade != null && PreferencesUtils.getValue(this, "isupdateversion", false)) {
            TextView upgradeText = findViewById(R.id.about_upgrade_text);
            upgradeText.setText(getString(R.string.about_upgrade, upgrade.getVersion()));
            upgradeText.setVisibility(View.VISIBLE);
            upgradeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the record captured in onCreate, even if the app-wide field
                    // has changed since.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade.getUrl())));
                }
            });
        }
        ImageButton backButton = findViewById(R.id.about_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
