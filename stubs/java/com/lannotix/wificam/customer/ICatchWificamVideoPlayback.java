// Stand-in for the Wi-Fi camera SDK's video-playback client: plays a video file of the
// SimulatedCamera's card back as H.264 frames (codec 41) of its generated image, one file second
// per 15 frames, at the pace the file plays.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

public class ICatchWificamVideoPlayback {
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private final SimulatedCamera camera;
    private ICatchFile file;
    private boolean paused;
    private long frameNo;
    private long nextFrameAt;

    ICatchWificamVideoPlayback(SimulatedCamera camera) {
        this.camera = camera;
    }

    public synchronized boolean play(ICatchFile file, boolean disableAudio, boolean fromRemote) {
        if (file == null || file.getFileType() != ICatchFileType.ICH_TYPE_VIDEO || camera.content(file) == null) {
            return false;
        }
        this.file = file;
        paused = false;
        frameNo = 0;
        nextFrameAt = System.currentTimeMillis();
        return true;
    }

    public synchronized boolean stop() {
        boolean was = file != null;
        file = null;
        return was;
    }

    public synchronized boolean pause() {
        paused = file != null;
        return paused;
    }

    public synchronized boolean resume() {
        paused = false;
        nextFrameAt = System.currentTimeMillis();
        return file != null;
    }

    public synchronized boolean seek(double seconds) {
        if (file == null || seconds < 0 || seconds > camera.duration(file)) {
            return false;
        }
        frameNo = (long) (seconds * 1000 / ICatchWificamPreview.FRAME_INTERVAL_MS);
        return true;
    }

    public synchronized double getLength() throws IchSocketException, IchCameraModeException,
            IchInvalidSessionException, IchStreamNotRunningException {
        if (!camera.isReachable()) {
            throw new IchInvalidSessionException("camera lost");
        }
        if (file == null) {
            throw new IchStreamNotRunningException("nothing plays");
        }
        return camera.duration(file);
    }

    public ICatchVideoFormat getVideoFormat() throws IchStreamNotRunningException {
        if (file == null) {
            throw new IchStreamNotRunningException("nothing plays");
        }
        return new ICatchVideoFormat(41, "video/avc", WIDTH, HEIGHT);
    }

    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchSocketException, IchBufferTooSmallException,
            IchCameraModeException, IchInvalidSessionException, IchTryAgainException, IchStreamNotRunningException,
            IchInvalidArgumentException {
        long frameAt;
        synchronized (this) {
            frameAt = nextFrameAt;
        }
        ICatchWificamPreview.waitUntil(frameAt);
        synchronized (this) {
            if (!camera.isReachable()) {
                throw new IchInvalidSessionException("camera lost");
            }
            if (file == null || frameNo * ICatchWificamPreview.FRAME_INTERVAL_MS >= camera.duration(file) * 1000L) {
                throw new IchStreamNotRunningException("end of file");
            }
            if (paused) {
                throw new IchTryAgainException("paused");
            }
            if (buffer == null || buffer.getBuffer() == null) {
                throw new IchInvalidArgumentException("no buffer");
            }
            byte[] unit = SimulatedCamera.h264(WIDTH, HEIGHT, frameNo);
            if (buffer.getBuffer().length < unit.length) {
                throw new IchBufferTooSmallException("need " + unit.length);
            }
            System.arraycopy(unit, 0, buffer.getBuffer(), 0, unit.length);
            buffer.setFrameSize(unit.length);
            nextFrameAt = Math.max(nextFrameAt + ICatchWificamPreview.FRAME_INTERVAL_MS, System.currentTimeMillis());
            buffer.setPresentationTime(frameNo * ICatchWificamPreview.FRAME_INTERVAL_MS / 1000.0);
            frameNo++;
        }
        return true;
    }
}
