package com.dravivia.icam.sportdv.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import app.camera.MediaUtils;
import cache.ImageCacheManager;

/**
 * A memory cache of decoded bitmaps, sized as a share of the VM's memory (ImageCacheParams), kept
 * by URL. Each cache registers itself with ImageCacheManager, which clears them all.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> memoryCache;
    private final ImageCacheParams params;

    public static class ImageCacheParams {
        public final File diskCacheDir;
        /**
         * The default is 5 MB. Sizes are counted in KB, to match sizeOf.
         */
        public int memCacheSize = 5 * 1024; // KB

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(MediaUtils.getCacheDirPath(context), diskCacheDirectoryName);
        }

        /** percent of the VM's maximum memory, between 0.01 and 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            // For example, 0.25 of a 256 MB maximum memory gives 0.25 * 268435456 / 1024 = 65536
            // KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        // LruCache throws for a maximum size of 0 or less, which a memCacheSize set directly to 0
        // would give.
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each entry counts at least 1 KB, so tiny bitmaps still count toward the limit; a
                // 100x100 ARGB_8888 bitmap is 40000 bytes, or 39 KB.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        ImageCacheManager.getInstance().addCache(this);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
