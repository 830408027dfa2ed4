package com.dravivia.icam.sportdv.app.ExtendComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuAdapter;

/**
 * A wheel of menu icons laid out on a circle, with the cursor at the top. Tapping an icon, while the
 * wheel is operable, turns the wheel so that icon sits under the cursor and reports it as selected
 * and clicked; a locked wheel ignores taps. setSelection turns it from code.
 */
public class CursorWheelLayout extends ViewGroup {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(View view, int pos);
	}

	/** Screens name the method onMenuSelected or onItemSelected; each overrides one. */
	public interface OnMenuSelectedListener {
		/**
		 * A listener must override one of the two; with neither, they call each other until the
		 * stack overflows.
		 */
		default void onMenuSelected(CursorWheelLayout parent, View view, int pos) {
			onItemSelected(parent, view, pos);
		}

		default void onItemSelected(CursorWheelLayout parent, View view, int pos) {
			onMenuSelected(parent, view, pos);
		}
	}

	private MenuAdapter adapter;
	private OnMenuItemClickListener clickListener;
	private OnMenuSelectedListener selectedListener;
	/**
	 * Blocks taps only; setSelection from code still works while locked.
	 */
	private boolean operable = true;
	private int selectedPosition = -1;

	public CursorWheelLayout(Context context) {
		super(context);
	}

	public CursorWheelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(MenuAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Item views are rebuilt each time an adapter is set; each click handler keeps its own
			// position.
			View item = adapter.getView(this, i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!operable) return;
					setSelection(position);
					if (clickListener != null) clickListener.onMenuItemClick(v, position);
				}
			});
			addView(item);
		}
		requestLayout();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
		this.selectedListener = listener;
	}

	public void setOperable(boolean operable) {
		this.operable = operable;
	}

	public boolean isOperable() {
		return operable;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/** Turns the wheel so the item at position is under the cursor and reports it. */
	public void setSelection(int position) {
		// Out-of-range positions and calls before setAdapter are ignored. Reselecting the current
		// item reports it again.
		if (adapter == null || position < 0 || position >= adapter.getCount()) return;
		selectedPosition = position;
		requestLayout();
		if (selectedListener != null) selectedListener.onMenuSelected(this, getChildAt(position), position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square, the smaller side; when one side is 0 (unspecified), the larger one is used.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		if (size == 0) size = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		// Each item is a fifth of the wheel: a 500 px wheel gives 100 px items, never less than 1.
		int child = MeasureSpec.makeMeasureSpec(Math.max(size / 5, 1), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(child, child);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) return;
		int cx = (r - l) / 2, cy = (b - t) / 2;
		// Items sit on a circle at three quarters of the half size: 500 px gives radius 187.
		int radius = Math.min(cx, cy) * 3 / 4;
		double step = 2 * Math.PI / count;
		// Before any selection (-1), item 0 sits at the top but none is marked selected.
		int top = Math.max(selectedPosition, 0);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// -π/2 is the top because screen y grows downward; items run clockwise from the
			// selected one. With 4 items and item 1 selected, item 2 is at the right and item 0 at
			// the left.
			double angle = -Math.PI / 2 + (i - top) * step;
			int x = cx + (int) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
			int y = cy + (int) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			child.setSelected(i == selectedPosition);
		}
	}
}
