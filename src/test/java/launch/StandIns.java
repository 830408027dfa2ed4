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
        standin.pancam.PancamCamera.start();
    }
}
