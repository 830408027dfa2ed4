package com.dravivia.icam.sportdv.app.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size and dp to pixel conversion. */
public class DensityUtils {
    /** [0] width, [1] height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These are the pixels of the current orientation, so the two values swap on rotation.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds a positive result to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
