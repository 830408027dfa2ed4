package com.lannotix.panorama.ui.ExtendComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Loading wheel of the video playback screen: the buffered percentage as text, spinning while
 * the video loads.
 */
public class ProgressWheel extends TextView {
    /**
     * Starts false. startSpinning and stopSpinning only flip this flag, and the percentage text
     * goes through TextView.
     */
    private boolean spinning;

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startSpinning() {
        spinning = true;
    }

    public void stopSpinning() {
        spinning = false;
    }
}
