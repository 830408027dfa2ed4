/*
 * Stand-in for the native libraries (ffmpeg + "EZMediaPlayer") behind
 * cn.sytalia.mediacodec.EZMoviePlayer (a Robolectric shadow, listed in robolectric.properties): it
 * opens the file set with setMovie, reports width, height and duration (µs) from the MP4's boxes,
 * plays the whole file or a range (playBetween, in seconds) stepping the fraction of the range to
 * 1, honours pause/resume/seek/stop/shutdown, and completes. It decodes and renders nothing.
 */
package standin.media;

import android.view.Surface;

import cn.sytalia.mediacodec.EZMoviePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EZMoviePlayer.class, isInAndroidSdk = false)
public class ShadowEZMoviePlayer {
    private static long nextPointer = 1;

    public final Playback playback = new Playback();
    public Surface surface;
    private EZMoviePlayer.Listener listener;
    private EZMoviePlayer.onStartListener startListener;
    private EZMoviePlayer.onCompleteListener completeListener;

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
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    };

    @Implementation
    protected long docreate() {
        return nextPointer++;
    }

    @Implementation
    protected void dodestory() {
        playback.stop();
    }

    @Implementation
    protected int dogetState() {
        return playback.state;
    }

    @Implementation
    protected void dosetListener(EZMoviePlayer.Listener l) {
        listener = l;
    }

    @Implementation
    protected void dosetMovie(String path) {
        playback.setMovie(path);
    }

    @Implementation
    protected void dosetSurface(Surface s) {
        surface = s;
    }

    @Implementation
    protected void dosetCoder(boolean soft) {
    }

    @Implementation
    protected void doDisableAudio(boolean disable) {
    }

    @Implementation
    protected boolean doperpare() {
        if (!playback.prepare()) {
            if (listener != null) {
                listener.onError(-1, playback.error);
            }
            return false;
        }
        if (listener != null) {
            listener.onPerpare();
            listener.onCheckoutInfo(playback.width, playback.height, playback.durationUs);
        }
        return true;
    }

    private void start(long fromUs, long toUs) {
        if (!playback.prepared() && !doperpare()) {
            return;
        }
        playback.playBetween(fromUs, toUs, sink);
        if (listener != null) {
            listener.onStart();
        }
        if (startListener != null) {
            startListener.onStart();
        }
    }

    @Implementation
    protected void doplay() {
        if (playback.state == 2 || playback.state == 3) {
            return;
        }
        start(0, -1);
    }

    @Implementation
    protected void doplayBetween(float from, float to) {
        start((long) (from * 1000000L), (long) (to * 1000000L));
    }

    @Implementation
    protected void dopause() {
        playback.pause();
    }

    @Implementation
    protected void doresume() {
        playback.resume();
    }

    @Implementation
    protected void dostop() {
        if (!playback.stop()) {
            return;
        }
        if (listener != null) {
            listener.onStop();
        }
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    @Implementation
    protected void dorewind() {
        playback.seek(playback.fromUs);
    }

    /** A negative time only asks for the current frame to be shown: nothing to do here. */
    @Implementation
    protected boolean doseekTo(float pos) {
        if (pos < 0) {
            return playback.prepared();
        }
        return playback.seek((long) (pos * 1000000L));
    }

    @Implementation
    protected void doshutdown() {
        playback.setMovie(playback.path);
    }

    @Implementation
    protected void dosetOnStartListener(EZMoviePlayer.onStartListener l) {
        startListener = l;
    }

    @Implementation
    protected void dosetOnCompleteListener(EZMoviePlayer.onCompleteListener l) {
        completeListener = l;
    }
}
