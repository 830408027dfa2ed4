package app.camera;

import java.io.File;

/**
 * The app's client of the Amba cameras' JSON commands, with the local folders their media go to.
 */
public class AmbaSession {

	/** The camera's command port; the screens also use it as a request and result code. */
	public static int defaultPort = 7878;

	public static String imageFileDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/photo";
	public static String videoFileDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/video";
	public static String imageThumbDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/THUMB/photo";
	public static String videoThumbDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/THUMB/video";
	public static String filmDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/film";

	/** The camera's "http" state from its device info; "Enable" opens the HTTP gallery. */
	public static String disableState = "";

	static {
		for (String dir : new String[] { imageFileDir, videoFileDir, imageThumbDir, videoThumbDir, filmDir }) {
			new File(dir).mkdirs();
		}
	}
}
