package amba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.camera.AmbaSession;

/** AmbaSession's rules against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class AmbaSessionTest extends AmbaTestBase {

    /** Keeps every message a request hands back: what and obj. */
    static class Recorder extends Handler {
        /**
         * Copies of each message, because the looper recycles a message once handleMessage
         * returns.
         */
        final List<Message> got = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            got.add(Message.obtain(msg));
        }

        /**
         * Returns the first JSON reply for what, or null if none has arrived yet.
         */
        JSONObject reply(int what) {
            for (Message m : got) {
                if (m.what == what && m.obj instanceof JSONObject) {
                    return (JSONObject) m.obj;
                }
            }
            return null;
        }
    }

    /**
     * A single instance shared by every test, so each test opens its own session as needed.
     */
    private final AmbaSession session = AmbaSession.getInstance();

    @Test
    public void requestsCarryTheSessionToken() {
        Recorder h = new Recorder();
        // Sent before any session is open, so the camera refuses it with rval -4.
        session.sendParamRequest(h, 13, null, null);
        await("refusal", () -> h.reply(13) != null);
        assertEquals(-4, h.reply(13).optInt("rval"));

        openSession();
        Recorder after = new Recorder();
        session.sendParamRequest(after, 13, null, null);
        await("battery", () -> after.reply(13) != null);
        assertEquals(0, after.reply(13).optInt("rval"));
        // The request sent last must carry the token that the camera handed out.
        assertEquals(camera.token(), camera.received().get(camera.received().size() - 1).optInt("token"));
    }

    @Test
    public void repliesReachTheirHandlerByMsgIdInSendOrder() {
        openSession();
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        // Replies are routed by msg id to the handler that sent them. Handler a must see 1 before
        // 5, in send order.
        session.sendParamRequest(a, 1, null, "app_status");
        session.sendParamRequest(b, 9, "video_quality", null);
        session.sendParamRequest(a, 5, null, "free");
        await("replies", () -> a.got.size() == 2 && b.got.size() == 1);
        assertEquals(1, a.got.get(0).what);
        assertEquals("idle", ((JSONObject) a.got.get(0).obj).optString("param"));
        assertEquals(5, a.got.get(1).what);
        assertEquals(9, b.got.get(0).what);
        assertEquals("video_quality", ((JSONObject) b.got.get(0).obj).optString("param"));
    }

    @Test
    public void aRefusedCommandReturnsTheCamerasRval() {
        openSession();
        Recorder h = new Recorder();
        // An unsupported resolution gets a negative rval and leaves the current setting unchanged.
        session.sendParamRequest(h, 2, "7680x4320 30P 16:9", "video_resolution");
        await("reply", () -> h.reply(2) != null);
        assertTrue(h.reply(2).optInt("rval") < 0);
        assertEquals("1920x1080 60P 16:9", camera.setting("video_resolution"));
    }

    @Test
    public void aLostConnectionIsBroadcast() {
        openSession();
        List<Intent> broadcasts = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(AmbaSession.ACTION_DISCONNECT), Context.RECEIVER_EXPORTED);
        // Gives the session a context to send the broadcast from.
        session.setContext(app);
        camera.dropConnections();
        await("broadcast", () -> broadcasts.size() == 1);

        Recorder h = new Recorder();
        // After the drop, a new session must work on a fresh link.
        openSession();
        session.sendParamRequest(h, 13, null, null);
        await("new link", () -> h.reply(13) != null);
        assertEquals(0, h.reply(13).optInt("rval"));
    }

    @Test
    public void anInterruptedDownloadFailsAndLeavesNoFile() {
        openSession();
        // The download takes the camera path with "C:" replaced by "/tmp/SD0", e.g.
        // "/tmp/SD0/VIDEO/100MEDIA/AMBA0001AA.MP4".
        String video = camera.addVideo(2).replace("C:", "/tmp/SD0");
        File local = new File(AmbaSession.videoFileDir, "interrupted.MP4");
        // Cuts the transfer at half the AA file's length.
        camera.breakTransferAfter(camera.fileBytes("C:/VIDEO/100MEDIA/AMBA0001AA.MP4").length / 2);
        Recorder h = new Recorder();
        session.sendFileListRequest(h, 1285, video, null, local.getPath(), 0, 0);
        // A failed transfer must report 10002 and 10003 and never 10001. It must delete the
        // partial file and clear the downloading flag.
        await("failure", () -> h.got.stream().anyMatch(m -> m.what == 10002));
        assertTrue(h.got.stream().anyMatch(m -> m.what == 10003));
        assertFalse(h.got.stream().anyMatch(m -> m.what == 10001));
        assertFalse(local.exists());
        assertFalse(session.downloading);

        Recorder again = new Recorder();
        // Retrying to the same local path must deliver the whole file.
        session.sendFileListRequest(again, 1285, video, null, local.getPath(), 0, 0);
        await("retry", () -> again.got.stream().anyMatch(m -> m.what == 10001));
        assertEquals(camera.fileBytes("C:/VIDEO/100MEDIA/AMBA0001AA.MP4").length, local.length());
    }
}
