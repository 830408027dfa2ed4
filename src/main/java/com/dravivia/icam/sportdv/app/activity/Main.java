package com.dravivia.icam.sportdv.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.camera.MediaUtils;
import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.CommonDialog;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.CameraWifiHelper;
import control.CommandSender;
import control.ModeState;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;
import app.flow.CaptureModeManager;
import com.dravivia.icam.sportdv.app.common.DebugLog;
import app.flow.PreferenceSync;
import app.flow.TimeFormat;
import app.media.FilterInfo;
import com.dravivia.icam.sportdv.app.session.AppSession;
import session.EventRegistry;
import app.state.SharedIntDefaults;
import app.state.SharedIntValues;
import control.CaptureTask;
import control.DeviceManager;
import control.ModePopup;
import control.ZoomTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Single activity for the live camera screen. Views are looked up in onCreate, camera calls go
 * through cameraState, previewStream, timelapseController and previewView, and screen state lives
 * in fields shared by the click listeners, the two handlers, the timer tasks and the lifecycle
 * callbacks.
 */
public class Main extends FragmentActivity {
    /**
     * Message codes handled by MainHandler. mainHandler is also handed to EventRegistry,
     * CaptureTask, ModePopup and ZoomTask, so a case can be triggered from those classes as well
     * as from this one, and changing a value means changing every sender. HideHandler reuses the
     * value of MESSAGE_FINISH as its own hide code.
     */
    private static final int MESSAGE_FINISH = 1;
    /**
     * Blink tick code for recordingHandler, not mainHandler; arg1 selects which capture-button
     * image to show.
     */
    private static final int MESSAGE_UPDATE_RECORDING_STATE = 2;
    private static final int MESSAGE_VIDEO_ON = 4103;
    private static final int MESSAGE_VIDEO_OFF = 4099;
    private static final int MESSAGE_SD_CARD_FULL = 4098;
    private static final int MESSAGE_BATTERY_CHANGED = 4097;
    private static final int EVENT_CAPTURE_COMPLETED = 4100;
    private static final int EVENT_CAPTURE_START = 4101;
    private static final int MESSAGE_FILE_ADDED = 4102;
    private static final int MESSAGE_CONNECTION_FAILURE = 4104;
    private static final int EVENT_TIME_LAPSE_STOP = 4105;
    private static final int MESSAGE_START_RECORDING_TIMER = 4107;
    private static final int MESSAGE_ZOOM_COMPLETED = 8209;
    private static final int MESSAGE_UPDATE_IMAGE_SIZE = 8199;
    private static final int MESSAGE_UPDATE_VIDEO_SIZE = 8200;
    private static final int MESSAGE_UPDATE_UI_CAPTURE_DELAY = 8197;
    private static final int MESSAGE_UPDATE_CAPTURE_DELAY = 8201;
    private static final int MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE = 8207;
    private static final int MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE = 8208;
    /**
     * Posted once a second by the startRecordingTimer task with the running count in arg1;
     * MainHandler only logs it.
     */
    private static final int MESSAGE_UPDATE_RECORDING_TIME = 4;
    /**
     * Posted by ZoomHoldTask from its timer thread so that the zoom panel is hidden on the UI
     * thread.
     */
    private static final int MESSAGE_HIDE_ZOOMBAR = 3;
    private static final int MESSAGE_UPDATE_IMAGE_QUALITY = 8205;
    private static final int MESSAGE_UPDATE_BATTERY_LEVEL = 8211;
    private static final int MESSAGE_UPDATE_UI_ZOOM_RATIO = 8212;
    private static final int MESSAGE_CAPTURE_DELAY_CHANGE = 16392;
    /**
     * Countdown code; MainHandler keeps re-sending it to itself once a second until the count
     * reaches zero, then starts the still capture.
     */
    private static final int MESSAGE_UPDATE_COUNT_DOWN = 331122;
    /**
     * Keys into soundIds. SOUND_ALARM is mapped to the click sample and played when a capture
     * starts; SOUND_CAPTURE is mapped to the focus sample and played after a mode switch.
     */
    private static final int SOUND_ALARM = 1;
    private static final int SOUND_CAPTURE = 2;
    /**
     * Zoom ratios are handled in tenths: the zoom text divides by 10, so this minimum of 10 shows
     * as x1.0 and a ratio of 25 shows as x2.5. The zoom-out button refuses to step at or below
     * this value.
     */
    private static int minZoomRate = 10;
    /**
     * Delay in milliseconds before ZoomHoldTask hides the zoom panel. Every zoom interaction
     * cancels zoomHideTimer and schedules a new task, so the panel disappears 5 s after the last
     * touch, not the first.
     */
    private static int holdRepeatDelayMs = 5000;
    /**
     * Seconds shown in recordingTimeText. RecordingHandler adds one per blink tick, so it counts
     * seconds since the blink timer started; setPreviewVisibility and the stop-recording path set
     * it back to 0.
     */
    int recordingSeconds = 0;
    /**
     * Seconds shown in elapsedText while recording. ElapsedTimeUpdater adds one per second; it is
     * saved under "beginCountTime" and restored, so a recreated screen keeps counting from the
     * same value.
     */
    private int elapsedSeconds = 0;
    /**
     * Maps SOUND_ALARM and SOUND_CAPTURE to the sample IDs that SoundPool.load returns in
     * onCreate; only these two keys are ever put, and play unboxes the looked-up value.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();
    private SoundPool soundPool;
    private MainHandler mainHandler;
    private EventRegistry eventRegistry;
    private Preview previewView;
    private TextView countdownText;
    private RelativeLayout overlayLayout;
    private ModePopup settingsMenu;
    private ListView settingsList;
    private ImageButton setupButton;
    private ImageButton playbackButton;
    private ImageButton captureButton;
    private ImageButton backButton;
    private ImageButton modeButton;
    private Button timelapseButton;
    private RelativeLayout menuLayout;
    private RelativeLayout delayLayout;
    private ImageView delayButton;
    private Button resolutionButton;
    private ImageView shootingModeIcon;
    private ImageView delayIcon;
    private RelativeLayout captureBar;
    private LinearLayout topControls;
    private LinearLayout bottomControls;
    private TextView delayValueText;
    private TextView modeLabel;
    private ImageView wifiIcon;
    private ImageView batteryIcon;
    private ZoomBar zoomBar;
    private TextView zoomText;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private RelativeLayout zoomPanel;
    private ImageView modeIcon;
    private ImageView statusIcon;
    private ImageView stillModeIcon;
    private TextView elapsedText;
    private TextView remainingTimeText;
    private RelativeLayout bottomBar;
    private AlertDialog alertDialog;
    /**
     * Player for the timer sound, started by the capture button when video or video time-lapse
     * recording starts and when it stops.
     */
    private MediaPlayer countdownPlayer;
    /**
     * Limits showSdCardFullAlert to one dialog. onStart clears it, and the capture button clears
     * it right before its own full-card check so a tap always shows the alert, while repeated
     * MESSAGE_SD_CARD_FULL events show it at most once per start.
     */
    private boolean sdCardAlertShown;
    private WifiSignalReceiver wifiReceiver;
    private TextView recordingTimeText;
    /**
     * Timer for the one-second recording blink. A cancelled java.util.Timer cannot take new tasks
     * and schedule would throw IllegalStateException, so every start path cancels the old one and
     * assigns a new daemon Timer before scheduling.
     */
    private Timer recordingTimer;
    /**
     * Timer created by startRecordingTimer that advances lapseTime once a second while recording
     * video; it is cancelled when recording stops and in onDestroy.
     */
    private Timer recordingTimeTimer;
    /**
     * Future of the latest CaptureTask submitted by startCapture; the capture button is re-enabled
     * from the EVENT_CAPTURE_COMPLETED case of MainHandler, not through this Future.
     */
    private Future<Object> captureFuture;
    /**
     * Single-thread executor created in initStatus, so still captures run one at a time, in
     * submission order and off the UI thread; onDestroy shuts it down.
     */
    private ExecutorService executor;
    /**
     * Handler for blink ticks sent from timer threads; created in initStatus and again in onStart,
     * so ticks go to the newest instance.
     */
    private Handler recordingHandler;
    /**
     * Toasts kept in fields and reused: the first use creates one and later uses only reset its
     * text and duration, so repeated taps go through one Toast object instead of creating many.
     */
    private Toast recordingToast = null;
    private Toast captureToast = null;
    private Toast zoomLimitToast = null;
    private Toast timelapseToast = null;
    /**
     * One-shot timer that runs ZoomHoldTask. Every zoom action cancels and replaces it, and
     * MESSAGE_ZOOM_COMPLETED also reschedules it.
     */
    private Timer zoomHideTimer;
    /**
     * Blink phase, flipped on each tick by the timer task: false means the next tick sends arg1 0
     * (pressed image), true means it sends 1 (normal image).
     */
    private boolean blinkState = false;


    /**
     * Set true once the playback activity is launched so that a second tap cannot start another;
     * onStart and onResume clear it when this screen is shown again.
     */
    protected boolean intentLocked = false;
    private GlobalApp app;
    /**
     * Time of the last accepted capture tap in epoch milliseconds, used for the 1000 ms debounce;
     * set to 0 in onStart and onResume so the first tap after returning always passes.
     */
    private long lastCaptureTime = 0;
    /**
     * Re-entry flag for the button handlers. Each handler checks it, sets it false while working
     * and sets it true again on its exit paths. After the playback handler launches PbMainActivity
     * it stays false until onStart or onResume resets it, which keeps this screen's buttons inert
     * meanwhile.
     */
    private boolean buttonsEnabled = true;
    /**
     * Camera query and setting object: capabilities (isModeSupported, hasFunction), zoom ratio,
     * battery level, SD card state, remaining capacity, capture delay and video size.
     */
    public CameraApi cameraState = new CameraApi();
    /**
     * Helper that starts and stops movie recording and time lapse and performs single zoom steps.
     */
    private CameraWifiHelper timelapseController = new CameraWifiHelper();
    /**
     * Shared AppSession instance that supplies the mode texts and the current size, delay and
     * shooting-mode items shown by updateUiForMode and MainHandler.
     */
    private AppSession uiResources = AppSession.getInstance();
    private AlertDialog singleChoiceDialog;
    /**
     * Created and prepared in initStatus; supplies the SSID and the handler given to previewView.
     */
    private DeviceManager previewSession;
    /**
     * Read in onStart and onRestoreInstanceState to tell whether the camera is already recording a
     * movie or running a time lapse, so the screen can rejoin that state.
     */
    private ModeState recordingState = new ModeState();
    private PreviewStream previewStream = new PreviewStream();
    /**
     * Set true in initStatus when a camera capability check passes; read by the still-capture
     * branch of the capture button.
     */
    private Boolean pendingStill = Boolean.valueOf(false);
    /**
     * Last known zoom ratio in tenths, read back from the camera after each zoom step or taken
     * from arg1 of MESSAGE_ZOOM_COMPLETED; the zoom buttons compare it against the limits.
     */
    private int lastZoomRate;
    /**
     * Seconds counter advanced by the startRecordingTimer task. It is saved and restored with the
     * instance state and reset to 0 when a file is added during a photo time lapse.
     */
    private int lapseTime = 0;
    /**
     * Current screen state, holding one of the APP_STATE values in Constants. Every button handler
     * and most MainHandler cases branch on it, so a new state has to be added to each of those
     * chains.
     */
    private int appMode;
    /**
     * Set false by startCapture; onRestoreInstanceState returns before restoring anything while it
     * is false.
     */
    private boolean restoreAllowed = true;
    /**
     * Self-timer delay in milliseconds chosen in showSingleAlertDialog: 0, 3000, 5000 or 10000. A
     * value above 1000 makes a still capture wait through a countdown of delayMs / 1000 seconds.
     */
    private int delayMs = 0;
    private ElapsedTimeUpdater elapsedTimeUpdater;
    private ProgressDialog zoomProgressDialog;
    /**
     * Checked item of the delay dialog, kept in step with delayMs: indexes 0, 1, 2 and 3 stand for
     * OFF, 3 s, 5 s and 10 s.
     */
    private int delayIndex = 0;
    int pendingDelay = 0;
    /**
     * Created only when onCreate runs in landscape; the overlay click handler touches it only in
     * landscape as well.
     */
    private IdleHideThread idleHideThread;
    /**
     * Whether the camera offers the zoom panel, refreshed from a capability check in every
     * onStart. The overlay, the preview tap and updateUiForMode only show or fill the zoom panel
     * while it is true.
     */
    private boolean panelEnabled = false;
    /**
     * Created during field initialisation, which runs on the UI thread, so its no-argument Handler
     * constructor binds it to the main Looper and hideControls runs there.
     */
    private HideHandler hideHandler = new HideHandler(this);

