package app.camera.transport;

/**
 * A camera reached over IP at the given address.
 */
public class IpTransport extends Transport {
    private final String address;

    /**
     * The address is kept as given; it is not checked or resolved.
     */
    public IpTransport(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Same value as getAddress.
     */
    public String getIpAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "IpTransport[" + address + "]";
    }
}
