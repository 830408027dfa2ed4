package util;

import android.app.Activity;
import android.media.MediaScannerConnection;

public class LogPrefs {

    /** Has the media scanner add a downloaded file to the phone's gallery. */
    public static void notifyMediaScanner(Activity activity, String path, String mimeType) {
        // No completion callback; the caller is not told when the scan ends.
        MediaScannerConnection.scanFile(activity, new String[]{path}, new String[]{mimeType}, null);
    }
}
