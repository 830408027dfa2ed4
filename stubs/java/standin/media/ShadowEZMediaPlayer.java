/*
 * Stand-in for the native library "EZMediaPlayer" behind cn.sytalia.mediacodec.EZMediaPlayer (a
 * Robolectric shadow, listed in robolectric.properties): it opens the file set with setMovie,
 * reports its size and duration (µs) from the MP4's boxes, steps the played fraction to 1 on play,
 * honours pause/resume/stop, and completes. It decodes and renders nothing.
 */
package standin.media;

import android.view.Surface;

import cn.sytalia.mediacodec.EZMediaPlayer;
import cn.sytalia.mediacodec.EZMediaPlayerListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EZMediaPlayer.class, isInAndroidSdk = false)
public class ShadowEZMediaPlayer {
    private static long nextPointer = 1;

    public final Playback playback = new Playback();
    public Surface surface;
    private EZMediaPlayerListener listener;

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
    protected long docreate() {
        return nextPointer++;
    }

    @Implementation
    protected void dodestory() {
        playback.stop();
    }

    @Implementation
    protected void dosetSurface(Surface s) {
        surface = s;
    }

    @Implementation
    protected void dosetListener(EZMediaPlayerListener l) {
        listener = l;
    }

    @Implementation
    protected void dosetMovie(String path) {
        playback.setMovie(path);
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
        }
        return true;
    }

    @Implementation
    protected void docheckoutInfos() {
        if ((playback.prepared() || doperpare()) && listener != null) {
            listener.onCheckoutInfo(playback.width, playback.height, playback.durationUs);
        }
    }

    @Implementation
    protected void doplay() {
        if (!playback.prepared() && !doperpare()) {
            return;
        }
        playback.playBetween(0, -1, sink);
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
        playback.stop();
    }
}
