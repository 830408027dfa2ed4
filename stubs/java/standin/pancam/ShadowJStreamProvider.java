// Stand-in for the stream-provider natives of the pancam library (JStreamProvider): the video
// format and frames (JPEG) of the session's camera (PancamCamera); the camera has no audio.
package standin.pancam;

import com.evsalor.pancam.core.jni.JStreamProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Base64;

@Implements(JStreamProvider.class)
public class ShadowJStreamProvider {

    @Implementation
    protected static String containsAudioStream(int providerId) {
        return PancamNative.sessionOfHandle(providerId) == null ? PancamNative.err(PancamNative.INVALID_ARGUMENT) : PancamNative.ok(false);
    }

    @Implementation
    protected static String containsVideoStream(int providerId) {
        PancamNative.Session s = PancamNative.sessionOfHandle(providerId);
        return s == null ? PancamNative.err(PancamNative.INVALID_ARGUMENT) : PancamNative.ok(s.previewing);
    }

    @Implementation
    protected static String getVideoFormat(int providerId) {
        PancamNative.Session s = PancamNative.sessionOfHandle(providerId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_ARGUMENT);
        }
        try {
            return PancamNative.ok(PancamNative.ask(s, "FORMAT"));
        } catch (PancamNative.NativeError e) {
            return PancamNative.err(e.code);
        }
    }

    @Implementation
    protected static String getAudioFormat(int providerId) {
        return PancamNative.err(PancamNative.STREAM_NOT_SUPPORTED);
    }

    @Implementation
    protected static String getNextAudioFrame(int providerId, byte[] buffer) {
        return PancamNative.err(PancamNative.STREAM_NOT_SUPPORTED);
    }

    /** The frame lands in the buffer; the value gives its size and time. */
    @Implementation
    protected static String getNextVideoFrame(int providerId, byte[] buffer) {
        PancamNative.Session s = PancamNative.sessionOfHandle(providerId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_ARGUMENT);
        }
        try {
            String[] frame = PancamNative.ask(s, "FRAME").split(" ");
            byte[] jpeg = Base64.getDecoder().decode(frame[1]);
            if (buffer == null || buffer.length < jpeg.length) {
                return PancamNative.err(PancamNative.BUFFER_TOO_SMALL);
            }
            System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
            return PancamNative.ok(new JSONObject().put("frameSize", jpeg.length)
                    .put("presentationTime", Double.parseDouble(frame[0])));
        } catch (PancamNative.NativeError e) {
            return PancamNative.err(e.code);
        } catch (JSONException e) {
            return PancamNative.err(PancamNative.TRANSPORT_ERROR);
        }
    }

    @Implementation
    protected static String removeStreamProvider(int providerId) {
        return PancamNative.removeHandle(providerId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }
}
