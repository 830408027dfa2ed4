/*
 * Runs the camera's file browser. onCreate resets the mode to single, stops any preview stream,
 * builds the grid and download-list adapters around shared lists and reads the camera's file list.
 * A main-looper handler receives thumbnail and download messages and refreshes the matching
 * adapter. Grid taps toggle or replace the selection and the select button switches mode. Download
 * copies the selection into the download list and starts the manager, while delete asks first,
 * removes the files on the camera and reads the list again.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.DownloadListAdapter;
import app.adapter.PlaybackFileAdapter;
import app.flow.DownloadManager;
import app.flow.ThumbnailLoader;
import app.flow.ThumbnailLoader.CachedThumbnail;

/**
 * The camera's files: a grid with thumbnails, single select (mode 1) or multi-select (mode 2),
 * download into the camera's folder on the phone and delete on the camera. Opened by the camera
 * screens after they stopped their preview and events; the camera is this screen's until Back.
 */
public class PbMainActivity extends FragmentActivity {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    /**
     * Static so getCurrentMode works without an instance; onCreate and onDestroy both reset it to
     * single, so a new screen always starts in single select.
     */
    private static int currentMode = MODE_SINGLE;

    /**
     * The camera's file list; the adapter and GlobalApp receive this same list object, and
     * loadFiles refills it in place rather than replacing it.
     */
    private final List<ICatchFile> files = new ArrayList<>();
    /**
     * Selection, matched by equals; in single mode it never holds more than one file, because a
     * tap clears it first and a mode switch clears it too.
     */
    private final List<ICatchFile> selectedFiles = new ArrayList<>();
    /**
     * Snapshot of the selection taken when download was tapped, shown by the download list; each
     * new download replaces it.
     */
    private final List<ICatchFile> downloadFiles = new ArrayList<>();
    /**
     * Thumbnails keyed by file handle, with at most 64 entries, evicting the least recently used.
     */
    private final LruCache<Integer, CachedThumbnail> thumbnails = new LruCache<>(64);
    private GridView grid;
    private ListView downloadList;
    private TextView emptyText;
    private PlaybackFileAdapter fileAdapter;
    private DownloadListAdapter downloadAdapter;
    private DownloadManager downloadManager;

    /** 2 while several files are being selected, else 1. */
    public static int getCurrentMode() {
        return currentMode;
    }

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread,
     * where the adapters may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ThumbnailLoader.MESSAGE_THUMBNAIL_LOADED:
                    // arg2 is the cache key, the same key deleteSelected removes by file handle;
                    // the whole grid is refreshed so the cell picks up its thumbnail.
                    thumbnails.put(msg.arg2, (CachedThumbnail) msg.obj);
                    fileAdapter.notifyDataSetChanged();
                    break;
                case DownloadManager.MESSAGE_PROGRESS:
                    downloadAdapter.notifyDataSetChanged();
                    break;
                case DownloadManager.MESSAGE_DONE:
                    downloadAdapter.notifyDataSetChanged();
                    // The pb_downloaded text is formatted with the message's arg1 and arg2.
                    Toast.makeText(PbMainActivity.this, getString(R.string.pb_downloaded, msg.arg1, msg.arg2),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_main);
        // The field is static and survives earlier screens, so it is reset before the adapter is
        // built with it.
        currentMode = MODE_SINGLE;
        // The preview screen stopped its stream; make sure none runs while files are read.
        new PreviewStream().stopMediaStream();
        grid = (GridView) findViewById(R.id.pb_grid);
        downloadList = (ListView) findViewById(R.id.pb_download_list);
        emptyText = (TextView) findViewById(R.id.pb_empty);
        // currentMode is passed by value, so the adapter receives single mode; later switches can
        // be seen only through getCurrentMode.
        fileAdapter = new PlaybackFileAdapter(this, handler, files, currentMode, thumbnails, selectedFiles, grid);
        grid.setAdapter(fileAdapter);
        downloadManager = new DownloadManager(handler);
        // The download adapter shares the manager's progress object and the downloadFiles list, so
        // a refresh shows the manager's latest state.
        downloadAdapter = new DownloadListAdapter(this, downloadManager.getProgress(), downloadFiles, handler);
        downloadList.setAdapter(downloadAdapter);
        loadFiles();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ICatchFile file = files.get(position);
                if (currentMode == MODE_MULTI) {
                    // remove returns false when the file wasn't selected, so one call both
                    // deselects and decides whether to add.
                    if (!selectedFiles.remove(file)) {
                        selectedFiles.add(file);
                    }
                } else {
                    selectedFiles.clear();
                    selectedFiles.add(file);
                }
                fileAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.pb_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching either way clears the selection, so nothing picked in one mode carries
                // into the other; the button label shows the way back.
                currentMode = currentMode == MODE_MULTI ? MODE_SINGLE : MODE_MULTI;
                selectedFiles.clear();
                ((Button) v).setText(currentMode == MODE_MULTI ? R.string.pb_back : R.string.pb_select);
                fileAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.pb_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(PbMainActivity.this, R.string.pb_select_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                downloadFiles.clear();
                downloadFiles.addAll(selectedFiles);
                // The manager gets its own copy of the list, so a later download that refills
                // downloadFiles doesn't change a list already being fetched.
                downloadManager.download(new ArrayList<>(downloadFiles), downloadFolder());
                downloadList.setVisibility(View.VISIBLE);
                downloadAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.pb_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedFiles.isEmpty()) {
                    Toast.makeText(PbMainActivity.this, R.string.pb_select_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(PbMainActivity.this)
                        .setMessage(R.string.pb_delete_confirm)
                        .setPositiveButton(R.string.pb_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        })
                        .setNegativeButton(R.string.pb_back, null)
                        .show();
            }
        });
        findViewById(R.id.pb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The camera's folder on the phone: external storage + the path the preview screen set. */
    private File downloadFolder() {
        // A null field falls back to /DCIM/WIT/EziCam/; either way the path is resolved under
        // external storage.
        String path = GlobalApp.getInstance().firmwareVersion;
        return new File(Environment.getExternalStorageDirectory(), path == null ? "/DCIM/WIT/EziCam/" : path);
    }

    private void loadFiles() {
        files.clear();
        ICatchWificamControl control = CameraConnector.getControl();
        if (control != null) {
            // Without a control the list stays empty and the empty text is shown.
            files.addAll(control.listFiles());
        }
        // Drops selected entries that are no longer on the camera, compared by equals.
        selectedFiles.retainAll(files);
        GlobalApp.getInstance().setFileList(files);
        emptyText.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        fileAdapter.enableLoading(true);
        fileAdapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        ICatchWificamControl control = CameraConnector.getControl();
        if (control != null) {
            // Iterates a copy of the selection; a file whose delete fails keeps its cached
            // thumbnail.
            for (ICatchFile file : new ArrayList<>(selectedFiles)) {
                if (control.deleteFile(file)) {
                    thumbnails.remove(file.getFileHandle());
                }
            }
        }
        selectedFiles.clear();
        // The list is read again from the camera, so the grid shows what is actually left.
        loadFiles();
        Toast.makeText(this, R.string.pb_deleted, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Pending thumbnail work is cancelled as the screen goes away, and the static mode returns
        // to single for the next screen.
        ThumbnailLoader.getInstance().cancelPending();
        currentMode = MODE_SINGLE;
        super.onDestroy();
    }
}
