/*
 * Runs the main screen for a camera reached over Wi-Fi. It shows the camera's preview, switches
 * the camera between still, video and time-lapse preview, starts and stops photo, video and
 * time-lapse capture, drives zoom and a few settings, and can push preview frames to a YouTube or
 * Facebook live stream. Clicks, wheel picks and list taps go through the shared currentMode value:
 * each handler checks it, calls the camera control objects, then redraws through updateUiForMode.
 * Camera helpers, timers and background threads report back as numbered messages to MainHandler,
 * StatusHandler or HideHandler, so views are only touched on the main thread. Changing preview
 * mode follows a fixed order: stop the preview, close the media stream, reopen it in the new mode
 * with changeCameraMode, then start the preview again.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.Manifest;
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
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalia.Media.LiveStreamPublisher;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.ExtendComponent.BezierFlowerView;
import com.dravivia.icam.sportdv.app.ExtendComponent.CursorWheelLayout;
import com.dravivia.icam.sportdv.app.ExtendComponent.ExpandingListview;
import com.dravivia.icam.sportdv.app.ExtendComponent.LivePlatformDialog;
import com.dravivia.icam.sportdv.app.ExtendComponent.LoadingDialog;
import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuAdapter;
import com.dravivia.icam.sportdv.app.ExtendComponent.wheel.MenuItemData;
import com.dravivia.icam.sportdv.app.adapter.FacebookCommentAdapter;
import com.dravivia.icam.sportdv.app.adapter.SettingItemAdapter;
import com.dravivia.icam.sportdv.app.adapter.YoutubeChatAdapter;
import com.dravivia.icam.sportdv.app.amba.FlipAnimation;
import com.dravivia.icam.sportdv.app.amba.TimeConverter;
import com.dravivia.icam.sportdv.app.camera.SdkEvent;
import com.dravivia.icam.sportdv.app.camera.SettingValueMapper;
import com.dravivia.icam.sportdv.app.camera.UiDisplayResource;
import com.dravivia.icam.sportdv.app.camera.control.CameraAction;
import com.dravivia.icam.sportdv.app.camera.control.CameraConfigSetter;
import com.dravivia.icam.sportdv.app.camera.control.CameraProperties;
import com.dravivia.icam.sportdv.app.camera.control.CameraState;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;
import com.dravivia.icam.sportdv.app.camera.control.SessionControl;
import com.dravivia.icam.sportdv.app.common.AppLog;
import com.dravivia.icam.sportdv.app.common.CameraConfig;
import com.dravivia.icam.sportdv.app.common.DebugLog;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.common.TimeFormatter;
import com.dravivia.icam.sportdv.app.common.TimeLapseMode;
import com.dravivia.icam.sportdv.app.data.DeviceInfo;
import com.dravivia.icam.sportdv.app.data.LiveComment;
import com.dravivia.icam.sportdv.app.data.LiveReaction;
import com.dravivia.icam.sportdv.app.data.UIInfo;
import com.dravivia.icam.sportdv.app.fuction.CaptureRunnable;
import com.dravivia.icam.sportdv.app.fuction.SettingFunction;
import com.dravivia.icam.sportdv.app.fuction.WifiMonitor;
import com.dravivia.icam.sportdv.app.fuction.ZoomThread;
import com.dravivia.icam.sportdv.app.social.FacebookLiveApi;
import com.dravivia.icam.sportdv.app.type.CarMode;
import com.dravivia.icam.sportdv.app.type.SlowMotion;
import com.dravivia.icam.sportdv.app.utils.CommonDialog;
import com.dravivia.icam.sportdv.app.utils.ComparatorDate;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.dravivia.icam.sportdv.app.utils.DensityUtils;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.dravivia.icam.sportdv.app.youtube.YouTubeLiveApi;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.google.api.services.youtube.model.VideoStatistics;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the click listener for the float buttons, video toggle
 * and live-stream views. It receives the platform chosen in LivePlatformDialog through
 * onPlatformSelected, and Facebook Graph replies through onResponse, where request code 1 marks a
 * polled live-info reply and code 2 a posted comment.
 */
