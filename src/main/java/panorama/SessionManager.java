/*
 * Singleton holding the most recent SessionHolder. connectNetwork and connectUsb each replace it
 * with a holder built from their arguments. getConnection returns null until one of them has been
 * called.
 */
package panorama;

import android.hardware.usb.UsbDevice;

public class SessionManager {
    private final String tag = SessionManager.class.getSimpleName();
    private SessionHolder connection;
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (SessionManager.instance == null) {
            SessionManager.instance = new SessionManager();
        }
        return SessionManager.instance;
    }

    public void connectNetwork(int which, String name, String psw, int type, int timeout) {
        connection = new SessionHolder(which, name, psw, type, timeout);
    }

    public void connectUsb(int index, UsbDevice device, int which) {
        connection = new SessionHolder(index, device, which);
    }

    public SessionHolder getConnection() {
        return connection;
    }
}
