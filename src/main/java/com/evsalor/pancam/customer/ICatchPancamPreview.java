/*
 * Drives live preview along two paths. The session path (start with an ICatchWificamSession)
 * builds an H.264 source from the session's preview client and decodes it through a VrMediaRender
 * bound to the wrapper from init, so init must run before that start. The PreviewParam path asks
 * the native preview layer to stream, recording to a file when a save path is set; stop(int) and
 * the stream-feature getters work on that native preview. stop() halts any decoder first, then
 * stops the native playback layer.
 */
package com.evsalor.pancam.customer;

import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchCustomerStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchStreamParam;
import com.evsalor.pancam.core.feature.stream.ICatchStreamControl;
import com.evsalor.pancam.core.feature.stream.ICatchStreamPublish;
import com.evsalor.pancam.core.feature.stream.ICatchStreamStablization;
import com.evsalor.pancam.core.jni.JPancamPreview;
import com.evsalor.pancam.core.jni.JPancamVideoPlayback;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.streaming.VrMediaRender;
import com.evsalor.pancam.core.util.streaming.provider.VrMediaSourceProviderPreviewH264;
import com.evsalor.pancam.customer.exception.IchGLAndroidVersionNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLStreamingInitFailedException;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.pancam.customer.surface.ICatchSurfaceContext;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import app.camera.data.PreviewParam;
import app.camera.transport.Transport;

/**
 * 预览类 preview class
 *
 */
