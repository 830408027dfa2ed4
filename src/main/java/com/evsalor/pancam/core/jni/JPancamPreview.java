/*
 * Static bridge to the native preview layer for a session ID. It starts and stops preview,
 * switches between native and GL rendering, sets preview parameters, and fetches the IDs of the
 * stream control, publish and stabilization objects. Each public method calls its private native
 * method, which answers with a string, and hands that string to NativeValueExtractor to parse an
 * int or a boolean. Exceptions the method declares are rethrown to the caller. Any other exception
 * is printed and replaced by the failure value, -1 or false.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

public class JPancamPreview {

	static {
		// Runs when the class is first initialized, so the library is loaded before any native
		// method here is called. Without it, the first native call would fail to link.
		NativeLibraryLoader.loadLibrary();
	}


	private static native String disableRender(int sessionId);

	private static native String enableGLRender(int sessionId, int renderType);

	private static native String enableRender(int sessionId, int previewMode);

	private static native String getStreamControl(int sessionId);

	private static native String getStreamPublish(int sessionId);

	private static native String getStreamStablization(int sessionId);

	private static native String setPreviewParam(int sessionId, int paramType, boolean enable);

	/**
	 * start_Jni passes its arguments in this order, so fileName goes to savePath, previewMode to
	 * sourceType, dumpMedia to startRecording and isAudio to recordingWithAudio.
	 */
	private static native String start(int sessionId, String savePath, boolean dumpTS, int sourceType,boolean startRecording,boolean recordingWithAudio);

	private static native String stop(int sessionId);

	private static native String stopScsiStream(int sessionId, int streamIndex);

	/**
	 * 关闭原生渲染Invoked when disableRender.
	 * @param sessionId Session ID
	 * @return 0,success,-1,failed.
	 */
	public static int disableRender_Jni(int sessionId) throws IchInvalidSessionException, IchPermissionDeniedException {
		String result = disableRender( sessionId);
		try {
			// Session and permission errors raised while parsing the native reply propagate. Any
			// other exception ends at the -1 below.
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (IchInvalidSessionException | IchPermissionDeniedException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}


	/**
	 * 切换原生渲染的参数 Invoked when enableGLRender.
	 * @param sessionId Session ID
	 * @param renderType 0: GL渲染，1:原生渲染
	 * @return 0,success,-1,failed.
	 */
	public static int enableGLRender_Jni(int sessionId, int renderType) throws IchInvalidSessionException, IchPermissionDeniedException {
        String result = enableGLRender( sessionId,renderType);
        try {
            // Same error handling as disableRender_Jni; renderType is passed to the native side
            // unchanged.
            return NativeValueExtractor.extractNativeIntValue(result);
		} catch (IchInvalidSessionException | IchPermissionDeniedException ex) {
			throw ex;
		} catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
	}


	/**
	 * 切换原生渲染 Invoked when enableRender.
	 * @param sessionId Session ID
	 * @param streamID 前端

	 * @return true,success,false,failed.
	 * @exception IchInvalidSessionException 错误的Session ID
	 */
	public static boolean enableRender_Jni(int sessionId, int streamID) throws IchInvalidSessionException, IchInvalidArgumentException, IchPermissionDeniedException {
		// The streamID argument is passed as is to the native previewMode parameter.
		String result = enableRender( sessionId,streamID);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchInvalidSessionException | IchInvalidArgumentException | IchPermissionDeniedException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取StreamControl Invoked when getStreamControl.
	 * @param sessionId Session ID
	 * @return StreamControl ID，-1为失败
	 */
	public static int getStreamControl_Jni(int sessionId) throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException {
		String result = getStreamControl( sessionId);
		try {
			// The parsed int is the stream-control object's ID. A swallowed undeclared exception
			// also yields -1, so the caller sees both kinds of failure the same way.
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (IchTransportException | IchInvalidSessionException | IchStreamNotRunningException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}


	/**
	 * 获取StreamPublish对象 Invoked when getStreamPublish.
	 * @param sessionId Session ID
	 * @return StreamPublish ID，-1为失败
	 */
	public static int getStreamPublish_Jni(int sessionId) throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException {
        String result = getStreamPublish( sessionId);
		try {
			// Same pattern as getStreamControl_Jni, returning the publish object's ID, or -1 when
			// an undeclared exception is swallowed.
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (IchTransportException | IchInvalidSessionException | IchStreamNotRunningException ex) {
			throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
	}


	/**
	 * 获取Stream防抖Id Invoked when getStreamStablization.
	 * @param sessionId Session ID
	 * @return  防抖对象ID
	 */
	public static int getStreamStablization_Jni(int sessionId) throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException {
        String result = getStreamStablization( sessionId);
		try {
			// Same pattern again for the stabilization object's ID, with -1 when an undeclared
			// exception is swallowed.
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (IchTransportException | IchInvalidSessionException | IchStreamNotRunningException ex) {
			throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
	}


	/**
	 * 设置预览参数 Invoked when setPreviewParam.
	 * @param sessionId Session ID
	 * @param paramType 预览功能类型
	 * @param enable true打开，false关闭
	 * @return true,success,false,failed.
	 */
	public static boolean setPreviewParam_Jni(int sessionId, int paramType,
			boolean enable) {
		// No exceptions are declared, so every failure, including an invalid session, is printed
		// and reported as false.
		String result = setPreviewParam( sessionId,paramType,enable);
        try {
            return NativeValueExtractor.extractNativeBoolValue(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
	}

	/**
	 * 开启预览 Invoked when start.
	 * @param sessionId Session ID
	 * @param fileName 存储路径
	 * @param dumpTS true传输流录像，false正常录像
	 * @param previewMode 预览模式
	 * @param dumpMedia true录像，false数据流
	 * @return true,success,false,failed.
	 */
	public static boolean start_Jni(int sessionId, String fileName, boolean dumpTS,
			int previewMode, boolean dumpMedia,boolean isAudio) throws IchTransportException, IchInvalidSessionException, IchInvalidArgumentException,  IchStreamNotSupportException {
		String result = start( sessionId,fileName,dumpTS,previewMode,dumpMedia,isAudio);
        try {
            // Transport, session, argument and not-supported errors propagate to the caller. Any
            // other exception yields false.
            return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchTransportException | IchInvalidSessionException | IchInvalidArgumentException | IchStreamNotSupportException ex) {
			throw ex;
		} catch (Exception ex) {
            ex.printStackTrace();
        }

		return false;
	}

	/**
	 * 停止预览 Invoked when stop.
	 * @param sessionId Session ID
	 * @return true,success,false,failed.
	 */
	public static boolean stop_Jni(int sessionId) throws IchTransportException, IchInvalidSessionException {
		String result = stop( sessionId);
        try {
            // Only transport and session errors propagate. Any other exception is printed and
            // reported as false.
            return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchTransportException | IchInvalidSessionException ex) {
			throw ex;
		} catch (Exception ex) {
            ex.printStackTrace();
        }
		return false;
	}



	/**
	 * 停止预览 Invoked when stopScsiStream.
	 * @param sessionId Session ID
	 * @return true,success,false,failed.
	 */
	public static boolean stop_Jni(int sessionId, int streamType) throws  IchTransportException, IchInvalidSessionException {
		// This overload goes through stopScsiStream, passing streamType as the stream index,
		// instead of calling the whole-preview stop.
		String result = stopScsiStream( sessionId,streamType);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchTransportException | IchInvalidSessionException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
