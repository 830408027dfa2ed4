package app.camera.transport;

/**
 * How a camera is reached: over IP, USB or Bluetooth LE.
 */
public abstract class Transport {
}
