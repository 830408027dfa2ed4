/*
 * Stand-in for an Amba Wi-Fi action camera (the device itself, which can't be had here): a small
 * TCP server on 127.0.0.1 answering the JSON commands that app.camera.AmbaSession sends, from a
 * state it keeps (session token, mode, settings and their option lists, card space, battery,
 * clock, the files on the card: photos are small JPEGs, recordings MP4s made with standin.media.SampleMedia),
 * and sending file bytes on a second (data) port. A third port is the camera's web server: GET
 * /DCIM/<path> answers the card's file C:/<path>, from the same card, honouring "Range: bytes=N-".
 * Start it from a test or the launcher with AmbaCameraStandIn.start(model); it points the app's
 * camera address settings (amba.camera.host / amba.camera.port / amba.camera.dataPort, and
 * amba.camera.httpHost = host:port of the web server) at itself.
 * The RTSP streams are not served: the player's natives stand in for the live view, and a clip's
 * address (rtsp://host/tmp/SD0/...) is handed to them as a copy of that file on the card.
 */
package standin.amba;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.media.SampleMedia;

public class AmbaCameraStandIn {
    public static final int RVAL_OK = 0;
    public static final int RVAL_NO_CARD = -1;
    public static final int RVAL_INVALID_TOKEN = -4;
    public static final int RVAL_UNKNOWN = -9;
    public static final int RVAL_INVALID_VALUE = -13;
    public static final int RVAL_BUSY = -14;
    public static final int RVAL_NO_FILE = -26;

    private static AmbaCameraStandIn current;

    private final ServerSocket commandServer;
    private final ServerSocket dataServer;
    private final ServerSocket httpServer;
    private final List<Long> httpOffsets = new ArrayList<>();
    private final List<Socket> httpSockets = new ArrayList<>();
    private final List<Socket> commandSockets = new ArrayList<>();
    private Socket dataSocket;
    private volatile boolean running = true;

    // ---- camera state ----
    private final String model;
    private int nextToken = 1;
    private int token = 0;
    private String mode = "mode_video";
    private boolean streaming = false;
    private boolean recording = false;
    private boolean timelapse = false;
    private long recordStart;
    private boolean cardInserted = true;
    private long cardCapacityKb = 8L * 1024 * 1024;
    private int battery = 87;
    private long clockOffsetMs = 0;
    private int fileCounter = 1;
    private String clientIp = "";
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<JSONObject> received = new ArrayList<>();
    private volatile Transfer transfer;
    /** Bytes the next transfer sends before the camera breaks the data link (-1: never). */
    private volatile long breakTransferAfter = -1;
    /** Pause between data chunks, so a transfer can be cancelled while it runs. */
    private volatile int chunkDelayMs = 0;

