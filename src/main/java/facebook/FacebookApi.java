package facebook;

/**
 * Holds the id of the Facebook live video that FacebookLiveService.createLiveVideo made, so the
 * screens can end it later without carrying it themselves.
 */
public class FacebookApi {

	/**
	 * Null until a live video is created, and again once it is ended successfully.
	 */
	private static String liveVideoId;

	static void setLiveVideoId(String id) {
		liveVideoId = id;
	}

	public static String getLiveVideoId() {
		return liveVideoId;
	}

	/**
	 * Same value as getLiveVideoId.
	 */
	public static String getPendingLiveId() {
		return liveVideoId;
	}
}
