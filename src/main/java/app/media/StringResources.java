/*
 * Lazily created singleton that caches label arrays read from app resources, plus two fixed arrays
 * of icon ids. loadLabels must run before the label getters return anything but null, and it reads
 * through the app context from GlobalApp. refreshPath separately reads the version name through
 * the current activity. The getters return the cached arrays themselves, so a caller that changes
 * an element changes it for every other caller.
 */
package app.media;

import android.content.Context;

import com.dravivia.icam.sportdv.app.common.GlobalApp;

public class StringResources {

	private String[] fiveLabels;
	/**
	 * Filled when the object is created, unlike the label arrays, so it is available before
	 * loadLabels runs.
	 */
	private Integer[] fiveIcons = { 2131230916,
			2131230918, 2131230917,
			2131230919, 2131230920 };

	private String[] stringArray;

	private String[] threeLabels;
	private Integer[] threeIcons = { 2131231034,
			2131231035, 2131231036 };

	private String[] fourLabels;

	private String[] elevenLabels;

	private String[] pairLabels;

	private String[] eightLabels;

	private String[] pairLabels2;
	private String[] pairLabels3;
	private String[] pairLabels4;

	private static StringResources instance;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards. It holds
	 * no labels until loadLabels runs.
	 */
	public static StringResources getInstance() {
		if (instance == null) {
			instance = new StringResources();
		}
		return instance;
	}

	public String[] getFourLabels() {
		return fourLabels;
	}


	public String[] getFiveLabels() {
		return fiveLabels;
	}

	public String[] getThreeLabels() {
		return threeLabels;
	}

	/**
	 * Returns the string-array resource read in loadLabels, or null before that call.
	 */
	public String[] getStringArray2() {
		return stringArray;
	}


	public String[] getPairLabels() {
		return pairLabels;
	}


	public String[] getPairLabels3() {
		return pairLabels3;
	}

	public String[] getEightLabels() {
		return eightLabels;
	}

	public String[] getPairLabels2() {
		return pairLabels2;
	}

	public String[] getPairLabels4() {
		return pairLabels4;
	}

	public Integer[] getThreeIcons() {
		return threeIcons;
	}

	public Integer[] getFiveIcons() {
		return fiveIcons;
	}

	private String currentPath = "";

	/**
	 * Stores and returns the app version name, looked up through the current activity. currentPath
	 * is only kept for this return value.
	 */
	public String refreshPath() {
		Context context = GlobalApp.getInstance().getCurrentActivity();

		currentPath = GlobalApp.getAppVersionName(context);

		return currentPath;
	}

	/**
	 * Builds every array anew on each call and replaces the previous references, so arrays a
	 * caller fetched earlier keep the old strings.
	 */
	public void loadLabels() {
		Context context = GlobalApp.getInstance().getAppContext();

		fiveLabels = new String[5];
		fiveLabels[0] = context.getResources().getString(
				2131690576);
		fiveLabels[1] = context.getResources().getString(
				2131690578);
		fiveLabels[2] = context.getResources().getString(
				2131690577);
		fiveLabels[3] = context.getResources().getString(
				2131690579);
		fiveLabels[4] = context.getResources().getString(
				2131690580);


		pairLabels = new String[2];
		pairLabels[0] = context.getResources().getString(
				2131689763);
		pairLabels[1] = context.getResources().getString(
				2131689764);

		fourLabels = new String[4];

		fourLabels[0] = context.getResources().getString(2131689545);
		fourLabels[1] = context.getResources().getString(2131689542);
		fourLabels[2] = context.getResources().getString(2131689543);
		fourLabels[3] = context.getResources().getString(2131689541);

		// Its length comes from the resource, unlike the fixed-size arrays around it.
		stringArray = context.getResources().getStringArray(2130903084);
		threeLabels = new String[3];
		threeLabels[0] = context.getResources().getString(
				2131689643);
		threeLabels[1] = context.getResources().getString(
				2131689641);
		threeLabels[2] = context.getResources().getString(
				2131689642);

		eightLabels = new String[8];
		eightLabels[0] = context.getResources().getString(
				2131690410);
		eightLabels[1] = context.getResources().getString(
				2131690412);
		eightLabels[2] = context.getResources().getString(
				2131690407);
		eightLabels[3] = context.getResources().getString(
				2131690408);
		eightLabels[4] = context.getResources().getString(
				2131690409);
		eightLabels[5] = context.getResources().getString(
				2131690411);
		eightLabels[6] = context.getResources().getString(
				2131690413);
		eightLabels[7] = context.getResources().getString(
				2131690414);

		elevenLabels = new String[11];
		elevenLabels[0] = context.getResources().getString(
				2131690426);
		elevenLabels[1] = context.getResources().getString(
				2131690421);
		elevenLabels[2] = context.getResources().getString(
				2131690425);
		elevenLabels[3] = context.getResources().getString(
				2131690417);
		elevenLabels[4] = context.getResources().getString(
				2131690420);
		elevenLabels[5] = context.getResources().getString(
				2131690423);
		elevenLabels[6] = context.getResources().getString(
				2131690419);
		elevenLabels[7] = context.getResources().getString(
				2131690424);
		elevenLabels[8] = context.getResources().getString(
				2131690416);
		elevenLabels[9] = context.getResources().getString(
				2131690422);
		elevenLabels[10] = context.getResources().getString(
				2131690418);

		pairLabels2 = new String[2];
		pairLabels2[0] = context.getResources().getString(
				2131690532);
		pairLabels2[1] = context.getResources().getString(
                2131690528);

		pairLabels3 = new String[2];
		pairLabels3[0] = context.getResources().getString(
                2131690399);
		pairLabels3[1] = context.getResources().getString(
                2131690400);

		// pairLabels4 reads the same two ids as pairLabels3, so the two hold equal strings but are
		// separate arrays.
		pairLabels4 = new String[2];
		pairLabels4[0] = context.getResources().getString(
                2131690399);
		pairLabels4[1] = context.getResources().getString(
                2131690400);
	}

	
}
