package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;

import app.camera.data.EventPayload;

/**
 * Playback contract for a recorded file described by an EventPayload. Like preview it extends the
 * render interface. Pause, resume, seek and stop report success only as a boolean, so a caller
 * that ignores the result cannot tell a stream that never started from one that did.
 */
public interface ICatchIPancamVideoPlayback extends ICatchIPancamRender {
    /**
     * Start video playback.
     *
     * @param file            EventPayload.
     * @param disableAudio    "false" to enable and play audio stream, "true" to disable(mute) audio stream.
     * @param muteAfterPause  "false" to keep play audio stream when pause, "true" to mute audio stream when pause.
     * @return "true" or "false"
     * @throws IchStreamNotSupportException  Stream unsupported.
     */
    boolean play(EventPayload file, boolean disableAudio, boolean muteAfterPause) throws IchStreamNotSupportException;

    /**
     * Start video playback.
     *
     * @param file            EventPayload.
     * @param disableAudio    "false" to enable and play audio stream, "true" to disable(mute) audio stream.
     * @param muteAfterPause  "false" to keep play audio stream when pause, "true" to mute audio stream when pause.
     * @param timeOffset      Time offset to seek.
     * @return "true" or "false"
     * @throws IchStreamNotSupportException  Stream unsupported.
     */
    boolean play(EventPayload file, boolean disableAudio, boolean muteAfterPause, double timeOffset) throws IchStreamNotSupportException;

    /**
     * Pause video playback.
     *
     * @return "true" or "false"
     */
    boolean pause();

    /**
     * Resume video playback.
     *
     * @return "true" or "false"
     */
    boolean resume();

    /**
     * Seek video playback.
     *
     * @param timeOffset Time offset to seek.
     * @return "true" or "false"
     */
    boolean seek(double timeOffset);

    /**
     * Stop video playback.
     *
     * @return "true" or "false"
     */
    boolean stop();

    /**
     * Get video playback length.
     * @return length time.
     */
    double getLength();

    /**
     * Stabilization interface for the playback stream. It declares IchStreamNotRunningException,
     * so ask for it only while playback is running.
     */
    ICatchIStreamStablization getStreamStablization() throws IchStreamNotRunningException;

    /**
     * Get stream control interface.
     *
     * @return control interface.
     * @throws IchStreamNotRunningException  Stream not running.
     */
    ICatchIStreamControl getStreamControl() throws IchStreamNotRunningException;
}