public class MainH9sV2NewActivityBak extends FragmentActivity implements View.OnClickListener,
        LivePlatformDialog.OnPlatformSelectedListener, FacebookLiveApi.Callback {

    // Values held by currentMode
    private static final int MODE_CAPTURE_OFF = 1;
    /**
     * Modes come in ON/OFF pairs. An OFF value means the kind of shot is selected but idle; the
     * matching ON value means the camera is capturing, recording or running a time lapse. Start
     * handlers set the ON value before calling the camera and put the OFF value back when the call
     * fails.
     */
    private static final int MODE_CAPTURE_ON = 2;
    private static final int MODE_VIDEO_OFF = 3;
    private static final int MODE_VIDEO_ON = 4;
    private static final int MODE_TIME_LAPSE_ON = 5;
    private static final int MODE_CAPTURE_TIMELAPSE_ON = 6;
    private static final int MODE_TIME_LAPSE_OFF = 7;
    private static final int MODE_CAPTURE_TIMELAPSE_OFF = 8;
    /**
     * Marks the live-stream path. With this mode the capture button reopens the live warning
     * dialog, and both switchToVideoPreview and switchToStillPreview treat it as an idle mode they
     * may leave.
     */
    private static final int MODE_START_LIVE_BUTTON = 9;

    /**
     * Time after the last zoom action before ZoomHideTask sends message 3, whose handler hides the
     * zoom layout. Each new zoom action cancels the pending timer and starts this wait again.
     */
    private static int zoomHideDelayMs = 5000;
    /**
     * Lowest zoom ratio, in tenths. The label shows zoomValue / 10, so 10 displays as 1.0, and the
     * zoom-out button stops stepping once zoomValue is at or below this value.
     */
    private static int minZoomValue = 10;

    private CursorWheelLayout cursorWheel;
    private RelativeLayout rlWheel;
    /**
     * Looked up with the same view id as zoomLayout in onCreate, so both fields refer to one view.
     */
    private RelativeLayout zoomLayoutCopy;
    private RelativeLayout statusRl;
    private RelativeLayout preview1;
    private TextView settingResTitle;
    private TextView delayPhotoTitle;
    private ExpandingListview settingResList;
    private ExpandingListview settingPhotoList;
    private ExpandingListview settingWhiteBalanceList;
    private ExpandingListview settingEleFreList;
    private ExpandingListview settingDelayPhotoList;

    private Preview preview;
    private RelativeLayout previewRoot;

    private ImageButton playbackButton;
    private ImageButton captureButton;
    private ImageButton settingToggleButton;
    private ImageButton videoToggleButton;
    private Button timeLapseToggleButton;

    private ImageButton recordButton;
    private ImageButton delayButton;

    private RelativeLayout delayCaptureStatus;
    private ImageView delayCaptureBtn;
    private Button videoHdButton;
    private TextView videoHdText;
    private ImageView wbStatus;
    private ImageView burstStatus;
    private ImageView wifiStatus;
    private ImageView batteryStatus;

    private ZoomBar zoomBar;
    private TextView zoomRate;
    private ImageButton zoomIn;
    private ImageButton zoomOut;
    private RelativeLayout zoomLayout;

    private RelativeLayout cameraTopLauncher;
    private TextView cameraTopLauncherTitle;
    private RelativeLayout mainMenu;

    private ImageView timelapseMode;
    private ImageView slowMotion;
    private ImageView carMode;

    private ListView settingListView;
    private WifiReceiver wifiReceiver;

    /**
     * Holds one of the MODE_ constants. Nearly every click handler reads it to decide what a tap
     * does, and camera messages in MainHandler move it between ON and OFF values. It is saved and
     * restored with the instance state.
     */
    private int currentMode;

    private TextView notSupportPreviewText;
    private TextView recordingTime;
    private TextView countTimeText;
    private TextView progressRoundText;

    private AutoHideThread autoHideThread;
    /**
     * Holds the activity only weakly. AutoHideThread calls sendHide on it from a background
     * thread, and the video-size list and startLiveStream also post delayed work to it.
     */
    private HideHandler hideHandler = new HideHandler(this);
    private LinearLayout floatIcon;
    private LinearLayout leftFloatIcon;
    private RelativeLayout topBar;

    private LinearLayout slideLayout;
    private LinearLayout slideLayoutTitle;
    private TextView slideLayoutOut;

    private ImageButton commonBack;

    /**
     * Posted on mainHandler while a video records. It adds one to liveElapsedSeconds each second
     * and shows the time in countTimeText, and it stops only when removed from mainHandler.
     */
    private ElapsedTimeUpdater elapsedTimeUpdater;
    private LiveTimeUpdater liveTimeUpdater;

    /**
     * Daemon timer made by startElapsedTimer. Each second it sends message 4 to mainHandler with
     * the running second count in arg1.
     */
    private Timer elapsedTimer;
    /**
     * Recreated after each zoom action. Cancelling the old timer first keeps only the newest
     * ZoomHideTask pending, so the bar hides five seconds after the last action rather than the
     * first.
     */
    private Timer zoomHideTimer;
    /**
     * Runs the one-second blink task while recording. A Timer that has been cancelled cannot take
     * new tasks, so each start cancels the old one and builds a new daemon timer.
     */
    private Timer modeTimer;

    /**
     * Daemon timer used only by exitOnBack to run exitTask one second after the exit spinner
     * appears.
     */
    private Timer exitTimer = new Timer(true);
    /**
     * A single TimerTask instance: Timer rejects a task that has already been scheduled, so this
     * task can be run through exitTimer only once per activity.
     */
    private TimerTask exitTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the exit timer's thread. It stops the preview, tears down the camera
            // session, waits one second, closes the log, then sends message 1 so MainHandler
            // dismisses the spinner and finishes on the main thread.
            preview.stopPreview();
            try {
                SessionControl.destroySession();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppLog.close();
            sendMainMessage(1);
        }
    };

    /**
     * Created at the start of onCreate, before initCameraSettings hands it to SdkEvent and before
     * SettingFunction and the capture runnable receive it, so every helper reports to the same
     * main-thread handler.
     */
    private MainHandler mainHandler;
    /**
     * Receives blink ticks through sendStatusMessage. A new StatusHandler is made in
     * initCameraSettings and again in onStart.
     */
    private Handler statusHandler;

    /**
     * Single-thread executor, so photo captures handed over by capturePhoto run one after another.
     * onDestroy shuts it down.
     */
    private ExecutorService executor;
    private Future<Object> captureFuture;

    /**
     * Reused toasts. Each is made on first need; afterwards only its text and duration are reset,
     * so repeated taps replace one toast instead of stacking new ones.
     */
    private Toast recordingToast = null;
    private Toast captureToast = null;
    private Toast exitWaitToast = null;
    private Toast timeLapseToast = null;

    /**
     * Simple re-entry lock for click handlers on the main thread. A handler that finds it false
     * returns at once; most handlers clear it on entry and set it again on their exit paths.
     * onStart and onResume set it back to true.
     */
    private boolean clickEnabled = true;
    /**
     * Time of the last accepted shutter tap; taps within 1000 ms of it are dropped. onStart and
     * onResume reset it to 0, so the first tap after returning always passes.
     */
    private long lastShutterClickMs = 0L;
    private EditText liveCommentEdit;
    /**
     * Read by onDestroy: when true, the AP-connect screen is started as this activity goes away.
     * startLiveExit sets it.
     */
    private boolean openApConnect = false;
    /**
     * Read by onDestroy: when true, the live screen is started as this activity goes away. Both
     * live-mode branches set it before they tear down the session.
     */
    private boolean openMainLiveH9x = false;

    /**
     * Flipped by each blink tick. Its value picks arg1 for StatusHandler, which switches the
     * capture button between the record icon and the plain icon.
     */
    private boolean blinkOn = false;
    /**
     * Gap between live-info polls (message 257). showReactions also spreads each batch of reaction
     * bubbles over this span.
     */
    private int liveMessageDelayMs = 5000;
    /**
     * Taken from the launching intent. When true, initCursorWheel adds a fourth, live entry to the
     * wheel.
     */
    boolean hasLiveFeature = false;
    boolean cursorWheelEnabled = true;

    /**
     * Camera control helpers made with the activity. cameraSettings answers queries such as SD
     * card state, zoom and sizes; timeLapseController starts and stops recording, time lapse and
     * zoom; restoreModeState reports what the camera is doing when the screen comes back;
     * mediaStreamController opens and closes the preview stream.
     */
    public CameraProperties cameraSettings = new CameraProperties();
    private CameraAction timeLapseController = new CameraAction();
    private UiDisplayResource uiStringProvider = UiDisplayResource.getInstance();
    private CameraState restoreModeState = new CameraState();
    private PreviewStream mediaStreamController = new PreviewStream();
    private SettingValueMapper settingValueMapper = new SettingValueMapper();

    private SdkEvent cameraCommand;
    private WifiMonitor mediaHelper;
    private SettingFunction functionHelper;
    private GlobalApp globalApp;

    private ProgressDialog zoomProgressDialog;
    private boolean zoomLayoutEnabled = false;
    private boolean restoreEnabled = true;

    /**
     * Countdown before a delayed photo, in milliseconds. The delay list sets it to 0, 3000, 5000
     * or 10000, and it is saved with the instance state.
     */
    private int delayMs = 0;
    /**
     * List position for delayMs, rebuilt by delayToIndex when state is restored.
     */
    private int delayIndex = 0;
    /**
     * True while the delayed-photo wheel entry is selected. The capture button counts down only
     * when this is true and delayMs is above 1000.
     */
    private Boolean delayedPhotoMode = false;

    /**
     * Seconds counted by elapsedTimer. onStart seeds it with the camera's recording time, and a
     * new file during a still time lapse sets it back to 0.
     */
    private int lapseSeconds = 0;
    /**
     * Current zoom ratio in tenths, as last read from the camera or reported by the zoom-done
     * message. It is the starting point for ZoomThread and the bound checks of the zoom buttons.
     */
    private int zoomValue;

    /**
     * Made again on each onResume; played when video or video time-lapse recording starts or
     * stops.
     */
    private MediaPlayer shutterSound;
    /**
     * Made again on each onResume with the click and beep samples loaded.
     */
    private SoundPool soundPool;
    /**
     * Maps key 1 to the shutter click and key 2 to the focus beep. The values are the sample ids
     * that soundPool.play needs, filled in onResume.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();

    private ProgressDialog progressDialog;
    /**
     * Set once the playback screen is started so a second tap does nothing. onStart and onResume
     * clear it when the user comes back.
     */
    protected boolean playbackOpened = false;

    /**
     * Single slot for the SD-full or low-battery dialog. Showing a new one dismisses the old one
     * first, so only one of these shows at a time.
     */
    private AlertDialog currentDialog;
    /**
     * Keeps the SD-full dialog from repeating. Paths where the user acts on purpose clear it first
     * so the dialog shows again.
     */
    private boolean sdCardFullShown;
    private Thread liveThread;

    private RelativeLayout statusControlBar;
    private RelativeLayout statusLiveBar;

    private TextView liveViewsText;
    private TextView liveLikesText;
    private TextView liveCommentsText;
    private TextView liveTime;

    private RelativeLayout liveCommentLayout;
    private ListView liveCommentList;
    private Button liveCommentButton;
    private Button shareLiveButton;
    private BezierFlowerView bubbleView;

    /**
     * Seconds since the live stream began, counted by LiveTimeUpdater.
     */
    private int liveSeconds;
    /**
     * Seconds of the current video, counted by ElapsedTimeUpdater. It is saved with the instance
     * state and set to 0 when recording stops.
     */
    private int liveElapsedSeconds = 0;
    private boolean liveMode = false;
    private boolean initialized = false;
    /**
     * Seconds counted by StatusHandler on each blink tick. It is shown in notSupportPreviewText,
     * which takes the preview's place during a high-resolution recording; setPreviewVisibility
     * sets it back to 0.
     */
    int notSupportSeconds = 0;

    /**
     * The float button tapped last, chosen by onFloatButtonClick. animateFloatButton swaps its
     * icon and tag with those of the video toggle.
     */
    ImageButton animatedButton;
    int animatedButtonTag;

    /**
     * Loop flag for live streaming. The publisher thread runs while it is true, and the poll paths
     * reschedule message 257 only while it is true, so clearing it ends both.
     */
    private boolean liveRunning = false;
    /**
     * Set from the live setup result, which defaults to 864000 when the extra is missing.
     */
    private int liveBitRateValue = 1120000;
    /**
     * 1 selects the YouTube poll and chat path; any other value selects the Facebook path. The
     * live setup result sets it.
     */
    private int livePlatform = 1;
    String pushUrl = "";
    private boolean floatButtonsExpanded = false;
    /**
     * YouTube chat messages shown by chatAdapter. Each poll replaces the whole list with the
     * reply's items.
     */
    private List<LiveChatMessage> liveChatMessages = new ArrayList<>();
    /**
     * Facebook comments and reactions seen so far. New items are checked with contains before
     * being added, and onResponse drops the oldest entry once a list reaches 301.
     */
    private List<LiveComment> commentList = new ArrayList<>();
    private List<LiveReaction> reactionList = new ArrayList<>();
    /**
     * Comment total shown on screen. Below 301 entries it equals the list size; at the cap it
     * keeps rising by one each time the oldest entry is dropped, so it keeps counting past what
     * the list holds.
     */
    private int commentCount;
    private int reactionCount;
    /**
     * Facebook video id used for the live-info requests; liveVideoId, read from those replies, is
     * the id comments are posted to.
     */
    private String videoId;
    private String liveVideoId;
    private String shareUrl;
    private FacebookCommentAdapter commentAdapter;
    private YoutubeChatAdapter chatAdapter;

    /**
     * Parses Facebook created_time values once 'T' is turned into a space and '+0000' is removed.
     * onResponse sets it to UTC before parsing so the parsed times match the server's.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ComparatorDate commentComparator = new ComparatorDate();
    private boolean fullScreenLiveChat = false;
    /**
     * Queue of reaction codes 0 to 5. It is shared by the showReactions thread, which fills it,
     * and main-thread runnables, which each take one code under the list's lock.
     */
    List<Integer> reactionTypes = Collections.synchronizedList(new ArrayList<Integer>());
    boolean fullScreenFlag = false;

    /**
     * Adapters for the five setting lists in the slide-out panel. Each setData call passes the
     * full list and the index to mark as selected.
     */
    SettingItemAdapter videoResAdapter;
    SettingItemAdapter delayedSettings;
    SettingItemAdapter whiteBalanceAdapter;
    SettingItemAdapter eleFreAdapter;
    SettingItemAdapter delayPhotoAdapter;

    /**
     * Reads the live flags from the intent, binds every view, connects the camera helpers through
     * initCameraSettings, fills the setting lists and the mode wheel, and registers the Wi-Fi
     * signal receiver. Order matters: mainHandler must exist before initCameraSettings, and the
     * zoom views and video toggle must be bound before it sets them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("[Normal] -- Main: ", "start onCreate");
        getWindow();
        Intent intent1 = getIntent();
        openApConnect = false;
        openMainLiveH9x = false;
        // When an extra is missing, the flag keeps its false default.
        if (intent1.hasExtra("mIsLiveMode")) {
            liveMode = intent1.getBooleanExtra("mIsLiveMode", false);
        }
        if (intent1.hasExtra("hasLiveFucOfICatch")) {
            hasLiveFeature = intent1.getBooleanExtra("hasLiveFucOfICatch", false);
        }
        setContentView(com.dravivia.icam.sportdv.app.R.layout.main_for_live_h9sv2_new);
        // The encoder lookup runs on its own thread so it does not hold up onCreate; its result is
        // only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                findAvcEncoder();
            }
        }).start();

        initialized = false;
        // Clears any high-resolution size left from an earlier visit, so recording takes the
        // normal path until a 4K or 2.7K size is chosen again.
        GlobalApp.getInstance().highResVideoSize = "";

        mainHandler = new MainHandler();

        // Placeholder timer. Every recording start cancels it and makes a new daemon timer.
        modeTimer = new Timer(false);
        preview = (Preview) findViewById(com.dravivia.icam.sportdv.app.R.id.preview);
        previewRoot = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.rl_on);

        floatIcon = (LinearLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.float_icon);
        leftFloatIcon = (LinearLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.left_float_icon);
        topBar = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.topBar);

        // Controls auto-hide only when the screen starts in landscape.
        if (!isPortrait(this)) {
            startAutoHideThread();
        }
        // Tapping the preview container toggles the zoom bar. It shows the bar only when
        // zoomLayoutEnabled is true, which onStart sets from the camera's function list.
        previewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomLayout.getVisibility() == View.VISIBLE) {
                    zoomLayout.setVisibility(View.GONE);
                } else if (zoomLayoutEnabled) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        elapsedTimeUpdater = new ElapsedTimeUpdater();
        progressRoundText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.progress_round_txt);
        countTimeText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.counttime);

        mainMenu = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.setupMainMenu);

        settingListView = (ListView) findViewById(com.dravivia.icam.sportdv.app.R.id.listView);
        settingToggleButton = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.settingBtnToggle);

        playbackButton = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.pb);
        captureButton = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.doCapture);
        videoToggleButton = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.videoToggle);

        // The video toggle, float buttons, share button and comment views use the activity's own
        // onClick, which switches on view id.
        videoToggleButton.setOnClickListener(this);

        timeLapseToggleButton = (Button) findViewById(com.dravivia.icam.sportdv.app.R.id.timeLapseToggle);

        delayCaptureStatus = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.delay_captue_status);
        delayCaptureBtn = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.delay_capture_btn);
        videoHdButton = (Button) findViewById(com.dravivia.icam.sportdv.app.R.id.video_hd_btn);
        wbStatus = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.wb_status);
        burstStatus = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.burst_status);
        videoHdText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.video_hd_txt);
        wifiStatus = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.wifi_status);
        batteryStatus = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.battery_status);
        zoomBar = (ZoomBar) findViewById(com.dravivia.icam.sportdv.app.R.id.zoomBar);
        zoomRate = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.zoom_rate);
        zoomIn = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.zoom_in);
        zoomOut = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.zoom_out);
        zoomLayout = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.zoom_layout);
        timelapseMode = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.timelapse_mode);
        slowMotion = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.slow_motion);
        carMode = (ImageView) findViewById(com.dravivia.icam.sportdv.app.R.id.car_mode);
        recordingTime = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.recording_time);
        commonBack = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.common_back);
        cameraTopLauncher = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.camera_top_lancher);
        cameraTopLauncherTitle = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.camera_top_lancher_title);
        notSupportPreviewText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.not_support_preview_txv);

        recordButton = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.amba_main_action_record_or_photo);
        recordButton.setOnClickListener(this);
        delayButton = (ImageButton) findViewById(com.dravivia.icam.sportdv.app.R.id.amba_main_action_delay);
        delayButton.setOnClickListener(this);

        liveTime = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.live_time);
        shareLiveButton = (Button) findViewById(com.dravivia.icam.sportdv.app.R.id.share_live_btn);
        shareLiveButton.setOnClickListener(this);
        statusControlBar = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.status_control_bar);
        statusLiveBar = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.status_live_bar);
        liveViewsText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.count_live_views);
        liveLikesText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.count_live_greats);
        liveCommentsText = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.count_live_comments);
        liveCommentsText.setOnClickListener(this);

        liveCommentLayout = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.live_comment_rl);
        liveCommentList = (ListView) findViewById(com.dravivia.icam.sportdv.app.R.id.live_comment_list);
        liveCommentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        liveCommentButton = (Button) findViewById(com.dravivia.icam.sportdv.app.R.id.live_comment_btn);
        liveCommentButton.setOnClickListener(this);
        liveCommentEdit = (EditText) findViewById(com.dravivia.icam.sportdv.app.R.id.live_comment_edit);
        bubbleView = (BezierFlowerView) findViewById(com.dravivia.icam.sportdv.app.R.id.live_comment_bubble);

        // Needs zoomLayout, zoomBar and videoToggleButton bound above, because it sets the zoom
        // range and may hide the toggle.
        initCameraSettings();

        slideLayout = (LinearLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.slide_layout);
        slideLayoutTitle = (LinearLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.slide_layout_title);
        slideLayoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlideLayoutOut();
            }
        });
        settingResTitle = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_res_title);
        slideLayoutOut = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.slide_layout_out);
        slideLayoutOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlideLayoutOut();
            }
        });
        videoResAdapter = new SettingItemAdapter(this);
        settingResList = (ExpandingListview) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_res_listview);
        settingResList.setAdapter(videoResAdapter);

        delayedSettings = new SettingItemAdapter(this);
        settingPhotoList = (ExpandingListview) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_res_photo_listview);
        settingPhotoList.setAdapter(delayedSettings);

        whiteBalanceAdapter = new SettingItemAdapter(this);
        settingWhiteBalanceList = (ExpandingListview) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_w_ban_listview);
        settingWhiteBalanceList.setAdapter(whiteBalanceAdapter);

        eleFreAdapter = new SettingItemAdapter(this);
        settingEleFreList = (ExpandingListview) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_e_fre_listview);
        settingEleFreList.setAdapter(eleFreAdapter);

        delayPhotoAdapter = new SettingItemAdapter(this);
        settingDelayPhotoList = (ExpandingListview) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_delay_photo_listview);
        settingDelayPhotoList.setAdapter(delayPhotoAdapter);
        delayPhotoTitle = (TextView) findViewById(com.dravivia.icam.sportdv.app.R.id.setting_delay_photo_tv);

        // Reads the current white balance and light frequency from the camera, so it runs after
        // initCameraSettings has connected the helpers.
        initSettingLists();

        rlWheel = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.rl_wheel);
        zoomLayoutCopy = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.zoom_layout);
        statusRl = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.status_rl);
        preview1 = (RelativeLayout) findViewById(com.dravivia.icam.sportdv.app.R.id.preview1);

        // Playback button: open the playback module
        playbackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any main-screen tap first collapses the float buttons if they are open.
                cancelFloatButtonAnimation();
                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                AppLog.info("[Normal] -- Main: ", "curMode =" + currentMode);

                // Only one playback launch per visit; onStart and onResume clear the flag when the
                // user comes back.
                if (playbackOpened) {
                    return;
                }

                // With no SD card there is nothing to browse, so an alert shows and the click lock
                // is released.
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_no_sd));
                    clickEnabled = true;
                    return;
                }
                // Playback opens only from an idle mode. A running photo capture or time lapse
                // gets the capturing toast, and a running recording gets the recording toast.
                if (currentMode == MODE_CAPTURE_OFF || currentMode == MODE_VIDEO_OFF || currentMode == MODE_TIME_LAPSE_OFF
                        || currentMode == MODE_CAPTURE_TIMELAPSE_OFF) {
                    // When the preview will not stop, the lock is released and nothing else
                    // changes.
                    if (!preview.stopPreview()) {
                        clickEnabled = true;
                        return;
                    }
                    if (!stopMediaStream()) {
                        return;
                    }

                    // Removes the camera event listeners so camera events do not reach this screen
                    // while playback is in front; onStart adds listeners again when the user comes
                    // back.
                    cameraCommand.delEventListener(17);
                    cameraCommand.delEventListener(36);
                    cameraCommand.delEventListener(35);
                    cameraCommand.delEventListener(82);
                    cameraCommand.delEventListener(34);
                    cameraCommand.delEventListener(1);
                    cameraCommand.delEventListener(33);
                    cameraCommand.delEventListener(74);
                    cameraCommand.delEventListener(81);
                    cameraCommand.delEventListener(65);
                    cameraCommand.delCustomizeEventListener(20481);
                    Intent intent = new Intent();
                    intent.setClass(MainH9sV2NewActivityBak.this, PbMainActivity.class);
                    startActivity(intent);

                    // Set after the launch so further taps return early until the screen comes
                    // back.
                    playbackOpened = true;
                    return;
                } else if (currentMode == MODE_CAPTURE_ON || currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                    if (captureToast == null) {
                        captureToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_capturing, Toast.LENGTH_SHORT);
                    } else {
                        captureToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_capturing);
                        captureToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    captureToast.show();
                } else if (currentMode == MODE_VIDEO_ON || currentMode == MODE_TIME_LAPSE_ON) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_recording, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_recording);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                }
                clickEnabled = true;
            }
        });

        // Shutter button. What a tap does depends on currentMode: it starts or stops video, takes
        // a photo (at once or after a countdown), or starts or stops a still or video time lapse.
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In live mode the tap reopens the live warning dialog. It then still runs through
                // the checks below, where no branch handles MODE_START_LIVE_BUTTON.
                if (currentMode == MODE_START_LIVE_BUTTON) {
                    showLiveWarningDialog();
                }
                cancelFloatButtonAnimation();

                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                // Taps less than a second apart are dropped. Example: taps at 0 ms and 600 ms —
                // the second is dropped because 600 < 1000; a tap at 1200 ms passes and becomes
                // the new reference.
                if (System.currentTimeMillis() - lastShutterClickMs < 1000) {
                    clickEnabled = true;
                    return;
                }
                lastShutterClickMs = System.currentTimeMillis();
                // Idle video: start recording, after checking that a card is present and recording
                // time remains.
                if (currentMode == MODE_VIDEO_OFF) {
                    if (!cameraSettings.isSdCardExist()) {
                        showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_card_removed));
                        clickEnabled = true;
                        return;
                    }
                    // Zero or less remaining time means no room. sdCardFullShown is cleared so the
                    // SD-full dialog shows even if it was shown before.
                    if (cameraSettings.getRecordingRemainTime() <= 0) {
                        sdCardFullShown = false;
                        showSdCardFullAlert();
                        clickEnabled = true;
                        return;
                    }
                    // Set before the camera call so blink ticks already see a recording; set back
                    // to VIDEO_OFF if recording cannot start.
                    currentMode = MODE_VIDEO_ON;
                    shutterSound.start();
                    shutterSound.setVolume(1, 1);
                    // Sizes containing 3840x2160 or 2704x1524 take the else branch. An empty or
                    // other value records straight from the current preview stream.
                    if (TextUtils.isEmpty(GlobalApp.getInstance().highResVideoSize)
                            || !(GlobalApp.getInstance().highResVideoSize.contains("3840x2160")
                            || GlobalApp.getInstance().highResVideoSize.contains("2704x1524"))) {
                        if (!canStartElapsedRecording()) {
                            currentMode = MODE_VIDEO_OFF;
                            clickEnabled = true;
                            return;
                        }
                        // ElapsedTimeUpdater counts on from liveElapsedSeconds, which the stop
                        // branch sets back to 0.
                        countTimeText.setVisibility(View.VISIBLE);
                        mainHandler.post(elapsedTimeUpdater);

                        // Every second this task flips blinkOn and sends message 2 to
                        // StatusHandler, which switches the record icon on and off and advances
                        // notSupportSeconds.
                        TimerTask blinkTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkOn) {
                                    blinkOn = false;
                                    sendStatusMessage(2, 1);
                                } else {
                                    blinkOn = true;
                                    sendStatusMessage(2, 0);
                                }
                            }
                        };
                        // A cancelled Timer cannot be reused, so a new daemon timer replaces it
                        // before the blink task is scheduled at a one-second period.
                        if (modeTimer != null) {
                            modeTimer.cancel();
                        }
                        modeTimer = new Timer(true);
                        modeTimer.schedule(blinkTask, 0, 1000);
                    } else {
                        // For a high-resolution size the preview and stream are closed and the
                        // size is applied before recording starts. notSupportPreviewText then
                        // takes the preview's place and counts the recording's seconds.
                        preview.stopPreview();
                        // Recording starts only when the stream closes and the camera accepts the
                        // stored high-resolution size.
                        if (stopMediaStream() && cameraSettings.setVideoSize(GlobalApp.getInstance().highResVideoSize)) {
                            if (!canStartElapsedRecording()) {
                                currentMode = MODE_VIDEO_OFF;
                                clickEnabled = true;
                                return;
                            }
                            countTimeText.setVisibility(View.VISIBLE);
                            mainHandler.post(elapsedTimeUpdater);

                            setPreviewVisibility(View.VISIBLE);
                            TimerTask blinkTask = new TimerTask() {
                                @Override
                                public void run() {
                                    if (blinkOn) {
                                        blinkOn = false;
                                        sendStatusMessage(2, 1);
                                    } else {
                                        blinkOn = true;
                                        sendStatusMessage(2, 0);
                                    }
                                }
                            };

                            if (modeTimer != null) {
                                modeTimer.cancel();
                            }
                            modeTimer = new Timer(true);
                            modeTimer.schedule(blinkTask, 0, 1000);
                        }
                    }

                } else if (currentMode == MODE_VIDEO_ON) {
                    // Recording video: stop it, play the shutter sound, and return the screen to
                    // idle video.
                    shutterSound.start();
                    shutterSound.setVolume(1, 1);
                    // After a high-resolution recording the size drops back to 1920x1080 30, and
                    // the video preview stream is reopened, because the preview was closed when
                    // recording began.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().highResVideoSize)
                            && (GlobalApp.getInstance().highResVideoSize.contains("3840x2160")
                            || GlobalApp.getInstance().highResVideoSize.contains("2704x1524"))) {
                        // stopTimeLapseAndWait stops the movie and then waits one second. On
                        // failure the mode stays VIDEO_ON and the lock is released.
                        if (!stopTimeLapseAndWait()) {
                            clickEnabled = true;
                            return;
                        }
                        cameraSettings.setVideoSize("1920x1080 30");
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                        setPreviewVisibility(View.GONE);
                        preview.startPreview();
                    } else {
                        if (!stopTimeLapseAndWait()) {
                            clickEnabled = true;
                            return;
                        }
                    }

                    // Both the blink timer and the elapsed timer stop here, so neither keeps
                    // sending ticks once recording ends.
                    if (modeTimer != null) {
                        modeTimer.cancel();
                    }

                    if (elapsedTimer != null) {
                        elapsedTimer.cancel();
                    }

                    // Counters go back to zero and the recording-only views hide. The top bar,
                    // launcher and playback, toggle and setting buttons come back, since
                    // hideControls may have hidden them during recording.
                    notSupportSeconds = 0;
                    countTimeText.setVisibility(View.GONE);
                    liveElapsedSeconds = 0;
                    mainHandler.removeCallbacks(elapsedTimeUpdater);

                    notSupportPreviewText.setText(TimeFormatter.format(notSupportSeconds));
                    setPreviewVisibility(View.GONE);
                    recordingTime.setVisibility(View.GONE);

                    playbackButton.setVisibility(View.VISIBLE);
                    videoToggleButton.setVisibility(View.VISIBLE);
                    settingToggleButton.setVisibility(View.VISIBLE);

                    topBar.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.buttom_bg);
                    cameraTopLauncher.setVisibility(View.VISIBLE);

                    videoHdText.setText(uiStringProvider.getVideoStatusText());
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    currentMode = MODE_VIDEO_OFF;
                } else if (currentMode == MODE_CAPTURE_OFF) {
                    // Idle photo: a card must be present and the camera must report at least one
                    // image left.
                    if (!cameraSettings.isSdCardExist()) {
                        showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_card_removed));
                        clickEnabled = true;
                        return;
                    }
                    // isPhotoCaptureForbidden is true when the camera reports fewer than one
                    // remaining image.
                    if (isPhotoCaptureForbidden()) {
                        sdCardFullShown = false;
                        showSdCardFullAlert();

                        clickEnabled = true;
                        return;
                    }

                    // The zoom bar is hidden for the capture; zoom clicks are refused while the
                    // mode is CAPTURE_ON.
                    zoomLayout.setVisibility(View.GONE);
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    currentMode = MODE_CAPTURE_ON;
                    // Example: with delayMs 5000 the countdown starts at 5. MainHandler shows 5,
                    // 4, …, 0 one second apart and captures at 0. A delay of 1000 or less captures
                    // at once.
                    if (delayedPhotoMode && delayMs > 1000) {
                        progressRoundText.setVisibility(View.VISIBLE);
                        // The message is taken from hideHandler but sent through mainHandler;
                        // sendMessage makes mainHandler its target, so MainHandler's 331122 case
                        // runs it.
                        Message msg = hideHandler.obtainMessage();
                        msg.what = 331122;
                        msg.obj = delayMs / 1000;
                        mainHandler.sendMessage(msg);
                    } else {
                        capturePhoto();
                    }
                } else if (currentMode == MODE_CAPTURE_TIMELAPSE_OFF) {
                    // Idle still time lapse: needs a card, free space for images and a non-zero
                    // interval before it starts.
                    if (!cameraSettings.isSdCardExist()) {
                        showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_card_removed));
                        clickEnabled = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden()) {
                        sdCardFullShown = false;
                        showSdCardFullAlert();
                        clickEnabled = true;
                        return;
                    }
                    // An interval of 0 means the camera has no time-lapse interval set, so
                    // starting is refused with a toast.
                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (timeLapseToast == null) {
                            timeLapseToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.timeLapse_not_allow, Toast.LENGTH_SHORT);
                        }
                        timeLapseToast.show();
                        clickEnabled = true;
                        return;
                    }
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    currentMode = MODE_CAPTURE_TIMELAPSE_ON;
                    zoomLayout.setVisibility(View.GONE);
                    // The mode turns ON before the call and goes back to OFF when the camera will
                    // not start the time lapse.
                    if (!timeLapseController.startTimeLapse()) {
                        currentMode = MODE_CAPTURE_TIMELAPSE_OFF;
                        clickEnabled = true;
                        return;
                    }
                } else if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                    // Running still time lapse: a tap stops it, shows the stopped toast and
                    // returns to the idle still time-lapse mode. The mode stays ON when the stop
                    // call fails.
                    if (!timeLapseController.stopTimeLapse()) {
                        clickEnabled = true;
                        return;
                    }
                    if (timeLapseToast == null) {
                        timeLapseToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.timeLapse_stop, Toast.LENGTH_SHORT);
                    } else {
                        timeLapseToast.setText(com.dravivia.icam.sportdv.app.R.string.timeLapse_stop);
                        timeLapseToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    timeLapseToast.show();
                    videoHdText.setText(uiStringProvider.getImageStatusText());
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    currentMode = MODE_CAPTURE_TIMELAPSE_OFF;
                } else if (currentMode == MODE_TIME_LAPSE_OFF) {
                    // Idle video time lapse: the same card, space and interval checks as the still
                    // time lapse, then the shutter sound and the blink timer, as for a normal
                    // recording.
                    if (!cameraSettings.isSdCardExist()) {
                        showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_card_removed));
                        clickEnabled = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden()) {
                        sdCardFullShown = false;
                        showSdCardFullAlert();
                        clickEnabled = true;
                        return;
                    }
                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (timeLapseToast == null) {
                            timeLapseToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.timeLapse_not_allow, Toast.LENGTH_SHORT);
                        } else {
                            timeLapseToast.setText(com.dravivia.icam.sportdv.app.R.string.timeLapse_not_allow);
                            timeLapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timeLapseToast.show();
                        clickEnabled = true;
                        return;
                    }
                    currentMode = MODE_TIME_LAPSE_ON;
                    shutterSound.start();
                    shutterSound.setVolume(1, 1);
                    if (!timeLapseController.startTimeLapse()) {
                        currentMode = MODE_TIME_LAPSE_OFF;
                        clickEnabled = true;

                        return;
                    }
                    TimerTask blinkTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (blinkOn) {
                                blinkOn = false;
                                sendStatusMessage(2, 1);
                            } else {
                                blinkOn = true;
                                sendStatusMessage(2, 0);
                            }
                        }
                    };

                    if (modeTimer != null) {
                        modeTimer.cancel();
                    }
                    modeTimer = new Timer(true);
                    modeTimer.schedule(blinkTask, 0, 1000);
                } else if (currentMode == MODE_TIME_LAPSE_ON) {
                    // Running video time lapse: stop it, cancel the blink timer and go back to
                    // idle video time lapse. A failed stop leaves the mode ON.
                    shutterSound.start();
                    shutterSound.setVolume(1, 1);
                    if (!timeLapseController.stopTimeLapse()) {
                        clickEnabled = true;
                        return;
                    }
                    if (modeTimer != null) {
                        modeTimer.cancel();
                    }

                    videoHdText.setText(uiStringProvider.getVideoStatusText());
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    currentMode = MODE_TIME_LAPSE_OFF;
                }
                // Branches that finish normally release the lock here.
                clickEnabled = true;
            }
        });

        // Slides the settings panel in from the side.
        settingToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlideLayoutIn();
            }
        });

        // SettingFunction fills settingListView and sends its results to mainHandler as the 8xxx
        // messages.
        functionHelper = new SettingFunction(this, settingListView, 1, mainHandler);

        // From idle video or photo, switches to the time-lapse kind stored in TimeLapseMode: mode
        // 1 gives still time lapse in still preview; any other value is stored as 2 and gives
        // video time lapse in video preview.
        timeLapseToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFloatButtonAnimation();
                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                if (currentMode == MODE_VIDEO_OFF || currentMode == MODE_CAPTURE_OFF) {
                    if (!preview.stopPreview()) {
                        return;
                    }
                    stopMediaStream();
                    if (TimeLapseMode.getInstance().getMode() == 1) {
                        currentMode = MODE_CAPTURE_TIMELAPSE_OFF;
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    } else {
                        TimeLapseMode.getInstance().setMode(2);
                        currentMode = MODE_TIME_LAPSE_OFF;
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    }
                    preview.startPreview();
                    updateUiForMode();

                    // Plays the focus beep (sound key 2) to confirm the mode change.
                    soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
                }
                // A running recording or photo capture gets the recording toast instead of a
                // switch.
                if (currentMode == MODE_VIDEO_ON || currentMode == MODE_CAPTURE_ON) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_recording, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_recording);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                }
                clickEnabled = true;
            }
        });

        // Opens a settings page through SettingFunction: page 4 from the photo modes and page 5
        // from the video modes, after stopping the preview. Only the video modes also close the
        // media stream first.
        videoHdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFloatButtonAnimation();
                if (!clickEnabled) {
                    return;
                }
                // Checked before the lock is taken, so a missing card leaves clickEnabled
                // unchanged.
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_card_removed));
                    return;
                }
                clickEnabled = false;
                if (currentMode == MODE_CAPTURE_OFF || currentMode == MODE_CAPTURE_TIMELAPSE_OFF) {
                    if (functionHelper == null) {
                        functionHelper = new SettingFunction(MainH9sV2NewActivityBak.this, mainHandler);
                    }
                    preview.stopPreview();
                    functionHelper.showSetting(4);
                } else if (currentMode == MODE_VIDEO_OFF || currentMode == MODE_TIME_LAPSE_OFF) {
                    if (functionHelper == null) {
                        functionHelper = new SettingFunction(MainH9sV2NewActivityBak.this, mainHandler);
                    }
                    preview.stopPreview();
                    stopMediaStream();
                    functionHelper.showSetting(5);
                } else if (currentMode == MODE_CAPTURE_ON || currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_capturing, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_capturing);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                } else if (currentMode == MODE_VIDEO_ON || currentMode == MODE_TIME_LAPSE_ON) {
                    if (recordingToast == null) {
                        recordingToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_recording, Toast.LENGTH_SHORT);
                    } else {
                        recordingToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_recording);
                        recordingToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    recordingToast.show();
                }
                clickEnabled = true;
            }
        });

        // Zoom slider. When the finger lifts, a ZoomThread moves the lens toward the chosen
        // position. MainHandler's 8209 case later dismisses this spinner and applies msg.arg1 as
        // the final zoom value.
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ZoomBar zoomBarNew = (ZoomBar) seekBar;
                new ZoomThread(mainHandler, zoomValue, zoomBarNew).start();

                zoomProgressDialog = new ProgressDialog(MainH9sV2NewActivityBak.this);
                zoomProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                zoomProgressDialog.setMessage(MainH9sV2NewActivityBak.this.getString(com.dravivia.icam.sportdv.app.R.string.action_processing));
                zoomProgressDialog.setCancelable(false);
                zoomProgressDialog.show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!clickEnabled) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                clickEnabled = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Zoom-in button. It is refused during a photo or still time-lapse capture. At the maximum
        // ratio only the hide timer restarts. Otherwise one zoom step is applied, and the shown
        // value is read back from the camera rather than worked out here.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEnabled) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if (currentMode == MODE_CAPTURE_ON || currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                    if (exitWaitToast == null) {
                        exitWaitToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_exit_wait, Toast.LENGTH_SHORT);
                    } else {
                        exitWaitToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_exit_wait);
                        exitWaitToast.setDuration(Toast.LENGTH_SHORT);

                    }
                    exitWaitToast.show();
                    clickEnabled = true;
                    return;
                }
                if (zoomValue >= cameraSettings.getMaxZoomRatio()) {
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelayMs);
                    clickEnabled = true;
                    return;
                }
                timeLapseController.zoomIn();
                zoomValue = cameraSettings.getCurrentZoomRatio();
                zoomBar.setProgress(zoomValue);
                // The cast comes before the division, so 25 shows as 2.5 rather than the integer
                // 2.
                zoomRate.setText(getResources().getString(com.dravivia.icam.sportdv.app.R.string.setting_focal_length_h9s_v2) + (float) zoomValue / 10);
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelayMs);
                clickEnabled = true;
            }
        });

        // Zoom-out button, built like zoom-in: refused during capture, stops at minZoomValue,
        // otherwise steps and reads the new ratio back from the camera.
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEnabled) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if (currentMode == MODE_CAPTURE_ON || currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                    if (exitWaitToast == null) {
                        exitWaitToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_exit_wait, Toast.LENGTH_SHORT);
                    } else {
                        exitWaitToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_exit_wait);
                        exitWaitToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    exitWaitToast.show();
                    clickEnabled = true;
                    return;
                }
                // Example: at 10 the button only restarts the hide timer; at 11 one step out is
                // taken and the new ratio is read back.
                if (zoomValue <= minZoomValue) {
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelayMs);
                    clickEnabled = true;
                    return;
                }

                timeLapseController.zoomOut();
                zoomValue = cameraSettings.getCurrentZoomRatio();
                zoomBar.setProgress(zoomValue);
                zoomRate.setText(getResources().getString(com.dravivia.icam.sportdv.app.R.string.setting_focal_length_h9s_v2) + (float) zoomValue / 10);
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelayMs);
                clickEnabled = true;
            }
        });

        // A tap on the preview shows the zoom bar when the camera supports it, collapses the float
        // buttons, and starts the five-second hide timer.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEnabled) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                // The zoom bar stays hidden during a photo or time-lapse capture, and when the
                // camera reports function 54791 while its capture mode is not 1.
                if (currentMode == MODE_CAPTURE_ON || currentMode == MODE_CAPTURE_TIMELAPSE_ON || currentMode == MODE_TIME_LAPSE_ON
                        || (cameraSettings.hasFunction(54791) && cameraSettings.getCurrentCaptureMode() != 1)) {
                    zoomLayout.setVisibility(View.GONE);
                    clickEnabled = true;
                    return;
                }

                if (cameraSettings.hasFunction(20502) && zoomLayoutEnabled) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }
                cancelFloatButtonAnimation();
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelayMs);
                clickEnabled = true;
            }
        });

        // Top-left back button. It behaves like the hardware back key: it closes the main menu
        // first, then full-screen chat, and only otherwise starts the exit.
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainMenu.getVisibility() == View.VISIBLE) {
                    cameraTopLauncher.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.buttom_bg);
                    mainMenu.setVisibility(View.GONE);
                    mainMenu.clearFocus();
                    updateUiForMode();
                } else {
                    if (fullScreenLiveChat) {
                        hideFullScreenLiveChat();
                    } else {
                        exitOnBack();
                    }
                }
            }
        });

        // Register the broadcast receiver to catch signal changes.
        IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiReceiver = new WifiReceiver();
        registerReceiver(wifiReceiver, intentFilter);

        // Built last because it needs hasLiveFeature from the intent and cameraSettings for the SD
        // card check.
        initCursorWheel();
    }

    /**
     * Fills the mode wheel with record, photo and delayed-photo entries, adding live when
     * hasLiveFeature is set, and maps each picked position to a preview switch plus the matching
     * setting list. Position equals list index, so without the live entry position 3 never comes
     * in.
     */
    private void initCursorWheel() {
        cursorWheel = (CursorWheelLayout) findViewById(R.id.test_circle_menu_top);

        List<MenuItemData> data = new ArrayList<>();
        data.add(new MenuItemData(R.drawable.wheel_record, "0"));
        data.add(new MenuItemData(R.drawable.wheel_photo, "1"));
        data.add(new MenuItemData(R.drawable.wheel_delay_photo, "2"));
        if (hasLiveFeature) {
            data.add(new MenuItemData(R.drawable.wheel_live, "3"));
        }
        MenuAdapter menuAdapter = new MenuAdapter(this, data);
        cursorWheel.setAdapter(menuAdapter);

        cursorWheel.setOnMenuSelectedListener(new CursorWheelLayout.OnMenuSelectedListener() {
            @Override
            public void onItemSelected(CursorWheelLayout parent, View view, int pos) {
                // Position 0 is video, 1 photo, 2 delayed photo and 3 live.
                switch (pos) {
                    case 0:
                        if (!cursorWheelEnabled) {
                            cursorWheelEnabled = false;
                            cursorWheel.setOperable(false);
                            LoadingDialog.show(MainH9sV2NewActivityBak.this, R.string.action_processing);
                        }
                        // The switch runs 50 ms later on mainHandler instead of inside the
                        // selection callback. It then shows the video-size list and hides the
                        // photo and delay lists.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                settingResTitle.setText(R.string.setting_video_res_h9s_v2);
                                switchToVideoPreview();
                                initVideoSizeList();
                                settingPhotoList.setVisibility(View.GONE);
                                delayPhotoTitle.setVisibility(View.GONE);
                                settingDelayPhotoList.setVisibility(View.GONE);
                                settingResList.setVisibility(View.VISIBLE);
                            }
                        }, 50);

                        break;
                    case 1:

                        settingResTitle.setText(R.string.setting_photo_res_h9s_v2);

                        soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
                        // The still-preview switch runs only when the screen is not already in
                        // idle photo mode; the list changes below run in every case.
                        if (currentMode != MODE_CAPTURE_OFF) {
                            LoadingDialog.show(MainH9sV2NewActivityBak.this, R.string.action_processing);
                            cursorWheel.setOperable(false);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switchToStillPreview();
                                }
                            }, 50);

                        }
                        // Plain photo: with delayedPhotoMode false the shutter captures at once,
                        // whatever delayMs holds.
                        delayedPhotoMode = false;
                        initImageSizeList();
                        settingPhotoList.setVisibility(View.VISIBLE);
                        settingResList.setVisibility(View.GONE);
                        delayPhotoTitle.setVisibility(View.GONE);
                        settingDelayPhotoList.setVisibility(View.GONE);
                        break;
                    case 2:

                        settingResTitle.setText(R.string.setting_photo_res_h9s_v2);
                        // Delayed photo uses the same still preview as plain photo and differs
                        // only in the flag and the extra delay list shown.
                        if (currentMode != MODE_CAPTURE_OFF) {
                            LoadingDialog.show(MainH9sV2NewActivityBak.this, R.string.action_processing);
                            soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
                            cursorWheel.setOperable(false);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switchToStillPreview();
                                }
                            }, 50);

                        }
                        // With this flag set, the shutter counts down delayMs when it is above
                        // 1000.
                        delayedPhotoMode = true;
                        initImageSizeList();
                        settingPhotoList.setVisibility(View.VISIBLE);
                        delayPhotoTitle.setVisibility(View.VISIBLE);
                        settingDelayPhotoList.setVisibility(View.VISIBLE);
                        settingResList.setVisibility(View.GONE);

                        break;
                    case 3:
                        // Live: the mode is set first so the later click paths treat the screen as
                        // being in the live flow, then the warning dialog opens.
                        currentMode = MODE_START_LIVE_BUTTON;
                        soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
                        showLiveWarningDialog();
                        break;
                }
            }
        });

        // Starts with the record entry selected.
        cursorWheel.setSelection(0);
        // The wheel is locked while no card is present; changeCameraMode unlocks it once the
        // camera reports a card.
        if (!cameraSettings.isSdCardExist()) {
            cursorWheel.setOperable(false);
        }
    }

    /**
     * Moves from idle photo, idle time lapse or live to idle video: stops the preview, closes the
     * stream, reopens it in video preview mode, starts the preview and redraws. While a recording
     * or capture runs it only shows a toast. Every path after the clickEnabled check dismisses
     * LoadingDialog, which the wheel may have shown.
     */
    private void switchToVideoPreview() {
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;
        if (currentMode == MODE_START_LIVE_BUTTON || currentMode == MODE_CAPTURE_OFF || currentMode == MODE_CAPTURE_TIMELAPSE_OFF || currentMode == MODE_TIME_LAPSE_OFF) {
            // If stopping the preview fails, the click lock is released and the loading dialog
            // closed.
            if (!preview.stopPreview()) {
                clickEnabled = true;
                LoadingDialog.dismiss();
                return;
            }
            // Focus beep confirms the switch.
            soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
            // The mode is set before the stream is reopened, so updateUiForMode below draws the
            // video controls.
            currentMode = MODE_VIDEO_OFF;
            stopMediaStream();
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            preview.startPreview();
            updateUiForMode();
        } else if (currentMode == MODE_TIME_LAPSE_ON) {

            // A running video time lapse refuses the switch with a toast.
            if (captureToast == null) {
                captureToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_recording, Toast.LENGTH_SHORT);
            } else {
                captureToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_capturing);
                captureToast.setDuration(Toast.LENGTH_SHORT);
            }
            captureToast.show();
        } else if (currentMode == MODE_CAPTURE_ON || currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
            if (captureToast == null) {
                captureToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_capturing, Toast.LENGTH_SHORT);
            } else {
                captureToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_capturing);
                captureToast.setDuration(Toast.LENGTH_SHORT);
            }
            captureToast.show();
        }
        clickEnabled = true;
        LoadingDialog.dismiss();

    }

    /**
     * Counterpart of switchToVideoPreview that ends in idle photo mode with the still preview
     * stream. Running recordings and still time lapses get a toast instead.
     */
    private void switchToStillPreview() {
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;
        if (currentMode == MODE_START_LIVE_BUTTON || currentMode == MODE_VIDEO_OFF || currentMode == MODE_CAPTURE_TIMELAPSE_OFF || currentMode == MODE_TIME_LAPSE_OFF) {

            // This has the same early return as in switchToVideoPreview.
            if (!preview.stopPreview()) {
                clickEnabled = true;
                LoadingDialog.dismiss();
                return;
            }
            // The mode changes before the stream is reopened, so updateUiForMode draws the photo
            // controls.
            currentMode = MODE_CAPTURE_OFF;
            stopMediaStream();
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            preview.startPreview();
            updateUiForMode();
        } else if (currentMode == MODE_VIDEO_ON || currentMode == MODE_TIME_LAPSE_ON) {
            if (recordingToast == null) {
                recordingToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_recording, Toast.LENGTH_SHORT);
            } else {
                recordingToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_recording);
                recordingToast.setDuration(Toast.LENGTH_SHORT);
            }
            recordingToast.show();
        } else if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
            if (captureToast == null) {
                captureToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_error_recording, Toast.LENGTH_SHORT);
            } else {
                captureToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_error_capturing);
                captureToast.setDuration(Toast.LENGTH_SHORT);
            }
            captureToast.show();
        }
        LoadingDialog.dismiss();
        clickEnabled = true;
    }

    /**
     * Registers the activity with ExitApp, makes the capture executor and StatusHandler, stores
     * the app context, picks the start mode from what the camera supports, sets the zoom range,
     * creates the camera event bridge and WifiMonitor, then applies camera configuration 132.
     */
    private void initCameraSettings() {
        sdCardFullShown = false;
        ExitApp.getInstance().addActivity(this);

        executor = Executors.newSingleThreadExecutor();
        statusHandler = new StatusHandler();
        globalApp = GlobalApp.getInstance();
        globalApp.setContext(getApplicationContext());
        globalApp.setCurrentActivity(this);

        // Cameras without video mode start in idle photo and hide the video toggle; the rest start
        // in idle video.
        if (!cameraSettings.supportsMode(ICatchMode.ICH_MODE_VIDEO)) {
            videoToggleButton.setVisibility(View.GONE);
            currentMode = MODE_CAPTURE_OFF;
        } else {
            currentMode = MODE_VIDEO_OFF;
        }

        zoomLayout.setVisibility(View.GONE);
        // The bar runs from minZoomValue up to the camera's maximum ratio, both in tenths, and
        // starts at the current ratio.
        zoomBar.setMinValue(minZoomValue);
        zoomBar.setMax(cameraSettings.getMaxZoomRatio());
        zoomValue = cameraSettings.getCurrentZoomRatio();
        zoomBar.setProgress(zoomValue);

        // SdkEvent reports camera events as messages to mainHandler; onStart tells it which events
        // to pass on.
        cameraCommand = new SdkEvent(mainHandler);
        mediaHelper = new WifiMonitor();
        mediaHelper.init();
        mediaHelper.start();
        // The preview reports through WifiMonitor's handler rather than mainHandler.
        preview.setHandler(mediaHelper.handler);

        new CameraConfigSetter().apply(132);

        GlobalApp.getInstance().setBackgroundMode(false);
    }

    /**
     * Handles blink ticks (what 2). Each tick advances notSupportSeconds and updates its text;
     * only while video or video time lapse runs does it set the capture button, to the record icon
     * for arg1 1 and the plain icon for 0.
     */
    private class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                notSupportSeconds++;
                notSupportPreviewText.setText(TimeFormatter.format(notSupportSeconds));
                if (currentMode == MODE_VIDEO_ON || currentMode == MODE_TIME_LAPSE_ON) {
                    if (msg.arg1 == 1) {
                        captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture_record);
                    } else {
                        captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    }
                }
            }
        }
    }

    /**
     * Callable from timer and background threads: the message is queued and handled on
     * mainHandler's main-thread looper.
     */
    private void sendMainMessage(int msg) {
        mainHandler.obtainMessage(msg).sendToTarget();
    }

    /**
     * arg1 carries the blink phase to StatusHandler.
     */
    private void sendStatusMessage(int msg, int arg1) {
        statusHandler.obtainMessage(msg, arg1, 0).sendToTarget();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log("####life", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.log("####life", "onPause");
    }

    /**
     * Stops live publishing and polling, removes the tick runnables and pending polls, unregisters
     * the receiver, cancels timers and shuts the executor, then starts the next screen when a live
     * path asked for one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialog.dismiss();
        DebugLog.log("####life", "onDestroy");
        // Ends a live stream: its publisher loop and polls stop.
        liveRunning = false;
        liveElapsedSeconds = 0;
        mainHandler.removeCallbacks(elapsedTimeUpdater);
        mainHandler.removeCallbacks(liveTimeUpdater);
        // Removing pending 257 messages ends the poll chain; a poll thread already running sees
        // liveRunning false and does not schedule another.
        mainHandler.removeMessages(257);

        // Registered in onCreate, so it is unregistered here, once, as the activity ends.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (modeTimer != null) {
            modeTimer.cancel();
        }
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        // shutdown lets a capture already running finish but takes no new ones.
        executor.shutdown();
        // Both flags are set by the live paths just before they finish the activity, so the next
        // screen starts as this one is torn down.
        if (openApConnect) {
            startActivity(new Intent(MainH9sV2NewActivityBak.this, H9sAPConnectActivity.class));
        }
        if (openMainLiveH9x) {
            startActivity(new Intent(MainH9sV2NewActivityBak.this, MainForLiveH9xActivity.class));
        }
    }

    /**
     * Resets the per-visit flags, then matches the screen to what the camera is doing. A
     * recording, video time lapse or still time lapse already running on the camera reattaches the
     * screen to it; otherwise the idle mode in currentMode picks the preview mode. It then starts
     * the preview and registers the camera event listeners.
     */
    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.log("####life", "onStart");

        globalApp.setContext(getApplicationContext());

        // The SD-full dialog may show again, and the shutter debounce and click lock start fresh.
        sdCardFullShown = false;
        lastShutterClickMs = 0;
        clickEnabled = true;
        playbackOpened = false;

        statusHandler = new StatusHandler();

        // A recording already running also restarts elapsedTimer from the recording time the
        // camera reports, so the count goes on from there.
        if (restoreModeState.isMovieRecording()) {
            currentMode = MODE_VIDEO_ON;
            updateUiForMode();
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask blinkTask = new TimerTask() {
                @Override
                public void run() {
                    if (blinkOn) {
                        blinkOn = false;
                        sendStatusMessage(2, 1);
                    } else {
                        blinkOn = true;
                        sendStatusMessage(2, 0);
                    }
                }
            };

            statusHandler = new StatusHandler();
            if (modeTimer != null) {
                modeTimer.cancel();
            }
            modeTimer = new Timer(true);
            modeTimer.schedule(blinkTask, 0, 1000);

            // startElapsedTimer acts only in VIDEO_ON, which was set at the top of this branch.
            startElapsedTimer(cameraSettings.getVideoRecordingTime());
        } else if (restoreModeState.isTimeLapseVideoOn()) {
            // A video time lapse found running gets the blink timer but no elapsed counter.
            currentMode = MODE_TIME_LAPSE_ON;
            updateUiForMode();
            TimeLapseMode.getInstance().setMode(2);
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask blinkTask = new TimerTask() {
                @Override
                public void run() {
                    if (blinkOn) {
                        blinkOn = false;
                        sendStatusMessage(2, 1);
                    } else {
                        blinkOn = true;
                        sendStatusMessage(2, 0);
                    }
                }
            };
            statusHandler = new StatusHandler();
            if (modeTimer != null) {
                modeTimer.cancel();
            }
            modeTimer = new Timer(true);
            modeTimer.schedule(blinkTask, 0, 1000);
        } else if (restoreModeState.isTimeLapseStillOn()) {

            // A still time lapse found running is reattached without a blink timer, as when it is
            // started from the shutter.
            TimeLapseMode.getInstance().setMode(1);
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            currentMode = MODE_CAPTURE_TIMELAPSE_ON;
            updateUiForMode();
        } else if (currentMode == MODE_VIDEO_OFF) {
            // No capture running on the camera: the stream is reopened in the preview mode that
            // matches the idle mode kept across the visit.
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        } else if (currentMode == MODE_TIME_LAPSE_OFF) {
            TimeLapseMode.getInstance().setMode(2);
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        } else if (currentMode == MODE_CAPTURE_TIMELAPSE_OFF) {
            TimeLapseMode.getInstance().setMode(1);
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
        } else if (currentMode == MODE_CAPTURE_OFF) {
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
        }

        // Runs for every branch above, after the stream has been reopened.
        preview.startPreview();

        // The listeners the playback button removed before opening playback are added back here,
        // plus the custom listener and event 66.
        cameraCommand.addEventListener(17);
        cameraCommand.addEventListener(36);
        cameraCommand.addEventListener(34);
        cameraCommand.addEventListener(33);
        cameraCommand.addEventListener(82);
        cameraCommand.addEventListener(35);
        cameraCommand.addEventListener(1);
        cameraCommand.addEventListener(74);
        cameraCommand.addEventListener(81);
        cameraCommand.addCustomizeEventListener(20481);
        cameraCommand.addEventListener(66);

        // Read again on each start; the preview tap and zoom refresh in updateUiForMode depend on
        // it.
        zoomLayoutEnabled = cameraSettings.hasFunction(20502);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.log("####life", "onResume");
        playbackOpened = false;
        clickEnabled = true;
        lastShutterClickMs = 0;
        // The remaining setup runs 100 ms later on mainHandler: redraw, rebuild the sounds, hide
        // the time-lapse toggle when unsupported, record the camera's network name, and warn when
        // no card is present.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUiForMode();
                if (elapsedTimeUpdater == null) {
                    elapsedTimeUpdater = new ElapsedTimeUpdater();
                }
                // Each onResume makes a new player, so the previous one is released first.
                if (shutterSound != null) {
                    shutterSound.release();
                }
                shutterSound = MediaPlayer.create(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.raw.camera_timer);

                if (soundPool != null) {
                    soundPool.release();
                }
                // Up to 10 sounds at once on the system stream; keys 1 and 2 then map to the
                // sample ids that play needs.
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
                soundIds.put(1, soundPool.load(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.raw.camera_click, 1));
                soundIds.put(2, soundPool.load(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.raw.focusbeep, 1));

                if (!cameraSettings.supportsMode(ICatchMode.ICH_MODE_TIMELAPSE)) {
                    timeLapseToggleButton.setVisibility(View.GONE);
                }

                if (mediaHelper == null) {
                    mediaHelper = new WifiMonitor();
                }

                // When the name comes back wrapped in double quotes, every quote character is
                // removed before it is stored.
                String fileName = mediaHelper.getConnectedSsid();
                if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
                    fileName = fileName.replace("\"", "");
                }
                globalApp.setSsid(fileName);
                // The download folder is built from the network name just stored, so each camera
                // gets its own folder.
                globalApp.downloadPath = "/DCIM/WIT/EziCam/" + globalApp.getSsid() + "/";
                // A known device stores its type under recognitionType; an unknown one stores -1.
                // getmType must hold a decimal integer or parseInt throws.
                DeviceInfo videoInfo = GlobalApp.getInstance().getDeviceInfo(fileName);
                if (videoInfo != null) {
                    PreferencesUtils.saveValue(MainH9sV2NewActivityBak.this, "recognitionType", Integer.parseInt(videoInfo.getmType()));
                } else {
                    PreferencesUtils.saveValue(MainH9sV2NewActivityBak.this, "recognitionType", -1);
                }

                CameraConfig eConfiguration = new CameraConfig();

                eConfiguration.load();
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(com.dravivia.icam.sportdv.app.R.string.dialog_card_removed));
                }
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the main menu first, then full-screen chat, and only otherwise starts the
        // exit. Home finishes the activity. Menu is used up with no action. Other keys get the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppLog.info("[Normal] -- Main: ", "KEYCODE_BACK");
                if (mainMenu.getVisibility() == View.VISIBLE) {
                    cameraTopLauncher.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.buttom_bg);
                    mainMenu.setVisibility(View.GONE);
                    mainMenu.clearFocus();
                    updateUiForMode();
                } else {
                    if (fullScreenLiveChat) {
                        hideFullScreenLiveChat();
                    } else {
                        exitOnBack();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_HOME:
                DebugLog.logMessage("####KeyEvent.KEYCODE_HOME");
                finish();
                return true;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                AppLog.info("[Normal] -- Main: ", "default");
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Pauses drawing, opens the camera's MJPEG stream at 640x360 in the given preview mode, tries
     * at most three times, waits 200 ms, resumes drawing, and locks or unlocks the wheel by SD
     * card presence. Returns whether the stream opened.
     */
    private boolean changeCameraMode(ICatchPreviewMode previewMode) {
        boolean previewStopped = preview.pauseDraw();
        boolean ret = false;
        AppLog.info("[Normal] -- Main: ", "changeCameraMode previewMode =" + previewMode);
        ICatchMJPGStreamParam param = new ICatchMJPGStreamParam(640, 360);
        int tryCount = 0;
        // Example: the first attempt fails and the second succeeds, so the loop ends with tryCount
        // 2 and ret true; three failures end it with ret false.
        while (ret == false && tryCount < 3) {
            AppLog.info("[Normal] -- Main: ", "begin start media stream");
            ret = mediaStreamController.startMediaStream(param, previewMode);
            AppLog.info("[Normal] -- Main: ", "end  start media stream ret = " + ret);
            tryCount++;
        }
        try {
            // Blocks the calling thread, usually the main thread, for 200 ms after the stream
            // call.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // resumeDraw is called only when pauseDraw returned true at the start.
        if (previewStopped) {
            preview.resumeDraw();
        }

        // Called on every mode change, so the wheel follows the card state whenever the preview
        // mode changes.
        if (!cameraSettings.isSdCardExist()) {
            cursorWheel.setOperable(false);
        } else {
            cursorWheel.setOperable(true);
        }

        AppLog.info("[Normal] -- Main: ", "end  changeCameraMode ret = " + ret);
        return ret;
    }

    /**
     * Tries at most three times to close the preview stream and returns the last result. Example:
     * three failures end with tryCount 3 and ret false.
     */
    private boolean stopMediaStream() {

        boolean ret = false;
        int tryCount = 0;
        while (ret == false && tryCount < 3) {
            AppLog.info("[Normal] -- Main: ", "begin stop media stream");
            ret = mediaStreamController.stopMediaStream();
            AppLog.info("[Normal] -- Main: ", "end stop media stream =" + ret);
            tryCount++;
        }
        AppLog.info("[Normal] -- Main: ", "end  stopMediaStream ret = " + ret);
        return ret;
    }

    public boolean isPhotoCaptureForbidden() {
        int freeSpace = cameraSettings.getRemainImageNum();
        if (freeSpace < 1) {
            AppLog.info("[Normal] -- Main: ", "forbidePhotoCapture return true");
            return true;
        }
        AppLog.info("[Normal] -- Main: ", "forbidePhotoCapture return false");
        return false;
    }

    /**
     * Shows at most one SD-full dialog until a caller clears sdCardFullShown. It replaces any
     * dialog in currentDialog; on a destroyed activity the dialog is not shown, but the flag is
     * still set.
     */
    public void showSdCardFullAlert() {
        AppLog.info("[Normal] -- Main: ", "begin show sdCardIsFullAlert");
        if (sdCardFullShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainH9sV2NewActivityBak.this);
        builder.setMessage(getString(com.dravivia.icam.sportdv.app.R.string.dialog_recording_card_full_canceled));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        currentDialog = builder.create();
        currentDialog.setCancelable(true);
        if (!isDestroyed()) {
            currentDialog.show();
        }
        sdCardFullShown = true;
        AppLog.info("[Normal] -- Main: ", "end show sdCardIsFullAlert");
    }

    /**
     * Unlike the SD-full alert, this dialog is not kept in currentDialog, so each call opens its
     * own dialog.
     */
    public void showSdCardNotReadyAlert(String msg) {
        AppLog.info("[Normal] -- Main: ", "begin show sdCardIsNotReadyAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainH9sV2NewActivityBak.this);
        builder.setMessage(msg);
        builder.setPositiveButton(com.dravivia.icam.sportdv.app.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        AppLog.info("[Normal] -- Main: ", "end show sdCardIsNotReadyAlert");
    }

    /**
     * Maps the battery level to five icons: 0 or below shows h_b_ing, 1 to 32 shows h_b_1 and
     * raises the low-battery dialog, 33 to 65 h_b_2, 66 to 99 h_b_3, and 100 or more h_b_4.
     * Example: 50 gives h_b_2. MainHandler calls it for message 4097.
     */
    public void updateBatteryIcon() {

        int level = cameraSettings.getBatteryLevel();
        AppLog.info("[Normal] -- Main: ", "current setBatteryLevelIcon= " + level);
        if (level <= 0) {
            batteryStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.h_b_ing);
        } else if (level < 33 && level > 0) {
            showLowBatteryAlert(this);
            batteryStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.h_b_1);
        } else if (level >= 33 && level < 66) {
            batteryStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.h_b_2);
        } else if (level >= 66 && level < 100) {
            batteryStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.h_b_3);
        } else if (level >= 100) {
            batteryStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.h_b_4);
        }
    }

    /**
     * Replaces any dialog in currentDialog. It cannot be cancelled with back; the OK button closes
     * it through AlertDialog's built-in dismiss.
     */
    private void showLowBatteryAlert(final Context context) {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(com.dravivia.icam.sportdv.app.R.string.low_battery);
        builder.setPositiveButton(com.dravivia.icam.sportdv.app.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        currentDialog = builder.create();
        currentDialog.setCancelable(false);

        if (!((Activity) context).isDestroyed()) {
            currentDialog.show();
        }
    }

    /**
     * Redraws the controls for currentMode. It refreshes the zoom bar when zoom is supported, then
     * sets the shutter image, time-lapse toggle background, delay and burst views, size labels and
     * white-balance icon, each shown only when the camera reports the matching function id. Modes
     * with no branch here, photo capture running and live, get only the zoom refresh.
     */
    private void updateUiForMode() {
        if (zoomLayoutEnabled) {
            zoomBar.setMinValue(minZoomValue);
            zoomBar.setMax(cameraSettings.getMaxZoomRatio());
            zoomValue = cameraSettings.getCurrentZoomRatio();
            zoomBar.setProgress(zoomValue);
            zoomRate.setText(getResources().getString(com.dravivia.icam.sportdv.app.R.string.setting_focal_length_h9s_v2) + (float) cameraSettings.getCurrentZoomRatio() / 10);
        }

        // Idle photo is the only mode that shows the delay-capture views.
        if (currentMode == MODE_CAPTURE_OFF) {
            captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
            timeLapseToggleButton.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.timelapse_toggle_btn_off);
            delayCaptureStatus.setVisibility(View.VISIBLE);
            delayCaptureBtn.setVisibility(View.VISIBLE);

            cameraSettings.hasFunction(20498);

            if (cameraSettings.hasFunction(20483)) {
                videoHdText.setText(uiStringProvider.getImageStatusText());
                videoHdButton.setText(uiStringProvider.getImageSizeInfo().uiString);
            }
            // A burst icon id of 0 means there is no icon to show, so the view hides.
            if (cameraSettings.hasFunction(20504)) {
                int burstIcon = uiStringProvider.getCaptureDelayInfo().iconId;
                if (burstIcon == 0) {
                    burstStatus.setVisibility(View.GONE);
                } else {
                    burstStatus.setVisibility(View.VISIBLE);
                    burstStatus.setImageResource(burstIcon);
                }
            }
            if (cameraSettings.hasFunction(20485)) {
                wbStatus.setImageResource(uiStringProvider.getWhiteBalanceInfo().iconId);
            }
            timelapseMode.setVisibility(View.GONE);
            slowMotion.setVisibility(View.GONE);
        } else if (currentMode == MODE_TIME_LAPSE_OFF) {
            captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
            timeLapseToggleButton.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.timelapse_toggle_btn_on);
            delayCaptureStatus.setVisibility(View.GONE);
            delayCaptureBtn.setVisibility(View.GONE);
            burstStatus.setVisibility(View.GONE);
            // Video time lapse shows the video-size label and the time-lapse-video flag.
            if (cameraSettings.hasFunction(54789)) {
                videoHdText.setText(uiStringProvider.getVideoStatusText());
                videoHdButton.setText(uiStringProvider.getVideoSizeInfo().uiString);
            }

            if (cameraSettings.hasFunction(20485)) {
                wbStatus.setImageResource(uiStringProvider.getWhiteBalanceInfo().iconId);
            }
            timelapseMode.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.flag_timelapse_video);
            timelapseMode.setVisibility(View.VISIBLE);
            slowMotion.setVisibility(View.GONE);
            slowMotion.setVisibility(View.GONE);
        } else if (currentMode == MODE_CAPTURE_TIMELAPSE_OFF) {
            captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
            timeLapseToggleButton.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.timelapse_toggle_btn_on);
            delayCaptureStatus.setVisibility(View.GONE);
            delayCaptureBtn.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(20483)) {
                videoHdText.setText(uiStringProvider.getImageStatusText());
                videoHdButton.setText(uiStringProvider.getImageSizeInfo().uiString);
            }
            burstStatus.setVisibility(View.GONE);

            if (cameraSettings.hasFunction(20485)) {
                wbStatus.setImageResource(uiStringProvider.getWhiteBalanceInfo().iconId);
            }
            timelapseMode.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.flag_timelapse_capture);
            timelapseMode.setVisibility(View.VISIBLE);
            slowMotion.setVisibility(View.GONE);
        } else if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
            captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
            timeLapseToggleButton.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.timelapse_toggle_btn_on);
            delayCaptureStatus.setVisibility(View.GONE);
            delayCaptureBtn.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(20483)) {
                videoHdText.setText(uiStringProvider.getImageStatusText());
                videoHdButton.setText(uiStringProvider.getImageSizeInfo().uiString);
            }
            burstStatus.setVisibility(View.GONE);

            if (cameraSettings.hasFunction(20485)) {
                wbStatus.setImageResource(uiStringProvider.getWhiteBalanceInfo().iconId);
            }
            timelapseMode.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.flag_timelapse_capture);
            timelapseMode.setVisibility(View.VISIBLE);
            slowMotion.setVisibility(View.GONE);

        } else if (currentMode == MODE_TIME_LAPSE_ON) {
            captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
            timeLapseToggleButton.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.timelapse_toggle_btn_off);
            delayCaptureStatus.setVisibility(View.GONE);
            delayCaptureBtn.setVisibility(View.GONE);

            burstStatus.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(54789)) {
                videoHdText.setText(uiStringProvider.getVideoStatusText());
                videoHdButton.setText(uiStringProvider.getVideoSizeInfo().uiString);
            }
            if (cameraSettings.hasFunction(20485)) {
                wbStatus.setImageResource(uiStringProvider.getWhiteBalanceInfo().iconId);
            }
            timelapseMode.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.flag_timelapse_video);
            timelapseMode.setVisibility(View.VISIBLE);
            slowMotion.setVisibility(View.GONE);
        } else if (currentMode == MODE_VIDEO_OFF || currentMode == MODE_VIDEO_ON) {
            captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
            timeLapseToggleButton.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.timelapse_toggle_btn_off);
            delayCaptureStatus.setVisibility(View.GONE);
            delayCaptureBtn.setVisibility(View.GONE);

            burstStatus.setVisibility(View.GONE);
            // Idle and recording video share this branch.
            videoHdText.setVisibility(View.VISIBLE);
            if (cameraSettings.hasFunction(54789)) {
                videoHdText.setText(uiStringProvider.getVideoStatusText());
                // A stored high-resolution size shows as a short label: one containing 2704x1524
                // gives 2.7K, any other gives 4K. Without one, the camera's own size string is
                // used.
                if (!TextUtils.isEmpty(GlobalApp.getInstance().highResVideoSize)) {
                    String diaplay = "4K";
                    if (GlobalApp.getInstance().highResVideoSize.contains("2704x1524")) {
                        diaplay = "2.7K";
                    } else if (GlobalApp.getInstance().highResVideoSize.contains("3840x2160")) {
                        diaplay = "4K";
                    }
                    videoHdButton.setText(diaplay);
                } else {
                    videoHdButton.setText(uiStringProvider.getVideoSizeInfo().uiString);
                }

            }
            if (cameraSettings.hasFunction(20485)) {
                wbStatus.setImageResource(uiStringProvider.getWhiteBalanceInfo().iconId);
            }
            if (cameraSettings.hasFunction(54805) && cameraSettings.getSlowMotion() == SlowMotion.ON) {
            }
            timelapseMode.setVisibility(View.GONE);
        }
    }

    /**
     * Starts movie recording on the camera; callers set the mode back to VIDEO_OFF when this
     * returns false.
     */
    private boolean canStartElapsedRecording() {
        return timeLapseController.startMovieRecord();
    }

    /**
     * Stops movie recording, then waits one second on the calling thread before returning the stop
     * result.
     */
    private boolean stopTimeLapseAndWait() {
        boolean ret = timeLapseController.stopMovieRecord();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reposts itself every second, so it runs until something removes it from mainHandler.
     */
    private class ElapsedTimeUpdater implements Runnable {
        @Override
        public void run() {
            liveElapsedSeconds++;
            countTimeText.setText(TimeConverter.secondsToTime(liveElapsedSeconds));
            mainHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Same pattern for the live clock, shown with a "Live:" prefix; onDestroy removes it.
     */
    class LiveTimeUpdater implements Runnable {
        @Override
        public void run() {
            liveSeconds++;
            liveTime.setText("Live:" + TimeConverter.secondsToTime(liveSeconds));
            mainHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Acts only in VIDEO_ON. It counts up from countdownSeconds on a new daemon timer and sends
     * message 4 each second with the count in arg1. Example: seeded with 120, the first tick fires
     * at once and sends 121.
     */
    private void startElapsedTimer(int countdownSeconds) {
        if (currentMode == MODE_VIDEO_ON) {
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
            }
            lapseSeconds = countdownSeconds;
            elapsedTimer = new Timer(true);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    lapseSeconds++;
                    mainHandler.obtainMessage(4, lapseSeconds, 0).sendToTarget();
                }
            };
            elapsedTimer.schedule(timerTask, 0, 1000);
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Saves the mode, the time-lapse count, the photo delay and the video's elapsed seconds so
     * onRestoreInstanceState can rebuild the screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentMode", currentMode);
        outState.putInt("lapseTime", lapseSeconds);
        outState.putInt("delaytime", delayMs);
        outState.putInt("beginCountTime", liveElapsedSeconds);
    }

    /**
     * Skipped once capturePhoto has cleared restoreEnabled. Otherwise it restores the saved
     * values, resumes the elapsed ticker for a recording and, when the camera is not recording,
     * reopens the preview for idle video or photo and redraws.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!restoreEnabled) {
            return;
        }
        currentMode = savedInstanceState.getInt("currentMode");
        lapseSeconds = savedInstanceState.getInt("lapseTime");
        delayMs = savedInstanceState.getInt("delaytime");
        // Example: 5000 ms gives index 2; a value not in the list gives 0.
        delayIndex = delayToIndex(delayMs);
        liveElapsedSeconds = savedInstanceState.getInt("beginCountTime");
        if (currentMode == MODE_VIDEO_ON) {
            countTimeText.setVisibility(View.VISIBLE);
            mainHandler.post(elapsedTimeUpdater);
        }

        // When the camera is still recording, the preview is left for onStart, which reattaches to
        // the running recording.
        if (!restoreModeState.isMovieRecording()) {
            if (currentMode == MODE_VIDEO_OFF) {
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (currentMode == MODE_CAPTURE_OFF) {
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }

            preview.startPreview();

            updateUiForMode();
        }
    }

    /**
     * Five-second timeout; it runs only when onCreate starts in landscape.
     */
    private void startAutoHideThread() {
        autoHideThread = new AutoHideThread(5);
        autoHideThread.start();
    }

    /**
     * Hides the float icons and zoom bar when they show. While video records it also hides the
     * playback, toggle and settings buttons and the top launcher; the stop branch of the shutter
     * brings them back.
     */
    private void hideControls() {
        Log.d("MAINLOG", "receive hide message.");
        if (floatIcon.getVisibility() == View.VISIBLE) {
            Log.d("MAINLOG", "control button is visible, so hide it.");
            floatIcon.setVisibility(View.GONE);
            leftFloatIcon.setVisibility(View.GONE);
            zoomLayout.setVisibility(View.GONE);

        }
        if (currentMode == MODE_VIDEO_ON) {
            playbackButton.setVisibility(View.GONE);
            videoToggleButton.setVisibility(View.GONE);
            settingToggleButton.setVisibility(View.GONE);
            topBar.setBackgroundResource(com.dravivia.icam.sportdv.app.R.drawable.buttom_tran_bg);
            cameraTopLauncher.setVisibility(View.GONE);
            zoomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not hold the activity alive; a message
     * that arrives after the activity is gone is ignored.
     */
    private static class HideHandler extends Handler {
        private final int hideMessage;
        private WeakReference<MainH9sV2NewActivityBak> activityRef;

        public HideHandler(MainH9sV2NewActivityBak activity) {
            hideMessage = 1;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainH9sV2NewActivityBak activity = activityRef.get();
            if (activity != null && msg.what == 1) {
                activity.hideControls();
            }
            super.handleMessage(msg);
        }

        /**
         * Called from AutoHideThread's background thread; the hide itself runs on the handler's
         * thread.
         */
        public void sendHide() {
            Log.d("MAINLOG", "send hide message");
            obtainMessage(1).sendToTarget();
        }
    }

    /**
     * A daemon thread that checks once a second and sends a hide message after 5 s. It does not
     * track touches, so it hides every 5 s regardless of use, until the activity is destroyed.
     */
    private class AutoHideThread extends Thread {
        /**
         * Set when the thread starts and again after each hide; a hide fires once the clock passes
         * lastActiveMs + timeoutMs.
         */
        private long lastActiveMs;
        private final long timeoutMs;

        public AutoHideThread(int timeoutSec) {
            // Example: 5 seconds becomes 5000 ms; with one-second polling each hide lands 5 to 6
            // seconds after the previous one.
            timeoutMs = timeoutSec * 1000;
            this.setDaemon(true);
        }

        @Override
        public void run() {
            lastActiveMs = System.currentTimeMillis();
            // Polls the activity's destroyed state, so the loop ends within about a second of
            // onDestroy.
            while (!isDestroyed()) {
                if ((lastActiveMs + timeoutMs) < System.currentTimeMillis()) {
                    hideHandler.sendHide();
                    lastActiveMs = System.currentTimeMillis();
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
     * Runs on a Timer thread, so it hides the zoom bar by sending message 3 instead of touching
     * the view.
     */
    private class ZoomHideTask extends TimerTask {
        @Override
        public void run() {
            sendMainMessage(3);
        }
    }

    /**
     * Refused with a toast while a photo capture runs. Otherwise it shows a spinner that cannot be
     * cancelled, and one second later exitTask tears down the session and finishes through message
     * 1.
     */
    public void exitOnBack() {
        if (currentMode == MODE_CAPTURE_ON) {
            if (exitWaitToast == null) {
                exitWaitToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_exit_wait, Toast.LENGTH_SHORT);
            } else {
                exitWaitToast.setText(com.dravivia.icam.sportdv.app.R.string.stream_exit_wait);
                exitWaitToast.setDuration(Toast.LENGTH_SHORT);
            }
            exitWaitToast.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(MainH9sV2NewActivityBak.this.getString(com.dravivia.icam.sportdv.app.R.string.stream_exiting));
            progressDialog.setCancelable(false);
            progressDialog.show();

            exitTimer.schedule(exitTask, 1000);
        }
    }

    /**
     * VISIBLE shows the seconds text in place of the preview; any other value shows the preview
     * and hides the text. Both reset notSupportSeconds.
     */
    private void setPreviewVisibility(int state) {
        notSupportPreviewText.setVisibility(state);
        notSupportSeconds = 0;
        if (state == View.VISIBLE) {
            preview.setVisibility(View.GONE);
        } else {
            preview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the Wi-Fi signal strength into one of four icons. It runs once when built so the icon
     * is set before the first RSSI broadcast arrives.
     */
    private class WifiReceiver extends BroadcastReceiver {

        /**
         * Field initializers run before the constructor body, so wifiManager is ready when the
         * constructor calls updateSignal.
         */
        private WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        @SuppressLint("WifiManagerLeak")
        public WifiReceiver() {
            updateSignal();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            updateSignal();
        }

        private void updateSignal() {
            final int WIFI_STRENGTH_LEVELS = 8;
            int ss = 0;
            WifiInfo wifi = wifiManager.getConnectionInfo();
            // No BSSID means no access point; the icon is left as it was.
            if (wifi.getBSSID() == null) {
                return;
            }
            int linkSpeed = wifi.getRssi();
            // calculateSignalLevel turns RSSI into a level from 0 to 7; each pair of levels shares
            // an icon, so level 5 shows wifi_3.
            ss = WifiManager.calculateSignalLevel(linkSpeed, WIFI_STRENGTH_LEVELS);
            AppLog.info("Main", "SS: " + ss);
            switch (ss) {
                case 0:
                case 1:
                    wifiStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.wifi_1);
                    break;
                case 2:
                case 3:
                    wifiStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.wifi_2);
                    break;
                case 4:
                case 5:
                    wifiStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.wifi_3);
                    break;
                case 6:
                case 7:
                    wifiStatus.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.wifi_4);
                    break;
            }
        }
    }

    /**
     * Shows the capturing dialog, disables the shutter, closes preview and stream, blocks state
     * restoring, waits 500 ms, hands the capture to the executor and plays the click.
     * MainHandler's 4100 case later reopens the still preview, enables the button and hides the
     * dialog.
     */
    private void capturePhoto() {
        CommonDialog.showProgressDialog(this, getString(com.dravivia.icam.sportdv.app.R.string.dialog_capturing));
        captureButton.setEnabled(false);
        preview.stopPreview();
        mediaStreamController.stopMediaStream();
        // Once false, onRestoreInstanceState returns at once.
        restoreEnabled = false;
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // CaptureRunnable gets mainHandler, so its results come back as messages on the main
        // thread.
        captureFuture = executor.submit(new CaptureRunnable(this, mainHandler), null);
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
    }

    /**
     * Handles every numbered message on the main thread: exit (1), zoom hide (3), live polling
     * (257), messages from the camera helpers from 4097 to 4108, settings results from 8197 to
     * 8212, the high-resolution size choice (16392), and the delayed-capture countdown (331122).
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by exitTask, the live teardown threads and startLiveExit once the session
                // work is done.
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                    break;
                case 3:
                    zoomLayout.setVisibility(View.GONE);
                    break;
                // Elapsed-timer ticks (4) and 8205 are taken with no action.
                case 4:
                case 8205:
                    break;
                case 257:
                    // Poll live statistics and comments
                    if (livePlatform == 1) {
                        // Network calls run on a new thread; results come back through
                        // mainHandler.post, because views may only be changed on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                final VideoListResponse videoListResponse = YouTubeLiveApi.listLiveVideos();
                                // The statistics are read from the first video only, when the list
                                // holds one.
                                if (liveRunning && videoListResponse != null && videoListResponse.getItems() != null && !videoListResponse.getItems().isEmpty()) {
                                    final List<Video> videos = videoListResponse.getItems();
                                    final VideoStatistics videoStatistics = videos.get(0).getStatistics();
                                    final VideoLiveStreamingDetails liveStreamingDetails = videos.get(0).getLiveStreamingDetails();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            liveLikesText.setText("" + videoStatistics.getLikeCount());
                                            if (liveStreamingDetails.getConcurrentViewers() != null) {
                                                liveViewsText.setText("" + liveStreamingDetails.getConcurrentViewers());
                                            } else {
                                                liveViewsText.setText("0");
                                            }
                                        }
                                    });
                                }
                                // The chat list is fetched even when the video list was empty; the
                                // null argument is passed as given.
                                LiveChatMessageListResponse liveChatMessageListResponse = YouTubeLiveApi.listChatMessages((String) null);
                                // The next poll is queued from the main-thread runnable, so a poll
                                // starts only after the last one finished, liveMessageDelayMs
                                // apart, and stops once liveRunning is false.
                                if (liveRunning) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list the adapter reads is replaced here, on the
                                            // main thread.
                                            if (liveChatMessageListResponse != null && liveChatMessageListResponse.getItems() != null) {
                                                liveChatMessages.clear();
                                                liveChatMessages = liveChatMessageListResponse.getItems();
                                            }
                                            liveCommentsText.setText("" + liveChatMessages.size());
                                            chatAdapter.setMessages(liveChatMessages);
                                            Message msg = mainHandler.obtainMessage();
                                            msg.what = 257;
                                            mainHandler.sendMessageDelayed(msg, liveMessageDelayMs);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        // The Facebook path queues the next poll from onResponse when the reply
                        // arrives.
                        FacebookLiveApi.requestLiveInfo(videoId, MainH9sV2NewActivityBak.this, 1);
                    }

                    break;
                // Refreshes the battery icon and may raise the low-battery dialog.
                case 4097:
                    updateBatteryIcon();
                    break;
                // Card full: a short toast during a recording, the SD-full dialog in idle video,
                // and in the photo modes the dialog only when the camera reports no room for
                // another image.
                case 4098:
                    if (currentMode == MODE_VIDEO_ON || currentMode == MODE_TIME_LAPSE_ON) {
                        Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.dialog_card_full, Toast.LENGTH_SHORT).show();
                    } else if (currentMode == MODE_VIDEO_OFF || currentMode == MODE_TIME_LAPSE_OFF) {
                        showSdCardFullAlert();
                    } else if (currentMode == MODE_CAPTURE_OFF || currentMode == MODE_CAPTURE_TIMELAPSE_OFF) {
                        if (isPhotoCaptureForbidden()) {
                            showSdCardFullAlert();
                        }
                    }
                    break;
                case 4099:
                    // The camera stopped recording on its own, so the app state is brought back to
                    // idle video and the recording counters stop.
                    if (currentMode == MODE_VIDEO_ON || currentMode == MODE_TIME_LAPSE_ON) {
                        if (modeTimer != null) {
                            modeTimer.cancel();
                        }
                        if (elapsedTimer != null) {
                            elapsedTimer.cancel();
                        }
                        mainHandler.removeCallbacks(elapsedTimeUpdater);
                        liveElapsedSeconds = 0;
                        countTimeText.setVisibility(View.GONE);
                        timeLapseController.stopMovieRecord();
                        videoHdText.setText(uiStringProvider.getVideoStatusText());
                        captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                        currentMode = MODE_VIDEO_OFF;
                    }
                    break;
                // Logged as capture completed. For a single photo it reopens the still preview,
                // enables the shutter, hides the dialog and returns to CAPTURE_OFF. During a still
                // time lapse the mode stays ON and only a toast shows.
                case 4100:
                    AppLog.info("[Normal] -- Main: ", "receive EVENT_CAPTURE_COMPLETED:curMode=" + currentMode);
                    if (currentMode == MODE_CAPTURE_ON) {
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                        preview.startPreview();
                        captureButton.setEnabled(true);
                        captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                        videoHdText.setText(uiStringProvider.getImageStatusText());
                        currentMode = MODE_CAPTURE_OFF;
                        CommonDialog.hideProgressDialog();
                    } else if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                        captureButton.setEnabled(true);
                        captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                        videoHdText.setText(uiStringProvider.getImageStatusText());

                        if (timeLapseToast == null) {
                            timeLapseToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.capture_completed, Toast.LENGTH_SHORT);
                        } else {
                            timeLapseToast.setText(com.dravivia.icam.sportdv.app.R.string.capture_completed);
                            timeLapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timeLapseToast.show();
                    }
                    break;
                // During a still time lapse each capture start plays the click and shows a toast.
                case 4101:
                    AppLog.info("[Normal] -- Main: ", "receive EVENT_CAPTURE_START:curMode=" + currentMode);
                    if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                        if (timeLapseToast == null) {
                            timeLapseToast = Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.capture_start, Toast.LENGTH_SHORT);
                        } else {
                            timeLapseToast.setText(com.dravivia.icam.sportdv.app.R.string.capture_start);
                            timeLapseToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        timeLapseToast.show();
                    }
                    break;
                // A new file during a still time lapse sets the time-lapse count back to 0.
                case 4102:
                    AppLog.info("[Normal] -- Main: ", "EVENT_FILE_ADDED");
                    if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                        lapseSeconds = 0;
                    }
                    break;
                // Arriving in idle video or idle video time lapse, it moves the mode to ON and
                // starts the blink timer. The elapsed counter does not start here.
                case 4103:
                    if (currentMode == MODE_VIDEO_OFF) {
                        currentMode = MODE_VIDEO_ON;
                        TimerTask blinkTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkOn) {
                                    blinkOn = false;
                                    sendStatusMessage(2, 1);

                                } else {
                                    blinkOn = true;
                                    sendStatusMessage(2, 0);
                                }
                            }
                        };
                        if (modeTimer != null) {
                            modeTimer.cancel();
                        }
                        modeTimer = new Timer(true);
                        modeTimer.schedule(blinkTask, 0, 1000);
                    } else if (currentMode == MODE_TIME_LAPSE_OFF) {
                        currentMode = MODE_TIME_LAPSE_ON;
                        TimerTask blinkTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkOn) {
                                    blinkOn = false;
                                    sendStatusMessage(2, 1);

                                } else {
                                    blinkOn = true;
                                    sendStatusMessage(2, 0);
                                }
                            }
                        };
                        if (modeTimer != null) {
                            modeTimer.cancel();
                        }
                        modeTimer = new Timer(true);
                        modeTimer.schedule(blinkTask, 0, 1000);
                    }
                    break;
                // Stops the preview on request; preview is checked for null first.
                case 4104:
                    if (preview != null) {
                        preview.stopPreview();
                    }
                    break;
                // Time lapse stopped: the video kind also cancels the blink timer and resets the
                // shutter image, and both kinds call stopTimeLapse and return to their idle mode.
                case 4105:
                    AppLog.info("[Normal] -- Main: ", "receive EVENT_TIME_LAPSE_STOP:curMode=" + currentMode);
                    if (currentMode == MODE_TIME_LAPSE_ON) {
                        if (modeTimer != null) {
                            modeTimer.cancel();
                        }
                        timeLapseController.stopTimeLapse();
                        videoHdText.setText(uiStringProvider.getVideoStatusText());
                        captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                        currentMode = MODE_TIME_LAPSE_OFF;
                    } else if (currentMode == MODE_CAPTURE_TIMELAPSE_ON) {
                        timeLapseController.stopTimeLapse();
                        videoHdText.setText(uiStringProvider.getImageStatusText());
                        currentMode = MODE_CAPTURE_TIMELAPSE_OFF;
                    }
                    break;
                // Starts the elapsed timer from 0; it acts only when the mode is already VIDEO_ON.
                case 4107:
                    startElapsedTimer(0);
                    break;
                case 4108:
                    System.out.println(">>>>>>>>>>GlobalApp.EVENT_MEDIA_STREAM_CLOSED");
                    break;
                // A burst icon id of 0 hides the burst view; any other id is shown.
                case 8197:
                    int burstIcon = uiStringProvider.getCaptureDelayInfo().iconId;
                    if (burstIcon == 0) {
                        burstStatus.setVisibility(View.GONE);
                    } else {
                        burstStatus.setImageResource(burstIcon);
                        burstStatus.setVisibility(View.VISIBLE);
                    }
                    break;
                // Photo size applied: labels are refreshed and the preview the list tap stopped is
                // started again.
                case 8199:
                    videoHdText.setText(uiStringProvider.getImageStatusText());
                    videoHdButton.setText(uiStringProvider.getImageSizeInfo().uiString);
                    preview.startPreview();
                    Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_set_complete, Toast.LENGTH_SHORT).show();
                    break;
                // Video size applied: the stream reopens in video preview mode and the preview
                // starts on another thread.
                case 8200:
                    videoHdText.setText(uiStringProvider.getVideoStatusText());
                    videoHdButton.setText(uiStringProvider.getVideoSizeInfo().uiString);
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            preview.startPreview();
                        }
                    }).start();

                    Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_set_complete, Toast.LENGTH_SHORT).show();

                    break;
                case 8201:
                    AppLog.info("[Normal] -- Main: ", "receive MESSAGE_UPDATE_UI_CAPTURE_DELAY");
                    if (cameraSettings.hasFunction(20504)) {
                        burstStatus.setImageResource(uiStringProvider.getCaptureDelayInfo().iconId);

                    }
                    Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_set_complete, Toast.LENGTH_SHORT).show();

                    break;
                // Switches to idle still time lapse; when the preview will not stop, handleMessage
                // returns and the mode stays as it was.
                case 8207:
                    AppLog.info("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE");
                    if (!preview.stopPreview()) {
                        return;
                    }
                    currentMode = MODE_CAPTURE_TIMELAPSE_OFF;
                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    preview.startPreview();
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    break;
                // Same as 8207 but for video time lapse in video preview mode.
                case 8208:
                    AppLog.info("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE");
                    if (!preview.stopPreview()) {
                        return;
                    }
                    currentMode = MODE_TIME_LAPSE_OFF;
                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    preview.startPreview();
                    captureButton.setImageResource(com.dravivia.icam.sportdv.app.R.drawable.main_do_capture);
                    break;
                // Logged as zoom completed: arg1 holds the final ratio in tenths, e.g. 30 shows
                // 3.0, and the hide timer starts again.
                case 8209:
                    AppLog.info("[Normal] -- Main: ", "receive MESSAGE_ZOOM_COMPLETED");
                    if (zoomProgressDialog != null) {
                        zoomProgressDialog.dismiss();
                    }
                    zoomValue = msg.arg1;
                    zoomBar.setProgress(zoomValue);
                    zoomRate.setText(getResources().getString(com.dravivia.icam.sportdv.app.R.string.setting_focal_length_h9s_v2) + (float) zoomValue / 10);
                    if (zoomHideTimer != null) {
                        zoomHideTimer.cancel();
                    }
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelayMs);
                    break;
                // Slow motion off hides its flag; the on case changes nothing.
                case 8211:
                    if (cameraSettings.getSlowMotion() == SlowMotion.OFF) {
                        slowMotion.setVisibility(View.GONE);
                    } else if (cameraSettings.getSlowMotion() == SlowMotion.ON) {
                    }
                    break;
                // Car mode off hides its flag; otherwise only the value is read again.
                case 8212:
                    if (cameraSettings.getCarMode() == CarMode.OFF) {
                        carMode.setVisibility(View.GONE);
                    } else {
                        cameraSettings.getCarMode();
                    }
                    break;
                // Sent by the video-size list for some camera models. msg.obj carries the chosen
                // size, which is only stored in highResVideoSize here; the shutter applies it when
                // recording starts.
                case 16392:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            preview.startPreview();
                        }
                    }).start();
                    GlobalApp.getInstance().highResVideoSize = (String) msg.obj;
                    // Example: "2704x1524 30" gives the 2.7K label; an unlisted or empty size
                    // keeps the default 4K label.
                    String displa = "4K";
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().highResVideoSize)) {
                        if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 10")) {
                            displa = "4K";
                        } else if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 15")) {
                            displa = "4K";
                        } else if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 30")) {
                            displa = "4K";
                        } else if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 25")) {
                            displa = "4K";
                        } else if (GlobalApp.getInstance().highResVideoSize.equals("2704x1524 15")) {
                            displa = "2.7K";
                        } else if (GlobalApp.getInstance().highResVideoSize.equals("2704x1524 30")) {
                            displa = "2.7K";
                        } else if (GlobalApp.getInstance().highResVideoSize.equals("2704x1524 20")) {
                            displa = "2.7K";
                        }
                    }
                    videoHdText.setText(uiStringProvider.getVideoStatusText());
                    videoHdButton.setText(displa);
                    Toast.makeText(MainH9sV2NewActivityBak.this, com.dravivia.icam.sportdv.app.R.string.stream_set_complete, Toast.LENGTH_SHORT).show();

                    break;
                case 331122:
                    // Delayed capture countdown, one step per second
                    int count = (Integer) msg.obj;
                    progressRoundText.setText(count + "");
                    // Example: obj 3 shows 3 and queues 2 a second later, then 1 and 0; at 0 the
                    // text hides and the photo is taken, three seconds after the first message.
                    if (count > 0) {
                        Message msgNest = obtainMessage();
                        msgNest.what = 331122;
                        msgNest.obj = count - 1;
                        sendMessageDelayed(msgNest, 1000);
                    } else {
                        progressRoundText.setVisibility(View.GONE);
                        capturePhoto();

                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Puts the preview at the top, with a height that keeps its frame's proportions at screen
     * width, and gives the rest of the screen to the chat list. Example: screenSize {1080, 1920}
     * and a 1280x720 frame give 1080 * 720 / 1280 = 607 px of preview and 1313 px of chat.
     */
    private void showFullScreenLiveChat() {
        int[] screenSize = DensityUtils.getScreenSize(this);
        int previewHeight = preview.getFrameHeight();
        int previewWidth = preview.getFrameWidth();
        int appropriateHeight = screenSize[0] * previewHeight / previewWidth;
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewLayoutParams.height = appropriateHeight;
        previewLayoutParams.topMargin = 0;
        preview.setLayoutParams(previewLayoutParams);
        RelativeLayout.LayoutParams liveChatLayoutParams = (RelativeLayout.LayoutParams) liveCommentLayout.getLayoutParams();
        liveChatLayoutParams.height = screenSize[1] - appropriateHeight;
        liveChatLayoutParams.topMargin = appropriateHeight;
        liveCommentLayout.setVisibility(View.VISIBLE);
        liveCommentLayout.setLayoutParams(liveChatLayoutParams);
        cameraTopLauncher.setBackground(getResources().getDrawable(R.drawable.transparent_d));
        cameraTopLauncherTitle.setVisibility(View.GONE);
        statusLiveBar.setVisibility(View.GONE);
        fullScreenLiveChat = true;
    }

    /**
     * Restores the centred preview at the same height and hides the chat. topMargin is half the
     * space left over; with the numbers above, (1920 - 607) / 2 = 656.
     */
    public void hideFullScreenLiveChat() {
        int[] screenSize = DensityUtils.getScreenSize(this);
        int previewHeight = preview.getFrameHeight();
        int previewWidth = preview.getFrameWidth();
        int appropriateHeight = screenSize[0] * previewHeight / previewWidth;
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        previewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        previewLayoutParams.height = appropriateHeight;
        int topMargin = (screenSize[1] - appropriateHeight) / 2;
        previewLayoutParams.topMargin = topMargin;
        preview.setLayoutParams(previewLayoutParams);
        liveCommentLayout.setVisibility(View.GONE);
        cameraTopLauncherTitle.setVisibility(View.VISIBLE);
        cameraTopLauncher.setBackground(getResources().getDrawable(R.drawable.buttom_bg));
        statusLiveBar.setVisibility(View.VISIBLE);
        fullScreenLiveChat = false;
    }

    /**
     * Facebook Graph callback. Code 1 is polled live info: views, comments, likes, reactions and
     * the live video id. Code 2 confirms a posted comment. The next poll is queued before parsing,
     * so a parse failure does not stop polling; any exception is caught and dropped.
     */
    @Override
    public void onResponse(GraphResponse response, int requestCode) {
        try {

            // Set to UTC before any created_time is parsed.
            timeFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
            if (liveRunning) {
                Message msg = mainHandler.obtainMessage();
                msg.what = 257;
                mainHandler.sendMessageDelayed(msg, liveMessageDelayMs);
            }
            JSONObject jsonObject = response.getJSONObject();
            if (requestCode == 1) {

                if (jsonObject.has("live_views")) {
                    liveViewsText.setText("" + jsonObject.getInt("live_views"));
                    System.out.println(">>>live_views = " + jsonObject.getInt("live_views"));
                }
                if (jsonObject.has("comments") && jsonObject.getJSONObject("comments").has("data")) {
                    JSONArray commentsData = jsonObject.getJSONObject("comments").getJSONArray("data");
                    // Each comment becomes a LiveComment. Items whose time cannot be parsed are
                    // skipped, the signed-in user's own comments are named Me, and items already
                    // in the list are not added again.
                    for (int i = 0; i < commentsData.length(); i++) {
                        JSONObject commentObj = commentsData.getJSONObject(i);
                        LiveComment commentItem = new LiveComment();
                        String timeStamp = commentObj.getString("created_time");
                        timeStamp = timeStamp.replace("T", " ");
                        timeStamp = timeStamp.replace("+0000", "");
                        Date commentTime = DateUitls.parseStringToDate(timeFormat, timeStamp);
                        if (commentTime == null) {
                            continue;
                        }
                        commentItem.setCreatedTime(commentTime);
                        commentItem.setMessage(commentObj.getString("message"));
                        if (AccessToken.getCurrentAccessToken().getUserId().equals(commentObj.getJSONObject("from").getString("id"))) {
                            commentItem.setName("Me");
                        } else {
                            commentItem.setName(commentObj.getJSONObject("from").getString("name"));
                        }
                        commentItem.setUserId(commentObj.getJSONObject("from").getString("id"));
                        commentItem.setId(commentObj.getString("id"));
                        if (!commentList.contains(commentItem)) {
                            commentList.add(commentItem);
                        }
                    }
                }
                // Sorted by time, then capped. Example: when the list reaches 301 the first entry
                // goes and commentCount rises by one; below 301 the count equals the size. One
                // entry is dropped per call.
                Collections.sort(commentList, commentComparator);
                if (commentList.size() >= 301) {
                    commentList.remove(0);
                    commentCount++;
                } else {
                    commentCount = commentList.size();
                }
                System.out.println(">>>comments = " + commentCount);
                commentAdapter.notifyDataSetChanged();
                liveCommentsText.setText("" + commentCount);

                // The likes count is the length of the data array in this reply, and 0 when the
                // field is missing.
                if (jsonObject.has("likes") && jsonObject.getJSONObject("likes").has("data")) {
                    JSONArray likesData = jsonObject.getJSONObject("likes").getJSONArray("data");
                    System.out.println("likes=" + likesData.toString());
                    liveLikesText.setText("" + likesData.length());
                } else {
                    liveLikesText.setText("0");
                }
                // Reactions not seen before are added to reactionList and also collected for
                // bubbles, so each one shows only once.
                if (jsonObject.has("reactions") && jsonObject.getJSONObject("reactions").has("data")) {
                    JSONArray reactionsData = jsonObject.getJSONObject("reactions").getJSONArray("data");
                    List<LiveReaction> showReactions = new ArrayList<LiveReaction>();
                    for (int i = 0; i < reactionsData.length(); i++) {
                        String id = reactionsData.getJSONObject(i).getString("id");
                        String type = reactionsData.getJSONObject(i).getString("type");
                        LiveReaction item = new LiveReaction();
                        item.setId(id);
                        item.setType(type);
                        if (!reactionList.contains(item)) {
                            reactionList.add(item);
                            showReactions.add(item);
                        }
                    }
                    if (showReactions.size() > 0) {
                        showReactions(showReactions);
                    }
                }
                // Same 301-entry cap as comments, counted in reactionCount.
                if (reactionList.size() >= 301) {
                    reactionList.remove(0);
                    reactionCount++;
                } else {
                    reactionCount = reactionList.size();
                }
                System.out.println(">>>reactions = " + reactionCount);

                // Commenting needs the live video id, so the comment box shows once a reply
                // carries one.
                if (jsonObject.has("video") && jsonObject.getJSONObject("video").has("id")) {
                    liveVideoId = jsonObject.getJSONObject("video").getString("id");
                    if (!TextUtils.isEmpty(liveVideoId)) {
                        liveCommentButton.setVisibility(View.VISIBLE);
                        liveCommentEdit.setVisibility(View.VISIBLE);
                    }
                }
            } else if (requestCode == 2) {
                // Reply to a posted comment: the button is enabled again, and when the reply has
                // an id the text still in the box is added to the list as the user's own comment
                // before the box is cleared.
                liveCommentButton.setEnabled(true);
                if (jsonObject.has("id")) {
                    String text = liveCommentEdit.getText().toString();
                    LiveComment commentItem = new LiveComment();
                    commentItem.setId(jsonObject.getString("id"));
                    commentItem.setUserId(AccessToken.getCurrentAccessToken().getUserId());
                    commentItem.setName("Me");
                    commentItem.setCreatedTime(new Date());
                    commentItem.setMessage(text);
                    if (!commentList.contains(commentItem)) {
                        commentList.add(commentItem);
                    }
                    Collections.sort(commentList, commentComparator);

                    if (commentList.size() >= 301) {
                        commentList.remove(0);
                        commentCount++;
                    } else {
                        commentCount = commentList.size();
                    }
                    liveCommentEdit.setText("");
                    System.out.println(">>>comments = " + commentCount);
                    commentAdapter.notifyDataSetChanged();
                    liveCommentsText.setText("" + commentCount);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns each reaction type into a code 0 to 5 (ANGRY, HAHA, LIKE, LOVE, SAD, WOW; other types
     * are dropped). A background thread then posts one bubble per interval so a batch spreads over
     * liveMessageDelayMs. Example: 4 reactions over 5000 ms give a bubble every 1250 ms. The only
     * caller passes a non-empty list, so count is never 0 here.
     */
    private void showReactions(final List<LiveReaction> reactions) {
        new Thread() {
            @Override
            public void run() {
                int count = reactions.size();
                final int sleepTime = liveMessageDelayMs / count;
                // The shared queue is cleared first, so a new batch replaces any codes still
                // waiting.
                reactionTypes.clear();
                for (int i = 0; i < count; i++) {
                    if (reactions.get(i).getType().equals("ANGRY")) {
                        reactionTypes.add(0);
                    } else if (reactions.get(i).getType().equals("HAHA")) {
                        reactionTypes.add(1);
                    } else if (reactions.get(i).getType().equals("LIKE")) {
                        reactionTypes.add(2);
                    } else if (reactions.get(i).getType().equals("LOVE")) {
                        reactionTypes.add(3);
                    } else if (reactions.get(i).getType().equals("SAD")) {
                        reactionTypes.add(4);
                    } else if (reactions.get(i).getType().equals("WOW")) {
                        reactionTypes.add(5);
                    }
                }
                // The loop ends once the main thread has taken every code; each pass posts one
                // take and then sleeps one interval.
                while (reactionTypes.size() > 0) {
                    try {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (reactionTypes) {
                                    if (!reactionTypes.isEmpty()) {
                                        bubbleView.addReaction(MainH9sV2NewActivityBak.this, reactionTypes.remove(0));
                                    }
                                }
                            }
                        });
                        sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Animates the panel's translationX from its current value to +180 dp over 300 ms and fades
     * the close text out; both views become GONE when the move ends.
     */
    private void toggleSlideLayoutOut() {
        float dx = DensityUtils.dip2px(this, 180);
        ObjectAnimator mover = ObjectAnimator.ofFloat(slideLayout, "translationX", dx);
        mover.setDuration(300).start();
        mover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideLayout.setVisibility(View.GONE);
                slideLayoutOut.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ObjectAnimator mover1 = ObjectAnimator.ofFloat(slideLayoutOut, "alpha", 1, 0);
        mover1.setDuration(300).start();
        mover1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideLayoutOut.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the panel and close text, then animates translationX to -180 dp and fades the close
     * text in over 300 ms; the listener does nothing.
     */
    private void toggleSlideLayoutIn() {
        slideLayout.setVisibility(View.VISIBLE);
        slideLayoutOut.setVisibility(View.VISIBLE);
        float dx = DensityUtils.dip2px(this, 180);
        ObjectAnimator mover = ObjectAnimator.ofFloat(slideLayout, "translationX", -dx);
        mover.setDuration(300).start();
        slideLayoutOut.setVisibility(View.VISIBLE);
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(slideLayoutOut, "alpha", 0, 1);
        closeAnim.setDuration(300).start();
        closeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fills the resolution list with the camera's video size strings and marks the current one. A
     * tap closes the panel, the preview and the stream, shows a loading dialog and applies the
     * choice one second later.
     */
    private void initVideoSizeList() {
        final String[] videoSizeUIString = uiStringProvider.getVideoSizeStrings();
        // With no size list, message 8200 still reopens the video preview.
        if (videoSizeUIString == null) {
            AppLog.info("[Error] -- SettingView: ", "videoSizeUIString == null");
            mainHandler.obtainMessage(8200).sendToTarget();
            return;
        }
        int length = videoSizeUIString.length;
        // Type 5 selects the video-size table in settingValueMapper, as type 4 does for photo
        // sizes below.
        UIInfo info = settingValueMapper.getUiInfoByString(5, cameraSettings.getVideoSize());
        int settingIndex = 0;
        // Without a stored high-resolution size, the camera's current size is matched by its
        // setting string; otherwise the stored value becomes a label such as "4K 30fps" to match.
        if (TextUtils.isEmpty(GlobalApp.getInstance().highResVideoSize)) {
            for (int i = 0; i < length; i++) {
                if (videoSizeUIString[i].equals(info.uiStringInSetting)) {
                    settingIndex = i;
                    break;
                }
            }
        } else {
            // Example: "3840x2160 25" maps to "4K 25fps"; an unlisted value keeps "4K 10fps". When
            // no entry matches, the first item stays selected.
            String disp = "4K 10fps";
            if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 10")) {
                disp = "4K 10fps";
            } else if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 15")) {
                disp = "4K 15fps";
            } else if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 30")) {
                disp = "4K 30fps";
            } else if (GlobalApp.getInstance().highResVideoSize.equals("3840x2160 25")) {
                disp = "4K 25fps";
            } else if (GlobalApp.getInstance().highResVideoSize.equals("2704x1524 15")) {
                disp = "2.7K 15fps";
            } else if (GlobalApp.getInstance().highResVideoSize.equals("2704x1524 30")) {
                disp = "2.7K 30fps";
            } else if (GlobalApp.getInstance().highResVideoSize.equals("2704x1524 20")) {
                disp = "2.7K 20fps";
            }
            for (int i = 0; i < length; i++) {
                if (videoSizeUIString[i].equals(disp)) {
                    settingIndex = i;
                    break;
                }
            }
        }

        videoResAdapter.setData(Arrays.asList(videoSizeUIString), settingIndex);

        settingResList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                toggleSlideLayoutOut();
                preview.stopPreview();
                stopMediaStream();
                LoadingDialog.show(MainH9sV2NewActivityBak.this, R.string.action_processing);
                // Applied one second later on hideHandler; LoadingDialog is dismissed at the end
                // of the runnable.
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String value = (String) settingValueMapper.getSettingValue(5, videoSizeUIString[position]);
                        // Sizes below 2.7K are set on the camera at once, highResVideoSize is
                        // cleared, and message 8200 reopens the preview.
                        if (!value.contains("2704x1524") && !value.contains("3840x2160")) {
                            cameraSettings.setVideoSize(value);
                            GlobalApp.getInstance().highResVideoSize = "";

                            mainHandler.obtainMessage(8200).sendToTarget();
                            videoResAdapter.setData(Arrays.asList(videoSizeUIString), position);
                        } else {
                            boolean isTwoToOnefour = false;
                            // For 2.7K or 4K, camera models whose lower-cased name contains one of
                            // four fragments send message 16392, which only stores the size for
                            // recording; other models set it on the camera at once.
                            if (!TextUtils.isEmpty(GlobalApp.getInstance().cameraModel)) {
                                isTwoToOnefour = (GlobalApp.getInstance().cameraModel.toLowerCase().contains("n9r")
                                        || GlobalApp.getInstance().cameraModel.toLowerCase().contains("n9se")
                                        || GlobalApp.getInstance().cameraModel.toLowerCase().contains("w9r")
                                        || GlobalApp.getInstance().cameraModel.toLowerCase().contains("w9se"));
                            }
                            if (isTwoToOnefour) {
                                Message videoMsg = new Message();
                                videoMsg.what = 16392;
                                videoMsg.obj = value;
                                mainHandler.sendMessage(videoMsg);

                            } else {
                                cameraSettings.setVideoSize(value);
                                mainHandler.obtainMessage(8200).sendToTarget();

                            }

                            videoResAdapter.setData(Arrays.asList(videoSizeUIString), position);
                        }
                        LoadingDialog.dismiss();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Fills the photo-size list and marks the current size; a tap sets the new size on the camera
     * and message 8199 starts the preview again.
     */
    private void initImageSizeList() {
        final String[] imageSizeUIString = uiStringProvider.getImageSizeStrings();
        if (imageSizeUIString == null) {
            AppLog.info("[Error] -- SettingView: ", "imageSizeUIString == null");
            mainHandler.obtainMessage(8199).sendToTarget();
            return;
        }
        int length = imageSizeUIString.length;
        UIInfo info = settingValueMapper.getUiInfoByString(4, cameraSettings.getImageSize());
        int settingIndex = 0;
        // There is no break, so when several entries match, the last one is marked.
        for (int i = 0; i < length; i++) {
            AppLog.info("[Normal] -- SettingView: ", "uiInfo.uiStringInSetting == " + info.uiStringInSetting);
            if (imageSizeUIString[i].equals(info.uiStringInSetting)) {
                settingIndex = i;
            }
        }
        delayedSettings.setData(Arrays.asList(imageSizeUIString), settingIndex);

        settingPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                toggleSlideLayoutOut();
                preview.stopPreview();
                String value = (String) settingValueMapper.getSettingValue(4, imageSizeUIString[position]);
                cameraSettings.setImageSize(value);
                mainHandler.obtainMessage(8199).sendToTarget();

                delayedSettings.setData(Arrays.asList(imageSizeUIString), position);
            }
        });
    }

    /**
     * Wires the white-balance, photo-delay and light-frequency lists. When the white-balance
     * strings are missing, the method returns before the delay and frequency lists are set up.
     */
    private void initSettingLists() {
        final String[] whiteBalanceUIString = uiStringProvider.getWhiteBalanceStrings();
        if (whiteBalanceUIString == null) {
            AppLog.info("[Error] -- SettingView: ", "whiteBalanceUIString == null");
            return;
        }
        int length = whiteBalanceUIString.length;
        // Type 1 selects the white-balance table and type 2, below, the light-frequency table;
        // both are looked up by the camera's int value.
        UIInfo info = settingValueMapper.getUiInfoByInt(1, cameraSettings.getWhiteBalance());
        int settingIndex = 0;
        for (int i = 0; i < length; i++) {
            if (whiteBalanceUIString[i].equals(info.uiStringInSetting)) {
                settingIndex = i;
            }
        }
        whiteBalanceAdapter.setData(Arrays.asList(whiteBalanceUIString), settingIndex);

        settingWhiteBalanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int newValue = (Integer) settingValueMapper.getSettingValue(1, whiteBalanceUIString[position]);
                cameraSettings.setWhiteBalance(newValue);
                whiteBalanceAdapter.setData(Arrays.asList(whiteBalanceUIString), position);
                toggleSlideLayoutOut();
            }
        });

        // Labels for the four delay choices; OFF starts selected.
        final String[] labels = {"OFF", "3s", "5s", "10s"};
        delayPhotoAdapter.setData(Arrays.asList(labels), 0);
        // Position 0 gives 0 ms, 1 gives 3000, 2 gives 5000, and 3 or higher gives 10000;
        // delayToIndex maps these back.
        settingDelayPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                delayIndex = position;
                if (position == 0) {
                    delayMs = 0;
                } else if (position == 1) {
                    delayMs = 3000;
                } else if (position == 2) {
                    delayMs = 5000;
                } else {
                    delayMs = 10000;
                }
                delayPhotoAdapter.setData(Arrays.asList(labels), position);
                toggleSlideLayoutOut();
            }
        });

        // Frequency choices are sent to the camera as ints straight from the setting table.
        final String[] eleFreUIString = uiStringProvider.getLightFrequencyStrings();
        if (eleFreUIString == null) {
            AppLog.info("[Error] -- SettingView: ", "eleFreUIString == null");
            return;
        }
        int length2 = eleFreUIString.length;
        UIInfo eleInfo = settingValueMapper.getUiInfoByInt(2, cameraSettings.getLightFrequency());
        int settingIndex1 = 0;
        for (int i = 0; i < length2; i++) {
            if (eleFreUIString[i].equals(eleInfo.uiStringInSetting))
                settingIndex1 = i;
        }

        eleFreAdapter.setData(Arrays.asList(eleFreUIString), settingIndex1);
        settingEleFreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int newValue = (Integer) settingValueMapper.getSettingValue(2, eleFreUIString[position]);
                cameraSettings.setLightFrequency(newValue);
                eleFreAdapter.setData(Arrays.asList(eleFreUIString), position);
                toggleSlideLayoutOut();
            }
        });
    }

    /**
     * Landscape view: hides the action bar, navigation and status bars, hides the wheel, status
     * row, launcher and playback button, and makes preview1 fill the height.
     */
    private void enterFullScreen() {
        fullScreenFlag = true;
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is ORed in only when the API level check passes.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rlWheel.setVisibility(View.GONE);
        statusRl.setVisibility(View.GONE);
        cameraTopLauncher.setVisibility(View.GONE);
        playbackButton.setVisibility(View.GONE);
        // New params are copied from the old ones with height set to MATCH_PARENT, so width and
        // margins carry over.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(preview1.getLayoutParams());
        rllp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        preview1.setLayoutParams(rllp);
    }

    /**
     * Portrait view: removes the full-screen flags, shows the hidden controls again, and puts
     * preview1 back at 210 dp below the status row.
     */
    public void exitFullScreen() {
        fullScreenFlag = false;
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // XOR removes a flag that enterFullScreen added but would turn it on if it were clear, so
        // calls should alternate with enterFullScreen.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        statusRl.setVisibility(View.VISIBLE);
        rlWheel.setVisibility(View.VISIBLE);
        cameraTopLauncher.setVisibility(View.VISIBLE);
        playbackButton.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(preview1.getLayoutParams());
        rllp.height = DensityUtils.dip2px(this, 210);
        rllp.addRule(RelativeLayout.BELOW, R.id.status_rl);
        preview1.setLayoutParams(rllp);
    }

    /**
     * Landscape enters full screen; any other orientation leaves it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("--Main--", "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * Inverse of the delay list: 3000 gives 1, 5000 gives 2, 10000 gives 3, and anything else
     * gives 0.
     */
    private int delayToIndex(int ms) {
        if (ms == 3000) {
            return 1;
        } else if (ms == 5000) {
            return 2;
        } else if (ms == 10000) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Warns before going live. Cancel closes the dialog. Continue in live mode hands control to
     * the live screen; otherwise the microphone permission is checked first.
     */
    private void showLiveWarningDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.live_warnning_title);
        dialog.setMessage(R.string.live_warnning_conntent);
        dialog.setNegativeButton(R.string.live_warnning_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.live_warnning_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Live mode: onDestroy will start the live screen. The preview stops, and a
                // background thread waits a second, closes the stream and tries session teardown
                // up to 15 times, 200 ms apart, until it succeeds, then finishes through message
                // 1. Example: success on the third try leaves count at 12.
                if (liveMode) {
                    openMainLiveH9x = true;
                    GlobalApp.liveModeEnabled = true;
                    progressDialog = new ProgressDialog(MainH9sV2NewActivityBak.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.action_processing));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    preview.pauseDraw();
                    preview.stopPreview();
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                stopMediaStream();
                                boolean bLogin = false;
                                int count = 15;
                                while (!bLogin && count > 0) {
                                    try {

                                        bLogin = SessionControl.destroySession();

                                        count--;
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                AppLog.close();
                                sendMainMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }.start();
                } else {
                    // Not in live mode: RECORD_AUDIO is asked for when missing, and on grant or
                    // when already held startLiveExit runs.
                    requestRecordAudioPermission();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lets the user pick a streaming platform; the choice comes back in onPlatformSelected.
     */
    private void startLiveWithAudio() {
        LivePlatformDialog platformDialog = new LivePlatformDialog(this, this);
        platformDialog.show();
    }

    @Override
    public void onPlatformSelected(int type) {
        if (type == 1) {
            currentMode = MODE_START_LIVE_BUTTON;
            Intent intent = new Intent(MainH9sV2NewActivityBak.this, CreateYouTuBeLiveActivity.class);
            intent.putExtra("fromWhere", "FROM_WHERE_H9S");
            startActivityForResult(intent, 1);
        } else if (type == 2) {
            currentMode = MODE_START_LIVE_BUTTON;
            cancelFloatButtonAnimation();
            Intent intent = new Intent(MainH9sV2NewActivityBak.this, FacebookLiveActivity.class);
            intent.putExtra("fromWhere", "FROM_WHERE_H9S");
            startActivityForResult(intent, 1);
        } else {
            cancelFloatButtonAnimation();
        }
    }

    /**
     * Starts the live clock and a publisher thread, then sets up the platform's chat view and
     * first poll. While liveRunning is true the thread pushes the newest preview frame every 33 ms
     * once the publisher reports state 3, with timestamps rising 33 ms per frame; after 30 frames
     * the timestamp is 990.
     */
    void startLiveStream(final String url1) {
        liveRunning = true;
        currentMode = MODE_START_LIVE_BUTTON;
        liveTimeUpdater = new LiveTimeUpdater();
        liveTime.setVisibility(View.VISIBLE);
        mainHandler.post(liveTimeUpdater);
        liveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LiveStreamPublisher publisher = new LiveStreamPublisher(url1);
                // Video size comes from the preview's current frame, at 30 frames per second.
                publisher.setVideoProperties(preview.getFrameWidth(), preview.getFrameHeight(), 30);
                publisher.openMicrophone(true);
                publisher.setCacheSize(50);
                publisher.start();
                long time = 0;
                while (liveRunning) {
                    try {
                        if (preview.frameData != null && preview.frameData.length > 0 && 3 == publisher.state()) {
                            publisher.enqueueBitmapData(preview.frameData, preview.getFrameWidth(), preview.getFrameHeight(), time, 5, 21);
                            time = time + 33;
                            Thread.sleep(33);
                        }
                    } catch (InterruptedException e) {
                        liveThread.interrupt();
                    }
                }
                // Reached once liveRunning turns false, in onDestroy.
                publisher.stop();
            }
        });
        liveThread.start();
        // YouTube: chat shows in chatAdapter. The share URL is fetched on another thread, and only
        // then, if still live, are the first poll queued and the live bar and comment box shown.
        if (livePlatform == 1) {
            chatAdapter = new YoutubeChatAdapter(this, liveChatMessages);
            liveCommentList.setAdapter(chatAdapter);
            new Thread() {
                @Override
                public void run() {
                    shareUrl = YouTubeLiveApi.getShareUrl();
                    hideHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (liveRunning) {
                                Message msg = mainHandler.obtainMessage();
                                msg.what = 257;
                                mainHandler.sendMessageDelayed(msg, liveMessageDelayMs);
                                statusControlBar.setVisibility(View.GONE);
                                statusLiveBar.setVisibility(View.VISIBLE);
                                liveCommentButton.setVisibility(View.VISIBLE);
                                liveCommentEdit.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }.start();
        } else {
            // Facebook: comments show in commentAdapter, and the first poll and live bar start at
            // once.
            commentAdapter = new FacebookCommentAdapter(this, commentList);
            liveCommentList.setAdapter(commentAdapter);
            Message msg = mainHandler.obtainMessage();
            msg.what = 257;
            mainHandler.sendMessageDelayed(msg, liveMessageDelayMs);

            statusControlBar.setVisibility(View.GONE);
            statusLiveBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans the codec list for the first encoder that supports video/avc and logs its name; the
     * capability lookup's result is not kept.
     */
    void findAvcEncoder() {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                boolean match = false;
                String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length && !match; j++) {
                    if (types[j].equals("video/avc")) {
                        match = true;
                    }
                }
                if (match) {
                    codecInfo = info;
                }
            }
        }
        Log.d("MAINLOG", "Found " + codecInfo.getName() + " supporting video/avc");
        codecInfo.getCapabilitiesForType("video/avc");
    }

    /**
     * Any result carrying pushUrl sets up the stream, whatever the request and result codes.
     * bitRate defaults to 864000 and livePlatform to 1; streaming starts 100 ms later when the URL
     * is not empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.hasExtra("pushUrl")) {
            pushUrl = data.getStringExtra("pushUrl");
            liveBitRateValue = data.getIntExtra("bitRate", 864 * 1000);
            livePlatform = data.getIntExtra("livePlatform", 1);
            videoId = data.getStringExtra("videoId");
            currentMode = MODE_START_LIVE_BUTTON;
            if (!TextUtils.isEmpty(pushUrl)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLiveStream(pushUrl);
                    }
                }, 100);
            }
        }
    }

    /**
     * Request code 1 is the microphone request. When granted, live mode opens the platform picker
     * and other modes run startLiveExit; an empty or denied result collapses the float buttons and
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        if (requestCode == 1) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (liveMode) {
                    startLiveWithAudio();
                } else {
                    startLiveExit();
                }
            } else {
                cancelFloatButtonAnimation();
                Toast.makeText(this, R.string.lieve_no_voice_permission_cant, Toast.LENGTH_SHORT).show();
            }

        } else {

            super.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shares the stream link with a chooser; shareUrl is filled only on the YouTube path.
            case R.id.share_live_btn:
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.live_share_live) + shareUrl);
                startActivity(Intent.createChooser(intent, getString(R.string.live_share_title)));
                break;
            // Empty text gets a hint toast. Otherwise the button is disabled until the send
            // finishes: YouTube sends on a thread and adds the returned message if the list does
            // not already hold it; Facebook posts with code 2 and onResponse enables the button
            // again.
            case R.id.live_comment_btn:
                final String commentText = liveCommentEdit.getText().toString();
                if (!TextUtils.isEmpty(commentText)) {
                    liveCommentButton.setEnabled(false);
                    if (1 == livePlatform) {
                        new Thread() {
                            @Override
                            public void run() {
                                final LiveChatMessage liveChatMessage = YouTubeLiveApi.sendMessage(commentText);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        liveCommentButton.setEnabled(true);
                                        liveCommentEdit.setText("");
                                        if (!liveChatMessages.contains(liveChatMessage)) {
                                            liveChatMessages.add(liveChatMessage);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }.start();
                    } else {
                        FacebookLiveApi.postComment(liveVideoId, this, 2, commentText);
                    }
                } else {
                    Toast.makeText(this, R.string.live_comment_hint, Toast.LENGTH_SHORT).show();
                }
                break;
            // Tapping the comment count opens the full-screen chat; back closes it.
            case R.id.count_live_comments:
                showFullScreenLiveChat();
                break;
            // Float buttons act only with a card present; the delay button skips that check.
            case R.id.amba_main_action_record_or_photo:
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(R.string.dialog_card_removed));
                } else {
                    onFloatButtonClick(R.id.amba_main_action_record_or_photo);
                }

                break;
            case R.id.amba_main_action_delay:
                onFloatButtonClick(R.id.amba_main_action_delay);
                break;
            case R.id.videoToggle:
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(R.string.dialog_card_removed));
                    break;
                }
                // The float buttons open or close only when no click is in progress and no live
                // stream runs; otherwise a recording toast shows.
                if (clickEnabled && !liveRunning) {
                    if (floatButtonsExpanded) {
                        collapseFloatingButtons();
                    } else {
                        expandFloatingButtons();
                    }

                } else {
                    Toast.makeText(MainH9sV2NewActivityBak.this, R.string.stream_error_recording, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Collapses the float buttons only when they are open, so it can be called on any tap.
     */
    private void cancelFloatButtonAnimation() {
        if (floatButtonsExpanded) {
            collapseFloatingButtons();
        }
    }

    /**
     * Fades both float buttons in and lifts them over 300 ms: the delay button by two button
     * widths and the record button by one. Example: 48 px wide buttons end 96 px and 48 px above
     * where they started.
     */
    private void expandFloatingButtons() {
        delayButton.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorSet1 = ObjectAnimator.ofFloat(delayButton, "alpha", 0.1f, 1f);
        ObjectAnimator animatorSet2 = ObjectAnimator.ofFloat(delayButton, "translationY", 0, -delayButton.getWidth() * 2);
        animatorSet.play(animatorSet1).with(animatorSet2);
        animatorSet.setDuration(300);
        animatorSet.start();

        recordButton.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet3 = new AnimatorSet();
        ObjectAnimator animatorSet4 = ObjectAnimator.ofFloat(recordButton, "alpha", 0.1f, 1f);
        ObjectAnimator animatorSet5 = ObjectAnimator.ofFloat(recordButton, "translationY", 0, -recordButton.getWidth());
        animatorSet3.play(animatorSet4).with(animatorSet5);
        animatorSet3.setDuration(300);
        animatorSet3.start();

        floatButtonsExpanded = true;
        recordButton.setClickable(true);
        delayButton.setClickable(true);
    }

    /**
     * Moves both float buttons back down. When the record button's animation ends, both become
     * invisible and unclickable. The flag clears at once, before the animations finish.
     */
    private void collapseFloatingButtons() {
        AnimatorSet animatorSet3 = new AnimatorSet();
        ObjectAnimator animatorSet6 = ObjectAnimator.ofFloat(delayButton, "alpha", 1f, 0.1f);
        ObjectAnimator animatorSet7 = ObjectAnimator.ofFloat(delayButton, "translationY", -delayButton.getWidth() * 2, 0);
        animatorSet3.play(animatorSet6).with(animatorSet7);
        animatorSet3.setDuration(300);
        animatorSet3.start();
        animatorSet3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                delayButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet4 = new AnimatorSet();
        ObjectAnimator animatorSet8 = ObjectAnimator.ofFloat(recordButton, "alpha", 0.1f, 1f);
        ObjectAnimator animatorSet9 = ObjectAnimator.ofFloat(recordButton, "translationY", -recordButton.getWidth(), 0);
        animatorSet4.play(animatorSet8).with(animatorSet9);
        animatorSet4.setDuration(300);
        animatorSet4.start();
        animatorSet4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recordButton.setVisibility(View.INVISIBLE);
                delayButton.setVisibility(View.INVISIBLE);
                recordButton.setClickable(false);
                delayButton.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        floatButtonsExpanded = false;
    }

    /**
     * Reads the tapped button's tag: 3 switches to video, 4 to photo and 6 starts the live path;
     * animateFloatButton then moves the tapped icon into the toggle. The tags must be numeric
     * strings or parseInt throws; other values do nothing.
     */
    private void onFloatButtonClick(int viewId) {
        if (viewId == R.id.amba_main_action_delay) {
            animatedButton = delayButton;
        } else {
            animatedButton = recordButton;
        }
        animatedButtonTag = Integer.parseInt((String) animatedButton.getTag());
        if (animatedButtonTag == 3) {
            collapseFloatingButtons();
            switchToVideoPreview();
            animateFloatButton(currentMode);

        } else if (animatedButtonTag == 4) {
            collapseFloatingButtons();
            switchToStillPreview();
            animateFloatButton(currentMode);
        } else if (animatedButtonTag == 6) {
            collapseFloatingButtons();
            currentMode = MODE_START_LIVE_BUTTON;
            animateFloatButton(currentMode);
            if (liveMode) {
                openMainLiveH9x = true;
                GlobalApp.liveModeEnabled = true;
                progressDialog = new ProgressDialog(MainH9sV2NewActivityBak.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.action_processing));
                progressDialog.setCancelable(false);
                progressDialog.show();

                preview.pauseDraw();
                preview.stopPreview();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            stopMediaStream();
                            boolean bLogin = false;
                            int count = 15;
                            while (!bLogin && count > 0) {
                                try {

                                    bLogin = SessionControl.destroySession();

                                    count--;
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            AppLog.close();
                            sendMainMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            } else {
                requestRecordAudioPermission();
            }

        }
    }

    /**
     * Flips the toggle around the record button's centre. Past the halfway point the tapped button
     * and the toggle swap drawables and tags, so the toggle shows the new mode and the float
     * button offers the old one. The drawables and tag are taken before the animation, so repeated
     * progress calls past 0.5 set the same values again.
     */
    private void animateFloatButton(int operateType) {
        final float centerX = recordButton.getWidth() / 2.0f;
        final float centerY = recordButton.getHeight() / 2.0f;
        FlipAnimation rotateAnimation = new FlipAnimation(centerX, centerY, false);
        rotateAnimation.setFillAfter(true);
        final Drawable toggleDrawable = videoToggleButton.getDrawable();
        final Drawable animatedDrawable = animatedButton.getDrawable();
        final Object toggleTag = videoToggleButton.getTag();
        rotateAnimation.setProgressListener(new FlipAnimation.OnProgressListener() {
            @Override
            public void onProgress(float interpolatedTime) {
                // Swap icons and tags once the flip passes halfway
                if (interpolatedTime > 0.5f) {
                    animatedButton.setImageDrawable(toggleDrawable);
                    videoToggleButton.setImageDrawable(animatedDrawable);
                    animatedButton.setTag(toggleTag);
                    videoToggleButton.setTag("" + animatedButtonTag);
                }
            }
        });
        videoToggleButton.startAnimation(rotateAnimation);
    }

    /**
     * Collapses the float buttons, sets the live mode and releases the click lock before the live
     * exit.
     */
    private void resetToVideoMode() {
        collapseFloatingButtons();
        currentMode = MODE_START_LIVE_BUTTON;
        clickEnabled = true;
    }

    /**
     * Runtime permission requests exist from API 23; older versions, or a permission already
     * granted, go straight to startLiveExit.
     */
    private void requestRecordAudioPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                startLiveExit();
            }
        } else {
            startLiveExit();
        }
    }

    /**
     * Marks the AP-connect screen for onDestroy, shows an exit spinner, closes the preview and
     * stream, closes the log, and finishes through message 1.
     */
    private void startLiveExit() {
        resetToVideoMode();
        openApConnect = true;
        progressDialog = new ProgressDialog(MainH9sV2NewActivityBak.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.stream_exiting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        preview.stopPreview();
        stopMediaStream();
        AppLog.close();
        sendMainMessage(1);
    }
}
