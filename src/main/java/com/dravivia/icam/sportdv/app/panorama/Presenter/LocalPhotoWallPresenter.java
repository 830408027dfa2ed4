/*
 * Lists the image files in one fixed folder on external storage, newest first, and gives the same
 * list and the same thumbnail cache to both a grid adapter and a list adapter. The scroll
 * callbacks record the first visible position and the visible count for each wall. The header
 * shows the date of the first visible photo on whichever wall is active. When scrolling goes idle,
 * thumbnails missing from the cache are decoded one at a time on a background thread, then cached
 * and set on their cell on the main thread. Any scroll movement cancels the decodes still queued.
 * setView must come before loadPhotoWall or any callback, and after release no more thumbnails
 * load.
 */
package com.dravivia.icam.sportdv.app.panorama.Presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.Adapter.LocalPhotoWallGridAdapter;
import com.dravivia.icam.sportdv.app.panorama.Adapter.LocalPhotoWallListAdapter;
import com.dravivia.icam.sportdv.app.panorama.View.Activity.PanoramaLocalPhotoPbActivity;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.LocalPhotoWallView;
import com.dravivia.icam.sportdv.app.panorama.util.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The local photo wall: the 360 photos saved on the phone, newest first, as a grid or a list, with
 * the date of the first photo in sight as header; thumbnails are made in the background for the
 * photos in sight once scrolling stops.
 */
public class LocalPhotoWallPresenter {
    public static final int TYPE_GRID = 0;
    public static final int TYPE_LIST = 1;
    private static final String TAG = LocalPhotoWallPresenter.class.getSimpleName();
    /**
     * decodeThumbnail keeps halving the decode until one more halving would bring the width below
     * this value.
     */
    private static final int THUMB_SIZE = 256;
    /** Photos whose thumbnails are made before the first scroll report. */
    private static final int FIRST_SCREEN = 24;

    private final Activity activity;
    private LocalPhotoWallView view;
    private int wallType = TYPE_GRID;
    private List<File> photos = new ArrayList<File>();
    private int gridFirstVisible;
    /**
     * Used until the first scroll report with a positive count arrives.
     */
    private int gridVisibleCount = FIRST_SCREEN;
    private int listFirstVisible;
    private int listVisibleCount = FIRST_SCREEN;
    /**
     * The cache is bounded by bytes, not by entries, because sizeOf counts each bitmap's bytes. A
     * 256x256 ARGB_8888 bitmap counts 262,144 bytes, so 32 of them fill the 8 MiB limit.
     */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Results are posted here so that cache writes and view changes run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Futures of the submitted decodes, so that stopLoading can cancel them; the list is emptied
     * only there.
     */
    private final List<Future<?>> pending = new ArrayList<Future<?>>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public LocalPhotoWallPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setView(LocalPhotoWallView view) {
        this.view = view;
    }

