/*
 * Drives the control screen for a Wi-Fi camera. It keeps a live preview running and switches the
 * camera between still, video and time-lapse preview streams. It starts and stops photo capture,
 * video recording and time-lapse, and shows battery, signal, zoom and storage status. The integer
 * currentMode holds one of the eight APP_STATE values; most button handlers and camera-event cases
 * read it before acting and update it afterwards. Stream changes follow one order: stop rendering,
 * stop the media stream, start the stream in the new preview mode through changeCameraMode, then
 * start rendering. Camera event codes and results from timers, worker tasks and settings popups
 * are handled as message codes in MainMessageHandler, so their view changes run on the main
 * thread, and leaving the screen runs sessionDestroyTask on a timer thread before a final message
 * finishes the activity.
 */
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

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.CommonDialog;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.camera.MediaUtils;
import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.CameraWifiHelper;
import control.CommandSender;
import control.ModeState;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;
import control.CaptureTask;
import control.DeviceManager;
import control.ModePopup;
import control.ZoomTask;
import app.flow.CaptureModeManager;
import com.dravivia.icam.sportdv.app.common.DebugLog;
import app.flow.PreferenceSync;
import app.flow.TimeFormat;
import app.media.FilterInfo;
import com.dravivia.icam.sportdv.app.session.AppSession;
import session.EventRegistry;
import app.state.SharedIntDefaults;
import app.state.SharedIntValues;

/**
 * Views are bound in onCreate before initStatus runs, because initStatus already touches
 * modeSwitchButton, zoomBar, batteryIcon, timelapseButton and previewView. mainHandler must also
 * exist by then, since the EventRegistry is built around it. The blink, recording and zoom-hide
 * timer tasks and the idle thread change views only by posting to mainHandler, timeHandler or
 * hideHandler.
 */
public class MainForH9NoLiveActivity extends FragmentActivity {
    private ImageView stillModeIcon;
    private ElapsedTimeUpdater elapsedTimeUpdater;
    private ImageView captureIndicator;
    private TextView recordingHint;
    /**
     * Delay in milliseconds before a ControlsHideTask fires on zoomHideTimer. Its message hides
     * the zoom panel, so the panel disappears 5 s after the last zoom action or preview tap.
     */
    private static int controlHideDelay = 5000;
    /**
     * Zoom ratios are handled in tenths: the UI shows rate / 10.0F, so 10 displays as "x1.0" and
     * 25 as "x2.5". This value is the zoom bar's minimum and the floor at which the zoom-out
     * button stops sending commands.
     */
    private static int minZoomRate = 10;
    private WifiSignalReceiver wifiReceiver;
    private Button timelapseButton;
    private RelativeLayout rootLayout;
    private LinearLayout controlBar;
    private LinearLayout secondaryBar;

    /**
     * Maps a local key to a SoundPool sample id: onCreate stores key 1 for the beep sample and key
     * 2 for beep_down. Key 1 is played on still capture and on time-lapse still start, and key 2
     * on preview mode switches. get() is unboxed for play(), so a missing key would throw a
     * NullPointerException.
     */
    HashMap<Integer, Integer> soundIds = new HashMap();
    /**
     * Phase of the once-a-second blink. Each tick flips it and sends message 2 to timeHandler,
     * with arg1 1 when it was true and 0 when it was false. RecordingTimeHandler turns that into
     * the normal or pressed capture-button image.
     */
    private boolean blinkState = false;
    /**
     * Set once the playback activity has been started; while it is true, the playback click
     * returns at once. onStart and onResume clear it when this screen comes back.
     */
    protected boolean intentLock = false;
    private TextView countdownText;
    private TextView captureTimeText;

    /**
     * Toasts are kept in fields and reused. The first use creates one; later uses change its text
     * and duration and show it again, so repeated clicks refresh one toast instead of queuing
     * many.
     */
    private Toast fullToast = null;

    private Toast warningToast = null;
    private Toast zoomToast = null;
    private Toast timelapseToast = null;

    /**
     * Time of the last accepted capture click, in epoch milliseconds; clicks less than 1000 ms
     * after it are dropped. onStart and onResume reset it to 0 so the first click after returning
     * passes.
     */
    private long lastCaptureTime = 0;
    /**
     * Click guard shared by the button handlers. A handler that honours it returns when it is
     * false, clears it while working and sets it again before leaving. onStart and onResume set it
     * back to true.
     */
    private boolean buttonsEnabled = true;

    /**
     * Camera property reads and writes: mode and property support, zoom ratio, battery, SD card
     * presence, remaining capacity, capture delay and video size.
     */
    public  CameraApi cameraSettings = new CameraApi();
    /**
     * Sends the movie-record, time-lapse and zoom-step commands. Each start or stop returns a
     * boolean that the click handlers use to roll currentMode back on failure.
     */
    private  CameraWifiHelper timelapseController = new CameraWifiHelper();
    /**
     * Shared singleton supplying the labels and icon resources shown here, such as remaining photo
     * or video text, size labels, and the EV and delay icons.
     */
    private  AppSession uiResources = AppSession.getInstance();
    /**
     * Asked in onStart and onRestoreInstanceState whether the camera is already recording a movie
     * or running a time-lapse, so the screen can resume in the matching capture state.
     */
    private  ModeState cameraState = new ModeState();
    /**
     * Starts and stops the camera media stream; changeCameraMode and stopMediaStream wrap it with
     * up to three attempts.
     */
    private  PreviewStream previewStream = new PreviewStream();

    /**
     * Set to TRUE in initStatus when the camera reports property 55280 and supportsValue(1)
     * returns true.
     */
    private Boolean shutterPending = Boolean.FALSE;
    /**
     * Seconds counted by recordingTimer during video capture, starting from the value passed to
     * startRecordingTimer. It is saved and restored with the instance state and zeroed on
     * EVENT_FILE_ADDED during time-lapse still capture.
     */
    private int lapseTime = 0;
    /**
     * Cleared by startStillCapture; while it is false, onRestoreInstanceState ignores the saved
     * bundle.
     */
    private boolean restoreEnabled = true;
    /**
     * Self-timer delay chosen in the delay dialog: 0, 3000, 5000 or 10000 ms. Values above 1000
     * make a still capture start with a countdown instead of at once.
     */
    private int delayMillis = 0;
    /**
     * Index 0 to 3 into the delay dialog's options. The dialog keeps it in step with delayMillis,
     * and delayToIndex does so on restore.
     */
    private int delayOptionIndex = 0;

    int pendingCounter = 0;
    /**
     * Read in onStart from property 20502. It gates each place in this class that would show the
     * zoom panel, and the zoom sync in refreshModeUi.
     */
    private boolean zoomSupported = false;
    /**
     * Seconds shown in captureTimeText while recording. ElapsedTimeUpdater advances it, and it is
     * zeroed when recording stops or the activity is destroyed.
     */
    private int elapsedSeconds = 0;
    /**
     * Daemon timer driving lapseTime in video capture. startRecordingTimer replaces it, and it is
     * cancelled when recording stops.
     */
    private Timer recordingTimer;
    /**
     * Timer driving the once-a-second blink of the capture button during recording. Each place
     * that starts a blink cancels the previous timer first, so one blink task runs at a time.
     */
    private Timer blinkTimer;
    /**
     * Receives the blink ticks (message 2). It is recreated in onStart on the main thread, so its
     * messages are handled there.
     */
    private Handler timeHandler;

    private Button resolutionButton;

    private TextView remainingTimeText;
    private ImageView timelapseIndicator;
    private ImageView exposureIcon;

    private TextView zoomText;

    private RelativeLayout zoomPanel;

    private ImageView delayCaptureIcon;
    private TextView delayText;
    private ImageView batteryIcon;

    /**
     * Main-thread handler for internal messages, camera event codes and popup results. It is
     * created in onCreate before initStatus, which passes it to EventRegistry, and before any
     * timer can post to it.
     */
    private MainMessageHandler mainHandler;

    /**
     * Carries hide requests from the idle thread back to the main thread. Its Handler is bound to
     * the looper of the thread that constructs the activity.
     */
    private HideHandler hideHandler = new HideHandler(this);

    /**
     * Started only when the activity is created in landscape; the root click also resets its idle
     * clock only in landscape.
     */
    private IdleTimeoutThread idleThread;

    private SoundPool soundPool;
    private MediaPlayer timerSound;

    /**
     * Single-thread executor, so submitted CaptureTasks run one after another off the main thread;
     * it is shut down in onDestroy.
     */
    private ExecutorService executor;
    private Future<Object> captureTask;
    private RelativeLayout timelapseHintLayout;
    private RelativeLayout menuPanel;
    private ModePopup settingsPanel;
    private ListView settingsList;

    private GlobalApp app;
    private ImageButton modeSwitchButton, playbackButton, backButton, captureButton, setupButton;
    private ImageView delayButton, wifiSignalIcon;
    private Preview previewView;
    private ImageButton zoomOutButton;
    private ImageButton zoomInButton;
    private ZoomBar zoomBar;
    private RelativeLayout bottomBarLayout;
    private RelativeLayout topBarLayout;

    /**
     * Pending zoom-panel hide. Zoom actions and preview taps cancel it and, unless refused during
     * a still capture, schedule a fresh 5 s one.
     */
    private Timer zoomHideTimer;
    /**
     * Last known zoom ratio in tenths. It is taken from the camera after each zoom step or from
     * MESSAGE_ZOOM_COMPLETED, and the zoom buttons compare it with the limits before sending a
     * command.
     */
    private int lastZoomRate;

    /**
     * Registration of camera event codes: they are added in onStart and removed before the
     * playback screen opens.
     */
    private EventRegistry eventRegistry;
    /**
     * Current screen state, one of the APP_STATE constants, saved as "currentMode" in the instance
     * state.
     */
    private int currentMode;
    private ProgressDialog zoomProgressDialog;

    /**
     * Single slot for the low-battery and SD-full alerts. Showing either one dismisses whatever
     * dialog is in the slot first, so the two don't stack.
     */
    private AlertDialog activeDialog;
    /**
     * Delay-choice dialog, kept so the item click can dismiss it.
     */
    private AlertDialog modeDialog;

    /**
     * Daemon timer used to run sessionDestroyTask off the main thread. A TimerTask can be
     * scheduled only once, so the task serves one exit.
     */
    private Timer sessionTimer = new Timer(true);
    private DeviceManager cameraSession;
    private ProgressDialog sessionProgressDialog;

    /**
     * Stops the SD-full alert from repeating: showSdCardFullAlert sets it and onStart clears it.
     * Explicit capture checks clear it first, so a click gets the alert even after an event
     * already showed one.
     */
    private boolean sdCardAlertShown;

