/*
 * Pages through a list of photo files one at a time on a PanoramaPhotoRenderer that it owns and
 * feeds with the surface, size, touches and the file to decode. A photo is decoded on a single
 * background thread, and the result comes back to the main thread through a Handler, which hides
 * the progress wheel and then either draws or shows a failure toast. The index and list are shared
 * by the paging, delete and download paths. setView must come before loadPhoto, download or a tap,
 * since those use the view without a null check. destroy shuts the loader down, so a later
 * loadPhoto would have its task rejected.
 */
package com.dravivia.icam.sportdv.app.panorama.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.Presenter.LocalPhotoWallPresenter;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.PhotoPbView;
import com.dravivia.icam.sportdv.app.panorama.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.MediaUtils;

/**
 * Pages through the 360 photos of the photo wall, newest first, one at a time on the panorama
 * viewer: previous and next (refused before the first and after the last), delete, and download, a
 * copy into the phone's picture gallery.
 */
public class PhotoPbPresenter {
    private static final String TAG = PhotoPbPresenter.class.getSimpleName();
    private final Activity activity;
    private PhotoPbView view;
    /**
     * Holds the decoded photo, view angles and zoom; its load, draw and release are synchronized,
     * so the background decode and the main-thread draws never run at the same time.
     */
    private final PanoramaPhotoRenderer renderer = new PanoramaPhotoRenderer();
    /**
     * Replaced in the constructor by the photo wall's list; while the list is not empty, index
     * stays within 0 to size - 1.
     */
    private List<File> photos = new ArrayList<File>();
    private int index;
    /**
     * Background results are posted here so the view and toasts are touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Decodes the photos one at a time off the main thread, in the order they were asked for. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    public PhotoPbPresenter(Activity activity) {
        this.activity = activity;
        photos = LocalPhotoWallPresenter.loadPhotoFiles();
    }

    public void setView(PhotoPbView view) {
        this.view = view;
        // Refreshes the counter and arrows at once, so they match index 0 before any photo is
        // decoded.
        showIndex();
    }

    public void initPanorama() {
        // Setting the mode also resets yaw and pitch to 0; the zoom is kept.
        renderer.setMode(PanoramaPhotoRenderer.MODE_INSIDE);
    }

    public void setSurface(Surface surface) {
        renderer.setSurface(surface);
    }

    public void onSurfaceChanged(int width, int height) {
        // The size must be set before draw does anything, since the renderer skips drawing while
        // width or height is 0 or less.
        renderer.setSize(width, height);
        renderer.draw();
    }

    /** Shows the photo at the current index; the progress wheel shows while it is decoded in the background. */
    public void loadPhoto() {
        // The counter is refreshed before the empty check, so an empty list shows 0/0 with both
        // arrows hidden and no download button.
        showIndex();
        if (photos.isEmpty()) {
            return;
        }
        view.setProgressVisibility(View.VISIBLE);
        // The path is read now on the main thread; the task reads neither index nor photos, so
        // later paging or deletion cannot change which file it decodes.
        final String path = photos.get(index).getAbsolutePath();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // load recycles the photo on screen and resets yaw and pitch before decoding; when
                // pages are flipped quickly the tasks run in order, and the last one decoded is
                // what the renderer keeps.
                final boolean loaded = renderer.load(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setProgressVisibility(View.GONE);
                        // A failed load leaves the renderer with no photo, so every draw does
                        // nothing until another load succeeds.
                        if (!loaded) {
                            Toast.makeText(activity, R.string.pano360_photo_open_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        renderer.draw();
                    }
                });
            }
        });
    }

    private void showIndex() {
        if (view == null) {
            return;
        }
        // Example: index 2 of 5 photos shows 3/5 with both arrows; index 4 shows 5/5 and hides the
        // next arrow.
        view.setIndexInfo(photos.isEmpty() ? "0/0" : (index + 1) + "/" + photos.size());
        view.setPreviousVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        view.setNextVisibility(index < photos.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        view.setDownloadVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void showPrevious() {
        // At either end only the toast appears and index is unchanged.
        if (index <= 0) {
            Toast.makeText(activity, R.string.pano360_first_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        index--;
        loadPhoto();
    }

    public void showNext() {
        if (index >= photos.size() - 1) {
            Toast.makeText(activity, R.string.pano360_last_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        index++;
        loadPhoto();
    }

    /** Asks first; the next photo (or the one before, after the last) is shown, and the pager closes when none is left. */
    public void delete() {
        if (photos.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pano360_delete_photo_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is read when OK is pressed, not when the dialog opened.
                        File photo = photos.get(index);
                        // If the file cannot be deleted, the list and index are left as they were.
                        if (!photo.delete()) {
                            LogUtil.info(TAG, "delete failed: " + photo);
                            Toast.makeText(activity, R.string.pano360_photo_delete_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        photos.remove(index);
                        if (photos.isEmpty()) {
                            // Released before finishing, so the renderer's bitmap is recycled.
                            renderer.release();
                            activity.finish();
                            return;
                        }
                        // Example: deleting index 4 of 5 leaves 4 photos and index 3, the one
                        // before; deleting index 1 of 5 keeps index 1, which is now the next
                        // photo.
                        index = Math.min(index, photos.size() - 1);
                        loadPhoto();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Copies the photo into the phone's picture gallery, in the background. */
    public void download() {
        if (photos.isEmpty()) {
            return;
        }
        final File photo = photos.get(index);
        // Keeps the file name under a 360Cam folder of the public Pictures directory; a file of
        // the same name there is overwritten.
        final File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "360Cam/" + photo.getName());
        view.setProgressVisibility(View.VISIBLE);
        // A thread of its own, apart from the decode loader, so a copy does not wait behind queued
        // decodes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = copy(photo, target);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setProgressVisibility(View.GONE);
                        if (saved) {
                            // Only a successful copy is passed to the media scan; the toast names
                            // the folder it went to.
                            MediaUtils.scanMediaFile(activity, target.getAbsolutePath());
                            Toast.makeText(activity, activity.getString(R.string.pano360_photo_saved, target.getParent()), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.pano360_photo_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true once every byte has been read and written; any IOException, such as a missing
     * source, logs and returns false. If mkdirs fails, opening the output throws and the result is
     * false.
     */
    private static boolean copy(File from, File to) {
        to.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read returns -1 at the end of the file; it returns 0 only for an empty buffer, which
            // this 64 KB one is not.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.info(TAG, "download failed: " + e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A tap shows or hides the top and bottom bars. */
    public void onSingleTap() {
        // Both bars take the opposite of the top bar's state, so the bottom bar follows the top
        // one even if the two were out of step.
        int visibility = view.getTopLayoutVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        view.setTopLayoutVisibility(visibility);
        view.setBottomLayoutVisibility(visibility);
    }

    public void onTouchDown(MotionEvent event) {
        renderer.onTouchDown(event);
    }

    public void onPointerDown(MotionEvent event) {
        renderer.onPointerDown(event);
    }

    public void onPointerUp() {
        renderer.onPointerUp();
    }

    public void onTouchMove(MotionEvent event) {
        // The return value is not needed, since draw reads the zoom from the renderer itself.
        renderer.onTouchMove(event);
        renderer.draw();
    }

    public void onTouchUp() {
        renderer.onTouchUp();
    }

    public void release(int flag) {
        // Releasing drops the surface and the bitmap, so draws do nothing until a new surface and
        // a new load arrive.
        renderer.release();
    }

    public void resume() {
        // Redraws whatever the renderer holds; nothing is drawn once it has been released.
        renderer.draw();
    }

    public void stop() {
    }

    public void destroy() {
        // shutdown lets queued decodes run but accepts no new ones.
        loader.shutdown();
        renderer.release();
    }
}
