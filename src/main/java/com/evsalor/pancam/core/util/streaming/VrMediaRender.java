/*
 * Owns a decoder chosen from the source type and the Android version, starts it against the
 * source, then runs a background thread that decodes frames and reports each one to the session's
 * GL event queue. The thread exists only after startDecoder succeeds. stopDecoder clears the
 * rendering flag, joins the thread and stops the decoder. The featurePause flag, set from outside,
 * makes the thread idle without decoding. The rendering and pause flags are shared between the
 * calling thread and the render thread.
 */
package com.evsalor.pancam.core.util.streaming;

import android.os.Build;

import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.VrMutex;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.core.util.streaming.decoder.VrMediaDecoder;
import com.evsalor.pancam.core.util.streaming.decoder.VrMediaDecoderH264Jellybean;
import com.evsalor.pancam.core.util.streaming.decoder.VrMediaDecoderH264Lollipop;
import com.evsalor.pancam.core.util.streaming.decoder.VrMediaDecoderJPEG;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProvider;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProviderPreviewJPEG;
import com.evsalor.pancam.customer.ICatchIPancamGL;
import com.evsalor.pancam.customer.exception.IchGLAndroidVersionNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;
import com.evsalor.pancam.customer.type.ICatchGLEvent;

import java.io.IOException;

/**
 * Vr media render.
 */
public class VrMediaRender {
    private ICatchIPancamGL pancamGL;
    private int sessionID;
    private VrMediaSourceProvider sourceProvider;
    private VrMediaDecoder videoDecoder;
    /**
     * When true, the render thread sleeps in 50 ms steps instead of decoding, and decoding resumes
     * once the flag is cleared.
     */
    private boolean featurePause;
    /**
     * Loop condition for the render thread: clearing it ends the loop after the current step.
     */
    private boolean rendering;
    /**
     * Length returned by the decoder at start, or 0 after an IOException. It is compared against
     * each frame's pts.
     */
    private double videoLength;
    private RenderThread renderThread;
    /**
     * Held only around the decoder start in startDecoder.
     */
    private VrMutex mutex = new VrMutex();

    public VrMediaRender(int sessionID,
                         ICatchIPancamGL pancamGL,
                         VrMediaSourceProvider sourceProvider)
            throws IchGLAndroidVersionNotSupportedException {
        this.sessionID = sessionID;
        this.pancamGL = pancamGL;
        this.rendering = false;
        this.featurePause = false;
        // JPEG preview sources get the JPEG decoder. All other sources get an H.264 decoder chosen
        // by API level: 21 and up uses the Lollipop variant, 16 to 20 uses the Jellybean variant,
        // and anything below 16 throws.
        if (sourceProvider instanceof VrMediaSourceProviderPreviewJPEG) {
            this.videoDecoder = new VrMediaDecoderJPEG(sessionID);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoDecoder = new VrMediaDecoderH264Lollipop(sessionID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                videoDecoder = new VrMediaDecoderH264Jellybean(sessionID);
            } else {
                throw new IchGLAndroidVersionNotSupportedException(
                        "This android version not support by PancamSDK.");
            }
        }

        this.sourceProvider = sourceProvider;
    }

    private void lock() {
        mutex.lock();
    }

    private void unlock() {
        mutex.unlock();
    }

    public double getVideoLength() {
        VrLogger.logI("__get_length__videoA", "init length: " + videoLength);
        return videoLength;
    }

    public void setFeaturePause(boolean featurePause) {
        this.featurePause = featurePause;
    }

    public void setFilterPts(double pts) {
        videoDecoder.setFilterPts(pts);
    }

