/*
 * Carries the state of one camera file download as a Parcelable: names and paths, sizes and
 * progress, and status flags. Instances are equal, and hash alike, by fileName alone, so two
 * entries for the same file with different progress count as one in collections. The parcel
 * constructor reads fields back in exactly the order writeToParcel writes them. CREATOR lets
 * Android rebuild instances from an intent extra, as the player activity does.
 */
package com.dravivia.icam.sportdv.app.amba.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AmbaDownloadInfo implements Parcelable {

    /**
     * Only fileName, thumbnailPath and title default to empty strings; the other strings start
     * null.
     */
    private boolean finished = false;
    private boolean converted;
    private boolean paused = false;
    private boolean cancelled = false;

    private boolean deleted = false;
    private boolean hidden = false;

    private String fileName = "";
    private String thumbnailPath = "";
    private String title = "";
    private String remoteUrl;
    private String filePath;
    private String sourceUrl;
    /**
     * encrypted, note, extra and retryCount have no accessors here but still travel through the
     * parcel.
     */
    private boolean encrypted = false;
    private String note;
    private String extra;
    /**
     * Sizes are doubles; percent is stored as set and is not derived from them.
     */
    private double totalSize;
    private double downloadedSize;
    private double percent;
    private int retryCount;

    private int priority =  0;

    private String displayName;

    public AmbaDownloadInfo() {
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public double getPercent() {
        return percent;
    }

    public int getPriority() {
        return priority;
    }

    public double getDownloadedSize() {
        return downloadedSize;
    }

    public double getTotalSize() {
        return totalSize;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        // Comparison uses fileName only, and any object that is not an AmbaDownloadInfo, null
        // included, is unequal; a null fileName in the argument throws.
        if (o == this) {
            return true;
        }
        if (!(o instanceof AmbaDownloadInfo)) {
            return false;
        }

        AmbaDownloadInfo info = (AmbaDownloadInfo) o;
        return info.fileName.equals(fileName);
    }

    public boolean isConverted() {
        return converted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals by hashing only fileName as 31*17 + h, so an empty name gives
        // 527; a null fileName throws here.
        int result = 17;
        result = 31 * result + fileName.hashCode();
        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setConverted(boolean converted) {
        this.converted = converted;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * deleted can be set and is parceled but has no getter.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDownloadedSize(double downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        // 0 means no special objects such as file descriptors are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each, 1 or 0, and are read back as nonzero tests.
        dest.writeByte(finished ? (byte) 1 : (byte) 0);
        dest.writeByte(paused ? (byte) 1 : (byte) 0);
        dest.writeByte(cancelled ? (byte) 1 : (byte) 0);
        dest.writeByte(deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(hidden ? (byte) 1 : (byte) 0);
        dest.writeString(fileName);
        dest.writeString(thumbnailPath);
        dest.writeString(this.title);
        dest.writeString(remoteUrl);
        dest.writeString(filePath);
        dest.writeString(sourceUrl);
        dest.writeByte(encrypted ? (byte) 1 : (byte) 0);
        dest.writeString(note);
        dest.writeString(extra);
        dest.writeDouble(totalSize);
        dest.writeDouble(downloadedSize);
        dest.writeDouble(percent);
        dest.writeInt(retryCount);
        // converted sits after retryCount rather than with the other flags, and any new field has
        // to be added at the same position in both this method and the Parcel constructor.
        dest.writeByte(converted ? (byte) 1 : (byte) 0);
        dest.writeString(displayName);
        dest.writeInt(priority);
    }

    /**
     * Reads must match the write order field for field, or every later value is misread.
     */
    public AmbaDownloadInfo(Parcel in) {
        this.finished = in.readByte() != 0;
        this.paused = in.readByte() != 0;
        this.cancelled = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        this.fileName = in.readString();
        this.thumbnailPath = in.readString();
        this.title = in.readString();
        this.remoteUrl = in.readString();
        this.filePath = in.readString();
        this.sourceUrl = in.readString();
        this.encrypted = in.readByte() != 0;
        this.note = in.readString();
        this.extra = in.readString();
        this.totalSize = in.readDouble();
        this.downloadedSize = in.readDouble();
        this.percent = in.readDouble();
        this.retryCount = in.readInt();
        this.converted = in.readByte() != 0;
        this.displayName = in.readString();
        this.priority = in.readInt();
    }

    /**
     * Android looks up this public static field by name to recreate instances, for example from
     * getParcelableExtra.
     */
    public static final Creator<AmbaDownloadInfo> CREATOR = new Creator<AmbaDownloadInfo>() {

        @Override
        public AmbaDownloadInfo createFromParcel(Parcel source) {
            return new AmbaDownloadInfo(source);
        }

        @Override
        public AmbaDownloadInfo[] newArray(int size) {
            // newArray returns an array of nulls for the framework to fill.
            return new AmbaDownloadInfo[size];
        }
    };
}
