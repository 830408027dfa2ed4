/*
 * Drives MainForLiveH9sActivity in live mode under Robolectric, with the rule's Wi-Fi camera and
 * the live platform that setUp starts. startLiveMode builds the screen, waits for a preview frame
 * and picks a platform in the dialog. goLiveOnYouTube or goLiveOnFacebook then build the set-up
 * screen from the recorded intent, drive it and hand its result back through receiveResult,
 * because Robolectric only records activity starts. The tests then check publishing, chat, sharing
 * and stopping against the platform's records, with idle advancing the main looper's clock.
 */
package h9s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.WifiCameraRule.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytalia.Media.LiveStreamPublisher;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.CreateYouTuBeLiveActivity;
import com.dravivia.icam.sportdv.app.activity.FacebookLiveActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9sActivity;
import com.dravivia.icam.sportdv.app.common.GlobalApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.youtube.SignInHelper;
import standin.live.LivePlatformStandIn;
import wifi.WifiCameraRule;

/** MainForLiveH9sActivity started in live mode: platform dialog, YouTube setup, publish, chat, share, stop. */
@RunWith(RobolectricTestRunner.class)
public class H9sLiveTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();
    private LivePlatformStandIn platform;

    @Before
    public void setUp() {
        platform = LivePlatformStandIn.start();
        GlobalApp.googleCredential = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * idleFor moves the paused main looper's clock forward by ms and runs whatever falls due, e.g.
     * idle(5000) lets a 5 s poll fire at once.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MainForLiveH9sActivity startLiveMode(int platformButton) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainForLiveH9sActivity.class)
                .putExtra("hasLiveFucOfICatch", true).putExtra("mIsLiveMode", true);
        MainForLiveH9sActivity h9s = Robolectric.buildActivity(MainForLiveH9sActivity.class, intent).setup().get();
        // A non-null frame on the preview shows the camera's stream reached the screen before the
        // live flow starts; the wait is up to 3000 ms.
        assertTrue(waitFor(() -> ((com.dravivia.icam.sportdv.app.ExtendComponent.Preview) h9s.findViewById(R.id.preview)).frame != null, 3000));
        idle(600); // live mode taps the live button: the platform dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(platformButton).performClick();
        return h9s;
    }

    /** YouTube is chosen and its setup screen answers with the push URL. */
    private MainForLiveH9sActivity goLiveOnYouTube() throws Exception {
        MainForLiveH9sActivity h9s = startLiveMode(R.id.live_type_youtube);
        // Takes the recorded start-for-result; the same intent is passed to receiveResult later so
        // the result matches this request.
        Intent setup = shadowOf(h9s).getNextStartedActivityForResult().intent;
        assertEquals(CreateYouTuBeLiveActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("FROM_WHERE_H9S", setup.getStringExtra("fromWhere"));

        // The set-up screen is built from that intent by hand and its live button tapped; the test
        // then waits up to 15 s for it to finish with a result.
        CreateYouTuBeLiveActivity yt = Robolectric.buildActivity(CreateYouTuBeLiveActivity.class, setup).setup().get();
        yt.findViewById(R.id.yt_live_btn).performClick();
        assertTrue(waitFor(yt::isFinishing, 15000));
        shadowOf(h9s).receiveResult(setup, shadowOf(yt).getResultCode(), shadowOf(yt).getResultIntent());
        idle(200);
        String pushUrl = shadowOf(yt).getResultIntent().getStringExtra("pushUrl"); // a publisher of an earlier test may still be last
        // More than two frames to the exact push URL proves this test's stream is flowing, not
        // just that a publisher exists.
        assertTrue(waitFor(() -> LiveStreamPublisher.last() != null && pushUrl.equals(LiveStreamPublisher.last().getUrl())
                && LiveStreamPublisher.last().getFramesSent() > 2, 5000));
        return h9s;
    }

    @Test
    public void goesLiveShowsChatSendsSharesAndStops() throws Exception {
        MainForLiveH9sActivity h9s = goLiveOnYouTube();
        LiveStreamPublisher publisher = LiveStreamPublisher.last();
        idle(2000);
        // After 2 s of looper time the label reads Live:00:00:0 followed by one digit, so the live
        // timer runs and is under ten seconds.
        assertTrue(text(h9s, R.id.live_preview_label).startsWith("Live:00:00:0"));
        h9s.findViewById(R.id.toggle_button).performClick(); // no mode change while live
        // The toast is compared with the screen's string resource of that id; the mode button must
        // not show and currentMode must still hold 9.
        assertEquals(h9s.getString(2131690473), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, h9s.findViewById(R.id.mode_button_right).getVisibility());
        assertEquals(9, (int) org.robolectric.util.ReflectionHelpers.getField(h9s, "currentMode"));
        assertTrue(waitFor(() -> h9s.findViewById(R.id.send_button).getVisibility() == View.VISIBLE, 5000));

        // The chat id comes from the app's YouTube helper, so the viewer's message lands in the
        // chat the screen reads.
        String chatId = SignInHelper.fetchLiveChatId();
        platform.addChatMessage(chatId, "Viewer", "nice ride");
        idle(5000); // the 5 s poll
        assertTrue(waitFor(() -> "1".equals(text(h9s, R.id.comment_count_text)), 5000));
        assertEquals(1, ((ListView) h9s.findViewById(R.id.comment_list)).getAdapter().getCount());

        ((EditText) h9s.findViewById(R.id.message_input)).setText("thanks");
        h9s.findViewById(R.id.send_button).performClick();
        // Two messages on the platform, the viewer's and this one, and the button enabled again
        // show the send finished; the list then holds both.
        assertTrue(waitFor(() -> platform.chat(chatId).size() == 2 && h9s.findViewById(R.id.send_button).isEnabled(), 5000));
        assertEquals(2, ((ListView) h9s.findViewById(R.id.comment_list)).getAdapter().getCount());

        h9s.findViewById(R.id.share_button).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the send intent; its text must end with the
        // broadcast's share URL.
        Intent chooser = shadowOf(h9s).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(SignInHelper.getShareUrl()));

        // Handles both outcomes of the share tap, so the chat-panel checks below start with no
        // popup over it.
        if (h9s.findViewById(R.id.popup_layout).getVisibility() == View.VISIBLE) {
            h9s.findViewById(R.id.image_show_back_btn).performClick(); // back closes the menu first
        }
        h9s.findViewById(R.id.comment_count_text).performClick(); // chat beside the video
        assertEquals(View.VISIBLE, h9s.findViewById(R.id.bottom_panel).getVisibility());
        h9s.findViewById(R.id.image_show_back_btn).performClick(); // back leaves the chat first
        assertEquals(View.GONE, h9s.findViewById(R.id.bottom_panel).getVisibility());

        h9s.findViewById(R.id.shutter_button).performClick(); // record button while live: stop
        // Stopping takes effect at once: the publisher's state is 0 and the timer reads zero
        // before any idling.
        assertEquals(0, publisher.state());
        assertEquals("Live:00:00:00", text(h9s, R.id.live_preview_label));
        // Waits for the platform to mark the broadcast complete; an exception while reading the
        // broadcast's status counts as not yet.
        assertTrue(waitFor(() -> {
            try {
                return "complete".equals(platform.broadcast(SignInHelper.getBroadcastId()).getJSONObject("status").getString("lifeCycleStatus"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        liveEndedSaid(h9s);
        h9s.findViewById(R.id.image_show_back_btn).performClick(); // exits, letting the camera go
        assertTrue(waitFor(h9s::isFinishing, 5000));
        assertEquals(0, rule.camera.openSessions());
    }

    @Test
    public void streamClosedMidLiveEndsTheLive() throws Exception {
        MainForLiveH9sActivity h9s = goLiveOnYouTube();
        // Closing the publisher's connection from outside must end the live as a stop does: the
        // label hides and resets.
        LiveStreamPublisher.last().connectionClosed();
        assertTrue(waitFor(() -> h9s.findViewById(R.id.live_preview_label).getVisibility() == View.GONE, 5000));
        assertEquals("Live:00:00:00", text(h9s, R.id.live_preview_label));
        // The frame count is read, 500 ms of looper time run, and the count must be unchanged, so
        // no frames go out after the close.
        long sent = LiveStreamPublisher.last().getFramesSent();
        idle(500);
        assertEquals(sent, LiveStreamPublisher.last().getFramesSent());
        liveEndedSaid(h9s);
    }

    /** The broadcast's end on YouTube, done on a thread of its own, is told on the screen before the test ends. */
    private static void liveEndedSaid(MainForLiveH9sActivity h9s) {
        assertTrue(waitFor(() -> h9s.getString(R.string.message_live_ended).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void goesLiveOnFacebookWithCommentsThenEndsTheLiveVideo() throws Exception {
        com.facebook.AccessToken.setCurrentAccessToken(null);
        MainForLiveH9sActivity h9s = startLiveMode(R.id.live_type_facebook);
        Intent setup = shadowOf(h9s).getNextStartedActivityForResult().intent;
        assertEquals(FacebookLiveActivity.class.getName(), setup.getComponent().getClassName());
        FacebookLiveActivity fb = goLiveOnFacebook(setup);
        Intent result = shadowOf(fb).getResultIntent();
        // The result carries the live video's id, used below to add and read comments on the
        // platform, and its push URL.
        String videoId = result.getStringExtra("videoId");
        shadowOf(h9s).receiveResult(setup, shadowOf(fb).getResultCode(), result);
        idle(200);
        assertTrue(waitFor(() -> result.getStringExtra("pushUrl").equals(LiveStreamPublisher.last().getUrl())
                && LiveStreamPublisher.last().getFramesSent() > 2, 5000));

        platform.addFacebookComment(videoId, "u1", "Bob", "go go");
        idle(5000);
        assertTrue(waitFor(() -> ((ListView) h9s.findViewById(R.id.comment_list)).getAdapter().getCount() == 1, 5000));
        ((EditText) h9s.findViewById(R.id.message_input)).setText("thanks");
        h9s.findViewById(R.id.send_button).performClick();
        assertTrue(waitFor(() -> platform.facebookComments(videoId).size() == 2, 5000));

        h9s.findViewById(R.id.shutter_button).performClick(); // stop
        assertEquals(0, LiveStreamPublisher.last().state());
        // Stopping must also end the live video on the platform, whose status then reads VOD.
        assertTrue(waitFor(() -> "VOD".equals(platform.liveVideo(videoId).optString("status")), 5000));
    }

    /** Signs in on the Facebook set-up screen, names the live video and starts it; the screen finishes with its result. */
    static FacebookLiveActivity goLiveOnFacebook(Intent setup) {
        FacebookLiveActivity fb = Robolectric.buildActivity(FacebookLiveActivity.class, setup).setup().get();
        // The screen asks for a login on start and again after the first tap on live_btn; each
        // signIn answers the pending login request, and the second tap then lets the screen
        // finish.
        signIn(fb);
        ((EditText) fb.findViewById(R.id.title_et)).setText("Ride");
        fb.findViewById(R.id.live_btn).performClick();
        signIn(fb);
        fb.findViewById(R.id.live_btn).performClick();
        assertTrue(waitFor(fb::isFinishing, 15000));
        return fb;
    }

    private static void signIn(Activity activity) {
        // Pops the latest start-for-result, which must be the login, and answers it with RESULT_OK
        // and the sign-in data LoginStandIn makes for it.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, com.facebook.login.LoginStandIn.signIn(login.intent, "Ann"));
    }
}
