package control;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.lannotix.wificam.customer.ICatchWificamControl;

/**
 * Takes one still. The camera reports the start and the end of the capture as events (4101 and
 * 4100 through EventRegistry); when the camera refuses, the task itself posts 4100 so the screen
 * returns to preview.
 */
public class CaptureTask implements Runnable {
    public static final int MESSAGE_CAPTURE_COMPLETED = 4100;
    private final Activity activity;
    private final Handler handler;

    public CaptureTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        ICatchWificamControl c = CameraConnector.getControl();
        // A missing session counts as refused, and capturePhoto() is not called then.
        boolean ok = c != null && c.capturePhoto();
        Log.d("CaptureTask", "capture " + (ok ? "done" : "refused") + " for " + activity.getLocalClassName());
        // On success nothing is posted here. The end of the capture comes from the camera's own
        // 4100 event.
        if (!ok) {
            handler.sendEmptyMessage(MESSAGE_CAPTURE_COMPLETED);
        }
    }
}
