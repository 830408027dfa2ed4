/*
 * Test screen for a wheel menu. onCreate inflates the layout and fills a CursorWheelLayout with
 * five image items. A toast shows the position whenever an item is selected or clicked. A settings
 * image toggles whether the wheel accepts user operation.
 */
package com.dravivia.icam.sportdv.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuAdapter;
import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuItem;

import com.dravivia.icam.sportdv.app.ExtendComponent.CursorWheelLayout;

import java.util.ArrayList;
import java.util.List;

public class TestPreviewActivity extends Activity {

    CursorWheelLayout menuLayout;

    private void initMenu()
    {
        // The wheel layout that shows the menu.
        menuLayout = (CursorWheelLayout) findViewById(R.id.test_cwl);
        // The items are labelled "0" to "4" in the order they are added.
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.drawable.resolution_8k, "0"));
        menuItems.add(new MenuItem(R.drawable.resolution_4k, "1"));
        menuItems.add(new MenuItem(R.drawable.resolution_1080p, "2"));
        menuItems.add(new MenuItem(2131231899, "3"));
        menuItems.add(new MenuItem(2131231900, "4"));

        MenuAdapter  menu = new MenuAdapter (TestPreviewActivity .this, menuItems);
        menuLayout.setAdapter(menu);
        //OnMenuSelectedListener: listener for the selected menu position.
        menuLayout.setOnMenuSelectedListener(new CursorWheelLayout.OnMenuSelectedListener() {
            @Override
            public void onMenuSelected(CursorWheelLayout parent, View view, int pos) {
                Toast.makeText(TestPreviewActivity.this, "Top Menu selected position:" + pos,
                        Toast.LENGTH_SHORT).show();
            }
        });
        //OnMenuItemClickListener click listener.
        menuLayout.setOnMenuItemClickListener(new CursorWheelLayout.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int pos) {
                Toast.makeText(TestPreviewActivity.this, "Top Menu click position:" + pos,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_preview);
        // initMenu looks up views, so it must run after setContentView.
        initMenu();
        findViewById(R.id.ivImageSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the wheel's operable flag.
                if (menuLayout.isOperable()) menuLayout.setOperable(false);
                else menuLayout.setOperable(true);
            }
        });
    }
}
