/*
 * Reports four boolean states of one camera. The stored id is passed to a separate JCameraState
 * call for each, and the result is returned unchanged.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraState;

import app.camera.api.StateApi;

public class CameraState implements StateApi {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	private	int cameraId;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	public CameraState(int cameraId) {
		// The id is not validated. Every query uses it as given.
		this.cameraId = cameraId;
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	@Override
	public boolean isConnected()
	{
		return JCameraState.a(cameraId);
	}

	@Override
	public boolean isIdle()
	{
		return JCameraState.b(cameraId);
	}

	@Override
	public boolean isBusyState()
	{
		return JCameraState.c(cameraId);
	}

	@Override
	public boolean isStreaming()
	{
		return JCameraState.d(cameraId);
	}
}
