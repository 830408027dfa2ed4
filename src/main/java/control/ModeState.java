/*
 * Answers whether the camera is recording or running a still or video time-lapse by asking
 * CameraConnector's control on each call; with no control every query returns false, so callers
 * cannot tell "not connected" from "off".
 */
package control;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;

/** What the connected camera is doing right now. */
public class ModeState {
    public boolean isMovieRecording() {
        ICatchWificamControl c = CameraConnector.getControl();
        return c != null && c.isMovieRecording();
    }

    public boolean isVideoRecording() {
        return isMovieRecording();
    }

    public boolean isTimeLapseVideoOn() {
        ICatchWificamControl c = CameraConnector.getControl();
        return c != null && c.isTimeLapseVideoOn();
    }

    public boolean isTimeLapseStillOn() {
        ICatchWificamControl c = CameraConnector.getControl();
        return c != null && c.isTimeLapseStillOn();
    }
}
