/*
 * Returns true if the directory already exists or mkdirs creates it.
 */
package storage;

import java.io.File;

public class SdkLogDirectory {

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
