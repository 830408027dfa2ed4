package control;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.panorama.ui.activity.PreviewGLActivity;
import com.lannotix.wificam.customer.ICatchWificamControl;

/** Sends one custom command code to the connected camera. */
public class CommandSender {
    /**
     * This must be set for sendCommand(int, int, Handler), which opens the preview through it. The
     * no-argument constructor leaves it null.
     */
    private Activity activity;

    public CommandSender() {
    }

    /** The screen that waits for a command's answer (see sendCommand(int, int, Handler)). */
    public CommandSender(Activity activity) {
        this.activity = activity;
    }

    public boolean send(int command) {
        ICatchWificamControl c = CameraConnector.getControl();
        return c != null && c.send(command);
    }

    public boolean sendCommand(int command) {
        return send(command);
    }

    /** Opens the camera session again if it is closed. */
    public boolean prepare() {
        // An open session short-circuits, so connect() is tried only when the session is closed.
        return CameraConnector.isConnected() || CameraConnector.connect();
    }

    public boolean init() {
        return prepare();
    }

    /**
     * Sends command to the camera on a worker thread and answers the handler: 361 when the camera
     * took it, after opening the 360 preview from the screen, 368 when it did not (value goes along
     * as arg1).
     */
    public void sendCommand(final int command, final int value, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare() runs first. A failed connect skips send and the handler gets 368.
                boolean ok = prepare() && send(command);
                if (ok) {
                    // The screen is opened on the UI thread. The message below does not wait for
                    // it, so the handler may get 361 before the preview shows.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.startActivity(new Intent(activity, PreviewGLActivity.class));
                        }
                    });
                }
                // arg1 carries value back unchanged, and arg2 is always 0.
                handler.obtainMessage(ok ? 361 : 368, value, 0).sendToTarget();
            }
        }).start();
    }

    /** Opens the camera session for the screen, as prepare() does. */
    public boolean start() {
        return prepare();
    }
}
