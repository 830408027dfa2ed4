/*
 * Boolean queries for whether the camera can record, capture, focus or zoom.
 */
package app.camera2;

public interface StateApi {
    boolean canRecord();

    boolean canCapture();

    boolean canFocus();

    boolean canZoom();
}