    /**
     * Log tags, the retry count, thresholds and the APP_STATE values stored in appMode.
     */
    private static final class Constants {
        static final String NORMAL_TAG = "[Normal] -- Main: ";
        static final String ERROR_TAG = "[Error] -- Main: ";
        static final String ABNORMAL_TAG = "[Abnormal] -- Main: ";
        /**
         * Upper bound on attempts in changeCameraMode and stopMediaStream; both loops stop at the
         * first true result, so a stream that starts on the second try costs two calls.
         */
        static final int triesNum = 3;
        /**
         * isPhotoCaptureForbidden returns true when the remaining image count is below this value,
         * that is zero or negative.
         */
        static final int MIN_PHOTO_AMOUNT_ALLOWED_TO_TAKE = 1;
        /**
         * Time-lapse interval value meaning off; the capture button refuses to start a time lapse
         * while the camera reports it.
         */
        static final int TIME_LAPSE_INTERVAL_OFF = 0;
        /**
         * Values 1, 3, 7 and 8 are preview states in which modes may change; 2, 4, 5 and 6 are
         * capture states in which most buttons only show a toast.
         */
        static final int APP_STATE_STILL_PREVIEW = 1;
        static final int APP_STATE_STILL_CAPTURE = 2;
        static final int APP_STATE_VIDEO_PREVIEW = 3;
        static final int APP_STATE_VIDEO_CAPTURE = 4;
        static final int APP_STATE_TIMELAPSE_VIDEO_CAPTURE = 5;
        static final int APP_STATE_TIMELAPSE_STILL_CAPTURE = 6;
        static final int APP_STATE_TIMELAPSE_PREVIEW_VIDEO = 7;
        static final int APP_STATE_TIMELAPSE_PREVIEW_STILL = 8;
    }

    /**
     * Restarts the camera's media stream in previewMode. It stops the preview's stream thread and
     * remembers whether it was running, calls startMediaStream with default-constructed stream
     * parameters up to Constants.triesNum times until one returns true, pauses 200 ms, then
     * restarts the thread only if it had been running. Returns the last startMediaStream result;
     * for example a failure followed by a success leaves tryNum at 2 and returns true. Mode
     * switches call stopRendering and stopMediaStream before it and startRendering after it.
     */
    private boolean changeCameraMode(ICatchPreviewMode previewMode) {
        boolean ret = false;
        boolean isStarted = previewView.stopStreamThread();
        int tryNum = 0;
        DebugLog.write(Constants.NORMAL_TAG, "changeCameraMode previewMode =" + previewMode);
        ICatchMJPGStreamParam desired = new ICatchMJPGStreamParam();
        while (!ret && tryNum < Constants.triesNum) {
            DebugLog.write(Constants.NORMAL_TAG, "begin start media stream");
            ret = previewStream.startMediaStream(desired, previewMode);
            tryNum++;
            DebugLog.write(Constants.NORMAL_TAG, "end  start media stream ret = " + ret);
        }
        // Fixed pause after the start attempts; an interrupt is only logged and the stream thread
        // is still restarted.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The thread is restarted only when it had been running, so a preview that was already
        // stopped stays stopped.
        if (isStarted) {
            previewView.startStreamThread();
        }
        DebugLog.write(Constants.NORMAL_TAG, "end  changeCameraMode ret = " + ret);
        return ret;
    }

