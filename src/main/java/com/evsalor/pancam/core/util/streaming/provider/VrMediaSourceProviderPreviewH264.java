/*
 * Feeds live H.264 preview frames from a connected camera through the SDK's ICatchWificamPreview.
 * init starts the preview with the stored stream parameters and mode and allocates one reusable
 * frame buffer. getFrame pulls each frame into that buffer and copies it into the caller's
 * VrMediaFrame, and release stops the preview. getMediaFormat accepts only the H.264 codec and
 * builds an Android MediaFormat from the SDK's format. getStreamingLength reports a fixed huge
 * length without asking the camera.
 */
package com.evsalor.pancam.core.util.streaming.provider;

import android.media.MediaFormat;

import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.exception.IchStreamNotSupportException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.streaming.VrMediaFrame;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;

public class VrMediaSourceProviderPreviewH264 implements VrMediaSourceProvider {

    private ICatchWificamPreview preview;
    private ICatchStreamParam streamParam;
    private ICatchPreviewMode previewMode;
    /**
     * Set by a successful init and overwritten by each getFrame call.
     */
    private ICatchFrameBuffer buffer;

    public VrMediaSourceProviderPreviewH264(ICatchWificamPreview preview, ICatchStreamParam streamParam,
                                            ICatchPreviewMode previewMode) {
        this.preview = preview;
        this.streamParam = streamParam;
        this.previewMode = previewMode;
    }

    @Override
    public boolean frameAvailable() {
        // Always true; running out of frames only shows through getFrame.
        return true;
    }

    @Override
    public boolean getFrame(ICatchFrameBuffer buffer) {
        // This source serves only the VrMediaFrame form.
        return false;
    }

    @Override
    public boolean getFrame(VrMediaFrame frame) throws IchTryAgainException {
        try {
            if (!this.preview.getNextVideoFrame(this.buffer))
                return false;
        } catch (IchTryAgainException e) {
            // A try-again condition is logged with its message and passed up for the caller to
            // retry; other failures end in false.
            VrLogger.logI("__frame_trace__", "getNextVideoFrame: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Copies the frame's bytes into the VrMediaFrame's ByteBuffer, and converts the
        // presentation time by a factor of 1,000,000, e.g. 0.5 becomes 500000.
        frame.getFrame().put(this.buffer.getBuffer(), 0, this.buffer.getFrameSize());
        frame.setFrameSize(this.buffer.getFrameSize());
        frame.setFrameTime((long) (this.buffer.getPresentationTime() * 1000 * 1000));
        VrLogger.logI("__frame_trace__", "extract " + this.buffer.getFrameSize() + " data, presentation: "
                + this.buffer.getPresentationTime());
        return true;
    }

    @Override
    public MediaFormat getMediaFormat() {
        MediaFormat newFormat = null;
        ICatchVideoFormat videoFormat = null;
        try {
            videoFormat = this.preview.getVideoFormat();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures and a missing format both yield null.
            return newFormat;
        }

        if (videoFormat == null) {
            return newFormat;
        }

        // 41 is the SDK's H.264 codec id.
        if (videoFormat.getCodec() != 41) {
            // Non-H.264 streams raise IchGLFormatNotSupportedException through sneakyThrow instead
            // of returning null.
            throw sneakyThrow(new IchGLFormatNotSupportedException("Format [" + videoFormat.getCodec() + "] not supported by pancamSDK now"));
        }

        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getMineType());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getVideoW());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getVideoH());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getCsd_0_size());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getCsd_1_size());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getDurationUs());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getMaxInputSize());
        // Only MIME type, width and height are set on the result; the other logged values are
        // dropped.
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
        try {
            // If start returns false, or throws anything other than IchStreamNotSupportException,
            // init returns false without allocating the buffer; IchStreamNotSupportException
            // itself is rethrown unchanged through sneakyThrow.
            if (!this.preview.start(this.streamParam, this.previewMode, true))
                return false;
        } catch (IchStreamNotSupportException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Sized 1280*960*3 = 3,686,400 bytes and replaced on each successful init.
        this.buffer = new ICatchFrameBuffer(1280*960*3);

        return true;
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

    // Throws a checked exception from a method whose signature does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
