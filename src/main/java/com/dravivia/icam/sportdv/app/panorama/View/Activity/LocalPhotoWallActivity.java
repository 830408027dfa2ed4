/*
 * Shows local photos either as a sticky-header grid or as a list with a header label, acting as
 * the passive view for a presenter. onCreate binds the widgets and sends clicks and scroll events
 * from both lists to the presenter, which pushes adapters, visibility, selection, header text and
 * the menu icon back through the view interface methods. The lifecycle drives the presenter:
 * resume refreshes the layout and loads the wall, stop halts loading, and destroy clears the cache
 * and releases it. setMenuIcon relies on the menu item stored when the user picks the type toggle.
 */
package com.dravivia.icam.sportdv.app.panorama.View.Activity;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.Adapter.LocalPhotoWallGridAdapter;
import com.dravivia.icam.sportdv.app.panorama.Adapter.LocalPhotoWallListAdapter;
import com.dravivia.icam.sportdv.app.panorama.Presenter.LocalPhotoWallPresenter;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.LocalPhotoWallView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class LocalPhotoWallActivity extends AppCompatActivity implements LocalPhotoWallView {

    /**
     * members
     */

    private static final String TAG = LocalPhotoWallActivity.class.getSimpleName();

    FrameLayout listLayout;
    StickyGridHeadersGridView gridView;
    ListView listView;
    TextView headerText;
    /**
     * Stays null until the layout-type item is selected in onOptionsItemSelected, so setMenuIcon
     * may only be called after that selection.
     */
    MenuItem menuItem;
    private LocalPhotoWallPresenter presenter;


    /**
     * view interfaces
     */

    @Override
    public void setLayoutVisibility(int visibility) {
        listLayout.setVisibility(visibility);
    }

    @Override
    public void setGridAdapter(LocalPhotoWallGridAdapter gridImageAdapter) {
        gridView.setAdapter(gridImageAdapter);
    }

    @Override
    public void setListAdapter(LocalPhotoWallListAdapter listImageAdapter) {
        listView.setAdapter(listImageAdapter);
    }

    @Override
    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    @Override
    public View findListViewByTag(String tag) {
        // findViewWithTag searches only the rows currently attached to the list, so this returns
        // null for an item scrolled out of view.
        return listView.findViewWithTag(tag);
    }

    @Override
    public void setGridVisibility(int visibility) {
        gridView.setVisibility(visibility);
    }

    @Override
    public View findGridViewByTag(String tag) {
        // Same lookup as findListViewByTag, but over the grid's attached cells.
        return gridView.findViewWithTag(tag);
    }

    @Override
    public void setListSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    public void setGridSelection(int position) {
        gridView.setSelection(position);
    }

    @Override
    public void setMenuIcon(int resId) {
        menuItem.setIcon(resId);
    }


    /**
     * activity's callbacks
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the presenter recompute the layout for the new configuration, such as a new
        // orientation.
        presenter.refreshLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pano360_activity_local_photo_wall);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = (StickyGridHeadersGridView) findViewById(R.id.local_photo_wall_grid_view);
        listView = (ListView) findViewById(R.id.local_photo_wall_list_view);
        headerText = (TextView) findViewById(R.id.photo_wall_header);
        listLayout = (FrameLayout) findViewById(R.id.local_photo_wall_list_layout);
        // The presenter must exist before the listeners below are registered, because every
        // callback forwards to it.
        presenter = new LocalPhotoWallPresenter(this);
        presenter.setView(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List and grid clicks both map to openItem with the adapter position, so the
                // presenter resolves the position against whichever layout is active.
                presenter.openItem(position);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.openItem(position);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                presenter.onListScrollStateChanged(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount is dropped; the presenter only gets the visible window, first
                // index plus count.
                presenter.onListScroll(firstVisibleItem, visibleItemCount);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Grid scroll events go to separate presenter methods from the list ones, so each
                // view keeps its own scroll handling.
                presenter.onGridScrollStateChanged(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                presenter.onGridScroll(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pano360_menu_local_photo_wall, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared before release, while the presenter is still usable.
        presenter.clearCache();
        presenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_photo_wall_type) {
            // The item is kept so the presenter can swap its icon through setMenuIcon after
            // toggling the wall type.
            menuItem = item;
            presenter.changePhotoWallType();
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The type toggle falls through to here, so its return value comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is refreshed before loading, so the load runs against the current grid or
        // list choice.
        presenter.refreshLayout();
        presenter.loadPhotoWall();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Loading stops whenever the screen is no longer visible; onResume starts it again.
        presenter.stopLoading();
    }
}
