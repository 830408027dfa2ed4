package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

/**
 * Static wrappers over native configuration calls; native results come back as strings and are
 * parsed here.
 */
public class JPancamConfig {

	static {
		NativeLibraryLoader.loadLibrary();
	}

	private static native String disableDumpTransportStream(boolean dump);

	private static native String enableDumpTransportStream(boolean dump, String savePath);

	private static native String getExtHeadCheck();

	private static native String getPreviewCacheTime();

	private static native void setExtHeadCheck(boolean enabled);

	private static native String setOutputCodec(int videoCodec, int audioCodec);

	private static native String setPreviewCacheParam(int size, int time);

	private static native String setSoftwareDecoder(boolean swDecoder);

	/**
	 * 关闭dump码流 Invoked when disableDumpTransportStream.
	 *
	 * @return true,success,false,failed
	 */
	public static boolean disableDumpTransportStream_Jni(boolean dump) {
		// Any parse failure is logged and reported as false, so a false result cannot tell a
		// failure from a false value.
		String result = disableDumpTransportStream(dump);

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 打开dump码流 保存在savePath路径下 Invoked when enableDumpTransportStream.
	 *
	 * @param savePath
	 *            码流保存路径
	 * @return true,success,false,failed
	 */
	public static boolean enableDumpTransportStream_Jni(boolean dump,String savePath) {
		String result = enableDumpTransportStream(dump,savePath);

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取外置加密头是否开启 Invoked when getExtHeadCheck.
	 *
	 * @return true,success,false,failed
	 */
	public static boolean getExtHeadCheck_jni() {
		String result = getExtHeadCheck();

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取预览是的缓存时间 Invoked when getPreviewCacheTime_Jni.
	 *
	 * @return time 缓存时间
	 */
	public static int getPreviewCacheTime_Jni() {
		String result = getPreviewCacheTime();

		try {
			// -1 is the fallback when the native string cannot be parsed.
			return NativeValueExtractor.extractNativeIntValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	/**
	 * 设置外置加密头开启 Invoked when setExtHeadCheck_Jni.
	 *
	 * @param enabled
	 *            true开启，false关闭
	 */
	public static void setExtHeadCheck_Jni(boolean enabled) {
		// This is the only setter with no result to check, so a failure here cannot be seen.
		setExtHeadCheck(enabled);
	}

	/**
	 * 设置输出的音视频编码 Invoked when setOutputCodec_Jni.
	 *
	 * @param videoCodec
	 *            video codec
	 * @param audioCodec
	 *            audio codec
	 * @return true,success,false,failed
	 */
	public static boolean setOutputCodec_Jni(int videoCodec, int audioCodec) {
		// The codec IDs are passed straight through unchecked; the native side decides whether
		// they are valid.
		String result = setOutputCodec(videoCodec,audioCodec);

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置缓冲区的大小与时间 Invoked when setPreviewCacheParam_Jni.
	 *
	 * @param size
	 *            缓存大小 bytes
	 * @param time
	 *            缓存时间ms
	 * @return true,success,false,failed
	 */
	public static boolean setPreviewCacheParam_Jni(int size, int time) {
		String result = setPreviewCacheParam(size,time);

		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置软解码 Invoked when setSoftwareDecoder_Jni.
	 *
	 * @param swDecoder
	 *            true开启软解码，false关闭
	 * @return true,success,false,failed
	 */
	public static boolean setSoftwareDecoder_Jni(boolean swDecoder) {
		// Parse errors are logged and turned into false instead of being thrown.
		String result = setSoftwareDecoder(swDecoder);
		try {
			return NativeValueExtractor.extractNativeBoolValue(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
