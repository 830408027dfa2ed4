/*
 * Passes already-compressed JPEG frames from a VrMediaSourceProvider directly to the JNI player
 * without decoding them in Java. startDecoder initialises the provider, sets GL format 37, sizes a
 * reusable frame buffer from the provider's width and height, and returns the streaming length
 * divided by 1000. Each decodeNext call then reads at most one frame into that buffer and hands it
 * to updateFrameA_Jni. stopDecoder only releases the provider.
 */
package com.evsalor.pancam.core.util.streaming.decoder;

import android.media.MediaFormat;

import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.evsalor.pancam.core.jni.JPancamVideoPlayback;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProvider;
import com.evsalor.pancam.customer.ICatchIPancamGL;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;

import lombok.SneakyThrows;

public class VrMediaDecoderJPEG implements VrMediaDecoder {

    /**
     * The constructor replaces this value; it tags every JNI call.
     */
    private int sessionID = -255;
    private ICatchIPancamGL pancamGL = null;
    private int videoW = 0;
    private int videoH = 0;
    /**
     * One buffer, allocated in startDecoder and reused for every frame.
     */
    private ICatchFrameBuffer innerBuffer = null;
    private VrMediaSourceProvider sourceProvider = null;

    public VrMediaDecoderJPEG(int sessionID) {
        this.sessionID = sessionID;
    }

    private boolean getNextFrame(ICatchFrameBuffer buffer) {
        boolean valid;
        // Retries every 10 ms for as long as getFrame throws a try-again exception, with no limit.
        while (true) {
            try {
                valid = sourceProvider.getFrame(buffer);
                break;
            } catch (IchTryAgainException e) {
                e.printStackTrace();
                try {
                    // An interrupt is only logged, and the loop keeps retrying.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return valid;
    }

    @Override
    public double decodeNext() {
        // frameAvailable is checked first, so getNextFrame's blocking retry runs only when the
        // provider reports that a frame is ready.
        if (sourceProvider.frameAvailable() && getNextFrame(innerBuffer)) {
            try {
                // The stored width and height go along with the bytes, since no MediaFormat
                // reaches the JNI player here.
                JPancamVideoPlayback.updateFrameA_Jni(sessionID, videoW, videoH, innerBuffer.getBuffer(), innerBuffer.getFrameSize());
            } catch (IchGLInvalidArgumentException e) {
                e.printStackTrace();
            }
            // Returns the frame's own presentation time as given by the buffer.
            return innerBuffer.getPresentationTime();
        }
        // No frame available, or end of stream, gives 0.0.
        return 0.0;
    }

    /**
     * Does nothing, so every frame is passed on regardless of its time.
     */
    @Override
    public void setFilterPts(double pts) {


    }

    @Override
    @SneakyThrows
    public double startDecoder(VrMediaSourceProvider sourceProvider, ICatchIPancamGL pancamGL) {
        double streamingLength = 0.0;
        if (sourceProvider != null) {
            this.pancamGL = pancamGL;
            this.sourceProvider = sourceProvider;
            try {
                // A false return from init is ignored here.
                this.sourceProvider.init();
            } catch (IchGLStreamingInitFailedException e) {
                // The init failure (an unchecked exception) is passed on to the caller.
                throw e;
            }
            /*
             * Frames are rendered as JPEG
             */
            try {
                // Set before the media format is read; failures are only logged.
                this.pancamGL.setFormat(37);
            } catch (IchGLNotInitedException e) {
                e.printStackTrace();
            } catch (IchGLFormatNotSupportedException e) {
                e.printStackTrace();
            }
            /*
             * Step 3: receive media format
             */
            MediaFormat mediaFormat = null;
            try {
                mediaFormat = this.sourceProvider.getMediaFormat();
            } catch (IchGLFormatNotSupportedException e) {
                e.printStackTrace();
                throw e;
            }
            // A missing format or missing key gives 0, which the next two lines replace.
            videoW = mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_WIDTH) ? mediaFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
            videoH = mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_HEIGHT) ? mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
            // Non-positive sizes fall back to 1920 x 960.
            videoW = videoW > 0 ? videoW : 1920;
            videoH = videoH > 0 ? videoH : 960;
            // Four bytes per pixel; at the 1920 x 960 default this is 7,372,800 bytes.
            innerBuffer = new ICatchFrameBuffer(videoW * videoH * 4);

            final String TAG = "__flow__";
            VrLogger.logI(TAG, "startDecoder 6");

            /*
             * A non-positive streaming length stops the decoder and returns 0.0
             */
            streamingLength = this.sourceProvider.getStreamingLength();
            // A non-positive length releases the provider and returns 0.0.
            if (streamingLength <= 0) {
                stopDecoder();
                streamingLength = 0.0;
            } else {
                // For example, 90,000 becomes 90.0; unlike the H.264 decoder, this class divides
                // the length by 1000.
                streamingLength /= 1000.0;
            }
        }

        return streamingLength;
    }

    @Override
    public boolean stopDecoder() {
        // innerBuffer and the stored size stay in place; only the provider is released and
        // cleared.
        if (sourceProvider != null) {
            this.sourceProvider.release();
            this.sourceProvider = null;
            final String TAG = "__flow__";
            VrLogger.logI(TAG, "stopDecoder 2");
        }
        // Returns true on every path.
        return true;
    }
}
