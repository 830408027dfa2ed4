/*
 * Stand-in support (not the product's code): the clock of the native players' stand-ins. It
 * opens the file it is given (Mp4Info), then steps the position through the played range on the
 * main looper, 100 ms of media per 100 ms, reporting the fraction played; it renders and plays no
 * sound. States follow the native codes: 0 inited, 1 prepared, 2 playing, 3 paused, 5 stopped.
 * An rtsp:// address is a camera's live stream: it opens with the size its W and H parameters ask
 * for and no length, and plays until it is paused or stopped; unless a camera stand-in maps the
 * address to a clip on its card (rtspClips), which then plays like a file, or serves it as a stream
 * (rtspStreams): then it opens with the size of the camera's first frame (H.264, read by jcodec),
 * counts the frames it takes while it plays, and where no frame comes it fails, or ends, as a dead
 * stream would.
 */
package standin.media;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.Size;

public final class Playback {
    public interface Sink {
        void progress(float fraction);

        void end();
    }

    public static final long STEP_US = 100_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    public String path;
    public volatile int state;
    public int width, height;
    public long durationUs;
    public String mime;
    public String error;
    public boolean live;
    public long fromUs, toUs, positionUs;
    private Sink sink;
    /** Set by a camera stand-in: the local copy of the clip an rtsp:// address streams, or null. */
    public static volatile java.util.function.Function<String, String> rtspClips;
    /** Set by a camera stand-in: its live stream at an rtsp:// address, a frame per call (null: none came), or null for others. */
    public static volatile java.util.function.Function<String, Supplier<byte[]>> rtspStreams;
    /** Frames taken from the camera's stream. */
    public volatile long frames;
    private Supplier<byte[]> stream;
    private volatile Object pulling;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != 2) {
                return;
            }
            positionUs = Math.min(toUs, positionUs + STEP_US);
            float fraction = toUs > fromUs ? (positionUs - fromUs) / (float) (toUs - fromUs) : 1f;
            sink.progress(fraction);
            if (state != 2) {
                return;
            }
            if (positionUs >= toUs) {
                state = 5;
                sink.end();
            } else {
                handler.postDelayed(this, STEP_US / 1000);
            }
        }
    };

    public void setMovie(String path) {
        stop();
        this.path = path;
        state = 0;
    }

    /** Reads the file's facts; false (with error set) when it is missing or no MP4. */
    public boolean prepare() {
        live = path != null && path.startsWith("rtsp://");
        String clip = live && rtspClips != null ? rtspClips.apply(path) : null;
        stream = live && clip == null && rtspStreams != null ? rtspStreams.apply(path) : null;
        byte[] first = stream == null ? null : stream.get();
        if (stream != null && first == null) {
            error = "no stream at " + path;
            return false;
        }
        if (live && clip == null) {
            android.net.Uri uri = android.net.Uri.parse(path);
            Size size = first == null ? null : new H264Decoder().getCodecMeta(ByteBuffer.wrap(first)).getSize();
            width = size != null ? size.getWidth() : parseInt(uri.getQueryParameter("W"));
            height = size != null ? size.getHeight() : parseInt(uri.getQueryParameter("H"));
            durationUs = 0;
            mime = "video/avc";
            error = null;
            state = 1;
            return true;
        }
        try {
            Mp4Info info = Mp4Info.read(clip != null ? clip : path);
            live = false;
            width = info.width;
            height = info.height;
            durationUs = info.durationUs;
            mime = info.videoMime != null ? info.videoMime : "video/avc";
            error = null;
            state = 1;
            return true;
        } catch (IOException e) {
            error = e.getMessage();
            return false;
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean prepared() {
        return state != 0;
    }

    public void playBetween(long fromUs, long toUs, Sink sink) {
        handler.removeCallbacks(tick);
        this.fromUs = Math.max(0, Math.min(fromUs, durationUs));
        this.toUs = Math.max(this.fromUs, Math.min(toUs <= 0 ? durationUs : toUs, durationUs));
        this.positionUs = this.fromUs;
        this.sink = sink;
        state = 2;
        if (!live) {
            handler.postDelayed(tick, STEP_US / 1000);
        }
        pull();
    }

    /** Takes the camera's frames while the stream plays; when none comes, the playback ends. */
    private void pull() {
        final Supplier<byte[]> s = stream;
        final Object run = new Object();
        pulling = run;
        if (s == null) {
            return;
        }
        Thread t = new Thread(() -> {
            while (pulling == run) {
                byte[] frame;
                try {
                    frame = s.get();
                } catch (IllegalStateException e) {
                    return; // the camera stand-in was reset under a player left running: nothing to tell
                }
                if (frame == null) {
                    handler.post(() -> {
                        if (pulling == run) {
                            pulling = null;
                            state = 5;
                            sink.end();
                        }
                    });
                    return;
                }
                frames++;
            }
        }, "rtsp");
        t.setDaemon(true);
        t.start();
    }

    public boolean pause() {
        if (state != 2) {
            return false;
        }
        handler.removeCallbacks(tick);
        pulling = null;
        state = 3;
        return true;
    }

    public boolean resume() {
        if (state != 3) {
            return false;
        }
        state = 2;
        if (!live) {
            handler.postDelayed(tick, STEP_US / 1000);
        }
        pull();
        return true;
    }

    /** Stops a playing or paused range; true if one was running. */
    public boolean stop() {
        handler.removeCallbacks(tick);
        pulling = null;
        boolean running = state == 2 || state == 3;
        if (state != 0) {
            state = 5;
        }
        return running;
    }

    public boolean seek(long us) {
        if (state == 0) {
            return false;
        }
        positionUs = Math.max(0, Math.min(us, durationUs));
        return true;
    }
}
