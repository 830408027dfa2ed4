package com.lannotix.wificam.customer.type;

/** Kind of a file on the camera's card. */
public enum ICatchFileType {
    ICH_TYPE_IMAGE,
    ICH_TYPE_VIDEO
}
