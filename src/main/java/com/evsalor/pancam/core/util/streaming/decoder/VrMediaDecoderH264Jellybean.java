/*
 * Decodes a compressed video stream with Android MediaCodec's buffer-array API and hands each
 * decoded picture to native code. startDecoder initialises the source provider and reads its
 * MediaFormat. It then creates a codec for that MIME type, picks a YUV 420 colour format the codec
 * supports, prepares the image holder and native format, and configures and starts the codec. Each
 * decodeNext call feeds provider frames into codec input slots, then drains at most one output
 * buffer into vrImage, passes its planes to JNI and pushes timing events. Fields set in
 * startDecoder are used by decodeNext and the helpers, so decoding must happen between a
 * successful startDecoder and stopDecoder.
 */
package com.evsalor.pancam.core.util.streaming.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.evsalor.pancam.core.VrImageRAW;
import com.evsalor.pancam.core.jni.JPancamVideoPlayback;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.core.util.streaming.VrMediaFrame;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProvider;
import com.evsalor.pancam.customer.ICatchIPancamGL;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLStreamPlayingEndedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;
import com.evsalor.pancam.customer.type.ICatchGLEvent;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The class VrMediaDecoderH264Jellybean decodes the media source provided,
 * and passes the decoded YUV planes to the JNI level.
 */
public class VrMediaDecoderH264Jellybean implements VrMediaDecoder {
    /**
     * Null before startDecoder and after stopDecoder; stopDecoder's null check relies on this.
     */
    private MediaCodec decoder = null;
    /**
     * Reused by every dequeueOutputBuffer call; size, offset, flags and presentationTimeUs are
     * read from it right after each call.
     */
    private MediaCodec.BufferInfo output_info = null;
    private ByteBuffer[] input_buffers = null;
    /**
     * Indexed by the codec's output index; replaced on INFO_OUTPUT_BUFFERS_CHANGED so later
     * dequeues index the current array.
     */
    private ByteBuffer[] output_buffers = null;
    /**
     * Replaced only when updateFormat builds a new image successfully; otherwise the previous
     * image is kept.
     */
    private VrImageRAW vrImage = null;
    private ICatchIPancamGL pancamGL = null;
    /**
     * The constructor always overwrites this value; it keys the event pushes and both JNI calls.
     */
    private int sessionID = 0xFFFFFF01;
    /**
     * Output frames with a presentation time below this many microseconds are released without
     * being copied; at 0 only negative times are dropped.
     */
    private long validPtsBaseInUs = 0;
    /**
     * Same value as the interface constant; decodeNext compares results against the literal -1,
     * which matches it.
     */
    public static final double INVALID_PRESENTATION = -1;
    private VrMediaSourceProvider sourceProvider = null;

    public VrMediaDecoderH264Jellybean(int sessionID) {
        super();
        this.sessionID = sessionID;
    }


