package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;

/**
 * The "about" page of the me tab: the app's name and version.
 */
public class MoreAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);
        TextView versionText = findViewById(R.id.about_version_text);
        versionText.setText(getString(R.string.about_version, GlobalApp.getAppVersionName(this)));
        ImageButton backButton = findViewById(R.id.about_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
