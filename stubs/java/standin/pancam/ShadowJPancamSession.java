// Stand-in for the session natives of the pancam library (JPancamSession), over PancamNative.
package standin.pancam;

import com.evsalor.pancam.core.jni.JPancamSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JPancamSession.class)
public class ShadowJPancamSession {

    @Implementation
    protected static String createSession() {
        return PancamNative.ok(PancamNative.newSession());
    }

    @Implementation
    protected static String deleteSession(int sessionId) {
        return PancamNative.remove(sessionId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_SESSION);
    }

    @Implementation
    protected static String destroySession(int sessionId) {
        return PancamNative.remove(sessionId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_SESSION);
    }

    @Implementation
    protected static String prepareSessionNET(int sessionId, String address, int cdpa, int cdpr, int cdpg, int cdpb,
                                              float xdpi, float ydpi) {
        return PancamNative.connect(sessionId, address);
    }

    /** No USB camera is attached to this machine. */
    @Implementation
    protected static String prepareSessionUVC(int sessionId, boolean enableSDVideo, int vid, int pid, int streamIndex,
                                              int cdpa, int cdpr, int cdpg, int cdpb, float xdpi, float ydpi) {
        if (PancamNative.session(sessionId) == null) {
            return PancamNative.err(PancamNative.INVALID_SESSION);
        }
        return PancamNative.err(PancamNative.NO_SUCH_DEVICE);
    }
}
