package app.flow;

import app.camera.MediaUtils;

/**
 * Timer labels of the capture screens: seconds as "HH:MM:SS".
 */
public class TimeFormat {

	/**
	 * Both methods give the same text.
	 */
	public static String format(int seconds) {
		return MediaUtils.formatDuration(seconds);
	}

	public static String formatSeconds(int seconds) {
		return MediaUtils.formatDuration(seconds);
	}
}
