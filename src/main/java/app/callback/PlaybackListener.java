/*
 * Callbacks for a playback status string with an integer code, and for completion.
 */
package app.callback;

public interface PlaybackListener {
    void onStatusChanged(String status, int what);
    void onFinished();
}
