/*
 * Eagerly created singleton that forwards logging settings straight to the native JCameraLog.
 * These cover debug mode, file and system log output, the log file path, and per-module enablement
 * and level. It holds no state of its own, so each setting lives only in the native layer.
 */
package app.camera2;

import com.evsalor.control.core.jni.JCameraLog;

public class CameraSettings {
    private static CameraSettings instance = new CameraSettings();

    private CameraSettings() {
    }

    public synchronized static CameraSettings getInstance() {
        return instance;
    }

    public void enableDebugMode(boolean enable) {
        JCameraLog.setDebugMode(enable);
    }

    public void enableFileLogOutput(boolean enable) {
        JCameraLog.setFileLogOutput(enable);
    }

    public void setFileLogPath(String filePath) {
        JCameraLog.setFileLogPath(filePath);
    }

    /**
     * logModelType selects the native log module that the flag applies to.
     */
    public void enableLog(int logModelType, boolean enable) {
        JCameraLog.setLog(logModelType, enable);
    }

    public void setLogLevel(int logModelType, int logLevel) {
        JCameraLog.setLogLevel(logModelType, logLevel);
    }

    public void enableSystemLogOutput(boolean enable) {
        JCameraLog.setSystemLogOutput(enable);
    }
}
