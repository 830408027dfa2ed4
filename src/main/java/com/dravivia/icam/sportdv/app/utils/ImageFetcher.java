package com.dravivia.icam.sportdv.app.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Holds the image size a screen loads its pictures at and the ImageCache they go to. The cache is
 * kept in a retained, view-less fragment of the given FragmentManager, so it outlives a
 * configuration change of its screen.
 */
public class ImageFetcher {
    /**
     * The tag under which the retained fragment is found again; changing it makes every screen
     * build a new cache.
     */
    private static final String TAG = "ImageCacheFragment";
    private final Context context;
    private final int imageWidth;
    private final int imageHeight;
    private boolean fadeInBitmap = true;
    private ImageCache imageCache;

    /** Keeps one ImageCache across the recreation of its screen. */
    public static class RetainFragment extends Fragment {
        ImageCache cache;

        public RetainFragment() {
            // The fragment instance, and the cache in its field, survive the recreation of the
            // activity.
            setRetainInstance(true);
        }
    }

    public ImageFetcher(Context context, int imageSize) {
        this.context = context;
        this.imageWidth = imageSize;
        this.imageHeight = imageSize;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // Without a FragmentManager nothing is retained, and each call builds a fresh cache.
        RetainFragment holder = fragmentManager == null ? null : (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        // A retained cache is reused as it is; cacheParams are ignored in that case.
        if (holder != null && holder.cache != null) {
            imageCache = holder.cache;
            return;
        }
        imageCache = new ImageCache(cacheParams);
        if (fragmentManager != null) {
            if (holder == null) {
                holder = new RetainFragment();
                // The commit runs later, so a second call before it runs finds no holder and
                // builds a second cache. Committing after the state is saved does not throw, but
                // the fragment may then be lost.
                fragmentManager.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
            }
            // This is set even when a holder existed without a cache.
            holder.cache = imageCache;
        }
    }

    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

}
