package com.lannotix.wificam.customer.type;

/**
 * One file on the camera's card, known by its handle. Two objects with the same handle are the
 * same file.
 */
public class ICatchFile {
    private final int fileHandle;
    private final ICatchFileType fileType;
    private final String fileName;
    private final long fileSize;

    public ICatchFile(int fileHandle, ICatchFileType fileType, String fileName, long fileSize) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public ICatchFileType getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ICatchFile && ((ICatchFile) o).fileHandle == fileHandle;
    }

    @Override
    public int hashCode() {
        return fileHandle;
    }

    @Override
    public String toString() {
        return fileHandle + ":" + fileName;
    }
}
