package com.dravivia.icam.sportdv.app.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the photos (jpg, jpeg, png) under a folder and its sub-folders, sorted by path; folders
 * holding thumbnails ("THUMB" in the name) are skipped, as the video scan does.
 */
public class FindImage {
    private final ArrayList<String> list = new ArrayList<String>();

    public FindImage(String dir) {
        scan(new File(dir));
        // Plain string order of the full paths, so files group by folder and upper case sorts
        // before lower case.
        Collections.sort(list);
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read or a path that is not a folder; a
        // missing root therefore yields an empty list.
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                // The thumbnail check ignores case, so "thumbs" is skipped as well.
                if (!f.getName().toUpperCase().contains("THUMB")) {
                    scan(f);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                list.add(f.getAbsolutePath());
            }
        }
    }

    public List<String> getList() {
        // This returns the list itself, not a copy.
        return list;
    }

    public int getSize() {
        return list.size();
    }
}
