/*
 * Flips a view about its vertical axis with a 3D camera around a fixed pivot over 800 ms, pushing
 * it farthest from the viewer at the midpoint. Each frame first reports its interpolated time to
 * an optional listener and then builds the matrix; the camera exists only once initialize has run.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	private final float pivotX;
	private final float pivotY;
	private final boolean reverse;
	private Camera camera;
	private ProgressListener listener;

	public interface ProgressListener {
		void onProgress(float progress);
	}

	public FlipAnimation(float pivotX, float pivotY, boolean isReverse) {
		super();
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverse = isReverse;
		this.setDuration(800);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (null != listener) {
			listener.onProgress(interpolatedTime);
		}

		float start, end;
		if (reverse) {
			start = 0;
			end = 180;
		} else {
			if (reverse) {
				start = 0;
				end = 0;
			} else {
				start = 360;
				end = 180;
			}
		}

		// Forward at t=0.75 gives 360-135=225, and past halfway minus 180 gives 45; reverse at
		// t=0.75 gives 135-180=-45.
		float degree = start + ((end - start) * interpolatedTime);
		if (interpolatedTime > 0.5f) {
			degree = degree - 180;
		}

		// Depth grows from 0 at both ends to 155 at t=0.5.
		final float translateZSize = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310.0f;
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, translateZSize);
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin first and back afterwards makes the rotation turn about
		// (pivotX, pivotY).
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);

	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
