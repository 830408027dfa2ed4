/*
 * Decodes an H.264 stream with a MediaCodec that has no output surface, feeding it frames from a
 * VrMediaSourceProvider and passing each decoded YUV image to the JNI player. startDecoder must
 * run first: it initialises the provider, creates and starts the codec from the provider's
 * MediaFormat, and returns the streaming length. Each decodeNext call then queues at most one
 * input frame and dequeues at most one output buffer. An output format change rebuilds the shared
 * VrImageRAW and the GL and JNI formats. setFilterPts sets a time floor below which frames are
 * dropped, and stopDecoder frees the codec and provider.
 */
package com.evsalor.pancam.core.util.streaming.decoder;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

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
import com.evsalor.pancam.customer.exception.IchGLStreamPlayingEndedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;
import com.evsalor.pancam.customer.type.ICatchGLEvent;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VrMediaDecoderH264Lollipop implements VrMediaDecoder {

    /**
     * Both the input and the output dequeue wait up to 10 ms (10,000 microseconds), so one
     * decodeNext call can block for roughly 20 ms.
     */
    private final static long TIMEOUT_US = 10 * 1000;
    /**
     * Stays null until startDecoder creates it, and is set back to null by stopDecoder.
     */
    private MediaCodec decoder = null;
    /**
     * Reused on every output dequeue, so its size, flags and presentationTimeUs always belong to
     * the most recent dequeueOutputBuffer call.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Holds the three planes that are sent to the JNI player; it stays null until the first output
     * format change runs updateFormat, so no frame can be copied before that.
     */
    private VrImageRAW vrImage = null;
    private ICatchIPancamGL pancamGL = null;
    /**
     * The constructor replaces this value; the ID tags every JNI call and every pushed event.
     */
    private int sessionID = -255;

    /**
     * Minimum presentation time in microseconds; decoded frames with a smaller timestamp are
     * released without being copied or rendered.
     */
    private long validPtsBaseInUs = 0;
    private VrMediaSourceProvider sourceProvider = null;

    /**
     * Time of the last rendered output, used only to log the gap between consecutive rendered
     * frames.
     */
    private long prevTime = System.currentTimeMillis();

    public VrMediaDecoderH264Lollipop(int sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Dequeue output buffer, if needed, update gl format, and format of JNI player
     * Case 1: Streaming playing to the end, throw end exception
     * Case 2: Output is regular, index >= 0
     * Case 3: Output format changed, index == -2
     * Case 4: Try again later, index == -1
     * Case 5: Any other negative index, no output buffer
     *
     * @return the current presentation time in seconds, or -1 if no frame was rendered
     * @throws IchGLStreamPlayingEndedException the streaming ending exception
     */
    private double dequeueOutputBuffer() throws IchGLFormatNotSupportedException, IchGLStreamPlayingEndedException {
        final String TAG = "__h264_decoder_lollipop__";
        // Returns either a buffer index or a negative MediaCodec status code, and fills bufferInfo
        // for a real buffer.
        int index = this.decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        /*
         * 1. The streaming ended
         */
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // The end-of-stream flag is checked before the index, so a final buffer that carries
            // the flag is never rendered.
            throw new IchGLStreamPlayingEndedException("Streaming playing to the end.");
        }
        /*
         * 2. Non-regular case, dequeued index < 0
         */
        if (index < 0) {
            /*
             * Format changed and update gl format
             */
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat mediaFormat = decoder.getOutputFormat();
                // Rebuilds vrImage at the new size and format and pushes that format to GL and JNI
                // before any frame at that size is copied.
                updateFormat(mediaFormat);
                VrLogger.logE(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
            }
            /*
             * Decoding not complete, yet time out
             */
            else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                VrLogger.logE(TAG, "INFO_TRY_AGAIN_LATER: " + index);
            }
            /*
             * Index equal to the end of stream flag
             */
            else if (index == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                throw new IchGLStreamPlayingEndedException("Streaming playing to the end.");
            }
            /*
             * Raise error
             */
            else {
                VrLogger.logE(TAG, "no output buffer dequeue, index: " + index);
            }
        } else {
            /*
             * The valid output buffer, with time stamp consideration
             */
            if (bufferInfo.size > 0) {
                /*
                 * Case 1: Output rendering rejection
                 */
                if (!isValidFrame(bufferInfo.presentationTimeUs)) {
                    // Frames below the PTS floor still have their buffer returned to the codec;
                    // otherwise the codec would run out of output buffers.
                    decoder.releaseOutputBuffer(index, true);
                    VrLogger.logE("__peng_tan__", "the frame is filter out: " + bufferInfo.presentationTimeUs + " " + validPtsBaseInUs);
                } else {
                    /*
                     * Case 2: Output is valid for render
                     */
                    Image image = decoder.getOutputImage(index);
                    // A null image means there is nothing to copy, so the else branch only gives
                    // the buffer back.
                    if (image != null) {
                        if (image.getFormat() == ImageFormat.YUV_420_888) {
                            /*
                             * Step 1: preprocess for image convert
                             */
                            long preTime = System.currentTimeMillis();
                            /*
                             * Step 2: image convert
                             */
                            try {
                                // A failed copy is only logged, and the frame is still handed to
                                // the JNI player with whatever data vrImage already held.
                                updateYUVImage(image);
                            } catch (IchGLInvalidArgumentException e) {
                                e.printStackTrace();
                            }
                            // The image must be closed before its buffer is released back to the
                            // codec.
                            image.close();
                            decoder.releaseOutputBuffer(index, true);
                            /*
                             * Step 3: post processing
                             */
                            long postTime = System.currentTimeMillis();
                            VrLogger.logI(TAG, "color space convert takesA: " + (postTime - preTime));
                            // Reports the copy time in milliseconds to the session's event handler
                            // as event 18.
                            ICatchGLEvent event = new ICatchGLEvent();
                            // color convert interval event
                            event.setEventID(18);
                            event.setLongValue1(postTime - preTime);
                            try {
                                SDKEventHandleAPI.getInstance().pushEvent(sessionID, event);
                            } catch (IchGLInvalidSessionException e) {
                                e.printStackTrace();
                            }
                            VrLogger.logI(TAG, "color space convert takesB");

                            /*
                             * Step 4: render with jni player
                             */
                            long preTime2 = System.currentTimeMillis();
                            /* video rendering */
                            try {
                                // Sends the same three plane slots (17, 18, 19) that
                                // updateYUVImage filled.
                                JPancamVideoPlayback.updateFrameB_Jni(sessionID, vrImage.getData(17),
                                        vrImage.getDataSize(17), vrImage.getData(18), vrImage.getDataSize(18),
                                        vrImage.getData(19), vrImage.getDataSize(19));
                            } catch (IchGLInvalidArgumentException e) {
                                e.printStackTrace();
                            }
                            long postTime2 = System.currentTimeMillis();
                            VrLogger.logI(TAG, "Render interval:" + (postTime2 - preTime2));
                            ICatchGLEvent event2 = new ICatchGLEvent();
                            // frame render interval event
                            event2.setEventID(16);
                            event2.setLongValue1(postTime2 - preTime2);
                            try {
                                SDKEventHandleAPI.getInstance().pushEvent(sessionID, event2);
                            } catch (IchGLInvalidSessionException e) {
                                e.printStackTrace();
                            }
                            // For example, if the previous frame was rendered 33 ms ago, the log
                            // shows 0.0330.
                            long delta = System.currentTimeMillis() - prevTime;
                            prevTime = System.currentTimeMillis();
                            VrLogger.logI(TAG, String.format(Locale.getDefault(), "output interval: %.4f", delta * 1.0 / 1000));

                            // Converts microseconds to seconds, for example 1,500,000 becomes 1.5.
                            return bufferInfo.presentationTimeUs / 1000000.0;
                        } else {
                            // The format is read before close(), because the Image must not be
                            // used once it is closed.
                            int imageFormat = image.getFormat();
                            image.close();
                            decoder.releaseOutputBuffer(index, true);
                            VrLogger.logI(TAG, "Not supported color format: " + imageFormat);
                            throw new IchGLFormatNotSupportedException("Not supported color format: " + imageFormat + ", should be ImageFormat.YUV_420_888");
                        }
                    } else {
                        // The buffer is still released, so the codec keeps the output slot
                        // available.
                        decoder.releaseOutputBuffer(index, true);
                        VrLogger.logE(TAG, "could not get valid image at index: " + index);
                    }
                }
            } else {
                // An empty buffer is released without rendering, and the method returns -1.
                decoder.releaseOutputBuffer(index, true);
                VrLogger.logE(TAG, "buffer size less than 0 at index: " + index);
            }
        }

        // Every path that renders nothing ends here, so callers can treat -1 as "no new frame this
        // call".
        return -1;
    }

    /**
     * Generate VrImage with specific width, height and format
     *
     * @param width  the width of generate
     * @param height the height of generate
     * @param format the format of generate
     * @return the generated VrImage, or null on failure
     */
    private VrImageRAW generateVrImage(int width, int height, int format) {
        // On either init exception the result is null, and updateFormat then keeps the previous
        // image.
        VrImageRAW image = null;
        try {
            image = new VrImageRAW();
            image.init(width, height, format);
        } catch (IchGLInvalidArgumentException | IchGLFormatNotSupportedException e) {
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * Gain next frame from source provider, was used for queue input buffer
     *
     * @param frame after invoking successfully, the provided frame was valid
     * @return true for valid frame, false means end of stream
     */
    private boolean getNextFrame(VrMediaFrame frame) {
        final String TAG = "__h264_decoder_lollipop__";
        // Stays false only if the provider itself reports end of stream.
        boolean valid = false;
        /*
         * Keep getting valid frame for try again
         */
        do {
            try {
                // getFrame's return value is the result; a try-again exception instead leads to a
                // 10 ms sleep and another attempt, with no retry limit.
                valid = sourceProvider.getFrame(frame);
                break;
            } catch (IchTryAgainException e) {
                /*
                 * No frame ready yet, wait and retry
                 */
                VrLogger.logE(TAG, "getNextFrame failed: " + e.getMessage());
                try {
                    // An interrupt is only logged, and the loop keeps retrying.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        } while (true);

        return valid;
    }

    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {
        // Linear scan over the codec's advertised formats; an empty array gives false.
        for (int c : caps.colorFormats) {
            if (c == colorFormat) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidFrame(long pts) {
        // A frame equal to the floor is kept; for example, with the floor at 2,000,000, a PTS of
        // 2,000,000 passes and 1,999,999 does not.
        return pts >= validPtsBaseInUs;
    }

    /**
     * Queue video frame for decoding
     *
     * @return true if successful input buffer queue, or end of stream
     */
    private boolean queueInputBuffer() {
        final String TAG = "__h264_decoder_lollipop__";
        // Becomes true once a buffer is queued, whether it holds a frame or the end-of-stream
        // marker.
        boolean valid = false;

        /*
         * Step 1: dequeue valid input buffer index
         */
        int index = this.decoder.dequeueInputBuffer(TIMEOUT_US);

        // A negative index means no input slot freed up within the timeout, so nothing is read
        // from the provider on this call.
        if (index >= 0) {
            /*
             * Step 2: get play buffer according to index
             */
            ByteBuffer inputBuffer = decoder.getInputBuffer(index);

            if (inputBuffer != null) {
                /*
                 * Step 3: for non end of stream
                 */
                VrMediaFrame frame = new VrMediaFrame();
                // The frame wraps the codec's own input buffer, rewound to position 0, which
                // matches the offset 0 given to queueInputBuffer.
                inputBuffer.rewind();
                frame.setFrame(inputBuffer);

                // Blocks until the provider returns, retrying on try-again exceptions.
                if (getNextFrame(frame)) {
                    VrLogger.logE(TAG, "queue valid input buffer index, pts: " + frame.getFrameTime());
                    // The frame's size and timestamp set how many bytes the codec reads and the
                    // PTS it carries through to the output.
                    decoder.queueInputBuffer(index, 0, frame.getFrameSize(), frame.getFrameTime(), 0);
                }
                /*
                 * Step 4: for end of stream
                 */
                else {
                    VrLogger.logE(TAG, "queue input buffer index as eof");
                    // An empty buffer with the end-of-stream flag tells the codec to flush; later
                    // output buffers then carry that flag and dequeueOutputBuffer throws.
                    decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                valid = true;
            } else {
                VrLogger.logE(TAG, "could not get input buffer at index: " + index);
            }
        } else {
            VrLogger.logE(TAG, "no input buffer dequeue, index: " + index);
        }

        // False only when no input slot or buffer was available; decodeNext still tries to dequeue
        // output in that case.
        return valid;
    }

    /**
     * Only writes each supported color format to the log; the result is not used to pick a format.
     */
    private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {
        final String TAG = "__h264_decoder_lollipop__";
        for (int c : caps.colorFormats)
            VrLogger.logI(TAG, "supported color format: " + c);
    }

    /**
     * Update the output format in the GL module, the JNI player and this class
     */
    private void updateFormat(MediaFormat mediaFormat) {
        final String TAG = "__h264_decoder_lollipop__";
        // getInteger throws if a key is missing, so this method relies on the codec's output
        // format holding width, height and color format.
        int videoW = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int videoH = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        int format = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        VrLogger.logI(TAG, "videoW: " + videoW);
        VrLogger.logI(TAG, "videoH: " + videoH);
        VrLogger.logI(TAG, "output decode color format: " + format);

        // evsalor image format codes: 35 for semi-planar YUV output, 34 otherwise
        int icatchFormat = 34;
        // Only this one MediaCodec color format picks 35; any other value, including planar or
        // vendor formats, uses 34.
        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            icatchFormat = 35;
        }

        // A failed init keeps the previous image and the GL and JNI formats unchanged.
        VrImageRAW newImage = generateVrImage(videoW, videoH, icatchFormat);

        // GL and JNI are updated only after the new image is ready, so all three keep the same
        // size and format.
        if (newImage != null) {
            vrImage = newImage;
            VrLogger.logI(TAG, "output decode evsalor format: " + icatchFormat);

            try {
                // The GL format is cleared before the new one is set; each failure is only logged
                // and does not stop the JNI update.
                pancamGL.clearFormat();
            } catch (IchGLNotInitedException e) {
                e.printStackTrace();
            }

            try {
                pancamGL.setFormat(icatchFormat);
            } catch (IchGLNotInitedException | IchGLFormatNotSupportedException e) {
                e.printStackTrace();
            }

            try {
                // The JNI player gets the same width, height and format code as vrImage, so it can
                // read the planes sent by updateFrameB_Jni.
                JPancamVideoPlayback.updateFormat_Jni(sessionID, videoW, videoH, icatchFormat);
            } catch (IchGLInvalidArgumentException e) {
                e.printStackTrace();
            }

            VrLogger.logE(TAG, "INFO_OUTPUT_FORMAT_CHANGED");
        }
    }

    /**
     * Image to VrImage planar reformat return
     *
     * @param srcImage the source image
     */
    private void updateYUVImage(Image srcImage) throws IchGLInvalidArgumentException {
        // YUV_420_888 images have three planes: Y, then U, then V.
        Image.Plane plane[] = srcImage.getPlanes();

        // Each buffer is rewound so the full plane from its start is copied, using remaining() as
        // the length.
        ByteBuffer Y = plane[0].getBuffer();
        Y.position(0);

        ByteBuffer U = plane[1].getBuffer();
        U.position(0);

        ByteBuffer V = plane[2].getBuffer();
        V.position(0);

		/* copy the Y, U and V planes into vrImage */
        vrImage.putData(17, Y, Y.remaining());
        // Copies the whole U and V buffers as they are, including any row or pixel stride padding.
        vrImage.putData(18, U, U.remaining());
        vrImage.putData(19, V, V.remaining());
    }

    @Override
    public double decodeNext() throws IchGLFormatNotSupportedException, IchGLStreamPlayingEndedException {
        // A failed queue is only logged; a frame queued earlier may still be ready for output.
        if (!queueInputBuffer()) {
            final String TAG = "__h264_decoder_lollipop__";
            VrLogger.logI(TAG, "queue input buffer failed, for h.264");
        }
        // Returns a time in seconds or -1, and may throw on end of stream or an unsupported image
        // format.
        return dequeueOutputBuffer();
    }

    @Override
    public void setFilterPts(double filterPts) {
        // Seconds are converted to microseconds, truncated; for example, 2.5 becomes 2,500,000.
        validPtsBaseInUs = (long) (filterPts * 1000000);
    }

    @Override
    public double startDecoder(VrMediaSourceProvider sourceProvider, ICatchIPancamGL pancamGL) throws IchGLFormatNotSupportedException, IchGLStreamingInitFailedException, IOException {
        // Stays 0.0 when the provider is null, so nothing is started in that case.
        double streamingLength = 0.0;
        final String TAG = "__flow__";
        VrLogger.logE(TAG, "A");
        // The GL object and provider are stored before init, so stopDecoder can release the
        // provider on any later failure.
        if (sourceProvider != null) {
            /*
             * Step 1: init followings
             */
            this.pancamGL = pancamGL;
            this.sourceProvider = sourceProvider;
            VrLogger.logE(TAG, "B");

            // A false return stops startup before any codec is created.
            if (!this.sourceProvider.init())
                throw new IchGLStreamingInitFailedException("The streaming could not be inited.");
            VrLogger.logE(TAG, "C");
            /*
             * Step 3: receive media format
             */
            MediaFormat mediaFormat = null;
            try {
                mediaFormat = this.sourceProvider.getMediaFormat();
            } catch (IchGLFormatNotSupportedException e) {
                // Releases the provider before passing the exception on.
                stopDecoder();
                e.printStackTrace();
                throw e;
            }

            if (mediaFormat == null) {
                stopDecoder();
                // A missing format gives -1, which is distinct from the 0.0 returned for a
                // non-positive length.
                streamingLength = -1;
            } else {
                /*
                 * Step 4: config and create decoder
                 */
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // The codec type comes from the provider's MIME string, so the same class builds
                // whatever decoder that string names.
                this.decoder = MediaCodec.createDecoderByType(mime);
                MediaCodecInfo.CodecCapabilities caps = this.decoder.getCodecInfo().getCapabilitiesForType(mime);

                showSupportedColorFormat(caps);

                // With no surface, decoded frames are read through getOutputImage in
                // dequeueOutputBuffer.
                this.decoder.configure(mediaFormat, null, null, 0);
                this.decoder.start();
                VrLogger.logI(TAG, "startDecoder 6");
                /*
                 * A non-positive streaming length stops the decoder and returns 0.0
                 */
                streamingLength = this.sourceProvider.getStreamingLength();
                // A length of zero or less tears down the codec and provider again, so the caller
                // gets 0.0 and a stopped decoder.
                if (streamingLength <= 0) {
                    streamingLength = 0.0;
                    stopDecoder();
                } else {
                    VrLogger.logI(TAG, "__streaming_length: " + streamingLength);
                }
            }
        }

        return streamingLength;
    }

    @Override
    public boolean stopDecoder() {
        // Stops before release, as MediaCodec requires; the null checks let this method run more
        // than once.
        if (decoder != null) {
            this.decoder.stop();
            this.decoder.release();
            this.decoder = null;
        }

        if (sourceProvider != null) {
            sourceProvider.release();
            sourceProvider = null;
        }

        // Returns true on every path.
        return true;
    }
}
