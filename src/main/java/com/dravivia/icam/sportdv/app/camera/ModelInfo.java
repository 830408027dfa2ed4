package com.dravivia.icam.sportdv.app.camera;

import com.lannotix.wificam.customer.ICatchWificamControl;

/** Model name and firmware version of the connected camera; null when none is connected. */
public class ModelInfo {
    public String getModelName() {
        ICatchWificamControl c = CameraConnector.getControl();
        return c == null ? null : c.getCameraProductName();
    }

    public String getFirmwareVersion() {
        ICatchWificamControl c = CameraConnector.getControl();
        return c == null ? null : c.getCameraFirmwareVersion();
    }
}
