/*
 * Lists the connected camera's videos by name and size. onCreate wires the views: the back button
 * finishes the screen, and tapping a row starts PanoramaVideoPbActivity with the row's position.
 * onResume rebuilds the shared list from the current session's device each time the screen shows.
 * It then fills the ListView with one text row per video and shows the empty text when there are
 * none. Row order and list order are the same, so a row's position is a valid index into that
 * list.
 */
package com.lannotix.panorama.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.R;

import java.util.ArrayList;
import java.util.List;

import app.camera.data.EventPayload;
import cache.ImageCacheManager;
import model.VideoItem;
import session.SessionManager;

/**
 * The camera's videos, opened from the preview: the list is kept in ImageCacheManager.videoList
 * and a tapped video plays in PanoramaVideoPbActivity, which finds it by its index.
 */
public class MultiPbActivity extends AppCompatActivity {
    private ListView fileList;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_pb);
        fileList = (ListView) findViewById(R.id.multi_pb_list);
        emptyText = (TextView) findViewById(R.id.multi_pb_empty);
        findViewById(R.id.multi_pb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MultiPbActivity.this, PanoramaVideoPbActivity.class);
                // The player reads this key to pick the video; tapping the third row, for example,
                // sends 2, which is videoList.get(2).
                intent.putExtra("curfilePosition", position);
                startActivity(intent);
            }
        });
    }

    /** The list is read again each time, so a video deleted in the player is gone on return. */
    @Override
    protected void onResume() {
        super.onResume();
        List<VideoItem> videos = ImageCacheManager.getInstance().videoList;
        // Clearing first keeps entries from doubling on every resume, since the list object is
        // shared and outlives this screen.
        videos.clear();
        for (EventPayload video : SessionManager.getInstance().getCurrentSession().getDeviceSession().listVideos()) {
            videos.add(new VideoItem(video));
        }
        List<String> rows = new ArrayList<String>();
        for (VideoItem item : videos) {
            // Two spaces separate the file name from its size, which Formatter prints in human
            // units instead of raw bytes.
            rows.add(item.video.getFileName() + "  " + Formatter.formatFileSize(this, item.getFileSize()));
        }
        fileList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // Checked against the rebuilt list, so the text also appears when the last video has been
        // deleted.
        emptyText.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
