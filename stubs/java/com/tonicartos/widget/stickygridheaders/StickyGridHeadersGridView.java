/*
 * Stand-in for StickyGridHeadersGridView of the StickyGridHeaders library (com.tonicartos), which no
 * package registry serves: a plain GridView under the library's name. The app calls only GridView's
 * own members on it (setAdapter, item click and scroll listeners, findViewWithTag, setSelection,
 * setVisibility); the sticky date header is the screen's own header text.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Draws no sticky headers, unlike the library's view.
 */
public class StickyGridHeadersGridView extends GridView {

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
