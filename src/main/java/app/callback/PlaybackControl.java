/*
 * Callbacks for playback starting, stopping and progress given as a percent.
 */
package app.callback;

public interface PlaybackControl {
    void onStarted();
    void onStopped();
    void onProgress(int percent);
}
