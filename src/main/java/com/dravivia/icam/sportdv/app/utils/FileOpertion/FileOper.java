package com.dravivia.icam.sportdv.app.utils.FileOpertion;

import java.io.File;

/**
 * File system helpers.
 */
public class FileOper {

	/** Creates the folder and any missing parents; true when it exists afterwards. */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// mkdirs runs only when the path is not already a folder; if a plain file sits at the
		// path, the result is false.
		return dir.isDirectory() || dir.mkdirs();
	}
}
