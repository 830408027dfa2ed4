package com.dravivia.icam.sportdv.app.panorama.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;

import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ZoomView;
import com.dravivia.icam.sportdv.app.panorama.util.LogUtil;

/**
 * Draws one equirectangular (2:1) 360 photo on a Surface, as the panorama viewers of
 * LocalPhotoPresenter and PhotoPbPresenter show it: from inside (a window of the sphere around the
 * viewing direction) or from outside (the whole panorama), turned by dragging and zoomed by a pinch.
 */
class PanoramaPhotoRenderer {
    static final int MODE_INSIDE = 0;
    static final int MODE_OUTSIDE = 1;
    /** Horizontal field of view at zoom 1, in degrees. */
    private static final float FOV = 90f;
    private static final int MAX_DECODE_WIDTH = 4096;
    private static final String TAG = "PanoramaPhotoRenderer";

    private Bitmap photo;
    private Surface surface;
    private int width;
    private int height;
    private float yaw;
    private float pitch;
    private float zoom = ZoomView.MIN_ZOOM;
    private int mode = MODE_INSIDE;

    private float lastX;
    private float lastY;
    private float pinchDistance;
    private boolean pinching;

    /** Decodes the photo, scaled down to at most MAX_DECODE_WIDTH wide; false if it is no image. */
    synchronized boolean load(String path) {
        recyclePhoto();
        yaw = 0;
        pitch = 0;
        if (path == null || !new java.io.File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LogUtil.info(TAG, "not an image: " + path);
            return false;
        }
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_WIDTH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        photo = BitmapFactory.decodeFile(path, options);
        return photo != null;
    }

    void setSurface(Surface surface) {
        this.surface = surface;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setMode(int mode) {
        this.mode = mode;
        yaw = 0;
        pitch = 0;
    }

    float getZoom() {
        return zoom;
    }

    /** Sets the zoom rate, kept within the zoom bar's range. */
    void setZoom(float zoom) {
        this.zoom = Math.max(ZoomView.MIN_ZOOM, Math.min(ZoomView.MAX_ZOOM, zoom));
    }

    void onTouchDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        pinching = false;
    }

    void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            pinching = true;
            pinchDistance = distance(event);
        }
    }

    void onPointerUp() {
        pinching = false;
    }

    /** Turns the view by a drag, or zooms by a pinch; true when the zoom rate changed. */
    boolean onTouchMove(MotionEvent event) {
        if (pinching && event.getPointerCount() >= 2) {
            float d = distance(event);
            if (pinchDistance > 0 && Math.abs(d - pinchDistance) > 5f) {
                float before = zoom;
                setZoom(zoom * d / pinchDistance);
                pinchDistance = d;
                return before != zoom;
            }
            return false;
        }
        if (pinching || width <= 0 || height <= 0) {
            return false;
        }
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        lastX = event.getX();
        lastY = event.getY();
        float degreesPerPixel = mode == MODE_INSIDE ? FOV / zoom / width : 360f / width;
        yaw = ((yaw - dx * degreesPerPixel) % 360f + 360f) % 360f;
        if (mode == MODE_INSIDE) {
            pitch = Math.max(-90f, Math.min(90f, pitch + dy * degreesPerPixel));
        }
        return false;
    }

    void onTouchUp() {
        pinching = false;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The part of the photo in sight, in photo pixels; its right edge may pass the photo's width (wrapping round). */
    Rect visibleRegion() {
        int bw = photo.getWidth();
        int bh = photo.getHeight();
        if (mode == MODE_OUTSIDE) {
            int left = (int) (bw * yaw / 360f);
            return new Rect(left, 0, left + bw, bh);
        }
        float aspect = width > 0 && height > 0 ? (float) height / width : 0.5f;
        int srcW = Math.max(1, (int) (bw * FOV / zoom / 360f));
        int srcH = Math.min(bh, Math.max(1, (int) (srcW * aspect)));
        int centerX = (int) (bw * yaw / 360f);
        int centerY = (int) (bh * (90f - pitch) / 180f);
        int top = Math.max(0, Math.min(bh - srcH, centerY - srcH / 2));
        int left = ((centerX - srcW / 2) % bw + bw) % bw;
        return new Rect(left, top, left + srcW, top + srcH);
    }

    /** Draws the part in sight onto the surface; nothing happens without a photo or a valid surface. */
    synchronized void draw() {
        if (photo == null || surface == null || !surface.isValid() || width <= 0 || height <= 0) {
            return;
        }
        Canvas canvas;
        try {
            canvas = surface.lockCanvas(null);
        } catch (RuntimeException e) {
            LogUtil.info(TAG, "lockCanvas failed: " + e);
            return;
        }
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        Rect src = visibleRegion();
        Rect dst = new Rect(0, 0, width, height);
        if (mode == MODE_OUTSIDE) {
            // the whole panorama, fitted to the width and scaled by the zoom rate
            int h = (int) (width / 2f * zoom);
            int w = (int) (width * zoom);
            dst = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
        int bw = photo.getWidth();
        if (src.right <= bw) {
            canvas.drawBitmap(photo, src, dst, null);
        } else {
            // the window wraps round the photo's seam: draw its two pieces side by side
            int firstW = bw - src.left;
            int split = dst.left + dst.width() * firstW / src.width();
            canvas.drawBitmap(photo, new Rect(src.left, src.top, bw, src.bottom), new Rect(dst.left, dst.top, split, dst.bottom), null);
            canvas.drawBitmap(photo, new Rect(0, src.top, src.right - bw, src.bottom), new Rect(split, dst.top, dst.right, dst.bottom), null);
        }
        surface.unlockCanvasAndPost(canvas);
    }

    synchronized void release() {
        surface = null;
        recyclePhoto();
    }

    private void recyclePhoto() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
    }
}
