package com.dravivia.icam.sportdv.app.ExtendComponent.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Gives CursorWheelLayout one icon view per menu item, in list order; the order fixes the
 * positions the wheel reports.
 */
public class MenuAdapter {
	private final Context context;
	/**
	 * The caller's list is kept as given, so later changes to it show on the next getCount or
	 * getView.
	 */
	private final List<MenuItem> items;

	public MenuAdapter(Context context, List<MenuItem> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public MenuItem getItem(int position) {
		return items.get(position);
	}

	/**
	 * Builds a new ImageView on every call and never uses parent. The title becomes the content
	 * description that accessibility services read.
	 */
	public View getView(ViewGroup parent, int position) {
		ImageView icon = new ImageView(context);
		icon.setImageResource(items.get(position).iconRes);
		icon.setContentDescription(items.get(position).title);
		return icon;
	}
}
