package listener;

/**
 * Told of the playback position, in seconds.
 */
public interface ProgressListener {
    /**
     * A position in seconds, not a fraction of the length.
     */
    void onProgress(double progress);
}
