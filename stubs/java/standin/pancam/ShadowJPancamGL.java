// Stand-in for the renderer view natives of the pancam library (JPancamGL): a call on a known
// renderer of a prepared session succeeds; nothing is drawn. The last change of view it took is
// kept for a test to read.
package standin.pancam;

import com.evsalor.pancam.core.jni.JPancamGL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JPancamGL.class)
public class ShadowJPancamGL {
    /** The last drag rotation ("rotate x,y to x,y") or distance ("locate d") a renderer took. */
    public static volatile String lastViewChange = "";

    private static String viewChange(String answer, String change) {
        if (answer.equals(PancamNative.ok(true))) {
            lastViewChange = change;
        }
        return answer;
    }

    static String onRenderer(int sessionId, int glId) {
        PancamNative.Session s = PancamNative.prepared(sessionId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        return s.renderers.contains(glId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }

    @Implementation
    protected static String clearFormat(int sessionId, int glId) {
        return onRenderer(sessionId, glId);
    }

    @Implementation
    protected static String locate(int sessionId, int glId, float distance) {
        return viewChange(onRenderer(sessionId, glId), "locate " + distance);
    }

    @Implementation
    protected static String rotate(int sessionId, int glId, int mode, float arg1, float arg2, float arg3, long time) {
        return onRenderer(sessionId, glId);
    }

    @Implementation
    protected static String rotate(int sessionId, int glId, float beginX, float beginY, float endX, float endY) {
        return viewChange(onRenderer(sessionId, glId), "rotate " + beginX + "," + beginY + " to " + endX + "," + endY);
    }

    @Implementation
    protected static String scale(int sessionId, int glId, float x, float y) {
        return onRenderer(sessionId, glId);
    }

    @Implementation
    protected static String setFormat(int sessionId, int glId, int format) {
        return onRenderer(sessionId, glId);
    }
}
