/*
 * Shows a grid of camera media in three filters: photos, videos and 360 items. Video paths come
 * from DatabaseManager.findAllMedia and photo paths come from a FindImage scan of mediaDir. Each
 * mode method rebuilds the shared filePaths list from those two sources by testing each path for
 * "360Cam", updates the count text and gives the grid a new MediaGridAdapter. onCreate must build
 * mediaQuery and imageFinder before initViews, because initViews reads both right away; after that
 * the buttons switch modes.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.adapter.MediaGridAdapter;
import app.media.BitmapCache;
import app.media.DatabaseManager;
import app.media.MediaInfo;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.FindImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own four buttons; onClick picks the action by view id.
 */
public class DvPhotoActivity extends Activity implements View.OnClickListener {
    private ImageButton photoButton;
    private ImageButton videoButton;
    private ImageButton panoButton;
    private ImageButton backButton;
    private GridView gridView;
    private TextView countText;
    private MediaGridAdapter adapter;
    /**
     * Set in onCreate from mediaDir. Its getList gives the photo paths and its getSize gives the
     * photo count used in the first count text.
     */
    FindImage imageFinder;
    private DatabaseManager mediaQuery = null;
    /**
     * initViews replaces this with the database result, so it can be null; every reader checks for
     * null first.
     */
    private List<MediaInfo> mediaItems = new ArrayList<MediaInfo>();
    /**
     * One list reused by every mode: each mode method clears and refills it instead of making a
     * new one, so it holds the last mode's selection.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    private BitmapCache photoSource = new BitmapCache();
    /**
     * Folder scanned for photos, under the external storage root; the path is fixed when the
     * activity is constructed.
     */
    private String mediaDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/WIT/EziCam/";
    /**
     * Binds the views and loads the media. It fills filePaths with all video paths followed by all
     * photo paths and sets the two-number count. Then it switches to the mode named by the
     * "type_intent" extra, if there is one.
     */
    private void initViews() {
        this.photoButton =  this.findViewById(R.id.btn_photos_dv);
        this.videoButton =  this.findViewById(R.id.btn_video_dv);
        this.panoButton =  this.findViewById(R.id.btn_360type_dv);
        backButton = this.findViewById(R.id.back_btn_media_grid);
        this.photoButton.setOnClickListener(this);
        this.videoButton.setOnClickListener(this);
        this.panoButton.setOnClickListener(this);
        // The back button is made visible here; pressing it finishes the activity through onClick.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        this.countText = this.findViewById(R.id.tv_count);
        this.gridView = this.findViewById(R.id.grid_edit_dv_media);

        this.mediaItems.clear();
        // The database result replaces the list outright, so mediaItems is null whenever
        // findAllMedia returns null.
        mediaItems = mediaQuery.findAllMedia();
        filePaths.clear();
        int vdcount = 0;
        if(mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                filePaths.add(mediaItems.get(i).getmFilePath());
            }
            vdcount = mediaItems.size();
        }
        // Photo paths are appended after the video paths, so the unfiltered list has videos first.
        filePaths.addAll(imageFinder.getList());
        // The format string takes the photo count first and the database count second; with 4
        // scanned photos and 2 database items it is filled with 4 and 2.
        String countres = String.format(getResources().getString(R.string.fun_edit_count), new Integer(imageFinder.getSize()), new Integer(vdcount));
        countText.setText(countres);
        //根据传进来的type跳转到相应的模式
        Intent intent = getIntent();
        // Any type other than TYPE_photo or TYPE_video, including a null value, selects the 360
        // view. With no extra, no mode is chosen and filePaths keeps the full list.
        if(intent.hasExtra("type_intent")){
            String type = intent.getStringExtra("type_intent");
            if ("TYPE_photo".equals(type)){
                showPhotos();
            }else if ("TYPE_video".equals(type)){
                showVideos();
            }else {
                show360Cam();
            }
        }
    }

    /**
     * Highlights the 360 button and keeps only paths containing "360Cam": matching database paths
     * first, then matching scanned photos.
     */
    private void show360Cam() {
        this.panoButton.setBackgroundResource(R.drawable.border_round_3);
        this.videoButton.setBackgroundResource(2131231413);
        this.photoButton.setBackgroundResource(2131231412);

        this.videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_grid));
        this.photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_grid));
        this.panoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_360_grid_on));
        filePaths.clear();
        int vdcount = 0;
        if(mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                if (mediaItems.get(i).getmFilePath().contains("360Cam")) {
                    filePaths.add(mediaItems.get(i).getmFilePath());
                }
            }
            // vdcount is taken before any photo is added, so it counts only the matching database
            // items.
            vdcount = filePaths.size();
        }
        for (int j = 0; j < imageFinder.getList().size(); j++) {
            String path = imageFinder.getList().get(j);
            if (path.contains("360Cam")) {
                filePaths.add(path);
            }
        }
        // The photo count is the remainder. For example, 2 matching videos and 1 matching photo
        // give a list of 3, with vdcount 2 and photocount 1.
        int photocount = filePaths.size() - vdcount;
        String countres = String.format(getResources().getString(R.string.fun_edit_count),new Integer(photocount), new Integer(vdcount));
        countText.setText(countres);

        // A new adapter is set on every mode switch, always over the same filePaths list.
        adapter = new MediaGridAdapter(this, 0, filePaths, this.gridView, this.photoSource, imageFinder);
        this.gridView.setAdapter(adapter);
    }
    /**
     * Highlights the photo button and lists scanned photos whose path lacks "360Cam". The count
     * here is a plain "N photo" string, not the formatted resource.
     */
    private void showPhotos() {
        this.photoButton.setBackgroundResource(R.drawable.border_round);
        this.videoButton.setBackgroundResource(2131231413);
        this.panoButton.setBackgroundResource(2131231088);

        this.photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_grid_on));
        this.videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_grid));
        this.panoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_360_grid));
        filePaths.clear();
        for (int i = 0; i < imageFinder.getList().size(); i++) {
            String path = imageFinder.getList().get(i);
            if (!path.contains("360Cam")) {
                filePaths.add(path);
            }
        }
        countText.setText(filePaths.size()+" photo");

        adapter = new MediaGridAdapter(this, 0, filePaths, this.gridView, this.photoSource, imageFinder);
        this.gridView.setAdapter(adapter);
    }
    /**
     * Highlights the video button and lists database paths that lack "360Cam".
     */
    private void showVideos() {
        this.videoButton.setBackgroundResource(R.drawable.border_round_2);
        this.photoButton.setBackgroundResource(2131231412);
        this.panoButton.setBackgroundResource(2131231088);

        this.videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_grid_on));
        this.photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_grid));
        this.panoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_360_grid));
        filePaths.clear();
        // When mediaItems is null the list is emptied, but neither the count text nor the adapter
        // is updated.
        if(mediaItems != null) {
            for (int i = 0; i < mediaItems.size(); i++) {
                if (!mediaItems.get(i).getmFilePath().contains("360Cam")) {
                    filePaths.add(mediaItems.get(i).getmFilePath());
                }
            }
            countText.setText(filePaths.size()+" video");

            adapter = new MediaGridAdapter(this, 0, filePaths, this.gridView, this.photoSource, imageFinder);
            this.gridView.setAdapter(adapter);
        }
    }
    @Override
    public void onClick(View paramView) {
        // Each mode button rebuilds the grid from scratch; the back button closes the screen.
        switch (paramView.getId()) {
            case R.id.btn_photos_dv: /* 2131296639 */
                showPhotos();
                break;
            case R.id.btn_video_dv: /* 2131296640 */
                showVideos();
                break;
            case R.id.btn_360type_dv: /* 2131296638 */
                show360Cam();
                break;
            case R.id.back_btn_media_grid:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created before initViews, which reads them at once.
        mediaQuery = new DatabaseManager();
        imageFinder = new FindImage(mediaDir);
        setContentView(R.layout.activity_dv_photo);
        this.initViews();
        // A new bitmap cache and adapter are installed only when external storage is mounted,
        // read-write or read-only. At this point filePaths holds whatever initViews or the chosen
        // mode left in it.
        if (Environment.getExternalStorageState().equals("mounted") || Environment.getExternalStorageState().equals("mounted_ro")) {
            photoSource = new BitmapCache();
            adapter = new MediaGridAdapter(this, 0, filePaths, this.gridView, this.photoSource,imageFinder);
            this.gridView.setAdapter(adapter);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
