package device;

import android.os.Environment;
import android.os.StatFs;

public class ScreenUtils {

    /** Free bytes on the phone's external storage. */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // This counts bytes available to the app, not every free block.
        return stat.getAvailableBytes();
    }
}
