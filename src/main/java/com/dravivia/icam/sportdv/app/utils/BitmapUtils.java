package com.dravivia.icam.sportdv.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Bitmap helpers for the banners, the media grid and the trimmer's thumbnail strip.
 */
public class BitmapUtils {

    /** Scales to exactly w x h. */
    public static Bitmap scaleImage(Bitmap bitmap, int w, int h) {
        // The aspect ratio is not kept; the filter flag smooths the result when the size changes.
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Joins the frames left to right, top-aligned; null for an empty list. */
    public static Bitmap stitchingBitmap(ArrayList<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        // The strip's width is the sum of the frame widths and its height is the tallest frame:
        // frames of 100x60 and 80x50 give 180x60.
        int width = 0;
        int height = 0;
        for (Bitmap b : bitmaps) {
            width += b.getWidth();
            height = Math.max(height, b.getHeight());
        }
        Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        int left = 0;
        for (Bitmap b : bitmaps) {
            // A shorter frame leaves transparent rows below it, since a new ARGB_8888 bitmap
            // starts fully transparent.
            canvas.drawBitmap(b, left, 0, null);
            left += b.getWidth();
        }
        return strip;
    }

    /** Scales to the given width, keeping the aspect ratio; a width of 0 or less keeps the bitmap. */
    public static Bitmap fitBitmap(Bitmap bitmap, int width) {
        // The width check also keeps the division below away from zero.
        if (width <= 0 || bitmap.getWidth() <= 0) {
            return bitmap;
        }
        // For example, 1920x1080 fitted to 320 gives 1080 * 320 / 1920 = 180 rows; at least one
        // row is kept for very flat images.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
