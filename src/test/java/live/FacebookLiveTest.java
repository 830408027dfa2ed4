/*
 * Drives FacebookLiveActivity, opened as from the H9x screen, through sign-in, the title check,
 * quality and privacy choices, and live-video creation against LivePlatformStandIn. Each login the
 * activity asks for is answered by signInOnLoginScreen, which takes the intent it last started for
 * result and returns a signed-in result. setUp clears the current access token, so every test
 * starts signed out and the first login is asked for as soon as the screen opens.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.FacebookLiveActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import facebook.FacebookApi;
import standin.live.LivePlatformStandIn;

@RunWith(RobolectricTestRunner.class)
public class FacebookLiveTest {

    private LivePlatformStandIn platform;

    @Before
    public void setUp() {
        platform = LivePlatformStandIn.start();
        AccessToken.setCurrentAccessToken(null);
    }

    private FacebookLiveActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookLiveActivity.class)
                .putExtra("fromWhere", "FROM_WHERE_H9X");
        return Robolectric.buildActivity(FacebookLiveActivity.class, intent).setup().get();
    }

    /** The user signs in on the login screen the activity started last. */
    private static void signInOnLoginScreen(Activity activity) {
        // getNextStartedActivityForResult consumes the intent, so each call answers exactly one
        // login request. The assertion fails if the activity started anything other than the login
        // screen.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, LoginStandIn.signIn(login.intent, "Ann"));
    }

    @Test
    public void logsInPicksQualityAndPrivacyAndCreatesTheLiveVideo() throws Exception {
        FacebookLiveActivity activity = open();
        signInOnLoginScreen(activity);                       // read login asked for at start
        EditText title = activity.findViewById(R.id.title_et);
        // A title of only spaces counts as empty. The click shows the empty-title toast and starts
        // nothing, so the next started-for-result intent is null.
        title.setText("  ");
        activity.findViewById(R.id.live_btn).performClick();
        Live.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.live_title_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.rl_resolutio_choose).performClick();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the quality list sets the HD label, and item 1 of the privacy list sets the
        // private label.
        shadowOf((ListView) shadowOf(quality).getView()).performItemClick(2);
        assertEquals(activity.getString(R.string.live_quality_hd),
                ((TextView) activity.findViewById(R.id.tv_resolution_title)).getText().toString());
        activity.findViewById(R.id.rl_live_privacy_choose).performClick();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = (ListView) shadowOf(privacy).getView();
        shadowOf(choices).performItemClick(1);
        assertEquals(activity.getString(R.string.live_privacy_private),
                ((TextView) activity.findViewById(R.id.tv_live_privacy)).getText().toString());

        title.setText("Morning ride");
        activity.findViewById(R.id.live_btn).performClick();   // asks for publish_actions
        signInOnLoginScreen(activity);
        // With publish permission granted, this click creates the video. The activity finishes
        // with result code 1, livePlatform 2, the platform's stream_url as pushUrl, and the new
        // videoId.
        activity.findViewById(R.id.live_btn).performClick();
        Live.await(activity::isFinishing);

        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String videoId = result.getStringExtra("videoId");
        assertEquals(2, result.getIntExtra("livePlatform", 0));
        assertEquals(platform.liveVideo(videoId).getString("stream_url"), result.getStringExtra("pushUrl"));
        assertEquals("Morning ride", platform.liveVideo(videoId).getString("title"));
        assertEquals("the private choice reaches the live video", "SELF",
                platform.liveVideo(videoId).getJSONObject("privacy").getString("value"));
        // The new id is also stored through FacebookApi, where FacebookCommentsTest reads it back
        // to end a live.
        assertEquals(videoId, FacebookApi.getLiveVideoId());
    }

    @Test
    public void refusedLiveVideoLeavesTheScreenOpenWithoutResult() throws Exception {
        FacebookLiveActivity activity = open();
        signInOnLoginScreen(activity);
        activity.findViewById(R.id.live_btn).performClick();
        signInOnLoginScreen(activity);
        // The user took the permission back on Facebook; the token still lists it.
        platform.revokeFacebookPermission(AccessToken.getCurrentAccessToken().getToken(), "publish_actions");
        // The count is taken before the click, so the assertion below shows that no video was
        // created.
        int before = platform.liveVideoCount();
        activity.findViewById(R.id.live_btn).performClick();
        // The progress dialog is showing right after the click and is polled until it closes. The
        // screen then stays open, no video exists, and the token still lists publish_actions.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());     // "creating the live video"
        Live.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(before, platform.liveVideoCount());
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
    }
}
