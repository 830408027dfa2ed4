package com.dravivia.icam.sportdv.app.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * The video size list of MainH9sV2NewActivity's settings panel: a chosen row closes the panel,
 * sets the camera's video size to the value shown on that row (setting type 5), marks the row and
 * restarts the video preview (message 8200).
 */
public class ResolutionItemClickListener implements AdapterView.OnItemClickListener {
    private final MainH9sV2NewActivity activity;
    /**
     * Row positions index this array, so its order must match the list's rows.
     */
    private final String[] videoSizeUIString;

    public ResolutionItemClickListener(MainH9sV2NewActivity activity, String[] videoSizeUIString) {
        this.activity = activity;
        this.videoSizeUIString = videoSizeUIString;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.hideSettingsPanel();
        // Maps the row's label to the camera value under setting type 5.
        String value = (String) activity.settingLookup.getValue(5, videoSizeUIString[position]);
        activity.camera.setVideoSize(value);
        // Message 8200 restarts the preview so it runs at the new size.
        activity.uiHandler.obtainMessage(8200).sendToTarget();
        // Rebuilds the rows with the chosen position marked.
        activity.videoSizeAdapter.setItems(Arrays.asList(videoSizeUIString), position);
    }
}
