/*
 * Checks how TestActivity turns live-video comments and reactions, fetched through
 * FacebookLiveService from LivePlatformStandIn, into counts, text and list rows. setUp signs in
 * with publish permission, creates a live video and keeps its id. poll then requests that video's
 * info and hands the Graph reply to the activity's onGraphResponse with request code 1, blocking
 * until the reply has been delivered. Assertions read the activity's private counters, comment
 * list and videoId by reflection.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.TestActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MessageListAdapter;
import app.media.Comment;
import facebook.FacebookApi;
import facebook.FacebookLiveService;
import standin.live.LivePlatformStandIn;

/** Comments and reactions on a Facebook live video, read by TestActivity's Graph listener. */
@RunWith(RobolectricTestRunner.class)
public class FacebookCommentsTest {

    private LivePlatformStandIn platform;
    private TestActivity activity;
    private String liveId;
    /**
     * Counts Graph replies delivered to the activity; poll compares it with its value before the
     * request to know its own reply arrived.
     */
    private int replies;

    @Before
    public void setUp() throws Exception {
        platform = LivePlatformStandIn.start();
        LoginStandIn.signIn("Ann", "public_profile", "publish_actions");
        // created[0] receives the video id on success and created[1] the error text; the array
        // lets the anonymous callback store values this method reads. If creation fails, liveId
        // stays null.
        String[] created = new String[2];
        FacebookLiveService.createLiveVideo(AccessToken.getCurrentAccessToken(), "Ride", "public", new FacebookLiveService.LiveCallback() {
            @Override
            public void onCompleted(String pushUrl, String videoId) {
                created[0] = videoId;
            }

            @Override
            public void onError(String errorInfo) {
                created[1] = errorInfo;
            }
        });
        Live.await(() -> created[0] != null || created[1] != null);
        liveId = created[0];
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** One live-info poll answered to TestActivity (request code 1). */
    private void poll() throws InterruptedException {
        int before = replies;
        FacebookLiveService.requestLiveInfo(liveId, new FacebookLiveService.FacebookLiveListener() {
            @Override
            public void onGraphResponse(GraphResponse response, int code) {
                // The reply reaches the activity before replies is raised, so once await returns
                // the activity has already processed it.
                activity.onGraphResponse(response, code);
                replies++;
            }
        }, 1);
        Live.await(() -> replies > before);
    }

    private int field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    @Test
    public void commentsAndReactionsAreReadShownPostedAndTheLiveEnds() throws Exception {
        // One comment and one reaction give counts of 1 each, and the comment's text is what
        // tvContent shows.
        platform.addFacebookComment(liveId, "200", "Bob", "Nice jump!");
        platform.addFacebookReaction(liveId, "300", "LOVE");
        poll();
        assertEquals("Nice jump!", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(1, field("commentCount"));
        assertEquals(1, field("reactionCount"));

        List<Comment> comments = ReflectionHelpers.getField(activity, "comments");
        // The adapter is built on a copy of the activity's list; row 0 shows that comment's author
        // name and text.
        View row = new MessageListAdapter(activity, new ArrayList<>(comments)).getView(0, null, null);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Nice jump!", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());

        String videoId = ReflectionHelpers.getField(activity, "videoId");
        assertNotNull(videoId);
        // Posts with request code 2 on the videoId the activity stored. The platform then holds
        // two comments, with the posted one second.
        FacebookLiveService.postComment(videoId, activity, 2, "Thanks!");
        Live.await(() -> platform.facebookComments(liveId).size() == 2);
        assertEquals("Thanks!", platform.facebookComments(liveId).get(1).getString("message"));

        // The live screens end a Facebook live with a refreshed token and the stored id.
        String id = FacebookApi.getLiveVideoId();
        // The refresh is asynchronous, and a failure is rethrown from the callback. The test ends
        // only when the platform reports the video's status as VOD.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken token) {
                FacebookLiveService.endLive(token, id);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                throw e;
            }
        });
        Live.await(() -> "VOD".equals(platform.liveVideo(liveId).optString("status")));
    }

    @Test
    public void repeatedPollsDropDuplicatesAndAHiddenAuthorStopsTheReading() throws Exception {
        platform.addFacebookComment(liveId, "200", "Bob", "first");
        platform.addFacebookComment(liveId, "201", "Cara", "second");
        platform.addFacebookReaction(liveId, "200", "LIKE");
        platform.addFacebookReaction(liveId, "201", "WOW");
        // The second poll returns the same two comments and reactions, yet both counts stay 2, so
        // entries already seen are not counted again.
        poll();
        poll();
        assertEquals(2, field("commentCount"));
        assertEquals(2, field("reactionCount"));

        // Graph leaves "from" out when the author hides it; the rest of that reply is not read.
        platform.addFacebookComment(liveId, null, null, "hidden");
        platform.addFacebookComment(liveId, "202", "Dan", "after");
        platform.addFacebookReaction(liveId, "202", "HAHA");
        // After this poll both counts and the shown text are unchanged. So neither the comment
        // after the one without an author nor the new reaction was read.
        poll();
        assertEquals(2, field("commentCount"));
        assertEquals(2, field("reactionCount"));
        assertEquals("second", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
    }
}
