package com.lannotix.wificam.customer.type;

/** The kind of preview a stream is opened in. */
public enum ICatchPreviewMode {
    /**
     * The constant order fixes ordinal(). New modes go at the end to keep the existing values.
     */
    ICH_STILL_PREVIEW_MODE,
    ICH_VIDEO_PREVIEW_MODE
}
