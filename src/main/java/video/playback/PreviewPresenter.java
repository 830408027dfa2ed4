/*
 * Drives the panorama preview screen. It takes the camera connection from SessionManager, starts
 * and stops the live stream through the preview object, and passes touch drags and pinches to the
 * renderer that startPreview obtains. Every visible change goes through the PreviewView, so
 * attachView must run before any method that updates the screen. cameraMode is the state most
 * calls share: it picks the preview mode, the shutter action, the idle state and the icons. The
 * control client is fetched again on each call through control(), whose null answer callers treat
 * as a failed operation.
 */
package video.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.evsalor.pancam.customer.ICatchIPancamGL;
import com.evsalor.pancam.customer.ICatchPancamPreview;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.type.ICatchGLPoint;
import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.ExtendComponent.ToastUtils;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.util.ArrayList;
import java.util.List;

import adapter.PlaybackListAdapter;
import app.logging.FileLogger;
import cn.sytalia.GL.GLView;
import preview.PreviewView;
import session.SessionHolder;
import session.SessionManager;

/**
 * The panorama preview screen's logic: the camera's live stream through the panorama SDK, the
 * camera mode (4097 photo, 4098 video, 4099 time-lapse), the shutter, the video size and the
 * camera settings list.
 */
public class PreviewPresenter {
    private static final String TAG = "PreviewPresenter";
    public static final int MODE_CAPTURE = 4097;
    public static final int MODE_VIDEO = 4098;
    public static final int MODE_TIMELAPSE = 4099;
    /** Camera states getCameraState() answers. */
    public static final int STATE_NONE = 0;
    public static final int STATE_CAPTURE_IDLE = 1;
    public static final int STATE_VIDEO_IDLE = 3;
    public static final int STATE_VIDEO_RECORDING = 4;
    public static final int STATE_TIMELAPSE_IDLE = 7;
    public static final int STATE_TIMELAPSE_RUNNING = 9;

    /**
     * Camera property id read for the mode text and offered by onVideoSizeClicked; updateUi, the
     * size dialog and its click handler all use this same id.
     */
    private static final int PROP_VIDEO_SIZE = 54789;
    /** The settings the list shows: camera property ids and their names. */
    private static final int[] SETTINGS = {20485, 54796, 20498, 55297};
    /**
     * Parallel to SETTINGS by index: row i of the settings list pairs SETTING_NAMES[i] with the
     * value of property SETTINGS[i], so both arrays must keep the same length and order.
     */
    private static final int[] SETTING_NAMES = {R.string.preview_white_balance, R.string.preview_light_frequency,
            R.string.preview_capture_delay, R.string.preview_timelapse_interval};

    private final Activity activity;
    private PreviewView view;
    private GLView glView;
    private SessionHolder session;
    private ICatchPancamPreview preview;
    /** The renderer the preview's frames are decoded into; drags and pinches on the GLView turn and zoom it. */
    private ICatchIPancamGL gl;
    /**
     * True from a one-finger ACTION_DOWN until a second finger lands or the gesture ends; only
     * then do moves turn the view.
     */
    private boolean dragging;
    /**
     * Previous touch position. It is refreshed after every event, so each move turns the view by
     * only the step since the last event.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger spread at the last zoom step, in pixels. It is reset after each step, so zooming
     * compounds in small increments.
     */
    private float pinchDistance;
    /** Within 0.5 to 2.2, as on the camera video player; the renderer is given its inverse. */
    private float zoomScale = 2.2f;
    private SurfaceHolder surfaceHolder;
    /**
     * modelIndex, width and height are only written into startPreview's log line.
     */
    private int modelIndex;
    private int width;
    private int height;
    /** The camera starts in video preview. */
    private int cameraMode = MODE_VIDEO;
    /**
     * True only between a successful preview.start and stopPreview. It gates touch handling, and
     * startPreview does nothing while it is set.
     */
    private boolean previewing;

    public PreviewPresenter(Activity activity) {
        this.activity = activity;
    }

    public void attachView(PreviewView view) {
        this.view = view;
    }

