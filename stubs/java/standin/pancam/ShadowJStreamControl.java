// Stand-in for the stream-control natives of the pancam library (JStreamControl): snapshot sizes
// and snapshots come from the session's camera (PancamCamera); a movie record writes the camera's
// JPEG frames one after another (motion JPEG) into the given file until it is stopped.
package standin.pancam;

import com.evsalor.pancam.core.jni.JStreamControl;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@Implements(JStreamControl.class)
public class ShadowJStreamControl {
    private static final Map<Integer, Recorder> recorders = new HashMap<>();

    /** Pulls the camera's frames into a file at the stream's frame rate. */
    private static final class Recorder extends Thread {
        private final PancamNative.Session session;
        private final OutputStream file;
        private volatile boolean running = true;
        private volatile int error;

        Recorder(PancamNative.Session session, OutputStream file) {
            super("pancam-recorder");
            setDaemon(true);
            this.session = session;
            this.file = file;
        }

        @Override
        public void run() {
            try {
                while (running) {
                    String[] frame = PancamNative.ask(session, "FRAME").split(" ");
                    file.write(Base64.getDecoder().decode(frame[1]));
                    Thread.sleep(1000 / 15);
                }
            } catch (PancamNative.NativeError e) {
                error = e.code;
            } catch (IOException e) {
                error = PancamNative.TRANSPORT_ERROR;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        int finish() throws InterruptedException, IOException {
            running = false;
            join();
            file.close();
            return error;
        }
    }

    @Implementation
    protected static String getSupportedImageSizes(int controlId) {
        PancamNative.Session s = PancamNative.sessionOfHandle(controlId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_ARGUMENT);
        }
        try {
            return PancamNative.ok(new JSONArray(PancamNative.ask(s, "SIZES").split(",")));
        } catch (PancamNative.NativeError e) {
            return PancamNative.err(e.code);
        } catch (org.json.JSONException e) {
            return PancamNative.err(PancamNative.TRANSPORT_ERROR);
        }
    }

    @Implementation
    protected static String setImageSize(int controlId, String imageSize) {
        PancamNative.Session s = PancamNative.sessionOfHandle(controlId);
        return s == null ? PancamNative.err(PancamNative.INVALID_ARGUMENT) : PancamNative.command(s, "SIZE " + imageSize);
    }

    /** The snapshot's JPEG bytes land in the buffer; the value is their count. */
    @Implementation
    protected static String snapImage(int controlId, byte[] buffer, boolean saveInFile, int origin) {
        PancamNative.Session s = PancamNative.sessionOfHandle(controlId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_ARGUMENT);
        }
        try {
            byte[] jpeg = Base64.getDecoder().decode(PancamNative.ask(s, "SNAP"));
            if (buffer == null || buffer.length < jpeg.length) {
                return PancamNative.err(PancamNative.BUFFER_TOO_SMALL);
            }
            System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
            return PancamNative.ok(jpeg.length);
        } catch (PancamNative.NativeError e) {
            return PancamNative.err(e.code);
        }
    }

    @Implementation
    protected static String startMovieRecord(int controlId, String fileName, boolean containAudio, boolean splitFiles) {
        PancamNative.Session s = PancamNative.sessionOfHandle(controlId);
        if (s == null) {
            return PancamNative.err(PancamNative.INVALID_ARGUMENT);
        }
        synchronized (recorders) {
            if (recorders.containsKey(controlId)) {
                return PancamNative.err(PancamNative.MUXER_ALREADY_STARTED);
            }
            try {
                Recorder recorder = new Recorder(s, new FileOutputStream(fileName));
                recorders.put(controlId, recorder);
                recorder.start();
            } catch (IOException e) {
                return PancamNative.err(PancamNative.OPEN_FAILED);
            }
        }
        return PancamNative.ok(true);
    }

    @Implementation
    protected static String stopMovieRecord(int controlId) {
        Recorder recorder;
        synchronized (recorders) {
            recorder = recorders.remove(controlId);
        }
        if (recorder == null) {
            return PancamNative.err(PancamNative.MUXER_NOT_STARTED);
        }
        try {
            int error = recorder.finish();
            return error == 0 ? PancamNative.ok(true) : PancamNative.err(error);
        } catch (InterruptedException | IOException e) {
            return PancamNative.err(PancamNative.TRANSPORT_ERROR);
        }
    }

    @Implementation
    protected static String addMovieRecordInfo(int controlId, String info) {
        synchronized (recorders) {
            return recorders.containsKey(controlId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.MUXER_NOT_STARTED);
        }
    }

    @Implementation
    protected static String enableAudio(int controlId) {
        return PancamNative.sessionOfHandle(controlId) == null ? PancamNative.err(PancamNative.INVALID_ARGUMENT) : PancamNative.ok(true);
    }

    @Implementation
    protected static String disableAudio(int controlId) {
        return PancamNative.sessionOfHandle(controlId) == null ? PancamNative.err(PancamNative.INVALID_ARGUMENT) : PancamNative.ok(true);
    }

    @Implementation
    protected static String removeStreamControl(int controlId) {
        stopMovieRecord(controlId);
        return PancamNative.removeHandle(controlId) ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }
}
