/*
 * Wraps a native stream-provider ID and reads stream information and frames through
 * JStreamProvider. The frame readers let the native side fill the caller's DataBuffer backing
 * array, then copy the returned frame size and presentation time into that same DataBuffer. A
 * released flag, shared by releaseResource and finalize, makes the first of the two to run remove
 * the native provider and the other skip it.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamProvider;
import com.evsalor.pancam.core.jni.extractor.DataTypeUtil;
import com.evsalor.pancam.core.jni.extractor.PartialFrameInfo;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;

import app.camera.data.AudioFormat;
import app.camera.data.DataBuffer;
import app.camera.data.PropertyItem;

public class ICatchStreamProvider implements ICatchIStreamProvider {

	private int streamProviderID = 0;
	private boolean released = false;

	public ICatchStreamProvider(int providerID){
		this.streamProviderID = providerID;
	}

	@Override
	public boolean containsAudioStream() {
		return JStreamProvider.containsAudioStream_Jni(streamProviderID);
	}

	@Override
	public boolean containsVideoStream() {
		return JStreamProvider.containsVideoStream_Jni(streamProviderID);
	}

	/**
	 * Frees the native handle on collection, unless releaseResource has already removed it.
	 */
	@Override
	public void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (!released) {
			released = true;
			JStreamProvider.removeStreamProvider_Jni(streamProviderID);
		}
	}

	@Override
	public AudioFormat getAudioFormat() {
		return JStreamProvider.getAudioFormat_Jni(streamProviderID);
	}

	@Override
	public boolean getNextAudioFrame(DataBuffer out) {
		// The native call writes into out's buffer and returns raw frame info, which DataTypeUtil
		// turns into a PartialFrameInfo that may be null.
		PartialFrameInfo info = DataTypeUtil.toPartialFrameInfo(JStreamProvider.getNextAudioFrame_Jni(streamProviderID,out.getBuffer()));

		// A null info or a size of 0 or less counts as no frame: the method returns false and
		// leaves out's frame size and presentation time as they were. For example, a returned size
		// of 512 is stored in out and the method returns true.
		if (info != null && info.getFrameSize() > 0) {
			out.setFrameSize(info.getFrameSize());
			out.setPresentationTime(info.getPresentationTime());
			return true;
		}
		return false;
	}

	@Override
	public boolean getNextVideoFrame(DataBuffer out) {
		// Same contract as getNextAudioFrame, applied to the video stream.
		PartialFrameInfo info = DataTypeUtil.toPartialFrameInfo(JStreamProvider.getNextVideoFrame_Jni(streamProviderID,out.getBuffer()));

		if (info != null && info.getFrameSize() > 0) {
			out.setFrameSize(info.getFrameSize());
			out.setPresentationTime(info.getPresentationTime());
			return true;
		}
		return false;
	}

	@Override
	public PropertyItem getVideoFormat() {
		return JStreamProvider.getVideoFormat_Jni(streamProviderID);
	}

	public void releaseResource() {
		// The early return makes a repeat call do nothing once the handle has been removed.
		if (released) {
			return;
		}
		released = true;
        JStreamProvider.removeStreamProvider_Jni(streamProviderID);
	}

}
