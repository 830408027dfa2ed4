/*
 * Draws a progress ring. setProgress clamps the value to 0..100 and invalidates the view. onDraw
 * then paints a full dark grey track, a green arc from the top whose sweep grows with the value,
 * and the percentage text centred on top. The stroke width and text size are given in dp and
 * scaled by the screen density.
 */
package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0..100), with the percentage in its middle.
 */
public class CircleProgressBar extends View {
    private int progress;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep within one turn, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by the full stroke width so that the stroke, which is centred on the
        // arc's path, stays inside the view.
        float inset = ring.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ring.setColor(Color.DKGRAY);
        canvas.drawArc(bounds, 0, 360, false, ring);
        ring.setColor(Color.rgb(46, 160, 67));
        // Starting at -90 degrees puts the arc's start at twelve o'clock, and 3.6 degrees per
        // percent maps 100 to 360, so 25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, ring);
        // Adding a third of the text size to the centre's y lowers the baseline so the digits sit
        // close to the vertical middle.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f + text.getTextSize() / 3, text);
    }
}
