package control;

import android.os.Handler;

import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraWifiHelper;

/**
 * Moves the camera's zoom step by step from its ratio to the one the zoom bar shows, then posts
 * 8209 with arg1 = the ratio reached (tenths).
 */
public class ZoomTask extends Thread {
    public static final int MESSAGE_ZOOM_COMPLETED = 8209;
    private final Handler handler;
    private final int fromRatio;
    private final ZoomBar zoomBar;

    public ZoomTask(Handler handler, int fromRatio, ZoomBar zoomBar) {
        this.handler = handler;
        this.fromRatio = fromRatio;
        this.zoomBar = zoomBar;
    }

    @Override
    public void run() {
        CameraApi api = new CameraApi();
        CameraWifiHelper helper = new CameraWifiHelper();
        // The target is read once. Later moves of the bar need a new task.
        int target = zoomBar.getZoomProgress();
        int ratio = api.getCurrentZoomRatio();
        // Zoom moves one step at a time. The loop stops when a step fails or the ratio does not
        // change, so an unreachable target cannot loop forever.
        while (ratio != target) {
            boolean moved = ratio < target ? helper.zoomIn() : helper.zoomOut();
            int next = api.getCurrentZoomRatio();
            if (!moved || next == ratio) {
                break;
            }
            ratio = next;
        }
        // arg1 is the ratio reached, which may fall short of the target. arg2 carries fromRatio.
        handler.obtainMessage(MESSAGE_ZOOM_COMPLETED, ratio, fromRatio).sendToTarget();
    }
}
