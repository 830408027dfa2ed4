/*
 * Playback state of a video: idle, paused or playing.
 */
package com.lannotix.panorama.data.Mode;

public enum VideoPbMode {
    MODE_VIDEO_IDLE, MODE_VIDEO_PAUSE, MODE_VIDEO_PLAY
}