public final class ICatchPancamPreview implements ICatchIPancamObject,
		ICatchIPancamPreview {
	/**
	 * Set by init; release passes it back to the native playback layer.
	 */
	private int pancamGLID; // 渲染器ID
	/**
	 * Handed to VrMediaRender by the session-based start; null until init runs.
	 */
	private ICatchIPancamGL pancamGL; // 渲染器接口
	/**
	 * Created by the session-based start and null before it, which is why stop checks it.
	 */
	private VrMediaRender mediaRender; // 空间媒体渲染器
    private int sessionID;

	protected ICatchPancamPreview(int sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * The session's own preview: the camera is the one the session was prepared with.
	 */
	protected ICatchPancamPreview(int sessionID, Transport transport) {
		this(sessionID);
	}

	// ===================================

	/**
	 * 初始化播放器资源 Initialize player resources
	 *
	 */
	@Override
	public ICatchIPancamGL init(int flag) {
		// Init goes through the video-playback native layer; the wrapper is also kept so the
		// session-based start can give it to the renderer.
		pancamGLID = JPancamVideoPlayback.init_Jni(sessionID, flag);
		pancamGL = new ICatchPancamGL(pancamGLID, sessionID);
		return pancamGL;
	}

	// ===================================

	/**
	 * 释放播放器资源 Release the player resource
	 *
	 */
	@Override
	public boolean release() {
		return JPancamVideoPlayback.release_Jni(sessionID, pancamGLID);
	}

	// ===================================

	/**
	 * 移除/设置视图 Remove / set the view
	 *
	 * @param surfaceContext
	 *            视图上下文
	 */
	@Override
	public boolean removeSurface(int streamID,
			ICatchSurfaceContext surfaceContext) {
		return JPancamVideoPlayback.removeSurface_Jni(sessionID, streamID, surfaceContext.getSurfaceID());
	}

	@Override
	public boolean setSurface(int streamID, ICatchSurfaceContext surfaceContext) {
		return JPancamVideoPlayback.setSurface_Jni(sessionID, streamID, surfaceContext.getSurfaceID());
	}

	// ===================================

	/**
	 * 开始视频预览 Start video preview
	 * 
	 * @param session
	 *            SDK会话对象
	 * @param mode
	 *            预览模式（见ICatchPreviewMode）
	 */
	public boolean start(ICatchWificamSession session,
			ICatchPreviewMode mode)

					throws IchGLAndroidVersionNotSupportedException,
					IchGLFormatNotSupportedException,
					IchGLStreamingInitFailedException {

		// Delegates with one fixed stream parameter, so every call of this overload requests the
		// same stream.
		return start(session, new ICatchCustomerStreamParam(
				554, "H264?W=1920&H=960&BR=2000000&FPS=15"),
				mode);
	}

	public boolean start(ICatchWificamSession session,
			ICatchStreamParam params, ICatchPreviewMode mode)

					throws IchGLAndroidVersionNotSupportedException,
					IchGLFormatNotSupportedException,
					IchGLStreamingInitFailedException {
		// A null session returns false without throwing, unlike the PreviewParam start, which
		// throws on null input.
		if (session == null) {
			return false;
		}
		try {
			// When the connection check fails, nothing is created and control falls through to
			// return false.
			if (session.checkConnection()) {
				ICatchWificamPreview previewClient = session.getPreviewClient();
				VrMediaSourceProviderPreviewH264 mediaSourceProvider = new VrMediaSourceProviderPreviewH264(
						previewClient, params, mode);
				// Each start replaces mediaRender, so stop acts on the renderer created most
				// recently.
				mediaRender = new VrMediaRender(sessionID, pancamGL,
						mediaSourceProvider);
				// Success is judged after the decoder starts: a video length above zero returns
				// true, and a length of 0 falls through to false.
				mediaRender.startDecoder();

				// 判断是否播放成功
				if (mediaRender.getVideoLength() > 0) {
					// 播放状态：播放
					return true;
				}
			}
		} catch (IchInvalidSessionException e) {
			// An invalid session is logged and reported as false instead of being thrown.
			e.printStackTrace();

		}
		return false;
	}

	// ===================================

	/**
	 * 停止视频播放 Stop video playback
	 */
	@Override
	public boolean stop() {
		// 关闭播放器
		VrLogger.logI("__flow__", "sphere video playback stop 1");
        // The renderer exists only if start created one.
        if (mediaRender != null) {
            mediaRender.stopDecoder();
        }
		VrLogger.logI("__flow__", "sphere video playback stop 2");
		// The native stop runs whether or not a decoder existed, and its result is the return
		// value.
		return JPancamVideoPlayback.stop_Jni(sessionID);
	}

	// ===================================

	/**
	 * 开始会话相机的预览 Start the live preview of the session's camera
	 */
	@Override
	public boolean start(PreviewParam para) throws IchInvalidArgumentException, IchStreamNotSupportException {
		// The overloads cascade to the five-argument form with defaults: audio on, delay 0, both
		// flip flags false.
		return start(para, false);
	}

	@Override
	public boolean start(PreviewParam para, boolean disableAudio) throws IchInvalidArgumentException, IchStreamNotSupportException {
		return start(para, disableAudio, 0);
	}

	@Override
	public boolean start(PreviewParam para, boolean disableAudio, int previewDelay) throws IchInvalidArgumentException, IchStreamNotSupportException {
		return start(para, disableAudio, previewDelay, false, false);
	}

	@Override
	public boolean start(PreviewParam para, boolean disableAudio, int previewDelay, boolean viewHandleFlip1, boolean viewHandleFlip2) throws IchInvalidArgumentException, IchStreamNotSupportException {
		if (para == null) {
			// A null parameter throws rather than returning false, before any native call.
			throw new IchInvalidArgumentException("The preview parameter should not be null.");
		}
		try {
			// A save path also records the stream to that file.
			return JPancamPreview.start_Jni(sessionID, para.getSavePath(), false, para.getPreviewMode(),
					para.getSavePath() != null, !disableAudio);
		} catch (IchTransportException | com.evsalor.reliant.customer.exception.IchInvalidSessionException e) {
			// Transport and invalid-session failures are logged and reported as false instead of
			// being thrown.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean stop(int timeout) throws IchTransportException {
		try {
			// Stops the native preview; an invalid session yields false, while a transport error
			// propagates as declared.
			return JPancamPreview.stop_Jni(sessionID);
		} catch (com.evsalor.reliant.customer.exception.IchInvalidSessionException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ICatchIStreamStablization getStreamStablization() throws IchStreamNotRunningException {
		try {
			int id = JPancamPreview.getStreamStablization_Jni(sessionID);
			// A negative ID from the native layer maps to null; any ID of 0 or more, for example
			// 0, is wrapped in a feature object.
			return id < 0 ? null : new ICatchStreamStablization(id);
		} catch (IchTransportException | com.evsalor.reliant.customer.exception.IchInvalidSessionException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ICatchIStreamPublish getStreamPublish() throws IchStreamNotRunningException {
		try {
			int id = JPancamPreview.getStreamPublish_Jni(sessionID);
			// Same rule as stabilization: a negative ID gives null, any other ID gives a publish
			// object.
			return id < 0 ? null : new ICatchStreamPublish(id);
		} catch (IchTransportException | com.evsalor.reliant.customer.exception.IchInvalidSessionException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ICatchIStreamControl getStreamControl() throws IchStreamNotRunningException {
		try {
			int id = JPancamPreview.getStreamControl_Jni(sessionID);
			// Same rule again: a negative ID gives null, any other ID gives a control object.
			return id < 0 ? null : new ICatchStreamControl(id);
		} catch (IchTransportException | com.evsalor.reliant.customer.exception.IchInvalidSessionException e) {
			e.printStackTrace();
		}
		return null;
	}
}
