// Stand-in for the Wi-Fi camera SDK's control client: capture, recording, time-lapse, zoom,
// properties, card state, the card's files and event listeners, all on the in-memory SimulatedCamera.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchListenerExistsException;
import com.lannotix.wificam.customer.exception.IchListenerNotExistsException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ICatchWificamControl {
    private final SimulatedCamera camera;

    ICatchWificamControl(SimulatedCamera camera) {
        this.camera = camera;
    }

    public void addEventListener(int eventId, ICatchWificamListener listener) throws IchListenerExistsException {
        if (!camera.addListener(eventId, listener)) {
            throw new IchListenerExistsException("listener exists for " + eventId);
        }
    }

    public void delEventListener(int eventId, ICatchWificamListener listener) throws IchListenerNotExistsException {
        if (!camera.removeListener(eventId, listener)) {
            throw new IchListenerNotExistsException("no listener for " + eventId);
        }
    }

    public boolean capturePhoto() {
        return camera.capturePhoto();
    }

    public boolean startMovieRecord() {
        return camera.startRecording();
    }

    public boolean stopMovieRecord() {
        return camera.stopRecording();
    }

    public boolean startTimeLapse() {
        return camera.startTimeLapse();
    }

    public boolean stopTimeLapse() {
        return camera.stopTimeLapse();
    }

    public boolean zoomIn() {
        return camera.zoom(1);
    }

    public boolean zoomOut() {
        return camera.zoom(-1);
    }

    public int getMaxZoomRatio() {
        return SimulatedCamera.MAX_ZOOM;
    }

    public boolean isSdCardExist() {
        return camera.isSdCardInserted();
    }

    public int getRemainImageNum() {
        return camera.remainingImages();
    }

    public int getRecordingRemainTime() {
        return camera.remainingRecordingSeconds();
    }

    public int getVideoRecordingTime() {
        return camera.recordingSeconds();
    }

    public boolean isMovieRecording() {
        return camera.isRecording();
    }

    public boolean isTimeLapseVideoOn() {
        return camera.isTimeLapseVideoOn();
    }

    public boolean isTimeLapseStillOn() {
        return camera.isTimeLapseStillOn();
    }

    public List<ICatchMode> getSupportedModes() {
        return camera.supportedModes();
    }

    public List<Integer> getSupportedFeatures() {
        return camera.supportedProperties();
    }

    /** The int value of a property, or -1 when the camera has no such int property. */
    public int getIntProperty(int propertyId) {
        Integer v = camera.intValue(propertyId);
        return v == null ? -1 : v;
    }

    public boolean setIntProperty(int propertyId, int value) {
        return camera.setInt(propertyId, value);
    }

    public String getStringProperty(int propertyId) {
        return camera.stringValue(propertyId);
    }

    public boolean setStringProperty(int propertyId, String value) {
        return camera.setString(propertyId, value);
    }

    public List<Integer> getIntPropertyChoices(int propertyId) {
        return camera.intValues(propertyId);
    }

    public List<String> getStringPropertyChoices(int propertyId) {
        return camera.stringValues(propertyId);
    }

    public boolean send(int code) {
        camera.command(code);
        return true;
    }

    public List<ICatchFile> listFiles() {
        return camera.getFiles();
    }

    /** A small JPEG of the file's picture, or null for a file that is not on the card. */
    public byte[] getThumbnail(ICatchFile file) {
        return camera.content(file) == null ? null : SimulatedCamera.thumbnail(file);
    }

    /** Copies the file to localPath in 8 KiB pieces, so the local size grows while it runs. */
    public boolean downloadFile(ICatchFile file, String localPath) {
        byte[] data = camera.content(file);
        if (data == null || !camera.isReachable()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(localPath)) {
            for (int off = 0; off < data.length; off += 8192) {
                out.write(data, off, Math.min(8192, data.length - off));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean deleteFile(ICatchFile file) {
        return camera.delete(file);
    }

    public String getCameraProductName() {
        return camera.productName();
    }

    public String getCameraFirmwareVersion() {
        return SimulatedCamera.FIRMWARE_VERSION;
    }

    public String getCameraProductId() {
        return SimulatedCamera.PRODUCT_ID;
    }

    public String getCameraMacAddress() {
        return SimulatedCamera.MAC_ADDRESS;
    }
}
