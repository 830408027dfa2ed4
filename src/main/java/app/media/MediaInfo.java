/*
 * Media file record that sorts newest first by last-modified time. Only the id and the file path
 * are database columns.
 */
package app.media;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "MediaInfo")
public class MediaInfo implements Comparable<MediaInfo> {

	@Column(isId = true, name = "mID")
	private int mID;

	@Column(name = "mFilePath")
	private String mFilePath;

	/**
	 * These four fields carry no Column annotation, so they are not stored, and objects loaded
	 * through findAllMedia hold zeros for them.
	 */
	private long mDuration;

	private int mVideoWidth;

	private int mFrameRate;

	private long mlastModifiedTime;

	public long getMlastModifiedTime() {
		return mlastModifiedTime;
	}

	public long getmDuration() {
		return mDuration;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public int getmFrameRate() {
		return mFrameRate;
	}

	public int getmVideoWidth() {
		return mVideoWidth;
	}

	public void setMlastModifiedTime(long mlastModifiedTime) {
		this.mlastModifiedTime = mlastModifiedTime;
	}

	public void setmDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public void setmFrameRate(int mFrameRate) {
		this.mFrameRate = mFrameRate;
	}

	public void setmVideoWidth(int mVideoWidth) {
		this.mVideoWidth = mVideoWidth;
	}

	// newest first
	@Override
	public int compareTo(MediaInfo mediaInfo) {
		// The arguments are swapped on purpose. For a with time 200 and b with time 100,
		// a.compareTo(b) is compare(100, 200) = -1, so a sorts first.
		return Long.compare(mediaInfo.mlastModifiedTime, this.mlastModifiedTime);
	}

}
