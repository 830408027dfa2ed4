package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that works in zoom ratios (tenths, 10 = x1.0) from a minimum value up to a maximum.
 */
public class ZoomBar extends SeekBar {
    private int minValue;

    public ZoomBar(Context context) {
        super(context);
    }

    public ZoomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the ratio before moving the offset, so the thumb keeps showing the same ratio. Ratio
     * 25 with a new minimum of 10 gives progress 15; a ratio below the minimum gives 0.
     */
    public void setMinValue(int minValue) {
        int ratio = getZoomProgress();
        this.minValue = minValue;
        super.setProgress(Math.max(0, ratio - minValue));
    }

    /** The highest ratio the bar reaches. */
    @Override
    public synchronized void setMax(int max) {
        // Stored as an offset from minValue, and setMinValue does not recompute it, so set the
        // minimum first. Minimum 10 and max 40 give a SeekBar range of 0 to 30.
        super.setMax(Math.max(0, max - minValue));
    }

    /** Moves the bar to a ratio. */
    @Override
    public synchronized void setProgress(int ratio) {
        // A ratio below minValue gives a negative progress, which ProgressBar clamps to 0.
        super.setProgress(ratio - minValue);
    }

    /** The ratio the bar shows. */
    public int getZoomProgress() {
        return getProgress() + minValue;
    }
}
