package app.youtube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveChatMessageSnippet;
import com.google.api.services.youtube.model.LiveChatTextMessageDetails;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The running YouTube live broadcast, for the live screens: its statistics, its chat (read and
 * send), its watch URL, and ending it and its stream. The ids are left here by
 * YouTubeAccount.createBroadcast (CreateYouTuBeLiveActivity). The calls that return a value give
 * null when the platform refuses; ending throws.
 */
public class SignInHelper {

	/**
	 * Null until YouTubeAccount.createBroadcast succeeds; the calls below use whatever ids are
	 * here at call time.
	 */
	static String broadcastId;
	static String streamId;
	/**
	 * May stay null after createBroadcast; fetchLiveChatId then asks the platform for it.
	 */
	static String liveChatId;

	/** The broadcast made by YouTubeAccount.createBroadcast; its id is also its video's id. */
	public static String getBroadcastId() {
		return broadcastId;
	}

	/** The broadcast's video with its statistics and live streaming details. */
	public static VideoListResponse getVideoDetails() {
		try {
			// Null broadcastId means no broadcast yet; an IOException is printed and turns into a
			// null return.
			return YouTubeAccount.youTube().videos().list(Arrays.asList("statistics", "liveStreamingDetails"))
					.setId(Collections.singletonList(broadcastId)).execute();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static VideoListResponse getLiveVideoDetails() {
		return getVideoDetails();
	}

	/** One page of the broadcast's chat, from pageToken (null: the first). */
	public static LiveChatMessageListResponse getChatMessages(String pageToken) {
		try {
			// fetchLiveChatId may itself call the platform before this request is built.
			return YouTubeAccount.youTube().liveChatMessages().list(fetchLiveChatId(), Arrays.asList("snippet", "authorDetails"))
					.setPageToken(pageToken).execute();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static LiveChatMessageListResponse getLiveChatMessages(String pageToken) {
		return getChatMessages(pageToken);
	}

	/** Sends a text message to the broadcast's chat and returns it as the platform stored it. */
	public static LiveChatMessage sendChatMessage(String text) {
		// The chat id is looked up while the message is built, before the try, so that lookup runs
		// even if the insert later fails.
		LiveChatMessage message = new LiveChatMessage().setSnippet(new LiveChatMessageSnippet()
				.setLiveChatId(fetchLiveChatId()).setType("textMessageEvent")
				.setTextMessageDetails(new LiveChatTextMessageDetails().setMessageText(text)));
		try {
			return YouTubeAccount.youTube().liveChatMessages().insert(Arrays.asList("snippet", "authorDetails"), message).execute();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The broadcast's chat id; asked of the platform when createBroadcast did not leave one. */
	public static String fetchLiveChatId() {
		// Asks the platform only once a broadcast exists and no id is cached yet. A failed lookup
		// leaves it null, so the next call asks again.
		if (liveChatId == null && broadcastId != null) {
			try {
				LiveBroadcastListResponse response = YouTubeAccount.youTube().liveBroadcasts().list(Collections.singletonList("snippet"))
						.setId(Collections.singletonList(broadcastId)).execute();
				// Listing by a single id gives at most one item, so this loop keeps that
				// broadcast's chat id.
				for (LiveBroadcast broadcast : response.getItems()) {
					liveChatId = broadcast.getSnippet().getLiveChatId();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return liveChatId;
	}

	public static String getShareUrl() {
		return "https://www.youtube.com/watch?v=" + broadcastId;
	}

	public static String getWatchUrl() {
		return getShareUrl();
	}

	/** Moves the broadcast to "complete". */
	public static void endBroadcast() throws IOException {
		// Unlike the getters, a refusal here reaches the caller as an IOException.
		YouTube.LiveBroadcasts.Transition transition = YouTubeAccount.youTube().liveBroadcasts()
				.transition("complete", broadcastId, Collections.singletonList("status"));
		transition.execute();
	}

	public static void stopBroadcast() throws IOException {
		endBroadcast();
	}

	/** Deletes the broadcast's stream. */
	public static void stopStream() throws IOException {
		// Uses the stream id left by createBroadcast; a refusal throws to the caller.
		YouTubeAccount.youTube().liveStreams().delete(streamId).execute();
	}
}
