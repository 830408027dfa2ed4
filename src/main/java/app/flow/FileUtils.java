/*
 * Both methods use UTF-8. readFile accepts any path, while writeFile always writes to the cache
 * folder, creating it first and overwriting any existing file with the same name.
 */
package app.flow;

import app.camera.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the app's cache folder (&lt;storage&gt;/DCIM/WIT/EziCam/CACHE): writeFile(content, name)
 * stores &lt;name&gt;.txt there, and readFile(path) reads one back ("" when it is missing or unreadable).
 */
public class FileUtils {
    public static String getCacheDir() {
        return MediaUtils.getExternalStoragePath() + "/DCIM/WIT/EziCam" + "/CACHE";
    }

    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // The loop repeats because a single read may return fewer bytes than asked for. If the
            // file ends early, only the off bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean writeFile(String content, String name) {
        File dir = new File(getCacheDir());
        // Fails only when the folder is missing and cannot be created; an existing folder is used
        // as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
