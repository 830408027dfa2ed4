package com.dravivia.icam.sportdv.app.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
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
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.ExtendComponent.CursorWheelLayout;
import com.dravivia.icam.sportdv.app.ExtendComponent.ExpandingListview;
import com.dravivia.icam.sportdv.app.ExtendComponent.ProgressHelper;
import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.amba.FlipAnimation;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.CommonDialog;
import com.dravivia.icam.sportdv.app.utils.DensityUtils;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.lannotix.wificam.customer.type.ICatchH264StreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.adapter.ChoiceListAdapter;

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

import app.camera.MediaUtils;

import app.media.FilterInfo;
import model.UiInfo;

import com.dravivia.icam.sportdv.app.session.AppSession;
import session.EventRegistry;
import session.SettingLookup;

import app.state.SharedIntDefaults;
import app.state.SharedIntValues;

import app.flow.CaptureModeManager;
import com.dravivia.icam.sportdv.app.common.DebugLog;
import app.flow.LogUtils;
import app.flow.PreferenceSync;
import app.flow.TimeFormat;

import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuAdapter;
import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuItem;

public class MainH9sV2NewActivity extends FragmentActivity
    implements View.OnClickListener, SurfaceHolder.Callback
{
    /**
     * Delay before ZoomHideTask hides the zoom panel. Each zoom action cancels the pending timer
     * and schedules a new one, so the panel stays up until 5,000 ms pass without a zoom.
     */
    private static int hideDelayMs = 5000;
    /**
     * Lowest zoom value the bar and the zoom-out button accept. Zoom values are shown divided by
     * 10, so 10 is displayed as 1.0 and a camera ratio of 25 as 2.5.
     */
    private static int minZoomValue = 10;

    private TextView recordTimeText;
    private TextView elapsedTimeText;
    private WifiSignalReceiver wifiSignalReceiver;
    private ElapsedTimeTicker elapsedTimeTicker;
    /**
     * The screen's state, taken from the transitions in this class. switchToPhotoMode sets 1 with
     * still preview and switchToVideoMode sets 3 with video preview. The shutter turns 1 into 2
     * for a still capture and 3 into 4 while recording. The time-lapse button sets 8 (still) or 7
     * (video), and starting those time-lapses gives 6 and 5.
     */
    private int currentMode;
    private GlobalApp globalApp;
    private Button actionButton;
    private DeviceManager cameraConfig;
    private RelativeLayout leftPanel;
    private MediaPlayer timerSoundPlayer;
    private RelativeLayout dialogPanel;
    private SoundPool soundPool;
    private RelativeLayout bottomBar;
    private RelativeLayout zoomBarPanel;
    /**
     * Single worker thread for CaptureTask, so capture requests run one at a time off the main
     * thread; onDestroy shuts it down.
     */
    private ExecutorService executor;
    private RelativeLayout controlPanel;
    /**
     * Future of the most recent CaptureTask submitted by startCapture.
     */
    private Future<Object> pendingTask;
    private RelativeLayout previewContainer;
    /**
     * Main-thread handler for camera events and UI messages. onCreate creates it before initCamera
     * because the EventRegistry built there is given this handler.
     */
    UiHandler uiHandler;
    private TextView statusText;
    /**
     * Drives the once-a-second blink of the shutter icon during recording and video time-lapse. A
     * cancelled java.util.Timer cannot take new tasks, so each start cancels the old timer and
     * creates a new daemon Timer.
     */
    private Timer captureTimer;
    private TextView modeLabel;
    /**
     * Receives the what-2 blink ticks sent by captureTimer's tasks; onStart recreates it.
     */
    private RecordTimeHandler recordHandler;
    private TextView counterText;
    private LinearLayout settingsPanel;
    private ProgressDialog zoomProgressDialog;
    private LinearLayout settingsButtonLayout;
    private TextView settingsLabel;
    /**
     * Forwards camera events to uiHandler. onStart adds the listeners and the playback button
     * removes them before it leaves for the playback screen.
     */
    private EventRegistry eventManager;
    private TextView hintText;
    private AlertDialog alertDialog;
    private TextView delayLabel;
    /**
     * Limits showSdCardFullAlert to one dialog: once this is set, later calls return at once. The
     * shutter paths clear it just before calling, so a tap-triggered check shows the dialog again;
     * onStart also clears it.
     */
    private boolean sdCardAlertShown;
    private ExpandingListview videoSizeList;
    private ExpandingListview imageSizeList;
    private ExpandingListview whiteBalanceList;
    private ExpandingListview frequencyList;
    private ExpandingListview timerDelayList;
    ChoiceListAdapter videoSizeAdapter;
    ChoiceListAdapter imageSizeAdapter;
    ChoiceListAdapter whiteBalanceAdapter;
    ChoiceListAdapter frequencyAdapter;
    ChoiceListAdapter timerDelayAdapter;
    private RelativeLayout overlayLayout;
    private RelativeLayout cursorLayout;
    private ModePopup listController;
    CursorWheelLayout cursorWheel;
    private ListView fileListView;
    private ImageButton shutterButton;
    private ImageButton settingsButton;
    /**
     * Last known zoom ratio in tenths. It is read back from the camera after each zoom step, or
     * taken from arg1 of the 8209 message.
     */
    private int zoomValue;
    private ImageButton playbackButton;
    private Timer zoomTimer;
    private ProgressDialog waitDialog;
    private ImageButton recordButton;
    private Button timelapseButton;
    /**
     * Counts the seconds of a recording from a given start value. Its task posts what 4 with the
     * count in arg1 to uiHandler.
     */
    private Timer lapseTimer;
    private RelativeLayout modeInfoLayout;
    private ImageView modeIcon;
    private RelativeLayout indicatorLayout;
    private Button resolutionButton;
    private TextView indicatorText;
    private TextView modeText;
    /**
     * Thread that periodically asks hideHandler to hide the on-screen controls; onCreate starts it
     * only when the screen is not portrait.
     */
    private IdleWatcher idleWatcher;
    private ImageButton topMenuButton;
    private ImageView formatIcon;
    private LinearLayout topMenuLayout;
    private ImageButton bottomMenuButton;
    private ImageView delayIcon;
    private LinearLayout bottomMenuLayout;
    private ImageView wifiIcon;
    private RelativeLayout captureLayout;
    /**
     * Menu button tapped last; startFlipAnimation swaps its icon and tag with the record button's.
     */
    ImageButton selectedMenuButton;
    private ImageView batteryIcon;
    private ImageButton backButton;
    /**
     * Numeric tag of selectedMenuButton. onMenuButtonSelected switches to video for 3 and to photo
     * for 4, and the flip writes the tag back onto the record button.
     */
    int selectedMenuTag;
    private ZoomBar zoomBar;
    private TextView timeText;
    private TextView zoomText;
    private TextView titleText;
    private ImageButton zoomInButton;
    private SurfaceView previewSurface;
    private ImageButton zoomOutButton;
    private SurfaceHolder previewHolder;
    private RelativeLayout zoomPanel;
    /**
     * Frame size reported by the player. adjustPreviewSize stores it and sets the surface buffer
     * to this size.
     */
    private int videoWidth;
    private ImageView videoIcon;
    private int videoHeight;
    private ImageView storageIcon;
    private TextView countdownText;
    /**
     * RTSP player created in startRtspPreview; pausePreview stops it and startPlayback starts it
     * again.
     */
    EZMoviePlayer moviePlayer;
    private ImageView alertIcon;
    Surface previewSurfaceRef;
    /**
     * Maps sound keys to SoundPool sample ids loaded in onResume. Key 1 plays when a capture is
     * submitted and on the 4101 event; key 2 plays on mode switches.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();
    /**
     * Flipped by every blink tick. Its value before the flip becomes arg1 of the what-2 message
     * (true gives 1, false gives 0), and arg1 picks the shutter icon.
     */
    private boolean blinkState = false;
    private int defaultDelayMs = 5000;
    /**
     * Set once the playback screen has been started, so later playback taps return early; onStart
     * and onResume clear it.
     */
    protected boolean exitPending = false;
    /**
     * These toasts are created on first use and then reused: later shows reset only the text and
     * the duration on the same instance.
     */
    private Toast busyToast = null;
    private Toast captureBusyToast = null;
    private Toast zoomBusyToast = null;
    private Toast captureErrorToast = null;
    /**
     * Time of the last accepted shutter tap, used to drop taps that come less than 1,000 ms apart;
     * onStart and onResume reset it to 0.
     */
    private long lastClickTime = 0L;
    /**
     * Re-entry flag: a handler clears it before its camera calls and sets it again on the way out,
     * so a tap arriving in between returns without acting.
     */
    private boolean actionEnabled = true;
    /**
     * camera answers queries and applies settings; captureController below issues the capture,
     * time-lapse and zoom commands.
     */
    public CameraApi camera = new CameraApi();
    private CameraWifiHelper captureController = new CameraWifiHelper();
    private AppSession uiStrings = AppSession.getInstance();
    /**
     * Queried in onStart and onRestoreInstanceState to learn whether the camera is already
     * recording or running a time-lapse.
     */
    private ModeState sessionState = new ModeState();
    /**
     * Camera-side preview stream. It is stopped before mode changes and captures, and startPreview
     * restarts it.
     */
    private PreviewStream mediaStream = new PreviewStream();
    /**
     * Set by cursor-wheel item 2 and cleared by item 1. With delayMillis above 1,000 it makes the
     * photo shutter run a countdown before it captures.
     */
    private Boolean countdownEnabled = Boolean.FALSE;
    /**
     * Seconds counted by lapseTimer. It is saved as "lapseTime" and reset to 0 when a file is
     * added during a still time-lapse.
     */
    private int lapseSeconds = 0;
    /**
     * startCapture clears this so onRestoreInstanceState leaves the capture in progress alone.
     */
    private boolean restoreAllowed = true;
    /**
     * Self-timer delay in ms chosen from the delay list: 0, 3000, 5000 or 10000.
     */
    private int delayMillis = 0;
    /**
     * Position of delayMillis in the delay list; delayToIndex rebuilds it after a restore.
     */
    private int delayIndex = 0;
    /**
     * Result of a camera property check made in onStart. When true, refreshModeUi refreshes the
     * zoom bar and text, and a tap on the overlay may show the zoom panel.
     */
    private boolean featureEnabled = false;
    /**
     * Taken from the "mIsLiveMode" intent extra when present, otherwise false.
     */
    private boolean liveModeIntent = false;
    /**
     * Seconds shown by ElapsedTimeTicker. It is saved across recreation as "beginCountTime" and
     * reset to 0 when recording stops.
     */
    private int beginCountTime = 0;
    boolean cursorOperable = true;
    /**
     * When set, onDestroy opens the access-point connect screen after its cleanup; goLiveActivity
     * does the same for the live screen. onCreate clears both.
     */
    boolean goAPConnect = false;
    boolean goLiveActivity = false;
    /**
     * Set by onStop so that the next onResume restarts the playback that onPause stopped.
     */
    boolean wasStopped = false;

    /**
     * Daemon timer that runs restartTask once, 1 s after confirmExit shows the wait dialog.
     */
    private Timer restartTimer = new Timer(true);
    // Disconnects the camera session and closes the activity.
    private TimerTask restartTask = new TimerTask()
    {
        @Override
        public void run()
        {
            try
            {
                CameraConnector.disconnect();
                // Waits 1 s after disconnecting, so with the 1 s scheduling delay the exit takes
                // about 2 s.
                Thread.sleep(1000L);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            DebugLog.close();
            // The task runs on the timer thread, so finishing is handed to uiHandler: message 1
            // dismisses the wait dialog and calls finish on the main thread.
            sendUiMessage(1);
        }
    };
    /**
     * Static handler holding only a weak reference to the activity. It posts main-thread work (the
     * delayed capture, preview resizing, the first playback start) and receives IdleWatcher's hide
     * request; messages still queued do not keep a destroyed activity alive.
     */
    HideControlsHandler hideHandler = new HideControlsHandler(this);
    boolean uiBusy = false;
    /**
     * Seconds shown in timeText. RecordTimeHandler increments it and setTimeVisibility resets it.
     */
    int recordSeconds = 0;
    /**
     * True while the two menu buttons are expanded; showMenuButtons sets it and
     * collapseMenuButtons clears it.
     */
    private boolean panelShown = false;
    /**
     * Converts between camera setting values and list strings. As used below, category 1 is white
     * balance, 2 light frequency, 4 image size and 5 video size.
     */
    SettingLookup settingLookup = new SettingLookup();
    boolean fullScreen = false;
    /**
     * 0 after startPlayback, 1 after pausePreview.
     */
    int playbackState = 0;

    /**
     * Runs on the main thread when HideControlsHandler gets IdleWatcher's timeout. If the top menu
     * row is showing, it hides both rows and the zoom panel. In mode 4 it also hides the playback,
     * record and settings buttons and the indicator bar, and switches the capture layout's
     * background.
     */
    private void hideControls()
    {
        Log.d("VIEWLOG", "receive hide message.");
        if (topMenuLayout.getVisibility() == View.VISIBLE)
        {
            Log.d("VIEWLOG", "control button is visible, so hide it.");

            topMenuLayout.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.GONE);
            zoomPanel.setVisibility(View.GONE);
        }
        if (currentMode == 4) {
            playbackButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            captureLayout.setBackgroundResource(2131230948);
            indicatorLayout.setVisibility(View.GONE);
            zoomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Used at the start of several button handlers so that a tap elsewhere first closes the
     * expanded menu buttons.
     */
    private void collapseMenuIfOpen() {
        if (panelShown)
            collapseMenuButtons();
    }

    /**
     * Builds the three-item mode wheel: position 0 is video, 1 is photo and 2 is photo with a
     * self-timer. Mode switches are posted 50 ms later, giving the main thread a chance to draw
     * the progress indicator before the blocking stream calls run. switchToPhotoMode and
     * switchToVideoMode dismiss that indicator when they finish.
     */
    private void initCursorWheel() {
        cursorWheel = (CursorWheelLayout) findViewById(2131297225);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(2131231899, "0"));
        menuItems.add(new MenuItem(2131231898, "1"));
        menuItems.add(new MenuItem(2131231896, "2"));
        MenuAdapter menuAdapter = new MenuAdapter(this, menuItems);
        cursorWheel.setAdapter(menuAdapter);
        cursorWheel.setOnMenuSelectedListener(new CursorWheelLayout.OnMenuSelectedListener() {

            @Override
            public void onItemSelected(CursorWheelLayout parent, View view, final int pos) {
                switch (pos) {
                    case 0:
                        if (!cursorOperable) {
                            cursorOperable = false;
                            cursorWheel.setOperable(false);
                            ProgressHelper.show(MainH9sV2NewActivity.this, 2131689513);
                        }
                        // Position 0 always posts switchToVideoMode, which leaves modes 3 and 4
                        // unchanged. The runnable then shows the video size list and hides the
                        // photo-only lists.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hintText.setText(2131690432);
                                switchToVideoMode();
                                initVideoSizeList();
                                imageSizeList.setVisibility(View.GONE);
                                delayLabel.setVisibility(View.GONE);
                                timerDelayList.setVisibility(View.GONE);
                                videoSizeList.setVisibility(View.VISIBLE);
                            }
                        }, 50L);
                        break;
                    case 1:
                        hintText.setText(2131690401);
                        soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
                        // The switch happens only when not already in mode 1. The image size list
                        // below is shown at once, while the mode switch itself runs 50 ms later.
                        if (currentMode != 1) {
                            ProgressHelper.show(MainH9sV2NewActivity.this, 2131689513);
                            cursorWheel.setOperable(false);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switchToPhotoMode();
                                }
                            }, 50L);
                        }
                        // Plain photo: the countdown is off, so the shutter captures at once
                        // whatever delayMillis holds.
                        countdownEnabled = Boolean.FALSE;
                        initImageSizeList();
                        imageSizeList.setVisibility(View.VISIBLE);
                        videoSizeList.setVisibility(View.GONE);
                        delayLabel.setVisibility(View.GONE);
                        timerDelayList.setVisibility(View.GONE);
                        break;
                    case 2:
                        hintText.setText(2131690401);
                        if (currentMode != 1) {
                            ProgressHelper.show(MainH9sV2NewActivity.this, 2131689513);
                            soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
                            cursorWheel.setOperable(false);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switchToPhotoMode();
                                }
                            }, 50L);
                        }
                        // Self-timer photo: the shutter counts down delayMillis before capturing,
                        // and the delay list is shown so the user can choose a delay.
                        countdownEnabled = Boolean.TRUE;
                        initImageSizeList();
                        imageSizeList.setVisibility(View.VISIBLE);
                        delayLabel.setVisibility(View.VISIBLE);
                        timerDelayList.setVisibility(View.VISIBLE);
                        videoSizeList.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Starts on video. If the SD card is not ready the wheel is made inoperable, and it stays
        // that way until startPreview finds the card ready.
        cursorWheel.setSelection(0);
        if (!camera.isSdCardReady()) {
            cursorWheel.setOperable(false);
        }
    }

    /**
     * Called from onCreate after the record button, zoom panel and zoom bar are bound and
     * uiHandler exists, since it uses all of them. It starts in mode 3 when the camera supports
     * video, and otherwise in mode 1 with the record button hidden. The zoom bar runs from 10 to
     * the camera's maximum and starts at the current ratio. It then creates the EventRegistry and
     * the DeviceManager.
     */
    private void initCamera()
    {
        this.sdCardAlertShown = false;
        ExitApp.getInstance().addActivity(this);
        // One background thread for CaptureTask; onDestroy shuts it down.
        this.executor = Executors.newSingleThreadExecutor();
        this.recordHandler = new RecordTimeHandler();
        this.globalApp = GlobalApp.getInstance();
        this.globalApp.setContext(getApplicationContext());
        this.globalApp.setCurrentActivity(this);
        if (!this.camera.supportsMode(ICatchMode.ICH_MODE_VIDEO)) {
            this.recordButton.setVisibility(View.GONE);
            this.currentMode = 1;
        } else {
            this.currentMode = 3;
        }

        this.zoomPanel.setVisibility(View.GONE);
        this.zoomBar.setMinValue(minZoomValue);
        this.zoomBar.setMax(this.camera.getMaxZoomRatio());
        if (this.camera != null) {
            this.zoomValue = this.camera.getCurrentZoomRatio();
        }
        this.zoomBar.setProgress(this.zoomValue);
        this.eventManager = new EventRegistry(uiHandler);
        this.cameraConfig = new DeviceManager();
        this.cameraConfig.initialize();
        this.cameraConfig.connect();
        new CommandSender().sendCommand(132);
        GlobalApp.getInstance().setConnected(false);
    }

    /**
     * Updates labels and icons for currentMode. Mode 1 shows photo info plus the delay and
     * white-balance icons; modes 3 and 4 share one branch with video info; 5 and 7 show video info
     * and 6 and 8 photo info, each with its own timelapse background and video icon. Mode 2
     * reaches the middle branch but matches none of its cases, so nothing changes during a still
     * capture. A field is set only when the camera reports the matching property.
     */
    private void refreshModeUi()
    {
        if (this.featureEnabled) {
            zoomBar.setMinValue(minZoomValue);
            if (this.camera != null)
            {
                this.zoomBar.setMax(this.camera.getMaxZoomRatio());
                this.zoomValue = this.camera.getCurrentZoomRatio();
                this.zoomBar.setProgress(this.zoomValue);
            }
            // The text is the label string plus the ratio divided by 10; a ratio of 30 gives 3.0.
            zoomText.setText(getResources().getString(2131690391) + this.camera.getCurrentZoomRatio() / 10.0F);
        }
        if (this.currentMode == 1)
        {
            this.shutterButton.setImageResource(2131231344);
            this.timelapseButton.setBackgroundResource(2131231843);
            this.modeInfoLayout.setVisibility(View.VISIBLE);
            this.modeIcon.setVisibility(View.VISIBLE);
            this.camera.hasProperty(20498);
            if (this.camera.hasProperty(20483))
            {
                this.modeText.setText(this.uiStrings.getPhotoInfoText());
                this.resolutionButton.setText(this.uiStrings.getImageSizeInfo().uiString);
            }
            if (this.camera.hasProperty(20504)) {
                int delayIconId = this.uiStrings.getCaptureDelayInfo().iconId;
                // An icon id of 0 hides the delay icon instead of passing 0 to setImageResource.
                if (delayIconId == 0)
                {
                    this.delayIcon.setVisibility(View.GONE);
                }
                else
                {
                    this.delayIcon.setVisibility(View.VISIBLE);
                    this.delayIcon.setImageResource(delayIconId);
                }
            }
            if (this.camera.hasProperty(20485)) {
                this.formatIcon.setImageResource(this.uiStrings.getWhiteBalanceInfo().iconId);
            }
            this.videoIcon.setVisibility(View.GONE);
            this.storageIcon.setVisibility(View.GONE);
        }
        else if (this.currentMode != 3 && this.currentMode != 4)
        {
            if (this.currentMode == 7)
            {
                this.shutterButton.setImageResource(2131231344);
                this.timelapseButton.setBackgroundResource(2131231844);
                this.modeInfoLayout.setVisibility(View.GONE);
                this.modeIcon.setVisibility(View.GONE);
                this.delayIcon.setVisibility(View.GONE);
                if (this.camera.hasProperty(54789))
                {
                    this.modeText.setText(this.uiStrings.getVideoInfoText());
                    this.resolutionButton.setText(this.uiStrings.getVideoSizeInfo().uiString);
                }
                if (this.camera.hasProperty(20485)) {
                    this.formatIcon.setImageResource(this.uiStrings.getWhiteBalanceInfo().iconId);
                }
                this.videoIcon.setBackgroundResource(2131231131);
                this.videoIcon.setVisibility(View.VISIBLE);
                this.storageIcon.setVisibility(View.GONE);
                this.storageIcon.setVisibility(View.GONE);
            }
            else if (this.currentMode == 8)
            {
                this.shutterButton.setImageResource(2131231344);
                this.timelapseButton.setBackgroundResource(2131231844);
                this.modeInfoLayout.setVisibility(View.GONE);
                this.modeIcon.setVisibility(View.GONE);
                if (this.camera.hasProperty(20483)) {
                    this.modeText.setText(this.uiStrings.getPhotoInfoText());
                    this.resolutionButton.setText(this.uiStrings.getImageSizeInfo().uiString);
                }
                this.delayIcon.setVisibility(View.GONE);
                if (this.camera.hasProperty(20485)) {
                    this.formatIcon.setImageResource(this.uiStrings.getWhiteBalanceInfo().iconId);
                }
                this.videoIcon.setBackgroundResource(2131231130);
                this.videoIcon.setVisibility(View.VISIBLE);
                this.storageIcon.setVisibility(View.GONE);
            }
            else if (this.currentMode == 6)
            {
                this.shutterButton.setImageResource(2131231344);
                this.timelapseButton.setBackgroundResource(2131231844);
                this.modeInfoLayout.setVisibility(View.GONE);
                this.modeIcon.setVisibility(View.GONE);
                if (this.camera.hasProperty(20483))
                {
                    this.modeText.setText(this.uiStrings.getPhotoInfoText());
                    this.resolutionButton.setText(this.uiStrings.getImageSizeInfo().uiString);
                }
                this.delayIcon.setVisibility(View.GONE);
                if (this.camera.hasProperty(20485)) {
                    this.formatIcon.setImageResource(this.uiStrings.getWhiteBalanceInfo().iconId);
                }
                this.videoIcon.setBackgroundResource(2131231130);
                this.videoIcon.setVisibility(View.VISIBLE);
                this.storageIcon.setVisibility(View.GONE);
            }
            else if (this.currentMode == 5)
            {
                this.shutterButton.setImageResource(2131231344);
                this.timelapseButton.setBackgroundResource(2131231843);
                this.modeInfoLayout.setVisibility(View.GONE);
                this.modeIcon.setVisibility(View.GONE);
                this.delayIcon.setVisibility(View.GONE);
                if (this.camera.hasProperty(54789))
                {
                    this.modeText.setText(this.uiStrings.getVideoInfoText());
                    this.resolutionButton.setText(this.uiStrings.getVideoSizeInfo().uiString);
                }
                if (this.camera.hasProperty(20485)) {
                    this.formatIcon.setImageResource(this.uiStrings.getWhiteBalanceInfo().iconId);
                }
                this.videoIcon.setBackgroundResource(2131231131);
                this.videoIcon.setVisibility(View.VISIBLE);
                this.storageIcon.setVisibility(View.GONE);
            }
        }
        else {
            this.shutterButton.setImageResource(2131231344);
            this.timelapseButton.setBackgroundResource(2131231843);
            this.modeInfoLayout.setVisibility(View.GONE);
            this.modeIcon.setVisibility(View.GONE);
            this.delayIcon.setVisibility(View.GONE);
            this.modeText.setVisibility(View.VISIBLE);
            if (this.camera.hasProperty(54789))
            {
                this.modeText.setText(this.uiStrings.getVideoInfoText());
                // When serialNumber holds a size string, the button shows a short label instead of
                // the camera's video size. A string containing "2704x1524" gives "2.7K", and any
                // other non-empty string gives "4K".
                if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber))
                {
                    String resolution;
                    if (GlobalApp.getInstance().serialNumber.contains("2704x1524"))
                    {
                        resolution = "2.7K";
                    }
                    else
                    {
                        GlobalApp.getInstance().serialNumber.contains("3840x2160");
                        resolution = "4K";
                    }
                    this.resolutionButton.setText(resolution);
                }
                else
                {
                    this.resolutionButton.setText(this.uiStrings.getVideoSizeInfo().uiString);
                }
            }
            if (this.camera.hasProperty(20485)) {
                this.formatIcon.setImageResource(this.uiStrings.getWhiteBalanceInfo().iconId);
            }
            if (this.camera.hasProperty(54805)) {
                this.camera.getStorageMode();
                int defaultStorageMode = SharedIntValues.defaultMode;
            }
            this.videoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * True for a portrait configuration; onCreate starts IdleWatcher only when this is false.
     */
    public static boolean isPortrait(Context paramContext) {
        return paramContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Reveals both menu buttons over 300 ms. Each fades from alpha 0.1 to 1; the top one rises two
     * button widths and the bottom one rises one (for a 48 px button, -96 px and -48 px). The
     * buttons become clickable and panelShown is set right away, before the animation ends.
     */
    private void showMenuButtons() {
        topMenuButton.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(topMenuButton, "alpha", 0.1F, 1.0F);
        ObjectAnimator objectAnimator2 = ObjectAnimator
                .ofFloat(topMenuButton, "translationY", 0.0F, -topMenuButton.getWidth() * 2);
        animatorSet.play(objectAnimator1).with(objectAnimator2);
        animatorSet.setDuration(300L);
        animatorSet.start();

        bottomMenuButton.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet2 = new AnimatorSet();
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(bottomMenuButton, "alpha", 0.1F, 1.0F);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(bottomMenuButton, "translationY", 0.0F, -bottomMenuButton.getWidth());
        animatorSet2.play(objectAnimator3).with(objectAnimator4);
        animatorSet2.setDuration(300L);
        animatorSet2.start();
        panelShown = true;
        bottomMenuButton.setClickable(true);
        topMenuButton.setClickable(true);
    }

    /**
     * Slides the settings panel to -180 dp, converted to px by dip2px, over 300 ms and fades its
     * label in. hideSettingsPanel moves the panel to +180 dp.
     */
    private void showSettingsPanel() {
        settingsPanel.setVisibility(View.VISIBLE);
        settingsLabel.setVisibility(View.VISIBLE);
        float margin = DensityUtils.dip2px(this, 180.0F);
        ObjectAnimator.ofFloat(settingsPanel, "translationX", -margin).setDuration(300L).start();
        settingsLabel.setVisibility(View.VISIBLE);
        ObjectAnimator ob1 = ObjectAnimator.ofFloat(settingsLabel, "alpha", 0.0F, 1.0F);
        ob1.setDuration(300L).start();
        ob1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

        });
    }

    /**
     * Called after each settings choice and on taps on the label or the button area. The views
     * become GONE only in onAnimationEnd, so they stay visible while they slide and fade out.
     */
    final void hideSettingsPanel() {
        float margin = DensityUtils.dip2px(this, 180.0F);
        ObjectAnimator ob = ObjectAnimator.ofFloat(settingsPanel, "translationX",
                margin);
        ob.setDuration(300L).start();
        ob.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                settingsPanel.setVisibility(View.GONE);
                settingsLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

        });

        ObjectAnimator ob1 = ObjectAnimator.ofFloat(settingsLabel, "alpha", 1.0F, 0.0F);
        ob1.setDuration(300L).start();
        ob1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                settingsLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

        });
    }

    /**
     * Starts the RTSP player. onCreate's delayed call, onResume after a stop, and the 4100, 8200
     * and 16392 cases use it once the camera stream is back.
     */
    private void startPlayback() {
        moviePlayer.play();

        playbackState = 0;
    }

    /**
     * Still-capture sequence: show a progress dialog, disable the shutter, stop the camera stream
     * and the local player. After 500 ms it submits CaptureTask to the single-thread executor and
     * plays sound 1. UiHandler's 4100 case, logged as capture completed, restarts preview,
     * re-enables the shutter, returns mode 2 to 1 and hides the progress dialog.
     */
    private void startCapture() {
        CommonDialog.showProgressDialog(this, getString(2131689657));
        shutterButton.setEnabled(false);
        mediaStream.stopStream();
        pausePreview();
        // Keeps onRestoreInstanceState from restarting preview in the middle of this capture.
        this.restoreAllowed = false;
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingTask = executor.submit(new CaptureTask(MainH9sV2NewActivity.this, uiHandler), null);
                soundPool.play(soundIds.get(1), 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }, 500L);

    }

    private void stopMoviePlayer()
    {
        if (moviePlayer != null) {
            moviePlayer.stop();
        }
    }

    /**
     * Lets timer threads reach main-thread code by posting a bare what code to uiHandler.
     */
    private void sendUiMessage(int what) {
        uiHandler.obtainMessage(what).sendToTarget();
    }

    /**
     * Sends a message to recordHandler with arg1 carrying the blink phase; the blink TimerTasks
     * call it once a second.
     */
    private void sendProgressMessage(int what, int arg1)
    {
        recordHandler.obtainMessage(what, arg1, 0).sendToTarget();
    }

    /**
     * Fills the white balance, self-timer and light frequency lists. For each camera-backed list
     * it looks up the display string of the camera's current value and selects it; the last match
     * wins, and 0 is the default when nothing matches. A tap maps the string back to a camera
     * value, applies it, moves the selection and slides the panel away. Null white balance strings
     * make it return before the other two lists get items or listeners.
     */
    private void initSettingLists() {
        final String[] whiteBalanceUIString = this.uiStrings.getWhiteBalanceStrings();
        if (whiteBalanceUIString == null) {
            DebugLog.log("[Error] -- SettingView: ", "whiteBalanceUIString == null");
            return;
        }
        int length = whiteBalanceUIString.length;
        UiInfo uiInfo = settingLookup.lookupByValue(1, camera.getWhiteBalance());
        int whiteBalanceIndex = 0;
        for (int i = 0; i < length; ++i) {
            if (whiteBalanceUIString[i].equals(uiInfo.uiStringInSetting)) {
                whiteBalanceIndex = i;
            }
        }
        this.whiteBalanceAdapter.setItems(Arrays.asList(whiteBalanceUIString), whiteBalanceIndex);
        this.whiteBalanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                // Category 1 turns the tapped string back into the white balance value the camera
                // expects.
                int value = (Integer) MainH9sV2NewActivity.this.settingLookup.getValue(1,
                        whiteBalanceUIString[i]);

                camera.setWhiteBalance(value);
                MainH9sV2NewActivity.this.whiteBalanceAdapter.setItems(
                        Arrays.asList(whiteBalanceUIString), i);
                MainH9sV2NewActivity.this.hideSettingsPanel();

            }
        });
        // Fixed list. Taps map index 0, 1 and 2 to 0, 3000 and 5000 ms and any later index to
        // 10000 ms; delayToIndex reverses this after a restore.
        final String[] delayStrings = new String[] { "OFF", "3s", "5s", "10s" };
        timerDelayAdapter.setItems(Arrays.asList(delayStrings), 0);
        timerDelayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                delayIndex = i;
                if (i == 0) {
                    delayMillis = 0;
                } else if (i == 1) {
                    delayMillis = 3000;
                } else if (i == 2) {
                    delayMillis = 5000;
                } else {
                    delayMillis = 10000;
                }
                MainH9sV2NewActivity.this.timerDelayAdapter.setItems(
                        Arrays.asList(delayStrings), i);
                MainH9sV2NewActivity.this.hideSettingsPanel();

            }
        });
        // If these strings are null, the frequency list is left without items or a listener.
        final String[] eleFreUIString = this.uiStrings.getLightFrequencyStrings();
        if (eleFreUIString == null) {
            DebugLog.log("[Error] -- SettingView: ", "eleFreUIString == null");
            return;
        }
        int frequencyLength = eleFreUIString.length;
        UiInfo frequencyInfo = settingLookup.lookupByValue(2, camera.getLightFrequency());
        int frequencyIndex = 0;
        for (int i2 = 0; i2 < frequencyLength; ++i2) {
            if (eleFreUIString[i2].equals(frequencyInfo.uiStringInSetting)) {
                frequencyIndex = i2;
            }
        }
        this.frequencyAdapter.setItems(Arrays.asList(eleFreUIString), frequencyIndex);
        this.frequencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                // Category 2 turns the tapped string back into the light frequency value.
                int value = (Integer) MainH9sV2NewActivity.this.settingLookup.getValue(2,
                        eleFreUIString[i]);

                camera.setLightFrequency(value);
                MainH9sV2NewActivity.this.frequencyAdapter.setItems(
                        Arrays.asList(eleFreUIString), i);
                MainH9sV2NewActivity.this.hideSettingsPanel();

            }
        });
    }

    /**
     * Shows or hides the record time and resets recordSeconds, so the next recording counts from
     * 0.
     */
    private void setTimeVisibility(int isDisplay)
    {
        timeText.setVisibility(isDisplay);
        recordSeconds = 0;
    }

    /**
     * Same pattern as the other lists, using category 4 and the camera's image size string. Both
     * the null case and a successful choice send 8199, and UiHandler then refreshes the photo info
     * and the resolution label.
     */
    private void initImageSizeList() {
        final String[] imageSizeUIString = this.uiStrings.getImageSizeStrings();
        if (imageSizeUIString == null) {
            DebugLog.log("[Error] -- SettingView: ", "imageSizeUIString == null");
            this.uiHandler.obtainMessage(8199).sendToTarget();
            return;
        }
        int length = imageSizeUIString.length;
        UiInfo uiInfo = this.settingLookup.lookupByString(4, this.camera.getImageSize());
        int number = 0;
        for (int i = 0; i < length; ++i) {
            DebugLog.log("[Normal] -- SettingView: ",
                    "uiInfo.uiStringInSetting == " + uiInfo.uiStringInSetting);
            if (imageSizeUIString[i].equals(uiInfo.uiStringInSetting)) {
                number = i;
            }
        }
        this.imageSizeAdapter.setItems(Arrays.asList(imageSizeUIString), number);
        this.imageSizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long id) {
                // The panel starts sliding away before the camera call, so the call's delay does
                // not hold the panel on screen.
                MainH9sV2NewActivity.this.hideSettingsPanel();
                String string = (String) MainH9sV2NewActivity.this.settingLookup
                        .getValue(4, imageSizeUIString[i]);

                camera.setImageSize(string);
                MainH9sV2NewActivity.this.uiHandler.obtainMessage(8199).sendToTarget();
                MainH9sV2NewActivity.this.imageSizeAdapter.setItems(
                        Arrays.asList(imageSizeUIString), i);
            }
        });

    }

    /**
     * Sizes the SurfaceView to the largest rectangle with the video's aspect ratio that fits the
     * window. It runs on the main thread, posted from the player's info callback. If width times
     * height is 0 or 1 there is no usable frame size yet, so only the stored size changes.
     */
    private void adjustPreviewSize(int previewWidth, int previewHeight)
    {
        this.videoWidth = previewWidth;
        this.videoHeight = previewHeight;
        if (previewWidth * previewHeight <= 1) {
            return;
        }
        int displayWidthPx = getWindow().getDecorView().getWidth();
        int displayHeightPx = getWindow().getDecorView().getHeight();
        boolean isPortraitMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the decor view's sides disagree with the reported orientation they are swapped, so
        // the width is the longer side in landscape and the shorter side in portrait.
        if (((displayWidthPx > displayHeightPx) && (isPortraitMode)) || ((displayWidthPx < displayHeightPx) && (!isPortraitMode)))
        {
            int tmp = displayHeightPx;
            displayHeightPx = displayWidthPx;
            displayWidthPx = tmp;
        }
        float videoRatio = (float) this.videoWidth / this.videoHeight;
        float displayWidth = displayWidthPx;
        float displayHeight = displayHeightPx;
        // Fit the video into the display while keeping its aspect ratio.
        if (displayWidth / displayHeight < videoRatio) {
            // Example: a 640×360 video (ratio 1.778) in a 1080×1920 portrait window. 1080/1920 =
            // 0.5625 is smaller than the ratio, so the height becomes 1080/1.778 = 607 and the
            // surface is 1080×607.
            displayHeightPx = (int) (displayWidth / videoRatio);
        } else {
            // Example: in a 2340×1080 landscape window 2340/1080 = 2.167 exceeds 1.778, so the
            // width becomes 1080×1.778 = 1920 and the surface is 1920×1080, centred by the layout.
            displayWidthPx = (int) (displayHeight * videoRatio);
        }

        if (this.previewHolder != null) {
            // The buffer keeps the video's own size, and the layout params below scale it on
            // screen.
            this.previewHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }
        ViewGroup.LayoutParams videoParams = this.previewSurface.getLayoutParams();
        videoParams.width = displayWidthPx;
        videoParams.height = displayHeightPx;
        this.previewSurface.setLayoutParams(videoParams);
        this.previewSurface.invalidate();
    }

    /**
     * Selects the current video size in the list. When serialNumber holds one of seven known
     * size-and-rate strings, it is turned into a label; for example "3840x2160 30" becomes "4K
     * 30fps", and an unlisted string stays at "4K 10fps". Otherwise the camera's size is looked up
     * in category 5. The first matching entry is selected, or position 0 if none matches. Null
     * strings send 8200 instead.
     */
    private void initVideoSizeList() {
        final String[] videoSizeUIString = this.uiStrings.getVideoSizeStrings();
        if (videoSizeUIString == null) {
            DebugLog.log("[Error] -- SettingView: ", "videoSizeUIString == null");
            this.uiHandler.obtainMessage(8200).sendToTarget();
            return;
        }
        int length = videoSizeUIString.length;
        UiInfo uiInfo = this.settingLookup.lookupByString(5, this.camera.getVideoSize());
        int number = 0;
        if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)) {
            String res = "4K 10fps";
            if (GlobalApp.getInstance().serialNumber.equals("3840x2160 10")) {
                res = "4K 10fps";
            } else if (GlobalApp.getInstance().serialNumber.equals("3840x2160 15")) {
                res = "4K 15fps";
            } else if (GlobalApp.getInstance().serialNumber.equals("3840x2160 30")) {
                res = "4K 30fps";
            } else if (GlobalApp.getInstance().serialNumber.equals("3840x2160 25")) {
                res = "4K 25fps";
            } else if (GlobalApp.getInstance().serialNumber.equals("2704x1524 15")) {
                res = "2.7K 15fps";
            } else if (GlobalApp.getInstance().serialNumber.equals("2704x1524 30")) {
                res = "2.7K 30fps";
            } else if (GlobalApp.getInstance().serialNumber.equals("2704x1524 20")) {
                res = "2.7K 20fps";
            }
            for (int i = 0; i < length; i++) {
                if (videoSizeUIString[i].equals(res)) {
                    number = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                if (videoSizeUIString[i].equals(uiInfo.uiStringInSetting)) {
                    number = i;
                    break;
                }
            }
        }
        this.videoSizeAdapter.setItems(Arrays.asList(videoSizeUIString), number);
        this.videoSizeList.setOnItemClickListener(new ResolutionItemClickListener(this, videoSizeUIString));

    }

    /**
     * Replaces any dialog held in alertDialog with a low-battery notice that can't be cancelled;
     * its button only closes it. Showing is skipped for a destroyed activity, which no longer has
     * a window to attach the dialog to.
     */
    private void showBatteryLowDialog(Context context)
    {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(2131689894);
        builder.setPositiveButton(2131689961, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {}
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        if (!((Activity) context).isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * Starts an IdleWatcher with a 5 s timeout.
     */
    private void startIdleWatcher() {
        idleWatcher = new IdleWatcher(5);
        idleWatcher.start();
    }

    /**
     * Starts video capture on the camera and returns whether it succeeded; the shutter goes back
     * to mode 3 on false.
     */
    private boolean isCaptureReady() {
        return captureController.startVideoCapture();
    }

    /**
     * Acts only in mode 4. The count starts at startSeconds and the first tick runs at once, so
     * startLapseTimer(0) posts 1, 2, 3 and so on, one per second. onStart passes the camera's
     * current recording time so an ongoing count carries on.
     */
    private void startLapseTimer(int startSeconds) {
        if (currentMode == 4) {
            if (lapseTimer != null) {
                lapseTimer.cancel();
            }
            lapseSeconds = startSeconds;
            lapseTimer = new Timer(true);
            TimerTask lapseTask = new TimerTask() {
                @Override
                public void run() {
                    lapseSeconds++;
                    uiHandler.obtainMessage(4, lapseSeconds, 0).sendToTarget();
                }
            };
            lapseTimer.schedule(lapseTask, 0L, 1000L);
        }
    }

    /**
     * Calls stopStream up to three times and stops at the first success. False means all three
     * attempts failed, and the playback button then does not leave the screen.
     */
    final boolean stopMediaStream() {
        boolean ret = false;
        for (int i = 0; !ret && i < 3; i++) {
            DebugLog.log("[Normal] -- Main: ", "begin stop media stream");
            ret = mediaStream.stopStream();
            DebugLog.log("[Normal] -- Main: ", "end stop media stream =" + ret);
        }
        DebugLog.log("[Normal] -- Main: ", "end  stopMediaStream ret = " + ret);
        return ret;
    }

    /**
     * Stops recording, then blocks the calling thread for 1 s before returning the stop result;
     * the shutter calls it on the main thread.
     */
    private boolean waitForRecordingStop() {
        boolean ret = captureController.stopVideoCapture();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Moves to photo preview (mode 1) from 3, 7 or 8 by restarting the stream and refreshing the
     * UI. Modes 4 and 5 show a busy toast, mode 6 shows the capture-busy toast, and modes 1 and 2
     * change nothing. In each of these cases the progress indicator from the wheel is dismissed
     * and the guard restored.
     */
    private void switchToPhotoMode() {
        if (!actionEnabled) {
            return;
        }
        actionEnabled = false;
        int mode = currentMode;
        if (mode != 3 && mode != 8 && mode != 7) {
            if (mode != 4 && mode != 5) {
                if (mode == 6) {
                    if (captureBusyToast == null) {
                        captureBusyToast = Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        captureBusyToast.setText(2131690470);
                        captureBusyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureBusyToast.show();
                }
            } else {
                if (busyToast == null) {
                    busyToast = Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT);
                } else {
                    busyToast.setText(2131690473);
                    busyToast.setDuration(Toast.LENGTH_SHORT);
                }
                busyToast.show();
            }
        } else {
            currentMode = 1;
            stopMediaStream();
            startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            refreshModeUi();
        }
        ProgressHelper.dismiss();
        actionEnabled = true;
    }

    /**
     * Counterpart of switchToPhotoMode. From 1, 7 or 8 it plays sound 2, sets mode 3 and restarts
     * the stream. Modes 2, 6 and 5 show the capture-busy toast, and 3 or 4 are left as they are.
     */
    private void switchToVideoMode() {
        if (!actionEnabled) {
            return;
        }
        actionEnabled = false;
        int mode = currentMode;
        if (mode != 1 && mode != 8 && mode != 7) {
            if (mode != 2 && mode != 6) {
                if (mode == 5) {
                    if (captureBusyToast == null) {
                        captureBusyToast = Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        captureBusyToast.setText(2131690470);
                        captureBusyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureBusyToast.show();
                }
            } else {
                if (captureBusyToast == null) {
                    captureBusyToast = Toast.makeText(this, 2131690470, Toast.LENGTH_SHORT);
                } else {
                    captureBusyToast.setText(2131690470);
                    captureBusyToast.setDuration(Toast.LENGTH_SHORT);
                }
                captureBusyToast.show();
            }
        } else {
            soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
            currentMode = 3;
            stopMediaStream();
            startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            refreshModeUi();
        }
        actionEnabled = true;
        ProgressHelper.dismiss();
    }

    /**
     * Stops the local player. onPause and startCapture use it; the camera-side stream is handled
     * separately through mediaStream.
     */
    final void pausePreview() {
        moviePlayer.stop();
        playbackState = 1;
    }

    /**
     * Asks the camera to start its H.264 stream at 640×360, 2,000,000 bit/s and 30 fps, trying up
     * to three times until one attempt succeeds. It then waits 200 ms on the calling thread. The
     * cursor wheel is made operable only when the SD card is ready. Returns whether the stream
     * started.
     */
    private boolean startPreview(ICatchPreviewMode paramICatchPreviewMode)
    {
        DebugLog.log("[Normal] -- Main: ", "changeCameraMode previewMode =" + paramICatchPreviewMode);
        boolean bool = false;
        for (int i = 0; !bool && i < 3; i++)
        {
            DebugLog.log("[Normal] -- Main: ", "begin start media stream");
            bool = mediaStream.startStream(new ICatchH264StreamParam(640, 360, 2000000, 30), ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            DebugLog.log("[Normal] -- Main: ", "end  start media stream ret = " + bool);
        }
        try
        {
            Thread.sleep(200L);
        }
        catch (InterruptedException localInterruptedException)
        {
            localInterruptedException.printStackTrace();
        }
        if (!camera.isSdCardReady())
        {
            cursorWheel.setOperable(false);
        }
        else
        {
            cursorWheel.setOperable(true);
        }
        DebugLog.log("[Normal] -- Main: ", "end  changeCameraMode ret = " + bool);
        return bool;
    }

    /**
     * Handles a tap on the top or bottom menu button by reading that button's tag. "3" switches to
     * video and "4" to photo, each after collapsing the menu, and then flips the record button. A
     * tag that isn't a numeric string makes parseInt throw.
     */
    private void onMenuButtonSelected(int viewId) {
        if (viewId == 2131296401) {
            selectedMenuButton = topMenuButton;
        } else {
            selectedMenuButton = bottomMenuButton;
        }
        int tag = Integer.parseInt((String) selectedMenuButton.getTag());
        selectedMenuTag = tag;
        if (tag == 3) {
            collapseMenuButtons();
            switchToVideoMode();
            startFlipAnimation(currentMode);
        } else if (tag == 4) {
            collapseMenuButtons();
            switchToPhotoMode();
            startFlipAnimation(currentMode);
        }
    }

    // Swaps the record button's icon and tag with the selected menu button halfway through the flip.
    private void startFlipAnimation(int mode) {
        // The flip pivots on the centre of the menu button.
        float centerX = bottomMenuButton.getWidth() / 2.0F;
        float centerY = bottomMenuButton.getHeight() / 2.0F;
        FlipAnimation flipAnimation = new FlipAnimation(centerX, centerY, false);
        flipAnimation.setFillAfter(true);
        final Drawable recordDrawable = recordButton.getDrawable();
        final Drawable selectedDrawable = selectedMenuButton.getDrawable();
        final Object recordTag = recordButton.getTag();
        flipAnimation.setListener(new FlipAnimation.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // Past the halfway point the icons and tags swap. recordDrawable, selectedDrawable
                // and recordTag were captured before the animation started, so later progress
                // calls set the same values again rather than swapping back.
                if (progress > 0.5F) {
                    selectedMenuButton.setImageDrawable(recordDrawable);
                    recordButton.setImageDrawable(selectedDrawable);
                    selectedMenuButton.setTag(recordTag);
                    recordButton.setTag("" + selectedMenuTag);
                }
            }
        });
        recordButton.startAnimation(flipAnimation);
    }

    /**
     * Reverses showMenuButtons over 300 ms. The top button fades out and slides back to its place,
     * and the bottom one also returns; when the second animation ends, both become invisible and
     * unclickable. panelShown is cleared at once, not at the end of the animation.
     */
    private void collapseMenuButtons() {

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(topMenuButton, "alpha", 1.0F, 0.1F);
        ObjectAnimator objectAnimator2 = ObjectAnimator
                .ofFloat(topMenuButton, "translationY", -topMenuButton.getWidth() * 2, 0.0F);
        animatorSet.play(objectAnimator1).with(objectAnimator2);
        animatorSet.setDuration(300L);
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator paramAnimator) {
                topMenuButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator paramAnimator) {

            }

            @Override
            public void onAnimationRepeat(Animator paramAnimator) {

            }

            @Override
            public void onAnimationStart(Animator paramAnimator) {

            }
        });
        AnimatorSet animatorSet2 = new AnimatorSet();
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(bottomMenuButton, "alpha", 0.1F, 1.0F);
        ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(bottomMenuButton, "translationY",
                -bottomMenuButton.getWidth(), 0.0F);
        animatorSet2.play(objectAnimator3).with(objectAnimator4);
        animatorSet2.setDuration(300L);
        animatorSet2.start();
        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator paramAnimator) {
                bottomMenuButton.setVisibility(View.INVISIBLE);
                topMenuButton.setVisibility(View.INVISIBLE);
                bottomMenuButton.setClickable(false);
                topMenuButton.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator paramAnimator) {
            }

            @Override
            public void onAnimationRepeat(Animator paramAnimator) {
            }

            @Override
            public void onAnimationStart(Animator paramAnimator) {
            }
        });
        panelShown = false;
    }

    /**
     * Creates the player for the given RTSP URL with software decoding, and registers the activity
     * as the surface callback so surfaceChanged hands the player its Surface. Of the player
     * callbacks, only onCheckoutInfo acts: it posts the frame size through hideHandler so that
     * adjustPreviewSize runs on the main thread. The others only log.
     */
    private void startRtspPreview(String url) {
        moviePlayer = new EZMoviePlayer();
        moviePlayer.setSoftCoder(true);
        moviePlayer.setMovie(url);
        previewHolder.addCallback(this);
        moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onCheckoutInfo(final int width, final int height, float duration) {
                Log.v("VIEWLOG", "width:" + width + " height:" + height + " duration:" + duration);
                hideHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPreviewSize(width, height);
                    }
                });
            }

            @Override
            public void onComplete() {
                Log.v("VIEWLOG", "onComplete-EZMoviePlayerListener");
            }

            @Override
            public void onError(int errno, String message) {
                Log.v("VIEWLOG", "errno (" + errno + ") " + message);
            }

            @Override
            public void onPerpare() {
                Log.v("VIEWLOG", "on perpare ");
            }

            @Override
            public void onPlaying(float position) {
                Log.v("VIEWLOG", "onPlaying " + position);
            }

            @Override
            public void onStart() {
                Log.v("VIEWLOG", "onStart ");
            }

            @Override
            public void onStop() {
                Log.v("VIEWLOG", "onStop-EZMoviePlayerListener");
            }
        });
    }

    /**
     * Landscape layout: hides the action bar, sets the hide-navigation, full-screen and
     * sticky-immersive flags under the version checks shown, and adds the window full-screen flag.
     * It also hides the bottom bar, control panel, indicator and playback button, and stretches
     * the preview container to full height.
     */
    private void enterFullScreen()
    {
        fullScreen = true;
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bottomBar.setVisibility(View.GONE);
        controlPanel.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
        playbackButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.previewContainer.getLayoutParams());
        localLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        this.previewContainer.setLayoutParams(localLayoutParams);
    }

    /**
     * Shows a cancelable message dialog, replacing any dialog held in alertDialog, at most once
     * until sdCardAlertShown is cleared again. The flag is set even when the activity is already
     * destroyed and nothing is shown.
     */
    public void showSdCardFullAlert()
    {
        DebugLog.log("[Normal] -- Main: ", "begin show sdCardIsFullAlert");
        if (this.sdCardAlertShown) {
            return;
        }
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(getString(2131689680));
        localBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
                paramAnonymousDialogInterface.dismiss();
            }
        });
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = localBuilder.create();
        this.alertDialog.setCancelable(true);
        if (!isDestroyed()) {
            this.alertDialog.show();
        }
        this.sdCardAlertShown = true;
        DebugLog.log("[Normal] -- Main: ", "end show sdCardIsFullAlert");

    }

    /**
     * Builds and shows a new cancelable dialog with the given text on every call. These dialogs
     * are not stored in alertDialog, so repeated calls stack them.
     */
    public void showSdCardNotReadyAlert(String msg)
    {
        DebugLog.log("[Normal] -- Main: ", "begin show sdCardIsNotReadyAlert");
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(msg);
        localBuilder.setPositiveButton(2131689961, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
                paramAnonymousDialogInterface.dismiss();
            }
        });
        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.setCancelable(true);
        localAlertDialog.show();
        DebugLog.log("[Normal] -- Main: ", "end show sdCardIsNotReadyAlert");
    }

    /**
     * Maps the camera's battery level to one of five icons: 0 or less, 1–32, 33–65, 66–99 and 100
     * or more. A level of 50 picks the third. Levels 1–32 also show the low-battery dialog,
     * replacing the previous one, on every update.
     */
    public void updateBatteryIcon() {
        int mBatteryLevel = camera.getBatteryLevel();
        DebugLog.log("[Normal] -- Main: ", "current setBatteryLevelIcon= " + mBatteryLevel);
        if (mBatteryLevel <= 0) {
            batteryIcon.setImageResource(2131231163);
        } else if (mBatteryLevel < 33 && mBatteryLevel > 0) {
            showBatteryLowDialog(this);
            batteryIcon.setImageResource(2131231159);
        } else if (mBatteryLevel >= 33 && mBatteryLevel < 66) {
            batteryIcon.setImageResource(2131231160);
        } else if (mBatteryLevel >= 66 && mBatteryLevel < 100) {
            batteryIcon.setImageResource(2131231161);
        } else if (mBatteryLevel >= 100) {
            batteryIcon.setImageResource(2131231162);
        }
    }

    /**
     * Refuses to exit during a still capture (mode 2) and shows a toast instead. Otherwise it
     * shows a wait dialog that can't be cancelled and runs restartTask 1 s later. That task
     * disconnects, waits another second and finishes through message 1.
     */
    public void confirmExit()
    {
        if (currentMode == 2)
        {
            if (zoomBusyToast == null)
            {
                zoomBusyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690474, Toast.LENGTH_SHORT);
            }
            else
            {
                zoomBusyToast.setText(2131690474);
                zoomBusyToast.setDuration(Toast.LENGTH_SHORT);
            }
            zoomBusyToast.show();
        }
        else
        {
            this.waitDialog = new ProgressDialog(this);
            this.waitDialog.setProgressStyle(0);
            this.waitDialog.setMessage(getString(2131690475));
            this.waitDialog.setCancelable(false);
            this.waitDialog.show();
            restartTimer.schedule(restartTask, 1000L);
        }
    }

    /**
     * Shared click handler for views registered with this: the top menu button, the bottom menu
     * button and the record button. The action button and the mode label are registered too but
     * fall to default. The bottom menu button and the record button need a ready SD card. The
     * record button expands or collapses the menu, or shows a busy toast while actionEnabled is
     * false.
     */
    @Override
    public void onClick(View paramView)
    {
        switch (paramView.getId())
        {
            case 2131296401:
                onMenuButtonSelected(2131296401);
                break;
            case 2131296404:
                if (!camera.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                onMenuButtonSelected(2131296404);
                break;
            case 2131297307:
                if (!camera.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                if (!actionEnabled) {
                    Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT).show();
                } else if (panelShown) {
                    collapseMenuButtons();
                } else {
                    showMenuButtons();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which enters full screen; any other
     * orientation leaves it.
     */
    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);
        Log.i("--Main--", "onConfigurationChanged");
        if (paramConfiguration.orientation == 2)
        {
            enterFullScreen();
            return;
        }
        exitFullScreen();
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        DebugLog.log("[Normal] -- Main: ", "start onCreate");
        getWindow();
        Intent intent = getIntent();
        goAPConnect = false;
        goLiveActivity = false;

        // liveModeIntent stays false unless the launching intent carries this extra.
        if (intent.hasExtra("mIsLiveMode")) {
            liveModeIntent = intent.getBooleanExtra("mIsLiveMode", false);
        }
        setContentView(2131493054);
        // The encoder scan only logs its result, so it runs on its own thread rather than during
        // layout.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                MainH9sV2NewActivity.this.checkAvcEncoder();
            }
        }).start();
        uiBusy = false;
        // Cleared so refreshModeUi and the shutter use the camera's own sizes until a 16392
        // message supplies a size string.
        GlobalApp.getInstance().serialNumber = "";
        uiHandler = new UiHandler();
        // Initial timer; the blink paths cancel it and replace it with daemon timers.
        captureTimer = new Timer(false);

        this.overlayLayout = (RelativeLayout) findViewById(2131297104);
        this.topMenuLayout = (LinearLayout) findViewById(2131296755);
        this.bottomMenuLayout = (LinearLayout) findViewById(2131296848);
        this.captureLayout = (RelativeLayout) findViewById(2131297267);
        this.previewSurface = (SurfaceView) findViewById(2131297075);
        this.previewHolder = this.previewSurface.getHolder();
        this.previewHolder.addCallback(this);
        // IdleWatcher starts only when the activity is created in landscape; a later rotation does
        // not start it.
        if (!isPortrait(this)) {
            startIdleWatcher();
        }

        // A tap on the preview overlay hides a visible zoom panel, or shows the panel when
        // featureEnabled is set.
        this.overlayLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (MainH9sV2NewActivity.this.zoomPanel.getVisibility() == View.VISIBLE)
                {
                    MainH9sV2NewActivity.this.zoomPanel.setVisibility(View.GONE);
                }
                else if (MainH9sV2NewActivity.this.featureEnabled)
                {
                    MainH9sV2NewActivity.this.zoomPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        this.elapsedTimeTicker = new ElapsedTimeTicker();
        this.countdownText = (TextView) findViewById(2131297083);
        this.elapsedTimeText = (TextView) findViewById(2131296562);
        this.cursorLayout = (RelativeLayout) findViewById(2131297147);
        this.fileListView = (ListView) findViewById(2131296855);
        this.settingsButton = (ImageButton) findViewById(2131297137);
        this.playbackButton = (ImageButton) findViewById(2131297039);
        this.shutterButton = (ImageButton) findViewById(2131296619);
        this.recordButton = (ImageButton) findViewById(2131297307);
        this.recordButton.setOnClickListener(this);
        this.timelapseButton = (Button) findViewById(2131297244);
        this.modeInfoLayout = (RelativeLayout) findViewById(2131296571);
        this.modeIcon = (ImageView) findViewById(2131296572);
        this.resolutionButton = (Button) findViewById(2131297319);
        this.formatIcon = (ImageView) findViewById(2131297363);
        this.delayIcon = (ImageView) findViewById(2131296476);
        this.modeText = (TextView) findViewById(2131297321);
        this.wifiIcon = (ImageView) findViewById(2131297381);
        this.batteryIcon = (ImageView) findViewById(2131296451);
        this.zoomBar = (ZoomBar) findViewById(2131297391);
        this.zoomText = (TextView) findViewById(2131297395);
        this.zoomInButton = (ImageButton) findViewById(2131297392);
        this.zoomOutButton = (ImageButton) findViewById(2131297394);
        this.zoomPanel = (RelativeLayout) findViewById(2131297393);
        this.videoIcon = (ImageView) findViewById(2131297252);
        this.storageIcon = (ImageView) findViewById(2131297176);
        this.alertIcon = (ImageView) findViewById(2131296509);
        this.recordTimeText = (TextView) findViewById(2131297091);
        this.backButton = (ImageButton) findViewById(2131296547);
        this.indicatorLayout = (RelativeLayout) findViewById(2131296503);
        this.indicatorText = (TextView) findViewById(2131296504);
        this.timeText = (TextView) findViewById(2131297005);
        this.bottomMenuButton = (ImageButton) findViewById(2131296404);
        this.bottomMenuButton.setOnClickListener(this);
        this.topMenuButton = (ImageButton) findViewById(2131296401);
        this.topMenuButton.setOnClickListener(this);
        this.titleText = (TextView) findViewById(2131296870);
        this.actionButton = (Button) findViewById(2131297152);
        this.actionButton.setOnClickListener(this);
        this.leftPanel = (RelativeLayout) findViewById(2131297199);
        this.dialogPanel = (RelativeLayout) findViewById(2131297200);
        this.statusText = (TextView) findViewById(2131296561);
        this.counterText = (TextView) findViewById(2131296560);
        this.modeLabel = (TextView) findViewById(2131296559);
        this.modeLabel.setOnClickListener(this);
        // Must follow the findViewById calls above, because initCamera touches the record button,
        // zoom panel and zoom bar, and it needs uiHandler.
        initCamera();
        this.settingsPanel = ((LinearLayout) findViewById(2131297166));
        this.settingsButtonLayout = ((LinearLayout) findViewById(2131297168));
        this.settingsButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSettingsPanel();
            }
        });
        this.hintText = (TextView) findViewById(2131297145);
        this.settingsLabel = (TextView) findViewById(2131297167);
        this.settingsLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSettingsPanel();
            }
        });
        this.videoSizeAdapter = new ChoiceListAdapter(this);
        this.videoSizeList = (ExpandingListview) findViewById(2131297143);
        this.videoSizeList.setAdapter(videoSizeAdapter);
        this.imageSizeAdapter = new ChoiceListAdapter(this);
        this.imageSizeList = (ExpandingListview) findViewById(2131297144);
        this.imageSizeList.setAdapter(imageSizeAdapter);
        this.whiteBalanceAdapter = new ChoiceListAdapter(this);
        this.whiteBalanceList = (ExpandingListview) findViewById(2131297146);
        this.whiteBalanceList.setAdapter(whiteBalanceAdapter);
        this.frequencyAdapter = new ChoiceListAdapter(this);
        this.frequencyList = (ExpandingListview) findViewById(2131297140);
        this.frequencyList.setAdapter(frequencyAdapter);
        this.timerDelayAdapter = new ChoiceListAdapter(this);
        this.timerDelayList = (ExpandingListview) findViewById(2131297138);
        this.timerDelayList.setAdapter(timerDelayAdapter);
        this.delayLabel = (TextView) findViewById(2131297139);
        // Must run after the five adapters are attached, since it fills the white balance, delay
        // and frequency adapters.
        initSettingLists();
        this.bottomBar = (RelativeLayout) findViewById(2131297105);
        this.zoomBarPanel = (RelativeLayout) findViewById(2131297393);
        this.controlPanel = (RelativeLayout) findViewById(2131297201);
        this.previewContainer = (RelativeLayout) findViewById(2131297076);
        // Playback button. From a preview mode (1, 3, 7 or 8) it stops the camera stream, removes
        // the camera event listeners, opens PbMainActivity and sets exitPending. If the stream
        // cannot be stopped it returns without opening the playback screen. Busy modes get a toast
        // instead.
        this.playbackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                collapseMenuIfOpen();
                if (!actionEnabled) {
                    return;
                }
                actionEnabled = false;
                DebugLog.log("[Normal] -- Main: ", "curMode =" + currentMode);
                // Returns while a playback-screen launch is pending; onStart and onResume clear
                // exitPending.
                if (exitPending) {
                    return;
                }
                if (!camera.isSdCardReady())
                {
                    showSdCardNotReadyAlert(getString(2131689676));
                    actionEnabled = true;
                    return;
                }
                if ((currentMode == 1) || (currentMode == 3) || (currentMode == 7) || (currentMode == 8))
                {
                    boolean bool = stopMediaStream();
                    if (!bool) {
                        return;
                    }
                    eventManager.removeEventListener(17);
                    eventManager.removeEventListener(36);
                    eventManager.removeEventListener(35);
                    eventManager.removeEventListener(82);
                    eventManager.removeEventListener(34);
                    eventManager.removeEventListener(1);
                    eventManager.removeEventListener(33);
                    eventManager.removeEventListener(74);
                    eventManager.removeEventListener(81);
                    eventManager.removeEventListener(65);
                    eventManager.removeCustomEventListener(20481);
                    Intent localIntent = new Intent();
                    localIntent.setClass(MainH9sV2NewActivity.this, PbMainActivity.class);
                    MainH9sV2NewActivity.this.startActivity(localIntent);
                    exitPending = true;
                    return;
                }
                // Recording modes (4, 5) and still-capture modes (2, 6) refuse with different
                // toasts.
                if ((currentMode == 4) || (currentMode == 5))
                {
                    if (busyToast == null)
                    {
                        busyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        busyToast.setText(2131690473);
                        busyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    busyToast.show();
                }
                else if ((currentMode == 2) || (currentMode == 6))
                {
                    if (captureBusyToast == null)
                    {
                        captureBusyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        captureBusyToast.setText(2131690470);
                        captureBusyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureBusyToast.show();
                }
                actionEnabled = true;
            }
        });
        // Main capture control, dispatching on currentMode. In 3 it starts recording and in 4 it
        // stops; in 1 it takes a photo and moves to 2. In 8 and 6 it starts and stops a still
        // time-lapse, and in 7 and 5 a video time-lapse. Taps within 1,000 ms of the last accepted
        // tap are dropped: taps at t=0 and t=600 ms run only the first.
        this.shutterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                collapseMenuIfOpen();
                if (!actionEnabled) {
                    return;
                }
                actionEnabled = false;
                long l = System.currentTimeMillis();
                if (l - lastClickTime < 1000L)
                {
                    actionEnabled = true;
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (currentMode == 3)
                {
                    if (!camera.isSdCardReady())
                    {
                        showSdCardNotReadyAlert(getString(2131689663));
                        actionEnabled = true;
                        return;
                    }
                    // A remaining recording time of 0 or less counts as a full card. The flag is
                    // cleared so the alert shows even if it was shown before.
                    if (camera.getRemainingRecordingTime() <= 0)
                    {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        actionEnabled = true;
                        return;
                    }

                    // The mode becomes 4 before the camera calls, and each failure path below sets
                    // it back to 3.
                    currentMode = 4;
                    timerSoundPlayer.start();
                    timerSoundPlayer.setVolume(1.0F, 1.0F);
                    // High-resolution sizes are only set while recording: the stream is stopped,
                    // the size applied, and then capture starts. If either step fails, the mode
                    // returns to 3 and preview restarts.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            && (GlobalApp.getInstance().serialNumber.contains("3840x2160")
                            || GlobalApp.getInstance().serialNumber.contains("2704x1524")))
                    {
                        if (stopMediaStream() && camera.setVideoSize(GlobalApp.getInstance().serialNumber))
                        {
                            if (!isCaptureReady())
                            {
                                currentMode = 3;
                                actionEnabled = true;
                                return;
                            }

                            // The elapsed ticker and the blink timer start only once capture has
                            // started; this branch also shows timeText.
                            elapsedTimeText.setVisibility(View.VISIBLE);
                            uiHandler.post(elapsedTimeTicker);
                            setTimeVisibility(View.VISIBLE);

                            TimerTask recordTask = new TimerTask()
                            {
                                @Override
                                public void run() {
                                    if (blinkState)
                                    {
                                        blinkState = false;
                                        sendProgressMessage(2, 1);
                                    }
                                    else
                                    {
                                        blinkState = true;
                                        sendProgressMessage(2, 0);
                                    }
                                }
                            };
                            if (captureTimer != null)
                            {
                                captureTimer.cancel();
                            }
                            // A fresh daemon timer, because the cancelled one cannot take the new
                            // blink task.
                            captureTimer = new Timer(true);
                            captureTimer.schedule(recordTask, 0L, 1000L);
                        }
                        else
                        {
                            // Stopping the stream or setting the size failed, so the mode returns
                            // to 3 and preview restarts.
                            currentMode = 3;
                            startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                            actionEnabled = true;
                            return;
                        }
                    }
                    else
                    {
                        if (!isCaptureReady())
                        {
                            currentMode = 3;
                            actionEnabled = true;
                            return;
                        }

                        elapsedTimeText.setVisibility(View.VISIBLE);
                        uiHandler.post(elapsedTimeTicker);

                        TimerTask recordTask = new TimerTask()
                        {
                            @Override
                            public void run() {
                                if (blinkState)
                                {
                                    blinkState = false;
                                    sendProgressMessage(2, 1);
                                }
                                else
                                {
                                    blinkState = true;
                                    sendProgressMessage(2, 0);
                                }
                            }
                        };
                        if (captureTimer != null)
                        {
                            captureTimer.cancel();
                        }
                        captureTimer = new Timer(true);
                        captureTimer.schedule(recordTask, 0L, 1000L);
                    }
                }
                else if (currentMode == 4)
                {
                    timerSoundPlayer.start();
                    timerSoundPlayer.setVolume(1.0F, 1.0F);
                    // The stop must succeed before the UI is reset; on failure the mode stays 4.
                    if (!waitForRecordingStop())
                    {
                        actionEnabled = true;
                        return;
                    }
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            && (GlobalApp.getInstance().serialNumber.contains("3840x2160")
                            || GlobalApp.getInstance().serialNumber.contains("2704x1524")))
                    {
                        // The recording set the camera to the high size taken from serialNumber.
                        // The size goes back to "1920x1080 30" and preview restarts before the
                        // normal UI returns.
                        camera.setVideoSize("1920x1080 30");
                        startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                        setTimeVisibility(View.GONE);
                    }
                    if (captureTimer != null) {
                        captureTimer.cancel();
                    }
                    if (lapseTimer != null) {
                        lapseTimer.cancel();
                    }

                    // Clears both counters and stops the ticker before restoring the buttons,
                    // indicator and mode 3 labels.
                    recordSeconds = 0;
                    elapsedTimeText.setVisibility(View.GONE);

                    beginCountTime = 0;
                    uiHandler.removeCallbacks(elapsedTimeTicker);
                    timeText.setText(TimeFormat.format(recordSeconds));
                    setTimeVisibility(View.GONE);
                    recordTimeText.setVisibility(View.GONE);
                    playbackButton.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    settingsButton.setVisibility(View.VISIBLE);
                    captureLayout.setBackgroundResource(2131230947);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    modeText.setText(uiStrings.getVideoInfoText());
                    shutterButton.setImageResource(2131231344);
                    currentMode = 3;
                }
                else if (currentMode == 1)
                {
                    if (!camera.isSdCardReady())
                    {
                        showSdCardNotReadyAlert(getString(2131689663));
                        actionEnabled = true;
                        return;
                    }
                    // Fewer than one remaining image counts as a full card.
                    if (isPhotoCaptureForbidden())
                    {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        actionEnabled = true;
                        return;
                    }
                    zoomPanel.setVisibility(View.GONE);
                    shutterButton.setImageResource(2131231344);
                    currentMode = 2;
                    // A countdown runs only for the self-timer wheel item with a delay above 1 s.
                    // For 5000 ms, 5 goes to the 331122 case, which counts down once a second and
                    // calls startCapture at 0. A delay of 0 captures at once.
                    if ((countdownEnabled) && (delayMillis > 1000)) {
                        countdownText.setVisibility(View.VISIBLE);
                        Message localMessage1 = hideHandler.obtainMessage();
                        localMessage1.what = 331122;
                        // The message comes from hideHandler, but uiHandler.sendMessage retargets
                        // it, so UiHandler handles the countdown.
                        localMessage1.obj = delayMillis / 1000;
                        uiHandler.sendMessage(localMessage1);
                    } else {
                        startCapture();
                    }
                }
                else if (currentMode == 8)
                {
                    if (!camera.isSdCardReady())
                    {
                        showSdCardNotReadyAlert(getString(2131689663));
                        actionEnabled = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden())
                    {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        actionEnabled = true;
                        return;
                    }
                    // An interval of 0 means no time-lapse can start, so an error toast shows and
                    // the mode stays 8.
                    if (camera.getTimeLapseInterval() == 0)
                    {
                        if (captureErrorToast == null)
                        {
                            captureErrorToast = Toast.makeText(MainH9sV2NewActivity.this,
                                    2131690530, Toast.LENGTH_SHORT);
                        }
                        captureErrorToast.show();
                        actionEnabled = true;
                        return;
                    }
                    shutterButton.setImageResource(2131231344);
                    // The mode becomes 6 before the start call, and a failed start returns it to
                    // 8.
                    currentMode = 6;
                    zoomPanel.setVisibility(View.GONE);
                    if (!captureController.startTimeLapse())
                    {
                        currentMode = 8;
                        actionEnabled = true;
                        return;
                    }
                }
                else if (currentMode == 6)
                {
                    // Only a successful stop returns the mode to 8 with a toast; otherwise it
                    // stays 6.
                    if (!captureController.stopTimeLapse())
                    {
                        actionEnabled = true;
                        return;
                    }
                    if (captureErrorToast == null)
                    {
                        captureErrorToast = Toast.makeText(MainH9sV2NewActivity.this,
                                2131690531, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        captureErrorToast.setText(2131690531);
                        captureErrorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureErrorToast.show();
                    modeText.setText(uiStrings.getPhotoInfoText());
                    shutterButton.setImageResource(2131231344);
                    currentMode = 8;
                }
                else if (currentMode == 7)
                {
                    if (!camera.isSdCardReady())
                    {
                        showSdCardNotReadyAlert(getString(2131689663));
                        actionEnabled = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden())
                    {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        actionEnabled = true;
                        return;
                    }
                    if (camera.getTimeLapseInterval() == 0)
                    {
                        if (captureErrorToast == null)
                        {
                            captureErrorToast = Toast.makeText(MainH9sV2NewActivity.this,
                                    2131690530, Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            captureErrorToast.setText(2131690530);
                            captureErrorToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        captureErrorToast.show();
                        actionEnabled = true;
                        return;
                    }
                    // 7 becomes 5 before the start call and reverts to 7 on failure. After a
                    // start, the blink timer runs as it does during recording.
                    currentMode = 5;
                    timerSoundPlayer.start();
                    timerSoundPlayer.setVolume(1.0F, 1.0F);
                    if (!captureController.startTimeLapse())
                    {
                        currentMode = 7;
                        actionEnabled = true;
                        return;
                    }
                    TimerTask recordTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (blinkState) {
                                blinkState = false;
                                sendProgressMessage(2, 1);
                            } else {
                                blinkState = true;
                                sendProgressMessage(2, 0);
                            }
                        }
                    };
                    if (captureTimer != null) {
                        captureTimer.cancel();
                    }
                    captureTimer = new Timer(true);
                    captureTimer.schedule(recordTask, 0L, 1000L);
                }
                else if (currentMode == 5)
                {
                    timerSoundPlayer.start();
                    timerSoundPlayer.setVolume(1.0F, 1.0F);
                    // Only a successful stop cancels the blink timer and returns to 7.
                    if (!captureController.stopTimeLapse())
                    {
                        actionEnabled = true;
                        return;
                    }
                    if (captureTimer != null) {
                        captureTimer.cancel();
                    }
                    modeText.setText(uiStrings.getVideoInfoText());
                    shutterButton.setImageResource(2131231344);
                    currentMode = 7;
                }

                actionEnabled = true;
            }
        });
        // Opens the slide-in settings panel.
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSettingsPanel();
            }
        });
        // Popup list tied to fileListView that reports back through uiHandler; the resolution
        // button also builds one if this is null.
        this.listController = new ModePopup(this, this.fileListView, 1, this.uiHandler);
        // Time-lapse button. From photo or video preview it stops the stream and enters
        // time-lapse. When CaptureModeManager's mode is 1 it enters 8 with still preview;
        // otherwise it sets the manager to 2 and enters 7 with video preview. Recording (4) or a
        // still capture (2) shows a busy toast, and other modes do nothing.
        this.timelapseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                collapseMenuIfOpen();
                if (!actionEnabled) {
                    return;
                }
                actionEnabled = false;
                if ((currentMode == 3) || (currentMode == 1))
                {
                    stopMediaStream();
                    if (CaptureModeManager.getInstance().getMode() == 1)
                    {
                        currentMode = 8;
                        startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    }
                    else
                    {
                        CaptureModeManager.getInstance().setMode(2);
                        currentMode = 7;
                        startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    }
                    refreshModeUi();
                    soundPool.play(soundIds.get(2), 1.0F, 1.0F, 0, 0, 1.0F);
                }
                if ((currentMode == 4) || (currentMode == 2))
                {
                    if (busyToast == null)
                    {
                        busyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        busyToast.setText(2131690473);
                        busyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    busyToast.show();
                }
                actionEnabled = true;
            }
        });
        // Resolution button. In photo modes (1, 8) it opens list 4; in video modes (3, 7) it stops
        // the stream and opens list 5, the same category numbers settingLookup uses for image and
        // video sizes. Capture modes get busy toasts. When the SD card is not ready it returns
        // before touching the guard.
        this.resolutionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                collapseMenuIfOpen();
                if (!actionEnabled) {
                    return;
                }
                if (!camera.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                actionEnabled = false;
                if (currentMode == 1 || currentMode == 8)
                {
                    if (listController == null) {
                        listController = new ModePopup(MainH9sV2NewActivity.this, uiHandler);
                    }
                    listController.showList(4);
                }
                else if (currentMode == 2 || currentMode == 6)
                {
                    if (busyToast == null)
                    {
                        busyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        busyToast.setText(2131690470);
                        busyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    busyToast.show();
                }
                else if (currentMode == 3 || currentMode == 7)
                {
                    if (listController == null) {
                        listController = new ModePopup(MainH9sV2NewActivity.this,
                                uiHandler);
                    }
                    stopMediaStream();
                    listController.showList(5);
                }
                else if (currentMode == 4 || currentMode == 5)
                {
                    if (busyToast == null)
                    {
                        busyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        busyToast.setText(2131690473);
                        busyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    busyToast.show();
                }
                actionEnabled = true;
            }
        });
        this.zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar paramAnonymousSeekBar, int paramAnonymousInt, boolean paramAnonymousBoolean) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar paramAnonymousSeekBar) {
                // Starting a drag cancels the pending hide, so the panel stays up while the bar is
                // dragged.
                if (!actionEnabled) {
                    return;
                }
                if (zoomTimer != null) {
                    zoomTimer.cancel();
                }
                actionEnabled = true;
            }
            // On release, ZoomTask runs with the previous zoomValue and the bar, and a progress
            // dialog that can't be cancelled waits. The 8209 case, logged as zoom completed,
            // dismisses it and takes the new value from arg1.
            @Override
            public void onStopTrackingTouch(SeekBar paramAnonymousSeekBar) {
                ZoomBar mZoomBar = (ZoomBar) paramAnonymousSeekBar;
                new ZoomTask(uiHandler, zoomValue, mZoomBar).start();
                zoomProgressDialog = new ProgressDialog(MainH9sV2NewActivity.this);
                zoomProgressDialog.setProgressStyle(0);
                zoomProgressDialog.setMessage(getString(2131689513));
                zoomProgressDialog.setCancelable(false);
                zoomProgressDialog.show();
            }
        });
        // Zoom-in button. It refuses during a still capture or still time-lapse (modes 2 and 6).
        // At the camera's maximum it only restarts the hide timer. Otherwise it sends one zoom
        // step, and the bar and text follow the ratio the camera then reports. Each path schedules
        // ZoomHideTask after hideDelayMs on a new timer.
        this.zoomInButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (!actionEnabled) {
                    return;
                }
                if (zoomTimer != null) {
                    zoomTimer.cancel();
                }

                if ((currentMode == 2) || (currentMode == 6))
                {
                    if (zoomBusyToast == null)
                    {
                        zoomBusyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690474, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        zoomBusyToast.setText(2131690474);
                        zoomBusyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomBusyToast.show();
                    actionEnabled = true;
                    return;
                }

                if (zoomValue >= camera.getMaxZoomRatio())
                {
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomHideTask(), hideDelayMs);
                    actionEnabled = true;
                    return;
                }
                captureController.zoomIn();
                if (camera != null) {
                    zoomValue = camera.getCurrentZoomRatio();
                }
                zoomBar.setProgress(zoomValue);
                zoomText.setText(getResources().getString(2131690391) + zoomValue / 10.0F);
                zoomTimer = new Timer(true);
                zoomTimer.schedule(new ZoomHideTask(), hideDelayMs);
                actionEnabled = true;
            }
        });
        // Counterpart of zoom in, with minZoomValue (10) as the lower limit.
        this.zoomOutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (!actionEnabled) {
                    return;
                }
                if (zoomTimer != null) {
                    zoomTimer.cancel();
                }

                if ((currentMode == 2) || (currentMode == 6))
                {
                    if (zoomBusyToast == null)
                    {
                        zoomBusyToast = Toast.makeText(MainH9sV2NewActivity.this, 2131690474, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        zoomBusyToast.setText(2131690474);
                        zoomBusyToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomBusyToast.show();
                    actionEnabled = true;
                    return;
                }
                if (zoomValue <= minZoomValue) {
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomHideTask(), hideDelayMs);
                    actionEnabled = true;
                    return;
                }
                captureController.zoomOut();
                if (camera != null) {
                    zoomValue = camera.getCurrentZoomRatio();
                }
                zoomBar.setProgress(zoomValue);
                zoomText.setText(getResources().getString(2131690391) + zoomValue / 10.0F);
                zoomTimer = new Timer(true);
                zoomTimer.schedule(new ZoomHideTask(), hideDelayMs);
                actionEnabled = true;
            }
        });
        // Closes the cursor layout if it is visible, restoring the indicator background and the
        // mode labels; otherwise starts confirmExit. The hardware back key does the same.
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramAnonymousView)
            {
                if (cursorLayout.getVisibility() == View.VISIBLE) {
                    indicatorLayout.setBackgroundResource(2131230947);
                    cursorLayout.setVisibility(View.GONE);
                    cursorLayout.clearFocus();
                    refreshModeUi();
                    return;
                }
                confirmExit();
            }
        });
        // Signal-strength broadcasts update the wifi icon. From Android O the flags form of
        // registerReceiver is used, and onDestroy unregisters the receiver.
        IntentFilter localIntentFilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
        this.wifiSignalReceiver = new WifiSignalReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(this.wifiSignalReceiver, localIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.wifiSignalReceiver, localIntentFilter);
        }

        // The query asks the camera for a 640×360 stream at a 1,000,000 bit rate and 25 fps.
        startRtspPreview("rtsp://" + CameraConnector.getCameraHost() + "/H264?W=640&H=360&BR=1000000&FPS=25");

        // Playback starts 1.5 s later on the main thread through hideHandler.
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 1500L);
        // Built last; its operable state depends on the camera's SD card status.
        initCursorWheel();

    }

    /**
     * Stops the player, the ticker, the receiver, the timers and the executor, then opens the
     * follow-up screen chosen by goAPConnect or goLiveActivity. executor.shutdown lets an already
     * submitted CaptureTask finish but accepts no new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressHelper.dismiss();
        LogUtils.logError("####life", "onDestroy");
        stopMoviePlayer();
        beginCountTime = 0;
        uiHandler.removeCallbacks(elapsedTimeTicker);
        if (wifiSignalReceiver != null)
        {
            this.unregisterReceiver(wifiSignalReceiver);
        }
        if (captureTimer != null) {
            captureTimer.cancel();
        }
        if (lapseTimer != null) {
            lapseTimer.cancel();
        }
        executor.shutdown();
        if (goAPConnect) {
            startActivity(new Intent(MainH9sV2NewActivity.this, H9sAPConnectActivity.class));
        }
        if (goLiveActivity) {
            startActivity(new Intent(MainH9sV2NewActivity.this, MainForLiveH9xActivity.class));
        }
    }

    /**
     * HOME finishes the activity, MENU is consumed, and BACK closes the cursor layout or starts
     * confirmExit. Keys handled here return true; others go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                LogUtils.logMessage("####KeyEvent.KEYCODE_HOME");
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                DebugLog.log("[Normal] -- Main: ", "KEYCODE_BACK");
                if (cursorLayout.getVisibility() == View.VISIBLE) {
                    indicatorLayout.setBackgroundResource(2131230947);
                    cursorLayout.setVisibility(View.GONE);
                    cursorLayout.clearFocus();
                    refreshModeUi();
                } else
                {
                    confirmExit();
                }
                break;
            default:
                DebugLog.log("[Normal] -- Main: ", "default");
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Stops the player; onResume starts it again only if onStop ran in between.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtils.logError("####life", "onPause");
        pausePreview();
    }

    /**
     * Restores saved state unless startCapture has cleared restoreAllowed. delayIndex is
     * recomputed, so 5000 gives 2. Mode 4 restarts the elapsed ticker. If the camera is not
     * recording, preview restarts for modes 3 or 1 and the labels refresh.
     */
    @Override
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
        if (!restoreAllowed) {
            return;
        }
        currentMode = paramBundle.getInt("currentMode");
        lapseSeconds = paramBundle.getInt("lapseTime");
        delayMillis = paramBundle.getInt("delaytime");
        delayIndex = delayToIndex(delayMillis);
        beginCountTime = paramBundle.getInt("beginCountTime");
        if (currentMode == 4)
        {
            elapsedTimeText.setVisibility(View.VISIBLE);
            uiHandler.post(elapsedTimeTicker);
        }
        if (!sessionState.isVideoRecording())
        {
            if (currentMode == 3)
            {
                startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            }
            else if (currentMode == 1)
            {
                startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
            refreshModeUi();
        }
    }

    @Override
    protected void onResume()
    {
        // Clears the guards and the shutter debounce, then does the heavier setup 100 ms later on
        // the main thread.
        super.onResume();
        LogUtils.logError("####life", "onResume");
        exitPending = false;
        actionEnabled = true;
        lastClickTime = 0L;
        if (wasStopped)
        {
            startPlayback();
        }
        this.uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshModeUi();
                if (elapsedTimeTicker == null) {
                    elapsedTimeTicker = new ElapsedTimeTicker();
                }
                try
                {
                    // The timer sound is reopened from assets on each resume, and the previous
                    // MediaPlayer is released first. A failed open is only logged.
                    AssetFileDescriptor localAssetFileDescriptor = MainH9sV2NewActivity.this.getAssets().openFd("camera_timer.WAV");
                    if (timerSoundPlayer != null) {
                        timerSoundPlayer.release();
                    }
                    timerSoundPlayer = new MediaPlayer();
                    if (timerSoundPlayer.isPlaying()) {
                        timerSoundPlayer.reset();
                    }
                    timerSoundPlayer.setLooping(false);
                    timerSoundPlayer.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
                    timerSoundPlayer.prepare();
                    localAssetFileDescriptor.close();
                }
                catch (IOException localIOException1)
                {
                    localIOException1.printStackTrace();
                }

                if (soundPool != null) {
                    soundPool.release();
                }
                // New SoundPool with up to 10 streams on the system stream; keys 1 and 2 in
                // soundIds receive the two raw sounds.
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
                MainH9sV2NewActivity.this.soundIds.put(1, MainH9sV2NewActivity.this.soundPool.load(MainH9sV2NewActivity.this, 2131623944, 1));
                MainH9sV2NewActivity.this.soundIds.put(2, MainH9sV2NewActivity.this.soundPool.load(MainH9sV2NewActivity.this, 2131623957, 1));
                if (!MainH9sV2NewActivity.this.camera.supportsMode(ICatchMode.ICH_MODE_TIMELAPSE)) {
                    MainH9sV2NewActivity.this.timelapseButton.setVisibility(View.GONE);
                }

                cameraConfig = new DeviceManager();
                String ssid = cameraConfig.getSsid();
                // Quotes are removed, so "\"ABC\"" becomes ABC. replace drops every quote
                // character, not only the outer pair.
                if ((ssid.startsWith("\"")) && (ssid.endsWith("\"")))
                {
                    ssid = ssid.replace("\"", "");
                }
                globalApp.setSsid(ssid);
                globalApp.firmwareVersion = "/DCIM/WIT/EziCam/" + globalApp.getSsid() + "/";
                FilterInfo info = GlobalApp.getInstance().findFilterInfo(ssid);
                if (info != null) {
                    // recognitionType is saved as the parsed type of the FilterInfo for this SSID,
                    // or -1 when there is none.
                    PreferencesUtils.saveValue(MainH9sV2NewActivity.this, "recognitionType", Integer.parseInt(info.getmType()));
                } else {
                    PreferencesUtils.saveValue(MainH9sV2NewActivity.this, "recognitionType", -1);
                }
                new PreferenceSync().sync();

                if (!camera.isSdCardReady())
                {
                    showSdCardNotReadyAlert(getString(2131689663));
                }
            }
        }, 100L);
    }

    /**
     * Keys must match those read in onRestoreInstanceState. delayIndex is not saved because it is
     * derived from delayMillis.
     */
    @Override
    protected void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        paramBundle.putInt("currentMode", currentMode);
        paramBundle.putInt("lapseTime", lapseSeconds);
        paramBundle.putInt("delaytime", delayMillis);
        paramBundle.putInt("beginCountTime", beginCountTime);
    }

    /**
     * Resets the guards and matches currentMode to the camera. A recording gives 4 with the blink
     * and lapse timers; a video time-lapse gives 5 with the blink timer; a still time-lapse gives
     * 6. Otherwise preview restarts for modes 3, 7, 8 or 1 and other modes are left alone. It then
     * registers event listeners with eventManager, which initCamera created in onCreate, and reads
     * featureEnabled.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtils.logError("####life", "onStart");
        globalApp.setContext(getApplicationContext());

        this.sdCardAlertShown = false;
        this.lastClickTime = 0L;
        this.actionEnabled = true;
        this.exitPending = false;
        this.recordHandler = new RecordTimeHandler();
        if (sessionState.isVideoRecording())
        {
            currentMode = 4;
            refreshModeUi();
            startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask localTimerTask1 = new TimerTask()
            {
                @Override
                public void run()
                {
                    if (MainH9sV2NewActivity.this.blinkState)
                    {
                        MainH9sV2NewActivity.this.blinkState = false;
                        MainH9sV2NewActivity.this.sendProgressMessage(2, 1);
                    }
                    else
                    {
                        MainH9sV2NewActivity.this.blinkState = true;
                        MainH9sV2NewActivity.this.sendProgressMessage(2, 0);
                    }
                }
            };
            this.recordHandler = new RecordTimeHandler();
            if (this.captureTimer != null) {
                this.captureTimer.cancel();
            }
            this.captureTimer = new Timer(true);
            this.captureTimer.schedule(localTimerTask1, 0L, 1000L);
            // Continues the lapse count from the camera's current recording time instead of 0.
            this.startLapseTimer(this.camera.getRecordingTime());
        }
        else if (sessionState.isTimeLapseVideoOn())
        {
            currentMode = 5;
            refreshModeUi();
            CaptureModeManager.getInstance().setMode(2);
            startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask localTimerTask2 = new TimerTask()
            {
                @Override
                public void run()
                {
                    if (MainH9sV2NewActivity.this.blinkState)
                    {
                        MainH9sV2NewActivity.this.blinkState = false;
                        MainH9sV2NewActivity.this.sendProgressMessage(2, 1);
                    }
                    else
                    {
                        MainH9sV2NewActivity.this.blinkState = true;
                        MainH9sV2NewActivity.this.sendProgressMessage(2, 0);
                    }
                }
            };
            this.recordHandler = new RecordTimeHandler();
            if (this.captureTimer != null) {
                this.captureTimer.cancel();
            }
            this.captureTimer = new Timer(true);
            this.captureTimer.schedule(localTimerTask2, 0L, 1000L);
        }
        else if (sessionState.isTimeLapseStillOn())
        {
            CaptureModeManager.getInstance().setMode(1);
            startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            currentMode = 6;
            this.refreshModeUi();
        }
        else
        {
            if (currentMode == 3)
            {
                startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            }
            else if (currentMode == 7)
            {
                CaptureModeManager.getInstance().setMode(2);
                startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            }
            else if (currentMode == 8)
            {
                CaptureModeManager.getInstance().setMode(1);
                startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
            else if (currentMode == 1)
            {
                startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
        }
        // The playback button removes these listeners before it opens the playback screen.
        eventManager.addEventListener(17);
        eventManager.addEventListener(36);
        eventManager.addEventListener(34);
        eventManager.addEventListener(33);
        eventManager.addEventListener(82);
        eventManager.addEventListener(35);
        eventManager.addEventListener(1);
        eventManager.addEventListener(74);
        eventManager.addEventListener(81);
        eventManager.addCustomEventListener(20481);
        eventManager.addEventListener(66);
        this.featureEnabled = camera.hasProperty(20502);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the screen left the foreground, so the next onResume restarts playback.
        wasStopped = true;
        LogUtils.logError("####life", "onStop");
    }

    /**
     * Gives the player the holder's current Surface on each change. Surface callbacks arrive after
     * the view is attached, by which time onCreate has created moviePlayer.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("------", "surface change");
        Surface surface = previewSurfaceRef = holder.getSurface();
        moviePlayer.setSurface(surface);
    }

    /**
     * XOR flips each of the three flags, so it clears them when they are set, as after
     * enterFullScreen. It then shows the bars again and returns the preview container to 210 dp
     * below the control panel.
     */
    public void exitFullScreen()
    {
        fullScreen = false;
        int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            systemUiVisibility ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            systemUiVisibility ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            systemUiVisibility ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        controlPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);
        playbackButton.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.previewContainer.getLayoutParams());
        localLayoutParams.height = DensityUtils.dip2px(this, 210.0F);
        localLayoutParams.addRule(RelativeLayout.BELOW, 2131297201);
        this.previewContainer.setLayoutParams(localLayoutParams);
    }

    /**
     * True when fewer than one image remains, that is, a count of 0 or below.
     */
    public boolean isPhotoCaptureForbidden() {
        if (camera.getRemainingImageCount() < 1) {
            DebugLog.log("[Normal] -- Main: ", "forbidePhotoCapture return true");
            return true;
        }
        DebugLog.log("[Normal] -- Main: ", "forbidePhotoCapture return false");
        return false;
    }

    /**
     * Scans the codec list in order and keeps the first encoder listing "video/avc", then logs its
     * name and reads its capabilities; nothing is stored.
     */
    void checkAvcEncoder()
    {
        int codecCount = MediaCodecList.getCodecCount();
        MediaCodecInfo codec = null;
        for (int index = 0; index < codecCount && codec == null; index++) {
            MediaCodecInfo codecInfoAt = MediaCodecList.getCodecInfoAt(index);
            if (codecInfoAt.isEncoder()) {
                String[] supportedTypes = codecInfoAt.getSupportedTypes();
                boolean supportsAvc = false;
                for (int i = 0; i < supportedTypes.length && !supportsAvc; i++) {
                    if (supportedTypes[i].equals("video/avc")) {
                        supportsAvc = true;
                    }
                }
                if (supportsAvc) {
                    codec = codecInfoAt;
                }
            }
        }
        Log.d("VIEWLOG", "Found " + codec.getName() + " supporting video/avc");
        codec.getCapabilitiesForType("video/avc");
    }

    /**
     * Reverse of the delay list mapping: 3000 gives 1, 5000 gives 2, 10000 gives 3, and anything
     * else, such as 0 or 7000, gives 0.
     */
    private int delayToIndex(int delay) {
        return delay == 3000 ? 1 : delay == 5000 ? 2 : delay == 10000 ? 3 : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Adds one second to beginCountTime, shows it and reposts itself after 1 s. Each post starts a
     * chain that runs until removeCallbacks(elapsedTimeTicker), so posting it while it is running
     * adds a second chain.
     */
    class ElapsedTimeTicker implements Runnable
    {
        @Override
        public void run() {
            beginCountTime++;
            elapsedTimeText.setText(MediaUtils.formatDuration(beginCountTime));
            uiHandler.postDelayed(this, 1000L);
        }
    }

    /**
     * Requests hiding the controls each time the timeout elapses.
     */
    private class IdleWatcher extends Thread {

        /**
         * Reset only after a hide request. With a 5 s timeout and 1 s sleeps, the check near 5 s
         * sees exactly 5,000 ms, which is not more than the timeout, so requests go out about
         * every 6 s.
         */
        private long lastActivityTime;
        private final long idleTimeoutMs;

        public IdleWatcher(int timeout) {
            // Seconds to ms; as a daemon thread it does not keep the process alive.
            this.idleTimeoutMs = timeout * 1000;
            setDaemon(true);
        }

        @Override
        public void run() {
            lastActivityTime = System.currentTimeMillis();
            // The loop ends once the activity is destroyed.
            while (!isDestroyed()) {
                if (lastActivityTime + idleTimeoutMs < System.currentTimeMillis()) {
                    hideHandler.requestHide();
                    lastActivityTime = System.currentTimeMillis();
                }

                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Created by a field initializer while the activity is constructed on the main thread, so its
     * messages and posted runnables run there.
     */
    static class HideControlsHandler extends Handler {

        private final int hideMessageWhat = 1;

        private WeakReference<MainH9sV2NewActivity> activityRef;

        public HideControlsHandler(MainH9sV2NewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void requestHide() {
            Log.d("VIEWLOG", "send hide message");
            this.obtainMessage(hideMessageWhat).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            MainH9sV2NewActivity activity = this.activityRef.get();
            // Only what 1 triggers a hide, and only while the activity is still reachable.
            if (activity != null && msg.what == hideMessageWhat) {
                activity.hideControls();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on a timer thread, so it sends message 3 and UiHandler hides the zoom panel on the main
     * thread.
     */
    private class ZoomHideTask extends TimerTask {
        @Override
        public void run() {
            sendUiMessage(3);
        }
    }

    /** Receives signal strength changes and updates the wifi icon. */
    private class WifiSignalReceiver extends BroadcastReceiver
    {
        /**
         * Uses the outer activity's getSystemService, so the receiver is built in onCreate once
         * the activity has a context.
         */
        private WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        @SuppressLint("WifiManagerLeak")
        public WifiSignalReceiver() {
            updateSignalIcon();
        }

        /**
         * calculateSignalLevel with 8 levels gives 0 to 7, and pairs of levels map to four icons;
         * level 5 picks the third. A null BSSID means no connection, and the icon is left as it
         * is.
         */
        private void updateSignalIcon() {
            WifiInfo localWifiInfo = this.wifiManager.getConnectionInfo();
            if (localWifiInfo.getBSSID() != null) {
                int signalLevel = WifiManager.calculateSignalLevel(localWifiInfo.getRssi(), 8);
                DebugLog.log("Main", "SS: " + signalLevel);
                switch (signalLevel) {
                    case 0:
                    case 1:
                        wifiIcon.setImageResource(2131231903);
                        break;
                    case 2:
                    case 3:
                        wifiIcon.setImageResource(2131231904);
                        break;
                    case 4:
                    case 5:
                        wifiIcon.setImageResource(2131231905);
                        break;
                    case 6:
                    case 7:
                        wifiIcon.setImageResource(2131231906);
                        break;
                    default:
                        break;
                }
            }

        }

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            updateSignalIcon();
        }
    }

    /**
     * Counts recorded seconds and blinks the shutter button while recording.
     */
    private class RecordTimeHandler extends Handler {
        /**
         * Each what-2 tick adds one to recordSeconds and shows it, so the display counts seconds
         * at the blink timer's 1 s rate. The shutter icon alternates only in modes 4 and 5: arg1 1
         * picks one image and 0 the other.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                recordSeconds++;
                timeText.setText(TimeFormat.format(recordSeconds));
                if (currentMode == 4 || currentMode == 5)
                {
                    if (msg.arg1 == 1)
                    {
                        shutterButton.setImageResource(2131231345);
                    }
                    else
                    {
                        shutterButton.setImageResource(2131231344);
                    }
                }
            }
        }
    }

    /**
     * Handles camera events and UI update messages.
     */
    class UiHandler extends Handler
    {
        /**
         * The default Handler constructor binds to the creating thread's Looper, which is the main
         * thread because onCreate builds it.
         */
        private UiHandler()
        {
        }

        @Override
        public void handleMessage(Message paramAnonymousMessage)
        {
            switch (paramAnonymousMessage.what)
            {
                // Sent by restartTask: dismiss the wait dialog, then finish.
                case 1:
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                    break;
                case 257:
                case 8205:
                case 4:
                case 4104:
                    break;
                case 8197: {
                    int delayIconId = uiStrings.getCaptureDelayInfo().iconId;
                    if (delayIconId == 0) {
                        delayIcon.setVisibility(View.GONE);
                    } else {
                        delayIcon.setImageResource(delayIconId);
                        delayIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // Takes the size string from msg.obj into serialNumber, restarts playback on a new
                // thread, and shows a short size label.
                case 16392: {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    }).start();
                    GlobalApp.getInstance().serialNumber = (String) paramAnonymousMessage.obj;
                    // Empty strings and the four "3840x2160" strings give "4K", as does any string
                    // that is not one of the three "2704x1524" strings; only those three give
                    // "2.7K".
                    String resolution = TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 10")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 15")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 30")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 25")
                            || !GlobalApp.getInstance().serialNumber.equals("2704x1524 15")
                            && !GlobalApp.getInstance().serialNumber.equals("2704x1524 30")
                            && !GlobalApp.getInstance().serialNumber.equals("2704x1524 20") ? "4K" : "2.7K";
                    modeText.setText(uiStrings.getVideoInfoText());
                    resolutionButton.setText(resolution);
                    Toast.makeText(MainH9sV2NewActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Countdown step. It shows num and resends num-1 after 1 s; at 0 it hides the text
                // and calls startCapture. Starting from 5 it shows 5, 4, 3, 2, 1, 0 over 5 s.
                case 331122: {
                    int num = (Integer) paramAnonymousMessage.obj;
                    countdownText.setText("" + num);
                    if (num > 0) {
                        Message msg = this.obtainMessage();
                        msg.what = 331122;
                        msg.obj = num - 1;
                        this.sendMessageDelayed(msg, 1000L);
                    } else {
                        countdownText.setVisibility(View.GONE);
                        startCapture();
                    }
                    break;
                }
                case 3:
                    zoomPanel.setVisibility(View.GONE);
                    break;
                // Starts the lapse count from 0; startLapseTimer acts only in mode 4.
                case 4107:
                    startLapseTimer(0);
                    break;
                case 4108:
                    System.out.println(">>>>>>>>>>GlobalApp.EVENT_MEDIA_STREAM_CLOSED");
                    break;
                // The storage icon is hidden when the camera's storage mode equals
                // SharedIntValues.currentMode.
                case 8211:
                    if (camera.getStorageMode() == SharedIntValues.currentMode) {
                        storageIcon.setVisibility(View.GONE);
                    } else if (camera.getStorageMode() == SharedIntValues.defaultMode) {
                        int mode = currentMode;
                    }
                    break;
                // The alert icon is hidden when the camera's warning level equals
                // SharedIntDefaults.currentLevel.
                case 8212:
                    if (camera.getWarningLevel() == SharedIntDefaults.currentLevel) {
                        alertIcon.setVisibility(View.GONE);
                    } else {
                        camera.getWarningLevel();
                        int defaultLevel = SharedIntDefaults.defaultLevel;
                    }
                    break;
                case 4097:
                    updateBatteryIcon();
                    break;
                // What the user sees depends on the mode. Recording shows a toast, video preview
                // shows the full alert, and photo modes show the alert only when no images remain.
                case 4098:
                    if (currentMode == 4 || currentMode == 5)
                    {
                        Toast.makeText(MainH9sV2NewActivity.this,
                                2131689659, Toast.LENGTH_SHORT).show();
                    }
                    else if (currentMode == 3 || currentMode == 7)
                    {
                        showSdCardFullAlert();
                    }
                    else if ((currentMode == 1 || currentMode == 8) && isPhotoCaptureForbidden())
                    {
                        showSdCardFullAlert();
                    }
                    break;
                // During recording or video time-lapse it stops the timers and the ticker, stops
                // video capture, restores the labels and sets mode 3.
                case 4099:
                    if (currentMode == 4 || currentMode == 5) {
                        if (captureTimer != null) {
                            captureTimer.cancel();
                        }
                        if (lapseTimer != null) {
                            lapseTimer.cancel();
                        }
                        removeCallbacks(elapsedTimeTicker);
                        beginCountTime = 0;
                        elapsedTimeText.setVisibility(View.GONE);
                        captureController.stopVideoCapture();
                        modeText.setText(uiStrings.getVideoInfoText());
                        shutterButton.setImageResource(2131231344);
                        currentMode = 3;
                    }
                    break;
                case 4100:
                    DebugLog.log("[Normal] -- Main: ", "receive EVENT_CAPTURE_COMPLETED:curMode=" + currentMode);
                    // End of a still capture started by startCapture: restart still preview and
                    // playback, re-enable the shutter and return to mode 1.
                    if (currentMode == 2)
                    {
                        startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                        startPlayback();
                        shutterButton.setEnabled(true);
                        shutterButton.setImageResource(2131231344);
                        modeText.setText(uiStrings.getPhotoInfoText());
                        currentMode = 1;
                        CommonDialog.hideProgressDialog();
                        return;
                    }
                    // During a still time-lapse only the shutter and labels are restored, with a
                    // toast; the mode stays 6.
                    if (currentMode == 6)
                    {
                        shutterButton.setEnabled(true);
                        shutterButton.setImageResource(2131231344);
                        modeText.setText(uiStrings.getPhotoInfoText());
                        if (captureErrorToast == null)
                        {
                            captureErrorToast = Toast.makeText(MainH9sV2NewActivity.this,
                                    2131689559, Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            captureErrorToast.setText(2131689559);
                            captureErrorToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        captureErrorToast.show();
                    }
                    break;
                case 4101:
                    DebugLog.log("[Normal] -- Main: ", "receive EVENT_CAPTURE_START:curMode=" + currentMode);
                    // Only a still time-lapse (mode 6) plays the shutter sound and shows a toast
                    // here.
                    if (currentMode != 6) {
                        return;
                    }
                    soundPool.play(soundIds.get(1), 1.0F, 1.0F, 0, 0, 1.0F);
                    if (captureErrorToast == null)
                    {
                        captureErrorToast = Toast.makeText(MainH9sV2NewActivity.this,
                                2131689560, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        captureErrorToast.setText(2131689560);
                        captureErrorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureErrorToast.show();
                    break;
                case 4102:
                    DebugLog.log("[Normal] -- Main: ", "EVENT_FILE_ADDED");
                    if (currentMode == 6)
                    {
                        lapseSeconds = 0;
                    }
                    break;
                // A start reported by the camera moves 3 to 4 or 7 to 5 and starts the blink
                // timer, in step with the shutter path.
                case 4103:
                    if (currentMode == 3) {
                        currentMode = 4;
                        TimerTask blinkTask = new TimerTask()
                        {
                            @Override
                            public void run() {
                                if (blinkState)
                                {
                                    blinkState = false;
                                    sendProgressMessage(2, 1);
                                }
                                else
                                {
                                    blinkState = true;
                                    sendProgressMessage(2, 0);
                                }

                            }
                        };
                        if (captureTimer != null)
                        {
                            captureTimer.cancel();
                        }
                        captureTimer = new Timer(true);
                        captureTimer.schedule(blinkTask, 0L, 1000L);
                        break;
                    }
                    if (currentMode == 7)
                    {
                        currentMode = 5;
                        TimerTask blinkTask = new TimerTask()
                        {
                            @Override
                            public void run() {
                                if (blinkState)
                                {
                                    blinkState = false;
                                    sendProgressMessage(2, 1);
                                }
                                else
                                {
                                    blinkState = true;
                                    sendProgressMessage(2, 0);
                                }
                            }
                        };
                        if (captureTimer != null)
                        {
                            captureTimer.cancel();
                        }
                        captureTimer = new Timer(true);
                        captureTimer.schedule(blinkTask, 0L, 1000L);
                    }
                    break;
                // Logged as time-lapse stop: 5 returns to 7 with the blink timer cancelled, and 6
                // returns to 8.
                case 4105:
                    DebugLog.log("[Normal] -- Main: ", "receive EVENT_TIME_LAPSE_STOP:curMode=" + currentMode);
                    if (currentMode == 5) {
                        if (captureTimer != null)
                        {
                            captureTimer.cancel();
                        }
                        captureController.stopTimeLapse();
                        modeText.setText(uiStrings.getVideoInfoText());
                        shutterButton.setImageResource(2131231344);
                        currentMode = 7;
                        break;
                    }
                    if (currentMode == 6) {
                        captureController.stopTimeLapse();
                        modeText.setText(uiStrings.getPhotoInfoText());
                        currentMode = 8;
                    }
                    break;
                case 8199:
                    modeText.setText(uiStrings.getPhotoInfoText());
                    resolutionButton.setText(uiStrings.getImageSizeInfo().uiString);
                    Toast.makeText(MainH9sV2NewActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // After a video size change it restarts the stream and starts playback on a new
                // thread.
                case 8200:
                    modeText.setText(uiStrings.getVideoInfoText());
                    resolutionButton.setText(uiStrings.getVideoSizeInfo().uiString);
                    startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    }).start();
                    Toast.makeText(MainH9sV2NewActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                case 8201:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_UPDATE_UI_CAPTURE_DELAY");
                    if (camera.hasProperty(20504)) {
                        delayIcon.setImageResource(uiStrings.getCaptureDelayInfo().iconId);
                    }
                    Toast.makeText(MainH9sV2NewActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // Setting result: switch to still time-lapse (8) with a new stream.
                case 8207:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE");
                    currentMode = 8;
                    stopMediaStream();
                    startPreview(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    shutterButton.setImageResource(2131231344);
                    break;
                // Setting result: switch to video time-lapse (7) with a new stream.
                case 8208:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE");
                    currentMode = 7;
                    stopMediaStream();
                    startPreview(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    shutterButton.setImageResource(2131231344);
                    break;
                case 8209:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_ZOOM_COMPLETED");
                    if (zoomProgressDialog != null) {
                        zoomProgressDialog.dismiss();
                    }
                    // The zoom result arrives in arg1, and the panel's 5 s hide timer restarts
                    // from now.
                    zoomValue = paramAnonymousMessage.arg1;
                    zoomBar.setProgress(zoomValue);
                    zoomText.setText(getResources().getString(2131690391) + zoomValue / 10.0F);
                    if (zoomTimer != null) {
                        zoomTimer.cancel();
                    }
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomHideTask(), hideDelayMs);
                    break;
                default:
                    super.handleMessage(paramAnonymousMessage);
                    break;
            }
        }
    }
}
