// Stand-in for the video renderer natives of the pancam library (JPancamVideoPlayback): the
// decoders' frames are checked for format and size and dropped; nothing is drawn.
package standin.pancam;

import android.view.Surface;

import com.evsalor.pancam.core.jni.JPancamVideoPlayback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JPancamVideoPlayback.class)
public class ShadowJPancamVideoPlayback {

    static String surface(int sessionId, Surface surface) {
        if (PancamNative.prepared(sessionId) == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        return surface == null ? PancamNative.err(PancamNative.INVALID_ARGUMENT) : PancamNative.ok(true);
    }

    @Implementation
    protected static String init(int sessionId, int flag) {
        return ShadowJPancamImage.init(sessionId, flag);
    }

    @Implementation
    protected static String release(int sessionId, int glId) {
        return ShadowJPancamImage.release(sessionId, glId);
    }

    @Implementation
    protected static String setSurface(int sessionId, int streamId, Surface surface) {
        return surface(sessionId, surface);
    }

    @Implementation
    protected static String removeSurface(int sessionId, int streamId, Surface surface) {
        return surface(sessionId, surface);
    }

    @Implementation
    protected static String stop(int sessionId) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(true);
    }

    /** Formats 34 (I420) and 35 (NV12). */
    @Implementation
    protected static String updateFormat(int sessionId, int width, int height, int format) {
        if (PancamNative.prepared(sessionId) == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        boolean valid = width > 0 && height > 0 && (format == 34 || format == 35);
        return valid ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }

    @Implementation
    protected static String updateFrameA(int sessionId, int width, int height, byte[] frame, int size) {
        if (PancamNative.prepared(sessionId) == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        boolean valid = width > 0 && height > 0 && frame != null && size > 0 && size <= frame.length;
        return valid ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }

    @Implementation
    protected static String updateFrameB(int sessionId, byte[] y, int ySize, byte[] u, int uSize, byte[] v, int vSize) {
        if (PancamNative.prepared(sessionId) == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        boolean valid = y != null && u != null && v != null && ySize > 0 && ySize <= y.length
                && uSize > 0 && uSize <= u.length && vSize > 0 && vSize <= v.length;
        return valid ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }
}
