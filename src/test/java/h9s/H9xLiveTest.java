package h9s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wifi.WifiCameraRule.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.sytalia.Media.LiveStreamPublisher;
import cn.sytalia.Media.Player;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.FacebookLiveActivity;
import com.dravivia.icam.sportdv.app.activity.MainForLiveH9xActivity;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.live.LivePlatformStandIn;
import standin.media.ShadowPlayer;
import wifi.WifiCameraRule;

/** MainForLiveH9xActivity (as H9sAPConnectActivity starts it): RTSP view, Facebook live from the player, comments, stop, back. */
@RunWith(RobolectricTestRunner.class)
public class H9xLiveTest {
    @Rule
    public WifiCameraRule rule = new WifiCameraRule();
    private LivePlatformStandIn platform;

    @Before
    public void setUp() {
        platform = LivePlatformStandIn.start();
        AccessToken.setCurrentAccessToken(null);
        GlobalApp.deviceIp = "127.0.0.1"; // what H9sAPConnectActivity found on the hotspot
        GlobalApp.getInstance().setAppContext(RuntimeEnvironment.getApplication()); // done at app start
    }

    /** Where no camera answers, the live view fails as a dead stream does: the screen keeps loading and offers no live. */
    @Test
    public void noLiveViewWhereNoCameraAnswers() {
        GlobalApp.deviceIp = "192.0.2.1"; // found on the hotspot; the camera answers at 127.0.0.1 only
        MainForLiveH9xActivity h9x = Robolectric.buildActivity(MainForLiveH9xActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainForLiveH9xActivity.class)).setup().get();
        // 4200 ms is the 2600 plus 1600 that the other test needs to reach the platform dialog, so
        // the dialog would be up by now if the stream played.
        H9sLiveTest.idle(4200);
        // The private player field is read by reflection and its shadow records what playback did;
        // its state must not be 2.
        ShadowPlayer shadowPlayer = Shadow.extract(ReflectionHelpers.getField(h9x, "player"));
        assertNotEquals(2, shadowPlayer.playback.state);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is up but has no Facebook button, so it is not the platform dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.live_type_facebook));
    }

    @Test
    public void goesLiveOnFacebookWithThePlayersOutputThenStopsAndResetsTheDevice() throws Exception {
        ActivityController<MainForLiveH9xActivity> c = Robolectric.buildActivity(MainForLiveH9xActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainForLiveH9xActivity.class)).setup();
        MainForLiveH9xActivity h9x = c.get();
        H9sLiveTest.idle(2600);
        Player player = ReflectionHelpers.getField(h9x, "player");
        ShadowPlayer shadowPlayer = Shadow.extract(player);
        // The first play uses BR=3000000; after the live starts the same URL returns with
        // BR=2000000, the only part that changes.
        assertEquals("rtsp://127.0.0.1/H264?W=1280&H=720&BR=3000000&FPS=30", shadowPlayer.playback.path);
        H9sLiveTest.idle(1600); // the first play opens the platform dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.live_type_facebook).performClick();
        // waitFor gives the click up to 3000 ms to record the start; peek does not remove it, so
        // the get below still finds it.
        assertTrue(waitFor(() -> shadowOf(h9x).peekNextStartedActivityForResult() != null, 3000));
        Intent setup = shadowOf(h9x).getNextStartedActivityForResult().intent;
        assertEquals(FacebookLiveActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("FROM_WHERE_H9X", setup.getStringExtra("fromWhere"));

        c.pause().stop(); // the set-up screen covers it
        FacebookLiveActivity fb = H9sLiveTest.goLiveOnFacebook(setup);
        Intent result = shadowOf(fb).getResultIntent();
        String videoId = result.getStringExtra("videoId");
        shadowOf(h9x).receiveResult(setup, shadowOf(fb).getResultCode(), result);
        // The result is delivered while the screen is stopped, and restart and resume then bring
        // it back to the front.
        c.restart().resume();
        assertEquals("rtsp://127.0.0.1/H264?W=1280&H=720&BR=2000000&FPS=30", shadowPlayer.playback.path);
        LiveStreamPublisher publisher = ReflectionHelpers.getField(h9x, "publisher");
        assertEquals(result.getStringExtra("pushUrl"), publisher.getUrl());
        // The publisher's source is the player's native object pointer, so the stream pushed is
        // the player's own output; after stop it is back to 0.
        assertEquals(player.getObjectPointer(), publisher.getPlayerSource());
        // Waits up to 3000 ms for the publisher to reach state 3 before the timer is read.
        assertTrue(waitFor(() -> publisher.state() == 3, 3000));
        H9sLiveTest.idle(2000);
        assertTrue(H9sLiveTest.text(h9x, R.id.timerText).startsWith("Live:00:00:0"));

        platform.addFacebookComment(videoId, "u1", "Bob", "go go");
        H9sLiveTest.idle(5000);
        assertTrue(waitFor(() -> ((ListView) h9x.findViewById(R.id.commentListView)).getAdapter().getCount() == 1, 5000));
        ((EditText) h9x.findViewById(R.id.commentInput)).setText("thanks");
        h9x.findViewById(R.id.sendButton).performClick();
        assertTrue(waitFor(() -> platform.facebookComments(videoId).size() == 2, 5000));

        h9x.findViewById(R.id.moreButton).performClick(); // stop live
        // Stopping is immediate: state 0, no player source and the timer hidden.
        assertEquals(0, publisher.state());
        assertEquals(0, publisher.getPlayerSource());
        assertEquals(View.GONE, h9x.findViewById(R.id.timerText).getVisibility());

        // Closing the shared session first brings the camera's count to 0, so a non-zero count
        // after back can only come from the back handling reaching the camera.
        CameraConnector.disconnect();
        assertEquals(0, rule.camera.openSessions());
        h9x.findViewById(R.id.closeButton).performClick(); // back: stop the player, reset the device
        assertTrue(waitFor(h9x::isFinishing, 5000));
        assertNotEquals(0, rule.camera.openSessions());
    }
}
