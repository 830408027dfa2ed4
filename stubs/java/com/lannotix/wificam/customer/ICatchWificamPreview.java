// Stand-in for the Wi-Fi camera SDK's preview client: streams frames of the SimulatedCamera's
// generated image at 15 frames a second, at the size the stream was started with: H.264 access
// units (codec 41) when the stream's command line asks for H264, decoded RGBA (codec 64) otherwise.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchStreamNotSupportException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamPreview {
    static final long FRAME_INTERVAL_MS = 66;
    private final SimulatedCamera camera;
    private long startedAt;
    private long nextFrameAt;
    private long frameNo;
    private boolean h264;

    ICatchWificamPreview(SimulatedCamera camera) {
        this.camera = camera;
    }

    /** Starts the stream in the given preview mode; the camera switches to that mode. */
    public boolean start(ICatchStreamParam param, ICatchPreviewMode mode, boolean enableAudio)
            throws IchStreamNotSupportException {
        int width = param.getVideoWidth() > 0 ? param.getVideoWidth() : sizeIn(param.getCmdLineParam(), "W");
        int height = param.getVideoHeight() > 0 ? param.getVideoHeight() : sizeIn(param.getCmdLineParam(), "H");
        if (width <= 0 || height <= 0) {
            throw new IchStreamNotSupportException(param.getCmdLineParam());
        }
        synchronized (this) {
            if (!camera.isReachable()) {
                return false;
            }
            camera.setPreviewMode(mode);
            camera.streamWidth = width;
            camera.streamHeight = height;
            camera.streaming = true;
            h264 = param.getCmdLineParam().contains("H264");
            startedAt = System.currentTimeMillis();
            nextFrameAt = startedAt;
            frameNo = 0;
        }
        return true;
    }

    public boolean stop() {
        synchronized (this) {
            boolean was = camera.streaming;
            camera.streaming = false;
            return was;
        }
    }

    public boolean containsAudioStream() {
        return false;
    }

    public ICatchVideoFormat getVideoFormat() throws IchStreamNotRunningException {
        if (!camera.streaming) {
            throw new IchStreamNotRunningException("no stream");
        }
        return h264 ? new ICatchVideoFormat(41, "video/avc", camera.streamWidth, camera.streamHeight)
                : new ICatchVideoFormat(64, "video/x-raw-rgba", camera.streamWidth, camera.streamHeight);
    }

    /** Waits for the next frame and copies it into the buffer, as H.264 or as RGBA bytes. */
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchSocketException, IchBufferTooSmallException,
            IchCameraModeException, IchInvalidSessionException, IchTryAgainException, IchStreamNotRunningException,
            IchInvalidArgumentException, IchVideoStreamClosedException {
        if (!camera.isReachable()) {
            throw new IchInvalidSessionException("camera lost");
        }
        if (!camera.streaming) {
            throw new IchStreamNotRunningException("no stream");
        }
        if (buffer == null || buffer.getBuffer() == null) {
            throw new IchInvalidArgumentException("no buffer");
        }
        int w = camera.streamWidth;
        int h = camera.streamHeight;
        byte[] unit = h264 ? SimulatedCamera.h264(w, h, frameNo) : null;
        int size = h264 ? unit.length : w * h * 4;
        if (buffer.getBuffer().length < size) {
            throw new IchBufferTooSmallException("need " + size);
        }
        waitUntil(nextFrameAt);
        if (!camera.isReachable()) {
            throw new IchInvalidSessionException("camera lost");
        }
        if (!camera.streaming) {
            throw new IchVideoStreamClosedException("stream closed");
        }
        nextFrameAt = Math.max(nextFrameAt + FRAME_INTERVAL_MS, System.currentTimeMillis());
        if (h264) {
            System.arraycopy(unit, 0, buffer.getBuffer(), 0, size);
        } else {
            SimulatedCamera.frame(buffer.getBuffer(), w, h, frameNo);
        }
        buffer.setFrameSize(size);
        buffer.setPresentationTime(frameNo * FRAME_INTERVAL_MS / 1000.0);
        frameNo++;
        camera.framesServed++;
        return true;
    }

    public boolean getNextAudioFrame(ICatchFrameBuffer buffer) throws IchStreamNotRunningException {
        throw new IchStreamNotRunningException("the stream has no audio");
    }

    /** Sleeps until the given time, when a frame is due; an interrupt asks the caller to try again. */
    static void waitUntil(long frameAt) throws IchTryAgainException {
        long wait = frameAt - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IchTryAgainException("interrupted");
            }
        }
    }

    /** A size named in a custom stream's command line, such as ":554/H264?W=1920&H=960"; -1 if none. */
    static int sizeIn(String cmdLine, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]" + key + "=(\\d+)").matcher(cmdLine);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
