/*
 * One shared instance runs requests on a single background thread, so results arrive in the order
 * they were requested. Each request lists the camera's files, finds the one with the given handle
 * and decodes its thumbnail. Nothing is posted when the camera is not connected, the handle is
 * missing or decoding fails.
 */
package app.flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches thumbnails of the camera's files one at a time, off the UI thread. Each result is posted
 * to the requester's Handler as MESSAGE_THUMBNAIL_LOADED, arg1 = position, arg2 = file handle,
 * obj = the CachedThumbnail.
 */
public class ThumbnailLoader {
    public static final int MESSAGE_THUMBNAIL_LOADED = 0x1101;
    private static final ThumbnailLoader instance = new ThumbnailLoader();
    private ExecutorService executor;
    /**
     * Futures of submitted requests, kept so cancelPending can reach them; the copy-on-write list
     * can be iterated while new requests are added.
     */
    private final CopyOnWriteArrayList<Future<?>> pending = new CopyOnWriteArrayList<>();

    public static class CachedThumbnail {
        public Bitmap bitmap;

        public CachedThumbnail(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    /**
     * Creates a new executor only if none exists or the current one has been shut down; repeated
     * calls keep the running one.
     */
    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void requestThumbnail(final int fileHandle, final Handler handler, final int position) {
        init();
        pending.add(executor.submit(new Runnable() {
            @Override
            public void run() {
                ICatchWificamControl control = CameraConnector.getControl();
                if (control == null) {
                    return;
                }
                // Fetches the whole file list for every request and uses the first file whose
                // handle matches.
                for (ICatchFile file : control.listFiles()) {
                    if (file.getFileHandle() == fileHandle) {
                        byte[] data = control.getThumbnail(file);
                        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            handler.obtainMessage(MESSAGE_THUMBNAIL_LOADED, position, fileHandle,
                                    new CachedThumbnail(bitmap)).sendToTarget();
                        }
                        return;
                    }
                }
            }
        }));
    }

    /** Drops the requests that have not run yet. */
    public void cancelPending() {
        for (Future<?> f : pending) {
            // Passing false lets a request that is already running finish and post its result;
            // only queued requests are dropped.
            f.cancel(false);
        }
        pending.clear();
    }
}
