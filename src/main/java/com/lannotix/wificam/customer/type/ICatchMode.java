package com.lannotix.wificam.customer.type;

/** Camera modes the app asks the camera about. */
public enum ICatchMode {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    ICH_MODE_CAMERA,
    ICH_MODE_VIDEO,
    ICH_MODE_TIMELAPSE
}
