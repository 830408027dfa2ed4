package state;

/**
 * Whether a camera file is being downloaded right now.
 */
public class DownloadState {
    /**
     * Only a flag; nothing here sets it or waits on it.
     */
    public static boolean downloading = false;
}
