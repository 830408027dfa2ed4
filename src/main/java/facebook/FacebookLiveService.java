package facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * A Facebook live video over the Graph API (live_videos) through the Facebook SDK's GraphRequest:
 * create one and get its RTMP push URL, poll its views, comments, likes and reactions, post a
 * comment, end it. Replies reach the listener on the main thread with the caller's request code.
 */
public class FacebookLiveService {

	/** Fields read by the screens from a live-info reply (request code 1). */
	static final String LIVE_INFO_FIELDS = "live_views,comments{id,message,created_time,from},likes,reactions{id,type},video";

	public interface LiveCallback {
		void onCompleted(String pushUrl, String videoId);

		void onError(String errorInfo);
	}

	/** Screens name the reply method onGraphResponse or onFacebookResponse; each overrides one. */
	public interface FacebookLiveListener {
		default void onGraphResponse(GraphResponse response, int requestCode) {
			onFacebookResponse(response, requestCode);
		}

		default void onFacebookResponse(GraphResponse response, int requestCode) {
			onGraphResponse(response, requestCode);
		}
	}

	/**
	 * Creates a live video on the user's timeline, seen by everyone or, for privacy "private", by
	 * the user alone; its stream URL and id go to the callback.
	 */
	public static void createLiveVideo(AccessToken token, String title, String privacy, final LiveCallback callback) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("privacy", "{\"value\":\"" + ("private".equals(privacy) ? "SELF" : "EVERYONE") + "\"}");
		params.putString("status", "LIVE_NOW");
		new GraphRequest(token, "me/live_videos", params, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();
				JSONObject json = response.getJSONObject();
				if (error != null || json == null || !json.has("stream_url")) {
					callback.onError(error != null ? error.getErrorMessage() : "no stream_url in " + json);
					return;
				}
				String id = json.optString("id");
				FacebookApi.setLiveVideoId(id);
				callback.onCompleted(json.optString("stream_url"), id);
			}
		}).executeAsync();
	}

	/** Asks for the live video's views, comments, likes, reactions and video id. */
	public static void requestLiveInfo(String videoId, final FacebookLiveListener listener, final int requestCode) {
		Bundle params = new Bundle();
		params.putString("fields", LIVE_INFO_FIELDS);
		new GraphRequest(AccessToken.getCurrentAccessToken(), videoId, params, HttpMethod.GET,
				reply(listener, requestCode)).executeAsync();
	}

	public static void getLiveData(String videoId, FacebookLiveListener listener, int requestCode) {
		requestLiveInfo(videoId, listener, requestCode);
	}

	/** Posts a comment on the video; the reply carries the new comment's id. */
	public static void postComment(String videoId, final FacebookLiveListener listener, final int requestCode, String message) {
		Bundle params = new Bundle();
		params.putString("message", message);
		new GraphRequest(AccessToken.getCurrentAccessToken(), videoId + "/comments", params, HttpMethod.POST,
				reply(listener, requestCode)).executeAsync();
	}

	public static void sendComment(String videoId, FacebookLiveListener listener, int requestCode, String message) {
		postComment(videoId, listener, requestCode, message);
	}

	/** Ends the live video. */
	public static void endLive(AccessToken token, final String liveVideoId) {
		Bundle params = new Bundle();
		params.putString("end_live_video", "true");
		new GraphRequest(token, liveVideoId, params, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() == null && liveVideoId.equals(FacebookApi.getLiveVideoId())) {
					FacebookApi.setLiveVideoId(null);
				}
			}
		}).executeAsync();
	}

	public static void finishLiveVideo(AccessToken token, String liveVideoId) {
		endLive(token, liveVideoId);
	}

	private static GraphRequest.Callback reply(final FacebookLiveListener listener, final int requestCode) {
		return new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				listener.onGraphResponse(response, requestCode);
			}
		};
	}
}
