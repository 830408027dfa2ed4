/*
 * Keeps decoded bitmaps in memory under string keys. Once their total byte count passes one eighth
 * of the heap limit, it evicts the least recently used ones.
 */
package app.media;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
	private LruCache<String, Bitmap> bitmapCache;

	public BitmapCache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// sizeOf counts bytes, so this limit is in bytes; for example, a 256 MB heap limit gives a
		// 32 MB cache.
		int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			};
		};
	}

	public void addBitmap(String key, Bitmap bitmap) {
		// An entry already present is kept, so a second add with the same key is ignored.
		if (getBitmap(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmap(String key) {
		return bitmapCache.get(key);
	}
}
