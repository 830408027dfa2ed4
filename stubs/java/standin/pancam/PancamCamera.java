// Stand-in for the 360 camera that the pancam native library talks to over IP: a small TCP
// server on 127.0.0.1 answering one command a line (HELLO, PREVIEW START <mode>, PREVIEW STOP,
// BYE) with "OK ..." or "ERR <code>". start() points the app's setting
// (pancam.camera.address) and the library stand-in's port setting (pancam.camera.port) at it.
package standin.pancam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class PancamCamera {
    public static final String ADDRESS_SETTING = "pancam.camera.address";
    public static final String PORT_SETTING = "pancam.camera.port";

    private static ServerSocket server;
    private static volatile int previewMode = -1;

    private PancamCamera() {
    }

    /** Starts the camera on an ephemeral port (once) and returns that port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(PancamCamera::acceptLoop, "pancam-camera");
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty(ADDRESS_SETTING, "127.0.0.1");
        System.setProperty(PORT_SETTING, String.valueOf(server.getLocalPort()));
        return server.getLocalPort();
    }

    /** The preview mode the camera streams, -1 when no preview runs. */
    public static int getPreviewMode() {
        return previewMode;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "pancam-camera-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] cmd = line.trim().split(" ");
                switch (cmd[0]) {
                    case "HELLO":
                        out.println("OK pancam");
                        break;
                    case "PREVIEW":
                        if (cmd.length == 3 && cmd[1].equals("START")) {
                            int mode = Integer.parseInt(cmd[2]);
                            // modes 0 (single lens) .. 2 (both lenses stitched)
                            if (mode < 0 || mode > 2) {
                                out.println("ERR -93");
                            } else {
                                previewMode = mode;
                                out.println("OK");
                            }
                        } else if (cmd.length == 2 && cmd[1].equals("STOP")) {
                            out.println(previewMode < 0 ? "ERR -92" : "OK");
                            previewMode = -1;
                        } else {
                            out.println("ERR -12");
                        }
                        break;
                    case "BYE":
                        previewMode = -1;
                        out.println("OK");
                        return;
                    default:
                        out.println("ERR -4");
                }
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }
}
