/*
 * Callback interface that receives operation-mode changes and integer-coded events.
 */
package app.callback;

import com.lannotix.panorama.data.Mode.OperationMode;

public interface ModeListener {
    void onOperationModeChanged(OperationMode operationMode);
    void onEvent(int arg1);
}
