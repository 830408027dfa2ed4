package com.evsalor.pancam.customer;

import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.evsalor.pancam.core.jni.JPancamVideoPlayback;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.listener.ICatchWificamVideoCacheListener;
import com.evsalor.pancam.core.util.streaming.VrMediaRender;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProvider;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProviderLocalH264;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProviderPlaybackH264;
import com.evsalor.pancam.customer.exception.IchGLAndroidVersionNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.pancam.customer.surface.ICatchSurfaceContext;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;

import app.camera.data.EventPayload;
import app.camera.transport.Transport;

/**
 * 视频播放类 Video playback class
 *
 */
public final class ICatchPancamVideoPlayback implements ICatchIPancamObject, ICatchIPancamVideoPlayback {
    /**
     * Set by init and passed back by release.
     */
    private int pancamGLID;                         // Renderer ID
    /**
     * Given to each new VrMediaRender; null until init runs.
     */
    private ICatchIPancamGL pancamGL;               // Renderer interface
    private VrMediaRender mediaRender;              // 空间媒体渲染器 Renderer of Space media rendering
    /**
     * Set only by the camera play; pause, resume and seek return false while it is null, as after
     * a local-file play in a fresh object.
     */
    private ICatchWificamVideoPlayback videoPlayback; // camera video playback client
    private int sessionID;                          // 回放会话ID
    /**
     * Created anew by each camera play that gets past the connection check; stop removes whichever
     * listener the last such play created.
     */
    private ICatchWificamVideoCacheListener videoCacheListener;
    /**
     * Stored before the null check in play, so a play with a null session clears it and stop then
     * skips listener removal.
     */
    private ICatchWificamSession session;

