/*
 * Turns sound of the panorama SDK's playback stream on or off and returns the SDK's answer.
 */
package camera;

import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;

/**
 * Sound of the running playback stream.
 */
public class AudioController {
    private final ICatchIPancamVideoPlayback playback;

    public AudioController(ICatchIPancamVideoPlayback playback) {
        this.playback = playback;
    }

    public boolean enable() {
        // A stream that is not running gives false instead of an exception, so callers need only
        // check the result.
        try {
            return playback.getStreamControl().enableAudio();
        } catch (IchStreamNotRunningException e) {
            return false;
        }
    }

    public boolean disable() {
        try {
            return playback.getStreamControl().disableAudio();
        } catch (IchStreamNotRunningException e) {
            return false;
        }
    }
}
