// Stand-in for the still-image renderer natives of the pancam library (JPancamImage): renderers
// of prepared sessions, image updates checked for size; nothing is drawn.
package standin.pancam;

import android.view.Surface;

import com.evsalor.pancam.core.jni.JPancamImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JPancamImage.class)
public class ShadowJPancamImage {

    @Implementation
    protected static String init(int sessionId, int flag) {
        PancamNative.Session s = PancamNative.prepared(sessionId);
        return s == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(PancamNative.newRenderer(s));
    }

    @Implementation
    protected static String release(int sessionId, int glId) {
        PancamNative.Session s = PancamNative.prepared(sessionId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        return s.renderers.remove(glId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }

    @Implementation
    protected static String clear(int sessionId) {
        return PancamNative.prepared(sessionId) == null ? PancamNative.err(PancamNative.INVALID_SESSION) : PancamNative.ok(true);
    }

    @Implementation
    protected static String setSurface(int sessionId, int streamId, Surface surface) {
        return ShadowJPancamVideoPlayback.surface(sessionId, surface);
    }

    @Implementation
    protected static String removeSurface(int sessionId, int streamId, Surface surface) {
        return ShadowJPancamVideoPlayback.surface(sessionId, surface);
    }

    @Implementation
    protected static String update(int sessionId, int width, int height, byte[] buffer, int length) {
        if (PancamNative.prepared(sessionId) == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        boolean valid = width > 0 && height > 0 && buffer != null && length == width * height * 4 && buffer.length >= length;
        return valid ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }
}
