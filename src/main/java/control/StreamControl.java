package control;

import com.evsalor.pancam.customer.ICatchPancamSession;

/**
 * The panorama session's stream control; built by PanoramaSessionManager once the session is prepared.
 */
public class StreamControl {
    private final ICatchPancamSession session;

    /**
     * Fixed at construction, so there is one control per session.
     */
    public StreamControl(ICatchPancamSession session) {
        this.session = session;
    }
}
