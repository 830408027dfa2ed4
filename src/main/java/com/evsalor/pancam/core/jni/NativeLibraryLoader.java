package com.evsalor.pancam.core.jni;

/**
 * Loads the pancam native library once per process, before the first native call.
 */
public class NativeLibraryLoader {
	private static boolean loaded = false;

	/**
	 * Synchronized so concurrent first calls load the library once; if loading throws, loaded
	 * stays false and the next call retries.
	 */
	public static synchronized void loadLibrary() {
		if (loaded) {
			return;
		}
		System.loadLibrary("pancam");
		loaded = true;
	}
}