    /**
     * Waits up to timeoutUs for one output buffer, where 0 means poll. It returns the frame's time
     * in seconds if the frame was copied and sent to native code. Status codes, empty buffers and
     * filtered frames return INVALID_PRESENTATION. Codec end of stream surfaces as
     * IchGLStreamPlayingEndedException.
     */
    private double dequeueAndRenderOutputBuffer(int timeoutUs) throws IchGLStreamPlayingEndedException {
        VrLogger.logI("__h264_decoder_jellybean__", "dequeue output buffer with timeout: " + timeoutUs);
        int outputBufferIndex = decoder.dequeueOutputBuffer(output_info, timeoutUs);

        // All decoded frames have been rendered, we can stop playing now
        if ((output_info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            throw new IchGLStreamPlayingEndedException("Streaming playing to the end.");
        }

        // Negative indices are status codes, not buffer slots.
        if (outputBufferIndex < 0) {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                output_buffers = decoder.getOutputBuffers();
                VrLogger.logE("__h264_decoder_jellybean__", "INFO_OUTPUT_BUFFERS_CHANGED");
                return INVALID_PRESENTATION;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Rebuilds vrImage and re-announces the size and format before any frame with the
                // new layout is copied.
                updateFormat(decoder.getOutputFormat());
                VrLogger.logE("__h264_decoder_jellybean__", "INFO_OUTPUT_FORMAT_CHANGED");
                return INVALID_PRESENTATION;
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                VrLogger.logE("__h264_decoder_jellybean__", "INFO_TRY_AGAIN_LATER: " + outputBufferIndex);
                return INVALID_PRESENTATION;
            } else if (outputBufferIndex == 4) {
                throw new IchGLStreamPlayingEndedException("Streaming playing to the end.");
            }
        }
        VrLogger.logE("__peng_tan__", "buffer size: " + output_info.size);
        // Buffers that are not copied are still handed back, because holding them would leave the
        // codec without output slots; the codec was configured with no surface.
        if (output_info.size <= 0) {
            decoder.releaseOutputBuffer(outputBufferIndex, true);
            VrLogger.logE("__peng_tan__", "buffer size less than 0 at index: " + outputBufferIndex);
        } else if (!isValidFrame(output_info.presentationTimeUs)) {
            decoder.releaseOutputBuffer(outputBufferIndex, true);
            VrLogger.logE("__peng_tan__", "the frame is filter out: " + output_info.presentationTimeUs + " " + validPtsBaseInUs);
        } else {
            ByteBuffer outputBuffer = output_buffers[outputBufferIndex];
            VrLogger.logE("__h264_decoder_jellybean__", "capacity: " + outputBuffer.capacity());
            VrLogger.logE("__h264_decoder_jellybean__", "remaining: " + outputBuffer.remaining());
            VrLogger.logE("__h264_decoder_jellybean__", "position: " + outputBuffer.position());

            // Elapsed milliseconds around putData are logged and sent as an event.
            long startTime = System.currentTimeMillis();
            try {
                vrImage.putData(outputBuffer);
                // Runs only if putData did not throw; puts the buffer back at its start before it
                // returns to the codec.
                outputBuffer.position(0);
            } catch (IchGLInvalidArgumentException e) {
                e.printStackTrace();
            } catch (IchGLNotSupportedException e) {
                e.printStackTrace();
            }
            long endTime = System.currentTimeMillis();
            VrLogger.logI("__h264_decoder_jellybean__", "color space convert takes: " + (endTime - startTime));

            // A failing pushEvent is only logged, so rendering still proceeds.
            ICatchGLEvent event = new ICatchGLEvent();
            event.setEventID(18);
            event.setLongValue1((endTime - startTime));
            try {
                SDKEventHandleAPI.getInstance().pushEvent(sessionID, event);
            } catch (IchGLInvalidSessionException e) {
                e.printStackTrace();
            }

            startTime = System.currentTimeMillis();
            try {
                // Each of vrImage's three planes goes to native code as a data and size pair for
                // this session.
                JPancamVideoPlayback.updateFrameB_Jni(sessionID, vrImage.getData(17), vrImage.getDataSize(17), vrImage.getData(18), vrImage.getDataSize(18), vrImage.getData(19), vrImage.getDataSize(19));
            } catch (IchGLInvalidArgumentException e) {
                e.printStackTrace();
            }
            endTime = System.currentTimeMillis();
            VrLogger.logI("__peng_tan__", "Render interval:" + (endTime - startTime));

            event = new ICatchGLEvent();
            event.setEventID(16);
            event.setLongValue1((endTime - startTime));
            try {
                SDKEventHandleAPI.getInstance().pushEvent(sessionID, event);
            } catch (IchGLInvalidSessionException e) {
                e.printStackTrace();
            }

            VrLogger.logE("__h264_decoder_jellybean__", "data from " + output_info.offset + " to " + output_info.size);

            // Returned to the codec only after native code has received the data, since the codec
            // may overwrite the buffer once it is back.
            decoder.releaseOutputBuffer(outputBufferIndex, true);
            // Microseconds to seconds, for example 2033366 µs becomes 2.033366.
            return (double) ((double) (output_info.presentationTimeUs) / (double) 1000000);
        }
        return INVALID_PRESENTATION;
    }

    /**
     * Returns null if construction or init throws, which lets updateFormat keep the old image.
     */
    private VrImageRAW generateVrImage(int width, int height, int colorMatFormat) {
        VrImageRAW vrImageRAW = null;
        try {
            vrImageRAW = new VrImageRAW();
            vrImageRAW.init(width, height, colorMatFormat);

        } catch (Exception e) {
            e.printStackTrace();
            vrImageRAW = null;
        }
        return vrImageRAW;
    }

