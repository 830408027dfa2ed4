package app.flow;

/** Which time-lapse the screens use: 1 still time-lapse, 2 video time-lapse, 0 not chosen yet. */
public class CaptureModeManager {
    private static final CaptureModeManager instance = new CaptureModeManager();
    /**
     * Starts at 0, not chosen. All screens share the one instance.
     */
    private int mode;

    public static CaptureModeManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so a mode set on one thread is seen on others.
     */
    public synchronized int getMode() {
        return mode;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }
}
