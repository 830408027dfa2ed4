package app.youtube;

import android.app.Application;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientCredentialsTokenRequest;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.IngestionInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The app's YouTube account: the OAuth client the live screens sign in with.
 */
public class YouTubeAccount {

	/** Sets up the app's OAuth client details in GlobalApp for the YouTube live calls. */
	public static void initialize(Application application) {
		// Only the client id is read from resources; the details carry no secret here.
		GoogleClientSecrets.Details details = new GoogleClientSecrets.Details()
				.setClientId(application.getString(R.string.youtube_client_id));
		GlobalApp.googleClientSecrets = new GoogleClientSecrets().setInstalled(details);
	}

	/** Google's token endpoint; the setting "youtube.token.url" points it elsewhere. */
	static final String TOKEN_URL = "https://oauth2.googleapis.com/token";

	/**
	 * One transport and JSON factory, shared by the token request and every YouTube client built
	 * below.
	 */
	private static final HttpTransport TRANSPORT = new NetHttpTransport();
	private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

	/** Signs the app's OAuth client in and keeps the credential in GlobalApp.googleCredential. */
	public static Credential signIn() throws IOException {
		GoogleClientSecrets.Details details = GlobalApp.googleClientSecrets.getDetails();
		// The system property is read on every sign-in, so it can be changed between calls.
		TokenResponse token = new ClientCredentialsTokenRequest(TRANSPORT, JSON,
				new GenericUrl(System.getProperty("youtube.token.url", TOKEN_URL)))
				.setScopes(Collections.singletonList(YouTubeScopes.YOUTUBE_FORCE_SSL))
				.setClientAuthentication(new ClientParametersAuthentication(details.getClientId(), details.getClientSecret()))
				.execute();
		// Replaces any earlier credential; youTube() reads this field on each call.
		GlobalApp.googleCredential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setFromTokenResponse(token);
		return GlobalApp.googleCredential;
	}

	/** The YouTube Data API v3 client with the signed-in credential; "youtube.root.url" sets its root URL. */
	public static YouTube youTube() {
		// A new client is built on every call around the current GlobalApp credential, so signIn
		// must run first or requests go out without a token.
		return new YouTube.Builder(TRANSPORT, JSON, GlobalApp.googleCredential)
				.setRootUrl(System.getProperty("youtube.root.url", YouTube.DEFAULT_ROOT_URL))
				.setApplicationName("sportdv").build();
	}

	/**
	 * Creates a public or private broadcast with its RTMP stream ("720p" or "1080p" at 30 fps), binds
	 * them, leaves the broadcast, stream and chat ids in SignInHelper and returns the push URL.
	 */
	public static String createBroadcast(String title, String privacy, String resolution) throws IOException {
		YouTube youTube = youTube();
		// Scheduled for now, with auto start and stop, so the broadcast goes live when the
		// stream's data arrives and ends when it stops.
		LiveBroadcast broadcast = new LiveBroadcast()
				.setSnippet(new LiveBroadcastSnippet().setTitle(title).setScheduledStartTime(new DateTime(System.currentTimeMillis())))
				.setStatus(new LiveBroadcastStatus().setPrivacyStatus(privacy))
				.setContentDetails(new LiveBroadcastContentDetails().setEnableAutoStart(true).setEnableAutoStop(true));
		broadcast = youTube.liveBroadcasts().insert(Arrays.asList("snippet", "status", "contentDetails"), broadcast).execute();
		LiveStream stream = new LiveStream()
				.setSnippet(new LiveStreamSnippet().setTitle(title))
				.setCdn(new CdnSettings().setIngestionType("rtmp").setResolution(resolution).setFrameRate("30fps"));
		stream = youTube.liveStreams().insert(Arrays.asList("snippet", "cdn"), stream).execute();
		// The bind uses the ids the platform returned from the two inserts, not the local objects.
		youTube.liveBroadcasts().bind(broadcast.getId(), Arrays.asList("id", "contentDetails")).setStreamId(stream.getId()).execute();
		// The ids are stored only after the insert, insert and bind calls have all succeeded; if
		// one throws, SignInHelper keeps its earlier ids.
		SignInHelper.broadcastId = broadcast.getId();
		SignInHelper.streamId = stream.getId();
		SignInHelper.liveChatId = broadcast.getSnippet().getLiveChatId();
		IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
		// The push URL is the ingestion address and the stream name joined by "/".
		return ingestion.getIngestionAddress() + "/" + ingestion.getStreamName();
	}
}
