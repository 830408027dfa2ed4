// Stand-in for the 360 camera that the pancam native library talks to over IP: a small TCP
// server on 127.0.0.1 answering one command a line (HELLO, PREVIEW START <mode>, PREVIEW STOP,
// FORMAT, FRAME, SIZES, SIZE <WxH>, SNAP, BYE) with "OK ..." or "ERR <code>". Its picture is a
// generated 2:1 test image (a bar that moves with each frame), sent as Base64 JPEG. start() points the app's setting
// (pancam.camera.address) and the library stand-in's port setting (pancam.camera.port) at it.
package standin.pancam;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class PancamCamera {
    public static final String ADDRESS_SETTING = "pancam.camera.address";
    public static final String PORT_SETTING = "pancam.camera.port";

    private static ServerSocket server;
    private static volatile int previewMode = -1;
    /** frame rate of the preview stream, and the snapshot sizes */
    private static final int FPS = 15;
    private static final String[] SIZES = {"640x320", "1280x640"};
    private static volatile String snapSize = SIZES[0];
    private static long frameIndex;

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
                            boolean running = previewMode >= 0;
                            previewMode = -1;
                            out.println(running ? "OK" : "ERR -92");
                        } else {
                            out.println("ERR -12");
                        }
                        break;
                    case "FORMAT":
                        // codec 64: JPEG frames
                        out.println(previewMode < 0 ? "ERR -92" : "OK {\"codec\":64,\"width\":320,\"height\":160,\"frameRate\":" + FPS + "}");
                        break;
                    case "FRAME":
                        if (previewMode < 0) {
                            out.println("ERR -92");
                        } else {
                            long index = nextFrame();
                            out.println("OK " + ((double) index / FPS) + " " + jpeg(320, 160, index));
                        }
                        break;
                    case "SIZES":
                        out.println("OK " + String.join(",", SIZES));
                        break;
                    case "SIZE":
                        if (cmd.length == 2 && Arrays.asList(SIZES).contains(cmd[1])) {
                            snapSize = cmd[1];
                            out.println("OK");
                        } else {
                            out.println("ERR -12");
                        }
                        break;
                    case "SNAP":
                        if (previewMode < 0) {
                            out.println("ERR -92");
                        } else {
                            String[] wh = snapSize.split("x");
                            out.println("OK " + jpeg(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), nextFrame()));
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

    private static synchronized long nextFrame() {
        return frameIndex++;
    }

    /** The test image: a blue-to-green gradient with a white bar at a place set by the index. */
    private static String jpeg(int width, int height, long index) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int bar = (int) (index * 8 % width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = Math.abs(x - bar) < 4 ? 0xffffff : (255 * y / height) << 8 | (255 * x / width);
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
