package model;

import app.camera.data.EventPayload;

/**
 * One camera video of the playback list.
 */
public class VideoItem {
    public EventPayload video;

    public VideoItem(EventPayload video) {
        this.video = video;
    }

    /**
     * Read from the payload at each call; nothing is cached.
     */
    public long getFileSize() {
        return video.getFileSize();
    }
}