    public boolean startDecoder()
            throws IchGLFormatNotSupportedException, IchGLStreamingInitFailedException {
        // Returns true without restarting while a thread is already running.
        if (rendering) {
            VrLogger.logI("__get_length_video1", "render thread already started.");
            return true;
        }
        lock();
        VrLogger.logI("__get_length_video1", "flow 1");
        try {
            // The decoder's start call returns the video length, and a result of 0 or below counts
            // as failure, so no thread is started for it.
            videoLength = videoDecoder.startDecoder(sourceProvider, pancamGL);
        } catch (IOException e) {
            // An IOException yields false, and any other exception is rethrown. Every exit path
            // releases the lock first.
            videoLength = 0d;
            unlock();
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            unlock();
            throw e;
        }
        VrLogger.logI("__get_length_video1", "flow 2");
        if (videoLength <= 0) {
            unlock();
            return false;
        }
        unlock();
        VrLogger.logI("__get_length_video1", "flow 3");
        VrLogger.logI("__get_length_videoB", "init length: " + videoLength);
        // The flag is set before the thread starts so that its loop condition holds on the first
        // check.
        rendering = true;
        renderThread = new RenderThread();
        renderThread.start();
        try {
            // Sleeps 10 ms after starting the thread. An interrupt here is only printed, and the
            // method still returns true.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean stopDecoder() {
        // With no thread, only the flag reset and the decoder stop run, so calling this before any
        // start still stops the decoder.
        if (renderThread != null) {
            rendering = false;
            try {
                // Waits for the loop to end. The thread stops the decoder on its own exit, and
                // stopDecoder is then called again below.
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            renderThread = null;
        }

        rendering = false;
        videoDecoder.stopDecoder();

        return true;
    }

    /**
     * Decode loop that polls the decoder until rendering is cleared or a decode throws, and then
     * performs its own shutdown.
     */
    private class RenderThread extends Thread {
        @Override
        public void run() {
            while (rendering) {
                if (featurePause) {

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    VrLogger.logI("__flow__", "render thread, featurePause: " + featurePause);
                    continue;
                }

                try {
                    VrLogger.logI("__flow__", "Render thread, decodeNext");
                    long timebegin = System.currentTimeMillis();
                    double presentation = videoDecoder.decodeNext();
                    // -1 means no frame was decoded this time; keep polling
                    if (presentation == -1) {
                        continue;
                    }
                    long timeend = System.currentTimeMillis();
                    VrLogger.logI("__flow__",
                            "Decoder interval & pts:" + (timeend - timebegin) + " "
                                    + presentation);
                    ICatchGLEvent glEvent = new ICatchGLEvent();
                    glEvent.setEventID(0);
                    // Event 0 carries the decode duration in ms, cast to int, and the frame pts.
                    // For example, begin 1000 and end 1016 give 16.
                    glEvent.setLongValue1((int) (timeend - timebegin));
                    glEvent.setDoubleValue1(presentation);
                    try {
                        SDKEventHandleAPI.getInstance().pushEvent(sessionID, glEvent);
                    } catch (IchGLInvalidSessionException e) {
                        e.printStackTrace();
                    }

                    // Within half a second of the end, for example length 10.0 and pts 9.6, only a
                    // log line is written and the loop carries on.
                    if ((videoLength - presentation) < 0.5) {
                        VrLogger.logI("__flow__", "Let decoder next quit, length: "
                                + videoLength + ", presentation: "
                                + presentation);
                    }
                } catch (Exception e) {
                    // Any decode failure ends the loop and falls through to the shutdown below.
                    e.printStackTrace();
                    VrLogger.logI("__flow__", "Decoder next exception:" + e.getMessage());
                    break;
                }
            }

            // Event 1 is pushed once each time the loop exits, whether by a cleared flag or an
            // exception. The flag is then cleared and the decoder stopped.
            ICatchGLEvent glEvent = new ICatchGLEvent();
            glEvent.setEventID(1);
            try {
                SDKEventHandleAPI.getInstance().pushEvent(sessionID, glEvent);
            } catch (IchGLInvalidSessionException e) {
                e.printStackTrace();
            }
            rendering = false;
            videoDecoder.stopDecoder();
        }
    }
}
