package cache;

import com.dravivia.icam.sportdv.app.utils.ImageCache;

import java.util.ArrayList;
import java.util.List;

/** The app's image caches, so that a screen can drop them all when it goes away. */
public class ImageCacheManager {
    private static final ImageCacheManager instance = new ImageCacheManager();
    private final List<ImageCache> caches = new ArrayList<>();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * Guarded by this manager's lock, the same one clearCache holds.
     */
    public synchronized void addCache(ImageCache cache) {
        caches.add(cache);
    }

    /** Empties every registered cache and forgets them. */
    public synchronized void clearCache() {
        for (ImageCache cache : caches) {
            cache.clearCache();
        }
        // After clearing, a cache must be added again with addCache to be emptied next time.
        caches.clear();
    }

    /** The camera's videos as the playback list shows them; the video player opens one by its index. */
    public List<model.VideoItem> videoList = new ArrayList<>();

    /** The name the panorama preview screen calls clearCache() by. */
    public void clear() {
        clearCache();
    }
}
