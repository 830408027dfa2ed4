/*
 * Holds the attributes of one file on the camera. The constructor sets them once, and getters read
 * them back; with no setters and only final fields, an instance never changes after construction.
 */
package app.camera.data;

/**
 * A file on the camera: handle, type, path, name, size, date, frame rate, picture size,
 * protection and duration.
 */
public class EventPayload {
    private final int fileHandle;
    private final int fileType;
    private final String filePath;
    private final String fileName;
    private final long fileSize;
    private final String fileDate;
    /**
     * A double, so fractional rates such as 29.97 are kept as given.
     */
    private final double frameRate;
    private final int fileWidth;
    private final int fileHeight;
    private final int fileProtection;
    private final int fileDuration;

    /**
     * Takes every attribute in field order and stores each one as given, with no range or null
     * checks.
     */
    public EventPayload(int fileHandle, int fileType, String filePath, String fileName, long fileSize,
                        String fileDate, double frameRate, int fileWidth, int fileHeight,
                        int fileProtection, int fileDuration) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        // A long, so sizes above 2,147,483,647 bytes still fit.
        this.fileSize = fileSize;
        this.fileDate = fileDate;
        this.frameRate = frameRate;
        this.fileWidth = fileWidth;
        this.fileHeight = fileHeight;
        this.fileProtection = fileProtection;
        this.fileDuration = fileDuration;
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

    public double getFrameRate() {
        return frameRate;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    /**
     * Returns the same fileWidth field as getFileWidth; getHeight likewise reads fileHeight.
     */
    public int getWidth() {
        return fileWidth;
    }

    public int getHeight() {
        return fileHeight;
    }

    public int getFileProtection() {
        return fileProtection;
    }
}
