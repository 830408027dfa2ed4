package panorama;

import android.hardware.usb.UsbDevice;

/**
 * The camera connection that SessionManager made last: over the network (which camera, its name
 * and password, connection type and timeout) or over USB (index, device, which camera).
 */
public class SessionHolder {
    private final int which;
    private String name;
    private String password;
    private int type;
    private int timeout;
    private int index;
    private UsbDevice device;

    /**
     * Network form: index stays 0 and device null.
     */
    public SessionHolder(int which, String name, String password, int type, int timeout) {
        this.which = which;
        this.name = name;
        this.password = password;
        this.type = type;
        this.timeout = timeout;
    }

    /**
     * USB form: name and password stay null, type and timeout 0.
     */
    public SessionHolder(int index, UsbDevice device, int which) {
        this.index = index;
        this.device = device;
        this.which = which;
    }
}