    /**
     * Retries every 10 ms while the provider throws IchTryAgainException, so this can block
     * indefinitely. It returns the provider's result, where false means no more frames. An
     * interrupt during the sleep is logged and the loop continues.
     */
    private boolean getNextFrame(VrMediaFrame mediaFrame) {
        while (true) {
            try {
                return sourceProvider.getFrame(mediaFrame);
            } catch (IchTryAgainException ex) {
                VrLogger.logE("__h264_decoder_jellybean__", "getNextFrame failed: " + ex.getMessage());
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear scan of the colour formats the codec advertises for this MIME type.
     */
    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities capabilities) {
        boolean supported = false;
        int[] colorFormats = capabilities.colorFormats;
        for (int color : colorFormats) {
            if (color == colorFormat) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Inclusive, so a frame exactly at the threshold is kept.
     */
    private boolean isValidFrame(long pts) {
        return pts >= validPtsBaseInUs;
    }

    private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {
        for (int c : caps.colorFormats) {
            VrLogger.logI("__h264_decoder_jellybean__", "supported color format: " + c);
        }
    }

    /**
     * Maps the codec's colour format to the code used by the GL and native layers. The new code is
     * pushed to pancamGL (clear, then set) and to native code only when a new image is built, and
     * each failure there is only logged. Called before configure with the requested format and
     * again on INFO_OUTPUT_FORMAT_CHANGED.
     */
    private void updateFormat(MediaFormat outputFormat) {
        int videoW = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int videoH = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int formatFromMediaCodec = outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        VrLogger.logI("__h264_decoder_jellybean__", "videoW: " + videoW);
        VrLogger.logI("__h264_decoder_jellybean__", "videoH: " + videoH);

        VrLogger.logI("__h264_decoder_jellybean__", "output decode color format: " + formatFromMediaCodec);
        // Default for the planar format and any unmatched value.
        int formatFromEvsaLor = 34;
        if (formatFromMediaCodec == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            formatFromEvsaLor = 35;
        }
        // vendor-specific color format handled like the semi-planar one
        if (formatFromMediaCodec == 2141391876) {
            formatFromEvsaLor = 35;
        }

        VrImageRAW newImage = generateVrImage(videoW, videoH, formatFromEvsaLor);
        if (newImage != null) {
            vrImage = newImage;
            VrLogger.logI("__h264_decoder_jellybean__", "output decode evsalor format: " + formatFromEvsaLor);

            try {
                pancamGL.clearFormat();
            } catch (IchGLNotInitedException e) {
                e.printStackTrace();
            }

            try {
                pancamGL.setFormat(formatFromEvsaLor);
            } catch (IchGLNotInitedException e1) {
                e1.printStackTrace();
            } catch (IchGLFormatNotSupportedException e1) {
                e1.printStackTrace();
            }


            try {
                JPancamVideoPlayback.updateFormat_Jni(sessionID, videoW, videoH, formatFromEvsaLor);
            } catch (IchGLInvalidArgumentException e) {
                e.printStackTrace();
            }

            VrLogger.logE("__h264_decoder_jellybean__", "INFO_OUTPUT_FORMAT_CHANGED");

        }
    }

    /**
     * decodeNext - decode one frame.
     *
     * @return the presentation time in seconds,
     * -1 if no frame was rendered
     */
    @Override
    public double decodeNext() throws IchGLStreamPlayingEndedException {
        // One frame object is reused as a view over whichever input buffer gets filled.
        VrMediaFrame mediaFrame = new VrMediaFrame();

        // Loops again only when no input slot was obtained and draining output returned a frame;
        // every other path returns.
        while (true) {
            // If the provider has nothing ready, index keeps this negative value and the loop
            // drains output instead of waiting for input.
            int index = MediaCodec.INFO_TRY_AGAIN_LATER;
            if (sourceProvider.frameAvailable()) {
                VrLogger.logI("__h264_decoder_jellybean__", "dequeue input buffer index method called.");
                // Waits at most 30000 µs, i.e. 30 ms, for a free input slot.
                index = decoder.dequeueInputBuffer(30000);
            }
            VrLogger.logI("__h264_decoder_jellybean__", "dequeue input buffer index: " + index);
            if (index >= 0) {
                ByteBuffer inputBuffer = input_buffers[index];

                // Rewound so the provider writes from the start of the slot.
                inputBuffer.rewind();
                mediaFrame.setFrame(inputBuffer);
                if (getNextFrame(mediaFrame)) {
                    VrLogger.logE("__h264_decoder_jellybean__", "queue valid input buffer index, pts: " + mediaFrame.getFrameTime());
                    // The size and time come from mediaFrame after getFrame filled it; the time is
                    // passed unchanged as the codec's microsecond timestamp.
                    decoder.queueInputBuffer(index, 0, mediaFrame.getFrameSize(), mediaFrame.getFrameTime(), 0);
                } else {
                    VrLogger.logE("__h264_decoder_jellybean__", "queue input buffer index as eof");
                    // An empty buffer flagged end of stream; once the codec emits it,
                    // dequeueAndRenderOutputBuffer throws.
                    decoder.queueInputBuffer(index, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            } else {
                VrLogger.logI("__h264_decoder_jellybean__", "try to dequeue output buffer to leave some space");
                // Polls output without waiting, then waits up to 30 ms; if both return -1 the call
                // returns -1. A frame rendered here is not returned: its time is dropped and the
                // loop retries input.
                if (dequeueAndRenderOutputBuffer(0) == -1) {
                    if (dequeueAndRenderOutputBuffer(30000) == -1) {
                        VrLogger.logE("__h264_decoder_jellybean__", "dequeue output buffer failed with timeout 0");
                        return -1;
                    }
                }
                continue;
            }


            VrLogger.logI("__h264_decoder_jellybean__", "input buffer available");
            // After queuing one input this polls output once without waiting, so -1 is a normal
            // result whenever the codec has no frame ready yet.
            return dequeueAndRenderOutputBuffer(0);
        }


    }

    @Override
    public boolean stopDecoder() {
        // Null checks let this run after a partial startDecoder and more than once; stop precedes
        // release.
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
            VrLogger.logI("__flow__", "stopDecoder 1");
        }
        // The provider is released too, so decoding again needs a new startDecoder.
        if (sourceProvider != null) {
            sourceProvider.release();
            sourceProvider = null;
            VrLogger.logI("__flow__", "stopDecoder 2");
        }
        return true;
    }


    @Override
    public void setFilterPts(double ptsThreshold) {
        // Seconds to microseconds, truncated toward zero: 1.5 gives 1500000.
        this.validPtsBaseInUs = (long) (ptsThreshold * 1000000);
    }

    @Override
    public double startDecoder(VrMediaSourceProvider mediaSourceProvider, ICatchIPancamGL iCatchIPancamGL) throws IchGLFormatNotSupportedException, IchGLStreamingInitFailedException, IOException {
        VrLogger.logE("__flow__", "A");

        // A null provider returns 0 before any field is set.
        if (mediaSourceProvider == null) {
            return 0;
        }

        this.pancamGL = iCatchIPancamGL;
        this.sourceProvider = mediaSourceProvider;

        VrLogger.logE("__flow__", "B");

        // Init failure throws without calling stopDecoder, so sourceProvider stays assigned.
        if (!this.sourceProvider.init()) {
            throw new IchGLStreamingInitFailedException("The streaming could not be inited.");
        }
        VrLogger.logE("__flow__", "C");

        MediaFormat mediaFormat = null;
        try {
            // An unsupported format releases the provider and rethrows the same exception.
            mediaFormat = sourceProvider.getMediaFormat();
        } catch (IchGLFormatNotSupportedException e) {
            stopDecoder();
            e.printStackTrace();
            throw e;
        }

        // No format releases the provider and returns -1.
        if (mediaFormat == null) {
            stopDecoder();
            return INVALID_PRESENTATION;
        }

        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        VrLogger.logI("__flow__", "startDecoder, mine: " + mime);
        // Throws IOException if no decoder exists for this MIME type.
        decoder = MediaCodec.createDecoderByType(mime);

        MediaCodecInfo.CodecCapabilities caps = decoder.getCodecInfo().getCapabilitiesForType(mime);
        showSupportedColorFormat(caps);

        VrLogger.logI("__flow__", "startDecoder 3");

        // Semi-planar is preferred over planar; if neither is listed, setup is torn down and 0 is
        // returned.
        boolean sp_format_b = isColorFormatSupported(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, caps);
        boolean p_format_b = isColorFormatSupported(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, caps);

        VrLogger.logI("__flow__", "startDecoder 4");

        int colorFormat = -1;
        if (sp_format_b) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        } else {
            if (p_format_b) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            } else {
                colorFormat = -1;
            }
        }

        if(colorFormat == -1){
            VrLogger.logI("__peng_tan__","Both I420 & NV12 not supported by this phone, i want the log");
            stopDecoder();
            return 0;
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        }


        // Runs before configure, so vrImage and the native format match the requested layout
        // before the first output arrives.
        updateFormat(mediaFormat);

        VrLogger.logI("__flow__", "startDecoder 5");

        decoder.configure(mediaFormat, null, null, 0);
        decoder.start();
        // The buffer arrays are read only after start, as the array API requires.
        output_info = new MediaCodec.BufferInfo();
        input_buffers = decoder.getInputBuffers();
        output_buffers = decoder.getOutputBuffers();

        VrLogger.logI("__flow__", "startDecoder 6");

        // A length of zero or less tears everything down and returns 0, so callers treat 0 and
        // below as failure.
        double streamingLength = this.sourceProvider.getStreamingLength();
        if (streamingLength <= 0) {
            stopDecoder();
            return 0;
        }
        VrLogger.logI("__flow__", "__streaming_length: " + streamingLength);
        return streamingLength;
    }

}