    /** The folder of the 360 photos saved on the phone. */
    public static File getPhotoDir() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/WIT/EziCam/360Cam/photo");
    }

    /** The saved 360 photos, newest first. */
    public static List<File> loadPhotoFiles() {
        // listFiles returns null when the folder is missing or unreadable, and that case becomes
        // an empty list. The filter keeps regular files ending in jpg, jpeg or png, whatever their
        // case.
        File[] files = getPhotoDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName().toLowerCase(Locale.US);
                return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
            }
        });
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so that newer files sort first. Equal timestamps fall
                // back to ascending name, so a.jpg comes before b.jpg.
                int byDate = Long.compare(b.lastModified(), a.lastModified());
                return byDate != 0 ? byDate : a.getName().compareTo(b.getName());
            }
        });
        return list;
    }

    /**
     * Rescans the folder and rebuilds both adapters. The header and the thumbnails use the
     * remembered position of the active wall, so a reload keeps the user's place.
     */
    public void loadPhotoWall() {
        photos = loadPhotoFiles();
        LogUtil.info(TAG, "loadPhotoWall: " + photos.size() + " photos");
        view.setGridAdapter(new LocalPhotoWallGridAdapter(activity, photos, thumbnails));
        view.setListAdapter(new LocalPhotoWallListAdapter(activity, photos, thumbnails));
        updateHeader(wallType == TYPE_GRID ? gridFirstVisible : listFirstVisible);
        if (wallType == TYPE_GRID) {
            loadThumbnails(gridFirstVisible, gridVisibleCount);
        } else {
            loadThumbnails(listFirstVisible, listVisibleCount);
        }
    }

    /** Shows the grid or the list, whichever the wall's type is. */
    public void refreshLayout() {
        if (wallType == TYPE_GRID) {
            view.setLayoutVisibility(View.GONE);
            view.setGridVisibility(View.VISIBLE);
        } else {
            view.setGridVisibility(View.GONE);
            view.setLayoutVisibility(View.VISIBLE);
        }
    }

    /** Switches between grid and list, keeping the first photo in sight; the menu icon shows the other type. */
    public void changePhotoWallType() {
        // Queued decodes for the wall being left are dropped before the switch.
        stopLoading();
        if (wallType == TYPE_GRID) {
            wallType = TYPE_LIST;
            // The position is copied so the same photo stays first: grid position 12 becomes list
            // selection 12. Each wall keeps its own visible count.
            listFirstVisible = gridFirstVisible;
            view.setMenuIcon(R.drawable.pano360_ic_wall_grid);
            refreshLayout();
            view.setListSelection(listFirstVisible);
            loadThumbnails(listFirstVisible, listVisibleCount);
        } else {
            wallType = TYPE_GRID;
            gridFirstVisible = listFirstVisible;
            view.setMenuIcon(R.drawable.pano360_ic_wall_list);
            refreshLayout();
            view.setGridSelection(gridFirstVisible);
            loadThumbnails(gridFirstVisible, gridVisibleCount);
        }
    }

    public void openItem(int position) {
        // Positions outside the list, such as -1, are ignored.
        if (position < 0 || position >= photos.size()) {
            return;
        }
        stopLoading();
        Intent intent = new Intent(activity, PanoramaLocalPhotoPbActivity.class);
        intent.putExtra("curfilePath", photos.get(position).getAbsolutePath());
        activity.startActivity(intent);
    }

    /**
     * Records the position even while the grid is hidden, so a later switch knows where it stood.
     * A zero count is ignored so that a layout pass cannot cut the thumbnail range to nothing.
     */
    public void onGridScroll(int firstVisibleItem, int visibleItemCount) {
        gridFirstVisible = firstVisibleItem;
        if (visibleItemCount > 0) {
            gridVisibleCount = visibleItemCount;
        }
        if (wallType == TYPE_GRID) {
            updateHeader(firstVisibleItem);
        }
    }

    public void onListScroll(int firstVisibleItem, int visibleItemCount) {
        listFirstVisible = firstVisibleItem;
        if (visibleItemCount > 0) {
            listVisibleCount = visibleItemCount;
        }
        if (wallType == TYPE_LIST) {
            updateHeader(firstVisibleItem);
        }
    }

    /**
     * Idle loads the thumbnails in sight; dragging or flinging cancels the queued ones.
     */
    public void onGridScrollStateChanged(int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadThumbnails(gridFirstVisible, gridVisibleCount);
        } else {
            stopLoading();
        }
    }

    public void onListScrollStateChanged(int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadThumbnails(listFirstVisible, listVisibleCount);
        } else {
            stopLoading();
        }
    }

    private void updateHeader(int position) {
        // An empty wall shows the no-photo text. An out-of-range position leaves the header as it
        // was.
        if (photos.isEmpty()) {
            view.setHeaderText(activity.getString(R.string.pano360_no_local_photo));
        } else if (position >= 0 && position < photos.size()) {
            view.setHeaderText(dateFormat.format(new Date(photos.get(position).lastModified())));
        }
    }

    /** Makes the missing thumbnails of the photos from first on, count of them, in the background. */
    private void loadThumbnails(int first, int count) {
        // After release the executor is shut down, and submit would throw
        // RejectedExecutionException.
        if (executor.isShutdown()) {
            return;
        }
        // Tasks hold their own path, so replacing photos during a load does not affect a loop
        // already running.
        final List<File> snapshot = photos;
        // The range is clamped to the list. With first 20, count 24 and 30 photos, indices 20 to
        // 29 load; a negative first starts at 0.
        int end = Math.min(snapshot.size(), first + count);
        for (int i = Math.max(0, first); i < end; i++) {
            final String path = snapshot.get(i).getAbsolutePath();
            if (thumbnails.get(path) != null) {
                continue;
            }
            pending.add(executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the background thread; a file that cannot be decoded is dropped
                    // without a retry.
                    final Bitmap thumbnail = decodeThumbnail(path);
                    if (thumbnail == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The cell is found by its path tag, so a recycled row now showing
                            // another photo is left alone.
                            thumbnails.put(path, thumbnail);
                            showThumbnail(path, thumbnail);
                        }
                    });
                }
            }));
        }
    }

    private void showThumbnail(String path, Bitmap thumbnail) {
        // Only the active wall is searched. If no ImageView matches, nothing is set, but the
        // bitmap stays cached.
        View cell = wallType == TYPE_GRID ? view.findGridViewByTag(path) : view.findListViewByTag(path);
        if (cell instanceof ImageView) {
            ((ImageView) cell).setImageBitmap(thumbnail);
        }
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the size without allocating pixels; a width of 0 or less
        // means the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int sample = 1;
        // For a width of 4000 the sample goes 2, 4, 8, then stops because 4000/16 = 250 is below
        // 256. That gives a width of about 500. Images narrower than 512 keep sample 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Drops the thumbnails not made yet. */
    public void stopLoading() {
        for (Future<?> future : pending) {
            // cancel(false) does not interrupt a decode already running, so its result is still
            // posted. Queued decodes never run.
            future.cancel(false);
        }
        pending.clear();
    }

    public void clearCache() {
        // Bitmaps already set on cells stay there.
        thumbnails.evictAll();
    }

    public void release() {
        stopLoading();
        // shutdownNow ends the thread for good; loadThumbnails returns early from then on.
        executor.shutdownNow();
    }
}
