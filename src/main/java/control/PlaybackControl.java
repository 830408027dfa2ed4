package control;

import com.evsalor.pancam.customer.ICatchPancamSession;

/**
 * The panorama session's capture (still image) control; built by PanoramaSessionManager once the session is prepared.
 */
public class PlaybackControl {
    /**
     * Fixed at construction, so there is one control per session.
     */
    private final ICatchPancamSession session;

    public PlaybackControl(ICatchPancamSession session) {
        this.session = session;
    }
}
