package app.camera.transport;

/**
 * A camera reached over Bluetooth LE.
 */
public class BleTransport extends Transport {
}
