/*
 * Static bridge to the native session lifecycle. createSession_Jni returns a new session ID, and
 * that ID is then passed to one of the two prepareSession_Jni overloads, one calling the NET
 * native method and the other the UVC native method. deleteSession_Jni or destroySession_Jni ends
 * the session. Each native call returns a string that NativeValueExtractor parses, and failures
 * become -1 or false. Only destroySession_Jni lets IchInvalidSessionException reach the caller.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;

public class JPancamSession {

	static {
		NativeLibraryLoader.loadLibrary();
	}


	private static native String createSession();

	private static native String deleteSession(int sessionId);

	private static native String destroySession(int sessionId);

	private static native String prepareSessionNET(int sessionId,
			String authkey, int cdpa, int cdpr, int cdpg, int cdpb, float xdpi,
			float ydpi);

	private static native String prepareSessionUVC(int sessionId, boolean enableSDVideo,
			int vid, int pid, int streamIndex, int cdpa, int cdpr, int cdpg, int cdpb, float xdpi,
			float ydpi);

	/**
	 * 	创建一个会话 Invoked when createSession.
	 * @return >=0表示成功，-1为失败
	 */
	  public static int createSession_Jni(){
		String result = createSession();

		try {
			// Parse failures are swallowed and reported as -1, the same value the doc comment
			// gives for native failure.
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	/**
	 * 删除会话 Invoked when deleteSession.
	 * @param sessionID Session
	 * @return true,success,false,failed
	 */
	public static boolean deleteSession_Jni(int sessionID) {
		String result = deleteSession( sessionID);

		try {
			// Every exception is swallowed here, so an unknown session ID shows up only as false.
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 销毁会话 Invoked when destroySession.
	 * @param sessionId Session
	 * @return true,success,false,failed
	 */
	public static boolean destroySession_Jni(int sessionId) throws  IchInvalidSessionException {
		String result = destroySession( sessionId);

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (IchInvalidSessionException ex) {
			// Unlike deleteSession_Jni, this method rethrows an invalid-session error instead of
			// reporting false.
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
    public static boolean prepareSession_Jni(int sessionId, String ip, ICatchGLColor bkcolor, ICatchGLDisplayPPI ppi) {
        // The ip argument is sent as the native authkey parameter. The color components go in A,
        // R, G, B order, followed by the x and y dpi. A null bkcolor or ppi throws
        // NullPointerException here, outside the try block, so it reaches the caller.
        String result = prepareSessionNET( sessionId,ip,bkcolor.getA(),bkcolor.getR(),bkcolor.getG(),bkcolor.getB(),ppi.getXdpi(),ppi.getYdpi());

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}


    public static boolean prepareSession_Jni(int sessionId, boolean enableSDVideo, int vid, int pid, int streamIndex, ICatchGLColor bkcolor, ICatchGLDisplayPPI ppi) {
        // Uses the same color and dpi layout as the NET overload, with enableSDVideo, vid, pid and
        // streamIndex placed before the color. A null bkcolor or ppi also throws outside the try
        // block.
        String result = prepareSessionUVC( sessionId,enableSDVideo,vid,pid,streamIndex,bkcolor.getA(),bkcolor.getR(),bkcolor.getG(),bkcolor.getB(),ppi.getXdpi(),ppi.getYdpi());

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

}
