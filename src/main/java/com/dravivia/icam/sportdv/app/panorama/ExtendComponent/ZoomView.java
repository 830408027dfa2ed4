/*
 * Zoom slider view. Its progress is a float kept between MIN_ZOOM and MAX_ZOOM. A touch turns the
 * finger's x into a progress on the track and tells the listener. The label is a separate value,
 * set only through updateZoom, so the owner must call updateZoom to change the text. setProgress
 * from code does not notify the listener. onDraw paints the track, the thumb at the progress
 * position, and the label to the right of the track.
 */
package com.dravivia.icam.sportdv.app.panorama.ExtendComponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Zoom bar of the panorama photo viewer: a slider whose progress is the zoom rate itself, from
 * MIN_ZOOM to MAX_ZOOM, with the current rate written beside it ("x1.5").
 */
public class ZoomView extends View {

    public static final float MIN_ZOOM = 1.0f;
    public static final float MAX_ZOOM = 4.0f;

    /**
     * Told of the slider's moves, like SeekBar.OnSeekBarChangeListener.
     */
    public interface OnZoomChangeListener {
        void onProgressChanged(ZoomView seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(ZoomView seekBar);

        void onStopTrackingTouch(ZoomView seekBar);
    }

    /**
     * Slider position and label value are kept apart: progress moves on touch, zoom only when
     * updateZoom is called.
     */
    private float progress = MIN_ZOOM;
    private float zoom = MIN_ZOOM;
    private OnZoomChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(6);
        thumbPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(32);
    }

    public void setOnSeekBarChangeListener(OnZoomChangeListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    /** Moves the slider; values beyond the range stop at its ends. */
    public void setProgress(float progress) {
        // Clamping keeps the thumb on the track. For example, setProgress(5) stores 4.0 and
        // setProgress(0.5) stores 1.0.
        this.progress = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, progress));
        invalidate();
    }

    /** Writes the zoom rate beside the slider. */
    public void updateZoom(float zoom) {
        this.zoom = zoom;
        invalidate();
    }

    public String getZoomText() {
        return String.format(Locale.US, "x%.1f", zoom);
    }

    private float trackLeft() {
        // The track starts 10 px inside the left padding.
        return getPaddingLeft() + 10;
    }

    private float trackRight() {
        // room for the rate text on the right
        return Math.max(trackLeft() + 1, getWidth() - getPaddingRight() - 90);
    }

    private float progressAt(float x) {
        // Example with paddings 0 and width 410: left is 10 and right is 320. A touch at x=165
        // gives ratio 0.5, so progress is 1 + 0.5 × 3 = 2.5. A touch left of the track clamps to
        // 1.0.
        float ratio = (x - trackLeft()) / (trackRight() - trackLeft());
        return MIN_ZOOM + Math.max(0f, Math.min(1f, ratio)) * (MAX_ZOOM - MIN_ZOOM);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mask drops the pointer index. Second-finger down and up actions match no case and go
        // to super.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The start is reported before the first move, so the listener sees start,
                    // then change.
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both apply the last x before the stop is reported, so a cancelled
                // touch still leaves the thumb where the finger was.
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        setProgress(progressAt(x));
        if (listener != null) {
            // Always reports the clamped progress with fromUser true, since only touches come
            // through here.
            listener.onProgressChanged(this, progress, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        // The thumb's x maps progress back onto the track. With the track from 10 to 320, progress
        // 2.5 puts it at 165.
        float thumbX = trackLeft() + (progress - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM) * (trackRight() - trackLeft());
        // The radius is capped at half the height, so the thumb fits in a short view.
        canvas.drawCircle(thumbX, y, Math.min(18, getHeight() / 2f), thumbPaint);
        // The label starts 16 px right of the track, with its baseline 12 px below the centre
        // line.
        canvas.drawText(getZoomText(), trackRight() + 16, y + 12, textPaint);
    }
}
