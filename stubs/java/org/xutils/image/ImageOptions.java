/*
 * Stand-in for xUtils 3's image options (org.xutils, not served by the registry): the drawables shown
 * while an image loads and when it fails, and whether loaded bitmaps are kept in memory.
 */
package org.xutils.image;

public class ImageOptions {
    private int loadingDrawableId;
    private int failureDrawableId;
    private boolean useMemCache = true;

    public static final ImageOptions DEFAULT = new ImageOptions();

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
