package app.flow;

import android.graphics.Rect;

/**
 * Placement of a picture in a view.
 */
public class RectUtils {

    /**
     * The rectangle, centred in a dstW x dstH view, that a srcW x srcH picture covers when scaled
     * to fill the view while keeping its aspect ratio (the overflow is cropped by the view).
     */
    public static Rect computeCenterCropRect(int srcW, int srcH, int dstW, int dstH) {
        // With an unknown source size the picture fills the view.
        if (srcW <= 0 || srcH <= 0) {
            return new Rect(0, 0, dstW, dstH);
        }
        // The larger factor covers both sides. A 1920x1080 source in a 1000x1000 view scales by
        // 0.926 to 1778x1000, with left = -389.
        float scale = Math.max(dstW / (float) srcW, dstH / (float) srcH);
        int w = Math.round(srcW * scale);
        int h = Math.round(srcH * scale);
        int left = (dstW - w) / 2;
        int top = (dstH - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
