/*
 * Draws each reaction as a coloured circle with a letter that rises from the bottom centre of the
 * view along a random cubic Bezier curve and fades out over three seconds. addFlower adds the
 * flower to the list and starts an animator. The animator moves the flower and redraws the view on
 * each frame. When it ends, it removes the flower. onDraw paints every flower in the list.
 */
package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows live reactions as "flowers" that rise from the bottom of the view along a random cubic
 * Bezier curve and fade out. Kinds 0-5 are ANGRY, HAHA, LIKE, LOVE, SAD and WOW, each in its own
 * colour with its initial.
 */
public class BezierFlowerView extends View {

	/**
	 * COLORS and LETTERS are both indexed by kind, so they must stay the same length and in the
	 * same order.
	 */
	static final int[] COLORS = {Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0xFB, 0xC0, 0x2D), Color.rgb(0x1E, 0x88, 0xE5),
			Color.rgb(0xD8, 0x1B, 0x60), Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x43, 0xA0, 0x47)};
	static final String[] LETTERS = {"A", "H", "L", "♥", "S", "W"};
	private static final long DURATION_MS = 3000;

	private final List<Flower> flowers = new ArrayList<>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();

	private static class Flower {
		int kind;
		PointF p0, p1, p2, p3;
		float x, y, alpha = 1f;
	}

	public BezierFlowerView(Context context) {
		super(context);
	}

	public BezierFlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts one flower of the given kind (0-5). */
	public void addFlower(Context context, int kind) {
		final Flower flower = new Flower();
		// Out-of-range kinds are clamped: 9 becomes 5 and -1 becomes 0.
		flower.kind = Math.max(0, Math.min(kind, COLORS.length - 1));
		// Before layout, width and height are 0; treating them as 1 keeps the curve near the
		// top-left corner instead of failing.
		int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		// The curve starts at the bottom centre. Its two middle control points sit at two thirds
		// and one third of the height, and it ends at the top at a random x.
		flower.p0 = new PointF(w / 2f, h);
		flower.p1 = new PointF(random.nextFloat() * w, h * 0.66f);
		flower.p2 = new PointF(random.nextFloat() * w, h * 0.33f);
		flower.p3 = new PointF(random.nextFloat() * w, 0);
		flowers.add(flower);
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue(), u = 1 - t;
				// This is the cubic Bezier sum. At t = 0.5 the weights are 1/8, 3/8, 3/8 and 1/8,
				// so the midpoint leans toward p1 and p2.
				flower.x = u * u * u * flower.p0.x + 3 * u * u * t * flower.p1.x + 3 * u * t * t * flower.p2.x + t * t * t * flower.p3.x;
				flower.y = u * u * u * flower.p0.y + 3 * u * u * t * flower.p1.y + 3 * u * t * t * flower.p2.y + t * t * t * flower.p3.y;
				// Opacity falls linearly from 1 to 0 as t goes from 0 to 1.
				flower.alpha = u;
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the flower at the end keeps the list to the flowers still animating,
				// which is the count getFlowerCount gives.
				flowers.remove(flower);
				invalidate();
			}
		});
		animator.start();
	}

	/** Flowers still on their way up. */
	public int getFlowerCount() {
		return flowers.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius grows with the width: a width of 320 gives 320/16 + 8 = 28.
		float radius = Math.max(getWidth(), 1) / 16f + 8;
		for (Flower flower : flowers) {
			paint.setColor(COLORS[flower.kind]);
			paint.setAlpha((int) (255 * flower.alpha));
			canvas.drawCircle(flower.x, flower.y, radius, paint);
			paint.setColor(Color.WHITE);
			paint.setAlpha((int) (255 * flower.alpha));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(radius);
			// Lowering the baseline by a third of the radius places the letter near the circle's
			// centre.
			canvas.drawText(LETTERS[flower.kind], flower.x, flower.y + radius / 3, paint);
		}
	}
}
