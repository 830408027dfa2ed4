/*
 * Feeds H.264 frames from a file played back on a connected camera, through the SDK's
 * ICatchWificamVideoPlayback. init starts playback of the given file and allocates one reusable
 * ICatchFrameBuffer. Each getFrame call pulls the next frame into that buffer and copies it into
 * the caller's VrMediaFrame. getMediaFormat turns the SDK's video format into an Android
 * MediaFormat and rejects non-H.264 streams, and release stops playback. Failures the interface
 * cannot declare are raised through sneakyThrow.
 */
package com.evsalor.pancam.core.util.streaming.provider;

import android.media.MediaFormat;

import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.streaming.VrMediaFrame;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;

public class VrMediaSourceProviderPlaybackH264 implements VrMediaSourceProvider {

    private ICatchWificamVideoPlayback videoPlayback;
    /**
     * The file and the two flags are handed unchanged to play on each init.
     */
    private ICatchFile file;
    private boolean fromRemote;
    private boolean disableAudio;
    /**
     * Created by init and reused for every frame, so each getFrame overwrites the previous frame's
     * data.
     */
    private ICatchFrameBuffer buffer;

    public VrMediaSourceProviderPlaybackH264(ICatchWificamVideoPlayback videoPlayback,
                                             ICatchFile file, boolean disableAudio, boolean fromRemote) {
        this.videoPlayback = videoPlayback;
        this.file = file;
        this.disableAudio = disableAudio;
        this.fromRemote = fromRemote;
    }

    @Override
    public boolean frameAvailable() {
        // Reports true whatever the playback state; the end of a stream only shows as getFrame
        // returning false or throwing.
        return true;
    }

    @Override
    public boolean getFrame(ICatchFrameBuffer buffer) {
        // Only the VrMediaFrame form is served, so this one always reports no frame.
        return false;
    }

    @Override
    public boolean getFrame(VrMediaFrame frame) throws IchTryAgainException {
        try {
            // buffer is created in init, so init must succeed before frames are read; a false from
            // the SDK with no exception is passed on as no frame.
            if (!this.videoPlayback.getNextVideoFrame(this.buffer))
                return false;
        } catch (IchTryAgainException e) {
            // IchTryAgainException is passed up so the caller can retry; any other failure is
            // turned into a false return.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Copies the first frameSize bytes of the SDK buffer into the frame's ByteBuffer at its
        // current position.
        frame.getFrame().put(this.buffer.getBuffer(), 0, this.buffer.getFrameSize());
        frame.setFrameSize(this.buffer.getFrameSize());
        // Presentation time is scaled by 1,000,000, e.g. 0.04 becomes 40000, matching the
        // microsecond times the local file source stores.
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
            videoFormat = this.videoPlayback.getVideoFormat();
        } catch (Exception e) {
            e.printStackTrace();
            // An SDK failure or a missing format gives null rather than an exception.
            return newFormat;
        }

        if (videoFormat == null) {
            return newFormat;
        }

        // 41 is the SDK's H.264 codec id.
        if (videoFormat.getCodec() != 41) {
            // sneakyThrow lets the format exception escape even though the method declares none,
            // so a non-H.264 stream produces an exception, not null.
            throw sneakyThrow(new IchGLFormatNotSupportedException("Format [" + videoFormat.getCodec() + "] not supported by pancamSDK now"));
        }

        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getMineType());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getVideoW());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getVideoH());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getCsd_0_size());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getCsd_1_size());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getDurationUs());
        VrLogger.logE("__h264_decoder__", "takes 0.2: " + videoFormat.getMaxInputSize());
        // Only MIME type, width and height reach the MediaFormat; the codec-specific data sizes,
        // duration and maximum input size above are logged but not set.
        newFormat = MediaFormat.createVideoFormat(videoFormat.getMineType(), videoFormat.getVideoW(), videoFormat.getVideoH());

        return newFormat;
    }

    @Override
    public double getStreamingLength() {
        try {
            double playbackLength  = this.videoPlayback.getLength();
            // A negative length from the SDK is not passed on; callers see Integer.MAX_VALUE,
            // 2147483647, instead.
            if (playbackLength < 0) {
                // fake a huge length.
                playbackLength = Integer.MAX_VALUE;
            }
            return playbackLength;
        } catch (IchSocketException e) {
            e.printStackTrace();
        } catch (IchCameraModeException e) {
            e.printStackTrace();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchStreamNotRunningException e) {
            e.printStackTrace();
        }
        // Reached only when one of the four caught exceptions occurs, so 0 means the length could
        // not be read.
        return 0;
    }

    @Override
    public boolean init() {
        try {
            // Any failure to start playback is logged and rethrown as
            // IchGLStreamingInitFailedException, so init either returns true or throws, never
            // false.
            this.videoPlayback.play(this.file, this.disableAudio, this.fromRemote);
        } catch(Exception e){
            e.printStackTrace();
            VrLogger.logE("__init__", "Failed to play file: " + this.file.getFileName()
                    + ", orig exception: " + e.getMessage() + "class: " + e.getClass());
            throw sneakyThrow(new IchGLStreamingInitFailedException(
                    "Failed to play file: " + this.file.getFileName()
                            + ", orig exception: " + e.getMessage() + "class: " + e.getClass()));
        }

        // Allocated only after play succeeds, with room for 1280*960*3 = 3,686,400 bytes; each
        // init replaces the previous buffer.
        this.buffer = new ICatchFrameBuffer(1280*960*3);

        return true;
    }

    @Override
    public boolean release() {
        boolean ret = true;
        try {
            // A failing stop is logged and reported as false; the frame buffer is kept.
            this.videoPlayback.stop();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    // Throws a checked exception from a method whose signature does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the given throwable itself is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns normally.
        throw (T) thrown;
    }
}
