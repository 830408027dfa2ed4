package com.dravivia.icam.sportdv.app.camera;

import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and sets the current camera's properties over the shared session. Property codes 20481 to
 * 20504 are the standard device properties (battery, image size, white balance, date, capture
 * delay, digital zoom); 54789 and up are the camera's own. Every getter answers a neutral value
 * (-1, false, empty) when no camera is connected.
 */
public class CameraApi {
    public static final int PROP_BATTERY_LEVEL = 20481;
    public static final int PROP_IMAGE_SIZE = 20483;
    public static final int PROP_WHITE_BALANCE = 20485;
    public static final int PROP_DATE_TIME = 20497;
    public static final int PROP_CAPTURE_DELAY = 20498;
    public static final int PROP_DIGITAL_ZOOM = 20502;
    public static final int PROP_VIDEO_SIZE = 54789;
    public static final int PROP_FREE_ZOOM = 54791;
    public static final int PROP_LIGHT_FREQUENCY = 54796;
    public static final int PROP_VIDEO_REVERT = 54805;
    public static final int PROP_STATUS_INDICATOR = 54806;
    public static final int PROP_CAPTURE_PREVIEW_STOP = 55280;
    public static final int PROP_TIMELAPSE_INTERVAL = 55297;
    public static final int PROP_CAMERA_CONFIG = 55341;
    public static final int PROP_AP_CREDENTIALS = 55343;

    /**
     * Looked up on every call, so a connect or disconnect takes effect at once and no stale
     * control is kept.
     */
    private ICatchWificamControl control() {
        return CameraConnector.getControl();
    }

    private int intValue(int propertyId) {
        ICatchWificamControl c = control();
        // -1 only when no camera is connected; otherwise the camera's answer passes through
        // unchanged.
        return c == null ? -1 : c.getIntProperty(propertyId);
    }

    private String stringValue(int propertyId) {
        ICatchWificamControl c = control();
        // null when no camera is connected.
        return c == null ? null : c.getStringProperty(propertyId);
    }

    private boolean setInt(int propertyId, int value) {
        ICatchWificamControl c = control();
        // false when no camera is connected or the camera refuses the value.
        return c != null && c.setIntProperty(propertyId, value);
    }

    private boolean setString(int propertyId, String value) {
        ICatchWificamControl c = control();
        return c != null && c.setStringProperty(propertyId, value);
    }

    // ---- supported properties and modes ----
    public boolean hasFunction(int propertyId) {
        return getSupportedFeatures().contains(propertyId);
    }

    public boolean hasProperty(int propertyId) {
        return hasFunction(propertyId);
    }

    public boolean isPropertySupported(int propertyId) {
        return hasFunction(propertyId);
    }

    public List<Integer> getSupportedFeatures() {
        ICatchWificamControl c = control();
        // A new empty list when no camera is connected, so callers never get null.
        return c == null ? new ArrayList<Integer>() : c.getSupportedFeatures();
    }

    public boolean isModeSupported(ICatchMode mode) {
        ICatchWificamControl c = control();
        return c != null && c.getSupportedModes().contains(mode);
    }

    public boolean supportsMode(ICatchMode mode) {
        return isModeSupported(mode);
    }

    /** True when property 55280 lists the given value among its choices. */
    public boolean supportsValue(int value) {
        ICatchWificamControl c = control();
        return c != null && c.getIntPropertyChoices(PROP_CAPTURE_PREVIEW_STOP).contains(value);
    }

    public boolean checkCapability(int value) {
        return supportsValue(value);
    }

    public boolean checkPropertyValue(int value) {
        return supportsValue(value);
    }

    /** The values an int property may take, e.g. the white balances. */
    public List<Integer> getSupportedValues(int propertyId) {
        ICatchWificamControl c = control();
        return c == null ? new ArrayList<Integer>() : c.getIntPropertyChoices(propertyId);
    }

    /** The sizes a size property may take, e.g. "1920x1080 30". */
    public List<String> getSupportedSizes(int propertyId) {
        ICatchWificamControl c = control();
        return c == null ? new ArrayList<String>() : c.getStringPropertyChoices(propertyId);
    }

    /** Sets an int property among its values. */
    public boolean setValue(int propertyId, int value) {
        return setInt(propertyId, value);
    }

    // ---- zoom ----
    public int getMaxZoomRatio() {
        ICatchWificamControl c = control();
        // 10, meaning x1.0, when no camera is connected. A ZoomBar set from 10 to 10 then has a
        // range of 0.
        return c == null ? 10 : c.getMaxZoomRatio();
    }

    /** Zoom ratio in tenths: 10 is x1.0. */
    public int getCurrentZoomRatio() {
        int ratio = intValue(PROP_DIGITAL_ZOOM);
        // Any negative answer, including no camera, reads as x1.0.
        return ratio < 0 ? 10 : ratio;
    }

    /** 1 when free zoom is allowed (property 54791). */
    public int getFreeZoomState() {
        // -1 when no camera is connected. getZoomType, getFocusMode and getZoomEnabledState all
        // return this same property.
        return intValue(PROP_FREE_ZOOM);
    }

    public int getZoomType() {
        return getFreeZoomState();
    }

