/*
 * Checks the panorama session layer against a camera started by PancamCamera.start() before each
 * test: the manager opening and closing a session, a prepared session's preview, stream and image
 * calls, the failure when the camera's port refuses connections, and how native JSON answers
 * become values or typed exceptions. PancamCamera.getPreviewMode() reports the mode the camera is
 * currently in.
 */
package pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.customer.ICatchIPancamImage;
import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import app.camera.data.DataBuffer;
import app.camera.data.PreviewParam;
import app.camera.transport.IpTransport;
import panorama.PanoramaSession;
import panorama.PanoramaSessionManager;
import standin.pancam.PancamCamera;

@RunWith(RobolectricTestRunner.class)
public class PanoramaSessionTest {

    @Before
    public void camera() throws Exception {
        PancamCamera.start();
    }

    @Test
    public void managerOpensAndClosesSessionWithCamera() {
        PanoramaSessionManager manager = PanoramaSessionManager.getInstance();
        assertTrue(manager.createSession());
        assertNotNull(manager.getPreviewControl());
        assertNotNull(manager.getCaptureControl());
        assertNotNull(manager.getStreamControl());
        assertTrue(manager.destroySession());
        // destroySession returns false once nothing is open, so a second call reports that rather
        // than throwing.
        assertFalse("no session left to destroy", manager.destroySession());
    }

    @Test
    public void preparedSessionRunsPreviewAndImageThenRefusesAfterDestroy() throws Exception {
        PanoramaSession panorama = new PanoramaSession();
        // The address is read from the pancam.camera.address system property rather than written
        // here.
        assertTrue(panorama.prepareSession(new IpTransport(System.getProperty("pancam.camera.address"))));
        ICatchPancamSession session = panorama.getSession();

        ICatchIPancamPreview preview = session.getPreview();
        assertTrue(preview.start(new PreviewParam(2, null)));
        // Mode 2 requested through PreviewParam reaches the camera as its current mode.
        assertEquals(2, PancamCamera.getPreviewMode());
        ICatchIStreamControl control = preview.getStreamControl();
        assertEquals(2, control.getSupportedImageSize().size());
        // A 64 × 1024 = 65536-byte buffer fits a snapshot; the 16-byte one below does not, and
        // snapImage returns false rather than throwing.
        assertTrue(control.snapImage(new DataBuffer(64 * 1024), 0));
        assertFalse("snapshot larger than the buffer", control.snapImage(new DataBuffer(16), 0));
        assertTrue(preview.stop(1000));
        // The camera reports -1 once the preview is stopped.
        assertEquals(-1, PancamCamera.getPreviewMode());
        try {
            // Unsupported mode 7 is rejected with an exception, not with the false return
            // snapImage gives.
            preview.start(new PreviewParam(7, null));
            fail("the camera has no preview mode 7");
        } catch (IchStreamNotSupportException expected) {
        }
        try {
            preview.getStreamControl();
            fail("no preview runs");
        } catch (IchStreamNotRunningException expected) {
        }

        ICatchIPancamImage image = session.getImage();
        // Raw image data takes 4 bytes a pixel: 2 × 2 × 4 = 16 bytes is accepted, 8 bytes returns
        // false, and null throws.
        assertTrue(image.update(new ICatchGLImageRaw(2, 2, new byte[16])));
        assertFalse("4 bytes a pixel", image.update(new ICatchGLImageRaw(2, 2, new byte[8])));
        try {
            image.update((ICatchGLImageRaw) null);
            fail();
        } catch (IchGLInvalidArgumentException expected) {
        }
        // The delta of 0 demands a length of exactly 0.
        assertEquals(0, session.getVideoPlayback().getLength(), 0);

        assertTrue(panorama.destroySession());
        assertFalse("the native session is gone", panorama.destroySession());
    }

    @Test
    public void sessionNotPreparedWhenCameraRefusesConnection() throws Exception {
        String port = System.getProperty(PancamCamera.PORT_SETTING);
        // Binding port 0 gets a free port from the system; closing the socket at the end of this
        // block leaves that port with no listener, so the camera connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(PancamCamera.PORT_SETTING, String.valueOf(closed.getLocalPort()));
        }
        try {
            PanoramaSession panorama = new PanoramaSession();
            // The host is given literally, so only the port property steers the connection to the
            // closed port.
            assertFalse(panorama.prepareSession(new IpTransport("127.0.0.1")));
            assertNull("no preview without a prepared session", panorama.getSession().getPreview());
            assertFalse(PanoramaSessionManager.getInstance().createSession());
        } finally {
            // Restored in finally so the next tests reach the running camera even when an
            // assertion here fails.
            System.setProperty(PancamCamera.PORT_SETTING, port);
        }
    }

    @Test
    public void nativeAnswersParsedAndErrorCodesRaised() throws Exception {
        // An answer with code 0 yields its "value" field, as int or boolean.
        assertEquals(7, NativeValueExtractor.extractNativeIntValue("{\"code\":0,\"value\":7}"));
        assertTrue(NativeValueExtractor.extractNativeBoolValue("{\"code\":0,\"value\":true}"));
        assertRaises(IchInvalidSessionException.class, "{\"code\":-11}");
        assertRaises(IchStreamNotRunningException.class, "{\"code\":-92}");
        assertRaises(IchTransportException.class, "{\"code\":-207}");
        // Other negative codes, non-JSON text and null must raise plain Exception, not a subclass,
        // since assertRaises compares classes exactly.
        assertRaises(Exception.class, "{\"code\":-2}");
        assertRaises(Exception.class, "not an answer");
        assertRaises(Exception.class, null);
    }

    /**
     * Catching Exception lets fail()'s AssertionError, an Error, propagate, so a missing exception
     * still fails the test; the class check uses equals, so a subclass of the expected type fails
     * too.
     */
    private static void assertRaises(Class<? extends Exception> type, String answer) {
        try {
            NativeValueExtractor.extractNativeIntValue(answer);
            fail("no exception for " + answer);
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }
}
