/*
 * Runs the YouTube live flow against a platform object started before each test, whose broadcasts
 * are read back as JSON. The create screen signs in and makes a broadcast with its stream; the
 * helper calls read and send chat and then end the broadcast; a platform that refuses live
 * streaming leaves the screen open. Replies arrive on other threads, so screen tests poll with
 * Live.await, which idles the main looper every 20 ms for up to 15 seconds.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.CreateYouTuBeLiveActivity;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.adapter.LiveChatAdapter;
import app.youtube.SignInHelper;
import app.youtube.YouTubeAccount;
import standin.live.LivePlatformStandIn;

@RunWith(RobolectricTestRunner.class)
public class YouTubeLiveTest {

    private LivePlatformStandIn platform;

    @Before
    public void setUp() {
        platform = LivePlatformStandIn.start();
        // Clearing the shared credential makes every test begin signed out, so the screen has to
        // sign in on its own.
        GlobalApp.googleCredential = null;
    }

    @After
    public void tearDown() {
        // Restores the permission that refusedBroadcastKeepsTheScreenAndSaysWhy turns off, and
        // does so even when that test fails midway.
        platform.setYouTubeLiveEnabled(true);
    }

    private CreateYouTuBeLiveActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateYouTuBeLiveActivity.class)
                .putExtra("fromWhere", "FROM_WHERE_H9X");
        return Robolectric.buildActivity(CreateYouTuBeLiveActivity.class, intent).setup().get();
    }

    @Test
    public void signsInAndCreatesABroadcastWithItsStream() throws Exception {
        CreateYouTuBeLiveActivity activity = open();
        activity.findViewById(R.id.yt_quality_hd).performClick();
        activity.findViewById(R.id.yt_live_btn).performClick();
        // Finishing the activity marks that sign-in, broadcast and stream creation have all come
        // back.
        Live.await(activity::isFinishing);

        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String videoId = result.getStringExtra("videoId");
        // The push URL is derived from the stream bound to the new broadcast: for a bound stream
        // id s it must be the ingestion base followed by "key-" + s.
        String streamId = platform.broadcast(videoId).getJSONObject("contentDetails").getString("boundStreamId");
        assertEquals("rtmp://a.rtmp.youtube.com/live2/key-" + streamId, result.getStringExtra("pushUrl"));
        assertEquals(1, result.getIntExtra("livePlatform", 0));
        // Choosing HD gives 8000000 bits per second, against the 2000000 the plain test screen
        // returns.
        assertEquals(8000000, result.getIntExtra("bitRate", 0));
        assertEquals("HD", result.getStringExtra("videoQuality"));
        // No privacy was chosen on the screen, so the broadcast is expected to be public.
        assertEquals("public", platform.broadcast(videoId).getJSONObject("status").getString("privacyStatus"));
        assertEquals(platform.broadcast(videoId).getJSONObject("snippet").getString("liveChatId"), SignInHelper.fetchLiveChatId());
    }

    @Test
    public void readsAndSendsChatThenEndsTheBroadcast() throws Exception {
        // Calls the account and helper methods directly, without the screen, in the order a
        // session needs: sign in, create the broadcast, then look up its chat.
        YouTubeAccount.signIn();
        YouTubeAccount.createBroadcast("Ride", "private", "720p");
        String chatId = SignInHelper.fetchLiveChatId();
        platform.addChatMessage(chatId, "Viewer", "hi");

        LiveChatMessage sent = SignInHelper.sendChatMessage("hello");
        assertEquals("hello", sent.getSnippet().getDisplayMessage());
        LiveChatMessageListResponse chat = SignInHelper.getChatMessages(null);
        // Two items: the viewer's message added on the platform and the one just sent, in that
        // order, as the adapter rows below confirm.
        assertEquals(2, chat.getItems().size());
        LiveChatAdapter adapter = new LiveChatAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        adapter.setMessages(chat.getItems());
        View row = adapter.getView(0, null, null);
        assertEquals("Viewer", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("hi", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("hello", ((TextView) adapter.getView(1, null, null).findViewById(R.id.tv_comment)).getText().toString());
        Video video = SignInHelper.getVideoDetails().getItems().get(0);
        assertEquals(chatId, video.getLiveStreamingDetails().getActiveLiveChatId());

        // The broadcast is stopped before the stream; afterwards its life cycle reads complete and
        // the video no longer reports an active chat.
        SignInHelper.stopBroadcast();
        SignInHelper.stopStream();
        assertEquals("complete", platform.broadcast(SignInHelper.getBroadcastId()).getJSONObject("status").getString("lifeCycleStatus"));
        assertNull(SignInHelper.getVideoDetails().getItems().get(0).getLiveStreamingDetails().getActiveLiveChatId());
    }

    @Test
    public void refusedBroadcastKeepsTheScreenAndSaysWhy() throws Exception {
        platform.setYouTubeLiveEnabled(false);
        CreateYouTuBeLiveActivity activity = open();
        activity.findViewById(R.id.yt_live_btn).performClick();
        // Finishing never happens on this path, so the wait ends once the live button is enabled
        // again, which is how this test sees that the refusal came back.
        Live.await(() -> activity.findViewById(R.id.yt_live_btn).isEnabled());
        assertFalse(activity.isFinishing());
        // The toast formats the platform's own refusal text into youtube_live_error.
        assertEquals(activity.getString(R.string.youtube_live_error, "The user is not enabled for live streaming."), ShadowToast.getTextOfLatestToast());
        assertNotNull(GlobalApp.googleCredential);   // signed in; the platform refused the broadcast
    }
}
