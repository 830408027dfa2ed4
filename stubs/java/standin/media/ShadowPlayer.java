/*
 * Stand-in for the native library "EZ360Cam" behind cn.sytalia.Media.Player (a Robolectric shadow,
 * listed in robolectric.properties): it opens the file set with setMovie, reports its format
 * (MediaFormat with Float "durationUs", "width", "height", "mime") from the MP4's boxes, steps the
 * progress fraction to the end on play, honours pause/resume/stop, and completes. It decodes and
 * renders nothing.
 */
package standin.media;

import android.media.MediaFormat;

import cn.sytalia.Media.Player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(value = Player.class, isInAndroidSdk = false)
public class ShadowPlayer {
    private static long nextPointer = 1;

    public final Playback playback = new Playback();
    private Player.Listener listener;
    private Player.onPlayListener playListener;
    private Player.onStopListener stopListener;
    private Player.onSampleDataLisener sampleListener;

    private final Playback.Sink sink = new Playback.Sink() {
        @Override
        public void progress(float fraction) {
            if (listener != null) {
                listener.onPlaying(fraction);
            }
        }

        @Override
        public void end() {
            if (listener != null) {
                listener.onComplete();
            }
        }
    };

    @Implementation
    protected long create() {
        return nextPointer++;
    }

    @Implementation
    protected void destory() {
        playback.stop();
    }

    @Implementation
    protected void setListener(Player.Listener l) {
        listener = l;
    }

    @Implementation
    protected void enableSoftDecoder(boolean enabled) {
    }

    @Implementation
    protected void setMovie(String path) {
        playback.setMovie(path);
    }

    @Implementation
    protected void setCacheSize(int size) {
    }

    @Implementation
    protected void setTransport(String transport) {
    }

    @Implementation
    protected void setAudioSampleRate(int sampleRate) {
    }

    @Implementation
    protected int state() {
        return playback.state;
    }

    @Implementation
    protected void play() {
        if (playback.state == 2 || playback.state == 3) {
            return;
        }
        if (!playback.prepare()) {
            if (listener != null) {
                listener.onError(-1, playback.error);
            }
            return;
        }
        if (listener != null) {
            listener.onPerpare();
            MediaFormat format = MediaFormat.createVideoFormat(playback.mime, playback.width, playback.height);
            format.setFloat(MediaFormat.KEY_DURATION, playback.durationUs);
            ArrayList<Object> infos = new ArrayList<>();
            infos.add(format);
            listener.onCheckoutInfo(infos);
            listener.onPlay();
        }
        if (playListener != null) {
            playListener.onPlay();
        }
        playback.playBetween(0, playback.durationUs, sink);
    }

    @Implementation
    protected void setOnPlayListener(Player.onPlayListener l) {
        playListener = l;
    }

    @Implementation
    protected void pause() {
        playback.pause();
    }

    @Implementation
    protected void resume() {
        playback.resume();
    }

    /** Stopping ends the playback: the listener hears onStop, then onComplete. */
    @Implementation
    protected void stop() {
        if (playback.state == 5) {
            return;
        }
        playback.stop();
        if (listener != null) {
            listener.onStop();
        }
        if (stopListener != null) {
            stopListener.onStop();
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Implementation
    protected void setOnStopListener(Player.onStopListener l) {
        stopListener = l;
    }

    @Implementation
    protected void startCapture(Player.onSampleDataLisener l) {
        sampleListener = l;
    }

    @Implementation
    protected void stopCapture() {
        sampleListener = null;
    }
}
