// Stand-in for the live preview natives of the pancam library (JPancamPreview): the preview is
// started and stopped on the session's camera (PancamCamera); rendering draws nothing.
package standin.pancam;

import com.evsalor.pancam.core.jni.JPancamPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JPancamPreview.class)
public class ShadowJPancamPreview {

    @Implementation
    protected static String start(int sessionId, String savePath, boolean dumpTS, int sourceType,
                                  boolean startRecording, boolean recordingWithAudio) {
        PancamNative.Session s = PancamNative.prepared(sessionId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        String answer = PancamNative.command(s, "PREVIEW START " + sourceType);
        s.previewing = answer.equals(PancamNative.ok(true));
        return answer;
    }

    @Implementation
    protected static String stop(int sessionId) {
        PancamNative.Session s = PancamNative.prepared(sessionId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        s.previewing = false;
        return PancamNative.command(s, "PREVIEW STOP");
    }

    /** SCSI streams are USB only. */
    @Implementation
    protected static String stopScsiStream(int sessionId, int streamIndex) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION)
                : PancamNative.err(PancamNative.NOT_SUPPORTED);
    }

    @Implementation
    protected static String enableGLRender(int sessionId, int renderType) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(0);
    }

    @Implementation
    protected static String enableRender(int sessionId, int previewMode) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(true);
    }

    @Implementation
    protected static String disableRender(int sessionId) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(0);
    }

    @Implementation
    protected static String setPreviewParam(int sessionId, int paramType, boolean enable) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(true);
    }

    @Implementation
    protected static String getStreamControl(int sessionId) {
        return streamHandle(sessionId);
    }

    @Implementation
    protected static String getStreamPublish(int sessionId) {
        return streamHandle(sessionId);
    }

    @Implementation
    protected static String getStreamStablization(int sessionId) {
        return streamHandle(sessionId);
    }

    private static String streamHandle(int sessionId) {
        PancamNative.Session s = PancamNative.prepared(sessionId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        if (!s.previewing) {
            return PancamNative.err(PancamNative.STREAM_NOT_RUNNING);
        }
        return PancamNative.ok(PancamNative.newHandle(sessionId));
    }
}
