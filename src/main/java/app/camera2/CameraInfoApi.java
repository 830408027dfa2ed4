/*
 * Exposes the connected camera's host string and password.
 */
package app.camera2;

public interface CameraInfoApi {
    String getHost();
    String getPassword();
}