    public int getFocusMode() {
        return getFreeZoomState();
    }

    public int getZoomEnabledState() {
        return getFreeZoomState();
    }

    // ---- card and recording ----
    public boolean isSdCardExist() {
        ICatchWificamControl c = control();
        return c != null && c.isSdCardExist();
    }

    public boolean isSdCardReady() {
        return isSdCardExist();
    }

    public int getRemainImageNum() {
        ICatchWificamControl c = control();
        // 0 when no camera is connected, the same as a full card.
        return c == null ? 0 : c.getRemainImageNum();
    }

    public int getRemainingImageCount() {
        return getRemainImageNum();
    }

    public int getRemainImageCount() {
        return getRemainImageNum();
    }

    /** Seconds of video that still fit on the card. */
    public int getRecordingRemainTime() {
        ICatchWificamControl c = control();
        // 0 when no camera is connected, the same as a full card.
        return c == null ? 0 : c.getRecordingRemainTime();
    }

    public int getRecordingTimeRemaining() {
        return getRecordingRemainTime();
    }

    public int getRemainingRecordingTime() {
        return getRecordingRemainTime();
    }

    /** Seconds the running recording has lasted. */
    public int getVideoRecordingTime() {
        ICatchWificamControl c = control();
        return c == null ? 0 : c.getVideoRecordingTime();
    }

    public int getRecordingTime() {
        return getVideoRecordingTime();
    }

    // ---- settings ----
    /** Battery level 0-100; above 100 while charging. */
    public int getBatteryLevel() {
        // -1 when no camera is connected, so callers must tell -1 apart from an empty battery at
        // 0.
        return intValue(PROP_BATTERY_LEVEL);
    }

    /** Self-timer of the camera in ms. */
    public int getCaptureDelay() {
        // -1 when no camera is connected.
        return intValue(PROP_CAPTURE_DELAY);
    }

    /** Seconds between time-lapse shots; 0 = off. */
    public int getTimeLapseInterval() {
        int interval = intValue(PROP_TIMELAPSE_INTERVAL);
        // Negative answers, including no camera, read as off.
        return interval < 0 ? 0 : interval;
    }

    /** Sets the video size, given as "WIDTHxHEIGHT FPS". */
    public boolean setVideoSize(String size) {
        // ResolutionItemClickListener passes the value settingLookup maps from the chosen label.
        return setString(PROP_VIDEO_SIZE, size);
    }

    public String getVideoSize() {
        return stringValue(PROP_VIDEO_SIZE);
    }

    public String getImageSize() {
        return stringValue(PROP_IMAGE_SIZE);
    }

    public boolean setImageSize(String size) {
        return setString(PROP_IMAGE_SIZE, size);
    }

    public int getWhiteBalance() {
        return intValue(PROP_WHITE_BALANCE);
    }

    public boolean setWhiteBalance(int value) {
        return setInt(PROP_WHITE_BALANCE, value);
    }

    public int getLightFrequency() {
        return intValue(PROP_LIGHT_FREQUENCY);
    }

    public boolean setLightFrequency(int value) {
        return setInt(PROP_LIGHT_FREQUENCY, value);
    }

    /** Property 54805, shown as the still-mode icon state. */
    public int getVideoRevert() {
        // getStillIconState, getModeSetting, getRecordIndicatorState and getStorageMode all read
        // this one property.
        return intValue(PROP_VIDEO_REVERT);
    }

    public int getStillIconState() {
        return getVideoRevert();
    }

    public int getModeSetting() {
        return getVideoRevert();
    }

    public int getRecordIndicatorState() {
        return getVideoRevert();
    }

    public int getStorageMode() {
        return getVideoRevert();
    }

    /** Property 54806, shown as the status icon state. */
    public int getStatusValue() {
        // getCaptureIndicatorState, getAuxSetting, getStatusIndicatorState and getWarningLevel all
        // read this one property.
        return intValue(PROP_STATUS_INDICATOR);
    }

    public int getCaptureIndicatorState() {
        return getStatusValue();
    }

    public int getAuxSetting() {
        return getStatusValue();
    }

    public int getStatusIndicatorState() {
        return getStatusValue();
    }

    public int getWarningLevel() {
        return getStatusValue();
    }

    // ---- device ----
    /** The camera's configuration as a JSON text, e.g. {"live":"on"}. */
    public String getCameraConfig() {
        // null when no camera is connected.
        return stringValue(PROP_CAMERA_CONFIG);
    }

    /** Sets the camera clock, given as "yyyyMMddTHHmmss.0". */
    public boolean setDateTime(String dateTime) {
        // Eight date digits, "T", six time digits, then ".0".
        return setString(PROP_DATE_TIME, dateTime);
    }

    public String getProductId() {
        ICatchWificamControl c = control();
        return c == null ? null : c.getCameraProductId();
    }

    public String getMacAddress() {
        ICatchWificamControl c = control();
        return c == null ? null : c.getCameraMacAddress();
    }

    /** Hands the camera the hotspot it joins, as "ssid|password". */
    public boolean sendApCredentials(String credentials) {
        // false when no camera is connected or the camera refuses the value.
        return setString(PROP_AP_CREDENTIALS, credentials);
    }
}
