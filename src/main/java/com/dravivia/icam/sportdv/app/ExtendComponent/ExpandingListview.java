package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for lists placed inside a scrolling settings panel.
 */
public class ExpandingListview extends ListView {
    public ExpandingListview(Context context) {
        super(context);
    }

    public ExpandingListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so this is the largest size it can hold.
        // AT_MOST with it makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
