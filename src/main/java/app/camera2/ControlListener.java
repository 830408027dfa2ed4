/*
 * Callback that receives each EventData dispatched by a camera control source.
 */
package app.camera2;

import app.event.EventData;

public interface ControlListener {
    void onEvent(EventData event);
}