    private static final SimpleDateFormat CLOCK = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private AmbaCameraStandIn(String model) throws IOException {
        this.model = model;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        commandServer = new ServerSocket(Integer.getInteger("amba.standin.port", 0), 8, lo);
        dataServer = new ServerSocket(0, 8, lo);
        httpServer = new ServerSocket(0, 8, lo);
        options.put("video_resolution", new ArrayList<>(Arrays.asList("3840x2160 30P 16:9", "2560x1440 30P 16:9",
                "1920x1080 60P 16:9", "1920x1080 30P 16:9 (eis)", "1280x720 120P 16:9")));
        options.put("video_quality", new ArrayList<>(Arrays.asList("S.Fine", "Fine", "Normal")));
        options.put("photo_size", new ArrayList<>(Arrays.asList("12M 4000x3000 4:3", "8M 3264x2448 4:3",
                "5M 2592x1944 4:3")));
        options.put("default_setting", new ArrayList<>(Arrays.asList("cancel", "on")));
        options.put("camera_clock", new ArrayList<>(Arrays.asList("yyyy-MM-dd HH:mm:ss")));
        options.put("timelapse_video_times", new ArrayList<>(Arrays.asList("500ms", "1s", "2s", "5s", "10s")));
        options.put("timelapse_video_resolution", new ArrayList<>(Arrays.asList("3840x2160 30P 16:9",
                "1920x1080 30P 16:9")));
        settings.put("video_resolution", "1920x1080 60P 16:9");
        settings.put("video_quality", "Fine");
        settings.put("photo_size", "8M 3264x2448 4:3");
        settings.put("default_setting", "cancel");
        settings.put("timelapse_video_times", "1s");
        settings.put("timelapse_video_resolution", "1920x1080 30P 16:9");
        accept(commandServer, true);
        accept(dataServer, false);
        Thread h = new Thread(() -> {
            while (running) {
                try {
                    Socket s = httpServer.accept();
                    synchronized (AmbaCameraStandIn.this) { httpSockets.add(s); }
                    Thread c = new Thread(() -> serveHttp(s), "amba-standin-http-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "amba-standin-http");
        h.setDaemon(true);
        h.start();
    }

    /** Starts a camera of the given model name and points the app's camera settings at it. */
    public static synchronized AmbaCameraStandIn start(String model) throws IOException {
        if (current != null) current.stop();
        current = new AmbaCameraStandIn(model);
        System.setProperty("amba.camera.host", "127.0.0.1");
        System.setProperty("amba.camera.port", String.valueOf(current.commandServer.getLocalPort()));
        System.setProperty("amba.camera.dataPort", String.valueOf(current.dataServer.getLocalPort()));
        System.setProperty("amba.camera.httpHost", "127.0.0.1:" + current.httpServer.getLocalPort());
        final AmbaCameraStandIn camera = current;
        standin.media.Playback.rtspClips = url -> camera.clipFile(url);
        return current;
    }

    public static synchronized AmbaCameraStandIn current() {
        return current;
    }

    public synchronized void stop() {
        running = false;
        closeQuietly(commandServer);
        closeQuietly(dataServer);
        closeQuietly(httpServer);
        dropConnections();
    }

    /** The link is lost: every open connection is closed without a word. */
    public synchronized void dropConnections() {
        for (Socket s : commandSockets) closeQuietly(s);
        commandSockets.clear();
        for (Socket s : httpSockets) closeQuietly(s);
        httpSockets.clear();
        closeQuietly(dataSocket);
        dataSocket = null;
    }

    /** The camera is turned off: it says so on every connection, then closes them. */
    public synchronized void shutDown() {
        JSONObject notice = new JSONObject();
        try {
            notice.put("msg_id", 7);
            notice.put("type", "disconnect_shutdown");
        } catch (JSONException ignored) {
        }
        for (Socket s : commandSockets) send(s, notice);
        stop();
    }

    // ---- controls a test or the launcher may use ----
    public synchronized void setCardInserted(boolean inserted) { cardInserted = inserted; }
    public synchronized void setCardCapacityKb(long kb) { cardCapacityKb = kb; }
    public synchronized void setBattery(int percent) { battery = percent; }
    public void breakTransferAfter(long bytes) { breakTransferAfter = bytes; }
    public void setChunkDelayMs(int ms) { chunkDelayMs = ms; }
    public synchronized int token() { return token; }
    public synchronized String mode() { return mode; }
    public synchronized boolean isRecording() { return recording; }
    public synchronized boolean isStreaming() { return streaming; }
    public synchronized String setting(String key) { return settings.get(key); }
    public synchronized List<String> fileNames() { return new ArrayList<>(files.keySet()); }
    public synchronized byte[] fileBytes(String path) { return files.get(path); }

    /** The start offsets of the web server's file requests so far, in order. */
    public synchronized List<Long> httpOffsets() { return new ArrayList<>(httpOffsets); }

    /** The commands received so far, in order. */
    public synchronized List<JSONObject> received() { return new ArrayList<>(received); }

    public synchronized List<Integer> receivedIds() {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject o : received) ids.add(o.optInt("msg_id"));
        return ids;
    }

    /** Puts a photo or a recording on the card as the camera itself would (button on the body). */
    public synchronized String addPhoto() { return capturePhoto(); }

    public synchronized String addVideo(int seconds) { return storeVideo(seconds); }

    // ---- network ----
    private void accept(final ServerSocket server, final boolean command) {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    if (command) {
                        synchronized (AmbaCameraStandIn.this) { commandSockets.add(s); }
                        Thread c = new Thread(() -> serve(s), "amba-standin-conn");
                        c.setDaemon(true);
                        c.start();
                    } else {
                        synchronized (AmbaCameraStandIn.this) {
                            closeQuietly(dataSocket);
                            dataSocket = s;
                            notifyAll();
                        }
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, command ? "amba-standin-cmd" : "amba-standin-data");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String text;
            while ((text = readJson(in)) != null) {
                JSONObject request = new JSONObject(text);
                JSONObject reply;
                synchronized (this) {
                    received.add(request);
                    reply = handle(request);
                }
                if (reply != null) send(s, reply);
                if (reply != null && reply.optInt("rval") == 0 && reply.has("size")) {
                    startTransfer(s, request, reply);
                }
            }
        } catch (IOException | JSONException e) {
            // connection closed
        } finally {
            synchronized (this) { commandSockets.remove(s); }
            closeQuietly(s);
        }
    }

    /** Reads one JSON object (balanced braces outside strings); null at end of stream. */
    static String readJson(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false, escape = false;
        int c;
        while ((c = in.read()) != -1) {
            if (depth == 0 && c != '{') continue;
            buf.write(c);
            if (inString) {
                if (escape) escape = false;
                else if (c == '\\') escape = true;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(Socket s, JSONObject o) {
        try {
            OutputStream out = s.getOutputStream();
            synchronized (s) {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    // ---- commands ----
    private JSONObject handle(JSONObject req) throws JSONException {
        int id = req.optInt("msg_id");
        JSONObject r = new JSONObject();
        r.put("msg_id", id);
        if (id == 257) {
            token = nextToken++;
            r.put("rval", RVAL_OK);
            r.put("param", token);
            r.put("model", model);
            r.put("fw_ver", firmware());
            return r;
        }
        if (token == 0 || req.optInt("token", -1) != token) {
            r.put("rval", RVAL_INVALID_TOKEN);
            return r;
        }
        String param = req.optString("param", null);
        String type = req.optString("type", null);
        int rval = RVAL_OK;
        switch (id) {
            case 258:
                token = 0;
                streaming = false;
                break;
            case 1:
                if ("app_status".equals(type)) {
                    r.put("param", recording ? (timelapse ? "timelapse_record" : "record") : "idle");
                } else if (type != null && settings.containsKey(type)) {
                    r.put("param", settings.get(type));
                } else {
                    rval = RVAL_UNKNOWN;
                }
                r.put("type", type);
                break;
            case 2:
                rval = setSetting(type, param);
                r.put("type", type);
                break;
            case 3: {
                JSONArray all = new JSONArray();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    all.put(new JSONObject().put(e.getKey(), e.getValue()));
                }
                all.put(new JSONObject().put("camera_clock", clock()));
                all.put(new JSONObject().put("current_mode", mode));
                r.put("param", all);
                break;
            }
            case 4:
                if (recording) {
                    rval = RVAL_BUSY;
                } else if (!cardInserted) {
                    rval = RVAL_NO_CARD;
                } else {
                    files.clear();
                }
                break;
            case 5:
                if (!cardInserted) {
                    rval = RVAL_NO_CARD;
                } else {
                    r.put("param", freeKb());
                }
                r.put("type", type);
                break;
            case 9:
                if (param != null && options.containsKey(param)) {
                    r.put("param", param);
                    r.put("options", new JSONArray(options.get(param)));
                } else {
                    rval = RVAL_UNKNOWN;
                }
                break;
            case 11:
                r.put("brand", "Amba");
                r.put("model", model);
                r.put("fw_ver", firmware());
                r.put("chip", "A12");
                r.put("api_ver", "3.0");
                r.put("media_folder", "100MEDIA");
                r.put("http", "Enable");
                break;
            case 13:
                r.put("param", battery);
                break;
            case 259:
                streaming = true;
                break;
            case 260:
                streaming = false;
                break;
            case 261:
                if (!"TCP".equals(type) || param == null) {
                    rval = RVAL_INVALID_VALUE;
                } else {
                    clientIp = param;
                }
                break;
            case 513:
                rval = startRecording();
                break;
            case 514:
                rval = stopRecording();
                break;
            case 769:
                if (recording || !"mode_photo".equals(mode)) {
                    rval = RVAL_BUSY;
                } else if (!cardInserted || freeKb() < 1024) {
                    rval = RVAL_NO_CARD;
                } else {
                    r.put("param", capturePhoto());
                }
                break;
            case 1025:
            case 1285: {
                byte[] data = param == null ? null : fileOnCard(param);
                // a transfer whose last bytes are on their way ends first
                long until = System.currentTimeMillis() + 2000;
                while (transfer != null && System.currentTimeMillis() < until) {
                    try {
                        wait(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                if (data == null) {
                    rval = RVAL_NO_FILE;
                } else if (transfer != null) {
                    rval = RVAL_BUSY;
                } else {
                    if (id == 1025) data = thumbnail(param);
                    int offset = Math.max(0, Math.min(req.optInt("offset", 0), data.length));
                    r.put("size", data.length - offset);
                    r.put("rem_size", data.length - offset);
                    r.put("param", param);
                }
                break;
            }
            case 1281: {
                String key = cardPath(param);
                if (key == null || !files.containsKey(key)) {
                    rval = RVAL_NO_FILE;
                } else {
                    files.remove(key);
                }
                break;
            }
            case 1282:
                if (param == null) {
                    rval = RVAL_UNKNOWN;
                } else {
                    r.put("listing", listing(param));
                }
                break;
            case 1287: {
                Transfer t = transfer;
                if (t == null) {
                    rval = RVAL_NO_FILE;
                } else {
                    t.cancelled = true;
                }
                break;
            }
            case 268435969:
                rval = setMode("mode_photo");
                break;
            case 268435970:
                rval = setMode("mode_video");
                break;
            case 268435971:
            case 268435972:
                rval = pickPhotoSize(id == 268435971 ? "12M" : "8M");
                break;
            case 268435974:
                r.put("param", Integer.parseInt(settings.get("photo_size").split("M")[0].trim()));
                break;
            case 268435977: {
                // time-lapse mode with its resolution and interval; 513/514 then record
                String res = req.optString("resolution", null);
                String interval = req.optString("interval", null);
                if (res != null && options.get("timelapse_video_resolution").contains(res)) {
                    settings.put("timelapse_video_resolution", res);
                }
                if (interval != null && options.get("timelapse_video_times").contains(interval)) {
                    settings.put("timelapse_video_times", interval);
                }
                rval = setMode("mode_tlvideo");
                break;
            }
            case 268435978:
                rval = setMode("mode_video");
                break;
            case 268435981:
            case 268436248: {
                // the time-lapse resolution alone (268435981), or with the switch to time-lapse mode
                String res = id == 268435981 ? req.optString("resolution", param) : param;
                if (res == null || !options.get("timelapse_video_resolution").contains(res)) {
                    rval = RVAL_INVALID_VALUE;
                } else if (recording) {
                    rval = RVAL_BUSY;
                } else {
                    settings.put("timelapse_video_resolution", res);
                    if (id == 268436248) mode = "mode_tlvideo";
                }
                break;
            }
            case 268435979: {
                // time-lapse at the video resolution: entered (1) or left (0)
                int flag = req.optInt("param", 0);
                rval = setMode(flag == 1 ? "mode_tlvideo" : "mode_video");
                r.put("param", flag);
                break;
            }
            default:
                rval = RVAL_UNKNOWN;
        }
        r.put("rval", rval);
        return r;
    }

    private String firmware() {
        return model.toUpperCase() + "_V1.2.0";
    }

    private int setSetting(String key, String value) {
        if (key == null || value == null) return RVAL_INVALID_VALUE;
        if ("camera_clock".equals(key)) {
            try {
                clockOffsetMs = CLOCK.parse(value).getTime() - System.currentTimeMillis();
                return RVAL_OK;
            } catch (ParseException e) {
                return RVAL_INVALID_VALUE;
            }
        }
        List<String> allowed = options.get(key);
        if (allowed == null) return RVAL_UNKNOWN;
        if (!allowed.contains(value)) return RVAL_INVALID_VALUE;
        if (recording) return RVAL_BUSY;
        settings.put(key, value);
        return RVAL_OK;
    }

    private int setMode(String newMode) {
        if (recording) return RVAL_BUSY;
        mode = newMode;
        return RVAL_OK;
    }

    private int pickPhotoSize(String prefix) {
        for (String o : options.get("photo_size")) {
            if (o.startsWith(prefix)) {
                settings.put("photo_size", o);
                return RVAL_OK;
            }
        }
        return RVAL_INVALID_VALUE;
    }

    private String clock() {
        return CLOCK.format(new Date(System.currentTimeMillis() + clockOffsetMs));
    }

    private long freeKb() {
        long used = 0;
        for (byte[] b : files.values()) used += b.length;
        return Math.max(0, cardCapacityKb - used / 1024);
    }

    private int startRecording() {
        if (recording || "mode_photo".equals(mode)) return RVAL_BUSY;
        if (!cardInserted) return RVAL_NO_CARD;
        recording = true;
        timelapse = "mode_tlvideo".equals(mode);
        recordStart = System.currentTimeMillis();
        return RVAL_OK;
    }

    /** A time-lapse clip holds one frame per interval: its length is shorter than the time taken. */
    private int stopRecording() {
        if (!recording) return RVAL_BUSY;
        recording = false;
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
        storeVideo(timelapse ? Math.max(1, seconds / 30) : seconds);
        timelapse = false;
        return RVAL_OK;
    }

    private String capturePhoto() {
        String name = String.format("C:/PHOTO/100MEDIA/AMBA%04d.JPG", fileCounter++);
        String[] size = settings.get("photo_size").split(" ");
        files.put(name, jpeg(320, 240, name + " " + size[0]));
        return name;
    }

    /** A recording leaves its main clip (AA) and a smaller companion (AB) on the card. */
    private String storeVideo(int seconds) {
        String base = String.format("C:/VIDEO/100MEDIA/AMBA%04d", fileCounter++);
        String[] size = settings.get("video_resolution").split(" ")[0].split("x");
        files.put(base + "AA.MP4", movie(Integer.parseInt(size[0]), Integer.parseInt(size[1]), seconds));
        files.put(base + "AB.MP4", movie(640, 360, seconds));
        return base + "AA.MP4";
    }

    /** An MP4 whose boxes tell its frame size and length (its samples hold no picture). */
    private static byte[] movie(int width, int height, int seconds) {
        try {
            File tmp = File.createTempFile("amba-standin", ".mp4");
            try {
                SampleMedia.writeMp4(tmp, width, height, seconds * 1000L);
                return Files.readAllBytes(tmp.toPath());
            } finally {
                tmp.delete();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] jpeg(int w, int h, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Math.abs(label.hashCode()) % 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawString(label, 4, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private byte[] thumbnail(String cameraPath) {
        return jpeg(160, 120, "thumb " + cardPath(cameraPath));
    }

    /** Camera paths are the listing paths with "C:" shown as "/tmp/SD0". */
    private static String cardPath(String cameraPath) {
        if (cameraPath == null) return null;
        return cameraPath.startsWith("/tmp/SD0") ? "C:" + cameraPath.substring("/tmp/SD0".length()) : cameraPath;
    }

    private byte[] fileOnCard(String cameraPath) {
        return files.get(cardPath(cameraPath));
    }

    private JSONArray listing(String what) throws JSONException {
        JSONArray list = new JSONArray();
        String folder = "photo".equals(what) ? "C:/PHOTO/" : "video".equals(what) ? "C:/VIDEO/" : cardPath(what);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            if (e.getKey().startsWith(folder)) {
                list.put(new JSONObject().put("path", e.getKey()).put("size", String.valueOf(e.getValue().length)));
            }
        }
        return list;
    }

    /** A copy of the card file that an rtsp://host/tmp/SD0/... address streams; null for others. */
    private String clipFile(String url) {
        String path = url.replaceFirst("^rtsp://[^/]*", "");
        byte[] data;
        synchronized (this) {
            data = running && path.startsWith("/tmp/SD0/") ? fileOnCard(path) : null;
        }
        if (data == null) return null;
        try {
            File tmp = File.createTempFile("amba-clip", ".mp4");
            tmp.deleteOnExit();
            Files.write(tmp.toPath(), data);
            return tmp.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    // ---- the web server: GET /DCIM/<path> with an optional "Range: bytes=N-" ----
    private void serveHttp(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            long offset = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    // Only the first number of a Range header is read. An end ("bytes=N-M") is
                    // ignored and the rest of the file is sent. A suffix range ("bytes=-N"), which
                    // in HTTP asks for the last N bytes, leaves the offset at 0, so the whole file
                    // comes back with 200.
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    if (!from.isEmpty()) offset = Long.parseLong(from);
                }
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            // URLDecoder does form decoding, so a "+" in the path becomes a space here, while in
            // an HTTP path "+" stands for itself.
            String path = parts.length > 1 ? java.net.URLDecoder.decode(parts[1], "UTF-8") : "";
            byte[] data = null;
            synchronized (this) {
                if (path.startsWith("/DCIM/")) {
                    data = files.get("C:" + path.substring("/DCIM".length()));
                    httpOffsets.add(offset);
                }
            }
            OutputStream out = s.getOutputStream();
            // Only GET is served; a HEAD request, which HTTP servers answer with the headers a GET
            // would get, is given 404 here.
            if (data == null || !"GET".equals(parts[0])) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else if (offset > data.length) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + data.length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            } else {
                int from = (int) offset;
                String head = from > 0
                        ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (data.length - 1) + "/" + data.length + "\r\n"
                        : "HTTP/1.1 200 OK\r\n";
                // Connection: close is sent and the socket is closed after one reply, so each
                // request needs a new connection, unlike the kept-open connections HTTP/1.1
                // otherwise uses.
                out.write((head + "Content-Type: application/octet-stream\r\nContent-Length: " + (data.length - from)
                        + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                int pos = from;
                while (pos < data.length) {
                    int n = Math.min(4096, data.length - pos);
                    long limit = breakTransferAfter;
                    if (limit >= 0 && pos - from + n > limit) {
                        // the link breaks: the body ends early and the connection closes
                        breakTransferAfter = -1;
                        out.write(data, pos, (int) Math.max(0, limit - (pos - from)));
                        out.flush();
                        return;
                    }
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
                    out.write(data, pos, n);
                    out.flush();
                    pos += n;
                }
            }
            out.flush();
        } catch (IOException | InterruptedException | RuntimeException ignored) {
        } finally {
            synchronized (this) { httpSockets.remove(s); }
            closeQuietly(s);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.append((char) c);
        }
        return c == -1 && b.length() == 0 ? null : b.toString();
    }

    // ---- file transfers on the data port ----
    private static final class Transfer {
        volatile boolean cancelled;
    }

    private void startTransfer(final Socket command, JSONObject request, JSONObject reply) {
        final String path = request.optString("param");
        final byte[] data;
        final int offset;
        final Transfer t = new Transfer();
        synchronized (this) {
            byte[] all = request.optInt("msg_id") == 1025 ? thumbnail(path) : fileOnCard(path);
            if (all == null) return;
            data = all;
            offset = data.length - reply.optInt("size");
            transfer = t;
        }
        Thread w = new Thread(() -> {
            boolean complete = false;
            Socket out = null;
            try {
                synchronized (AmbaCameraStandIn.this) {
                    long until = System.currentTimeMillis() + 5000;
                    while (dataSocket == null && System.currentTimeMillis() < until) AmbaCameraStandIn.this.wait(100);
                    out = dataSocket;
                }
                if (out == null) return;
                OutputStream os = out.getOutputStream();
                int pos = offset;
                while (pos < data.length && !t.cancelled) {
                    if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
                    int n = Math.min(4096, data.length - pos);
                    long limit = breakTransferAfter;
                    if (limit >= 0 && pos - offset + n > limit) {
                        breakTransferAfter = -1;
                        os.write(data, pos, (int) Math.max(0, limit - (pos - offset)));
                        os.flush();
                        synchronized (AmbaCameraStandIn.this) {
                            closeQuietly(dataSocket);
                            dataSocket = null;
                        }
                        return;
                    }
                    os.write(data, pos, n);
                    pos += n;
                }
                os.flush();
                complete = !t.cancelled;
            } catch (IOException | InterruptedException ignored) {
            } finally {
                synchronized (AmbaCameraStandIn.this) {
                    if (transfer == t) transfer = null;
                    AmbaCameraStandIn.this.notifyAll();
                    if (out != null && dataSocket == out) {
                        closeQuietly(dataSocket);
                        dataSocket = null;
                    }
                }
                JSONObject notice = new JSONObject();
                try {
                    notice.put("msg_id", 7);
                    notice.put("type", complete ? "get_file_complete" : "get_file_fail");
                    notice.put("param", path);
                } catch (JSONException ignored) {
                }
                send(command, notice);
            }
        }, "amba-standin-transfer");
        w.setDaemon(true);
        w.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
