package control;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;

/** Sends one custom command code to the connected camera. */
public class CommandSender {
    public boolean send(int command) {
        ICatchWificamControl c = CameraConnector.getControl();
        return c != null && c.send(command);
    }

    public boolean sendCommand(int command) {
        return send(command);
    }
}
