/*
 * Answers name and version queries for one camera. It passes the stored index to JCameraInfo calls
 * and returns their strings unchanged.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraInfo;

import app.camera.api.CameraInfoApi;

public class CameraInfo implements CameraInfoApi {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	private int cameraIndex;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	public CameraInfo(int cameraIndex) {
		// The index is not range-checked. It is used as given in every query.
		this.cameraIndex = cameraIndex;
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	@Override
	public String getName()
	{
		return JCameraInfo.a(cameraIndex);
	}

	@Override
	public String getVersion()
	{
		return JCameraInfo.b(cameraIndex);
	}
}
