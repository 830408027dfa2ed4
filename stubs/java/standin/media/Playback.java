/*
 * Stand-in support (not the product's code): the clock of the native players' stand-ins. It
 * opens the file it is given (Mp4Info), then steps the position through the played range on the
 * main looper, 100 ms of media per 100 ms, reporting the fraction played; it renders and plays no
 * sound. States follow the native codes: 0 inited, 1 prepared, 2 playing, 3 paused, 5 stopped.
 * An rtsp:// address is a camera's live stream: it opens with the size its W and H parameters ask
 * for and no length, and plays until it is paused or stopped.
 */
package standin.media;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public final class Playback {
    public interface Sink {
        void progress(float fraction);

        void end();
    }

    public static final long STEP_US = 100_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    public String path;
    public int state;
    public int width, height;
    public long durationUs;
    public String mime;
    public String error;
    public boolean live;
    public long fromUs, toUs, positionUs;
    private Sink sink;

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
        if (live) {
            android.net.Uri uri = android.net.Uri.parse(path);
            width = parseInt(uri.getQueryParameter("W"));
            height = parseInt(uri.getQueryParameter("H"));
            durationUs = 0;
            mime = "video/avc";
            error = null;
            state = 1;
            return true;
        }
        try {
            Mp4Info info = Mp4Info.read(path);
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
    }

    public boolean pause() {
        if (state != 2) {
            return false;
        }
        handler.removeCallbacks(tick);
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
        return true;
    }

    /** Stops a playing or paused range; true if one was running. */
    public boolean stop() {
        handler.removeCallbacks(tick);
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
