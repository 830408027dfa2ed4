package storage;

import java.io.File;

public class FileNameUtil {

    /** The path itself when no file is there, else the first free "name(1).ext", "name(2).ext", ... */
    public static String getUniquePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return path;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A leading dot is no extension, so ".nomedia" stays whole; a taken "clip.mp4" gives
        // "clip(1).mp4".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Ends only at a name that is free.
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), base + "(" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate.getPath();
            }
        }
    }
}
