/*
 * Writes sample files into the shared test folder. mp4 passes width, height and length in
 * milliseconds to SampleMedia, and png saves a blank bitmap of the given size.
 */
package album;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.media.SampleMedia;

/** Media files the album tests put in the app's camera folder (/DCIM/WIT/EziCam/). */
final class Media {
    private Media() {
    }

    static File dir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/WIT/EziCam");
    }

    static String mp4(String name, int w, int h, long ms) throws IOException {
        return SampleMedia.writeMp4(new File(dir(), name), w, h, ms).getAbsolutePath();
    }

    static String png(String name, int w, int h) throws IOException {
        File f = new File(dir(), name);
        // Makes nested parent folders such as 360Cam/photo before the file is opened.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }
}
