package com.lannotix.wificam.customer.type;

/**
 * The camera mode a preview runs in.
 */
public enum ICatchPreviewMode {
    ICH_STILL_PREVIEW_MODE,
    ICH_VIDEO_PREVIEW_MODE
}
