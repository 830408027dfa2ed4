package control;

import com.evsalor.pancam.customer.ICatchPancamSession;

/**
 * The panorama session's live preview control; built by PanoramaSessionManager once the session is prepared.
 */
public class PreviewControl {
    private final ICatchPancamSession session;

    /**
     * Fixed at construction, so there is one control per session.
     */
    public PreviewControl(ICatchPancamSession session) {
        this.session = session;
    }
}
