package com.dravivia.icam.sportdv.app.ExtendComponent.wheel;

/**
 * One entry of a CursorWheelLayout menu: its icon and its title.
 */
public class MenuItem {
	/**
	 * A drawable resource id for ImageView.setImageResource; the title becomes the icon's content
	 * description.
	 */
	public final int iconRes;
	public final String title;

	public MenuItem(int iconRes, String title) {
		this.iconRes = iconRes;
		this.title = title;
	}
}
