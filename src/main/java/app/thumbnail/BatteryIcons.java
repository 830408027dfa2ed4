/*
 * Maps a battery level to a drawable resource id, logging the level first. The result is -1 when
 * no band matches.
 */
package app.thumbnail;

import app.logging.FileLogger;

public class BatteryIcons {
	private static String logTag = "ThumbnailOperation";
	public static int getBatteryIcon(int batteryLevel){
		FileLogger.logDebug(logTag, "current setBatteryLevelIcon= " + batteryLevel);
		// -1 is returned for any level that no branch below matches.
		int batteryDrawable = -1;
		// Only 0 to 19 form a range. For example, 10 gives icon 1.
		if ((batteryLevel < 20) && (batteryLevel >= 0)) {
			batteryDrawable = app.v2.app.oim.R.drawable.camera_battery_icon_1;
		} else if (batteryLevel == 33) {
			batteryDrawable = app.v2.app.oim.R.drawable.camera_battery_icon_2;
		} else if (batteryLevel == 66) {
			batteryDrawable = app.v2.app.oim.R.drawable.camera_battery_icon_3;
		} else if (batteryLevel == 100) {
			batteryDrawable = app.v2.app.oim.R.drawable.camera_battery_icon_4;
		} else if (batteryLevel > 100) {
			batteryDrawable = app.v2.app.oim.R.drawable.camera_battery_icon_5;
		}
		return batteryDrawable;
	}
	
}
