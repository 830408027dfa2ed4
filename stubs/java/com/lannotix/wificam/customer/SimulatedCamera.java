// Stand-in for the Wi-Fi SDK camera itself (a device, which is not rebuilt): a camera simulated in
// memory. It keeps a preview mode, its settings (int and string properties with their choices), an
// SD card with a file list that captures add to and deletes remove from, a recording / time-lapse
// state, sends the events the app subscribes to, and serves frames from a small generated image,
// also as its RTSP live view (rtsp://<address>/H264?W=..&H=.., played by the player stand-in).
// It answers at a loopback address and at the one the camera-address setting (wificam.host) names;
// tests and the launcher point that setting at 127.0.0.1 and may call reset() for a fresh camera.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import standin.media.Playback;

public class SimulatedCamera {
    // Event ids the camera sends.
    public static final int EVENT_SDCARD_FULL = 1;
    public static final int EVENT_VIDEO_OFF = 17;
    public static final int EVENT_CAPTURE_COMPLETE = 33;
    public static final int EVENT_CAPTURE_START = 34;
    public static final int EVENT_FILE_ADDED = 35;
    public static final int EVENT_VIDEO_ON = 36;
    public static final int EVENT_TIMELAPSE_STOP = 74;
    public static final int EVENT_CONNECTION_FAILURE = 81;
    public static final int EVENT_VIDEO_RECORDING_TIME = 82;
    // Property codes.
    public static final int PROP_BATTERY_LEVEL = 20481;
    public static final int PROP_IMAGE_SIZE = 20483;
    public static final int PROP_WHITE_BALANCE = 20485;
    public static final int PROP_DATE_TIME = 20497;
    public static final int PROP_CAPTURE_DELAY = 20498;
    public static final int PROP_DIGITAL_ZOOM = 20502;
    public static final int PROP_VIDEO_SIZE = 54789;
    public static final int PROP_FREE_ZOOM = 54791;
    public static final int PROP_LIGHT_FREQUENCY = 54796;
    public static final int PROP_TIMELAPSE_INTERVAL = 55297;
    public static final int PROP_CAMERA_CONFIG = 55341;
    public static final int PROP_AP_CREDENTIALS = 55343;

    public static final String PRODUCT_NAME = "WiFiCam SIM";
    public static final String FIRMWARE_VERSION = "1.0.0";
    public static final String PRODUCT_ID = "00000000-0000-0000-0000-000000000001";
    public static final String MAC_ADDRESS = "02:00:00:00:00:01";
    public static final int MIN_ZOOM = 10;
    public static final int MAX_ZOOM = 40;
    /** Bytes one second of video takes on the card. */
    static final int VIDEO_BYTES_PER_SECOND = 512 * 1024;
    /** Bytes one photo is counted as when the free space is turned into a number of photos. */
    static final int IMAGE_BYTES = 256 * 1024;

    private static SimulatedCamera instance = new SimulatedCamera();

    public static synchronized SimulatedCamera get() {
        return instance;
    }

    /** Replaces the camera with a fresh one (default settings, empty card). */
    public static synchronized SimulatedCamera reset() {
        instance.stopTimers();
        instance = new SimulatedCamera();
        return instance;
    }

    static boolean answersAt(String address) {
        return "127.0.0.1".equals(address) || "localhost".equals(address) || "::1".equals(address)
                || address != null && address.equals(System.getProperty("wificam.host"));
    }

    static {
        Playback.rtspStreams = SimulatedCamera::rtsp;
    }

    /**
     * The camera's RTSP server: rtsp://<address>/H264?W=..&H=.. is its live view, one H.264 access
     * unit of that size per call, paced as it streams; null (no frame) where the camera doesn't
     * answer or once it is unreachable; IllegalStateException once reset() made a new camera. Null
     * for the addresses of other cameras.
     */
    static Supplier<byte[]> rtsp(String url) {
        URI uri = URI.create(url);
        if (!"/H264".equals(uri.getPath())) {
            return null;
        }
        SimulatedCamera camera = get();
        boolean answers = answersAt(uri.getHost());
        int width = ICatchWificamPreview.sizeIn(url, "W");
        int height = ICatchWificamPreview.sizeIn(url, "H");
        long[] next = {System.currentTimeMillis(), 0};
        return () -> {
            if (camera != get()) {
                throw new IllegalStateException("camera reset"); // a later test's camera: the player is gone with its test
            }
            if (!answers || width <= 0 || height <= 0 || !camera.isReachable()) {
                return null;
            }
            try {
                ICatchWificamPreview.waitUntil(next[0]);
            } catch (IchTryAgainException e) {
                return null;
            }
            next[0] = Math.max(next[0] + ICatchWificamPreview.FRAME_INTERVAL_MS, System.currentTimeMillis());
            camera.framesServed++;
            return h264(width, height, next[1]++);
        };
    }

