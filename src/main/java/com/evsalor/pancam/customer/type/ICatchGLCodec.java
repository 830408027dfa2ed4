/*
 * Holds integer codec identifiers as public constants, with no state or behaviour of its own.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLCodec {
	
	public static final int ICH_GL_CODEC_MPEG4_GENERIC = 1;

	/**
	 * The values jump from 1 to 17 and from 19 to 33, so they cannot serve as a contiguous index.
	 */
	public static final int ICH_GL_CODEC_JPEG = 17;
	public static final int ICH_GL_CODEC_BITMAP = 18;

	public static final int ICH_GL_CODEC_H264 = 19;

	public static final int ICH_GL_CODEC_PCM = 33;

	public static final int ICH_GL_CODEC_YUV_I420 = 34;
	public static final int ICH_GL_CODEC_YUV_NV12 = 35;
	public static final int ICH_GL_CODEC_RGBA_8888 = 36;
	public static final int ICH_GL_CODEC_ARGB_8888 = 37;


}
