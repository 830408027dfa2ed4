/*
 * Stand-in for an H9s-class camera that joined the phone's Wi-Fi hotspot (the device itself can't be
 * had here): it listens for the app's UDP discovery broadcast ({"msg":"Ez iCam friends","code":1234})
 * and answers each one with its {"udid", "modelName", "secret"} to the port the app listens on.
 * Everything is on 127.0.0.1: start(model) points the app's settings hotspot.broadcast.host /
 * hotspot.broadcast.port (where the app broadcasts, by default 192.168.43.255:4960) at this stand-in
 * and hotspot.listen.port (where the app listens, by default 4960) at a free port.
 */
package standin.hotspot;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HotspotCameraStandIn {
    private static HotspotCameraStandIn current;

    private final DatagramSocket socket;
    private final String model;
    private final String udid;
    private final String secret;
    private final int appPort;
    private final List<String> received = new ArrayList<>();
    private volatile boolean running = true;

    private HotspotCameraStandIn(String model) throws IOException {
        this.model = model;
        this.udid = "UDID-" + Integer.toHexString(model.hashCode());
        this.secret = Long.toHexString(System.nanoTime());
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        socket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        try (DatagramSocket probe = new DatagramSocket(new InetSocketAddress(loopback, 0))) {
            appPort = probe.getLocalPort();
        }
        Thread t = new Thread(this::serve, "hotspot-camera-standin");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a camera of this model name and points the app's hotspot settings at it. */
    public static synchronized HotspotCameraStandIn start(String model) throws IOException {
        if (current != null) {
            current.stop();
        }
        current = new HotspotCameraStandIn(model);
        System.setProperty("hotspot.broadcast.host", "127.0.0.1");
        System.setProperty("hotspot.broadcast.port", String.valueOf(current.socket.getLocalPort()));
        System.setProperty("hotspot.listen.port", String.valueOf(current.appPort));
        return current;
    }

    public synchronized void stop() {
        running = false;
        socket.close();
    }

    /** The discovery messages heard so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void serve() {
        byte[] buf = new byte[1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                synchronized (this) {
                    received.add(text);
                }
                JSONObject msg;
                try {
                    msg = new JSONObject(text);
                } catch (Exception e) {
                    continue;
                }
                if (!"Ez iCam friends".equals(msg.optString("msg")) || msg.optInt("code") != 1234) {
                    continue;
                }
                byte[] reply = new JSONObject().put("udid", udid).put("modelName", model).put("secret", secret)
                        .toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), appPort));
            } catch (Exception e) {
                if (!running) {
                    return;
                }
            }
        }
    }
}
