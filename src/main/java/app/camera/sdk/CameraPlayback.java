/*
 * Reads and manages files on a camera through one playback handle. An EventPayload is turned into
 * a path string with PathUtils.toPath, and that path is passed with the handle to JCameraPlayback
 * calls. Read methods fill a freshly allocated DataBuffer and record the count the call returns as
 * its valid size.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraPlayback;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;

import java.util.List;

import app.camera.util.PathUtils;
import app.camera.api.PlaybackApi;
import app.camera.data.DataBuffer;
import app.camera.data.EventPayload;

public class CameraPlayback implements PlaybackApi {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	private int	playbackHandle;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	public CameraPlayback(int playbackHandle) {
		this.playbackHandle = playbackHandle;
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	@Override
	public boolean isStarted()
	{
		return JCameraPlayback.a(playbackHandle);
	}


	@Override
	public List<EventPayload> listFiles(int filter)
	{
		// The result of JCameraPlayback.g is converted into EventPayload entries by
		// PathUtils.toFileList.
		return PathUtils.toFileList(JCameraPlayback.g(playbackHandle, filter));
	}


	@Override
	public DataBuffer getLargeFile(EventPayload file)
	{
		DataBuffer buffer = null;
		DataBuffer out = null;
		// This is the starting capacity in bytes. It grows by 1 MB each time the buffer proves too
		// small.
		int	size = 9980928;

		buffer = new DataBuffer(size);
		String path = PathUtils.toPath(file);

		// Grow the buffer until the file fits
		while (true) {
			try {
				// The call's return value becomes the valid size, so callers should read only that
				// many bytes.
				buffer.setValidSize(JCameraPlayback.d(playbackHandle, path, buffer.getBuffer()));
				out = buffer;
				break;
			} catch (IchBufferTooSmallException e) {
				// For example, after two failures the size is 9980928 + 2 × 1048576 = 12078080.
				// The loop ends only when the call succeeds. Any other exception propagates out.
				size += 1024 * 1024; // Add 1 MB
				buffer = new DataBuffer(size);
			}
		}

		return out;
	}


	@Override
	public DataBuffer getOriginalFile(EventPayload file)
	{
		DataBuffer buffer = null;
		// The buffer is a fixed 10485760 bytes, with no retry loop.
		int	size = 1024 * 1024 * 10; // 10 MB

		buffer = new DataBuffer(size);
		String path = PathUtils.toPath(file);
		buffer.setValidSize(JCameraPlayback.f(playbackHandle, path, buffer.getBuffer()));

		return buffer;
	}


	@Override
	public DataBuffer getThumbnail(EventPayload file)
	{
		DataBuffer buffer = null;
		// 1280 × 1440 = 1843200 bytes, a fixed size allocated for every thumbnail.
		int	size = 1280 * 1440; // 1.8 MB

		buffer = new DataBuffer(size);
		String path = PathUtils.toPath(file);
		buffer.setValidSize(JCameraPlayback.e(playbackHandle, path, buffer.getBuffer()));

		return buffer;
	}


	@Override
	public boolean saveFile(EventPayload file, String localPath)
	{
		String path = PathUtils.toPath(file);
		// The file goes to localPath. The call's boolean is returned unchanged.
		return JCameraPlayback.c(playbackHandle, path, localPath);
	}


	@Override
	public boolean deleteFile(EventPayload file)
	{
		String path = PathUtils.toPath(file);
		// The boolean from the JCameraProperty.b call is returned unchanged.
		return JCameraPlayback.b(playbackHandle, path);
	}
}