    public void setGlView(GLView glView) {
        this.glView = glView;
        // Touches reach the renderer only while previewing. Gestures before startPreview, when gl
        // is still unset, or after stopPreview are ignored.
        glView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (previewing) {
                    onPreviewTouch(event);
                }
                return false; // the GLView handles the touch as well
            }
        });
    }

    /** A drag turns the view; a pinch that changes the fingers' spread by more than 5 px zooms it. */
    private void onPreviewTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts as a drag. lastX and lastY are set to this point below, so
                // the first move turns from where the finger went down.
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to a pinch. Lifting one finger falls to the default
                // branch, so dragging does not return until the next ACTION_DOWN.
                dragging = false;
                pinchDistance = spread(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // rotate gets the previous and the current point, so a move from (100, 200) to
                    // (110, 200) turns the view by that 10 px step.
                    gl.rotate(new ICatchGLPoint(lastX, lastY), new ICatchGLPoint(event.getX(), event.getY()));
                } else if (event.getPointerCount() == 2 && Math.abs(spread(event) - pinchDistance) > 5f) {
                    // Example: at zoomScale 1.0, a spread that grows from 100 to 150 px gives 1.5,
                    // and gl.locate receives 1/1.5 ≈ 0.67. From 2.2, the same growth gives 3.3,
                    // which is clamped to 2.2.
                    zoomScale = Math.max(0.5f, Math.min(2.2f, zoomScale * (spread(event) / pinchDistance)));
                    gl.locate(1 / zoomScale);
                    // Resetting the reference spread makes the next step measure from here;
                    // without it, every move would reapply the whole ratio since the pinch began.
                    pinchDistance = spread(event);
                }
                break;
            default:
                // ACTION_UP, ACTION_CANCEL, ACTION_POINTER_UP and any other action end dragging.
                dragging = false;
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * Distance between pointers 0 and 1. It is only called for ACTION_POINTER_DOWN, or for a move
     * that carries exactly two pointers.
     */
    private static float spread(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public void setModelIndex(int index) {
        this.modelIndex = index;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Opens (or reopens, once lost) the connection to the camera. */
    public void startSession() {
        // Only looks up SessionManager's current session; the result may be null or not connected.
        session = SessionManager.getInstance().getCurrentSession();
    }

    public void checkConnection() {
        // A null session counts as lost, so the loading text reads connection lost until a
        // connected session is found.
        boolean connected = session != null && session.isConnected();
        view.onConnectionChanged(connected);
        if (!connected) {
            view.showLoadingText(activity.getString(R.string.preview_connection_lost));
            view.setLoadingTextVisibility(View.VISIBLE);
        }
    }

    public void refreshState() {
        int state = getCameraState();
        view.onRecordStateChanged(state);
        // The shutter is disabled only when no control client is reachable (STATE_NONE).
        view.setShootButtonEnabled(state != STATE_NONE);
    }

    public void updateUi() {
        // The three toggles follow the mode one to one: capture checks sphere, video checks ring
        // and time-lapse checks planet.
        view.setSphereChecked(cameraMode == MODE_CAPTURE);
        view.setRingChecked(cameraMode == MODE_VIDEO);
        view.setPlanetChecked(cameraMode == MODE_TIMELAPSE);
        // Any mode other than video or capture falls to the time-lapse icon and status text.
        view.setPlayButtonIcon(cameraMode == MODE_VIDEO ? R.drawable.svg_pb_play
                : cameraMode == MODE_CAPTURE ? R.drawable.video_pb_play : R.drawable.timelapse_play_icon);
        view.setStatusText(activity.getString(cameraMode == MODE_CAPTURE ? R.string.preview_mode_capture
                : cameraMode == MODE_VIDEO ? R.string.preview_mode_video : R.string.preview_mode_timelapse));
        // The video-size text stays unchanged when the camera can't be reached.
        ICatchWificamControl control = control();
        if (control != null) {
            view.setModeText(control.getStringProperty(PROP_VIDEO_SIZE));
        }
    }

    /** Starts the camera's live stream in the current mode and renders it through the panorama SDK. */
    public boolean startPreview() {
        // Repeated calls while running neither reinitialise the renderer nor restart the stream.
        if (previewing) {
            return true;
        }
        if (session == null) {
            startSession();
        }
        if (!session.isConnected() || session.getPanoramaSession() == null) {
            showLoading(R.string.preview_connection_lost);
            return false;
        }
        // Each start takes a new renderer from preview.init, so gl is replaced and touch gestures
        // act on the latest one.
        preview = (ICatchPancamPreview) session.getPanoramaSession().getPreview();
        gl = preview.init(1);
        // Capture uses the still preview mode; video and time-lapse both use the video preview
        // mode.
        ICatchPreviewMode mode = cameraMode == MODE_CAPTURE ? ICatchPreviewMode.ICH_STILL_PREVIEW_MODE
                : ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
        try {
            previewing = preview.start(session.getCameraSession(), mode);
        } catch (IchGLFormatNotSupportedException e) {
            FileLogger.logError(TAG, "preview format: " + e.getMessage());
            showLoading(R.string.preview_preview_not_supported);
            return false;
        } catch (Exception e) {
            FileLogger.logError(TAG, "preview start failed: " + e);
            previewing = false;
        }
        if (previewing) {
            view.setLoadingTextVisibility(View.GONE);
        } else {
            showLoading(R.string.preview_connection_lost);
        }
        FileLogger.logInfo(TAG, "preview " + mode + " at " + width + "x" + height + ", model " + modelIndex + ": " + previewing);
        return previewing;
    }

    public void stopPreview() {
        // previewing is cleared before stop, so even a stop that throws leaves the presenter
        // stopped and touches ignored.
        if (previewing) {
            previewing = false;
            try {
                preview.stop();
            } catch (Exception e) {
                FileLogger.logError(TAG, "preview stop: " + e);
            }
        }
    }

    public void pausePreview() {
        // Pausing is the same as stopping; a later startPreview builds the stream again.
        stopPreview();
    }

    /** The camera mode stays in this presenter across stop and resume. */
    public void saveState() {
    }

    /** The camera's state, from its connection, its recording and the current mode. */
    public int getCameraState() {
        // Checks run in order: no client gives STATE_NONE, a movie recording wins over a
        // time-lapse, and otherwise the idle state of cameraMode is returned.
        ICatchWificamControl control = control();
        if (control == null) {
            return STATE_NONE;
        }
        if (control.isMovieRecording()) {
            return STATE_VIDEO_RECORDING;
        }
        if (control.isTimeLapseVideoOn() || control.isTimeLapseStillOn()) {
            return STATE_TIMELAPSE_RUNNING;
        }
        // Example: cameraMode 4099 with nothing running gives STATE_TIMELAPSE_IDLE (7).
        return cameraMode == MODE_CAPTURE ? STATE_CAPTURE_IDLE : cameraMode == MODE_VIDEO ? STATE_VIDEO_IDLE : STATE_TIMELAPSE_IDLE;
    }

    /** Switches the camera to the mode and restarts the preview in it; refused while the camera records or is lost. */
    public void changeCameraMode(int mode) {
        view.hideModePopup();
        int state = getCameraState();
        // Switching is refused while anything runs on the camera or while it is unreachable; in
        // that case the popup, already hidden above, stays hidden.
        if (state == STATE_NONE || state == STATE_VIDEO_RECORDING || state == STATE_TIMELAPSE_RUNNING) {
            ToastUtils.showToast(activity, R.string.toast_operation_failed);
            return;
        }
        // Picking the current mode only closes the popup, with no toast and no restart.
        if (mode == cameraMode) {
            return;
        }
        // The stream must stop before cameraMode changes. startPreview returns at once while
        // previewing, so without the stop the old preview mode would remain.
        stopPreview();
        cameraMode = mode;
        view.onModeSwitched(mode);
        updateUi();
        startPreview();
        // The popup above the play button shows the mode now set and offers the others.
        view.showModePopup(Gravity.TOP);
    }

    /** The shutter: a photo, or starts / stops a recording or a time-lapse. */
    public void onShutterClicked() {
        ICatchWificamControl control = control();
        boolean ok = false;
        if (control != null) {
            if (cameraMode == MODE_CAPTURE) {
                // ok holds the control call's result; a false result, or an unreachable camera,
                // shows the failure toast.
                ok = control.capturePhoto();
            } else if (cameraMode == MODE_VIDEO) {
                // Each press toggles: it stops a running recording and otherwise starts one.
                ok = control.isMovieRecording() ? control.stopMovieRecord() : control.startMovieRecord();
            } else {
                // Either kind of time-lapse counts as running, so the press stops it.
                ok = control.isTimeLapseVideoOn() || control.isTimeLapseStillOn() ? control.stopTimeLapse() : control.startTimeLapse();
            }
        }
        if (!ok) {
            ToastUtils.showToast(activity, R.string.toast_operation_failed);
        }
        // Refreshed even on failure, so the button matches whatever the camera now reports.
        refreshState();
    }

    /** Lets the user pick the camera's video size. */
    public void onVideoSizeClicked() {
        final ICatchWificamControl control = control();
        if (control == null) {
            ToastUtils.showToast(activity, R.string.toast_operation_failed);
            return;
        }
        final List<String> sizes = control.getStringPropertyChoices(PROP_VIDEO_SIZE);
        // This is -1 when the camera's current value is not among its choices, and the dialog then
        // opens with no row checked.
        int current = sizes.indexOf(control.getStringProperty(PROP_VIDEO_SIZE));
        new AlertDialog.Builder(activity).setTitle(R.string.preview_video_size)
                .setSingleChoiceItems(sizes.toArray(new String[0]), current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!control.setStringProperty(PROP_VIDEO_SIZE, sizes.get(which))) {
                            ToastUtils.showToast(activity, R.string.toast_operation_failed);
                        }
                        // Read again from the camera after the set, so after a failure the label
                        // still shows the size the camera keeps.
                        view.setModeText(control.getStringProperty(PROP_VIDEO_SIZE));
                        dialog.dismiss();
                    }
                }).show();
    }

    /** Shows or hides the camera settings list. */
    public void onSettingsClicked() {
        // The same button toggles the panel; a second press hides it without contacting the
        // camera.
        if (view.getModelPanelVisibility() == View.VISIBLE) {
            view.setModelPanelVisibility(View.GONE);
            return;
        }
        if (control() == null) {
            ToastUtils.showToast(activity, R.string.toast_operation_failed);
            return;
        }
        // The rows are filled before the panel becomes visible.
        showSettings();
        view.setModelPanelVisibility(View.VISIBLE);
    }

    /** A tap on a setting moves it to the camera's next choice. */
    public void onListItemClick(int position) {
        ICatchWificamControl control = control();
        // Positions outside the four settings, and an unreachable camera, are ignored with no
        // toast.
        if (control == null || position < 0 || position >= SETTINGS.length) {
            return;
        }
        int id = SETTINGS[position];
        List<Integer> choices = control.getIntPropertyChoices(id);
        // Cycles to the next choice and wraps. With choices [0, 1, 2] and current 2, (2 + 1) % 3 =
        // 0 selects 0. A current value missing from the list gives -1 + 1 = 0, the first choice.
        int next = choices.get((choices.indexOf(control.getIntProperty(id)) + 1) % choices.size());
        if (!control.setIntProperty(id, next)) {
            ToastUtils.showToast(activity, R.string.toast_operation_failed);
        }
        // The list is rebuilt after the set, so the row shows the value the camera now holds
        // whether or not the set worked.
        view.onItemSelected(position);
        showSettings();
    }

    private void showSettings() {
        // Relies on its callers having just found a control client. Each row reads as the
        // setting's name, a colon and the raw integer value.
        ICatchWificamControl control = control();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < SETTINGS.length; i++) {
            rows.add(activity.getString(SETTING_NAMES[i]) + ": " + control.getIntProperty(SETTINGS[i]));
        }
        // The view receives a new adapter on every refresh.
        view.setPlaylistAdapter(new PlaybackListAdapter(activity, rows));
    }

    public void redirectToActivity(Activity from, Class<?> target) {
        from.startActivity(new Intent(from, target));
    }

    public void goBack() {
        // The stream is stopped before the screen finishes.
        stopPreview();
        activity.finish();
    }

    public void releaseResources() {
        // Only hides the settings panel; the stream and renderer are left to stopPreview and
        // disposeRenderer.
        view.setModelPanelVisibility(View.GONE);
    }

    /** The preview registers no camera listeners. */
    public void unregisterListeners() {
    }

    /** Nothing plays back on this screen; the preview is stopped by stopPreview(). */
    public void stopPlayback() {
    }

    public void disposeRenderer() {
        // Releases the preview object once; later calls do nothing until startPreview takes a new
        // one. gl keeps its last value.
        if (preview != null) {
            preview.release();
            preview = null;
        }
    }

    /** The connection stays with SessionManager for the other screens; this screen lets go of it. */
    public void closeConnection() {
        // After this, control() answers null and startPreview fetches the session again through
        // startSession.
        session = null;
    }

    private ICatchWificamControl control() {
        // A null here sends every caller down its failure path: STATE_NONE, a disabled shutter or
        // the failure toast.
        if (session == null || !session.isConnected()) {
            return null;
        }
        try {
            return session.getCameraSession().getControlClient();
        } catch (IchInvalidSessionException e) {
            return null;
        }
    }

    private void showLoading(int resId) {
        view.showLoadingText(activity.getString(resId));
        view.setLoadingTextVisibility(View.VISIBLE);
    }
}
