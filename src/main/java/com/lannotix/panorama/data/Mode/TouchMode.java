/*
 * Touch state of the panorama view: none, drag or zoom.
 */
package com.lannotix.panorama.data.Mode;

public enum TouchMode {
    NONE, DRAG, ZOOM
}