    private final Map<Integer, Integer> intProps = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> intChoices = new HashMap<>();
    private final Map<Integer, String> stringProps = new LinkedHashMap<>();
    private final Map<Integer, List<String>> stringChoices = new HashMap<>();
    private final Map<Integer, List<ICatchWificamListener>> listeners = new HashMap<>();
    private final List<ICatchFile> files = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> contents = new HashMap<>();
    private final Map<Integer, Integer> durations = new HashMap<>();
    private final List<Integer> commands = new ArrayList<>();

    private volatile boolean reachable = true;
    private int sessions;
    private boolean sdCardInserted = true;
    private long cardCapacity = 64L * 1024 * 1024;
    private int nextHandle = 1;
    private long lastStamp;
    private ICatchPreviewMode previewMode = ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
    private boolean recording;
    private boolean timeLapseVideo;
    private boolean timeLapseStill;
    private long recordStart;
    private Timer timeLapseTimer;
    volatile boolean streaming;
    volatile int streamWidth;
    volatile int streamHeight;
    volatile long framesServed;

    private SimulatedCamera() {
        intProps.put(PROP_BATTERY_LEVEL, 80);
        intProps.put(PROP_WHITE_BALANCE, 1);
        intChoices.put(PROP_WHITE_BALANCE, Arrays.asList(1, 2, 4, 6));
        intProps.put(PROP_CAPTURE_DELAY, 0);
        intChoices.put(PROP_CAPTURE_DELAY, Arrays.asList(0, 2000, 5000, 10000));
        intProps.put(PROP_DIGITAL_ZOOM, MIN_ZOOM);
        intProps.put(PROP_FREE_ZOOM, 1);
        intProps.put(PROP_LIGHT_FREQUENCY, 1);
        intChoices.put(PROP_LIGHT_FREQUENCY, Arrays.asList(1, 2));
        intProps.put(PROP_TIMELAPSE_INTERVAL, 0);
        intChoices.put(PROP_TIMELAPSE_INTERVAL, Arrays.asList(0, 1, 2, 5, 10, 30, 60));
        stringProps.put(PROP_IMAGE_SIZE, "4000x3000");
        stringChoices.put(PROP_IMAGE_SIZE, Arrays.asList("4000x3000", "3264x2448", "2592x1944", "1920x1080"));
        stringProps.put(PROP_VIDEO_SIZE, "1920x1080 30");
        stringChoices.put(PROP_VIDEO_SIZE, Arrays.asList("3840x2160 30", "2704x1524 30", "1920x1080 60", "1920x1080 30", "1280x720 60"));
        stringProps.put(PROP_DATE_TIME, new SimpleDateFormat("yyyyMMdd'T'HHmmss.0").format(new Date()));
        stringProps.put(PROP_CAMERA_CONFIG, "{\"live\":\"off\"}");
        stringProps.put(PROP_AP_CREDENTIALS, "");
    }

    // ---- session ----
    synchronized boolean openSession() {
        if (!reachable) {
            return false;
        }
        sessions++;
        return true;
    }

    synchronized void closeSession() {
        if (sessions > 0) {
            sessions--;
        }
    }

    boolean isReachable() {
        return reachable;
    }

    /** The Wi-Fi link to the camera goes away: every open session becomes invalid. */
    public void dropConnection() {
        reachable = false;
        streaming = false;
    }

    public long framesServedForTest() {
        return framesServed;
    }

    public synchronized int openSessions() {
        return reachable ? sessions : 0;
    }

