package launch;

/**
 * Starts the stand-ins from stubs/ that the app talks to and points the app's settings at them;
 * the launcher and the tests call it.
 */
public final class StandIns {

    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Wi-Fi SDK cameras: the in-memory camera (stubs/) answers on this machine; its screens
        // play a sound asset, whose length Robolectric's media player must be told.
        System.setProperty("wificam.host", System.getProperty("wificam.host", "127.0.0.1"));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        // the session the app opens before it shows a camera screen (FlowController does it)
        com.dravivia.icam.sportdv.app.camera.CameraConnector.connect();
    }
}
