/*
 * A snapshot whose five final fields are set once in the constructor; percent and done are stored
 * as given and are not derived from the two sizes here.
 */
package model;

import app.camera.data.EventPayload;

/**
 * How far the download of one camera file has come.
 */
public class DownloadProgress {
    public final EventPayload file;
    public final long fileSize;
    public final long downloadedSize;
    public final int percent;
    public final boolean done;

    public DownloadProgress(EventPayload file, long fileSize, long downloadedSize, int percent, boolean done) {
        this.file = file;
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
        this.percent = percent;
        this.done = done;
    }
}
