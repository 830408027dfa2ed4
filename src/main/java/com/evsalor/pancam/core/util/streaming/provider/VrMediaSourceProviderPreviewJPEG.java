/*
 * Supplies live JPEG preview frames from a connected camera through the SDK's
 * ICatchWificamPreview, filling a caller-supplied ICatchFrameBuffer rather than a VrMediaFrame.
 * init starts the preview with the stored stream parameters and mode, getFrame fills the caller's
 * buffer with the next frame, and release stops the preview. Unlike the H.264 sources, it holds no
 * buffer of its own and checks no codec.
 */
package com.evsalor.pancam.core.util.streaming.provider;

import android.media.MediaFormat;

import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.streaming.VrMediaFrame;

public class VrMediaSourceProviderPreviewJPEG implements VrMediaSourceProvider {

    private ICatchWificamPreview preview;
    private ICatchStreamParam streamParam;
    private ICatchPreviewMode previewMode;

    public VrMediaSourceProviderPreviewJPEG(ICatchWificamPreview preview, ICatchStreamParam streamParam,
                                            ICatchPreviewMode previewMode) {
        this.preview = preview;
        this.streamParam = streamParam;
        this.previewMode = previewMode;
    }

    @Override
    public boolean frameAvailable() {
        // Always true; the stream's state only shows through getFrame.
        return true;
    }

    @Override
    public boolean getFrame(ICatchFrameBuffer buffer) throws IchTryAgainException {
        try {
            // A false from the SDK means no frame was filled, so no success is reported.
            if (!this.preview.getNextVideoFrame(buffer)) {
                return false;
            }
        } catch (IchTryAgainException e) {
            // The try-again condition reaches the caller for a retry; any other failure gives
            // false.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The frame stays in the caller's buffer; nothing is copied or converted here, so its
        // presentation time keeps the SDK's unit.
        VrLogger.logI("__frame_trace__", "extract " + buffer.getFrameSize() + " data, presentation: "
                + buffer.getPresentationTime());
        return true;
    }

    @Override
    public boolean getFrame(VrMediaFrame frame) {
        // The VrMediaFrame form is not served by this source and always returns false.
        return false;
    }

    @Override
    public MediaFormat getMediaFormat() {
        MediaFormat newFormat = null;
        ICatchVideoFormat videoFormat = null;
        try {
            // As in the H.264 sources, a null format yields no media format.
            videoFormat = this.preview.getVideoFormat();
            if (videoFormat == null) {
                return newFormat;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return newFormat;
        }
        // No codec check is made, so whatever format the SDK reports becomes a MediaFormat
        // carrying only its MIME type, width and height.
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getMineType());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getVideoW());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getVideoH());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getDurationUs());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getMaxInputSize());
        newFormat = MediaFormat.createVideoFormat(videoFormat.getMineType(), videoFormat.getVideoW(), videoFormat.getVideoH());

        return newFormat;
    }

    @Override
    public double getStreamingLength() {
        // fake a huge length.
        double playbackLength = Integer.MAX_VALUE;
        // Returns Integer.MAX_VALUE, 2147483647, on every call.
        return playbackLength;
    }

    @Override
    public boolean init() {
        boolean ret = true;
        try {
            // The boolean result of start is not checked, so init returns false only when start
            // throws.
            this.preview.start(this.streamParam, this.previewMode, true);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean release() {
        boolean ret = true;
        try {
            // A failing stop is logged and reported as false.
            this.preview.stop();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
