/*
 * Passes screen events to the one PanoramaPhotoRenderer it owns, then redraws so each change shows
 * at once. The renderer holds the photo, the mode, the angles and the zoom. showZoom updates both
 * the slider and the text, while a zoom from the bar updates only the text. Share, delete and info
 * work on the last path given to loadPhoto. setView must come before init, loadPhoto or zoom.
 */
package com.dravivia.icam.sportdv.app.panorama.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ZoomView;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.LocalPhotoView;
import com.dravivia.icam.sportdv.app.panorama.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One local 360 photo: seen from inside or outside, turned by dragging, zoomed by a pinch or the
 * zoom bar; shared, deleted, or its details shown.
 */
public class LocalPhotoPresenter {
    private static final String TAG = LocalPhotoPresenter.class.getSimpleName();
    private final Activity activity;
    private LocalPhotoView view;
    /**
     * draw does nothing until the renderer has a photo, a valid surface and a positive size, so
     * calls made before setSurface and onSurfaceChanged are harmless.
     */
    private final PanoramaPhotoRenderer renderer = new PanoramaPhotoRenderer();
    private String photoPath;

    public LocalPhotoPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setView(LocalPhotoView view) {
        this.view = view;
    }

    /** Starts at the lowest zoom rate. */
    public void init() {
        // Only the view is set here; the renderer's own zoom also starts at MIN_ZOOM.
        showZoom(ZoomView.MIN_ZOOM);
    }

    public void initPanorama() {
        renderer.setMode(PanoramaPhotoRenderer.MODE_INSIDE);
    }

    public void setSurface(Surface surface) {
        renderer.setSurface(surface);
    }

    public void loadPhoto(String path) {
        // The path and name are recorded before loading, so they remain even when loading fails.
        photoPath = path;
        if (path != null) {
            view.setPhotoName(new File(path).getName());
        }
        // load resets the angles and returns false for a null path, a path that is not a file, or
        // a file that cannot be decoded.
        if (!renderer.load(path)) {
            Toast.makeText(activity, R.string.pano360_photo_open_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        renderer.draw();
    }

    public void onSurfaceChanged(int width, int height) {
        renderer.setSize(width, height);
        renderer.draw();
    }

    public void switchToInsidePanorama() {
        switchMode(PanoramaPhotoRenderer.MODE_INSIDE);
    }

    public void switchToOutsidePanorama() {
        switchMode(PanoramaPhotoRenderer.MODE_OUTSIDE);
    }

    private void switchMode(int mode) {
        // setMode resets yaw and pitch, and the zoom goes back to its minimum. The slider and the
        // text both follow.
        renderer.setMode(mode);
        renderer.setZoom(ZoomView.MIN_ZOOM);
        showZoom(renderer.getZoom());
        renderer.draw();
    }

    /** Zooms to the rate chosen on the zoom bar. */
    public void zoom(float zoom) {
        // The renderer clamps the value, so the text shows the clamped rate: a value above
        // MAX_ZOOM shows MAX_ZOOM.
        renderer.setZoom(zoom);
        view.setZoom(renderer.getZoom());
        renderer.draw();
    }

    private void showZoom(float zoom) {
        view.setZoomProgress(zoom);
        view.setZoom(zoom);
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
        // onTouchMove returns true only when a pinch changed the zoom; a drag changes only the
        // angles. Either way the frame is redrawn.
        if (renderer.onTouchMove(event)) {
            showZoom(renderer.getZoom());
        }
        renderer.draw();
    }

    public void onTouchUp() {
        renderer.onTouchUp();
    }

    public void share() {
        if (photoPath == null || !new File(photoPath).exists()) {
            Toast.makeText(activity, R.string.pano360_photo_open_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.pano360_share_photo)));
    }

    /** Asks first; once deleted the viewer closes. */
    public void delete() {
        if (photoPath == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pano360_delete_photo_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On failure the viewer stays open with a toast. On success the renderer
                        // is released before the activity finishes.
                        File photo = new File(photoPath);
                        if (!photo.delete()) {
                            LogUtil.info(TAG, "delete failed: " + photoPath);
                            Toast.makeText(activity, R.string.pano360_photo_delete_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        renderer.release();
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Name, resolution, size and date of the photo. */
    public void showInfo() {
        if (photoPath == null) {
            return;
        }
        File photo = new File(photoPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode reads the resolution without loading pixels.
        BitmapFactory.decodeFile(photoPath, options);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(photo.lastModified()));
        String info = activity.getString(R.string.pano360_photo_info_text, photo.getName(),
                options.outWidth + "x" + options.outHeight, Formatter.formatFileSize(activity, photo.length()), date);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pano360_photo_info)
                .setMessage(info)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void release(int flag) {
        renderer.release();
    }

    public void resume() {
        // After release the renderer has no photo or surface, so this draws nothing until
        // loadPhoto and setSurface run again.
        renderer.draw();
    }

    public void stop() {
    }

    public void destroy() {
        renderer.release();
    }
}
