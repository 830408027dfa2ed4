/*
 * Wraps a panorama playback and its camera session so that screens can pause, resume and seek it
 * and read its length. The 360 view works only after setRenderer has handed over the GL renderer.
 */
package camera;

import com.evsalor.pancam.customer.ICatchIPancamGL;
import com.evsalor.pancam.customer.ICatchPancamVideoPlayback;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.type.ICatchGLPoint;
import com.lannotix.wificam.customer.ICatchWificamSession;

import app.logging.FileLogger;

/**
 * Control of a camera video played through the panorama SDK: pause, resume, seek, its length, and
 * the 360 view (drag rotation, gyroscope, zoom) of the renderer set up by PlaybackStreamer.
 */
public class PlaybackControl {
    private static final String TAG = "PlaybackControl";
    private final ICatchPancamVideoPlayback playback;
    private final ICatchWificamSession cameraSession;
    /**
     * Null until setRenderer runs; until then zoom, rotation and gyro calls return false.
     */
    private ICatchIPancamGL gl;

    public PlaybackControl(ICatchPancamVideoPlayback playback, ICatchWificamSession cameraSession) {
        this.playback = playback;
        this.cameraSession = cameraSession;
    }

    public ICatchPancamVideoPlayback getPlayback() {
        return playback;
    }

    public ICatchWificamSession getCameraSession() {
        return cameraSession;
    }

    public void setRenderer(ICatchIPancamGL gl) {
        this.gl = gl;
    }

    public boolean pause() {
        // With no playback this gives false instead of throwing; resume and seek do the same.
        return playback != null && playback.pause();
    }

    public boolean resume() {
        return playback != null && playback.resume();
    }

    public boolean seek(double position) {
        return playback != null && playback.seek(position);
    }

    /** The video's length in hundredths of a second, the seek bar's unit. */
    public int getVideoLength() {
        // The length is multiplied by 100 and truncated: 12.345 gives 1234.
        return playback == null ? 0 : (int) (playback.getLength() * 100);
    }

    public AudioController getAudioController() {
        // Each call makes a new controller over the same playback.
        return new AudioController(playback);
    }

    public boolean setZoom(float zoom) {
        return gl != null && gl.locate(zoom);
    }

    public boolean rotate(ICatchGLPoint begin, ICatchGLPoint end) {
        return gl != null && gl.rotate(begin, end);
    }

    public boolean applyGyroData(int rotation, float x, float y, float z, long timestamp) {
        if (gl == null) {
            return false;
        }
        try {
            return gl.rotate(rotation, x, y, z, timestamp);
        } catch (IchGLInvalidArgumentException e) {
            FileLogger.logError(TAG, "gyro rotate: " + e);
            return false;
        }
    }
}
