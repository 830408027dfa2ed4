package com.dravivia.icam.sportdv.app.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens so that leaving the app can close them all at once.
 */
public class ExitApp {

	private static final ExitApp INSTANCE = new ExitApp();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ExitApp getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

}
