/*
 * Sends feedback from FeedbackActivity to a feedback service started before each test and checks
 * the JSON the service stored: the type chosen in a dialog, the e-mail, and the message with an os
 * note appended. The second test covers an empty message, refused locally, and a service reply
 * whose result code marks a failure.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import launch.StandIns;
import standin.web.WebState;
import standin.web.WebStandIn;

/** FeedbackActivity sending to the stand-in feedback service over https. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private WebState service;

    @Before
    public void startService() throws Exception {
        StandIns.start();
        service = WebStandIn.start().state();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void chosenTypeAndMessageAreStoredByTheService() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        screen.findViewById(R.id.fedeback_type_select).performClick();
        // Item 1 of the type dialog is the suggestion entry; it reaches the service as type 2.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(string(R.string.feedback_type_suggestion), ((TextView) screen.findViewById(R.id.feedback_type_txt2)).getText().toString());
        ((EditText) screen.findViewById(R.id.feedback_email)).setText("rider@example.com");
        ((EditText) screen.findViewById(R.id.feedback_message)).setText("The battery runs down fast");
        // The stored count is taken first, so the new entry is read at that index whatever was
        // stored before.
        int stored = service.feedback.size();

        screen.findViewById(R.id.photo_finish_btn).performClick();
        Wait.until("the feedback is sent", screen::isFinishing);
        assertEquals(string(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        JSONObject sent = service.feedback.get(stored);
        assertEquals(2, sent.getInt("type"));
        assertEquals("rider@example.com", sent.getString("email"));
        // The screen appends "; os " and more after the user's text, so only the start is
        // compared.
        assertTrue(sent.getString("message").startsWith("The battery runs down fast; os "));
    }

    @Test
    public void emptyMessageAndRefusedFeedbackKeepTheScreenOpen() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        int stored = service.feedback.size();
        // With no message the click is refused before sending: the toast comes at once and no
        // dialog is left showing.
        screen.findViewById(R.id.photo_finish_btn).performClick();
        assertEquals(string(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The next feedback call gets status 200 but resultCode 10002, which the screen must treat
        // as a failure despite the 200 status.
        service.replyNextWith("feedback-service.example", "/feedback.php", 200, "{\"resultCode\":\"10002\"}");
        ((EditText) screen.findViewById(R.id.feedback_message)).setText("hello");
        screen.findViewById(R.id.photo_finish_btn).performClick();
        Wait.until("the refusal", () -> string(R.string.feedback_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused feedback adds nothing to the stored list.
        assertEquals(stored, service.feedback.size());
    }
}