    /**
     * Hides the on-screen controls; called through HideHandler when IdleHideThread sees no overlay
     * taps for its timeout. The top, bottom and zoom bars go only when the top bar is visible, and
     * during normal video recording the playback, mode and setup buttons and the bottom bar are
     * hidden as well and the capture bar background is swapped, matching what the overlay tap does
     * when it hides controls in that state.
     */
    private void hideControls() {
        Log.d("HIDE_LOG", "receive hide message.");
        if (topControls.getVisibility() == View.VISIBLE) {
            Log.d("HIDE_LOG", "control button is visible, so hide it.");
            topControls.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
            zoomPanel.setVisibility(View.GONE);
        }
        if (appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
            playbackButton.setVisibility(View.GONE);
            modeButton.setVisibility(View.GONE);
            setupButton.setVisibility(View.GONE);
            captureBar.setBackgroundResource(R.drawable.controls_mode_4);
            bottomBar.setVisibility(View.GONE);
            zoomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * One-time setup called from onCreate after every view is looked up and mainHandler exists,
     * since it touches modeButton, zoomBar, zoomPanel and timelapseButton and builds EventRegistry
     * from mainHandler. It registers the activity with ExitApp and GlobalApp, picks the starting
     * appMode, primes the zoom bar and battery icon, prepares the device session and its SSID,
     * stores a recognition type preference, syncs preferences and sends one camera command.
     */
    private void initStatus() {
        DebugLog.write(Constants.NORMAL_TAG, "initStatus");
        sdCardAlertShown = false;
        ExitApp.getInstance().addActivity(this);
        // Captures submitted by startCapture run here one after another; the executor lives until
        // onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        recordingHandler = new RecordingHandler();
        app = GlobalApp.getInstance();
        app.setContext(getApplicationContext());
        app.setActivity(this);
        // Starting state: video preview when the camera supports video mode, otherwise still
        // preview with the mode button hidden because there is nothing to switch to.
        if (!cameraState.isModeSupported(ICatchMode.ICH_MODE_VIDEO)) {
            modeButton.setVisibility(View.GONE);
            appMode = Constants.APP_STATE_STILL_PREVIEW;
        } else {
            appMode = Constants.APP_STATE_VIDEO_PREVIEW;
        }
        zoomPanel.setVisibility(View.GONE);

        // The bar spans minZoomRate to the camera maximum in tenths, and its position starts at
        // the camera's current ratio.
        zoomBar.setMinValue(minZoomRate);
        zoomBar.setMax(cameraState.getMaxZoomRatio());
        if (cameraState != null) {
            lastZoomRate = cameraState.getCurrentZoomRatio();
        }
        zoomBar.setProgress(lastZoomRate);
        Log.d("preview_trace", "first get lastZoomRate = " + lastZoomRate);
        Log.d("preview_trace", "first get zoomBar.getZoomProgress = " + zoomBar.getZoomProgress());
        updateBatteryIcon();

        if (cameraState != null && !cameraState.isModeSupported(ICatchMode.ICH_MODE_TIMELAPSE)) {
            timelapseButton.setVisibility(View.GONE);
        }

        // eventRegistry is bound to mainHandler; onStart adds the camera events and listener to it
        // and the playback button removes them.
        eventRegistry = new EventRegistry(mainHandler);
        previewSession = new DeviceManager();
        previewSession.init();
        // An SSID that both starts and ends with a double quote has every double quote removed, so
        // a quoted CAM01 becomes CAM01; an unquoted value is kept as it is.
        String ssid = previewSession.getSsid();
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.replace("\"", "");
        }
        app.setSsid(ssid);

        // app.firmwareVersion receives a DCIM folder path ending with the stripped SSID and a
        // slash; the log line labels it as the download path.
        app.firmwareVersion = "/DCIM/WIT/EziCam/" + app.getSsid() + "/";
        Log.i("main_trace", "download_path: " + app.firmwareVersion);

        // recognitionType is saved as the integer form of the filter entry's type for this SSID,
        // or -1 when GlobalApp has no entry; a non-numeric type makes Integer.parseInt throw
        // NumberFormatException during onCreate.
        FilterInfo deviceName = GlobalApp.getInstance().getFilterInfo(ssid);
        if (deviceName != null) {
            PreferencesUtils.saveValue(this, "recognitionType", Integer.parseInt(deviceName.getmType()));
        } else {
            PreferencesUtils.saveValue(this, "recognitionType", -1);
        }
        // prepare runs before previewView is given previewSession.handler.
        previewSession.prepare();

        previewView.setHandler(previewSession.handler);
        PreferenceSync prefManager = new PreferenceSync();
        prefManager.sync();
        // Only sets pendingStill; the flag is read in the still-capture branch of the capture
        // button.
        if (cameraState != null && cameraState.hasFunction(55280) && cameraState.supportsValue(1)) {
            pendingStill = Boolean.valueOf(true);
        }
        CommandSender propertySender = new CommandSender();
        propertySender.send(132);
        GlobalApp.getInstance().setActive(false);
        DebugLog.write(Constants.NORMAL_TAG, "end initStatus");
    }

    /**
     * Repaints every widget that depends on appMode: capture, mode and time-lapse button images,
     * the delay row, the mode label, the resolution text, the delay and shooting-mode icons and
     * the mode badge. It runs after each mode switch, in onStart, onResume and
     * onRestoreInstanceState, and when the settings menu closes. Each camera-derived value is read
     * only when hasFunction reports the matching capability, so unsupported settings keep what the
     * layout shows. STILL_CAPTURE has no branch, so in that state only the zoom widgets can
     * change.
     */
    private void updateUiForMode() {
        // Zoom widgets are refreshed only when the camera offers the zoom panel; the bar is reset
        // to the camera's current ratio.
        if (panelEnabled) {
            zoomBar.setMinValue(minZoomRate);
            zoomBar.setMax(cameraState.getMaxZoomRatio());
            if (cameraState != null) {
                lastZoomRate = cameraState.getCurrentZoomRatio();
            }
            zoomBar.setProgress(lastZoomRate);
            if (cameraState != null) {
                // Float division turns the ratio in tenths into the label, so 35 shows as x3.5.
                zoomText.setText("x" + (float) cameraState.getCurrentZoomRatio() / 10);
            }
        }
        if (appMode == Constants.APP_STATE_STILL_PREVIEW) {
            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
            modeButton.setImageResource(R.drawable.btn_camera_photo_select);
            timelapseButton.setBackgroundResource(R.drawable.btn_camera_timelapse_nor);
            delayLayout.setVisibility(View.VISIBLE);
            delayValueText.setVisibility(View.VISIBLE);
            // delayMs is in milliseconds and divided as an int, so 3000 shows as 3s and 0 shows as
            // OFF.
            if (delayMs == 0) {
                delayValueText.setText("OFF");
            } else {
                delayValueText.setText(delayMs / 1000 + "s");
            }

            if (cameraState.hasFunction(20498)) {
                Log.d("preview_trace", "delay_capture_txt =" + uiResources.getCaptureDelayItem().name);
            }
            if (cameraState.hasFunction(20483)) {
                modeLabel.setText(uiResources.getPhotoModeText());
                resolutionButton.setText(uiResources.getImageSizeItem().name);
            }
            if (cameraState.hasFunction(20504)) {
                // An icon ID of 0 means no delay icon, so the view is hidden instead of being
                // given resource 0.
                int delayMode = uiResources.getDelayIconItem().iconId;
                if (delayMode == 0) {
                    delayIcon.setVisibility(View.GONE);
                } else {
                    delayIcon.setVisibility(View.VISIBLE);
                    delayIcon.setImageResource(delayMode);
                }
            }
            if (cameraState.hasFunction(20485)) {
                shootingModeIcon.setImageResource(uiResources.getShootingModeItem().iconId);
            }
            modeIcon.setVisibility(View.GONE);
            stillModeIcon.setVisibility(View.GONE);
        } else if (appMode == Constants.APP_STATE_VIDEO_PREVIEW || appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
            modeButton.setImageResource(R.drawable.btn_camera_video_select);
            timelapseButton.setBackgroundResource(R.drawable.btn_camera_timelapse_nor);
            delayLayout.setVisibility(View.GONE);
            delayValueText.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            modeLabel.setVisibility(View.VISIBLE);

            if (cameraState.hasFunction(54789)) {
                modeLabel.setText(uiResources.getVideoModeText());

                // When GlobalApp.serialNumber is non-empty the resolution text becomes a short
                // label: 2.7K if it contains 2704x1524 and 4K for any other non-empty value; only
                // an empty value falls back to the name of the current video size item.
                if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)) {
                    String size;
                    if (GlobalApp.getInstance().serialNumber.contains("2704x1524")) {
                        size = "2.7K";
                    } else {
                        GlobalApp.getInstance().serialNumber.contains("3840x2160");
                        size = "4K";
                    }
                    resolutionButton.setText(size);
                } else {
                    resolutionButton.setText(uiResources.getVideoSizeItem().name);
                }
            }
            if (cameraState.hasFunction(20485)) {
                shootingModeIcon.setImageResource(uiResources.getShootingModeItem().iconId);
            }
            if (cameraState.hasFunction(54805)) {
                cameraState.getVideoRevert();
                int defaultMode = SharedIntValues.defaultMode;
            }
            modeIcon.setVisibility(View.GONE);
        } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
            timelapseButton.setBackgroundResource(R.drawable.btn_camera_timelapse_select);
            delayLayout.setVisibility(View.GONE);
            delayValueText.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            if (cameraState.hasFunction(54789)) {
                modeLabel.setText(uiResources.getVideoModeText());
                resolutionButton.setText(uiResources.getVideoSizeItem().name);
            }
            if (cameraState.hasFunction(20485)) {
                shootingModeIcon.setImageResource(uiResources.getShootingModeItem().iconId);
            }
            modeIcon.setBackgroundResource(R.drawable.controls_mode_videotl_nor);
            modeIcon.setVisibility(View.VISIBLE);
            stillModeIcon.setVisibility(View.GONE);
            stillModeIcon.setVisibility(View.GONE);
        } else if (appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
            timelapseButton.setBackgroundResource(R.drawable.btn_camera_timelapse_nor);
            delayLayout.setVisibility(View.GONE);
            delayValueText.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            if (cameraState.hasFunction(54789)) {
                modeLabel.setText(uiResources.getVideoModeText());
                resolutionButton.setText(uiResources.getVideoSizeItem().name);
            }
            if (cameraState.hasFunction(20485)) {
                shootingModeIcon.setImageResource(uiResources.getShootingModeItem().iconId);
            }
            modeIcon.setBackgroundResource(R.drawable.controls_mode_videotl_nor);
            modeIcon.setVisibility(View.VISIBLE);
            stillModeIcon.setVisibility(View.GONE);
        } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL) {
            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
            timelapseButton.setBackgroundResource(R.drawable.btn_camera_timelapse_select);
            delayLayout.setVisibility(View.GONE);
            delayValueText.setVisibility(View.GONE);
            if (cameraState.hasFunction(20483)) {
                modeLabel.setText(uiResources.getPhotoModeText());
                resolutionButton.setText(uiResources.getImageSizeItem().name);
            }
            delayIcon.setVisibility(View.GONE);
            if (cameraState.hasFunction(20485)) {
                shootingModeIcon.setImageResource(uiResources.getShootingModeItem().iconId);
            }
            // Photo time-lapse states show the photo time-lapse badge; the delay row and icon stay
            // hidden as in every state other than still preview.
            modeIcon.setBackgroundResource(R.drawable.controls_mode_phototl_nor);
            modeIcon.setVisibility(View.VISIBLE);
            stillModeIcon.setVisibility(View.GONE);
        } else if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
            timelapseButton.setBackgroundResource(R.drawable.btn_camera_timelapse_select);
            delayLayout.setVisibility(View.GONE);
            delayValueText.setVisibility(View.GONE);
            if (cameraState.hasFunction(20483)) {
                modeLabel.setText(uiResources.getPhotoModeText());
                resolutionButton.setText(uiResources.getImageSizeItem().name);
            }
            delayIcon.setVisibility(View.GONE);
            if (cameraState.hasFunction(20485)) {
                shootingModeIcon.setImageResource(uiResources.getShootingModeItem().iconId);
            }
            modeIcon.setBackgroundResource(R.drawable.controls_mode_phototl_nor);
            modeIcon.setVisibility(View.VISIBLE);
            stillModeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * True when the current configuration is portrait. It decides whether idle hiding and the
     * landscape control toggling of the overlay tap apply, and which bottom bar background the
     * setup menu uses.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Starts a single still capture from the UI thread: it shows a progress dialog, disables the
     * capture button, stops rendering and the media stream, clears restoreAllowed, blocks for 500
     * ms, then hands a CaptureTask to the executor with mainHandler and plays the click sound. The
     * capture button is enabled again and the still preview restarted only in the
     * EVENT_CAPTURE_COMPLETED case of MainHandler, so until that message arrives the screen stays
     * in STILL_CAPTURE with the dialog showing.
     */
    private void startCapture() {
        CommonDialog.showProgressDialog(this, getString(R.string.capturing));
        captureButton.setEnabled(false);
        previewView.stopRendering();
        previewStream.stopMediaStream();
        restoreAllowed = false;
        try {
            // This sleep runs on the UI thread, so the screen does not respond for that half
            // second before the task is queued.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        captureFuture = executor.submit(new CaptureTask(this, mainHandler), null);
        soundPool.play(soundIds.get(SOUND_ALARM), 1, 1, 0, 0, 1);
    }

    /**
     * UI-thread dispatcher for the message codes above. It is created in onCreate with the
     * no-argument constructor, so it runs on the main Looper and each case may touch views and
     * appMode directly; timer threads and helper classes reach the UI only by sending here.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by exitTask after the camera session teardown; closes the exit spinner if
                // it is still showing and finishes the activity.
                case MESSAGE_FINISH:
                    if (exitProgressDialog != null && exitProgressDialog.isShowing()) {
                        exitProgressDialog.dismiss();
                    }
                    finish();
                    break;
                // Restarts the recording-time counter from 0; startRecordingTimer does nothing
                // unless appMode is VIDEO_CAPTURE.
                case MESSAGE_START_RECORDING_TIMER:
                    Log.e("main_trace", "receive UIDisplayResource.secondsToHours");
                    startRecordingTimer(0);
                    break;
                // Switch into video time-lapse preview. If rendering cannot be stopped the case
                // ends and appMode is unchanged; otherwise it follows the usual order of stopping
                // the stream, restarting it in video preview mode and resuming rendering.
                case MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE:
                    DebugLog.write(Constants.NORMAL_TAG, "receive MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE");
                    if (!previewView.stopRendering()) {
                        break;
                    }
                    appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    previewView.startRendering();
                    captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                    break;
                // Same sequence as the video case, but into photo time-lapse preview with the
                // still preview stream.
                case MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE:
                    DebugLog.write(Constants.NORMAL_TAG, "receive MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE");
                    if (!previewView.stopRendering()) {
                        break;
                    }
                    appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL;
                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    previewView.startRendering();
                    captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                    break;
                // Only a recording state reacts: both timers are cancelled, the elapsed ticker is
                // removed and zeroed, the helper's stopMovieRecord is called and the screen
                // returns to VIDEO_PREVIEW.
                case MESSAGE_VIDEO_OFF:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_VIDEO_OFF:curMode=" + appMode);
                    if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        if (recordingTimer != null) {
                            recordingTimer.cancel();
                        }
                        if (recordingTimeTimer != null) {
                            recordingTimeTimer.cancel();
                        }
                        // Inside the handler this unqualified call is this handler's own
                        // removeCallbacks, the same handler ElapsedTimeUpdater was posted to, so
                        // the pending tick is dropped.
                        removeCallbacks(elapsedTimeUpdater);
                        elapsedSeconds = 0;
                        elapsedText.setVisibility(View.GONE);
                        timelapseController.stopMovieRecord();
                        modeLabel.setText((uiResources.getVideoModeText()));
                        captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                        appMode = Constants.APP_STATE_VIDEO_PREVIEW;
                    }
                    break;
                // When this arrives in a video preview state, that state becomes its capture state
                // and a fresh blink timer starts. If the capture button has already set a capture
                // state, neither branch matches and no second timer starts.
                case MESSAGE_VIDEO_ON:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_VIDEO_ON:curMode =" + appMode);
                    if (appMode == Constants.APP_STATE_VIDEO_PREVIEW) {
                        appMode = Constants.APP_STATE_VIDEO_CAPTURE;
                        // Blink tick: the first run finds blinkState false, sets it true and sends
                        // arg1 0, which shows the pressed image; the next sends 1 for the normal
                        // image, so the button alternates every second.
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                                } else {
                                    blinkState = true;
                                    sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                                }
                            }
                        };
                        if (recordingTimer != null) {
                            recordingTimer.cancel();
                        }
                        recordingTimer = new Timer(true);
                        recordingTimer.schedule(task, 0, 1000);
                    } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                        appMode = Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                                } else {
                                    blinkState = true;
                                    sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                                }
                            }
                        };
                        if (recordingTimer != null) {
                            recordingTimer.cancel();
                        }
                        recordingTimer = new Timer(true);
                        recordingTimer.schedule(task, 0, 1000);
                    }
                    break;
                case MESSAGE_HIDE_ZOOMBAR:
                    zoomPanel.setVisibility(View.GONE);
                    break;
                case MESSAGE_UPDATE_RECORDING_TIME:
                    Log.e("main_trace", "receive MESSAGE_UPDATE_RECORDING_TIME msg.arg1 =" + msg.arg1);
                    break;
                case MESSAGE_UPDATE_BATTERY_LEVEL:
                    if (cameraState.getVideoRevert() == SharedIntValues.currentMode) {
                        stillModeIcon.setVisibility(View.GONE);
                    } else if (cameraState.getVideoRevert() == SharedIntValues.defaultMode) {
                        int currentMode = appMode;
                    }
                    break;
                case MESSAGE_UPDATE_UI_ZOOM_RATIO:
                    if (cameraState.getStatusValue() == SharedIntDefaults.currentLevel) {
                        statusIcon.setVisibility(View.GONE);
                    } else {
                        cameraState.getStatusValue();
                        int level = SharedIntDefaults.defaultLevel;
                    }
                    break;
                case MESSAGE_UPDATE_IMAGE_QUALITY:
                    break;
                // The resolution button stops rendering before opening the size dialog; this case,
                // like MESSAGE_UPDATE_VIDEO_SIZE below, refreshes the labels and restarts
                // rendering.
                case MESSAGE_UPDATE_IMAGE_SIZE:
                    modeLabel.setText(uiResources.getPhotoModeText());
                    resolutionButton.setText(uiResources.getImageSizeItem().name);
                    previewView.startRendering();
                    Toast.makeText(Main.this, R.string.message_operation_complete, Toast.LENGTH_SHORT).show();
                    break;
                // Refreshes only the delay icon; an icon ID of 0 hides it.
                case MESSAGE_UPDATE_UI_CAPTURE_DELAY: {
                    int delayMode = uiResources.getDelayIconItem().iconId;
                    if (delayMode == 0) {
                        delayIcon.setVisibility(View.GONE);
                    } else {
                        delayIcon.setImageResource(delayMode);
                        delayIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MESSAGE_UPDATE_CAPTURE_DELAY:
                    DebugLog.write(Constants.NORMAL_TAG, "receive MESSAGE_UPDATE_UI_CAPTURE_DELAY");
                    if (cameraState.hasFunction(20504)) {
                        delayIcon.setImageResource(uiResources.getDelayIconItem().iconId);
                    }
                    Toast.makeText(Main.this, R.string.message_operation_complete, Toast.LENGTH_SHORT).show();
                    break;
                // startRendering is called from a new plain thread here, while
                // MESSAGE_UPDATE_IMAGE_SIZE calls it on the UI thread.
                case MESSAGE_UPDATE_VIDEO_SIZE:
                    modeLabel.setText(uiResources.getVideoModeText());
                    resolutionButton.setText(uiResources.getVideoSizeItem().name);
                    new Thread(new Runnable() {
                        public void run() {
                            previewView.startRendering();
                        }
                    }).start();
                    Toast.makeText(Main.this, R.string.message_operation_complete, Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj has to be a String or the cast throws; it is stored in
                // GlobalApp.serialNumber and mapped to the resolution label. For example
                // "2704x1524 30" gives 2.7K, while "3840x2160 25", an empty string or any unlisted
                // value gives 4K. The stored string is also what the capture button later checks
                // to choose the high-resolution recording path.
                case MESSAGE_CAPTURE_DELAY_CHANGE:
                    new Thread(new Runnable() {
                        public void run() {
                            previewView.startRendering();
                        }
                    }).start();
                    GlobalApp.getInstance().serialNumber = (String) msg.obj;

                    String size;
                    if (TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) || GlobalApp.getInstance().serialNumber.equals("3840x2160 10") || GlobalApp.getInstance().serialNumber.equals("3840x2160 15") || GlobalApp.getInstance().serialNumber.equals("3840x2160 30") || GlobalApp.getInstance().serialNumber.equals("3840x2160 25")) {
                        size = "4K";
                    } else if (GlobalApp.getInstance().serialNumber.equals("2704x1524 15") || GlobalApp.getInstance().serialNumber.equals("2704x1524 30") || GlobalApp.getInstance().serialNumber.equals("2704x1524 20")) {
                        size = "2.7K";
                    } else {
                        size = "4K";
                    }
                    modeLabel.setText(uiResources.getVideoModeText());
                    resolutionButton.setText(size);
                    Toast.makeText(Main.this, R.string.message_operation_complete, Toast.LENGTH_SHORT).show();
                    break;
                // On a connection failure only rendering is stopped; the mode and buttons are left
                // as they are.
                case MESSAGE_CONNECTION_FAILURE:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_CONNECTION_FAILURE");
                    if (previewView != null) {
                        previewView.stopRendering();
                    }
                    Log.e("main_trace", "----------connect failuer :-----");
                    break;
                // In photo time lapse each added file resets lapseTime to 0.
                case MESSAGE_FILE_ADDED:
                    DebugLog.write(Constants.NORMAL_TAG, "EVENT_FILE_ADDED");
                    if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        lapseTime = 0;
                    }
                    break;
                case MESSAGE_BATTERY_CHANGED:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_BATTERY_ELETRIC_CHANGED power =" + msg.arg1);
                    updateBatteryIcon();
                    break;
                // In video time lapse the blink timer is cancelled too; both kinds call
                // stopTimeLapse and drop back to their time-lapse preview state. Other states
                // ignore the message.
                case EVENT_TIME_LAPSE_STOP:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_TIME_LAPSE_STOP:curMode=" + appMode);
                    if (appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        if (recordingTimer != null) {
                            recordingTimer.cancel();
                        }
                        timelapseController.stopTimeLapse();
                        modeLabel.setText((uiResources.getVideoModeText()));
                        captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                        appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                    } else if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        timelapseController.stopTimeLapse();
                        modeLabel.setText((uiResources.getPhotoModeText()));
                        appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL;
                    }
                    break;
                // Card full: while recording only a toast is shown; in video preview states the
                // alert is shown, and in still preview states only when no image can be stored.
                // The alert itself appears at most once until sdCardAlertShown is cleared.
                case MESSAGE_SD_CARD_FULL:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_SD_CARD_FULL");
                    if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        Toast.makeText(Main.this, R.string.video_auto_stop, Toast.LENGTH_SHORT).show();
                    } else if (appMode == Constants.APP_STATE_VIDEO_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                        showSdCardFullAlert();
                    } else if (appMode == Constants.APP_STATE_STILL_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                        if (isPhotoCaptureForbidden()) {
                            showSdCardFullAlert();
                        }
                    }
                    break;
                // arg1 is the new zoom ratio in tenths, so 40 sets the bar to 40 and the text to
                // x4.0. The spinner opened by the zoom bar is dismissed and the hide timer
                // restarts for another 5 s.
                case MESSAGE_ZOOM_COMPLETED:
                    DebugLog.write(Constants.NORMAL_TAG, "receive MESSAGE_ZOOM_COMPLETED");
                    if (zoomProgressDialog != null) {
                        zoomProgressDialog.dismiss();
                    }
                    lastZoomRate = msg.arg1;
                    Log.d("preview_trace", "------------lastZoomRate =" + lastZoomRate);
                    Log.d("preview_trace", "------------msg.arg2 =" + msg.arg2);
                    zoomBar.setProgress(lastZoomRate);
                    zoomText.setText("x" + ((float) lastZoomRate / 10));
                    if (zoomHideTimer != null) {
                        zoomHideTimer.cancel();
                    }
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHoldTask(), holdRepeatDelayMs);
                    break;
                // Only in photo time lapse: each capture start plays the click and shows the
                // capturing toast.
                case EVENT_CAPTURE_START:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_CAPTURE_START:curMode=" + appMode);
                    if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        soundPool.play(soundIds.get(SOUND_ALARM), 1, 1, 0, 0, 1);
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(Main.this, R.string.message_timelpase_capturing, Toast.LENGTH_SHORT);
                        } else {
                            timelapseToast.setText(R.string.message_timelpase_capturing);
                            timelapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                    }
                    break;
                // A single still returns to still preview: the stream restarts in still preview
                // mode, rendering resumes, the capture button is enabled and the progress dialog
                // opened by startCapture is hidden. In photo time lapse the state stays as it is
                // and only the button and a toast change.
                case EVENT_CAPTURE_COMPLETED:
                    DebugLog.write(Constants.NORMAL_TAG, "receive EVENT_CAPTURE_COMPLETED:curMode=" + appMode);
                    if (appMode == Constants.APP_STATE_STILL_CAPTURE) {
                        Log.d("preview_trace", "receive CAPTURE_COMPLETED");
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                        previewView.startRendering();
                        captureButton.setEnabled(true);
                        captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                        modeLabel.setText(uiResources.getPhotoModeText());
                        appMode = Constants.APP_STATE_STILL_PREVIEW;
                        Log.d("preview_trace", "end CAPTURE_COMPLETED");
                        CommonDialog.hideProgressDialog();
                    } else if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        captureButton.setEnabled(true);
                        captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                        modeLabel.setText(uiResources.getPhotoModeText());
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(Main.this, 2131689559, Toast.LENGTH_SHORT);
                        } else {
                            timelapseToast.setText(2131689559);
                            timelapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                    }
                    break;
                // Self-timer countdown. msg.obj holds the seconds still to show; each run displays
                // it and, while it is above 0, posts value - 1 a second later. With delayMs 3000
                // the text shows 3, 2, 1 and 0, and startCapture runs about three seconds after
                // the tap.
                case MESSAGE_UPDATE_COUNT_DOWN:
                    int value = (Integer) msg.obj;
                    countdownText.setText("" + value);
                    if (value > 0) {
                        Message message = this.obtainMessage();
                        message.what = MESSAGE_UPDATE_COUNT_DOWN;
                        message.obj = value - 1;
                        this.sendMessageDelayed(message, 1000);
                    } else {
                        countdownText.setVisibility(View.GONE);
                        startCapture();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Sends a bare message code to mainHandler from any thread; ZoomHoldTask and exitTask reach
     * the UI thread this way.
     */
    private void sendMainMessage(int messageId) {
        mainHandler.obtainMessage(messageId).sendToTarget();
    }

    /**
     * Sends a blink tick to recordingHandler with arg1 choosing the button image; called from the
     * blink timer threads.
     */
    private void sendRecordingMessage(int messageId, int arg1) {
        recordingHandler.obtainMessage(messageId, arg1, 0).sendToTarget();
    }


    /**
     * Keeps wifiIcon in line with the signal strength. onStart creates and registers it for RSSI
     * changes and onStop unregisters it; the constructor already updates the icon once, so it is
     * current as soon as the receiver exists.
     */
    private class WifiSignalReceiver extends BroadcastReceiver {
        /**
         * Taken from the activity's getSystemService when the receiver is constructed.
         */
        private WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        @SuppressLint("WifiManagerLeak")
        public WifiSignalReceiver() {
            updateSignalIcon();
        }

        /**
         * Converts the current RSSI to one of 8 levels and shows one of four icons, two levels per
         * icon: levels 0 and 1 give strength 1, 2 and 3 give 2, 4 and 5 give 3, 6 and 7 give 4. A
         * null BSSID leaves the icon unchanged.
         */
        private void updateSignalIcon() {
            int signalStrength;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo.getBSSID() != null) {
                signalStrength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 8);
                DebugLog.write("Main", "SS: " + signalStrength);
                switch (signalStrength) {
                    case 0:
                    case 1:
                        wifiIcon.setImageResource(R.drawable.controls_icon_wifistrength_1);
                        break;
                    case 2:
                    case 3:
                        wifiIcon.setImageResource(R.drawable.controls_icon_wifistrength_2);
                        break;
                    case 4:
                    case 5:
                        wifiIcon.setImageResource(R.drawable.controls_icon_wifistrength_3);
                        break;
                    case 6:
                    case 7:
                        wifiIcon.setImageResource(R.drawable.controls_icon_wifistrength_4);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            updateSignalIcon();
        }
    }

    /**
     * Swaps the preview for the recording time text: VISIBLE shows recordingTimeText and hides the
     * preview, any other value does the reverse. It always resets recordingSeconds to 0. The
     * high-resolution recording path uses it, since that path stops the preview stream while
     * recording.
     */
    private void setPreviewVisibility(int state) {
        recordingTimeText.setVisibility(state);
        recordingSeconds = 0;
        if (state == View.VISIBLE) {
            previewView.setVisibility(View.GONE);
        } else {
            previewView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a non-cancelable low-battery dialog whose OK button only closes it. Any dialog held in
     * alertDialog, the card-full alert included, is dismissed first because both share that field.
     * Nothing is shown when the activity is already destroyed.
     */
    private void showLowBatteryAlert(Context context) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.message_battery_low);
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        if (!((Activity) context).isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * Starts the idle watcher with a 5-second timeout; the thread then runs until the activity is
     * destroyed.
     */
    private void startIdleTimer() {
        idleHideThread = new IdleHideThread(5);
        idleHideThread.start();
    }

    /**
     * Starts movie recording through the helper and returns its success flag; the callers put
     * appMode back to VIDEO_PREVIEW when it is false.
     */
    private boolean startVideoCapture() {
        return timelapseController.startMovieRecord();
    }

    /**
     * Posted to mainHandler when recording starts. Each run adds one second, shows it through
     * MediaUtils.formatDuration and posts itself again a second later, so it keeps running until
     * removeCallbacks drops it. Posting it again without removing it first would start a second
     * chain and make the count run twice as fast.
     */
    class ElapsedTimeUpdater implements Runnable {
        @Override
        public void run() {
            elapsedSeconds += 1;
            elapsedText.setText(MediaUtils.formatDuration(elapsedSeconds));
            mainHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Starts a daemon timer that adds one to lapseTime every second and posts it to mainHandler as
     * MESSAGE_UPDATE_RECORDING_TIME. It acts only in VIDEO_CAPTURE and cancels any earlier timer
     * first. The increment happens before the send, so beginSeconds 0 posts 1 first; onStart
     * passes the camera's recording time, so a reported 42 continues with 43.
     */
    private void startRecordingTimer(final int beginSeconds) {
        if (appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
            if (recordingTimeTimer != null) {
                recordingTimeTimer.cancel();
            }
            lapseTime = beginSeconds;
            recordingTimeTimer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    ++lapseTime;
                    Log.e("main_trace", "send MESSAGE_UPDATE_RECORDING_TIME lapseTime =" + lapseTime);
                    Message message = Message.obtain(mainHandler, MESSAGE_UPDATE_RECORDING_TIME, lapseTime, 0);
                    message.sendToTarget();
                }
            };
            Log.e("main_trace", "start recordingTimer lapseTime =" + lapseTime);
            recordingTimeTimer.schedule(task, 0, 1000);
        }
    }

    /**
     * Handles blink ticks on the UI thread. Every tick adds one to recordingSeconds and redraws
     * the time text, even outside a recording state; the capture button image alternates only
     * while video or video time-lapse recording is active, with arg1 1 giving the normal and 0 the
     * pressed image.
     */
    private class RecordingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_RECORDING_STATE:
                    ++recordingSeconds;
                    recordingTimeText.setText(TimeFormat.format(recordingSeconds));
                    if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        if (msg.arg1 == 1) {
                            captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                        } else {
                            captureButton.setImageResource(R.drawable.btn_camera_capture_pressed);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Spinner shown by exitApp while exitTask tears down the session; dismissed in the
     * MESSAGE_FINISH case.
     */
    private ProgressDialog exitProgressDialog;
    /**
     * Daemon timer used to run exitTask.
     */
    private Timer exitTimer = new Timer(true);
    /**
     * Exit teardown that runs on exitTimer's thread. It stops rendering and the stream, then calls
     * CameraConnector.destroySession until it returns true or ten attempts have been made,
     * sleeping 200 ms after each, so the loop takes about 2 s at most; an interrupt ends the loop
     * early. Finally the debug log is closed and MESSAGE_FINISH is posted. A TimerTask can be
     * scheduled only once, so exitApp can start it only one time per activity instance.
     */
    private TimerTask exitTask = new TimerTask() {
        @Override
        public void run() {
            previewView.stopRendering();
            stopMediaStream();
            boolean ret = false;
            int tryNum = 10;
            while (!ret && tryNum > 0) {
                try {
                    ret = CameraConnector.destroySession();
                    tryNum--;
                    Thread.sleep(200);
                    Log.d("preview_trace", "SDKSession.destroySession retry: " + tryNum);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            DebugLog.close();
            sendMainMessage(MESSAGE_FINISH);
        }
    };

    /**
     * Stops the preview media stream, retrying up to Constants.triesNum times until a call returns
     * true, and returns the last result. The playback button treats false as a reason to stay on
     * this screen.
     */
    private boolean stopMediaStream() {
        boolean ret = false;
        int tryNum = 0;
        while (!ret && tryNum < Constants.triesNum) {
            DebugLog.write(Constants.NORMAL_TAG, "begin stop media stream");
            ret = previewStream.stopMediaStream();
            DebugLog.write(Constants.NORMAL_TAG, "end stop media stream =" + ret);
            tryNum++;
        }
        DebugLog.write(Constants.NORMAL_TAG, "end  stopMediaStream ret = " + ret);
        return ret;
    }

    /**
     * Stops movie recording, then blocks the calling thread, the UI thread for the capture button,
     * for one second before returning the stop result; the wait happens even when the stop failed.
     */
    private boolean stopMovieRecording() {
        boolean ret = timelapseController.stopMovieRecord();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Moves from video preview or either time-lapse preview to still preview in the standard
     * order: stop rendering, stop the stream, restart it in still preview mode, render, repaint
     * and play the mode sound. Capture states only get a toast, and still preview itself does
     * nothing. Like the button handlers it is guarded by buttonsEnabled, which it clears while
     * running.
     */
    private void switchToStill() {
        if (!buttonsEnabled) {
            return;
        }
        buttonsEnabled = false;
        DebugLog.write(Constants.NORMAL_TAG, "curMode =" + appMode);
        if (appMode == Constants.APP_STATE_VIDEO_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
            // If the preview will not stop, the method returns here with the buttons enabled again.
            if (!previewView.stopRendering()) {
                DebugLog.write(Constants.ERROR_TAG, "Failed to stop preview");
                buttonsEnabled = true;
                return;
            }
            appMode = Constants.APP_STATE_STILL_PREVIEW;
            stopMediaStream();

            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            previewView.startRendering();
            updateUiForMode();
            soundPool.play(soundIds.get(SOUND_CAPTURE), 1, 1, 0, 0, 1);
        } else if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
            // While video is recording, a mode change is refused with a toast.
            if (recordingToast == null) {
                recordingToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                recordingToast.setText(2131690473);
                recordingToast.setDuration(Toast.LENGTH_SHORT);
            }
            recordingToast.show();
        } else if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
            if (captureToast == null) {
                captureToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                captureToast.setText(2131690470);
                captureToast.setDuration(Toast.LENGTH_SHORT);
            }
            captureToast.show();
        }
        buttonsEnabled = true;
    }

    /**
     * Mirror of switchToStill: from still preview or either time-lapse preview it restarts the
     * stream in video preview mode and repaints; still and time-lapse capture states get a toast.
     * VIDEO_PREVIEW and VIDEO_CAPTURE match no branch, so there the call only toggles
     * buttonsEnabled.
     */
    private void switchToVideo() {
        if (!buttonsEnabled) {
            return;
        }
        buttonsEnabled = false;
        DebugLog.write(Constants.NORMAL_TAG, "curMode =" + appMode);
        if (appMode == Constants.APP_STATE_STILL_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
            if (!previewView.stopRendering()) {
                buttonsEnabled = true;
                return;
            }
            appMode = Constants.APP_STATE_VIDEO_PREVIEW;
            stopMediaStream();
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            previewView.startRendering();
            updateUiForMode();
            soundPool.play(soundIds.get(SOUND_CAPTURE), 1, 1, 0, 0, 1);
        } else if (appMode == Constants.APP_STATE_STILL_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
            if (captureToast == null) {
                captureToast = Toast.makeText(Main.this, 2131690470, Toast.LENGTH_SHORT);
            } else {
                captureToast.setText(2131690470);
                captureToast.setDuration(Toast.LENGTH_SHORT);
            }
            captureToast.show();
        } else if (appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
            if (captureToast == null) {
                captureToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                captureToast.setText(2131690470);
                captureToast.setDuration(Toast.LENGTH_SHORT);
            }
            captureToast.show();
        }
        buttonsEnabled = true;
    }


    /**
     * True when the camera reports fewer remaining images than the minimum of 1; used both to
     * block still and time-lapse starts and to decide whether a card-full event needs the alert.
     */
    public boolean isPhotoCaptureForbidden() {
        if (cameraState.getRemainImageNum() < Constants.MIN_PHOTO_AMOUNT_ALLOWED_TO_TAKE) {
            DebugLog.write(Constants.NORMAL_TAG, "forbidePhotoCapture return true");
            return true;
        } else {
            DebugLog.write(Constants.NORMAL_TAG, "forbidePhotoCapture return false");
            return false;
        }
    }

    /**
     * Shows a cancelable card-full dialog at most once per clear of sdCardAlertShown; later calls
     * return at once. Any dialog in alertDialog is dismissed first, and when the activity is
     * destroyed nothing is shown but the flag is still set.
     */
    public void showSdCardFullAlert() {
        DebugLog.write(Constants.NORMAL_TAG, "begin show sdCardIsFullAlert");
        if (sdCardAlertShown == true) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.message_sd_card_full));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        if (!isDestroyed()) {
            alertDialog.show();
        }
        sdCardAlertShown = true;
        DebugLog.write(Constants.NORMAL_TAG, "end show sdCardIsFullAlert");
    }

    /**
     * Shows msg in a new cancelable dialog with an OK button. The dialog is not kept in
     * alertDialog and there is no once-only flag, so every call opens another one.
     */
    public void showSdCardNotReadyAlert(String msg) {
        DebugLog.write(Constants.NORMAL_TAG, "begin show sdCardIsNotReadyAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        DebugLog.write(Constants.NORMAL_TAG, "end show sdCardIsNotReadyAlert");
    }

    /**
     * Refused with a toast during a single still capture. Otherwise a non-cancelable spinner
     * covers the screen and exitTask runs one second later on exitTimer; MESSAGE_FINISH then
     * dismisses the spinner and finishes the activity.
     */
    public void exitApp() {
        if (appMode == Constants.APP_STATE_STILL_CAPTURE) {
            if (zoomLimitToast == null) {
                zoomLimitToast = Toast.makeText(Main.this, 2131690474, Toast.LENGTH_SHORT);
            } else {
                zoomLimitToast.setText(2131690474);
                zoomLimitToast.setDuration(Toast.LENGTH_SHORT);
            }
            zoomLimitToast.show();
        } else {
            exitProgressDialog = new ProgressDialog(this);
            exitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            exitProgressDialog.setMessage(getString(R.string.dialog_exiting_please_wait));
            exitProgressDialog.setCancelable(false);
            exitProgressDialog.show();
            exitTimer.schedule(exitTask, 1000);
        }
    }

    /**
     * Maps the camera battery level to an icon: 0 or below gives battery_0; 1 to 32 gives
     * battery_1 and also shows the low-battery dialog; 33 to 65 gives battery_1; 66 to 99 gives
     * battery_2; exactly 100 gives battery_3; above 100 gives battery_6. For example a level of 20
     * shows the dialog on every call, including each MESSAGE_BATTERY_CHANGED.
     */
    public void updateBatteryIcon() {
        if (cameraState == null) {
            return;
        }
        int batteryLevel = cameraState.getBatteryLevel();
        DebugLog.write(Constants.NORMAL_TAG, "current setBatteryLevelIcon= " + batteryLevel);
        if (batteryLevel <= 0) {
            batteryIcon.setImageResource(R.drawable.controls_icon_battery_0);
        } else if (((batteryLevel < 33) && (batteryLevel > 0))) {
            showLowBatteryAlert(this);
            batteryIcon.setImageResource(R.drawable.controls_icon_battery_1);
        } else if ((batteryLevel >= 33) && (batteryLevel < 66)) {
            batteryIcon.setImageResource(R.drawable.controls_icon_battery_1);
        } else if ((batteryLevel >= 66) && (batteryLevel < 100)) {
            batteryIcon.setImageResource(R.drawable.controls_icon_battery_2);
        } else if ((batteryLevel == 100)) {
            batteryIcon.setImageResource(R.drawable.controls_icon_battery_3);
        } else if (batteryLevel > 100) {
            batteryIcon.setImageResource(R.drawable.controls_icon_battery_6);
        }
    }

    /**
     * Builds the screen in a fixed order: window flags and layout, mainHandler before initStatus
     * because initStatus hands it to EventRegistry, then the view lookups, the overlay toggle, the
     * countdown player and sound pool, initStatus itself, an SD card check and finally every
     * button listener. The camera stream itself is started in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.write(Constants.NORMAL_TAG, "start onCreate");

        Window window = this.getWindow();
        // Keeps the screen on and full screen while this activity is in front.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getIntent();
        setContentView(R.layout.main);
        // An empty value selects the ordinary recording path in the capture button and the video
        // size item name in updateUiForMode until MESSAGE_CAPTURE_DELAY_CHANGE stores a size
        // string.
        GlobalApp.getInstance().serialNumber = "";

        mainHandler = new MainHandler();
        // Placeholder; each recording start cancels it and replaces it with a daemon Timer.
        recordingTimer = new Timer(false);

        previewView = (Preview) findViewById(R.id.preview);
        overlayLayout = (RelativeLayout) findViewById(R.id.overlay);

        topControls = (LinearLayout) findViewById(R.id.top_controls);
        bottomControls = (LinearLayout) findViewById(R.id.bottom_controls);
        captureBar = (RelativeLayout)findViewById(R.id.capture_bar);

        // idleHideThread exists only when the activity is created in landscape.
        if (!isPortrait(this)) {
            startIdleTimer();
        }
        // Tap on the overlay. In landscape it resets the idle clock and toggles the control bars:
        // showing restores every button and the bottom bar, plus the zoom panel when panelEnabled;
        // hiding removes the bars and, during video recording, also the side buttons and bottom
        // bar. In portrait it only toggles the zoom panel, and shows it only when panelEnabled.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPortrait(Main.this)) {
                    idleHideThread.resetIdleTimer();
                    boolean visible = (topControls.getVisibility() == View.VISIBLE);
                    if (!visible) {
                        topControls.setVisibility(View.VISIBLE);
                        bottomControls.setVisibility(View.VISIBLE);
                        playbackButton.setVisibility(View.VISIBLE);
                        modeButton.setVisibility(View.VISIBLE);
                        setupButton.setVisibility(View.VISIBLE);
                        captureBar.setBackgroundResource(R.drawable.controls_mode_2);
                        bottomBar.setVisibility(View.VISIBLE);
                        if (panelEnabled) {
                            zoomPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        topControls.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        if (appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
                            playbackButton.setVisibility(View.GONE);
                            modeButton.setVisibility(View.GONE);
                            setupButton.setVisibility(View.GONE);
                            captureBar.setBackgroundResource(2131099852);
                            bottomBar.setVisibility(View.GONE);
                        }
                        zoomPanel.setVisibility(View.GONE);
                    }
                } else {
                    if (zoomPanel.getVisibility() == View.VISIBLE) {
                        zoomPanel.setVisibility(View.GONE);
                    } else if (panelEnabled) {
                        zoomPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        elapsedTimeUpdater = new ElapsedTimeUpdater();
        elapsedText = (TextView) findViewById(R.id.ElapsedText);
        countdownText = (TextView) findViewById(R.id.countdownText);
        menuLayout = (RelativeLayout) findViewById(R.id.layoutMainMenu);
        settingsList = (ListView) findViewById(R.id.settingList);
        setupButton = (ImageButton) findViewById(R.id.btnSetup);
        playbackButton = (ImageButton) findViewById(R.id.btnPlayback);
        captureButton = (ImageButton) findViewById(R.id.btnCapture);
        modeButton = (ImageButton) findViewById(R.id.btnMode);
        timelapseButton = (Button) findViewById(R.id.btnTimelapse);

        delayLayout = (RelativeLayout) findViewById(R.id.delayLayout);
        delayButton = (ImageView) findViewById(R.id.delayButton);
        resolutionButton = (Button) findViewById(R.id.resolutionButton);
        shootingModeIcon = (ImageView) findViewById(R.id.shootingModeIcon);
        delayIcon = (ImageView) findViewById(R.id.delayIcon);
        delayValueText = (TextView) findViewById(R.id.delayValue);
        modeLabel = (TextView) findViewById(R.id.modeLabel);
        wifiIcon = (ImageView) findViewById(R.id.wifiIcon);
        batteryIcon = (ImageView) findViewById(R.id.batteryIcon);
        zoomBar = (ZoomBar) findViewById(R.id.zoomBar);
        zoomText = (TextView) findViewById(R.id.zoom_txt);
        zoomInButton = (ImageButton) findViewById(R.id.zoom_in_btn);
        zoomOutButton = (ImageButton) findViewById(R.id.zoom_out_btn);
        zoomPanel = (RelativeLayout) findViewById(R.id.ZoomPanel);
        modeIcon = (ImageView) findViewById(R.id.modeIcon);
        stillModeIcon = (ImageView) findViewById(R.id.stillModeIcon);

        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        remainingTimeText = (TextView) findViewById(R.id.remainingTimeText);
        backButton = (ImageButton) findViewById(R.id.btnBack);

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

        try {
            // The countdown sound is prepared once from assets and plays once per start. On
            // IOException the player may be unprepared, and later start() calls depend on it.
            AssetFileDescriptor afd = getAssets().openFd("camera_timer.WAV");
            countdownPlayer = new MediaPlayer();
            if (countdownPlayer.isPlaying()) {
                countdownPlayer.reset();
            }
            countdownPlayer.setLooping(false);
            countdownPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            countdownPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Pool of up to 10 streams on the system audio stream. load works asynchronously, so a
        // play issued before a sample finishes loading may stay silent.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundIds.put(SOUND_ALARM, soundPool.load(this, R.raw.camera_click, 1));
        soundIds.put(SOUND_CAPTURE, soundPool.load(this, R.raw.camera_focus, 1));

        recordingTimeText = (TextView) findViewById(R.id.recordingTimeText);

        // Runs after every findViewById above, since initStatus reads and hides several of these
        // views.
        initStatus();

        // A missing card is reported once at launch; the buttons repeat this check on their own.
        if (!(cameraState.isSdCardExist())) {
            showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
        }

        // Opens the playback activity. Only a preview state may leave, and rendering and the media
        // stream must both stop first, or the handler re-enables the buttons and stays. Capture
        // states get a toast. On success the camera events registered in onStart are removed,
        // PbMainActivity starts and intentLocked is set; buttonsEnabled is left false so this
        // screen ignores taps until onStart or onResume.
        playbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugLog.write(Constants.NORMAL_TAG, "pbBtn is clicked");
                if (!buttonsEnabled) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "do not allow to response button clicking");
                    return;
                } else {
                    buttonsEnabled = false;
                }
                DebugLog.write(Constants.NORMAL_TAG, "curMode =" + appMode);
                if (intentLocked) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "intentLock is true,maybe has started another one!");
                    return;
                }

                if (!(cameraState.isSdCardExist())) {
                    showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_ready));
                    buttonsEnabled = true;
                    return;
                }

                if (appMode == Constants.APP_STATE_VIDEO_PREVIEW || appMode == Constants.APP_STATE_STILL_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                    if (!previewView.stopRendering()) {
                        DebugLog.write(Constants.ERROR_TAG, "stopping preview returns false!");
                        buttonsEnabled = true;
                        return;
                    }
                    if (!stopMediaStream()) {
                        DebugLog.write(Constants.ERROR_TAG, "failed to stopMediaStream");
                        buttonsEnabled = true;
                        return;
                    }
                } else {
                    if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        if (recordingToast == null) {
                            recordingToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
                        } else {
                            recordingToast.setText(2131690473);
                            recordingToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        recordingToast.show();
                    } else if (appMode == Constants.APP_STATE_STILL_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        if (captureToast == null) {
                            captureToast = Toast.makeText(Main.this, 2131690470, Toast.LENGTH_SHORT);
                        } else {
                            captureToast.setText(2131690470);
                            captureToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        captureToast.show();
                    }
                    buttonsEnabled = true;
                    DebugLog.write(Constants.NORMAL_TAG, "end processing for responsing pbBtn clicking");
                    return;
                }

                // stop forwarding these camera events here while playback is open
                eventRegistry.removeCustomEvent(17);
                eventRegistry.removeCustomEvent(36);
                eventRegistry.removeCustomEvent(35);
                eventRegistry.removeCustomEvent(82);
                eventRegistry.removeCustomEvent(34);
                eventRegistry.removeCustomEvent(1);
                eventRegistry.removeCustomEvent(33);
                eventRegistry.removeCustomEvent(74);
                eventRegistry.removeCustomEvent(81);
                eventRegistry.removeCustomEvent(65);
                // onStart adds these events and this listener back each time the screen starts
                // again.
                eventRegistry.removeEventListener(20481);
                Intent intent = new Intent();
                DebugLog.write(Constants.NORMAL_TAG, "intent:start PbMainActivity.class");
                intent.setClass(Main.this, PbMainActivity.class);
                startActivity(intent);
                intentLocked = true;
                DebugLog.write(Constants.NORMAL_TAG, "intent:end start PbMainActivity.class");
            }
        });

        // Central capture control. After the re-entry and debounce checks it acts on appMode:
        // video preview starts recording and video capture stops it; still preview takes a still,
        // optionally after a countdown; photo time-lapse preview starts a time lapse and its
        // capture state stops it; video time-lapse preview starts one and its capture state stops
        // it. Recording and time-lapse starts set the capture state before asking the camera and
        // restore the preview state if the camera refuses.
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("main_trace", "---------captureBtn ----");
                DebugLog.write(Constants.NORMAL_TAG, "captureBtn is clicked");
                Log.d("preview_trace", "captureBtn.setOnClickListener click");
                if (!buttonsEnabled) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "do not allow to response button clicking");
                    return;
                } else {
                    buttonsEnabled = false;
                }

                // Taps less than 1000 ms after the last accepted one are dropped. For example,
                // with an accepted tap at 10.0 s, a tap at 10.6 s is ignored and one at 11.1 s is
                // accepted; only accepted taps move lastCaptureTime.
                long timeInterval = System.currentTimeMillis() - lastCaptureTime;
                if (timeInterval < 1000) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "repeat click: timeInterval < 1000");
                    buttonsEnabled = true;
                    return;
                }
                lastCaptureTime = System.currentTimeMillis();
                // Start recording: needs an SD card and remaining recording time above 0; each
                // refusal shows the matching alert and re-enables the buttons.
                if (appMode == Constants.APP_STATE_VIDEO_PREVIEW) {
                    Log.e("main_trace", "---------captureBtn ---------APP_STATE_VIDEO_PREVIEW--");
                    //Foubidden video capture when SD card is not ready or full
                    if (!(cameraState.isSdCardExist())) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is removed");
                        showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
                        buttonsEnabled = true;
                        return;
                    } else if (cameraState.getRecordingRemainTime() <= 0) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is full");
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }
                    // appMode changes before the camera is asked, so a MESSAGE_VIDEO_ON handled
                    // afterwards finds a capture state and starts no second blink timer; a failed
                    // start puts VIDEO_PREVIEW back.
                    appMode = Constants.APP_STATE_VIDEO_CAPTURE;
                    countdownPlayer.start();
                    countdownPlayer.setVolume(1.0f, 1.0f);
                    // High-resolution path, taken when GlobalApp.serialNumber contains 3840x2160
                    // or 2704x1524: the preview is stopped and the video size applied before
                    // recording, and recordingTimeText replaces the preview for the whole
                    // recording.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) && (GlobalApp.getInstance().serialNumber.contains("3840x2160") || GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        previewView.stopRendering();
                        // Recording starts only if the stream stopped and the camera accepted the
                        // size. If either fails, appMode returns to VIDEO_PREVIEW and the preview
                        // restarts.
                        if (stopMediaStream() && cameraState.setVideoSize(GlobalApp.getInstance().serialNumber)) {
                            if (!startVideoCapture()) {
                                DebugLog.write(Constants.ERROR_TAG, "failed to start startVideoCapture");
                                appMode = Constants.APP_STATE_VIDEO_PREVIEW;
                                buttonsEnabled = true;
                                return;
                            }
                            elapsedText.setVisibility(View.VISIBLE);
                            // post rather than postDelayed, so the first tick runs at once and the
                            // text reads one second right after the tap.
                            mainHandler.post(elapsedTimeUpdater);

                            setPreviewVisibility(View.VISIBLE);
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if (blinkState) {
                                        blinkState = false;
                                        sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                                    } else {
                                        blinkState = true;
                                        sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                                    }
                                }
                            };
                            if (recordingTimer != null) {
                                recordingTimer.cancel();
                            }
                            recordingTimer = new Timer(true);
                            recordingTimer.schedule(task, 0, 1000);
                        } else {
                            // Stream stop or size change failed: the state goes back to video
                            // preview with the stream restarted.
                            appMode = Constants.APP_STATE_VIDEO_PREVIEW;
                            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                            previewView.startRendering();
                        }
                    } else {
                        // Ordinary path: recording starts with the live preview still running.
                        if (!startVideoCapture()) {
                            DebugLog.write(Constants.ERROR_TAG, "failed to start startVideoCapture");
                            appMode = Constants.APP_STATE_VIDEO_PREVIEW;
                            buttonsEnabled = true;
                            return;
                        }
                        elapsedText.setVisibility(View.VISIBLE);
                        mainHandler.post(elapsedTimeUpdater);
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                                } else {
                                    blinkState = true;
                                    sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                                }
                            }
                        };
                        if (recordingTimer != null) {
                            recordingTimer.cancel();
                        }
                        recordingTimer = new Timer(true);
                        recordingTimer.schedule(task, 0, 1000);
                    }
                } else if (appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
                    Log.e("main_trace", "---------captureBtn ---------APP_STATE_VIDEO_CAPTURE--");
                    countdownPlayer.start();
                    countdownPlayer.setVolume(1.0f, 1.0f);
                    if (!stopMovieRecording()) {
                        DebugLog.write(Constants.ERROR_TAG, "failed to stopMoiveRecording");
                        buttonsEnabled = true;
                        return;
                    }
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) && (GlobalApp.getInstance().serialNumber.contains("3840x2160") || GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        cameraState.setVideoSize("1920x1080 30");
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                        setPreviewVisibility(View.GONE);
                        previewView.startRendering();
                    }
                    if (recordingTimer != null) {
                        recordingTimer.cancel();
                    }
                    if (recordingTimeTimer != null) {
                        recordingTimeTimer.cancel();
                    }
                    recordingSeconds = 0;
                    elapsedText.setVisibility(View.GONE);
                    elapsedSeconds = 0;
                    mainHandler.removeCallbacks(elapsedTimeUpdater);
                    recordingTimeText.setText(TimeFormat.format(recordingSeconds));
                    remainingTimeText.setVisibility(View.GONE);
                    playbackButton.setVisibility(View.VISIBLE);
                    modeButton.setVisibility(View.VISIBLE);
                    setupButton.setVisibility(View.VISIBLE);
                    captureBar.setBackgroundResource(R.drawable.controls_mode_2);
                    bottomBar.setVisibility(View.VISIBLE);

                    modeLabel.setText(uiResources.getVideoModeText());
                    captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                    appMode = Constants.APP_STATE_VIDEO_PREVIEW;
                } else if (appMode == Constants.APP_STATE_STILL_PREVIEW) {
                    Log.e("main_trace", "---------captureBtn ---------APP_STATE_STILL_PREVIEW--");
                    if (!(cameraState.isSdCardExist())) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is removed");
                        showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
                        buttonsEnabled = true;
                        return;
                    } else if (isPhotoCaptureForbidden()) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is full");
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }
                    Log.d("preview_trace", "submit(new CameraCaptureThread(Main.this, mainHandler), null);");
                    zoomPanel.setVisibility(View.GONE);
                    pendingStill = Boolean.FALSE;
                    if (!pendingStill) {
                        Log.d("preview_trace", "before stop preview 2 ");
                        Log.d("preview_trace", "preview.stop finish, before previewStream.stopMediaStream ");
                        Log.d("preview_trace", "previewStream.stopMediaStream finish ");
                    } else {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (!previewView.stopRendering()) {
                                    return;
                                }
                                Log.d("preview_trace", "preview.stop() = ");
                                if (!previewStream.stopMediaStream()) {
                                    return;
                                }
                                Log.d("preview_trace", "previewStream.stopMediaStream() ");
                            }
                        };
                        Timer timer = new Timer(true);
                        int delayTime = cameraState.getCaptureDelay();
                        Log.d("preview_trace", "delayTime = " + delayTime);
                        // This branch stops the stream 500 ms before the capture delay runs out: a
                        // delay of 3000 ms schedules the stop at 2500 ms, while delays below 1000
                        // ms stop it at once.
                        if (delayTime >= 1000) {
                            delayTime -= 500;
                            timer.schedule(task, delayTime);
                        } else {
                            Log.d("preview_trace", "before stop preview");
                            previewView.stopRendering();
                            Log.d("preview_trace", "preview.stop finish, before previewStream.stopMediaStream ");
                            previewStream.stopMediaStream();
                            Log.d("preview_trace", "previewStream.stopMediaStream finish ");
                        }
                    }
                    // The button shows the pressed image until EVENT_CAPTURE_COMPLETED restores
                    // it.
                    captureButton.setImageResource(R.drawable.btn_camera_capture_pressed);
                    appMode = Constants.APP_STATE_STILL_CAPTURE;
                    // A self-timer above one second runs the MESSAGE_UPDATE_COUNT_DOWN chain
                    // first, starting at delayMs / 1000, so 10000 starts the countdown at 10; OFF
                    // captures at once.
                    if (delayMs > 1000) {
                        countdownText.setVisibility(View.VISIBLE);
                        // Obtained from hideHandler but sent with mainHandler.sendMessage, which
                        // makes mainHandler the target, so MainHandler runs the countdown.
                        Message message = hideHandler.obtainMessage();
                        message.what = MESSAGE_UPDATE_COUNT_DOWN;
                        message.obj = delayMs / 1000;
                        mainHandler.sendMessage(message);
                    } else {
                        startCapture();
                    }

                } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                    // Start photo time lapse: needs an SD card, room for an image and a time-lapse
                    // interval other than OFF.
                    Log.e("main_trace", "---------captureBtn ---------APP_STATE_TIMELAPSE_PREVIEW_STILL--");
                    //Foubidden time lapse capture when SD card is not ready or full
                    if (!(cameraState.isSdCardExist())) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is removed");
                        showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
                        buttonsEnabled = true;
                        return;
                    } else if (isPhotoCaptureForbidden()) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is full");
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }
                    //Start time lapse preview while iterval is OFF is not allowed
                    if (cameraState.getTimeLapseInterval() == Constants.TIME_LAPSE_INTERVAL_OFF) {
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(Main.this, R.string.message_open_timelapse_inteval, Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                        buttonsEnabled = true;
                        return;
                    }
                    DebugLog.write(Constants.ABNORMAL_TAG, "curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL");
                    captureButton.setImageResource(R.drawable.btn_camera_capture_pressed);
                    // The capture state is set before startTimeLapse and rolled back if it returns
                    // false.
                    appMode = Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE;
                    zoomPanel.setVisibility(View.GONE);
                    if (!timelapseController.startTimeLapse()) {
                        DebugLog.write(Constants.ERROR_TAG, "failed to start startTimeLapse");
                        appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL;
                        buttonsEnabled = true;
                        return;
                    }
                } else if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    DebugLog.write(Constants.NORMAL_TAG, "curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE");
                    if (!timelapseController.stopTimeLapse()) {
                        DebugLog.write(Constants.ERROR_TAG, "failed to stopTimeLapse");
                        buttonsEnabled = true;
                        return;
                    }
                    if (timelapseToast == null) {
                        timelapseToast = Toast.makeText(Main.this, R.string.message_timelpase_capture_completed, Toast.LENGTH_SHORT);
                    } else {
                        timelapseToast.setText(R.string.message_timelpase_capture_completed);
                        timelapseToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    timelapseToast.show();
                    modeLabel.setText(uiResources.getPhotoModeText());
                    captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                    appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL;
                } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                    Log.e("main_trace", "---------captureBtn ---------APP_STATE_TIMELAPSE_PREVIEW_VIDEO--");
                    DebugLog.write(Constants.NORMAL_TAG, "curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO");
                    //Forbidening time lapse capture when SD card is not ready or full
                    if (!(cameraState.isSdCardExist())) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is removed");
                        showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
                        buttonsEnabled = true;
                        return;
                    } else if (isPhotoCaptureForbidden()) {
                        DebugLog.write(Constants.ABNORMAL_TAG, "sd card is full");
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }

                    if (cameraState.getTimeLapseInterval() == Constants.TIME_LAPSE_INTERVAL_OFF) {
                        DebugLog.write(Constants.NORMAL_TAG, "time lapse is not allowed because of timelapse interval is OFF");
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(Main.this, R.string.message_open_timelapse_inteval, Toast.LENGTH_SHORT);
                        } else {
                            timelapseToast.setText(R.string.message_open_timelapse_inteval);
                            timelapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                        buttonsEnabled = true;
                        return;
                    }
                    appMode = Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
                    countdownPlayer.start();
                    countdownPlayer.setVolume(1.0f, 1.0f);
                    if (!timelapseController.startTimeLapse()) {
                        DebugLog.write(Constants.ERROR_TAG, "failed to start startTimeLapse");
                        appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                        buttonsEnabled = true;
                        return;
                    }
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (blinkState) {
                                blinkState = false;
                                sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                            } else {
                                blinkState = true;
                                sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                            }
                        }
                    };
                    if (recordingTimer != null) {
                        recordingTimer.cancel();
                    }
                    recordingTimer = new Timer(true);
                    recordingTimer.schedule(task, 0, 1000);
                } else if (appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                    Log.e("main_trace", "---------captureBtn ---------APP_STATE_TIMELAPSE_VIDEO_CAPTURE--");
                    DebugLog.write(Constants.NORMAL_TAG, "curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE");
                    countdownPlayer.start();
                    countdownPlayer.setVolume(1.0f, 1.0f);
                    if (!timelapseController.stopTimeLapse()) {
                        DebugLog.write(Constants.ERROR_TAG, "failed to stopTimeLapse");
                        buttonsEnabled = true;
                        return;
                    }
                    if (recordingTimer != null) {
                        recordingTimer.cancel();
                    }
                    modeLabel.setText(uiResources.getVideoModeText());
                    captureButton.setImageResource(R.drawable.btn_camera_capture_nor);
                    appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                }
                // Reached by every branch that did not return early.
                buttonsEnabled = true;
                DebugLog.write(Constants.NORMAL_TAG, "end processing for responsing pbBtn clicking");
            }
        });

        // Opens the settings list as a ModePopup whose third argument selects the menu: 1 in still
        // preview, 2 in video preview, 3 in either time-lapse preview. The menu stays open until
        // the back button or back key hides menuLayout and repaints through updateUiForMode.
        // Capture states get a toast instead.
        setupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugLog.write(Constants.NORMAL_TAG, "setupBtn is clicked:allowClickButtoms=" + buttonsEnabled);
                if (!buttonsEnabled) {
                    return;
                } else {
                    buttonsEnabled = false;
                }
                if (appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(2131690473);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                } else if (appMode == Constants.APP_STATE_STILL_CAPTURE) {
                    if (captureToast == null) {
                        captureToast = Toast.makeText(Main.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        captureToast.setText(2131690470);
                        captureToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureToast.show();
                } else if (appMode == Constants.APP_STATE_STILL_PREVIEW) {
                    settingsMenu = new ModePopup(Main.this, settingsList, 1, mainHandler);
                    settingsMenu.showSettingMenu();
                    menuLayout.setVisibility(View.VISIBLE);
                    menuLayout.requestFocus();
                    // In still and video preview the bottom bar background depends on orientation.
                    if (!isPortrait(Main.this)) {
                        bottomBar.setBackgroundResource(R.drawable.controls_bg_land);
                    } else {
                        bottomBar.setBackgroundResource(R.drawable.controls_mode_2);
                    }
                } else if (appMode == Constants.APP_STATE_VIDEO_PREVIEW) {
                    settingsMenu = new ModePopup(Main.this, settingsList, 2, mainHandler);
                    settingsMenu.showSettingMenu();
                    menuLayout.setVisibility(View.VISIBLE);
                    menuLayout.requestFocus();
                    if (!isPortrait(Main.this)) {
                        bottomBar.setBackgroundResource(R.drawable.controls_bg_land);
                    } else {
                        bottomBar.setBackgroundResource(R.drawable.controls_mode_2);
                    }
                } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                    settingsMenu = new ModePopup(Main.this, settingsList, 3, mainHandler);
                    settingsMenu.showSettingMenu();
                    menuLayout.setVisibility(View.VISIBLE);
                    menuLayout.requestFocus();
                } else if (appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                    if (captureToast == null) {
                        captureToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        captureToast.setText(2131690470);
                        captureToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureToast.show();
                } else if (appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    if (captureToast == null) {
                        captureToast = Toast.makeText(Main.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        captureToast.setText(2131690470);
                        captureToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureToast.show();
                }
                buttonsEnabled = true;
            }
        });

        // Enters time-lapse preview from video or still preview: CaptureModeManager mode 1 selects
        // photo time lapse, and any other value is set to 2 and selects video time lapse. The
        // stream is switched with the usual stop, restart and render order. Video and still
        // capture states show a toast; the time-lapse states match neither check, so this button
        // never leaves time lapse.
        timelapseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!buttonsEnabled) {
                    return;
                } else {
                    buttonsEnabled = false;
                }
                DebugLog.write(Constants.NORMAL_TAG, "curMode =" + appMode);
                if (appMode == Constants.APP_STATE_VIDEO_PREVIEW || appMode == Constants.APP_STATE_STILL_PREVIEW) {
                    if (!previewView.stopRendering()) {
                        DebugLog.write(Constants.ERROR_TAG, "Failed to stop preview");
                        buttonsEnabled = true;
                        return;
                    }
                    stopMediaStream();

                    if (CaptureModeManager.getInstance().getMode() == 1) {
                        appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL;
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    } else {
                        CaptureModeManager.getInstance().setMode(2);
                        appMode = Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    }
                    previewView.startRendering();
                    updateUiForMode();
                    soundPool.play(soundIds.get(SOUND_CAPTURE), 1, 1, 0, 0, 1);
                }
                if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_STILL_CAPTURE) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(2131690473);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                }
                buttonsEnabled = true;
            }
        });

        // No buttonsEnabled check here; switchToStill and switchToVideo do it. Video preview goes
        // to still, and every other state is handed to switchToVideo.
        modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!(cameraState.isSdCardExist())) {
                    showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
                } else {

                    if (appMode == Constants.APP_STATE_VIDEO_PREVIEW) {
                        switchToStill();
                    } else {
                        switchToVideo();
                    }
                }
            }
        });

        // Opens the size option dialog through a ModePopup: option 4 for still and photo
        // time-lapse preview, 5 for video and video time-lapse preview. Rendering is stopped
        // before the dialog opens and restarted by the MESSAGE_UPDATE_IMAGE_SIZE or
        // MESSAGE_UPDATE_VIDEO_SIZE case. A ModePopup is created only when the field is empty, so
        // the one made by the setup button may be reused. Capture states get a toast.
        resolutionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!buttonsEnabled) {
                    return;
                }
                // The SD check comes before buttonsEnabled is cleared, so a missing card leaves
                // the buttons enabled.
                if (!(cameraState.isSdCardExist())) {
                    showSdCardNotReadyAlert(getString(R.string.message_sd_card_not_exist));
                    return;
                } else {
                    buttonsEnabled = false;
                }
                if (appMode == Constants.APP_STATE_STILL_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                    if (settingsMenu == null) {
                        settingsMenu = new ModePopup(Main.this, mainHandler);
                    }
                    previewView.stopRendering();
                    settingsMenu.showOptionDialog(4);
                } else if (appMode == Constants.APP_STATE_STILL_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(Main.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(2131690470);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                } else if (appMode == Constants.APP_STATE_VIDEO_PREVIEW || appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                    if (settingsMenu == null) {
                        settingsMenu = new ModePopup(Main.this, mainHandler);
                    }
                    previewView.stopRendering();
                    settingsMenu.showOptionDialog(5);
                } else if (appMode == Constants.APP_STATE_VIDEO_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(Main.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(2131690473);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                }
                buttonsEnabled = true;
            }
        });

        delayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSingleAlertDialog(v);
            }
        });

        // Dragging the zoom bar does not zoom live; onProgressChanged does nothing and the zoom is
        // applied once on release.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }

            // Cancels any pending panel hide so the panel stays up while dragging.
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!buttonsEnabled) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                buttonsEnabled = true;
            }

            // Release applies the zoom: a ZoomTask gets mainHandler, the last ratio and the bar,
            // and a non-cancelable spinner stays up until MESSAGE_ZOOM_COMPLETED dismisses it.
            public void onStopTrackingTouch(SeekBar seekBar) {
                ZoomBar zoomSeekBar = (ZoomBar) seekBar;
                Log.d("preview_trace", "----------lastZoomRate = " + lastZoomRate);
                Log.d("preview_trace", "----------------seekBar.getZoomProgress = " + zoomSeekBar.getZoomProgress());
                // MESSAGE_ZOOM_COMPLETED is handled on this same UI thread only after this method
                // returns, so zoomProgressDialog is assigned before the handler dismisses it.
                ZoomTask task = new ZoomTask(mainHandler, lastZoomRate, zoomSeekBar);
                task.start();
                zoomProgressDialog = new ProgressDialog(Main.this);
                zoomProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                zoomProgressDialog.setMessage(getString(R.string.dialog_zooming_please_wait));
                zoomProgressDialog.setCancelable(false);
                zoomProgressDialog.show();
            }

        });

        // One zoom-in step. It is refused with a toast during still and photo time-lapse capture,
        // and at the camera maximum it only restarts the hide timer. Otherwise the helper zooms
        // and the ratio is read back from the camera rather than computed, so the bar and text
        // show the camera's value; a reported 25 shows x2.5.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!buttonsEnabled) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if (appMode == Constants.APP_STATE_STILL_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    if (zoomLimitToast == null) {
                        zoomLimitToast = Toast.makeText(Main.this, 2131690474, Toast.LENGTH_SHORT);
                    } else {
                        zoomLimitToast.setText(2131690474);
                        zoomLimitToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomLimitToast.show();
                    buttonsEnabled = true;
                } else {
                    if (lastZoomRate >= cameraState.getMaxZoomRatio()) {
                        zoomHideTimer = new Timer(true);
                        zoomHideTimer.schedule(new ZoomHoldTask(), holdRepeatDelayMs);
                        buttonsEnabled = true;
                        return;
                    }
                    timelapseController.zoomIn();
                    if (cameraState != null) {
                        lastZoomRate = cameraState.getCurrentZoomRatio();
                    }
                    zoomBar.setProgress(lastZoomRate);
                    zoomText.setText("x" + (float) lastZoomRate / 10);
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHoldTask(), holdRepeatDelayMs);
                    buttonsEnabled = true;
                }
            }
        });

        // One zoom-out step with the same rules, stopping at minZoomRate, which is 10 or x1.0.
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!buttonsEnabled) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if (appMode == Constants.APP_STATE_STILL_CAPTURE || appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    if (zoomLimitToast == null) {
                        zoomLimitToast = Toast.makeText(Main.this, 2131690474, Toast.LENGTH_SHORT);
                    } else {
                        zoomLimitToast.setText(2131690474);
                        zoomLimitToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomLimitToast.show();
                    buttonsEnabled = true;
                } else {
                    if (lastZoomRate <= minZoomRate) {
                        zoomHideTimer = new Timer(true);
                        zoomHideTimer.schedule(new ZoomHoldTask(), holdRepeatDelayMs);
                        buttonsEnabled = true;
                        return;
                    }
                    timelapseController.zoomOut();
                    if (cameraState != null) {
                        lastZoomRate = cameraState.getCurrentZoomRatio();
                    }
                    zoomBar.setProgress(lastZoomRate);
                    zoomText.setText("x" + (float) lastZoomRate / 10);
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHoldTask(), holdRepeatDelayMs);
                    buttonsEnabled = true;
                }
            }
        });

        // Tap on the preview. During still capture or either time-lapse capture, or when the
        // camera has a certain capability and its free-zoom state is not 1, the zoom panel is
        // hidden. Otherwise it is shown when the zoom capability and panelEnabled allow it, and
        // ZoomHoldTask hides it again 5 s later.
        previewView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!buttonsEnabled) {
                    DebugLog.write(Constants.ABNORMAL_TAG, "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if (appMode == Constants.APP_STATE_STILL_CAPTURE ||
                        appMode == Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE ||
                        appMode == Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE ||
                        (cameraState.hasFunction(54791) && (1 != cameraState.getFreeZoomState()))) {
                    zoomPanel.setVisibility(View.GONE);
                    buttonsEnabled = true;
                    return;
                }
                if (cameraState.hasFunction(20502) && panelEnabled) {
                    zoomPanel.setVisibility(View.VISIBLE);
                }
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHoldTask(), holdRepeatDelayMs);
                buttonsEnabled = true;
            }
        });

        // Same behaviour as the back key in onKeyDown: closes the settings menu when it is open,
        // otherwise starts the exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DebugLog.write(Constants.NORMAL_TAG, "KEYCODE_BACK");
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    bottomBar.setBackgroundResource(R.drawable.controls_mode_2);
                    menuLayout.setVisibility(View.GONE);
                    menuLayout.clearFocus();
                    updateUiForMode();
                } else {
                    exitApp();
                }
            }
        });
    }

    /**
     * Releases what the recording logic started: the elapsed-time updater, the blink and
     * recording-time timers, the capture executor and the stream. The Wi-Fi receiver goes in
     * onStop.
     */
    @Override
    protected void onDestroy() {
        DebugLog.write(Constants.NORMAL_TAG, "main:onDestroy");
        super.onDestroy();
        elapsedSeconds = 0;
        mainHandler.removeCallbacks(elapsedTimeUpdater);
        // onStop unregisters and clears wifiReceiver, so this runs only when onDestroy is reached
        // without a matching onStop.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        if (recordingTimeTimer != null) {
            recordingTimeTimer.cancel();
        }
        // shutdown lets a capture already queued finish but accepts no new task.
        executor.shutdown();
        Log.e("main_trace", "---------onDestroy ---");
        stopMediaStream();
        previewView.stopStreamThread();
    }


    /**
     * Back closes the settings menu or starts the exit; home shows a toast and finishes; menu is
     * consumed and ignored. These three return true, and every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.write(Constants.NORMAL_TAG, "onKeyDown keyCode =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DebugLog.write(Constants.NORMAL_TAG, "KEYCODE_BACK");
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    bottomBar.setBackgroundResource(R.drawable.controls_mode_2);
                    menuLayout.setVisibility(View.GONE);
                    menuLayout.clearFocus();
                    updateUiForMode();
                } else {
                    exitApp();
                }
                break;
            case KeyEvent.KEYCODE_HOME:
                DebugLog.write(Constants.NORMAL_TAG, "KEYCODE_HOME");
                Toast.makeText(Main.this, R.string.message_wifi_disconnected, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                DebugLog.write(Constants.NORMAL_TAG, "default");
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Stops rendering; rendering is restarted in onStart, not in onResume.
     */
    @Override
    protected void onPause() {
        DebugLog.write(Constants.NORMAL_TAG, "onPause");
        super.onPause();
        Log.e("main_trace", "---------onPause ---");
        previewView.stopRendering();
        Log.d("preview_trace", "onPause......");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("main_trace", "---------onRestart ---");
        DebugLog.write(Constants.NORMAL_TAG, "onRestart");
    }

    /**
     * Runs after onStart on a recreated activity. It restores appMode, lapseTime, delayMs and
     * elapsedSeconds from the keys written in onSaveInstanceState, restarts the elapsed ticker
     * during video recording and, when the camera is not recording, re-enters the preview mode for
     * video or still preview, resumes rendering and repaints.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!restoreAllowed) {
            return;
        }

        appMode = savedInstanceState.getInt("currentMode");
        lapseTime = savedInstanceState.getInt("lapseTime");
        delayMs = savedInstanceState.getInt("delaytime");
        // delayIndex is derived again from delayMs: 5000 gives 2, and any value not offered by the
        // dialog gives 0, which is OFF.
        delayIndex = delayToIndex(delayMs);
        elapsedSeconds = savedInstanceState.getInt("beginCountTime");
        if (appMode == Constants.APP_STATE_VIDEO_CAPTURE) {
            elapsedText.setVisibility(View.VISIBLE);
            mainHandler.post(elapsedTimeUpdater);
        }

        if (recordingState.isMovieRecording() == false) {
            Log.e("main_trace", "--------onRestoreInstanceState ------ isMovieRecording----");
            if (appMode == Constants.APP_STATE_VIDEO_PREVIEW) {
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (appMode == Constants.APP_STATE_STILL_PREVIEW) {
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
            previewView.startRendering();
            updateUiForMode();
        }
        Log.e("main_trace", "--------onRestoreInstanceState ------");
    }

    /**
     * Clears the playback lock, re-enables the buttons, resets the debounce and repaints for the
     * current appMode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        intentLocked = false;
        buttonsEnabled = true;
        lastCaptureTime = 0;
        Log.e("main_trace", "---------onResume ---");
        updateUiForMode();
        DebugLog.write(Constants.NORMAL_TAG, "onResume");
    }

    /**
     * Keys must match onRestoreInstanceState: "delaytime" holds delayMs and "beginCountTime" holds
     * elapsedSeconds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentMode", appMode);
        outState.putInt("lapseTime", lapseTime);
        outState.putInt("delaytime", delayMs);
        outState.putInt("beginCountTime", elapsedSeconds);
    }

    /**
     * Rejoins whatever the camera is doing. A running movie puts the screen in VIDEO_CAPTURE with
     * a new blink timer and the recording counter continued from the camera's recording time; a
     * video time lapse gives TIMELAPSE_VIDEO_CAPTURE with mode 2; a photo time lapse gives
     * TIMELAPSE_STILL_CAPTURE with mode 1. Otherwise the stream is restarted in the preview mode
     * that matches appMode. Rendering then starts, the Wi-Fi receiver is registered, the camera
     * events are added again and panelEnabled is refreshed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("main_trace", "---------onStart ---");

        DebugLog.write(Constants.NORMAL_TAG, "onStart");
        app.setContext(getApplicationContext());
        sdCardAlertShown = false;
        lastCaptureTime = 0;
        buttonsEnabled = true;
        intentLocked = false;
        // A new RecordingHandler receives the blink ticks from here on.
        recordingHandler = new RecordingHandler();

        if (recordingState.isMovieRecording()) {
            DebugLog.write(Constants.NORMAL_TAG, "restart recording");
            appMode = Constants.APP_STATE_VIDEO_CAPTURE;
            updateUiForMode();
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (blinkState) {
                        blinkState = false;
                        sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                    } else {
                        blinkState = true;
                        sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                    }
                }
            };
            recordingHandler = new RecordingHandler();

            if (recordingTimer != null) {
                recordingTimer.cancel();
            }
            recordingTimer = new Timer(true);
            recordingTimer.schedule(task, 0, 1000);
            Log.e("main_trace", "receive cameraState.isMovieRecording()");
            startRecordingTimer(cameraState.getVideoRecordingTime());
        } else if (recordingState.isTimeLapseVideoOn()) {
            DebugLog.write(Constants.NORMAL_TAG, "restart  time lapse recording");
            appMode = Constants.APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
            updateUiForMode();
            CaptureModeManager.getInstance().setMode(2);
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (blinkState) {
                        blinkState = false;
                        sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 1);
                    } else {
                        blinkState = true;
                        sendRecordingMessage(MESSAGE_UPDATE_RECORDING_STATE, 0);
                    }
                }
            };
            recordingHandler = new RecordingHandler();
            if (recordingTimer != null) {
                recordingTimer.cancel();
            }
            recordingTimer = new Timer(true);
            recordingTimer.schedule(task, 0, 1000);
        } else if (recordingState.isTimeLapseStillOn()) {
            DebugLog.write(Constants.NORMAL_TAG, "restart time lapse still");
            CaptureModeManager.getInstance().setMode(1);
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            appMode = Constants.APP_STATE_TIMELAPSE_STILL_CAPTURE;
            updateUiForMode();
        } else {
            // No recording is running: the stream restarts for the current preview state, and a
            // capture state here gets no stream change.
            if (appMode == Constants.APP_STATE_VIDEO_PREVIEW) {
                DebugLog.write(Constants.NORMAL_TAG, "curMode == APP_STATE_VIDEO_PREVIEW");
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                DebugLog.write(Constants.NORMAL_TAG, "curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO");
                CaptureModeManager.getInstance().setMode(2);
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (appMode == Constants.APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                DebugLog.write(Constants.NORMAL_TAG, "curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL");
                CaptureModeManager.getInstance().setMode(1);
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            } else if (appMode == Constants.APP_STATE_STILL_PREVIEW) {
                DebugLog.write(Constants.NORMAL_TAG, "curMode == ICH_STILL_PREVIEW_MODE");
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
        }
        previewView.startRendering();
        // Registered on every start and unregistered in onStop.
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiReceiver = new WifiSignalReceiver();
        // From API 26 the three-argument registerReceiver is used with RECEIVER_EXPORTED; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(wifiReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, filter);
        }
        // Re-adds the events and the listener that the playback button removes before leaving.
        eventRegistry.addCustomEvent(17);
        eventRegistry.addCustomEvent(36);
        eventRegistry.addCustomEvent(34);
        eventRegistry.addCustomEvent(33);
        eventRegistry.addCustomEvent(82);
        eventRegistry.addCustomEvent(35);
        eventRegistry.addCustomEvent(1);
        eventRegistry.addCustomEvent(74);
        eventRegistry.addCustomEvent(81);
        eventRegistry.addEventListener(20481);
        // The capability is read on every start; all zoom panel code checks this flag.
        panelEnabled = cameraState.hasFunction(20502);
    }

    /**
     * Unregisters the Wi-Fi receiver and clears the field, which onStart fills again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
        Log.e("main_trace", "---------onStop ---");
        DebugLog.write(Constants.NORMAL_TAG, "onStop");
    }


    /**
     * Self-timer chooser. The checked item comes from delayIndex, and a choice sets delayIndex,
     * delayMs and the delay text, then closes the dialog: index 2 gives 5000 ms and the text 5s,
     * index 0 gives 0 and OFF, and any index above 2 gives 10000.
     */
    public void showSingleAlertDialog(View v) {
        final String items[] = {"OFF", "3s", "5s", "10s"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_item_name_capture_delay);
        builder.setSingleChoiceItems(items, delayIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delayIndex = which;
                if (which == 0) {
                    delayMs = 0;
                    delayValueText.setText("OFF");
                } else if (which == 1) {
                    delayMs = 3000;
                    delayValueText.setText(delayMs / 1000 + "s");
                } else if (which == 2) {
                    delayMs = 5000;
                    delayValueText.setText(delayMs / 1000 + "s");
                } else {
                    delayMs = 10000;
                    delayValueText.setText(delayMs / 1000 + "s");
                }
                singleChoiceDialog.dismiss();
            }
        });
        this.singleChoiceDialog = builder.create();
        this.singleChoiceDialog.show();
    }

    /**
     * Inverse of the dialog mapping: 3000, 5000 and 10000 give 1, 2 and 3; 0 and any other value
     * give 0.
     */
    private int delayToIndex(int delayMs) {
        int result = 0;
        if (delayMs == 3000) {
            result = 1;
        } else if (delayMs == 5000) {
            result = 2;
        } else if (delayMs == 10000) {
            result = 3;
        }
        return result;
    }


    /**
     * Daemon polling thread that hides the controls after a stretch without overlay taps. It wakes
     * about once a second, and when the last activity is older than the timeout it asks
     * hideHandler to hide the controls and restarts the clock, so with no taps the hide request
     * repeats every timeout period. It loops until the activity is destroyed.
     */
    private class IdleHideThread extends Thread {
        private long lastActivity;
        private final long timeoutMs;

        public IdleHideThread(int timeoutSeconds) {
            // timeoutSeconds 5 gives 5000 ms; as a daemon the thread does not keep the process
            // alive.
            this.timeoutMs = timeoutSeconds * 1000;
            setDaemon(true);
        }

        /**
         * Called by the overlay tap to restart the idle clock.
         */
        public synchronized void resetIdleTimer() {
            this.lastActivity = System.currentTimeMillis();
        }

        @Override
        public void run() {
            this.lastActivity = System.currentTimeMillis();
            do {
                // With the last tap at t = 0 and a 5000 ms timeout, a check at exactly 5 s fails
                // because 5000 is not below 5000, so the hide fires at the first check after that,
                // between 5 and 6 s after the tap.
                if (this.lastActivity + this.timeoutMs < System.currentTimeMillis()) {
                    hideHandler.sendHideMessage();
                    this.lastActivity = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (!isDestroyed());
        }
    }

    /**
     * Static handler holding the activity through a WeakReference, so a pending hide message does
     * not keep a finished activity alive; a message that arrives after the activity is collected
     * is dropped.
     */
    private static class HideHandler extends Handler {
        private final int hideWhat;
        private WeakReference<Main> activityRef;

        public HideHandler(Main activity) {
            // The hide code takes the value of MESSAGE_FINISH, but messages obtained here target
            // only this handler, so MainHandler never receives them.
            this.hideWhat = MESSAGE_FINISH;
            activityRef = new WeakReference<>(activity);
        }

        public void sendHideMessage() {
            Log.d("HIDE_LOG", "send hide message");
            obtainMessage(hideWhat).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            Main activity = activityRef.get();
            if (activity != null && msg.what == MESSAGE_FINISH) {
                activity.hideControls();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on a zoomHideTimer thread and only posts MESSAGE_HIDE_ZOOMBAR, so the panel is hidden
     * on the UI thread.
     */
    private class ZoomHoldTask extends TimerTask {
        @Override
        public void run() {
            sendMainMessage(MESSAGE_HIDE_ZOOMBAR);
        }
    }
}
