/*
 * Drives one PlaybackControl's panorama playback in a fixed order. start initialises the renderer
 * once with the current stream mode, then plays the file over the camera session; stop ends play
 * and release frees the renderer. Two flags record what has happened, so stop and release do
 * nothing when there is nothing to undo. The stream mode only takes effect if it is set before the
 * first start, because the renderer is not rebuilt later.
 */
package stream;

import com.evsalor.pancam.customer.ICatchPancamVideoPlayback;
import com.evsalor.pancam.customer.exception.IchGLAndroidVersionNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchListenerExistsException;

import app.camera.data.EventPayload;
import app.logging.FileLogger;
import camera.DeviceSession;
import camera.PlaybackControl;
import listener.ProgressListener;

/**
 * Streams a camera video into the panorama SDK's video renderer: sets the renderer up, plays the
 * file from the camera, and stops and releases it again.
 */
public class PlaybackStreamer {
    private static final String TAG = "PlaybackStreamer";
    private final PlaybackControl control;
    private int streamMode = 1;
    private int width;
    private int height;
    private ProgressListener progressListener;
    private boolean rendererReady;
    private boolean playing;

    public PlaybackStreamer(PlaybackControl control) {
        this.control = control;
    }

    /** The renderer kind used when the renderer is set up. */
    public void setStreamMode(int mode) {
        this.streamMode = mode;
    }

    /**
     * The size is only written to start's log line; it is not passed to the player.
     */
    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** Plays the file; false when the camera or the renderer refuses it. */
    public boolean start(EventPayload file, boolean isMirror, boolean isEnableEffect) throws IchGLFormatNotSupportedException {
        ICatchPancamVideoPlayback playback = control.getPlayback();
        if (playback == null || control.getCameraSession() == null) {
            FileLogger.logError(TAG, "no panorama session to play in");
            return false;
        }
        // The renderer is initialised once per streamer; later starts reuse it until release
        // clears the flag.
        if (!rendererReady) {
            control.setRenderer(playback.init(streamMode));
            rendererReady = true;
        }
        try {
            playing = playback.play(control.getCameraSession(), DeviceSession.toFile(file), isMirror, isEnableEffect);
        } catch (IchInvalidSessionException | IchListenerExistsException | IchGLAndroidVersionNotSupportedException
                | IchGLStreamingInitFailedException e) {
            FileLogger.logError(TAG, "play failed: " + e);
            // Any of the four caught exceptions counts as a refused play;
            // IchGLFormatNotSupportedException is not caught and reaches the caller.
            playing = false;
        }
        FileLogger.logInfo(TAG, "play " + file.getFileName() + " at " + width + "x" + height + ": " + playing);
        return playing;
    }

    public void stop() {
        if (playing) {
            // Only the playing flag is reset; the renderer stays ready for the next start.
            control.getPlayback().stop();
            playing = false;
        }
    }

    public void release() {
        if (rendererReady) {
            control.getPlayback().release();
            rendererReady = false;
        }
    }
}