    // ---- card ----
    public synchronized void setSdCardInserted(boolean inserted) {
        sdCardInserted = inserted;
    }

    synchronized boolean isSdCardInserted() {
        return sdCardInserted;
    }

    /** Shrinks the card to what its files take, and tells the app that it is full. */
    public void fillCard() {
        synchronized (this) {
            cardCapacity = usedBytes();
        }
        fire(EVENT_SDCARD_FULL, 0);
    }

    private long usedBytes() {
        long used = 0;
        for (ICatchFile f : files) {
            used += f.getFileSize();
        }
        return used;
    }

    synchronized long freeBytes() {
        return sdCardInserted ? Math.max(0, cardCapacity - usedBytes()) : 0;
    }

    synchronized int remainingImages() {
        return (int) (freeBytes() / IMAGE_BYTES);
    }

    synchronized int remainingRecordingSeconds() {
        return (int) (freeBytes() / VIDEO_BYTES_PER_SECOND);
    }

    public List<ICatchFile> getFiles() {
        return new ArrayList<>(files);
    }

    synchronized byte[] content(ICatchFile file) {
        return contents.get(file.getFileHandle());
    }

    synchronized int duration(ICatchFile file) {
        Integer d = durations.get(file.getFileHandle());
        return d == null ? -1 : d;
    }

    synchronized boolean delete(ICatchFile file) {
        if (!files.remove(file)) {
            return false;
        }
        contents.remove(file.getFileHandle());
        durations.remove(file.getFileHandle());
        return true;
    }

