/*
 * Immutable record of one card file (handle, type, path, name, size, width, height and protection)
 * whose identity for equals and hashCode rests on the handle alone, so two listings with the same
 * handle compare equal even when their other fields differ.
 */
package com.lannotix.wificam.customer.type;

/**
 * A file on the camera's card, as the camera lists it.
 */
public class ICatchFile {

	private final int fileHandle;
	private final int fileType;
	private final String filePath;
	private final String fileName;
	private final long fileSize;
	private final int fileWidth;
	private final int fileHeight;
	private final int fileProtection;

	public ICatchFile(int fileHandle, int fileType, String filePath, String fileName, long fileSize,
			int fileWidth, int fileHeight, int fileProtection) {
		this.fileHandle = fileHandle;
		this.fileType = fileType;
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileWidth = fileWidth;
		this.fileHeight = fileHeight;
		this.fileProtection = fileProtection;
	}

	public int getFileHandle() {
		return fileHandle;
	}

	public int getFileType() {
		return fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getFileWidth() {
		return fileWidth;
	}

	public int getFileHeight() {
		return fileHeight;
	}

	public int getFileProtection() {
		return fileProtection;
	}

	/** Two objects with the same handle are the same file (files are used as map keys). */
	@Override
	public boolean equals(Object o) {
		// Path, name and size are ignored: two files with handle 7 but different names are equal;
		// a null argument fails instanceof and gives false.
		return o instanceof ICatchFile && ((ICatchFile) o).fileHandle == fileHandle;
	}

	@Override
	public int hashCode() {
		// Returning the handle itself keeps hashCode consistent with equals, which compares
		// handles only.
		return fileHandle;
	}
}
