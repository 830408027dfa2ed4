package app.logging;

/**
 * Switches on the camera SDKs' detailed log: FileLogger then records debug lines too.
 */
public class SdkLogConfigurator {

	private static final SdkLogConfigurator INSTANCE = new SdkLogConfigurator();

	public static SdkLogConfigurator getInstance() {
		return INSTANCE;
	}

	public void enableSdkLog() {
		// Nothing here turns it off again.
		FileLogger.debugEnabled = true;
	}
}
