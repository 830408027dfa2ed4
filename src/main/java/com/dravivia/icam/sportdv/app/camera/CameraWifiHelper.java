package com.dravivia.icam.sportdv.app.camera;

import com.lannotix.wificam.customer.ICatchWificamControl;

/**
 * Capture control of the connected camera: video recording, time-lapse and one zoom step. Every
 * call answers false when no camera is connected or the camera refuses.
 */
public class CameraWifiHelper {
    /** True when a camera session is open for the helper to work on. */
    public boolean initialize() {
        return control() != null;
    }

    private ICatchWificamControl control() {
        return CameraConnector.getControl();
    }

    public boolean startMovieRecord() {
        ICatchWificamControl c = control();
        return c != null && c.startMovieRecord();
    }

    public boolean stopMovieRecord() {
        ICatchWificamControl c = control();
        return c != null && c.stopMovieRecord();
    }

    public boolean startVideoCapture() {
        return startMovieRecord();
    }

    public boolean stopVideoCapture() {
        return stopMovieRecord();
    }

    public boolean startTimeLapse() {
        ICatchWificamControl c = control();
        return c != null && c.startTimeLapse();
    }

    public boolean stopTimeLapse() {
        ICatchWificamControl c = control();
        return c != null && c.stopTimeLapse();
    }

    public boolean zoomIn() {
        ICatchWificamControl c = control();
        return c != null && c.zoomIn();
    }

    public boolean zoomOut() {
        ICatchWificamControl c = control();
        return c != null && c.zoomOut();
    }
}
