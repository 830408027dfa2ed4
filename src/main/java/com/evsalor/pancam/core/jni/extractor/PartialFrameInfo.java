package com.evsalor.pancam.core.jni.extractor;

/**
 * Size and presentation time (seconds) of a frame that the native side wrote into a buffer.
 */
public class PartialFrameInfo {
	private final int frameSize;
	private final double presentationTime;

	public PartialFrameInfo(int frameSize, double presentationTime) {
		this.frameSize = frameSize;
		this.presentationTime = presentationTime;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public double getPresentationTime() {
		return presentationTime;
	}
}