    private ICatchFile addFile(int type, byte[] data, int seconds) {
        ICatchFile file;
        synchronized (this) {
            // File names carry the time to the second; the clock moves on so no two names match.
            lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1000);
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(lastStamp));
            boolean image = type == ICatchFileType.ICH_TYPE_IMAGE;
            String name = stamp + (image ? ".JPG" : ".MP4");
            file = new ICatchFile(nextHandle++, type, "/DCIM/" + name, name, data.length,
                    image ? 320 : 160, image ? 240 : 90, 0);
            files.add(file);
            contents.put(file.getFileHandle(), data);
            if (seconds >= 0) {
                durations.put(file.getFileHandle(), seconds);
            }
        }
        fire(EVENT_FILE_ADDED, file.getFileHandle());
        return file;
    }

    // ---- modes and capture ----
    synchronized void setPreviewMode(ICatchPreviewMode mode) {
        previewMode = mode;
    }

    public synchronized ICatchPreviewMode getPreviewMode() {
        return previewMode;
    }

    List<ICatchMode> supportedModes() {
        return Arrays.asList(ICatchMode.ICH_MODE_CAMERA, ICatchMode.ICH_MODE_VIDEO, ICatchMode.ICH_MODE_TIMELAPSE);
    }

    boolean capturePhoto() {
        synchronized (this) {
            if (!sdCardInserted || remainingImages() < 1 || recording || timeLapseVideo) {
                return false;
            }
        }
        fire(EVENT_CAPTURE_START, 0);
        addFile(ICatchFileType.ICH_TYPE_IMAGE, jpeg(320, 240, nextHandle), -1);
        fire(EVENT_CAPTURE_COMPLETE, 0);
        return true;
    }

    boolean startRecording() {
        synchronized (this) {
            if (!sdCardInserted || recording || timeLapseVideo || timeLapseStill || remainingRecordingSeconds() < 1) {
                return false;
            }
            recording = true;
            recordStart = System.currentTimeMillis();
        }
        fire(EVENT_VIDEO_ON, 0);
        fire(EVENT_VIDEO_RECORDING_TIME, 0);
        return true;
    }

    boolean stopRecording() {
        int seconds;
        synchronized (this) {
            if (!recording) {
                return false;
            }
            recording = false;
            seconds = recordedSeconds(recordStart);
        }
        addFile(ICatchFileType.ICH_TYPE_VIDEO, video(seconds), seconds);
        fire(EVENT_VIDEO_OFF, 0);
        return true;
    }

    private int recordedSeconds(long start) {
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - start + 999) / 1000);
        return (int) Math.min(seconds, Math.max(1, remainingRecordingSeconds()));
    }

    synchronized int recordingSeconds() {
        return recording || timeLapseVideo ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0;
    }

    /** Starts a time-lapse of the kind the current preview mode gives; refused while the interval is off. */
    boolean startTimeLapse() {
        final int interval;
        synchronized (this) {
            interval = intProps.get(PROP_TIMELAPSE_INTERVAL);
            if (!sdCardInserted || interval <= 0 || recording || timeLapseVideo || timeLapseStill) {
                return false;
            }
            if (previewMode == ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE) {
                timeLapseVideo = true;
                recordStart = System.currentTimeMillis();
            } else {
                timeLapseStill = true;
                timeLapseTimer = new Timer(true);
                timeLapseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!capturePhoto()) {
                            stopTimeLapse();
                            fire(EVENT_TIMELAPSE_STOP, 0);
                        }
                    }
                }, interval * 1000L, interval * 1000L);
            }
        }
        if (timeLapseVideo) {
            fire(EVENT_VIDEO_ON, 0);
        }
        return true;
    }

    boolean stopTimeLapse() {
        int seconds = -1;
        synchronized (this) {
            if (timeLapseStill) {
                timeLapseStill = false;
                stopTimers();
                return true;
            }
            if (!timeLapseVideo) {
                return false;
            }
            timeLapseVideo = false;
            seconds = recordedSeconds(recordStart);
        }
        addFile(ICatchFileType.ICH_TYPE_VIDEO, video(seconds), seconds);
        return true;
    }

    private synchronized void stopTimers() {
        if (timeLapseTimer != null) {
            timeLapseTimer.cancel();
            timeLapseTimer = null;
        }
    }

    synchronized boolean isRecording() {
        return recording;
    }

    synchronized boolean isTimeLapseVideoOn() {
        return timeLapseVideo;
    }

    synchronized boolean isTimeLapseStillOn() {
        return timeLapseStill;
    }

    synchronized boolean zoom(int step) {
        int ratio = intProps.get(PROP_DIGITAL_ZOOM) + step;
        if (ratio < MIN_ZOOM || ratio > MAX_ZOOM) {
            return false;
        }
        intProps.put(PROP_DIGITAL_ZOOM, ratio);
        return true;
    }

    synchronized void command(int code) {
        commands.add(code);
    }

    public synchronized List<Integer> getCommands() {
        return new ArrayList<>(commands);
    }

    // ---- properties ----
    synchronized List<Integer> supportedProperties() {
        List<Integer> ids = new ArrayList<>(intProps.keySet());
        ids.addAll(stringProps.keySet());
        return ids;
    }

    synchronized Integer intValue(int id) {
        return intProps.get(id);
    }

    synchronized String stringValue(int id) {
        return stringProps.get(id);
    }

    synchronized List<Integer> intValues(int id) {
        List<Integer> values = intChoices.get(id);
        return values == null ? new ArrayList<Integer>() : new ArrayList<>(values);
    }

    synchronized List<String> stringValues(int id) {
        List<String> values = stringChoices.get(id);
        return values == null ? new ArrayList<String>() : new ArrayList<>(values);
    }

    /** Sets an int property; a property with a list of choices takes only one of them. */
    boolean setInt(int id, int value) {
        synchronized (this) {
            if (!intProps.containsKey(id) || (intChoices.containsKey(id) && !intChoices.get(id).contains(value))) {
                return false;
            }
            intProps.put(id, value);
        }
        fire(id, value);
        return true;
    }

    boolean setString(int id, String value) {
        synchronized (this) {
            if (!stringProps.containsKey(id) || value == null
                    || (stringChoices.containsKey(id) && !stringChoices.get(id).contains(value))) {
                return false;
            }
            stringProps.put(id, value);
        }
        fire(id, 0);
        return true;
    }

    /** The battery level changes (0-100, above 100 while charging). */
    public void setBatteryLevel(int level) {
        synchronized (this) {
            intProps.put(PROP_BATTERY_LEVEL, level);
        }
        fire(PROP_BATTERY_LEVEL, level);
    }

    // ---- events ----
    synchronized boolean addListener(int id, ICatchWificamListener l) {
        List<ICatchWificamListener> list = listeners.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(id, list);
        }
        if (list.contains(l)) {
            return false;
        }
        list.add(l);
        return true;
    }

    synchronized boolean removeListener(int id, ICatchWificamListener l) {
        List<ICatchWificamListener> list = listeners.get(id);
        return list != null && list.remove(l);
    }

    public synchronized int listenerCount(int id) {
        List<ICatchWificamListener> list = listeners.get(id);
        return list == null ? 0 : list.size();
    }

    void fire(int id, int value) {
        List<ICatchWificamListener> list;
        synchronized (this) {
            list = listeners.get(id);
        }
        if (list == null) {
            return;
        }
        ICatchEvent event = new ICatchEvent(id, value, 0, 0, 0, 0, 0);
        for (ICatchWificamListener l : list) {
            l.eventNotify(event);
        }
    }

    // ---- generated pictures ----
    private static final int[] BARS = {0xFFFFFF, 0xFFFF00, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0x0000FF, 0x202020};

    /** Colour of the small generated 32x18 image at (x, y), scrolled sideways by frame. */
    static int pixel(int x, int y, long frame) {
        int bar = (int) (((x + frame) % 32 + 32) % 32) / 4;
        int rgb = BARS[bar];
        return y >= 14 ? (rgb >> 1) & 0x7F7F7F : rgb;
    }

    /** Fills out with the generated image scaled to width x height, as RGBA bytes. */
    static void frame(byte[] out, int width, int height, long frame) {
        int i = 0;
        for (int y = 0; y < height; y++) {
            int sy = y * 18 / height;
            for (int x = 0; x < width; x++) {
                int rgb = pixel(x * 32 / width, sy, frame);
                out[i++] = (byte) (rgb >> 16);
                out[i++] = (byte) (rgb >> 8);
                out[i++] = (byte) rgb;
                out[i++] = (byte) 0xFF;
            }
        }
    }

    static byte[] jpeg(int width, int height, long frame) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, pixel(x * 32 / width, y * 18 / height, frame));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The image repeats every 32 frames, so each size's 32 encoded frames are kept. */
    private static final Map<String, byte[]> H264_FRAMES = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The generated image as one H.264 access unit (SPS, PPS and an IDR slice, Annex B start
     * codes), encoded by jcodec, so every frame decodes on its own.
     */
    static byte[] h264(int width, int height, long frame) {
        return H264_FRAMES.computeIfAbsent(width + "x" + height + "@" + (frame % 32), key -> {
            Picture picture = Picture.create(width, height, ColorSpace.YUV420J);
            byte[][] planes = picture.getData();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgb = pixel(x * 32 / width, y * 18 / height, frame);
                    int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
                    // full-range BT.601, stored by jcodec less 128
                    planes[0][y * width + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000 - 128);
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        int c = (y / 2) * (width / 2) + x / 2;
                        planes[1][c] = (byte) ((-169 * r - 331 * g + 500 * b) / 1000);
                        planes[2][c] = (byte) ((500 * r - 419 * g - 81 * b) / 1000);
                    }
                }
            }
            H264Encoder encoder = H264Encoder.createH264Encoder();
            ByteBuffer unit = encoder.encodeIDRFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
            byte[] bytes = new byte[unit.remaining()];
            unit.get(bytes);
            return bytes;
        });
    }

    /** A video file: one small JPEG frame per second (motion JPEG). */
    private static byte[] video(int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int s = 0; s < seconds; s++) {
            byte[] f = jpeg(160, 90, s * 4);
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    static byte[] thumbnail(ICatchFile file) {
        return jpeg(160, 120, file.getFileHandle());
    }

    // ---- the model a test connects to (core: the connection flow picks the screen by it) ----
    private volatile String productName = PRODUCT_NAME;

    public void setProductName(String name) {
        productName = name;
    }

    String productName() {
        return productName;
    }

    /** Makes the camera report a feature (a property id, e.g. 55340 live, 55342 preview check). */
    public synchronized void addFeature(int id) {
        intProps.putIfAbsent(id, 1);
    }

    /** The camera's configuration JSON, e.g. {"live":"on"}. */
    public synchronized void setCameraConfig(String json) {
        stringProps.put(PROP_CAMERA_CONFIG, json);
    }
}
