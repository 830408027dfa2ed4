package app.youtube;

import android.app.Application;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;

/**
 * The app's YouTube account: the OAuth client the live screens sign in with.
 */
public class YouTubeAccount {

	/** Sets up the app's OAuth client details in GlobalApp for the YouTube live calls. */
	public static void initialize(Application application) {
		GoogleClientSecrets.Details details = new GoogleClientSecrets.Details()
				.setClientId(application.getString(R.string.youtube_client_id));
		GlobalApp.googleClientSecrets = new GoogleClientSecrets().setInstalled(details);
	}
}
