/*
 * Renders a WebView whose four corners are cut to quarter-circle curves. On each frame, draw
 * paints the normal web content into a new offscreen bitmap. It then erases the area outside a
 * quarter arc at each corner with a DST_OUT paint and copies the bitmap onto the real canvas.
 * onMeasure must run before the first draw, because the bitmap size comes from the sizes it
 * caches. radius, in pixels and 45 by default, sets the size of every cut.
 */
package com.dravivia.icam.sportdv.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CircleWebView extends WebView
{
  /**
   * The scroll offset is read at the start of each draw. The corner paths add it to every
   * coordinate, while the bitmap canvas is translated by its negative, so each corner lands on the
   * bitmap's own edge.
   */
  private int scrollX;
  private int scrollY;
  private int viewWidth;
  private int viewHeight;
  private Paint bitmapPaint;
  private Paint clearPaint;
  private float radius = 45.0F;
  
  public CircleWebView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public CircleWebView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initPaints(context);
  }
  
  /**
   * Erases the region between the bottom-left corner point and the arc of an oval 2*radius across
   * set in that corner. The arc runs from 90 to 180 degrees and joins the two edge points the
   * lines reach.
   */
  private void drawBottomLeftCorner(Canvas canvas)
  {
    Path path = new Path();
    path.moveTo(this.scrollX, this.scrollY + this.viewHeight - this.radius);
    path.lineTo(this.scrollX, this.scrollY + this.viewHeight);
    path.lineTo(this.scrollX + this.radius, this.scrollY + this.viewHeight);
    path.arcTo(new RectF(this.scrollX, this.scrollY + this.viewHeight - this.radius * 2.0F, this.scrollX + this.radius * 2.0F, this.scrollY + this.viewHeight), 90.0F, 90.0F);
    path.close();
    canvas.drawPath(path, this.clearPaint);
  }
  
  private void drawBottomRightCorner(Canvas canvas)
  {
    Path path = new Path();
    path.moveTo(this.scrollX + this.viewWidth - this.radius, this.scrollY + this.viewHeight);
    path.lineTo(this.scrollX + this.viewWidth, this.scrollY + this.viewHeight);
    path.lineTo(this.scrollX + this.viewWidth, this.scrollY + this.viewHeight - this.radius);
    path.arcTo(new RectF(this.scrollX + this.viewWidth - this.radius * 2.0F, this.scrollY + this.viewHeight - this.radius * 2.0F, this.scrollX + this.viewWidth, this.scrollY + this.viewHeight), 0.0F, 90.0F);
    path.close();
    canvas.drawPath(path, this.clearPaint);
  }
  
  /**
   * Trace with radius 45 and no scroll: the path goes from (0,45) to the corner (0,0) to (45,0).
   * The arc of oval (0,0,90,90) then starts at -90 and sweeps -90 degrees back to (0,45). The
   * cleared sliver is 45*45*(1 - pi/4), about 435 square pixels.
   */
  private void drawTopLeftCorner(Canvas canvas)
  {
    Path path = new Path();
    path.moveTo(this.scrollX, this.scrollY + this.radius);
    path.lineTo(this.scrollX, this.scrollY);
    path.lineTo(this.scrollX + this.radius, this.scrollY);
    path.arcTo(new RectF(this.scrollX, this.scrollY, this.scrollX + this.radius * 2.0F, this.scrollY + this.radius * 2.0F), -90.0F, -90.0F);
    path.close();
    canvas.drawPath(path, this.clearPaint);
  }
  
  private void drawTopRightCorner(Canvas canvas)
  {
    Path path = new Path();
    path.moveTo(this.scrollX + this.viewWidth, this.scrollY + this.radius);
    path.lineTo(this.scrollX + this.viewWidth, this.scrollY);
    path.lineTo(this.scrollX + this.viewWidth - this.radius, this.scrollY);
    path.arcTo(new RectF(this.scrollX + this.viewWidth - this.radius * 2.0F, this.scrollY, this.scrollX + this.viewWidth, this.scrollY + this.radius * 2.0F), -90.0F, 90.0F);
    path.close();
    canvas.drawPath(path, this.clearPaint);
  }
  
  private void initPaints(Context context)
  {
    // Colour -1 is opaque white with all bits set. Under DST_OUT only the source alpha counts, so
    // full alpha leaves the destination transparent wherever a corner path is drawn, and
    // anti-aliasing softens the arc edge.
    this.clearPaint = new Paint();
    this.clearPaint.setColor(-1);
    this.clearPaint.setAntiAlias(true);
    this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    this.bitmapPaint = new Paint();
    // With no transfer mode, the finished bitmap is blended normally onto the view's canvas.
    this.bitmapPaint.setXfermode(null);
  }
  
  // Draws into an offscreen bitmap and cuts the four corners out so the view appears rounded.
  public void draw(Canvas canvas)
  {
    this.scrollX = getScrollX();
    this.scrollY = getScrollY();
    // The bitmap covers only the measured size. Its canvas is shifted back by the scroll offset,
    // because super.draw paints content at the scroll position, and the bitmap is drawn back at
    // that offset. Before onMeasure both sizes are 0, and createBitmap rejects a zero size.
    Bitmap bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
    Canvas bitmapCanvas = new Canvas(bitmap);
    bitmapCanvas.translate(-this.scrollX, -this.scrollY);
    // Content must be drawn before the corner cuts. Cutting first would let super.draw paint over
    // the cleared corners.
    super.draw(bitmapCanvas);
    drawTopLeftCorner(bitmapCanvas);
    drawTopRightCorner(bitmapCanvas);
    drawBottomLeftCorner(bitmapCanvas);
    drawBottomRightCorner(bitmapCanvas);
    // The bitmap is drawn back at the scroll offset. recycle then frees its pixels, since a new
    // bitmap is made on every frame.
    canvas.drawBitmap(bitmap, this.scrollX, this.scrollY, this.bitmapPaint);
    bitmap.recycle();
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.viewWidth = getMeasuredWidth();
    this.viewHeight = getMeasuredHeight();
  }
  
  /**
   * Takes effect at the next draw; nothing here requests a redraw.
   */
  public void setRadius(float radius)
  {
    this.radius = radius;
  }
}
