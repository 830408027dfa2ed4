/*
 * Wraps one native stream-control handle, identified by an integer ID, and forwards each
 * recording, snapshot, audio and image-size call to JStreamControl with that ID, returning the
 * native result unchanged. The released flag is shared by releaseResource and finalize, so
 * whichever runs first removes the native stream control and the other skips removal once it sees
 * the flag set.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;

import java.util.List;

import app.camera.data.DataBuffer;
import app.camera.data.ImageSize;

public class ICatchStreamControl implements ICatchIStreamControl {

	private int streamControlID = 0;
	/**
	 * Volatile so that a release done on one thread is visible to the finalizer thread when it
	 * checks the flag.
	 */
	private volatile boolean released = false;

	public ICatchStreamControl(int streamControlID) {
		this.streamControlID = streamControlID;
	}
	@Override
	public boolean addMovieRecordInfo(String info) {
        return JStreamControl.addMovieRecordInfo_Jni(streamControlID,info);
	}


	@Override
	public boolean disableAudio() {
        return JStreamControl.disableAudio_Jni(streamControlID);
	}

	@Override
	public boolean enableAudio() {
        return JStreamControl.enableAudio_Jni(streamControlID);
	}

	/**
	 * Frees the native handle when collected, unless releaseResource already removed it.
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
			JStreamControl.removeStreamControl_Jni(streamControlID);
		}
	}

	@Override
	public List<ImageSize> getSupportedImageSize() {
		return JStreamControl.getSupportedImageSizes_Jni(streamControlID);
	}

	/**
	 * The flag is set before the native removal, so a later finalize finds it true and does not
	 * remove the same ID again. The ID field itself is kept, so calls made after release still
	 * pass it to the native layer.
	 */
	public void releaseResource() {
		if (!released) {
			released = true;
			JStreamControl.removeStreamControl_Jni(streamControlID);
		}
	}

	@Override
	public boolean setImageSize(ImageSize out) {
		return JStreamControl.setImageSize_Jni(streamControlID,out);
	}

	/**
	 * The two-argument snapshot is the three-argument form with saveInFile fixed to true.
	 */
	@Override
	public boolean snapImage(DataBuffer in, int origin) {
		return JStreamControl.snapImage_Jni(streamControlID,in,true,origin);
	}

	@Override
	public boolean startMovieRecord(String fileName, boolean containAudio) {
		// Delegates with splitFilesAtUserlevel false, so the native start receives (fileName,
		// containAudio, false).
		return startMovieRecord(fileName,containAudio,false);
	}

	@Override
	public boolean stopMovieRecord() {
        return JStreamControl.stopMovieRecord_Jni(streamControlID);
	}

	@Override
	public boolean snapImage(DataBuffer in, boolean saveInFile, int origin) {
        return JStreamControl.snapImage_Jni(streamControlID,in,saveInFile,origin);
	}

	@Override
	public boolean startMovieRecord(String fileName, boolean containAudio, boolean splitFilesAtUserlevel) {
        return JStreamControl.startMovieRecord_Jni(streamControlID,fileName,containAudio,splitFilesAtUserlevel);
	}
}
