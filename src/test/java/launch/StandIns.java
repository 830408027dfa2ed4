package launch;

/**
 * Starts the stand-ins from stubs/ that the app talks to and points the app's settings at them;
 * the launcher and the tests call it.
 */
public final class StandIns {

    /**
     * Read and written only inside the synchronized start(), so the class lock guards it.
     */
    private static boolean started;

    private StandIns() {
    }

    /**
     * Idempotent within a JVM, because both the launcher and each test call it.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        standin.web.WebStandIn.start();
        standin.pancam.PancamCamera.start();
        started = true;
        // the Amba camera (model from -Damba.standin.model; default one for AmbaMainActivity)
        standin.amba.AmbaCameraStandIn.start(System.getProperty("amba.standin.model", "h8pro"));
        standin.live.LivePlatformStandIn.start();
        // Wi-Fi SDK cameras: the in-memory camera (stubs/) answers on this machine; its screens
        // play a sound asset, whose length Robolectric's media player must be told.
        System.setProperty("wificam.host", System.getProperty("wificam.host", "127.0.0.1"));
        // Every data source reports a 200 ms duration and no preparation delay, so the sound asset
        // prepares and completes.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        // the session the app opens before it shows a camera screen (FlowController does it)
        com.dravivia.icam.sportdv.app.camera.CameraConnector.connect();
        // a camera on the phone's hotspot, found over UDP by H9sAPConnectActivity (model from -Dhotspot.standin.model)
        standin.hotspot.HotspotCameraStandIn.start(System.getProperty("hotspot.standin.model", "H9S V2"));
    }

    /**
     * Puts sample media in the app's camera folder (/DCIM/WIT/EziCam/) for the album screens: a
     * plain and a 360 (2:1) MP4 written by standin.media.SampleMedia, and a plain and a 2:1 photo.
     */
    public static void putSampleMedia() throws java.io.IOException {
        // Under Robolectric this is the emulated external storage folder, not a real device path.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/WIT/EziCam");
        standin.media.SampleMedia.writeMp4(new java.io.File(dir, "video/sample.mp4"), 1280, 720, 6000);
        standin.media.SampleMedia.writeMp4(new java.io.File(dir, "360Cam/video/sample360.mp4"), 1920, 960, 4000);
        // Each row holds the path under the camera folder, the width and the height. The 360
        // entries are 2:1 (800x400).
        String[][] photos = {{"photo/sample.png", "640", "360"}, {"360Cam/photo/sample360.png", "800", "400"}};
        for (String[] p : photos) {
            java.io.File f = new java.io.File(dir, p[0]);
            // The photo folders may not exist yet; PNG writing fails without them.
            f.getParentFile().mkdirs();
            android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                    android.graphics.Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF4A6FA5);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
