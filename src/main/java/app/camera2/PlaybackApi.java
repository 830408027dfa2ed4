/*
 * Contract for camera file access: connecting and disconnecting with DataBuffer results, load
 * state, fetching file lists by batch number, and deleting or renaming files given as
 * EventPayload.
 */
package app.camera2;

import java.util.List;

import app.camera.data.DataBuffer;
import app.camera.data.EventPayload;

public interface PlaybackApi {
    DataBuffer connectCamera(EventPayload storageListener);

    boolean isLoaded();

    DataBuffer disconnectCamera(EventPayload storageListener);

    DataBuffer connectDevice(EventPayload fileHandle);

    List<EventPayload> getFileList(int batchNumber) ;

    boolean deleteFile(EventPayload fileHandle);

    boolean renameFile(EventPayload fileHandle, String fileName);
}
