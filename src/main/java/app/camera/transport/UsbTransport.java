/*
 * Carries the values needed to reach a camera over USB: the opened device's descriptor, its ids,
 * its bus position and the stream settings. They are fixed at construction and read only through
 * getters.
 */
package app.camera.transport;

/**
 * A camera reached over USB: the opened device's file descriptor, its ids and bus position, and
 * the interface slot, mode and flags of the stream.
 */
public class UsbTransport extends Transport {
    /**
     * This class only holds the descriptor; it never opens or closes it.
     */
    private final int fileDescriptor;
    private final int vendorId;
    private final int productId;
    private final int busNumber;
    private final int deviceNumber;
    private final int slot;
    private final int mode;
    private final int flags;

    /**
     * Stores the arguments in the given order with no checks. All eight are plain ints, so the
     * compiler cannot catch two arguments that are swapped.
     */
    public UsbTransport(int fileDescriptor, int vendorId, int productId, int busNumber, int deviceNumber,
                        int slot, int mode, int flags) {
        this.fileDescriptor = fileDescriptor;
        this.vendorId = vendorId;
        this.productId = productId;
        this.busNumber = busNumber;
        this.deviceNumber = deviceNumber;
        this.slot = slot;
        this.mode = mode;
        this.flags = flags;
    }

    public int getFileDescriptor() {
        return fileDescriptor;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getBusNumber() {
        return busNumber;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public int getSlot() {
        return slot;
    }

    public int getMode() {
        return mode;
    }

    public int getFlags() {
        return flags;
    }
}
