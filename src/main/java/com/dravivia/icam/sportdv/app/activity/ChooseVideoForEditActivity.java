/*
 * Builds its list once in onCreate. Each media record from the database is probed with
 * MediaMetadataRetriever, and only records whose duration can be read are kept, with that duration
 * stored on the record in seconds. The kept list feeds a thumbnail grid with an empty view. A tap
 * sets result code 10001 with the file path and finishes, while the back button finishes without
 * setting a result.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravivia.icam.sportdv.app.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.VideoThumbnailAdapter;
import app.media.BitmapCache;
import app.media.DatabaseManager;
import app.media.MediaInfo;

/**
 * Lists the local videos (the scanned media in the database that can be read, with their length)
 * for the album's trimmer. A tap returns the chosen file with result code 10001 and its absolute path in the "videoPath" extra.
 */
public class ChooseVideoForEditActivity extends Activity {
    public static final int RESULT_VIDEO_CHOSEN = 10001;
    public static final String EXTRA_VIDEO_PATH = "videoPath";

    private List<MediaInfo> videos = new ArrayList<MediaInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video);
        findViewById(R.id.choose_video_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The probing runs on the main thread, one file at a time, before the grid is set up. A
        // null result from findAllMedia leaves the list empty, so the empty view shows.
        List<MediaInfo> found = new DatabaseManager().findAllMedia();
        if (found != null) {
            for (MediaInfo info : found) {
                long durationSec = readDurationSec(info.getmFilePath());
                // -1 marks an unreadable file; a readable clip shorter than a second gives 0 and
                // is still kept.
                if (durationSec >= 0) {
                    info.setmDuration(durationSec);
                    videos.add(info);
                }
            }
        }
        GridView grid = (GridView) findViewById(R.id.choose_video_grid);
        grid.setEmptyView(findViewById(R.id.choose_video_empty));
        grid.setAdapter(new VideoThumbnailAdapter(this, videos, grid, new BitmapCache()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes videos directly because the adapter was built on that same
                // list.
                data.putExtra(EXTRA_VIDEO_PATH, videos.get(position).getmFilePath());
                setResult(RESULT_VIDEO_CHOSEN, data);
                finish();
            }
        });
    }

    /** The video's length in seconds, or -1 when the file is missing or can't be read. */
    private static long readDurationSec(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The stored duration is in milliseconds, and integer division truncates, so 59999 ms
            // gives 59. A non-numeric value makes parseLong throw NumberFormatException, a
            // RuntimeException, which also yields -1.
            return ms == null ? -1 : Long.parseLong(ms) / 1000;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            // release has its own try so that an exception there can't replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
