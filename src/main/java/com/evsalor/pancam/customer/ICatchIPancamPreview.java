package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import app.camera.data.PreviewParam;

/**
 * Preview contract for a live camera stream. It is layered on the render interface, so drawing is
 * handled there and this type only drives the stream. The short start overloads all point to the
 * five-argument form, and the stream accessors say they throw when no stream is running, so call
 * them only after a successful start.
 */
public interface ICatchIPancamPreview extends ICatchIPancamRender {
    /**
     * Start live preview.
     *
     * @param para Preview parameter.
     * @return "true" or "false"
     * @throws IchInvalidArgumentException     Invalid argument.
     * @throws IchStreamNotSupportException    Preview stream unsupported.
     * @see #start(PreviewParam, boolean, int, boolean, boolean)
     */
    boolean start(PreviewParam para) throws IchInvalidArgumentException, IchStreamNotSupportException;

    /**
     * Start live preview.
     *
     * @param para         Preview parameter.
     * @param disableAudio "false" to enable and play audio stream, "true" to disable(mute) audio stream.
     * @return "true" or "false"
     * @throws IchInvalidArgumentException  Invalid argument.
     * @throws IchStreamNotSupportException Preview stream unsupported.
     * @see #start(PreviewParam, boolean, int, boolean, boolean)
     */
    boolean start(PreviewParam para, boolean disableAudio) throws IchInvalidArgumentException, IchStreamNotSupportException;


    /**
     * Start live preview.
     *
     * @param para         Preview parameter.
     * @param disableAudio "false" to enable and play audio stream, "true" to disable(mute) audio stream.
     * @param previewDelay preview delay
     * @return "true" or "false"
     * @see #start(PreviewParam, boolean, int, boolean, boolean)
     */
    boolean start(PreviewParam para, boolean disableAudio, int previewDelay) throws IchInvalidArgumentException, IchStreamNotSupportException;


    /**
     * Start live preview.
     *
     * @param para            Preview parameter.
     * @param disableAudio    "false" to enable and play audio stream, "true" to disable(mute) audio stream.
     * @param previewDelay    preview delay
     * @param viewHandleFlip1 flip flag for the first view.
     * @param viewHandleFlip2 flip flag for the second view.
     * @return "true" or "false"
     * @throws IchInvalidArgumentException  Invalid argument.
     * @throws IchStreamNotSupportException Preview stream unsupported.
     */
    boolean start(PreviewParam para, boolean disableAudio, int previewDelay, boolean viewHandleFlip1, boolean viewHandleFlip2) throws IchInvalidArgumentException, IchStreamNotSupportException;

    /**
     * Stop live preview.
     *
     * @return "true" or "false"
     * @see #stop(int)
     */
    boolean stop();

    /**
     * Stop live preview.
     *
     * @param timeout Request timeout value.
     * @return "true" or "false"
     * @throws IchTransportException Connect transport error.
     * @see #stop()
     */
    boolean stop(int timeout) throws IchTransportException;


    /**
     * Get stabilization control interface.
     *
     * @return stabilization interface.
     * @throws IchStreamNotRunningException  Stream not running.
     */
    ICatchIStreamStablization getStreamStablization() throws IchStreamNotRunningException;

    /**
     * Get stream publish interface.
     *
     * @return publish interface.
     * @throws IchStreamNotRunningException  Stream not running.
     */
    ICatchIStreamPublish getStreamPublish() throws IchStreamNotRunningException;

    /**
     * Get stream control interface.
     *
     * @return control interface.
     * @throws IchStreamNotRunningException  Stream not running.
     */
    ICatchIStreamControl getStreamControl() throws IchStreamNotRunningException;
}
