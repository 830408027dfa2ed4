/*
 * Stores and reads strings, booleans, ints and longs by key in one private preferences file, with
 * one overload per type. Each getValue returns its default when the key is missing, and reading a
 * key as another type than it was saved with throws ClassCastException.
 */
package com.dravivia.icam.sportdv.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file.
 */
public class PreferencesUtils {

	/**
	 * Every read and write goes to this one file, so renaming it leaves all earlier settings
	 * unread.
	 */
	private static final String FILE_NAME = "sportdv_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveValue(Context context, String key, String value) {
		// apply changes the in-memory value at once, so a following getValue sees it, and writes
		// it to disk in the background.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void saveValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void saveValue(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void saveValue(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getValue(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getValue(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}
}