    /**
     * Exit sequence run on sessionTimer's thread. It stops rendering and the media stream, tries
     * to destroy the camera session and closes the debug log. It then posts MSG_SESSION_DESTROY,
     * so the progress dialog is dismissed and finish() runs on the main thread.
     */
    private TimerTask sessionDestroyTask = new TimerTask() {
        public void run() {
            previewView.stopRendering();
            stopMediaStream();
            boolean bDone = false;
            int tryNum = 10;
            // Up to 10 attempts, each followed by a 200 ms sleep, so a session that never reports
            // success costs about 2 s; the sleep also runs after a successful attempt. An
            // interrupt leaves the loop early, but the log is still closed and the finish message
            // still sent.
            while (!bDone && tryNum > 0) {
                try {
                    bDone = CameraConnector.destroySession();
                    tryNum--;
                    Thread.sleep(200);
                    Log.d("bluefox", "SDKSession.destroySession retry: " + tryNum);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            DebugLog.close();
            sendMainMessage(MSG_SESSION_DESTROY);
        }
    };

    /**
     * The preview states mean the stream is live and nothing is being taken. The capture states
     * mean a photo, recording or time-lapse is in progress, and most buttons then refuse with a
     * toast. Preview/capture pairs: still 1/2, video 3/4, time-lapse video 7/5, time-lapse still
     * 8/6.
     */
    private static final int APP_STATE_STILL_PREVIEW = 1;
    private static final int APP_STATE_STILL_CAPTURE = 2;
    private static final int APP_STATE_VIDEO_PREVIEW = 3;
    private static final int APP_STATE_VIDEO_CAPTURE = 4;
    private static final int APP_STATE_TIMELAPSE_VIDEO_CAPTURE = 5;
    private static final int APP_STATE_TIMELAPSE_STILL_CAPTURE = 6;
    private static final int APP_STATE_TIMELAPSE_PREVIEW_VIDEO = 7;
    private static final int APP_STATE_TIMELAPSE_PREVIEW_STILL = 8;

    /**
     * All message codes below go through MainMessageHandler's single switch, so each value must
     * differ from the others. The blink tick uses code 2 on the separate timeHandler.
     */
    private static final int MSG_SESSION_DESTROY = 1;
    private static final int MSG_HIDE_CONTROLS_DELAY = 3;
    private static final int MSG_UPDATE_RECORDING_TIME = 4;

    private static final int MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE = 8207;
    private static final int MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE = 8208;

    private static final int MESSAGE_UPDATE_UI_RESOLUTION = 8199;
    private static final int MESSAGE_UPDATE_VIDEO_UI_RESOLUTION = 8200;

    private static final int MESSAGE_UPDATE_STILL_ICON = 8211;

    /**
     * Countdown tick. The COUNT_TIME case resends itself with the literal 331122, which equals
     * this value, so the two must change together.
     */
    private static final int COUNT_TIME = 331122;

    private static final int MESSAGE_UPDATE_DELAY_ICON = 8197;
    private static final int MESSAGE_UPDATE_CAPTURE_INDICATOR = 8212;

    private  static final int MESSAGE_ZOOM_COMPLETED = 8209;

    /**
     * 4099 and 4103 are 0x1003 and 0x1007, inside the same 0x100x range as the camera event codes
     * below.
     */
    private static final int EVENT_VIDEO_OFF = 4099;
    private static final int EVENT_VIDEO_ON = 4103;

    private static final int MESSAGE_UPDATE_VIDEO_SIZE = 16392;

    private static final int EVENT_CONNECTION_FAILURE = 0x1008;
    private static final int EVENT_BATTERY_ELETRIC_CHANGED = 0x1001;
    private static final int EVENT_SD_CARD_FULL = 0x1002;

    private static final int EVENT_CAPTURE_COMPLETED = 0x1004;
    private static final int EVENT_FILE_ADDED = 0x1006;
    private static final int EVENT_CAPTURE_START = 0x1005;
    private static final int EVENT_TIME_LAPSE_STOP = 0x1009;
    private TextView frameCounterText;

    private static final int MSG_START_RECORDING_TIMER = 4107;

    private static final int UPDATE_UI_CAPTURE_DELAY = 8201;

    /**
     * Blink ticks, counted once a second while recording and shown through TimeFormat in
     * frameCounterText. setPreviewVisible resets it, and so does stopping a video recording.
     */
    int frameCount = 0;

    /**
     * Switches the live stream to the given preview mode. It stops the preview's stream thread,
     * tries startMediaStream up to three times with a fresh MJPG parameter object, waits 200 ms,
     * and restarts the stream thread only if stopStreamThread had returned true. It blocks its
     * calling thread, often the main thread, for at least 200 ms plus the start attempts. Callers
     * stop rendering and the old stream first and start rendering afterwards.
     */
    private boolean changeCameraMode(ICatchPreviewMode mode) {
        int count = 0;
        boolean ret = false;

        boolean playback = previewView.stopStreamThread();
        DebugLog.log("[Normal] -- " + "Main: " , "changeCameraMode previewMode =" + mode);
        ICatchMJPGStreamParam mjpgParam = new ICatchMJPGStreamParam();
        // Stops at the first success: results false, false, true mean three calls and a return of
        // true; three failures return false.
        while (!ret && count < 3) {
            DebugLog.log("[Normal] -- " + "Main: " , "begin start media stream");
            ret = previewStream.startMediaStream(mjpgParam, mode);
            DebugLog.log("[Normal] -- " + "Main: " , "end  start media stream ret = " + ret);
            count++;
        }
        // Pause between opening the stream and restarting the stream thread; an interrupt only
        // skips the rest of the wait.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (playback) {
            previewView.startStreamThread();
        }
        DebugLog.log("[Normal] -- " + "Main: " , "end  changeCameraMode ret = " + ret);
        return ret;

    }
    /**
     * Target of the idle timeout. It hides the control and secondary bars and the zoom panel when
     * the control bar is showing. During video capture it also hides the playback, mode and setup
     * buttons and the bottom bar, and swaps the top bar background.
     */
    private void hideControls() {
        Log.d("MAPLELOG", "receive hide message.");
        if(controlBar.getVisibility() == View.VISIBLE) {
            Log.d("MAPLELOG", "control button is visible, so hide it.");
            controlBar.setVisibility(View.GONE);
            secondaryBar.setVisibility(View.GONE);
            zoomPanel.setVisibility(View.GONE);
        }
        // Checked separately from the first test, so these extra views go even when the control
        // bar was already hidden.
        if(currentMode == APP_STATE_VIDEO_CAPTURE) {
            playbackButton.setVisibility(View.GONE);
            modeSwitchButton.setVisibility(View.GONE);
            setupButton.setVisibility(View.GONE);
            topBarLayout.setBackgroundResource(2131230948);
            bottomBarLayout.setVisibility(View.GONE);
            zoomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Static handler holding the activity through a WeakReference, so queued hide messages don't
     * keep a finished activity reachable. It acts on message 1 only, and only while the activity
     * still exists.
     */
    private static class HideHandler extends Handler {
        private final int HIDE_MAIN_MESSAGE_ID = 1;
        private WeakReference<MainForH9NoLiveActivity> activityRef;

        public HideHandler(MainForH9NoLiveActivity activity) {
            super();
            activityRef = new WeakReference<MainForH9NoLiveActivity>(activity);
        }

        /**
         * Called from IdleTimeoutThread's background thread; the message is handled on the thread
         * the handler was built on.
         */
        public void sendHideMessage() {
            Log.d("MAPLELOG", "send hide message");
            Message msg = obtainMessage(HIDE_MAIN_MESSAGE_ID);
            msg.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            MainForH9NoLiveActivity mainActivity = activityRef.get();
            if (mainActivity != null && msg.what == HIDE_MAIN_MESSAGE_ID) {
                mainActivity.hideControls();
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Keeps wifiSignalIcon in step with the phone's Wi-Fi signal. onStart builds it and registers
     * it for RSSI_CHANGED broadcasts, and onStop unregisters it. The constructor sets the icon
     * right away, so the icon is current before the first broadcast arrives.
     */
    private class WifiSignalReceiver extends BroadcastReceiver {

        private WifiManager wifiManager;

        @SuppressLint("WifiManagerLeak")
        public WifiSignalReceiver() {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            setSignalIcon();
        }

        private void setSignalIcon() {
            WifiInfo wInfo = wifiManager.getConnectionInfo();

            // With no BSSID there is no access point to measure, and the icon keeps its last
            // image.
            if (wInfo.getBSSID() != null) {
                // RSSI is mapped to 8 levels, 0 to 7, which pair up into four icons; for example,
                // level 5 selects ic_titlebar_wifi_3.
                int level = WifiManager.calculateSignalLevel(wInfo.getRssi(), 8);
                DebugLog.log("Main", "SS: " + level);
                switch (level) {
                    case 0:
                    case 1:
                        wifiSignalIcon.setImageResource(R.drawable.ic_titlebar_wifi_1);
                        break;
                    case 2:
                    case 3:
                        wifiSignalIcon.setImageResource(R.drawable.ic_titlebar_wifi_2);
                        break;
                    case 4:
                    case 5:
                        wifiSignalIcon.setImageResource(R.drawable.ic_titlebar_wifi_3);
                        break;
                    case 6:
                    case 7:
                        wifiSignalIcon.setImageResource(R.drawable.ic_titlebar_wifi_4);
                        break;
                    default:
                        break;
                }
            }

        }

        @Override
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
            setSignalIcon();
        }
    }

    /**
     * Daemon thread that checks once a second for user inactivity. When none has happened for
     * timeoutMs, it asks hideHandler to hide the controls and restarts the window, so hides repeat
     * every timeout while the user stays idle. The loop ends once the activity reports it is
     * destroyed.
     */
    private class IdleTimeoutThread extends Thread {
        private final long timeoutMs;
        private long lastActivityTime;

        public IdleTimeoutThread(int timeoutSeconds) {
            // Seconds to milliseconds: startIdleThread passes 5, giving 5000.
            timeoutMs = timeoutSeconds * 1000;
            setDaemon(true);
        }

        /**
         * Called by the root click on the main thread to restart the idle window from now.
         */
        public synchronized void resetIdleTime() {
            lastActivityTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            lastActivityTime = System.currentTimeMillis();
            while (!isDestroyed()) {
                // With a 5000 ms timeout and the last activity at time t, the first poll after t +
                // 5000 sends the hide. With 1 s polling, the hide lands between 5 and 6 s after t.
                if (lastActivityTime + timeoutMs < System.currentTimeMillis()) {
                    hideHandler.sendHideMessage();

                    lastActivityTime = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on a zoomHideTimer thread and only posts MSG_HIDE_CONTROLS_DELAY, whose case hides the
     * zoom panel on the main thread.
     */
    private class ControlsHideTask extends TimerTask {
        ControlsHideTask() {
        }

        public void run() {
            sendMainMessage(MSG_HIDE_CONTROLS_DELAY);
        }
    }

    /**
     * Main-thread dispatcher for internal messages, camera event codes, countdown ticks, and
     * results from ZoomTask, CaptureTask and the settings popups. Most camera events move
     * currentMode between a preview state and its capture state here.
     */
    private class MainMessageHandler extends Handler {
        private MainMessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by sessionDestroyTask once the session teardown is done: close the exit
                // spinner, then finish.
                case MSG_SESSION_DESTROY:
                    if ((sessionProgressDialog != null) && (sessionProgressDialog.isShowing())) {
                        sessionProgressDialog.dismiss();
                    }
                    finish();
                    break;

                // Starts the recording-seconds timer from 0; startRecordingTimer does nothing
                // unless currentMode is APP_STATE_VIDEO_CAPTURE.
                case MSG_START_RECORDING_TIMER:
                    Log.e("kestrel", "receive UIDisplayResource.secondsToHours");
                    startRecordingTimer(0);
                    break;

                // Delay-capture icon refresh: an iconRes of 0 means no icon, so the view is
                // hidden; any other value is shown.
                case MESSAGE_UPDATE_DELAY_ICON: {
                    int selectMode = uiResources.getDelayCaptureIconEntry().iconRes;
                    if (selectMode == 0) {
                        delayCaptureIcon.setVisibility(View.GONE);
                    } else {
                        delayCaptureIcon.setImageResource(selectMode);
                        delayCaptureIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case 8205:
                    // this message is received but needs no handling
                    break;

                // Video size applied from settings. msg.obj is the size string, such as "3840x2160
                // 30", stored in GlobalApp.serialNumber for the 4K and 2.7K record path and for
                // the resolution label. The video preview stream is reopened here, and rendering
                // starts on a new thread.
                case MESSAGE_UPDATE_VIDEO_SIZE: {
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            previewView.startRendering();
                        }
                    }).start();

                    GlobalApp.getInstance().serialNumber = (String) msg.obj;
                    // && binds tighter than ||, so the label is "4K" when the string is empty, is
                    // one of the four 3840x2160 values, or is none of the three 2704x1524 values.
                    // It is "2.7K" only for "2704x1524 15", "30" or "20". For example, "2704x1524
                    // 30" gives "2.7K" and "1920x1080 30" gives "4K".
                    String resolutionName = TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 10")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 15")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 30")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 25")
                            || !GlobalApp.getInstance().serialNumber.equals("2704x1524 15")
                            && !GlobalApp.getInstance().serialNumber.equals("2704x1524 30")
                            && !GlobalApp.getInstance().serialNumber.equals("2704x1524 20") ? "4K" : "2.7K";
                    remainingTimeText.setText(uiResources.getRemainingVideoText());
                    resolutionButton.setText(resolutionName);
                    Toast.makeText(MainForH9NoLiveActivity.this, R.string.all_settings_has_adjusted, Toast.LENGTH_SHORT).show();
                    break;
                }

                // Self-timer countdown: msg.obj holds the seconds left, shown as text, and the
                // message resends itself one second later with one less. With a 3 s delay the text
                // reads 3, 2, 1, 0; at 0 it is hidden and startStillCapture runs, about 3 s after
                // the click.
                case COUNT_TIME:
                    int count = ((Integer) msg.obj).intValue();
                    countdownText.setText(count + "");
                    if (count > 0) {
                        Message msg_a = obtainMessage();
                        msg_a.what = 331122;
                        msg_a.obj = (count - 1);
                        sendMessageDelayed(msg_a, 1000L);
                    } else {
                        countdownText.setVisibility(View.GONE);

                        startStillCapture();
                    }

                    break;

                // Posted by ControlsHideTask; it hides only the zoom panel and leaves the other
                // controls to the idle timeout.
                case MSG_HIDE_CONTROLS_DELAY:
                    zoomPanel.setVisibility(View.GONE);
                    break;

                // Sent every second by startRecordingTimer's task with lapseTime in arg1; this
                // case logs the value.
                case MSG_UPDATE_RECORDING_TIME:

                    Log.e("kestrel", "receive MESSAGE_UPDATE_RECORDING_TIME msg.arg1 =" + msg.arg1);

                    break;

                case MESSAGE_UPDATE_STILL_ICON:
                    if (cameraSettings.getStillIconState() == SharedIntValues.currentMode) {
                        stillModeIcon.setVisibility(View.GONE);
                    } else if (cameraSettings.getStillIconState() == SharedIntValues.defaultMode) {
                        int mode = currentMode;
                    }
                    break;

                case MESSAGE_UPDATE_CAPTURE_INDICATOR:
                    if (cameraSettings.getCaptureIndicatorState() == SharedIntDefaults.currentLevel) {
                        captureIndicator.setVisibility(View.GONE);
                    } else {
                        cameraSettings.getCaptureIndicatorState();
                        int value = SharedIntDefaults.defaultLevel;
                    }
                    break;

                // The power value in arg1 is only logged; updateBatteryIcon reads the level again
                // from the camera.
                case EVENT_BATTERY_ELETRIC_CHANGED:

                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_BATTERY_ELETRIC_CHANGED power =" + msg.arg1);

                    updateBatteryIcon();
                    break;

                // How the SD-full event is shown depends on the state. During recording it is a
                // toast; in video or time-lapse video preview it is the alert; in still or
                // time-lapse still preview it is the alert only when fewer than one image fits.
                // The alert appears once until sdCardAlertShown is cleared.
                case EVENT_SD_CARD_FULL:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_SD_CARD_FULL");

                    if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE)) {
                        Toast.makeText(MainForH9NoLiveActivity.this, R.string.toast_main_sdcard_full, Toast.LENGTH_SHORT).show();
                    } else if ((currentMode == APP_STATE_VIDEO_PREVIEW) || (currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO)) {
                        showSdCardFullAlert();
                    } else if (((currentMode == APP_STATE_STILL_PREVIEW) || (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL)) &&
                            (isPhotoCaptureForbidden())) {
                        showSdCardFullAlert();
                    }
                    break;

                // Video-off event received in a video capture state. It cancels the blink and
                // recording timers and the elapsed clock, sends stopMovieRecord, and returns to
                // APP_STATE_VIDEO_PREVIEW, also when the state was time-lapse video capture.
                case EVENT_VIDEO_OFF:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_VIDEO_OFF:curMode=" + currentMode);

                    if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE)) {
                        if (blinkTimer != null)
                            blinkTimer.cancel();
                        if (recordingTimer != null)
                            recordingTimer.cancel();
                        // elapsedTimeUpdater is posted to this same handler, so this drops its
                        // pending repost and stops the clock.
                        removeCallbacks(elapsedTimeUpdater);
                        elapsedSeconds = 0;
                        captureTimeText.setVisibility(View.GONE);
                        timelapseController.stopMovieRecord();
                        remainingTimeText.setText(uiResources.getRemainingVideoText());
                        captureButton.setImageResource(R.drawable.btn_capture_normal);
                        currentMode = APP_STATE_VIDEO_PREVIEW;
                    }
                    break;

                // For a single still, startStillCapture stopped rendering and the stream, disabled
                // the capture button and showed a progress dialog; this case undoes all of that
                // and returns to still preview. For time-lapse stills, only the button, the
                // remaining count and a toast are updated, and the state stays in capture.
                case EVENT_CAPTURE_COMPLETED:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_CAPTURE_COMPLETED:curMode=" + currentMode);
                    if (currentMode == APP_STATE_STILL_CAPTURE) {
                        Log.d("bluefox", "receive CAPTURE_COMPLETED");
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                        previewView.startRendering();
                        captureButton.setEnabled(true);
                        captureButton.setImageResource(R.drawable.btn_capture_normal);
                        remainingTimeText.setText(uiResources.getRemainingPhotoText());
                        currentMode = APP_STATE_STILL_PREVIEW;

                        Log.d("bluefox", "end CAPTURE_COMPLETED");
                        CommonDialog.hideProgressDialog();

                    } else if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        captureButton.setEnabled(true);
                        captureButton.setImageResource(R.drawable.btn_capture_normal);
                        remainingTimeText.setText(uiResources.getRemainingPhotoText());

                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(MainForH9NoLiveActivity.this, R.string.toast_main_timelapse_still_recording_done, Toast.LENGTH_SHORT);
                        } else {
                            timelapseToast.setText(R.string.toast_main_timelapse_still_recording_done);
                            timelapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();

                    }
                    break;

                // Only time-lapse still capture reacts, with the beep and a toast; in any other
                // state the method returns straight away.
                case EVENT_CAPTURE_START:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_CAPTURE_START:curMode=" + currentMode);

                    if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)
                    {
                        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(MainForH9NoLiveActivity.this, R.string.toast_main_timelapse_still_recording_start, Toast.LENGTH_SHORT);
                        } else {
                            timelapseToast.setText(R.string.toast_main_timelapse_still_recording_start);
                            timelapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                    } else
                        return;

                    break;

                // A file landing during time-lapse still capture restarts lapseTime from 0.
                case EVENT_FILE_ADDED:

                    DebugLog.log("[Normal] -- " + "Main: " , "EVENT_FILE_ADDED");
                    if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)
                    {
                        lapseTime = 0;
                    }
                    break;