    protected ICatchPancamVideoPlayback(int sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * The session's own playback: the camera is the one the session was prepared with.
     */
    protected ICatchPancamVideoPlayback(int sessionID, Transport transport) {
        this(sessionID);
    }

    // ===================================

    /**
     * 初始化回放器 Initializes the playback device
     *
     * @param flag
     *            渲染标识
     * @return 渲染参考接口
     *
     */
    @Override
    public ICatchIPancamGL init(int flag) {
        // Each init overwrites the stored ID, so release frees the renderer from the most recent
        // init.
        pancamGLID = JPancamVideoPlayback.init_Jni(sessionID, flag);
        pancamGL = new ICatchPancamGL(pancamGLID, sessionID);
        return pancamGL;
    }

    // ===================================

    /**
     * 释放资源 Release the resource
     *
     */
    @Override
    public boolean release() {
        return JPancamVideoPlayback.release_Jni(sessionID, pancamGLID);
    }

    // ===================================

    /**
     * 移除/设置预览视图 Remove / set preview view
     *
     * @param streamID
     * @param surface
     *            视图上下文
     */
    @Override
    public boolean removeSurface(int streamID, ICatchSurfaceContext surface) {
        return JPancamVideoPlayback.removeSurface_Jni(sessionID, streamID, surface.getSurfaceID());
    }

    @Override
    public boolean setSurface(int streamID, ICatchSurfaceContext surface) {
        return JPancamVideoPlayback.setSurface_Jni(sessionID, streamID, surface.getSurfaceID());
    }

    // ===================================

    private boolean play_private(VrMediaSourceProvider mediaSourceProvider)
            throws IchGLFormatNotSupportedException, IchGLStreamingInitFailedException {

        // Relies on the caller having assigned mediaRender just before; success means the decoder
        // reports a video length above zero, so a length of 0.0 returns false.
        mediaRender.startDecoder();
        if (mediaRender.getVideoLength() > 0) {
            // 播放状态：播放中
            return true;
        }
        return false;
    }

    /**
     * 播放文件 Play the file
     *
     * @param session
     *            SDK会话 SDK session Wificamsession instantiations
     * @param file
     *            播放文件 Play back file , ICatchFile
     * @param isMirror
     *            是否镜像 Need mirror
     * @param isEnableEffect
     *            是否启用效果
     */
    public boolean play(ICatchWificamSession session, ICatchFile file,
                        boolean isMirror, boolean isEnableEffect)
            throws IchInvalidSessionException, IchListenerExistsException,
            IchGLAndroidVersionNotSupportedException,
            IchGLFormatNotSupportedException,
            IchGLStreamingInitFailedException {

        VrLogger.logI("__flow__", "sphere video playback start 1");

        this.session = session;

        // A null session fails before any renderer, provider or listener is created.
        if (session == null) {
            VrLogger.logI("__flow__", "play failed");
            return false;
        }

        try {

            // A dead connection or an invalid session returns false before the playback client,
            // renderer or listener is replaced.
            if (!session.checkConnection()) {
                VrLogger.logI("__flow__", "play failed");
                return false;
            }

            // Kept for pause, resume and seek, which talk to the camera directly.
            videoPlayback = session.getVideoPlaybackClient();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
            return false;
        }
        VrMediaSourceProviderPlaybackH264 mediaSourceProvider = new VrMediaSourceProviderPlaybackH264(
                videoPlayback, file, isMirror, isEnableEffect);
        mediaRender = new VrMediaRender(sessionID, pancamGL,
                mediaSourceProvider);

        // register cache start / cache complete events
        videoCacheListener = new ICatchWificamVideoCacheListener(sessionID, mediaRender);
        VrLogger.logI("__flow__", "register playback listener");
        // Both event IDs share one listener, and stop deletes the same two; a registration failure
        // such as IchListenerExistsException propagates after mediaRender has already been
        // replaced.
        session.getControlClient().addEventListener(
                69,
                videoCacheListener);
        session.getControlClient().addEventListener(
                70,
                videoCacheListener);
        VrLogger.logI("__get_length_video1", "flow 0");
        boolean result = play_private(mediaSourceProvider);
        return result;
    }

    public boolean play(String remoteUrl)
            throws IchGLAndroidVersionNotSupportedException, IchGLFormatNotSupportedException, IchGLStreamingInitFailedException {

        String localFile = remoteUrl.substring("file://".length());
        VrMediaSourceProviderLocalH264 mediaSourceProvider = new VrMediaSourceProviderLocalH264(localFile);
        // On this path no playback client or cache listener is set up, so pause, resume and seek
        // depend on an earlier camera play.
        mediaRender = new VrMediaRender(sessionID, pancamGL, mediaSourceProvider);
        VrLogger.logI("__get_length_video1", "flow 0");
        boolean result = play_private(mediaSourceProvider);
        return result;
    }

    // ===================================

    /**
     * 停止视频播放 Stop video playback
     *
     */
    @Override
    public boolean stop() {

        VrLogger.logI("__flow__", "sphere video playback stop 1");

        // Listener removal happens only when a camera play stored a session.
        if (session != null) {
            VrLogger.logI("__flow__", "remove playback listener");
            try {
            session.getControlClient().delEventListener(
                    69,
                    videoCacheListener);
            session.getControlClient().delEventListener(
                    70,
                    videoCacheListener);
            } catch (IchInvalidSessionException | IchListenerNotExistsException e) {
                // A missing listener or an invalid session is logged and does not stop the rest of
                // the shutdown.
                e.printStackTrace();
            }
        }

        // Stopping the decoder before the native stop keeps the decoder from feeding a stopped
        // session; it is skipped if no play created a renderer.
        if (mediaRender != null) {
            mediaRender.stopDecoder();
        }
        VrLogger.logI("__flow__", "sphere video playback stop 2");
        // The native stop runs in every case, and its result is the return value.
        return JPancamVideoPlayback.stop_Jni(sessionID);
    }

    // ===================================

    /**
     * 暂停播放 Pause playback
     *
     */
    @Override
    public boolean pause() {
        if (videoPlayback == null) {
            return false;
        }
        // The camera is paused first; the renderer flag then mirrors it, and with no renderer the
        // call still pauses the camera but returns false.
        videoPlayback.pause();
        if (mediaRender != null) {
            mediaRender.setFeaturePause(true);
            return true;
        }
        return false;
    }

    // ===================================

    /**
     * 继续播放 Continue playing
     *
     */
    @Override
    public boolean resume() {
        if (videoPlayback == null) {
            return false;
        }
        // Mirrors pause: the camera resumes first, then the renderer flag clears; with no renderer
        // the result is false.
        videoPlayback.resume();
        if (mediaRender != null) {
            mediaRender.setFeaturePause(false);
            return true;
        }
        return false;
    }

    // ===================================

    /**
     * 获取视频长度 Gets the length of the video
     *
     */
    @Override
    public double getLength() {
        // Returns 0 before any play has created a renderer.
        if (mediaRender == null)
            return 0;

        double res = mediaRender.getVideoLength();
        VrLogger.logI("__flow__", "__streaming_length: " + res);
        return res;
    }

    // ===================================

    /**
     * 回放的视频文件跳转 The replay video file jump
     *
     */
    @Override
    public boolean seek(double position) {
        if (videoPlayback == null) {
            return false;
        }
        // The camera seeks first, then the renderer gets the same position as its PTS filter.
        videoPlayback.seek(position);
        mediaRender.setFilterPts(position);
        return true;
    }

    // ===================================

    /**
     * Camera files are played through the Wi-Fi camera session, see
     * {@link #play(ICatchWificamSession, ICatchFile, boolean, boolean)}; a file given only as an
     * EventPayload has no stream here.
     */
    @Override
    public boolean play(EventPayload file, boolean disableAudio, boolean muteAfterPause) throws IchStreamNotSupportException {
        // Delegates with a time offset of 0; the four-argument form always throws, so this
        // overload always throws too.
        return play(file, disableAudio, muteAfterPause, 0);
    }

    @Override
    public boolean play(EventPayload file, boolean disableAudio, boolean muteAfterPause, double timeOffset) throws IchStreamNotSupportException {
        // Throws on every call, whatever the payload or flags.
        throw new IchStreamNotSupportException("Play the file through its Wi-Fi camera session.");
    }

    @Override
    public ICatchIStreamStablization getStreamStablization() throws IchStreamNotRunningException {
        // Always throws, since this class runs no EventPayload stream.
        throw new IchStreamNotRunningException("No EventPayload stream is running.");
    }

    @Override
    public ICatchIStreamControl getStreamControl() throws IchStreamNotRunningException {
        // Always throws, for the same reason as getStreamStablization.
        throw new IchStreamNotRunningException("No EventPayload stream is running.");
    }
}
