/*
 * Holds weak references to open screens, so the list never keeps a finished screen alive.
 */
package com.dravivia.icam.sportdv.app.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app's open screens so that leaving the app can close them all at once.
 */
public class ExitApp {

	private static final ExitApp INSTANCE = new ExitApp();

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static ExitApp getInstance() {
		return INSTANCE;
	}

	/**
	 * Drops collected entries and any earlier entry for the same screen, so each screen is held
	 * once, last as the newest.
	 */
	public synchronized void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity held = it.next().get();
			if (held == null || held == activity) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

}