                // Video-on event: moves the matching preview state to its capture state and starts
                // the button blink from now. It changes nothing in other states, such as when the
                // capture click has already set APP_STATE_VIDEO_CAPTURE.
                case EVENT_VIDEO_ON:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_VIDEO_ON:curMode =" + currentMode);
                    if (currentMode == APP_STATE_VIDEO_PREVIEW) {
                        currentMode = APP_STATE_VIDEO_CAPTURE;
                        // Blink task: flips blinkState each second and sends message 2 to
                        // timeHandler, with arg1 1 for the normal image and 0 for the pressed one.
                        TimerTask recordingTimerTask = new TimerTask() {
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    sendTimedMessage(2, 1);
                                } else {
                                    blinkState = true;
                                    sendTimedMessage(2, 0);
                                }
                            }
                        };
                        if (blinkTimer != null) {
                            blinkTimer.cancel();
                        }
                        // Daemon timer with the first tick immediately and then one every 1000 ms.
                        blinkTimer = new Timer(true);
                        blinkTimer.schedule(recordingTimerTask, 0L, 1000L);
                    } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {

                        currentMode = APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
                        TimerTask recordingTimerTask = new TimerTask() {
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    sendTimedMessage(2, 1);
                                } else {
                                    blinkState = true;
                                    sendTimedMessage(2, 0);
                                }
                            }
                        };
                        if (blinkTimer != null) {
                            blinkTimer.cancel();
                        }
                        blinkTimer = new Timer(true);
                        blinkTimer.schedule(recordingTimerTask, 0L, 1000L);
                    }
                    break;

                // Only rendering stops; currentMode and the controls stay as they are.
                case EVENT_CONNECTION_FAILURE:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_CONNECTION_FAILURE");
                    if (previewView != null) {
                        previewView.stopRendering();
                    }
                    Log.e("kestrel", "----------connect failuer :-----");
                    break;

                // Time-lapse stop event. In time-lapse video capture, the blink stops and the
                // state returns to time-lapse video preview; in time-lapse still capture, the
                // state returns to time-lapse still preview. Both paths also call stopTimeLapse.
                case EVENT_TIME_LAPSE_STOP:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive EVENT_TIME_LAPSE_STOP:curMode=" + currentMode);

                    if (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                        if (blinkTimer != null) {
                            blinkTimer.cancel();
                        }
                        timelapseController.stopTimeLapse();
                        remainingTimeText.setText(uiResources.getRemainingVideoText());
                        captureButton.setImageResource(R.drawable.btn_capture_normal);
                        currentMode = APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                    } else if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                        timelapseController.stopTimeLapse();
                        remainingTimeText.setText(uiResources.getRemainingPhotoText());
                        currentMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;
                    }
                    break;

                // Still size applied from the resolution dialog: refresh the remaining count and
                // size label, and restart rendering, which the resolution click stopped.
                case MESSAGE_UPDATE_UI_RESOLUTION:
                    remainingTimeText.setText(uiResources.getRemainingPhotoText());
                    resolutionButton.setText(uiResources.getImageSizeEntry().label);
                    previewView.startRendering();
                    Toast.makeText(MainForH9NoLiveActivity.this, R.string.all_settings_has_adjusted, Toast.LENGTH_SHORT).show();
                    break;

                // Video size applied from the resolution dialog. The click stopped both rendering
                // and the stream, so the stream is reopened in video preview mode and rendering
                // restarts on a new thread.
                case MESSAGE_UPDATE_VIDEO_UI_RESOLUTION:
                    remainingTimeText.setText(uiResources.getRemainingVideoText());
                    String resolutionName = uiResources.getVideoSizeEntry().label;
                    resolutionButton.setText(resolutionName);
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            previewView.startRendering();
                        }
                    }).start();

                    Toast.makeText(MainForH9NoLiveActivity.this, R.string.all_settings_has_adjusted, Toast.LENGTH_SHORT).show();
                    break;

                // Delay-capture setting applied; the icon is refreshed only when the camera
                // reports property 20504.
                case UPDATE_UI_CAPTURE_DELAY:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive MESSAGE_UPDATE_UI_CAPTURE_DELAY");

                    if (cameraSettings.hasProperty(20504)) {
                        delayCaptureIcon.setImageResource(uiResources.getDelayCaptureIconEntry().iconRes);
                    }
                    Toast.makeText(MainForH9NoLiveActivity.this, R.string.all_settings_has_adjusted, Toast.LENGTH_SHORT).show();
                    break;

                // Time-lapse still chosen from the settings menu. If rendering can't be stopped,
                // the handler returns with the state unchanged. Otherwise the state is set, then
                // the stream is stopped, reopened in still preview mode and rendered again.
                case MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE:

                    DebugLog.log("[Normal] -- " + "Main: " , "receive MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE");
                    if (!previewView.stopRendering()) {
                        return;
                    }

                    currentMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;

                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    previewView.startRendering();

                    captureButton.setImageResource(R.drawable.btn_capture_normal);
                    break;

                // Same steps as the time-lapse still case, but the stream is reopened in video
                // preview mode.
                case MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE:

                    DebugLog.log("[Normal] -- " + "Main: " , "receive MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE");
                    if (!previewView.stopRendering()) {
                        return;
                    }

                    currentMode = APP_STATE_TIMELAPSE_PREVIEW_VIDEO;

                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    previewView.startRendering();

                    captureButton.setImageResource(R.drawable.btn_capture_normal);
                    break;

                // ZoomTask's result: arg1 is the final ratio in tenths, so 25 shows "x2.5" and
                // moves the bar there. The spinner from onStopTrackingTouch is dismissed, and a
                // fresh 5 s hide timer is scheduled.
                case MESSAGE_ZOOM_COMPLETED:
                    DebugLog.log("[Normal] -- " + "Main: " , "receive MESSAGE_ZOOM_COMPLETED");
                    if (zoomProgressDialog != null) {
                        zoomProgressDialog.dismiss();
                    }
                    lastZoomRate = msg.arg1;
                    Log.d("bluefox", "------------lastZoomRate =" + lastZoomRate);
                    Log.d("bluefox", "------------msg.arg2 =" + msg.arg2);

                    zoomBar.setProgress(lastZoomRate);
                    zoomText.setText("x" + lastZoomRate / 10.0F);
                    if (zoomHideTimer != null) {
                        zoomHideTimer.cancel();
                    }
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ControlsHideTask(), controlHideDelay);
                    break;

                // Unlisted codes go to Handler's default handling.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * One-time setup run from onCreate after the views and mainHandler exist. It registers the
     * activity with ExitApp, creates the capture executor and timeHandler, picks the starting
     * state from the camera's mode support, and syncs the zoom bar and battery icon. It then
     * builds EventRegistry and DeviceManager, derives app.firmwareVersion and the
     * "recognitionType" preference from the SSID, and starts DeviceManager. Last, it hands
     * DeviceManager's handler to the preview, runs a preference sync and sends command 132.
     */
    private void initStatus() {
        DebugLog.log("[Normal] -- " + "Main: " , "initStatus");

        sdCardAlertShown = false;
        ExitApp.getInstance().addActivity(this);
        executor = Executors.newSingleThreadExecutor();
        timeHandler = new RecordingTimeHandler();

        app = GlobalApp.getInstance();
        app.setAppContext(getApplicationContext());

        app.setCurrentActivity(MainForH9NoLiveActivity.this);
        // Cameras without video support start in still preview with the mode button hidden; others
        // start in video preview.
        boolean allow_video = cameraSettings.isModeSupported(ICatchMode.ICH_MODE_VIDEO);
        if (!allow_video) {
            modeSwitchButton.setVisibility(View.GONE);
            currentMode = APP_STATE_STILL_PREVIEW;
        } else {
            currentMode = APP_STATE_VIDEO_PREVIEW;
        }

        zoomPanel.setVisibility(View.GONE);


        // The zoom bar spans minZoomRate (10) to the camera's maximum, in tenths, and starts at
        // the camera's current ratio.
        zoomBar.setMinValue(minZoomRate);
        zoomBar.setMax(cameraSettings.getMaxZoomRatio());

        if (cameraSettings != null) {
            lastZoomRate = cameraSettings.getCurrentZoomRatio();
        }

        zoomBar.setProgress(lastZoomRate);
        Log.d("bluefox", "first get lastZoomRate = " + lastZoomRate);
        Log.d("bluefox", "first get zoomBar.getZoomProgress = " + zoomBar.getZoomProgress());

        updateBatteryIcon();

        // The time-lapse button is hidden when the camera lacks time-lapse mode.
        boolean allow_timelapse = cameraSettings.isModeSupported(ICatchMode.ICH_MODE_TIMELAPSE);

        if (!allow_timelapse) {
            timelapseButton.setVisibility(View.GONE);
        }

        if (cameraSettings.hasProperty(54805)) {
            cameraSettings.getStillIconState();
            int value = SharedIntValues.defaultMode;
        }

        if (cameraSettings.hasProperty(54804)) {
            cameraSettings.getCaptureIndicatorState();
            int value = SharedIntDefaults.defaultLevel;
        }

        // Built around mainHandler; the event codes themselves are added in onStart.
        eventRegistry = new EventRegistry(mainHandler);

        cameraSession = new DeviceManager();
        cameraSession.init();
		// When the value starts and ends with a double quote, replace removes every quote in it,
		// so "\"Cam_01\"" becomes Cam_01; unquoted values pass through. The result is stored
		// through app.setIpAddress as it stands.
		String videoSize = cameraSession.getWifiSsid();
		if(videoSize.startsWith("\"") && videoSize.endsWith("\"")){
			videoSize = videoSize.replace("\"", "");
		}
        app.setIpAddress(videoSize);
        // Path built from that value: Cam_01 gives /DCIM/WIT/EziCam/Cam_01/, which is stored in
        // app.firmwareVersion and logged.
        app.firmwareVersion = "/DCIM/WIT/EziCam/" + app.getIpAddress() + "/";
        Log.i("kestrel","download_path: "+app.firmwareVersion);
        // The SSID is matched against GlobalApp's rules. A match stores its type, parsed as an
        // int, under "recognitionType"; no match stores -1. A non-numeric type would make parseInt
        // throw NumberFormatException.
        FilterInfo filterInfo = GlobalApp.getInstance().findMatchingRule(videoSize);
        if(null != filterInfo){
	        PreferencesUtils.saveValue(MainForH9NoLiveActivity.this, "recognitionType", Integer.parseInt(filterInfo.getmType()));
        }else{
			PreferencesUtils.saveValue(MainForH9NoLiveActivity.this, "recognitionType", -1);
        }
        // Started before its handler is read and handed to the preview view.
        cameraSession.start();
		previewView.setHandler(cameraSession.handler);
		
        (new PreferenceSync()).sync();
        // Sets shutterPending when the camera reports property 55280 and accepts value 1.
        if (cameraSettings.hasProperty(55280) && cameraSettings.supportsValue(1)) {
            shutterPending = Boolean.TRUE;
        }

        CommandSender commandSender = new CommandSender();
        commandSender.send(132);

        // The SD-card flag starts false; onCreate then asks the camera directly through
        // isSdCardExist.
        GlobalApp.getInstance().setHasSdCard(false);
        DebugLog.log("[Normal] -- " + "Main: " , "end initStatus");
    }

    /**
     * Repaints the controls for currentMode without touching the stream: capture-button image,
     * mode and time-lapse button images, delay text and icon, remaining count, resolution label,
     * EV icon and the time-lapse indicator. Property checks skip any field the camera doesn't
     * report. It is called after mode switches, from onResume and onStart, and when the settings
     * menu closes.
     */
    private void refreshModeUi() {
        String resolutionInfo;
        String resolutionInfo1;
        // Zoom sync runs only when onStart found zoom support; the text shows the current ratio in
        // tenths, so 15 appears as "x1.5".
        if (zoomSupported) {
            zoomBar.setMinValue(minZoomRate);
            zoomBar.setMax(cameraSettings.getMaxZoomRatio());
            if (cameraSettings != null) {
                lastZoomRate = cameraSettings.getCurrentZoomRatio();

            }
            zoomBar.setProgress(lastZoomRate);
            if (cameraSettings != null) {
                zoomText.setText("x" + cameraSettings.getCurrentZoomRatio() / 10.0F);

            }

        }

        if (currentMode == APP_STATE_STILL_PREVIEW) {

            captureButton.setImageResource(R.drawable.btn_capture_normal);
            modeSwitchButton.setImageResource(R.drawable.btn_video);
            timelapseButton.setBackgroundResource(2131231843);
            timelapseHintLayout.setVisibility(View.VISIBLE);

            delayText.setVisibility(View.VISIBLE);
            // delayMillis 0 shows "OFF"; other values show whole seconds, so 5000 shows "5s".
            if (delayMillis == 0) {
                delayText.setText("OFF");
            } else {
                delayText.setText(delayMillis / 1000 + "s");
            }

            if (cameraSettings.hasProperty(20498)) {
                Log.d("bluefox", "delay_capture_txt =" + uiResources.getCaptureDelayEntry().label);
            }

            if (cameraSettings.hasProperty(20483)) {
                remainingTimeText.setText(uiResources.getRemainingPhotoText());
                resolutionInfo = uiResources.getImageSizeEntry().label;
                resolutionButton.setText(resolutionInfo);
            }

            if (cameraSettings.hasProperty(20504)) {
                int selectMode = uiResources.getDelayCaptureIconEntry().iconRes;
                if (selectMode == 0) {
                    delayCaptureIcon.setVisibility(View.GONE);
                } else {
                    delayCaptureIcon.setVisibility(View.VISIBLE);
                    delayCaptureIcon.setImageResource(selectMode);
                }
            }

            if (cameraSettings.hasProperty(20485)) {
                int selectMode = uiResources.getEvEntry().iconRes;
                exposureIcon.setImageResource(selectMode);
            }

            timelapseIndicator.setVisibility(View.GONE);
            stillModeIcon.setVisibility(View.GONE);

        } else if ((currentMode == APP_STATE_VIDEO_PREVIEW) || (currentMode == APP_STATE_VIDEO_CAPTURE)) {
            captureButton.setImageResource(R.drawable.btn_capture_normal);
            modeSwitchButton.setImageResource(R.drawable.btn_still);
            timelapseButton.setBackgroundResource(2131231843);
            timelapseHintLayout.setVisibility(View.GONE);
            delayText.setVisibility(View.GONE);
            delayCaptureIcon.setVisibility(View.GONE);
            remainingTimeText.setVisibility(View.VISIBLE);

            // With a stored size string, the label comes from it: a string containing "2704x1524"
            // gives "2.7K", anything else gives "4K". With an empty string, as after onCreate
            // clears it, the label comes from uiResources.
            if (cameraSettings.hasProperty(54789)) {
                remainingTimeText.setText(uiResources.getRemainingVideoText());
                if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)) {
                    if (GlobalApp.getInstance().serialNumber.contains("2704x1524"))
                        resolutionInfo1 = "2.7K";
                    else if (GlobalApp.getInstance().serialNumber.contains("3840x2160"))
                        resolutionInfo1 = "4K";
                    else
                        resolutionInfo1 = "4K";
                    resolutionButton.setText(resolutionInfo1);
                } else {
                    resolutionInfo1 = uiResources.getVideoSizeEntry().label;
                    resolutionButton.setText(resolutionInfo1);
                }
            }

            if (cameraSettings.hasProperty(20485)) {
                int selectMode = uiResources.getEvEntry().iconRes;
                exposureIcon.setImageResource(selectMode);
            }

            if (cameraSettings.hasProperty(54805)) {
                cameraSettings.getStillIconState();
                int value = SharedIntValues.defaultMode;
            }

            timelapseIndicator.setVisibility(View.GONE);

        } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
            captureButton.setImageResource(R.drawable.btn_capture_normal);
            timelapseButton.setBackgroundResource(2131231844);
            timelapseHintLayout.setVisibility(View.GONE);

            delayText.setVisibility(View.GONE);
            delayCaptureIcon.setVisibility(View.GONE);

            if (cameraSettings.hasProperty(54789)) {
                remainingTimeText.setText(uiResources.getRemainingVideoText());
                resolutionInfo1 = uiResources.getVideoSizeEntry().label;
                resolutionButton.setText(resolutionInfo1);
            }

            if (cameraSettings.hasProperty(20485)) {
                int selectMode = uiResources.getEvEntry().iconRes;
                exposureIcon.setImageResource(selectMode);
            }

            // Time-lapse video states use the selected indicator drawable; time-lapse still states
            // use the plain one.
            timelapseIndicator.setBackgroundResource(R.drawable.ic_titlebar_timelapse_selected);
            timelapseIndicator.setVisibility(View.VISIBLE);

            stillModeIcon.setVisibility(View.GONE);
            stillModeIcon.setVisibility(View.GONE);
        } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {

            captureButton.setImageResource(R.drawable.btn_capture_normal);
            timelapseButton.setBackgroundResource(2131231844);
            timelapseHintLayout.setVisibility(View.GONE);
            delayText.setVisibility(View.GONE);

            if (cameraSettings.hasProperty(20483)) {
                remainingTimeText.setText(uiResources.getRemainingPhotoText());
                resolutionInfo = uiResources.getImageSizeEntry().label;
                resolutionButton.setText(resolutionInfo);
            }
            delayCaptureIcon.setVisibility(View.GONE);

            if (cameraSettings.hasProperty(20485)) {
                int selectMode = uiResources.getEvEntry().iconRes;
                exposureIcon.setImageResource(selectMode);
            }

            timelapseIndicator.setBackgroundResource(R.drawable.ic_titlebar_timelapse);
            timelapseIndicator.setVisibility(View.VISIBLE);

            stillModeIcon.setVisibility(View.GONE);
        } else if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {

            captureButton.setImageResource(R.drawable.btn_capture_normal);
            timelapseButton.setBackgroundResource(2131231844);
            timelapseHintLayout.setVisibility(View.GONE);
            delayText.setVisibility(View.GONE);

            if (cameraSettings.hasProperty(20483)) {
                remainingTimeText.setText(uiResources.getRemainingPhotoText());
                resolutionInfo = uiResources.getImageSizeEntry().label;
                resolutionButton.setText(resolutionInfo);
            }
            delayCaptureIcon.setVisibility(View.GONE);

            if (cameraSettings.hasProperty(20485)) {
                int selectMode = uiResources.getEvEntry().iconRes;
                exposureIcon.setImageResource(selectMode);
            }

            timelapseIndicator.setBackgroundResource(R.drawable.ic_titlebar_timelapse);
            timelapseIndicator.setVisibility(View.VISIBLE);

            stillModeIcon.setVisibility(View.GONE);
        } else if (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {

            captureButton.setImageResource(R.drawable.btn_capture_normal);
            timelapseButton.setBackgroundResource(2131231843);
            timelapseHintLayout.setVisibility(View.GONE);
            delayText.setVisibility(View.GONE);
            delayCaptureIcon.setVisibility(View.GONE);

            if (cameraSettings.hasProperty(54789)) {
                remainingTimeText.setText(uiResources.getRemainingVideoText());
                resolutionInfo1 = uiResources.getVideoSizeEntry().label;
                resolutionButton.setText(resolutionInfo1);
            }

            if (cameraSettings.hasProperty(20485)) {
                int selectMode = uiResources.getEvEntry().iconRes;
                exposureIcon.setImageResource(selectMode);
            }

            timelapseIndicator.setBackgroundResource(R.drawable.ic_titlebar_timelapse_selected);
            timelapseIndicator.setVisibility(View.VISIBLE);

            stillModeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current configuration on each call. Landscape enables the idle auto-hide and the
     * full control toggle on root clicks.
     */
    public static boolean isPortraitOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Starts one still capture on the main thread. It shows the capturing dialog, disables the
     * capture button, stops rendering and the stream, and clears restoreEnabled. It then waits 500
     * ms, blocking the main thread, before submitting CaptureTask with mainHandler and playing the
     * beep. The EVENT_CAPTURE_COMPLETED case restores the preview, button and dialog.
     */
    private void startStillCapture() {
        CommonDialog.showProgressDialog(MainForH9NoLiveActivity.this, getString(R.string.photo_capturing));
        captureButton.setEnabled(false);
        previewView.stopRendering();
        // A single direct stop call, without the three-attempt loop of the stopMediaStream
        // wrapper.
        previewStream.stopMediaStream();
        restoreEnabled = (false);
        try {
            Thread.sleep(500);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }
        // The executor runs one task at a time, so a second submit waits until the first capture
        // task ends.
        captureTask = executor.submit(new CaptureTask(MainForH9NoLiveActivity.this, mainHandler), null);
        soundPool.play(soundIds.get(1), 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Usable from timer threads; the message is handled on the main thread that built mainHandler.
     */
    private void sendMainMessage(int what) {
        mainHandler.obtainMessage(what).sendToTarget();
    }

    /**
     * Builds a message with arg1 = arg and arg2 = 0 for timeHandler; the blink tasks use what 2.
     */
    private void sendTimedMessage(int what, int arg) {
        timeHandler.obtainMessage(what, arg, 0).sendToTarget();
    }

    /**
     * Swaps the preview view and the frame counter: VISIBLE shows the counter and hides the
     * preview, and any other value shows the preview and hides the counter. The 4K and 2.7K record
     * path uses it while the stream is stopped. frameCount restarts at 0 either way.
     */
    private void setPreviewVisible(int vis) {
        frameCounterText.setVisibility(vis);
        frameCount = 0;
        if (vis == View.VISIBLE)
            previewView.setVisibility(View.GONE);
        else
            previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the low-battery alert in the shared activeDialog slot, replacing whatever was there.
     * It can't be cancelled by back or an outside touch; AlertDialog dismisses itself when OK is
     * pressed, so the empty listener is enough. context must be an Activity for the cast, and
     * nothing is shown once it is destroyed.
     */
    private void showLowBatteryAlert(Context context) {
        if (activeDialog != null) {
            activeDialog.dismiss();
        }

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        localBuilder.setMessage(R.string.alert_low_battery);
        localBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    }
                });
        this.activeDialog = localBuilder.create();
        this.activeDialog.setCancelable(false);
        if (!((Activity) context).isDestroyed()) {
            this.activeDialog.show();
        }
    }

    /**
     * Five-second idle timeout; onCreate calls this only in landscape.
     */
    private void startIdleThread() {
        idleThread = new IdleTimeoutThread(5);
        idleThread.start();
    }

    /**
     * Returns whether the camera accepted the movie-record start; callers roll currentMode back on
     * false.
     */
    private boolean startVideoCapture() {
        return timelapseController.startMovieRecord();
    }

    /**
     * Runs only in APP_STATE_VIDEO_CAPTURE. It cancels any earlier timer, sets lapseTime to
     * resumeTime and ticks every second with the first tick at once, so resumeTime 42 reads 43
     * immediately and 44 a second later. Each tick sends MSG_UPDATE_RECORDING_TIME with the count
     * in arg1.
     */
    private void startRecordingTimer(int resumeTime) {
        if (currentMode == APP_STATE_VIDEO_CAPTURE) {
            if (recordingTimer != null) {
                recordingTimer.cancel();
            }
            lapseTime = resumeTime;
            recordingTimer = new Timer(true);
            TimerTask recordingTimerTask = new TimerTask() {
                public void run() {
                    lapseTime++;
                    Log.e("kestrel", "send MESSAGE_UPDATE_RECORDING_TIME lapseTime =" + lapseTime);
                    mainHandler.obtainMessage(MSG_UPDATE_RECORDING_TIME, lapseTime, 0).sendToTarget();
                }
            };
            Log.e("kestrel", "start recordingTimer lapseTime =" + lapseTime);
            recordingTimer.schedule(recordingTimerTask, 0, 1000);
        }
    }

    /**
     * Stops the media stream with up to three attempts, stopping at the first success, and returns
     * the last result.
     */
    private boolean stopMediaStream() {
        boolean bState = false;
        int tryNum = 0;
        while (!bState && tryNum < 3) {
            DebugLog.log("[Normal] -- " + "Main: " , "begin stop media stream");
            bState = previewStream.stopMediaStream();
            DebugLog.log("[Normal] -- " + "Main: " , "end stop media stream =" + bState);
            tryNum++;
        }
        DebugLog.log("[Normal] -- " + "Main: " , "end  stopMediaStream ret = " + bState);

        return bState;
    }

    /**
     * Sends the movie-record stop, then sleeps 1 s on the calling thread, which is the main thread
     * when the capture button calls it, and returns the stop result.
     */
    private boolean stopMovieRecording() {

        boolean ret = timelapseController.stopMovieRecord();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }

        return ret;
    }

    /**
     * Mode-button path into still preview. From video preview or either time-lapse preview, it
     * stops rendering and aborts with the state unchanged if that fails. Otherwise it stops the
     * stream, reopens it in still preview, renders, repaints and plays beep_down. From a video or
     * time-lapse capture state, it only shows a toast.
     */
    private void switchToStillPreview() {
        if (!buttonsEnabled) {
            return;
        }
        buttonsEnabled = (false);
        DebugLog.log("[Normal] -- " + "Main: " , "curMode =" + currentMode);
        if ((currentMode == APP_STATE_VIDEO_PREVIEW) || (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) || (
                currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO)) {

            if (!previewView.stopRendering()) {
                DebugLog.log("[Error] -- " + "Main: " , "Failed to stop preview");
                buttonsEnabled = (true);
                return;
            }

            // The state is set before the stream changes, so refreshModeUi below paints the
            // still-preview controls.
            currentMode = APP_STATE_STILL_PREVIEW;

            stopMediaStream();
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);

            previewView.startRendering();
            refreshModeUi();

            soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
        } else if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE)) {

            if (fullToast == null) {
                fullToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                fullToast.setText(2131690473);
                fullToast.setDuration(Toast.LENGTH_SHORT);
            }
            fullToast.show();
        }

        else if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
            if (warningToast == null) {
                warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                warningToast.setText(2131690470);
                warningToast.setDuration(Toast.LENGTH_SHORT);
            }
            warningToast.show();
        }

        buttonsEnabled = (true);
    }

    /**
     * Mirror of switchToStillPreview, moving toward video preview. The mode button calls it
     * whenever the state isn't video preview. In still capture and both time-lapse capture states
     * it shows a toast; in APP_STATE_VIDEO_CAPTURE none of its branches match.
     */
    private void switchToVideoPreview() {

        if (!buttonsEnabled) {
            return;
        }
        buttonsEnabled = (false);
        DebugLog.log("[Normal] -- " + "Main: " , "curMode =" + currentMode);
        if ((currentMode == APP_STATE_STILL_PREVIEW) || (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) || (
                currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO)) {
            if (!previewView.stopRendering()) {
                buttonsEnabled = (true);
                return;
            }
            currentMode = APP_STATE_VIDEO_PREVIEW;

            stopMediaStream();
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);

            previewView.startRendering();
            refreshModeUi();

            soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
        } else if ((currentMode == APP_STATE_STILL_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)) {
            if (warningToast == null) {
                warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690470, Toast.LENGTH_SHORT);
            } else {
                warningToast.setText(2131690470);
                warningToast.setDuration(Toast.LENGTH_SHORT);
            }
            warningToast.show();
        }

        else if (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
            if (warningToast == null) {
                warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                warningToast.setText(2131690470);
                warningToast.setDuration(Toast.LENGTH_SHORT);
            }
            warningToast.show();
        }

        buttonsEnabled = (true);
    }

    /**
     * True when the camera reports fewer than one remaining image: 0 gives true and 1 gives false.
     */
    public boolean isPhotoCaptureForbidden() {

        boolean ret = false;
        if (cameraSettings.getRemainingImageCount() < 1) {
            ret = true;
            DebugLog.log("[Normal] -- " + "Main: " , "forbidePhotoCapture return true");
        } else {
            DebugLog.log("[Normal] -- " + "Main: " , "forbidePhotoCapture return false");
        }

        return ret;

    }

    /**
     * Shows the SD-full alert once; while sdCardAlertShown is set, it returns at once. The alert
     * replaces the dialog in activeDialog, can be cancelled, and is skipped if the activity is
     * destroyed; the flag is set either way.
     */
    public void showSdCardFullAlert() {
        DebugLog.log("[Normal] -- " + "Main: " , "begin show sdCardIsFullAlert");
        if (sdCardAlertShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainForH9NoLiveActivity.this);
        builder.setMessage(getString(R.string.alert_sdcard_full));
        builder.setPositiveButton("OK",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        this.activeDialog = builder.create();
        this.activeDialog.setCancelable(true);
        if (!this.isDestroyed()) {
            activeDialog.show();
        }
        sdCardAlertShown = true;
        DebugLog.log("[Normal] -- " + "Main: " , "end show sdCardIsFullAlert");
    }

    /**
     * Each call builds and shows a new cancelable dialog that isn't kept in activeDialog, so
     * nothing else here dismisses it.
     */
    public void showSdCardNotReadyAlert(String message) {
        DebugLog.log("[Normal] -- " + "Main: " , "begin show sdCardIsNotReadyAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainForH9NoLiveActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        DebugLog.log("[Normal] -- " + "Main: " , "end show sdCardIsNotReadyAlert");
    }

    /**
     * Refuses during a single still capture with a toast. Otherwise it shows a non-cancelable
     * spinner and runs sessionDestroyTask 1 s later on sessionTimer; that task's closing message
     * dismisses the spinner and finishes the activity.
     */
    public void exitWithSessionDestroy() {
        if (currentMode == APP_STATE_STILL_CAPTURE) {
            if (zoomToast == null) {
                zoomToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690474, Toast.LENGTH_SHORT);
            } else {
                zoomToast.setText(2131690474);
                zoomToast.setDuration(Toast.LENGTH_SHORT);
            }
            zoomToast.show();
        } else {
            sessionProgressDialog = new ProgressDialog(MainForH9NoLiveActivity.this);
            sessionProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sessionProgressDialog.setMessage(getString(R.string.exiting_session));
            sessionProgressDialog.setCancelable(false);
            sessionProgressDialog.show();
            sessionTimer.schedule(sessionDestroyTask, 1000);
        }
    }

    /**
     * Bands the camera's battery level. 0 or below shows the unknown icon; 1 to 32 shows the low
     * icon plus the low-battery alert; 33 to 65 the low icon; 66 to 99 the middle icon; 100 the
     * full icon; above 100 the charging icon. For example, 50 shows the low icon with no alert.
     */
    public void updateBatteryIcon() {
        int level = cameraSettings.getBatteryLevel();
        DebugLog.log("[Normal] -- " + "Main: ", "current setBatteryLevelIcon= " + level);
        if (level <= 0) {
            batteryIcon.setImageResource(R.drawable.ic_battery_unknow);
        }

        if ((level < 33) && (level > 0)) {
            showLowBatteryAlert(this);
            batteryIcon.setImageResource(R.drawable.ic_battery_low);
        } else if ((level >= 33) && (level < 66)) {
            batteryIcon.setImageResource(R.drawable.ic_battery_low);
        } else if ((level >= 66) && (level < 100)) {
            batteryIcon.setImageResource(R.drawable.ic_battery_middle);
        } else if (level == 100) {
            batteryIcon.setImageResource(R.drawable.ic_battery_full);
        } else if (level > 100) {
            batteryIcon.setImageResource(R.drawable.ic_battery_charge);
        }
    }

    /**
     * Sets the window to stay on and run full screen, inflates the layout, binds the views and
     * prepares the sounds. It then runs initStatus, warns when the camera has no SD card, and
     * wires the listeners. mainHandler is created before any later step needs it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("[Normal] -- " + "Main: ", "start onCreate");
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getIntent();
        setContentView(R.layout.main);
        // Cleared so the video label falls back to uiResources until MESSAGE_UPDATE_VIDEO_SIZE
        // stores a size.
        GlobalApp.getInstance().serialNumber = "";
        mainHandler = new MainMessageHandler();
        // Later replacements are daemon timers; this first one is not, and it is cancelled when
        // the first blink starts.
        blinkTimer = new Timer(false);
        previewView = (Preview) findViewById(R.id.previewView);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        controlBar = (LinearLayout) findViewById(R.id.control_bar);
        secondaryBar = (LinearLayout) findViewById(R.id.secondary_bar);

        topBarLayout = (RelativeLayout) findViewById(R.id.ly_icon);
        // The idle auto-hide is used only when the screen starts in landscape.
        if (!isPortraitOrientation(this)) {
            startIdleThread();
        }
        // In landscape, a tap on the background restarts the idle clock and toggles the whole
        // control set. In portrait it toggles only the zoom panel, and shows it only when zoom is
        // supported.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (!isPortraitOrientation(MainForH9NoLiveActivity.this)) {
                    idleThread.resetIdleTime();
                    boolean controlsVisible = (controlBar.getVisibility() == View.VISIBLE);
                    if (!controlsVisible) {
                        controlBar.setVisibility(View.VISIBLE);
                        secondaryBar.setVisibility(View.VISIBLE);
                        playbackButton.setVisibility(View.VISIBLE);
                        modeSwitchButton.setVisibility(View.VISIBLE);
                        setupButton.setVisibility(View.VISIBLE);
                        topBarLayout.setBackgroundResource(2131230947);
                        bottomBarLayout.setVisibility(View.VISIBLE);
                        if (zoomSupported) {
                            zoomPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        controlBar.setVisibility(View.GONE);
                        secondaryBar.setVisibility(View.GONE);
                        // On hide, the playback, mode and setup buttons and the bottom bar go only
                        // during video capture; in other states they stay visible.
                        if (currentMode == APP_STATE_VIDEO_CAPTURE) {
                            playbackButton.setVisibility(View.GONE);
                            modeSwitchButton.setVisibility(View.GONE);
                            setupButton.setVisibility(View.GONE);
                            topBarLayout.setBackgroundResource(2131099852);
                            bottomBarLayout.setVisibility(View.GONE);
                        }
                        zoomPanel.setVisibility(View.GONE);
                    }
                } else {
                    if (zoomPanel.getVisibility() == View.VISIBLE) {
                        zoomPanel.setVisibility(View.GONE);
                    } else if (zoomSupported) {
                        zoomPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        elapsedTimeUpdater = new ElapsedTimeUpdater();
        countdownText = (TextView) findViewById(R.id.countdownTxt);
        captureTimeText = (TextView) findViewById(R.id.captureTime_Txt);
        menuPanel = (RelativeLayout) findViewById(R.id.settings_menu);
        settingsList = (ListView) findViewById(R.id.settingsListView);
        setupButton = (ImageButton) findViewById(R.id.setupBtn);
        playbackButton = (ImageButton) findViewById(2131297039);

        captureButton = (ImageButton) findViewById(R.id.captureBtn);
        modeSwitchButton = (ImageButton) findViewById(R.id.modeSwitchBtn);
        timelapseButton = (Button) findViewById(R.id.timelapseBtn);
        timelapseHintLayout = (RelativeLayout) findViewById(R.id.timelapse_hint_layout);
        delayButton = (ImageView) findViewById(R.id.delayIcon);
        resolutionButton = (Button) findViewById(R.id.resolutionBtn);
        exposureIcon = (ImageView) findViewById(2131297363);
        delayCaptureIcon = (ImageView) findViewById(R.id.delay_capture_mode_icon);
        delayText = (TextView) findViewById(R.id.delayTxt);
        remainingTimeText = (TextView) findViewById(R.id.remainTime);
        wifiSignalIcon = (ImageView) findViewById(R.id.wifiSignalIcon);
        batteryIcon = (ImageView) findViewById(R.id.battery);
        zoomBar = (ZoomBar) findViewById(R.id.zoom_bar);
        zoomText = (TextView) findViewById(R.id.zoom_text);

        zoomInButton = (ImageButton) findViewById(R.id.zoom_in);

        zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);

        zoomPanel = (RelativeLayout) findViewById(R.id.zoom_panel);
        timelapseIndicator = (ImageView) findViewById(R.id.timelapseIcon);
        stillModeIcon = (ImageView) findViewById(R.id.stillModeIcon);
        captureIndicator = (ImageView) findViewById(R.id.capture_indicator);
        recordingHint = (TextView) findViewById(R.id.recordingHintTxt);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.ly_bottombar);
        try {
            // Shutter-timer sound, played once per start. It is prepared once here and started on
            // record and time-lapse start and stop. An IOException leaves it unprepared and is only
            // logged.
            AssetFileDescriptor mp4_file = getAssets().openFd("camera_timer.WAV");
            timerSound = new MediaPlayer();
            if (timerSound.isPlaying()) {
                timerSound.reset();
            }
            timerSound.setLooping(false);
            timerSound.setDataSource(mp4_file.getFileDescriptor(), mp4_file.getStartOffset(), mp4_file.getLength());
            timerSound.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pool allows up to 10 streams at once. Both samples load asynchronously, so a play()
        // issued before loading ends may be silent.
        soundPool = new SoundPool(10, 1, 5);
        soundIds.put(Integer.valueOf(1), Integer.valueOf(soundPool.load(this, R.raw.beep, 1)));
        soundIds.put(Integer.valueOf(2), Integer.valueOf(soundPool.load(this, R.raw.beep_down, 1)));

        frameCounterText = (TextView) findViewById(R.id.frameCount);
        initStatus();
        // Checked after initStatus; the alert text comes from a string resource.
        if (!cameraSettings.isSdCardExist()) {
            showSdCardNotReadyAlert(getString(2131689663));
        }
        // Opens playback. It needs the guard, no pending launch, an SD card and a preview state;
        // capture states get a toast. It then stops rendering and the stream, aborting on failure,
        // removes the camera event codes onStart added plus 65, and starts PbMainActivity. After a
        // launch, buttonsEnabled stays false until onStart or onResume resets it.
        playbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                DebugLog.log("[Normal] -- " + "Main: ", "pbBtn is clicked");
                if (!buttonsEnabled) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "do not allow to response button clicking");
                    return;
                }
                buttonsEnabled = false;

                DebugLog.log("[Normal] -- " + "Main: ", "curMode =" + currentMode);
                if (intentLock) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "intentLock is true,maybe has started another one!");
                    return;
                }

                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689676));
                    buttonsEnabled = true;
                    return;
                }

                // In capture states, video or time-lapse video capture shows one toast, and still
                // or time-lapse still capture shows another.
                if ((currentMode != APP_STATE_STILL_PREVIEW) && (currentMode != APP_STATE_VIDEO_PREVIEW) && (
                        currentMode != APP_STATE_TIMELAPSE_PREVIEW_VIDEO) && (
                        currentMode != APP_STATE_TIMELAPSE_PREVIEW_STILL)) {
                    if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE)) {
                        if (fullToast == null) {
                            fullToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
                        } else {
                            fullToast.setText(2131690473);
                            fullToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        fullToast.show();
                    } else if ((currentMode == APP_STATE_STILL_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)) {
                        if (warningToast == null) {
                            warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690470, Toast.LENGTH_SHORT);
                        } else {
                            warningToast.setText(2131690470);
                            warningToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        warningToast.show();
                    }
                    buttonsEnabled = true;
                    DebugLog.log("[Normal] -- " + "Main: ", "end processing for responsing pbBtn clicking");
                    return;
                }

                if (!previewView.stopRendering()) {
                    DebugLog.log("[Error] -- " + "Main: ", "stopping preview returns false!");
                    buttonsEnabled = true;
                    return;
                }

                boolean stopresult = stopMediaStream();
                if (!stopresult) {
                    DebugLog.log("[Error] -- " + "Main: ", "failed to stopMediaStream");
                    buttonsEnabled = true;
                    return;
                }

                // Removes the codes onStart registers, so this screen's handler stops receiving
                // them while playback runs; onStart adds them again on return.
                eventRegistry.removeEvent(17);
                eventRegistry.removeEvent(36);
                eventRegistry.removeEvent(35);
                eventRegistry.removeEvent(82);
                eventRegistry.removeEvent(34);
                eventRegistry.removeEvent(1);
                eventRegistry.removeEvent(33);
                eventRegistry.removeEvent(74);
                eventRegistry.removeEvent(81);
                eventRegistry.removeEvent(65);
                eventRegistry.removeCustomEvent(20481);

                Intent intent = new Intent();
                DebugLog.log("[Normal] -- " + "Main: ", "intent:start PbMainActivity.class");
                intent.setClass(MainForH9NoLiveActivity.this, PbMainActivity.class);
                MainForH9NoLiveActivity.this.startActivity(intent);
                intentLock = true;
                DebugLog.log("[Normal] -- " + "Main: ", "intent:end start PbMainActivity.class");
            }
        });
        // Capture button, with one branch per state. Video preview starts a recording and video
        // capture stops it. Still preview takes a photo at once or after the countdown. The two
        // time-lapse previews start a time-lapse, and their capture states stop it. Each refusal
        // or failure restores buttonsEnabled and leaves currentMode as it was before the click.
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                Log.e("kestrel","---------captureBtn ----");
                DebugLog.log("[Normal] -- " + "Main: ", "captureBtn is clicked");
                Log.d("bluefox", "captureBtn.setOnClickListener click");
                if (!buttonsEnabled) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "do not allow to response button clicking");
                    return;
                }
                buttonsEnabled = false;
                // Debounce: a click at 5600 ms after an accepted one at 5000 ms gives 600 < 1000
                // and is dropped. lastCaptureTime moves only when a click is accepted.
                long timeInterval = System.currentTimeMillis() - lastCaptureTime;
                if (timeInterval < 1000) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "repeat click: timeInterval < 1000");
                    buttonsEnabled = true;
                    return;
                }
                lastCaptureTime = (System.currentTimeMillis());
                if (currentMode == APP_STATE_VIDEO_PREVIEW) {
                    Log.e("kestrel","---------captureBtn ---------APP_STATE_VIDEO_PREVIEW--");
                    if (!cameraSettings.isSdCardExist()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is removed");
                        showSdCardNotReadyAlert(getString(2131689663));
                        buttonsEnabled = true;
                        return;
                    }

                    // Nothing is recorded when the camera reports no recording time left.
                    if (cameraSettings.getRecordingTimeRemaining() <= 0) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is full");
                        // Cleared so this click shows the alert even if an earlier SD-full event
                        // already did.
                        sdCardAlertShown = (false);
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }

                    // The state is set before the start call and rolled back if the call fails, so
                    // the EVENT_VIDEO_ON case sees a capture state and leaves it alone.
                    currentMode = (APP_STATE_VIDEO_CAPTURE);

                    timerSound.start();
                    timerSound.setVolume(1.0F, 1.0F);
                    // 4K and 2.7K path. Rendering and the stream are stopped and the stored size
                    // is set on the camera before recording starts, and the preview is swapped for
                    // the frame counter. If either the stream stop or setVideoSize fails, the
                    // state returns to video preview and the stream reopens.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) &&
                            (GlobalApp.getInstance().serialNumber.contains("3840x2160") ||
                                    GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        previewView.stopRendering();
                        if (stopMediaStream() && cameraSettings.setVideoSize(GlobalApp.getInstance().serialNumber)) {
                            if (!startVideoCapture()) {
                                DebugLog.log("[Error] -- " + "Main: ", "failed to start startVideoCapture");

                                currentMode = (APP_STATE_VIDEO_PREVIEW);
                                buttonsEnabled = true;
                                return;
                            }
                            captureTimeText.setVisibility(View.VISIBLE);
                            // The first tick runs straight away, so the clock shows 1 s at once
                            // and then adds one each second.
                            mainHandler.post(elapsedTimeUpdater);

                            setPreviewVisible(View.VISIBLE);

                            final TimerTask recordingTimerTask = new TimerTask() {
                                public void run() {
                                    if (blinkState) {
                                        blinkState = false;

                                        sendTimedMessage(2, 1);
                                    } else {
                                        blinkState = true;

                                        sendTimedMessage(2, 0);
                                    }
                                }
                            };
                            if (blinkTimer != null) {
                                blinkTimer.cancel();
                            }
                            blinkTimer = new Timer(true);
                            blinkTimer.schedule(recordingTimerTask, 0, 1000);
                        } else {
                            currentMode = (APP_STATE_VIDEO_PREVIEW);
                            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                            previewView.startRendering();
                        }

                    } else {
                        // Other sizes record with the preview stream left running.
                        if (!startVideoCapture()) {
                            DebugLog.log("[Error] -- " + "Main: ", "failed to start startVideoCapture");

                            currentMode = (APP_STATE_VIDEO_PREVIEW);
                            buttonsEnabled = true;
                            return;
                        }
                        captureTimeText.setVisibility(View.VISIBLE);
                        mainHandler.post(elapsedTimeUpdater);
                        TimerTask recordingTimerTask = new TimerTask() {
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;

                                    sendTimedMessage(2, 1);
                                } else {
                                    blinkState = true;

                                    sendTimedMessage(2, 0);
                                }
                            }
                        };
                        if (blinkTimer != null) {
                            blinkTimer.cancel();
                        }
                        blinkTimer = new Timer(true);
                        blinkTimer.schedule(recordingTimerTask, 0, 1000);
                    }
                } else if (currentMode == APP_STATE_VIDEO_CAPTURE) {
                    Log.e("kestrel","---------captureBtn ---------APP_STATE_VIDEO_CAPTURE--");
                    timerSound.start();
                    timerSound.setVolume(1.0F, 1.0F);
                    // If the stop fails, the recording state and timers stay as they are.
                    if (!stopMovieRecording()) {
                        DebugLog.log("[Error] -- " + "Main: ", "failed to stopMoiveRecording");

                        buttonsEnabled = true;
                        return;
                    }
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) &&
                            (GlobalApp.getInstance().serialNumber.contains("3840x2160") ||
                                    GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        cameraSettings.setVideoSize("1920x1080 30");
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                        setPreviewVisible(View.GONE);
                        previewView.startRendering();

                    }
                    if (blinkTimer != null)
                        blinkTimer.cancel();
                    if (recordingTimer != null) {
                        recordingTimer.cancel();
                    }
                    frameCount = 0;

                    captureTimeText.setVisibility(View.GONE);
                    elapsedSeconds = 0;
                    mainHandler.removeCallbacks(elapsedTimeUpdater);
                    frameCounterText.setText(TimeFormat.format(frameCount));
                    recordingHint.setVisibility(View.GONE);

                    // Restores the controls that hideControls or a root tap may have hidden during
                    // video capture.
                    playbackButton.setVisibility(View.VISIBLE);
                    modeSwitchButton.setVisibility(View.VISIBLE);
                    setupButton.setVisibility(View.VISIBLE);
                    topBarLayout.setBackgroundResource(2131230947);
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    remainingTimeText.setText(uiResources.getRemainingVideoText());
                    captureButton.setImageResource(R.drawable.btn_capture_normal);
                    currentMode = (APP_STATE_VIDEO_PREVIEW);
                } else if (currentMode == APP_STATE_STILL_PREVIEW) {
                    Log.e("kestrel","---------captureBtn ---------APP_STATE_STILL_PREVIEW--");
                    if (!cameraSettings.isSdCardExist()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is removed");
                        showSdCardNotReadyAlert(getString(2131689663));
                        buttonsEnabled = true;
                        return;
                    }

                    if (isPhotoCaptureForbidden()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is full");
                        sdCardAlertShown = (false);
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }
                    Log.d("bluefox","submit(new CameraCaptureThread(Main.this, mainHandler), null);");
                    zoomPanel.setVisibility(View.GONE);

                    shutterPending = Boolean.FALSE;


                    if (shutterPending) {
                        TimerTask task = new TimerTask() {
                            public void run() {
                                boolean stopRet = previewView.stopRendering();
                                if (!stopRet) {
                                    return;
                                }
                                Log.d("bluefox", "preview.stop() = ");
                                stopRet = previewStream.stopMediaStream();
                                if (!stopRet)
                                    return;
                                Log.d("bluefox", "previewStream.stopMediaStream() ");
                            }
                        };
                        Timer stopTimer = new Timer(true);

                        int delayTime = cameraSettings.getCaptureDelay();
                        Log.d("bluefox", "delayTime = " + delayTime);
                        if (delayTime >= 1000) {
                            delayTime -= 500;
                            stopTimer.schedule(task, delayTime);
                        } else {
                            Log.d("bluefox", "before stop preview");
                            previewView.stopRendering();
                            Log.d("bluefox", "preview.stop finish, before previewStream.stopMediaStream ");
                            previewStream.stopMediaStream();
                            Log.d("bluefox", "previewStream.stopMediaStream finish ");
                        }
                    } else {
                        Log.d("bluefox", "before stop preview 2 ");
                        Log.d("bluefox", "preview.stop finish, before previewStream.stopMediaStream ");
                        Log.d("bluefox", "previewStream.stopMediaStream finish ");
                    }

                    // The pressed image stays until the EVENT_CAPTURE_COMPLETED case resets it.
                    captureButton.setImageResource(R.drawable.btn_capture_pressed);
                    currentMode = APP_STATE_STILL_CAPTURE;

                    // Delays above 1000 ms run the countdown, so 5000 sends 5; a delay of 0
                    // captures at once. The message is obtained from hideHandler, but
                    // mainHandler.sendMessage makes mainHandler its target, so MainMessageHandler
                    // handles it.
                    if (delayMillis > 1000) {
                        countdownText.setVisibility(View.VISIBLE);
                        Message msg = hideHandler.obtainMessage();
                        msg.what = COUNT_TIME;

                        msg.obj = (delayMillis / 1000);
                        mainHandler.sendMessage(msg);

                    } else {
                        startStillCapture();
                    }

                } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {
                    Log.e("kestrel","---------captureBtn ---------APP_STATE_TIMELAPSE_PREVIEW_STILL--");
                    if (!cameraSettings.isSdCardExist()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is removed");
                        showSdCardNotReadyAlert(getString(2131689663));
                        buttonsEnabled = true;
                        return;
                    }

                    if (isPhotoCaptureForbidden()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is full");
                        sdCardAlertShown = (false);
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }
                    // An interval of 0 means time-lapse is off, so nothing starts.
                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690530, Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                        buttonsEnabled = true;
                        return;
                    }

                    DebugLog.log("[Abnormal] -- " + "Main: ", "curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL");

                    // Pressed image while the time-lapse runs; the stop click and the
                    // EVENT_CAPTURE_COMPLETED case restore the normal one.
                    captureButton.setImageResource(R.drawable.btn_capture_pressed);
                    currentMode = APP_STATE_TIMELAPSE_STILL_CAPTURE;
                    zoomPanel.setVisibility(View.GONE);

                    if (!timelapseController.startTimeLapse()) {
                        DebugLog.log("[Error] -- " + "Main: ", "failed to start startTimeLapse");

                        currentMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;
                        buttonsEnabled = true;
                        return;
                    }

                } else if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    DebugLog.log("[Normal] -- " + "Main: ", "curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE");
                    if (!timelapseController.stopTimeLapse()) {
                        DebugLog.log("[Error] -- " + "Main: ", "failed to stopTimeLapse");
                        buttonsEnabled = true;
                        return;
                    }
                    if (timelapseToast == null) {
                        timelapseToast = Toast.makeText(MainForH9NoLiveActivity.this, R.string.toast_main_timelapse_still_capture_prepare, Toast.LENGTH_SHORT);
                    } else {
                        timelapseToast.setText(R.string.toast_main_timelapse_still_capture_prepare);
                        timelapseToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    timelapseToast.show();

                    remainingTimeText.setText(uiResources.getRemainingPhotoText());
                    captureButton.setImageResource(R.drawable.btn_capture_normal);
                    currentMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;

                } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
                    Log.e("kestrel","---------captureBtn ---------APP_STATE_TIMELAPSE_PREVIEW_VIDEO--");
                    DebugLog.log("[Normal] -- " + "Main: ", "curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO");

                    if (!cameraSettings.isSdCardExist()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is removed");
                        showSdCardNotReadyAlert(getString(2131689663));
                        buttonsEnabled = true;
                        return;
                    }

                    if (isPhotoCaptureForbidden()) {
                        DebugLog.log("[Abnormal] -- " + "Main: ", "sd card is full");
                        sdCardAlertShown = (false);
                        showSdCardFullAlert();
                        buttonsEnabled = true;
                        return;
                    }

                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        DebugLog.log("[Normal] -- " + "Main: ", "time lapse is not allowed because of timelapse interval is OFF");
                        if (timelapseToast == null) {
                            timelapseToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690530, Toast.LENGTH_SHORT);
                        } else {
                            timelapseToast.setText(2131690530);
                            timelapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timelapseToast.show();
                        buttonsEnabled = true;
                        return;
                    }
                    currentMode = APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
                    timerSound.start();
                    timerSound.setVolume(1.0F, 1.0F);

                    if (!timelapseController.startTimeLapse()) {
                        DebugLog.log("[Error] -- " + "Main: ", "failed to start startTimeLapse");
                        currentMode = APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                        buttonsEnabled = true;
                        return;
                    }

                    TimerTask recordingTimerTask = new TimerTask() {
                        public void run() {
                            if (blinkState) {
                                blinkState = false;

                                sendTimedMessage(2, 1);
                            } else {
                                blinkState = true;

                                sendTimedMessage(2, 0);
                            }
                        }
                    };
                    if (blinkTimer != null) {
                        blinkTimer.cancel();
                    }
                    blinkTimer = new Timer(true);
                    blinkTimer.schedule(recordingTimerTask, 0, 1000);

                } else if (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                    Log.e("kestrel","---------captureBtn ---------APP_STATE_TIMELAPSE_VIDEO_CAPTURE--");
                    DebugLog.log("[Normal] -- " + "Main: ", "curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE");
                    timerSound.start();
                    timerSound.setVolume(1.0F, 1.0F);

                    if (!timelapseController.stopTimeLapse()) {
                        DebugLog.log("[Error] -- " + "Main: ", "failed to stopTimeLapse");
                        buttonsEnabled = true;
                        return;
                    }
                    if (blinkTimer != null) {
                        blinkTimer.cancel();
                    }

                    remainingTimeText.setText(uiResources.getRemainingVideoText());
                    captureButton.setImageResource(R.drawable.btn_capture_normal);
                    currentMode = APP_STATE_TIMELAPSE_PREVIEW_VIDEO;
                }
                // Reached by every branch that didn't return, including states that have no
                // branch.
                buttonsEnabled = true;
                DebugLog.log("[Normal] -- " + "Main: ", "end processing for responsing pbBtn clicking");
            }
        });
        // Settings: in a preview state it opens ModePopup's menu, passing 1 for still, 2 for video
        // and 3 for time-lapse; capture states get a toast. The back key or back button closes the
        // menu and also calls refreshModeUi.
        setupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DebugLog.log("[Normal] -- " + "Main: ", "setupBtn is clicked:allowClickButtoms=" + buttonsEnabled);
                if (!buttonsEnabled) {
                    return;
                }
                buttonsEnabled = false;
                if (currentMode == APP_STATE_VIDEO_CAPTURE) {
                    if (fullToast == null) {
                        fullToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        fullToast.setText(2131690473);
                        fullToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    fullToast.show();
                } else if (currentMode == APP_STATE_STILL_CAPTURE) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690470);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if (currentMode == APP_STATE_STILL_PREVIEW) {
                    settingsPanel = new ModePopup(MainForH9NoLiveActivity.this, settingsList, 1,
                            mainHandler);
                    settingsPanel.showMenu();
                    menuPanel.setVisibility(View.VISIBLE);
                    menuPanel.requestFocus();
                    // While the menu is open, the bottom-bar background depends on orientation;
                    // closing the menu resets it.
                    if (!isPortraitOrientation(MainForH9NoLiveActivity.this)) {
                        bottomBarLayout.setBackgroundResource(R.drawable.top_bg_black_bordered);
                    } else {
                        bottomBarLayout.setBackgroundResource(2131230947);
                    }
                } else if (currentMode == APP_STATE_VIDEO_PREVIEW) {
                    settingsPanel = new ModePopup(MainForH9NoLiveActivity.this, settingsList, 2,
                            mainHandler);
                    settingsPanel.showMenu();
                    menuPanel.setVisibility(View.VISIBLE);
                    menuPanel.requestFocus();
                    if (!isPortraitOrientation(MainForH9NoLiveActivity.this)) {
                        bottomBarLayout.setBackgroundResource(R.drawable.top_bg_black_bordered);
                    } else {
                        bottomBarLayout.setBackgroundResource(2131230947);
                    }
                } else if ((currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) || (
                        currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO)) {
                    settingsPanel = new ModePopup(MainForH9NoLiveActivity.this, settingsList, 3,
                            mainHandler);
                    settingsPanel.showMenu();
                    menuPanel.setVisibility(View.VISIBLE);
                    menuPanel.requestFocus();

                } else if (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690470);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690470);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                }
                buttonsEnabled = true;
            }

        });

        // Time-lapse button. From still or video preview it moves to a time-lapse preview:
        // time-lapse still when CaptureModeManager's mode is 1, otherwise time-lapse video, after
        // setting that mode to 2. In the time-lapse states the click does nothing.
        timelapseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                if (!buttonsEnabled) {
                    return;
                }
                buttonsEnabled = false;
                DebugLog.log("[Normal] -- " + "Main: ", "curMode =" + currentMode);
                if ((currentMode == APP_STATE_VIDEO_PREVIEW) || (currentMode == APP_STATE_STILL_PREVIEW)) {
                    if (!previewView.stopRendering()) {
                        DebugLog.log("[Error] -- " + "Main: ", "Failed to stop preview");
                        buttonsEnabled = true;
                        return;
                    }
                    stopMediaStream();
                    if (CaptureModeManager.getInstance().getMode() == 1) {
                        currentMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;

                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    } else {
                        CaptureModeManager.getInstance().setMode(2);
                        currentMode = APP_STATE_TIMELAPSE_PREVIEW_VIDEO;

                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    }
                    previewView.startRendering();
                    refreshModeUi();
                    soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
                }
                // Tested after the first block, whose new state is a preview state, so the toast
                // shows only when the click began in video or still capture.
                if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_STILL_CAPTURE)) {
                    if (fullToast == null) {
                        fullToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        fullToast.setText(2131690473);
                        fullToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    fullToast.show();
                }
                buttonsEnabled = true;
            }
        });

        // There is no guard here; switchToStillPreview and switchToVideoPreview check
        // buttonsEnabled themselves.
        modeSwitchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                } else if (currentMode == APP_STATE_VIDEO_PREVIEW) {
                    switchToStillPreview();
                } else {
                    switchToVideoPreview();
                }
            }
        });

        // Resolution. The guard is tested before the SD check, so a missing card shows the alert
        // without touching the flag. Still previews stop rendering and open option dialog 4; video
        // previews also stop the stream and open dialog 5. The resolution cases in
        // MainMessageHandler restart what was stopped.
        resolutionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                if (!buttonsEnabled) {
                    return;
                }

                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                buttonsEnabled = false;
                if ((currentMode == APP_STATE_STILL_PREVIEW) || (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL)) {
                    // The popup is built lazily, with only the handler, when the settings menu
                    // hasn't made one.
                    if (settingsPanel == null) {
                        settingsPanel = new ModePopup(MainForH9NoLiveActivity.this, mainHandler);
                    }
                    previewView.stopRendering();
                    settingsPanel.showOptionDialog(4);
                } else if ((currentMode == APP_STATE_STILL_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)) {
                    if (fullToast == null) {
                        fullToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        fullToast.setText(2131690470);
                        fullToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    fullToast.show();
                } else if ((currentMode == APP_STATE_VIDEO_PREVIEW) || (currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO)) {
                    if (settingsPanel == null) {
                        settingsPanel = new ModePopup(MainForH9NoLiveActivity.this, mainHandler);
                    }
                    previewView.stopRendering();
                    stopMediaStream();
                    settingsPanel.showOptionDialog(5);
                } else if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE)) {
                    if (fullToast == null) {
                        fullToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        fullToast.setText(2131690473);
                        fullToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    fullToast.show();
                }
                buttonsEnabled = true;

            }
        });

        delayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                MainForH9NoLiveActivity.this.showSingleAlertDialog(paramAnonymousView);
            }
        });
        // Zoom bar. Starting a drag cancels the pending hide. Releasing starts a ZoomTask with
        // mainHandler, the last rate and the bar, and shows a spinner until MESSAGE_ZOOM_COMPLETED
        // dismisses it. Progress changes during the drag send nothing.
        zoomBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar paramAnonymousSeekBar, int paramAnonymousInt,
                                          boolean paramAnonymousBoolean) {
            }

            public void onStartTrackingTouch(SeekBar paramAnonymousSeekBar) {

                if (!buttonsEnabled) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "do not allow to response button clicking");
                    return;
                }

                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }

                buttonsEnabled = true;
            }

            public void onStopTrackingTouch(SeekBar paramAnonymousSeekBar) {
                ZoomBar seekBar = (ZoomBar) paramAnonymousSeekBar;

                Log.d("bluefox", "----------lastZoomRate = " + lastZoomRate);
                Log.d("bluefox", "----------------seekBar.getZoomProgress = " + seekBar.getZoomProgress());
                ZoomTask zoomTask = new ZoomTask(mainHandler, lastZoomRate, seekBar);
                zoomTask.start();

                zoomProgressDialog = new ProgressDialog(MainForH9NoLiveActivity.this);
                zoomProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                zoomProgressDialog.setMessage(getString(R.string.setting_zoom_ratio));
                zoomProgressDialog.setCancelable(false);
                zoomProgressDialog.show();
            }
        });
        // Zoom in: refused with a toast during still captures, and at the camera's maximum it only
        // reschedules the hide. Otherwise it sends one zoom-in step, rereads the ratio from the
        // camera and shows it (20 as "x2.0"), then schedules the 5 s hide.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                if (!buttonsEnabled) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if ((currentMode == APP_STATE_STILL_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)) {
                    if (zoomToast == null) {
                        zoomToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690474, Toast.LENGTH_SHORT);
                    } else {
                        zoomToast.setText(2131690474);
                        zoomToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomToast.show();
                    buttonsEnabled = true;
                    return;
                }

                if (lastZoomRate >= cameraSettings.getMaxZoomRatio()) {
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ControlsHideTask(), controlHideDelay);

                    buttonsEnabled = true;
                    return;
                }

                timelapseController.zoomIn();
                if (cameraSettings != null) {
                    lastZoomRate = cameraSettings.getCurrentZoomRatio();
                }
                zoomBar.setProgress(lastZoomRate);
                zoomText.setText("x" + lastZoomRate / 10.0F);
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ControlsHideTask(), controlHideDelay);

                buttonsEnabled = true;

            }
        });
        // Zoom out, mirroring zoom in with minZoomRate (10, shown as "x1.0") as the floor.
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {

                if (!buttonsEnabled) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if ((currentMode == APP_STATE_STILL_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)) {
                    if (zoomToast == null) {
                        zoomToast = Toast.makeText(MainForH9NoLiveActivity.this, 2131690474, Toast.LENGTH_SHORT);
                    } else {
                        zoomToast.setText(2131690474);
                        zoomToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomToast.show();
                    buttonsEnabled = true;
                    return;
                }

                if (lastZoomRate <= minZoomRate) {
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ControlsHideTask(), controlHideDelay);

                    buttonsEnabled = true;
                    return;
                }

                timelapseController.zoomOut();
                if (cameraSettings != null) {
                    lastZoomRate = cameraSettings.getCurrentZoomRatio();
                }
                zoomBar.setProgress(lastZoomRate);

                zoomText.setText("x" + lastZoomRate / 10.0F);
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ControlsHideTask(), controlHideDelay);

                buttonsEnabled = true;
            }
        });
        // Preview tap. Outside still and time-lapse captures, and when the camera lacks property
        // 54791 or reports zoom type 1, it shows the zoom panel if property 20502 and
        // zoomSupported both hold, and schedules the 5 s hide. Otherwise it hides the panel.
        previewView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!buttonsEnabled) {
                    DebugLog.log("[Abnormal] -- " + "Main: ", "do not allow to response button clicking");
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if ((currentMode != APP_STATE_STILL_CAPTURE) && (currentMode != APP_STATE_TIMELAPSE_STILL_CAPTURE)
                        && (currentMode != APP_STATE_TIMELAPSE_VIDEO_CAPTURE)
                        && ((!cameraSettings.hasProperty(54791)) || (1 == cameraSettings.getZoomType()))) {
                    if ((cameraSettings.hasProperty(20502)) && (zoomSupported)) {
                        zoomPanel.setVisibility(View.VISIBLE);
                    }
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ControlsHideTask(), controlHideDelay);
                    buttonsEnabled = true;
                    return;
                }
                zoomPanel.setVisibility(View.GONE);
                buttonsEnabled = true;
            }
        });

        // Same as the back key in onKeyDown: closes the settings menu if it is open, otherwise
        // starts the exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DebugLog.log("[Normal] -- " + "Main: ", "KEYCODE_BACK");

                if (menuPanel.getVisibility() == View.VISIBLE) {
                    bottomBarLayout.setBackgroundResource(2131230947);
                    menuPanel.setVisibility(View.GONE);
                    menuPanel.clearFocus();
                    refreshModeUi();
                } else {
                    exitWithSessionDestroy();
                }
            }
        });
    }

    /**
     * Releases the elapsed-time callback, the blink and recording timers, the capture executor and
     * the preview stream. They outlive the views otherwise. The RSSI receiver goes in onStop.
     */
    protected void onDestroy() {
        DebugLog.log("[Normal] -- " + "Main: ", "main:onDestroy");
        super.onDestroy();
        elapsedSeconds = 0;
        mainHandler.removeCallbacks(elapsedTimeUpdater);
        // onStop sets wifiReceiver to null after unregistering, so this unregisters only if onStop
        // hasn't run.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }

        if (blinkTimer != null) {
            blinkTimer.cancel();
        }
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        // shutdown lets an already submitted CaptureTask finish but accepts no new ones.
        executor.shutdown();
        Log.e("kestrel","---------onDestroy ---");
        stopMediaStream();
        previewView.stopStreamThread();
    }

    /**
     * Back closes the settings menu or starts the exit, Home shows a toast and finishes, and Menu
     * is consumed; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.log("[Normal] -- " + "Main: ", "onKeyDown keyCode =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DebugLog.log("[Normal] -- " + "Main: ", "KEYCODE_BACK");

                if (menuPanel.getVisibility() == View.VISIBLE) {
                    bottomBarLayout.setBackgroundResource(2131230947);
                    menuPanel.setVisibility(View.GONE);
                    menuPanel.clearFocus();
                    refreshModeUi();
                } else {
                    exitWithSessionDestroy();
                }
                return true;
            case KeyEvent.KEYCODE_HOME:
                DebugLog.log("[Normal] -- " + "Main: ", "KEYCODE_HOME");
                Toast.makeText(MainForH9NoLiveActivity.this, R.string.toast_twice_home, Toast.LENGTH_SHORT).show();
                finish();
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        DebugLog.log("[Normal] -- " + "Main: ", "default");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rendering is restarted in onStart, not onResume, so a pause without a stop leaves rendering
     * stopped until the next start.
     */
    protected void onPause() {
        DebugLog.log("[Normal] -- " + "Main: ", "onPause");
        super.onPause();
        Log.e("kestrel","---------onPause ---");
        previewView.stopRendering();
        Log.d("bluefox","onPause......");
    }

    protected void onRestart() {
        super.onRestart();
        Log.e("kestrel","---------onRestart ---");
        DebugLog.log("[Normal] -- " + "Main: ", "onRestart");
    }

    /**
     * Runs after onStart and is skipped once startStillCapture has cleared restoreEnabled. It
     * restores the state, lapseTime, delay and elapsed seconds, and restarts the elapsed clock for
     * video capture. When the camera isn't recording a movie, it reopens the stream for the
     * restored preview mode and renders again.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (!restoreEnabled) {
            return;
        }

        // getInt returns 0 for a missing key, which matches no APP_STATE value.
        currentMode = savedInstanceState.getInt("currentMode");
        lapseTime = savedInstanceState.getInt("lapseTime");
        delayMillis = savedInstanceState.getInt("delaytime");
        // Keeps the dialog's checked item in step: 5000 gives 2.
        delayOptionIndex = delayToIndex(delayMillis);
        elapsedSeconds = savedInstanceState.getInt("beginCountTime");
        if (currentMode == APP_STATE_VIDEO_CAPTURE) {
            captureTimeText.setVisibility(View.VISIBLE);
            mainHandler.post(elapsedTimeUpdater);
        }

        if (!cameraState.isMovieRecording()) {
            Log.e("kestrel","--------onRestoreInstanceState ------ isMovieRecording----");
            if (currentMode == APP_STATE_VIDEO_PREVIEW) {
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (currentMode == APP_STATE_STILL_PREVIEW) {
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }

            previewView.startRendering();
            refreshModeUi();
        }
        Log.e("kestrel","--------onRestoreInstanceState ------");
    }

    /**
     * Resets the click guard, debounce time and launch lock, and repaints for the current state.
     */
    protected void onResume() {
        super.onResume();
        intentLock = false;
        buttonsEnabled = true;
        lastCaptureTime = 0L;
        Log.e("kestrel","---------onResume ---");
        refreshModeUi();
        DebugLog.log("[Normal] -- " + "Main: ", "onResume");
    }

    /**
     * These keys must match onRestoreInstanceState: "currentMode", "lapseTime", "delaytime" and
     * "beginCountTime".
     */
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("currentMode", currentMode);
        savedInstanceState.putInt("lapseTime", lapseTime);
        savedInstanceState.putInt("delaytime", delayMillis);
        savedInstanceState.putInt("beginCountTime", elapsedSeconds);
    }

    /**
     * Resyncs with the camera on each start. An active movie recording puts the screen in video
     * capture with the blink and recording timers. An active time-lapse puts it in the matching
     * time-lapse capture state. Otherwise the stream reopens for the current preview state.
     * Rendering then starts, the RSSI receiver is registered, camera event codes are added and
     * zoom support is read.
     */
    protected void onStart() {
        super.onStart();
        Log.e("kestrel","---------onStart ---");
        DebugLog.log("[Normal] -- " + "Main: ", "onStart");
        app.setAppContext(getApplicationContext());
        sdCardAlertShown = false;
        lastCaptureTime = 0L;
        buttonsEnabled = true;
        intentLock = false;
        // New handler for the blink ticks, bound to the main thread.
        timeHandler = new RecordingTimeHandler();

        if (cameraState.isMovieRecording()) {
            DebugLog.log("[Normal] -- " + "Main: ", "restart recording");
            currentMode = APP_STATE_VIDEO_CAPTURE;

            refreshModeUi();

            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);

            TimerTask recordingTimerTask = new TimerTask() {
                public void run() {
                    if (blinkState) {
                        blinkState = false;

                        sendTimedMessage(2, 1);
                    } else {
                        blinkState = true;

                        sendTimedMessage(2, 0);
                    }
                }
            };

            timeHandler = new RecordingTimeHandler();

            if (blinkTimer != null)
                blinkTimer.cancel();
            blinkTimer = new Timer(true);
            blinkTimer.schedule(recordingTimerTask, 0, 1000);

            Log.e("kestrel","receive cameraState.isMovieRecording()");

            // The camera's recording time seeds the counter: 42 shows 43 after the immediate first
            // tick.
            startRecordingTimer(cameraSettings.getRecordingTime());


        } else if (cameraState.isTimeLapseVideoOn()) {
            DebugLog.log("[Normal] -- " + "Main: ", "restart  time lapse recording");

            currentMode = APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
            refreshModeUi();
            CaptureModeManager.getInstance().setMode(2);

            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask recordingTimerTask = new TimerTask() {
                public void run() {
                    if (blinkState) {
                        blinkState = false;
                        sendTimedMessage(2, 1);
                    } else {
                        blinkState = true;
                        sendTimedMessage(2, 0);
                    }
                }
            };

            timeHandler = new RecordingTimeHandler();
            if (blinkTimer != null)
                blinkTimer.cancel();
            blinkTimer = new Timer(true);
            blinkTimer.schedule(recordingTimerTask, 0, 1000);
        } else if (cameraState.isTimeLapseStillOn()) {
            DebugLog.log("[Normal] -- " + "Main: ", "restart time lapse still");
            CaptureModeManager.getInstance().setMode(1);
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            currentMode = APP_STATE_TIMELAPSE_STILL_CAPTURE;
            refreshModeUi();

        } else if (currentMode == APP_STATE_VIDEO_PREVIEW) {
            DebugLog.log("[Normal] -- " + "Main: ", "curMode == APP_STATE_VIDEO_PREVIEW");
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
            DebugLog.log("[Normal] -- " + "Main: ", "curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO");
            CaptureModeManager.getInstance().setMode(2);

            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        } else if (currentMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {
            DebugLog.log("[Normal] -- " + "Main: ", "curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL");
            CaptureModeManager.getInstance().setMode(1);
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
        } else if (currentMode == APP_STATE_STILL_PREVIEW) {
            DebugLog.log("[Normal] -- " + "Main: ", "curMode == ICH_STILL_PREVIEW_MODE");
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
        }

        previewView.startRendering();

        IntentFilter intentFilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
        wifiReceiver = new WifiSignalReceiver();
        // From API level O on, the receiver is registered with RECEIVER_EXPORTED; older levels use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(wifiReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, intentFilter);
        }
        // The same codes the playback click removes, apart from 65.
        eventRegistry.addEvent(17);
        eventRegistry.addEvent(36);
        eventRegistry.addEvent(34);
        eventRegistry.addEvent(33);
        eventRegistry.addEvent(82);
        eventRegistry.addEvent(35);
        eventRegistry.addEvent(1);
        eventRegistry.addEvent(74);
        eventRegistry.addEvent(81);
        eventRegistry.addCustomEvent(20481);

        // Read last, so the refreshModeUi calls earlier in this method use the value from the
        // previous start, which is false on the first.
        zoomSupported = cameraSettings.hasProperty(20502);
    }

    /**
     * Unregisters the receiver registered in onStart and clears the field, so onDestroy's null
     * check skips it.
     */
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
        Log.e("kestrel","---------onStop ---");
        DebugLog.log("[Normal] -- " + "Main: ", "onStop");
    }

    /**
     * Self-timer picker: OFF, 3s, 5s and 10s map to delayMillis 0, 3000, 5000 and 10000, with the
     * item at delayOptionIndex checked. Picking "5s" sets 5000 and shows "5s". The value stays on
     * this screen and is used only for the still-capture countdown.
     */
    public void showSingleAlertDialog(View view) {
        final String[] modeStringArray = {"OFF", "3s", "5s", "10s"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_capture_delay);
        builder.setSingleChoiceItems(modeStringArray, delayOptionIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delayOptionIndex = which;

                if (which == 0) {
                    delayMillis = 0;
                    delayText.setText("OFF");
                } else if (which == 1) {
                    delayMillis = 3000;
                    delayText.setText((delayMillis / 1000) + "s");
                } else if (which == 2) {
                    delayMillis = 5000;
                    delayText.setText((delayMillis / 1000) + "s");
                } else {
                    delayMillis = 10000;
                    delayText.setText((delayMillis / 1000) + "s");
                }
                modeDialog.dismiss();
            }
        });
        modeDialog = builder.create();
        modeDialog.show();
    }

    /**
     * Clock runnable on mainHandler: each run adds a second, shows it through
     * MediaUtils.formatDuration and reposts itself 1 s later until removeCallbacks stops it.
     */
    class ElapsedTimeUpdater implements Runnable {
        ElapsedTimeUpdater() {
        }

        public void run() {
            elapsedSeconds += 1;
            captureTimeText.setText(MediaUtils.formatDuration(elapsedSeconds));
            mainHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Inverse of the dialog mapping; any other value, such as 7000, falls back to index 0.
     */
    private int delayToIndex(int delay) {
        switch (delay) {
            case 3000:
                return 1;
            case 5000:
                return 2;
            case 10000:
                return 3;
            case 0:
            default:
                return 0;
        }
    }

    /**
     * Handles blink tick 2 by counting a frame and showing it through TimeFormat. In video or
     * time-lapse video capture it also shows the normal image for arg1 1 and the pressed one for
     * arg1 0, so the button alternates each second. Other codes are ignored.
     */
    private class RecordingTimeHandler extends Handler {
        private RecordingTimeHandler() {
        }

        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                frameCount += 1;
                frameCounterText.setText(TimeFormat.format(frameCount));

                if ((currentMode == APP_STATE_VIDEO_CAPTURE) || (currentMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE)) {
                    if (msg.arg1 == 1)
                        captureButton.setImageResource(R.drawable.btn_capture_normal);
                    else
                        captureButton.setImageResource(R.drawable.btn_capture_pressed);
                }
            }
        }
    }

}
