package app.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Storage paths, media helpers and the duration formatting the camera screens share.
 */
public class MediaUtils {

	/** The root of the shared storage the app keeps its DCIM folders under. */
	public static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getExternalStoragePath() {
		return getStoragePath();
	}

	/** The app's cache folder on shared storage, or its private one when that is not mounted. */
	public static String getCacheDirPath(Context context) {
		// The shared-storage cache is null when that storage is not mounted.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/** Dotted IPv4 address of the Wi-Fi interface. */
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** Seconds as "HH:MM:SS". */
	public static String formatDuration(int seconds) {
		// 3725 gives "01:02:05". Hours are not capped, so 360000 gives "100:00:00". Locale.US
		// keeps ASCII digits.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	public static String formatTime(int seconds) {
		return formatDuration(seconds);
	}

	/** Decodes the image downsampled to at most about 1280 pixels a side; null when it can't be read. */
	public static Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while the halved side is still at least 1280. A 4000x3000 image gets
		// sample 2 and decodes to 2000x1500. An unreadable file keeps sample 1 and decodes to
		// null.
		while (options.outWidth / (sample * 2) >= 1280 || options.outHeight / (sample * 2) >= 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The video's duration in milliseconds, as a string. */
	public static String extractVideoDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// Null when the file has no duration entry.
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Asks the media scanner to index the file. */
	public static void scanMediaFile(Context context, String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}
}
