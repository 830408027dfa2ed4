package com.dravivia.icam.sportdv.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Small checks the screens make on the device.
 */
public class Utils {

	/** True when the app's current language is Arabic. */
	public static boolean isArLanguage(Context context) {
		// getLocales needs API 24; the first locale is the one the resources are resolved for.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		return "ar".equals(locale.getLanguage());
	}

	/** True when the package is installed. */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only NameNotFoundException is read as not installed; any other exception passes to
			// the caller.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
