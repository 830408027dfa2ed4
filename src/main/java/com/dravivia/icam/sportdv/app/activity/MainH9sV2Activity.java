/*
 * Runs the camera preview screen: buttons start photos, video recording and time-lapse runs on the
 * connected Wi-Fi camera, and the integer currentMode holds which of these states the screen is
 * in. Button handlers run on the main thread and use the navigating flag to block re-entry. Camera
 * events, timer threads and background network calls report back as messages to MessageHandler and
 * CounterHandler, keyed by their what values. A live stream path feeds preview frames to a
 * LiveStreamPublisher and polls YouTube or Facebook for viewers, comments and reactions. onStart
 * restarts the preview and re-registers camera events, onResume builds the sounds in a delayed
 * task, and onDestroy stops timers, callbacks and streams.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.view.View;
import android.view.Window;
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

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import app.adapter.LiveChatAdapter;
import app.adapter.MessageListAdapter;

import cn.sytalia.Media.LiveStreamPublisher;

import com.dravivia.icam.sportdv.app.ExtendComponent.BezierFlowerView;
import com.dravivia.icam.sportdv.app.ExtendComponent.LiveTypeDialog;
import com.dravivia.icam.sportdv.app.ExtendComponent.Preview;
import com.dravivia.icam.sportdv.app.ExtendComponent.ProgressHelper;
import com.dravivia.icam.sportdv.app.ExtendComponent.ZoomBar;
import com.dravivia.icam.sportdv.app.amba.FlipAnimation;
import com.dravivia.icam.sportdv.app.common.ExitApp;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.CommonDialog;
import com.dravivia.icam.sportdv.app.utils.ComparatorDate;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.dravivia.icam.sportdv.app.utils.DensityUtils;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.google.api.services.youtube.model.VideoStatistics;
import com.lannotix.wificam.customer.type.ICatchH264StreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import androidx.core.content.ContextCompat;

import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.CameraWifiHelper;
import control.CommandSender;
import control.ModeState;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

import app.camera.MediaUtils;

import app.media.Comment;
import app.media.FilterInfo;
import app.media.Reaction;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dravivia.icam.sportdv.app.session.AppSession;
import session.EventRegistry;

import facebook.FacebookLiveService;

import app.state.SharedIntDefaults;
import app.state.SharedIntValues;

import control.CaptureTask;
import control.DeviceManager;
import control.ModePopup;
import control.ZoomTask;

import app.flow.CaptureModeManager;
import com.dravivia.icam.sportdv.app.common.DebugLog;
import app.flow.LogUtils;
import app.flow.PreferenceSync;
import app.flow.TimeFormat;

import app.youtube.SignInHelper;

/**
 * Acts as the click listener for the mode, toggle, comment-count, send and share views, receives
 * the live-type choice from LiveTypeDialog, and receives Facebook Graph replies through
 * onFacebookResponse.
 */
public class MainH9sV2Activity extends FragmentActivity
        implements View.OnClickListener, LiveTypeDialog.LiveTypeListener, FacebookLiveService.FacebookLiveListener {
    /**
     * Zoom values are ratios times ten, since the label divides by 10.0: this minimum of 10 shows
     * as x1.0 and a level of 25 shows as x2.5. The zoom-out button stops at this value.
     */
    private static int minZoomLevel = 10;
    /**
     * Milliseconds a ZoomHideTask waits before it sends message 3, which hides settingsPanel. Each
     * zoom action cancels the pending task and schedules a new one.
     */
    private static int zoomHideDelay = 5000;
    private ImageView shutterIconOverlay;
    private TextView countdownText;
    private ImageView statusIcon;
    private TextView liveTimerLabel;
    private TextView recordTimerText;
    /**
     * Registered for RSSI changes at the end of onCreate and unregistered in onDestroy.
     */
    private WifiSignalReceiver wifiReceiver;
    /**
     * Posted to messageHandler when recording starts and re-posts itself every second. It stops
     * only through removeCallbacks in the shutter stop branch, in message 4099 or in onDestroy.
     */
    private ElapsedTimeTask elapsedTimeTask;
    /**
     * State read by every handler. switchToStillMode sets 1, switchToVideoMode sets 3, a shutter
     * press moves 3 to 4 and 1 to 2, the timelapse button sets 7 or 8, time-lapse starts move 7 to
     * 5 and 8 to 6, and the live paths set 9.
     */
    private int currentMode;
    /**
     * Runnable that counts liveSeconds on messageHandler. It is created and posted by
     * startLiveStream and removed in onDestroy.
     */
    private LiveTimerTask liveTimeTask;
    private GlobalApp globalApp;
    /**
     * Created and started in initCameraState, where its handler is given to the preview. The
     * onResume task replaces it with a new instance that is used only to read the SSID.
     */
    private DeviceManager cameraSession;
    private Button shareButton;
    /**
     * Built in the delayed onResume task from the camera_timer.WAV asset and released there before
     * each rebuild. It plays when recording or a video time-lapse starts or stops.
     */
    private MediaPlayer cameraTimerPlayer;
    private int liveSeconds;
    private SoundPool soundPool;
    private RelativeLayout loadingLayout;
    private RelativeLayout controlLayout;
    /**
     * Single-thread executor, so CaptureTask runs one capture at a time. onDestroy shuts it down.
     */
    private ExecutorService executor;
    private TextView viewersText;
    /**
     * Future of the CaptureTask submitted by startShutterCountdown. Completion reaches the screen
     * as message 4100 rather than through this future.
     */
    private Future<Object> pendingFuture;
    private TextView commentCountText;
    /**
     * Main-thread handler for camera events, popup results, the countdown and live polling.
     * onCreate creates it before initCameraState passes it to EventRegistry.
     */
    private MessageHandler messageHandler;
    private TextView likeCountText;
    private Timer timer;
    /**
     * Receives the once-a-second what 2 ticks from the recording timers. It is recreated in
     * onStart.
     */
    private CounterHandler uiHandler;
    /**
     * One dialog slot shared by the exit, live-handoff and capture-flow paths. Message 1 dismisses
     * whichever dialog is showing before finish().
     */
    private ProgressDialog progressDialog;
    /**
     * Spinner shown while a ZoomTask runs. Message 8209 dismisses it.
     */
    private ProgressDialog zoomProgressDialog;
    /**
     * Built in initCameraState around messageHandler. onStart registers event codes with it, and
     * the photo-button path unregisters them before it opens PbMainActivity.
     */
    private EventRegistry eventRegistry;
    /**
     * Shared by showBatteryWarning and showSdCardFullAlert, so a new alert from either one
     * dismisses the alert already shown.
     */
    private AlertDialog alertDialog;
    /**
     * Makes showSdCardFullAlert show at most once. The shutter paths clear it just before they
     * call the alert, and onStart clears it too.
     */
    private boolean sdCardAlertShown;
    private AlertDialog singleChoiceDialog;
    /**
     * Watch URL fetched from SignInHelper on the YouTube path. The share button appends it to the
     * share text.
     */
    private String shareUrl;
    /**
     * Thread that pushes preview frames to the publisher while liveActive holds.
     */
    private Thread publishThread;
    private Preview preview;
    private RelativeLayout previewContainer;
    private ImageButton modeButtonLeft;
    private RelativeLayout popupLayout;
    private ImageButton modeButtonRight;
    /**
     * Mode or settings popup. The flip button rebuilds it each time, and the resolution button
     * reuses it or creates it when null.
     */
    private ModePopup popupMenu;
    private ListView popupListView;
    /**
     * The mode button pressed last. animateModeSwap swaps its icon and tag with toggleButton.
     */
    ImageButton topModeButton;
    /**
     * Numeric tag of the pressed mode button: 3 switches to video, 4 to still and 6 to the live
     * path.
     */
    int selectedMode;
    private ImageButton shutterButton;
    private ImageButton flipButton;
    private ImageButton photoModeButton;
    /**
     * Zoom ratio times ten, read back from the camera after each zoom step or taken from arg1 of
     * message 8209.
     */
    private int zoomLevel;
    private ImageButton toggleButton;
    /**
     * Daemon timer holding the pending ZoomHideTask. It is cancelled and replaced on each zoom or
     * preview touch.
     */
    private Timer zoomHideTimer;
    private Button timelapseButton;
    private RelativeLayout modeOptionsLayout;
    /**
     * Drives startLapseTimer's once-a-second count. It is cancelled when recording stops.
     */
    private Timer liveTimer;
    private ImageView optionsButton;
    /**
     * Facebook comment count shown to the user. Once the list is capped at 300 entries it keeps
     * growing by one for each dropped entry.
     */
    private int commentTotal;
    private Button resolutionButton;
    private RelativeLayout bottomBar;
    private int reactionTotal;
    private TextView modeLabel;
    private TextView previewHint;
    /**
     * Video id returned by the live setup screen and passed to FacebookLiveService.getLiveData on
     * every Facebook poll.
     */
    private String videoId;
    private ImageView modeIcon;
    /**
     * Exists only when onCreate ran in landscape. The preview-container click calls resetIdleTimer
     * only in landscape.
     */
    private IdleTimerThread idleTimer;
    /**
     * Video id read from each Facebook poll reply. sendComment posts to this id.
     */
    private String currentVideoId;
    private ImageView delayIcon;
    private LinearLayout controlsLayout;
    private RelativeLayout bottomPanel;
    private TextView delayLabel;
    private LinearLayout controlsRow;
    private ListView commentList;
    private ImageView wifiIcon;
    private RelativeLayout overlayLayout;
    private ImageView batteryIcon;
    private ImageButton expandButton;
    /**
     * Facebook comment adapter over the comments list, created by startLiveStream for platforms
     * other than 1.
     */
    private MessageListAdapter commentAdapter;
    private ZoomBar zoomBar;
    private TextView timerLabel;
    /**
     * YouTube chat adapter, created by startLiveStream when livePlatform is 1.
     */
    private LiveChatAdapter chatAdapter;
    private TextView zoomLabel;
    private TextView livePreviewLabel;
    private Button sendButton;
    private ImageButton zoomInButton;
    private EditText messageInput;
    private ImageButton zoomOutButton;
    private BezierFlowerView flowerView;
    private RelativeLayout settingsPanel;
    private ImageView modeBadge;
    /**
     * SoundPool ids filled by the onResume task. Key 1 is played when a capture is taken and key 2
     * on mode switches, so both must be loaded before those paths run.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();
    /**
     * Flips on each timer tick. CounterHandler gets arg1 1 and 0 in turn and blinks the shutter
     * icon between two images.
     */
    private boolean toggleFlag = false;
    /**
     * Milliseconds between live polls (message 257). showReactionAnimation also spreads each batch
     * of reactions over this span.
     */
    private int refreshInterval = 5000;
    /**
     * Set after PbMainActivity is opened, so further photo-button presses return early. onResume
     * and onStart clear it.
     */
    protected boolean clickEnabled = false;
    /**
     * Toasts are kept and reused, so a repeated press updates the text of one toast instead of
     * stacking new ones.
     */
    private Toast warningToast = null;
    private Toast errorToast = null;
    private Toast zoomToast = null;
    private Toast infoToast = null;
    /**
     * Time of the last accepted shutter press. Presses within 1000 ms of it are ignored, and
     * resuming resets it to 0 so the first press always passes.
     */
    private long lastClickTime = 0L;
    /**
     * Re-entry guard. Handlers return at once while it is false, set it false while they work, and
     * set it true on each exit path.
     */
    private boolean navigating = true;
    /**
     * Camera query and command helpers. statusFormatter supplies the label and icon entries that
     * refreshUi shows.
     */
    public CameraApi cameraSettings = new CameraApi();
    private CameraWifiHelper captureController = new CameraWifiHelper();
    private AppSession statusFormatter = AppSession.getInstance();
    /**
     * onStart and onRestoreInstanceState ask it whether the camera is already recording or running
     * a time-lapse, so the screen can rejoin that state.
     */
    private ModeState mediaStateChecker = new ModeState();
    /**
     * Starts and stops the camera's preview stream. switchPreviewMode and stopMediaStream wrap it
     * with retries.
     */
    private PreviewStream streamController = new PreviewStream();
    /**
     * Set TRUE in the onResume task when property 55280 reads 1. The still-capture branch of the
     * shutter handler resets it.
     */
    private Boolean pendingModeSwitch = Boolean.FALSE;
    /**
     * Seconds value seeded by startLapseTimer and saved across instance-state restores. Message
     * 4102 resets it in mode 6.
     */
    private int lapseSeconds = 0;
    /**
     * Cleared when a still capture starts, so a later onRestoreInstanceState does not overwrite
     * the capture state.
     */
    private boolean restoreAllowed = true;
    /**
     * Holds milliseconds, not seconds: 0, 3000, 5000 or 10000 from the delay dialog. The label
     * divides by 1000, so 5000 shows as "5s".
     */
    private int delaySeconds = 0;
    /**
     * Checked item of the delay dialog, kept in step with delaySeconds through delayIndexFor after
     * a restore.
     */
    private int delayOptionIndex = 0;
    /**
     * Set in onStart from property 20502. It decides whether settingsPanel may show and whether
     * refreshUi updates the zoom bar.
     */
    private boolean optionsEnabled = false;
    /**
     * Taken from the mIsLiveMode intent extra. It routes mode-button tag 6 and the shutter press
     * in mode 9 to the live activity.
     */
    private boolean liveMode = false;
    /**
     * Seconds shown in recordTimerText, incremented by ElapsedTimeTask, reset when recording stops
     * and saved across restores.
     */
    private int beginCount = 0;
    /**
     * Read in onDestroy: when set, the screen starts H9sAPConnectActivity after it closes.
     * startCaptureFlow sets it.
     */
    boolean openConnectOnDestroy = false;
    /**
     * Read in onDestroy: when set, the screen starts MainForLiveH9xActivity after it closes. The
     * live branch of onModeButtonClicked sets it.
     */
    boolean reconnectOnDestroy = false;
    /**
     * Daemon timer, so a pending exit does not keep the process alive.
     */
    private Timer exitTimer = new Timer(true);
    /**
     * Closes the preview and camera link after handleBackPress schedules it. A TimerTask can be
     * scheduled only once, so this path runs once per activity instance.
     */
    private TimerTask exitTask = new TimerTask() {
        @Override
        public void run() {
            // Rendering and the stream stop before the disconnect loop so that no frames are read
            // from a link that is closing.
            preview.stopRendering();
            stopMediaStream();
            boolean closed = false;
            // At most ten disconnect attempts 200 ms apart, about two seconds. The activity
            // finishes whether or not any attempt succeeds.
            int count = 10;
            while (!closed && count > 0) {
                try {
                    closed = CameraConnector.disconnect();
                    count--;
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            DebugLog.close();
            // This runs on the timer thread, so message 1 moves the dialog dismissal and finish()
            // onto the main thread.
            sendUiMessage(1);
        }
    };
    /**
     * Static handler holding a weak reference, so idle hide messages still queued do not keep a
     * destroyed activity alive.
     */
    private HideControlsHandler hideHandler = new HideControlsHandler(this);
    boolean previewReady = false;
    /**
     * Counted up by CounterHandler on each tick for timerLabel. setPreviewVisibility and the stop
     * branch reset it.
     */
    int recordSeconds = 0;
    /**
     * Written on the main thread and read by the publisher thread and the YouTube poll threads.
     */
    private boolean liveActive = false;
    /**
     * Set from the live setup result, which defaults it to 864000 when the extra is missing.
     */
    private int bitRate = 1120000;
    /**
     * 1 selects the YouTube path (SignInHelper, LiveChatAdapter); any other value selects the
     * FacebookLiveService path.
     */
    private int livePlatform = 1;
    /**
     * Publish URL from the live setup result. An empty value means no stream is started.
     */
    String pushUrl = "";
    /**
     * Set by showModeButtons and cleared by hideModeButtons. hideModeButtonsIfShown checks it so
     * the hide animation is not played twice.
     */
    private boolean modeButtonsShown = false;
    /**
     * YouTube chat messages. Each poll replaces this reference with the list from the response.
     */
    private List<LiveChatMessage> chatMessages = new ArrayList<>();
    /**
     * Facebook comments, sorted by dateComparator and capped at 300 entries.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Facebook reactions already seen, so that each poll animates only the new ones. The cap is
     * also 300 entries.
     */
    private List<Reaction> reactions = new ArrayList<>();
    /**
     * Parses Facebook created_time after 'T' and '+0000' are stripped. onFacebookResponse sets its
     * zone to UTC before each parse.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ComparatorDate dateComparator = new ComparatorDate();
    private boolean fullScreenMode = false;
    /**
     * Synchronized list shared by the reaction thread, which fills it, and the main-thread
     * runnables, which drain it one flower at a time.
     */
    List<Integer> flowerQueue = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Plays a batch of new reactions as flowers spread across one poll interval. A background
     * thread maps the types to indexes and posts one removal per tick to the main thread. The
     * caller passes a non-empty list, since its size divides the interval.
     */
    private void showReactionAnimation(final List<Reaction> reactionList) {
        new Thread() {
            @Override
            public void run() {
                int size = reactionList.size();
                // Tick length: with refreshInterval 5000 and 4 reactions, one flower is shown
                // every 1250 ms.
                int cutTime = refreshInterval / size;
                // A new batch drops any flowers still queued from the previous batch.
                flowerQueue.clear();

                for (int i = 0; i < size; i++) {
                    // Each reaction type maps to flower index 0 to 5. Types not listed are
                    // skipped, so the queue can be shorter than size.
                    if (reactionList.get(i).getType().equals("ANGRY")) {
                        flowerQueue.add(0);
                    } else if (reactionList.get(i).getType().equals("HAHA")) {
                        flowerQueue.add(1);
                    } else if (reactionList.get(i).getType().equals("LIKE")) {
                        flowerQueue.add(2);
                    } else if (reactionList.get(i).getType().equals("LOVE")) {
                        flowerQueue.add(3);
                    } else if (reactionList.get(i).getType().equals("SAD")) {
                        flowerQueue.add(4);
                    } else if (reactionList.get(i).getType().equals("WOW")) {
                        flowerQueue.add(5);
                    }
                }

                // Posts one removal per tick until the queue empties. A post made after a later
                // batch clears the list finds it empty and does nothing.
                while (flowerQueue.size() > 0) {
                    try {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Locks the list so the empty check and remove(0) act as one step
                                // against the other thread's clear and add.
                                synchronized (flowerQueue) {
                                    if (!flowerQueue.isEmpty()) {
                                        flowerView.addFlower(MainH9sV2Activity.this, flowerQueue.remove(0));
                                    }
                                }
                            }
                        });
                        // Paces the posts. An interrupt is printed and the loop goes on.
                        Thread.sleep(cutTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Restarts the camera preview stream in the given preview mode. The preview's stream thread is
     * paused only if it was running, the MJPG stream is started with retries, and after a short
     * pause the thread is resumed. Returns whether the last start attempt succeeded.
     */
    private boolean switchPreviewMode(ICatchPreviewMode mode) {
        // Remembers whether a thread was actually stopped, so it is restarted only in that case.
        boolean streamThreadStopped = preview.stopStreamThread();
        DebugLog.write("[Normal] -- Main: ", "changeCameraMode previewMode =" + mode);
        int count = 0;
        boolean ret = false;
        // Every caller gets a 640x360 MJPG stream; only the preview mode differs.
        ICatchMJPGStreamParam param = new ICatchMJPGStreamParam(640, 360);
        // Up to three attempts. ret holds the last result, so false means all three failed.
        while (!ret && count < 3) {
            DebugLog.write("[Normal] -- Main: ", "begin start media stream");
            ret = streamController.startMjpgStream(param, mode);
            DebugLog.write("[Normal] -- Main: ", "end  start media stream" + " ret = " + ret);
            count++;
        }
        // A 200 ms pause before the stream thread resumes. The calling thread, the main thread for
        // most callers, blocks for it.
        try {
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (streamThreadStopped) {
            preview.startStreamThread();
        }

        DebugLog.write("[Normal] -- Main: ", "end  changeCameraMode" + " ret = " + ret);
        return ret;
    }

    /**
     * Handles a press on one of the two pop-up mode buttons. The pressed button's tag, not its id,
     * picks the action, because animateModeSwap moves tags between buttons. Example: when the left
     * button carries tag "4", pressing it switches to still mode and flips that icon into the
     * toggle.
     */
    private void onModeButtonClicked(int id) {
        // The id the left mode button is given in onCreate; any other id means the right button.
        if (id == 2131296401) {
            topModeButton = modeButtonLeft;
        } else {
            topModeButton = modeButtonRight;
        }
        // The tag must be a numeric string, or parseInt throws.
        selectedMode = Integer.parseInt((String) topModeButton.getTag());
        if (selectedMode == 3) {
            hideModeButtons();
            switchToVideoMode();
            animateModeSwap(currentMode);
        } else if (selectedMode == 4) {
            hideModeButtons();
            switchToStillMode();
            animateModeSwap(currentMode);
        } else if (selectedMode == 6) {
            hideModeButtons();
            currentMode = 9;
            animateModeSwap(9);
            // In live mode the screen closes the stream and camera link and then finishes;
            // onDestroy starts the live activity because reconnectOnDestroy is set here.
            if (liveMode) {
                reconnectOnDestroy = true;
                GlobalApp.debugEnabled = true;
                progressDialog = new ProgressDialog(MainH9sV2Activity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(2131689513));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The stream thread and rendering stop on the main thread. The slower stream close
                // and disconnect run on the thread below, so the spinner can draw.
                preview.stopStreamThread();
                preview.stopRendering();
                Thread waitMediaStreamClose = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000L);
                            stopMediaStream();
                            // Up to 15 disconnect attempts 200 ms apart, after a one-second wait.
                            int count = 15;
                            boolean closed = false;
                            while (!closed && count > 0) {
                                try {
                                    closed = CameraConnector.disconnect();
                                    count--;
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            DebugLog.close();
                            // Message 1 dismisses the spinner and calls finish() on the main
                            // thread, which leads to onDestroy and the hand-off.
                            sendUiMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                waitMediaStreamClose.start();
            } else {
                // Outside live mode, the press goes through the audio-permission check before
                // startCaptureFlow.
                checkAudioPermissionAndStart();
            }
        }
    }

    /**
     * Flips toggleButton and, halfway through, exchanges icon and tag between it and
     * topModeButton, so the toggle shows the chosen mode and the pop-up button offers the previous
     * one.
     */
    private void animateModeSwap(int previousMode) {
        // The pivot is taken from modeButtonRight's size, not from the toggle that is animated.
        final float centerX = modeButtonRight.getWidth() / 2.0f;
        final float centerY = modeButtonRight.getHeight() / 2.0f;

        FlipAnimation rotation = new FlipAnimation(centerX, centerY, false);
        // Keeps the final frame of the flip after the animation ends.
        rotation.setFillAfter(true);

        // Captured before the animation starts, so the repeated progress callbacks past the
        // halfway point keep assigning the same pair instead of swapping back. Example: toggle tag
        // "3" and top tag "4" end as top "3" and toggle "4".
        final Drawable toggleIcon = toggleButton.getDrawable();
        final Drawable topModeIcon = topModeButton.getDrawable();
        final Object toggleTag = toggleButton.getTag();

        // swap icons and tags halfway through the flip
        rotation.setListener(new FlipAnimation.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progress > 0.5f) {
                    topModeButton.setImageDrawable(toggleIcon);
                    toggleButton.setImageDrawable(topModeIcon);

                    topModeButton.setTag(toggleTag);
                    // selectedMode equals the top button's old tag, so this completes the
                    // exchange.
                    toggleButton.setTag("" + selectedMode);
                }
            }
        });

        // Starting the animation drives the listener above.
        toggleButton.startAnimation(rotation);
    }

    /**
     * Slides both mode buttons back toward their rest position with a fade over 300 ms, then hides
     * them and makes them unclickable when the animation ends.
     */
    private void hideModeButtons() {
        AnimatorSet set = new AnimatorSet();
        // The left button travels from two widths up; the right button below travels from one
        // width up.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(modeButtonLeft, "alpha", 1.0f, 0.1f);
        ObjectAnimator transformOut = ObjectAnimator.ofFloat(modeButtonLeft, "translationY", -modeButtonLeft.getWidth() * 2, 0);
        set.play(fadeOut).with(transformOut);
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                modeButtonLeft.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet set2 = new AnimatorSet();
        ObjectAnimator fadeOut2 = ObjectAnimator.ofFloat(modeButtonRight, "alpha", 0.1f, 1.0f);
        ObjectAnimator transformOut2 = ObjectAnimator.ofFloat(modeButtonRight, "translationY", -modeButtonRight.getWidth(), 0);
        set2.play(fadeOut2).with(transformOut2);
        set2.setDuration(300);
        set2.start();
        set2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Only the right button's listener disables both buttons, so they stay clickable for
            // the 300 ms of the animation.
            @Override
            public void onAnimationEnd(Animator animation) {
                modeButtonRight.setVisibility(View.INVISIBLE);
                modeButtonLeft.setVisibility(View.INVISIBLE);
                modeButtonRight.setClickable(false);
                modeButtonLeft.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Cleared at once, before the animations end, so a toggle press during the fade calls
        // showModeButtons.
        modeButtonsShown = false;
    }

    /**
     * Hides the mode buttons, sets mode 9, re-arms navigation and flips the toggle to match.
     * startCaptureFlow calls it before the screen closes.
     */
    private void resetToVideoMode() {
        hideModeButtons();
        currentMode = 9;
        navigating = true;
        animateModeSwap(9);
    }

    /**
     * Called only from HideControlsHandler, which IdleTimerThread feeds in landscape after five
     * idle seconds.
     */
    private void hideControls() {
        Log.d("MAINLOG", "receive hide message.");
        // Hides the control rows only while they show, so repeated idle messages do nothing more.
        if (this.controlsLayout.getVisibility() == View.VISIBLE) {
            Log.d("MAINLOG", "control button is visible, so hide it.");
            this.controlsLayout.setVisibility(View.GONE);
            this.controlsRow.setVisibility(View.GONE);
            this.settingsPanel.setVisibility(View.GONE);
        }
        // In mode 4 the remaining buttons and the bottom bar also hide, leaving only the preview.
        if (this.currentMode == 4) {
            photoModeButton.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            overlayLayout.setBackgroundResource(2131230948);
            bottomBar.setVisibility(View.GONE);
            settingsPanel.setVisibility(View.GONE);
        }
    }

    private void hideModeButtonsIfShown() {
        if (modeButtonsShown) {
            hideModeButtons();
        }
    }

    /**
     * Sets up executor, handlers, the starting mode, the zoom bar and the camera session. onCreate
     * calls it after every view is bound and after messageHandler exists, because it touches
     * toggleButton, settingsPanel and zoomBar and gives messageHandler to EventRegistry.
     */
    private void initCameraState() {
        sdCardAlertShown = false;
        // Adds this activity to ExitApp's list.
        ExitApp.getInstance().addActivity((Activity) this);
        executor = Executors.newSingleThreadExecutor();
        uiHandler = new CounterHandler();
        globalApp = GlobalApp.getInstance();
        globalApp.setAppContext(getApplicationContext());
        globalApp.setCurrentActivity(MainH9sV2Activity.this);

        // A camera without video mode starts in mode 1 with the mode toggle hidden; otherwise the
        // screen starts in mode 3.
        if (!cameraSettings.supportsMode(ICatchMode.ICH_MODE_VIDEO)) {
            toggleButton.setVisibility(View.GONE);
            currentMode = 1;
        } else {
            currentMode = 3;
        }
        settingsPanel.setVisibility(View.GONE);
        // The bar's range runs from the x1.0 minimum to the camera's maximum ratio, then shows the
        // current ratio.
        zoomBar.setMinValue(minZoomLevel);
        zoomBar.setMax(cameraSettings.getMaxZoomRatio());
        if (cameraSettings != null) {
            zoomLevel = cameraSettings.getCurrentZoomRatio();
        }
        zoomBar.setProgress(zoomLevel);
        // Camera events registered with this registry arrive as messages on messageHandler.
        eventRegistry = new EventRegistry(messageHandler);
        cameraSession = new DeviceManager();
        cameraSession.initialize();
        cameraSession.startListening();

        // Preview events go to the device manager's handler.
        preview.setHandler(cameraSession.handler);
        CommandSender cmdSender = new CommandSender();
        cmdSender.send(132);
        // The SD flag starts false. Card checks elsewhere ask cameraSettings.isSdCardReady()
        // directly.
        GlobalApp.getInstance().setHasSdCard(false);
    }

    /**
     * Redraws the shutter, timelapse button, labels, icons and mode badge for currentMode. Each
     * status value is read only when the camera reports the matching property, and modes with no
     * branch leave the views unchanged.
     */
    private void refreshUi() {
        // Zoom is refreshed only when the camera offers the options panel.
        if (optionsEnabled) {
            zoomBar.setMinValue(minZoomLevel);
            zoomBar.setMax(cameraSettings.getMaxZoomRatio());
            if (cameraSettings != null) {
                zoomLevel = cameraSettings.getCurrentZoomRatio();
            }
            zoomBar.setProgress(zoomLevel);
            // Example: a current ratio of 30 shows as "x3.0".
            zoomLabel.setText("x" + cameraSettings.getCurrentZoomRatio() / 10.0F);
        }
        int resId;
        // Mode 1 is the only mode that shows the delay options and the delay label.
        if (currentMode == 1) {
            shutterButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231843);
            modeOptionsLayout.setVisibility(View.VISIBLE);
            delayLabel.setVisibility(View.VISIBLE);
            optionsButton.setVisibility(View.VISIBLE);

            // delaySeconds holds milliseconds, so 10000 shows as "10s".
            if (delaySeconds == 0) {
                delayLabel.setText("OFF");
            } else {
                delayLabel.setText(delaySeconds / 1000 + "s");
            }

            cameraSettings.hasProperty(20498);
            if (cameraSettings.hasProperty(20483)) {
                modeLabel.setText(statusFormatter.getPhotoStatusText());
                resolutionButton.setText(statusFormatter.getImageSizeEntry().label);
            }

            if (cameraSettings.hasProperty(20504)) {
                resId = statusFormatter.getCaptureDelayEntry().iconId;
                // An icon id of 0 means no delay icon, so the view is hidden instead of being
                // given resource 0.
                if (resId == 0) {
                    delayIcon.setVisibility(View.GONE);
                } else {
                    delayIcon.setVisibility(View.VISIBLE);
                    delayIcon.setImageResource(resId);
                }
            }

            if (cameraSettings.hasProperty(20485)) {
                modeIcon.setImageResource(statusFormatter.getWhiteBalanceEntry().iconId);
            }
            modeBadge.setVisibility(View.GONE);
            shutterIconOverlay.setVisibility(View.GONE);
        } else if ((currentMode == 3) || (currentMode == 4)) {
            shutterButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231843);
            modeOptionsLayout.setVisibility(View.GONE);
            delayLabel.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            modeLabel.setVisibility(View.VISIBLE);
            if (cameraSettings.hasProperty(54789)) {
                modeLabel.setText(statusFormatter.getVideoStatusText());
                // serialNumber holds the video size string stored by message 16392. A string
                // containing 2704x1524 shows "2.7K"; any other non-empty string shows "4K".
                if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)) {
                    String resolutionText;
                    if (GlobalApp.getInstance().serialNumber.contains("2704x1524")) {
                        resolutionText = "2.7K";
                    } else {
                        GlobalApp.getInstance().serialNumber.contains("3840x2160");
                        resolutionText = "4K";
                    }
                    resolutionButton.setText(resolutionText);
                } else {
                    // Without a stored size string, the label comes from the camera's video size
                    // entry.
                    resolutionButton.setText(statusFormatter.getVideoSizeEntry().label);
                }
            }
            if (cameraSettings.hasProperty(20485)) {
                modeIcon.setImageResource(statusFormatter.getWhiteBalanceEntry().iconId);
            }
            if (cameraSettings.hasProperty(54805)) {
                cameraSettings.getRecordIndicatorState();
                int defaultMode = SharedIntValues.defaultMode;
            }
            modeBadge.setVisibility(View.GONE);
        } else if (currentMode == 7) {
            shutterButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231844);
            modeOptionsLayout.setVisibility(View.GONE);
            delayLabel.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasProperty(54789)) {
                modeLabel.setText(statusFormatter.getVideoStatusText());
                resolutionButton.setText(statusFormatter.getVideoSizeEntry().label);
            }
            if (cameraSettings.hasProperty(20485)) {
                modeIcon.setImageResource(statusFormatter.getWhiteBalanceEntry().iconId);
            }
            modeBadge.setBackgroundResource(2131231131);
            modeBadge.setVisibility(View.VISIBLE);
            shutterIconOverlay.setVisibility(View.GONE);
            shutterIconOverlay.setVisibility(View.GONE);
        } else if (currentMode == 8) {
            shutterButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231844);
            modeOptionsLayout.setVisibility(View.GONE);
            delayLabel.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            if (cameraSettings.hasProperty(20483)) {
                modeLabel.setText(statusFormatter.getPhotoStatusText());
                resolutionButton.setText(statusFormatter.getImageSizeEntry().label);
            }
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasProperty(20485)) {
                modeIcon.setImageResource(statusFormatter.getWhiteBalanceEntry().iconId);
            }
            modeBadge.setBackgroundResource(2131231130);
            modeBadge.setVisibility(View.VISIBLE);
            shutterIconOverlay.setVisibility(View.GONE);
        } else if (currentMode == 6) {
            shutterButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231844);
            modeOptionsLayout.setVisibility(View.GONE);
            delayLabel.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            if (cameraSettings.hasProperty(20483)) {
                modeLabel.setText(statusFormatter.getPhotoStatusText());
                resolutionButton.setText(statusFormatter.getImageSizeEntry().label);
            }
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasProperty(20485)) {
                modeIcon.setImageResource(statusFormatter.getWhiteBalanceEntry().iconId);
            }
            modeBadge.setBackgroundResource(2131231130);
            modeBadge.setVisibility(View.VISIBLE);
            shutterIconOverlay.setVisibility(View.GONE);
        } else if (currentMode == 5) {
            shutterButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231843);
            modeOptionsLayout.setVisibility(View.GONE);
            delayLabel.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasProperty(54789)) {
                modeLabel.setText(statusFormatter.getVideoStatusText());
                resolutionButton.setText(statusFormatter.getVideoSizeEntry().label);
            }
            if (cameraSettings.hasProperty(20485)) {
                modeIcon.setImageResource(statusFormatter.getWhiteBalanceEntry().iconId);
            }
            modeBadge.setBackgroundResource(2131231131);
            modeBadge.setVisibility(View.VISIBLE);
            shutterIconOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Read from the current configuration on each call, so it follows rotation.
     */
    public static boolean isPortrait(Context c) {
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Counterpart of hideModeButtons: both buttons become visible and slide up while fading in,
     * left by two widths and right by one, so they stack over the toggle.
     */
    private void showModeButtons() {
        modeButtonLeft.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(modeButtonLeft, "alpha", 0.1f, 1.0f);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(modeButtonLeft, "translationY", 0, -modeButtonLeft.getWidth() * 2);
        set.play(fadeIn).with(slideIn);
        set.setDuration(300);
        set.start();

        modeButtonRight.setVisibility(View.VISIBLE);
        AnimatorSet set2 = new AnimatorSet();
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(modeButtonRight, "alpha", 0.1f, 1.0f);
        ObjectAnimator slideIn2 = ObjectAnimator.ofFloat(modeButtonRight, "translationY", 0, -modeButtonRight.getWidth() * 1);
        set2.play(fadeIn2).with(slideIn2);
        set2.setDuration(300);
        set2.start();

        // The buttons are clickable as soon as the slide starts.
        modeButtonsShown = true;
        modeButtonRight.setClickable(true);
        modeButtonLeft.setClickable(true);
    }

    /**
     * Takes a still photo. Shows a progress dialog, disables the shutter, stops rendering and the
     * stream, waits 500 ms, then runs CaptureTask on the executor and plays sound key 1. Message
     * 4100 later restarts the preview, re-enables the shutter and returns to mode 1.
     */
    private void startShutterCountdown() {
        CommonDialog.showProgressDialog(this, getString(2131689657));
        shutterButton.setEnabled(false);
        preview.stopRendering();
        streamController.stopMediaStream();
        // Once a capture starts, onRestoreInstanceState no longer restores saved state.
        restoreAllowed = false;
        // Blocks the main thread for 500 ms so the stream stop settles before CaptureTask talks to
        // the camera.
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pendingFuture = executor.submit(new CaptureTask(this, messageHandler), null);
        soundPool.play(soundIds.get(1).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Queues an empty message on messageHandler, so the work runs on the main thread whichever
     * thread calls this.
     */
    private void sendUiMessage(int event) {
        Message msg = messageHandler.obtainMessage(event);
        msg.sendToTarget();
    }

    /**
     * arg0 becomes arg1, which CounterHandler reads to pick the shutter image.
     */
    private void sendTimerMessage(int event, int arg0) {
        Message msg = this.uiHandler.obtainMessage(event, arg0, 0);
        msg.sendToTarget();
    }

    /**
     * The two views alternate: VISIBLE shows the timer label and hides the preview, GONE does the
     * reverse. Either call resets recordSeconds to 0.
     */
    private void setPreviewVisibility(int visibility) {
        timerLabel.setVisibility(visibility);
        recordSeconds = 0;

        if (visibility == View.VISIBLE) {
            preview.setVisibility(View.GONE);
        } else {
            preview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The choice comes back through onLiveTypeSelected.
     */
    private void showRecordAudioDialog() {
        new LiveTypeDialog(this, this).show();
    }

    /**
     * Makes the preview full width at the frame's aspect ratio, pins it to the top and gives the
     * rest of the screen to the comment panel. The frame width must be non-zero.
     */
    private void enterFullScreen() {
        int[] size = DensityUtils.getScreenSize(MainH9sV2Activity.this);

        int srcHeight = preview.getFrameHeight();
        int srcWidth = preview.getFrameWidth();

        // size[0] is used as the width. Example: width 1080 and a 640x360 frame give 1080*360/640
        // = 607 px; on a 2340 px high screen the panel then gets 1733 px.
        int displayHeight = (size[0] * srcHeight) / srcWidth;

        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams)
                preview.getLayoutParams();

        // Adds a top rule; exitFullScreen adds a centering rule to the same params object.
        previewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewParams.height = displayHeight;
        previewParams.topMargin = 0;

        preview.setLayoutParams(previewParams);

        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams)
                bottomPanel.getLayoutParams();
        panelParams.height = size[1] - displayHeight;
        panelParams.topMargin = displayHeight;

        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.setLayoutParams(panelParams);

        bottomBar.setBackground(this.getResources().getDrawable(2131231851));
        previewHint.setVisibility(View.GONE);

        // The live statistics layout hides while the comment panel shows.
        controlLayout.setVisibility(View.GONE);

        fullScreenMode = true;
    }

    /**
     * Shows a non-cancelable alert whose OK button only closes it. A previous alert in the shared
     * slot is dismissed first, and nothing shows once the activity is destroyed.
     */
    private void showBatteryWarning(Context context) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(2131689894);
        builder.setPositiveButton(2131689961, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        // A dialog shown on a destroyed activity would throw, so the show is skipped then.
        if (!((Activity) context).isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * Five idle seconds before the controls hide.
     */
    private void startIdleTimer() {
        idleTimer = new IdleTimerThread(5);
        idleTimer.start();
    }

    /**
     * Starts movie recording on the camera and returns whether it started; the callers go back to
     * mode 3 on false.
     */
    private boolean isRecordingAllowed() {
        return captureController.startMovieRecord();
    }

    /**
     * Only in mode 4: restarts the daemon timer that counts lapseSeconds up from lapseTime once a
     * second. Any other mode leaves the timer untouched.
     */
    private void startLapseTimer(int lapseTime) {
        if (currentMode == 4) {
            if (liveTimer != null) {
                liveTimer.cancel();
            }
            // Example: a seed of 12 sends 13 on the first tick, because the count is raised before
            // each send and the first run has no delay.
            lapseSeconds = lapseTime;
            liveTimer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    lapseSeconds += 1;
                    // MessageHandler's case 4 takes no action on this value.
                    messageHandler.obtainMessage(4, lapseSeconds, 0).sendToTarget();
                }
            };
            liveTimer.schedule(task, 0L, 1000L);
        }
    }

    /**
     * Shows a spinner, stops rendering and the stream, and finishes the screen. Because
     * openConnectOnDestroy is set, onDestroy then starts H9sAPConnectActivity.
     */
    private void startCaptureFlow() {
        resetToVideoMode();
        openConnectOnDestroy = true;
        progressDialog = new ProgressDialog(MainH9sV2Activity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(2131690475));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // This runs on the main thread, so the spinner appears only after these calls return.
        preview.stopRendering();
        stopMediaStream();
        DebugLog.close();
        sendUiMessage(1);
    }

    /**
     * Returns at once in live mode. Otherwise it asks for RECORD_AUDIO on API 23 and later when it
     * is not granted, or goes on to startCaptureFlow. The permission answer arrives in
     * onRequestPermissionsResult under request code 1.
     */
    private void checkAudioPermissionAndStart() {
        boolean live = liveMode;
        if (live) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO")
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the one onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.RECORD_AUDIO"}, 1);
            } else if (liveMode) {
                showRecordAudioDialog();
            } else {
                startCaptureFlow();
            }
        } else if (live) {
            showRecordAudioDialog();
        } else {
            startCaptureFlow();
        }
    }

    /**
     * Stops the camera's media stream with up to three attempts and returns the last result.
     */
    private boolean stopMediaStream() {
        boolean result = false;
        int count = 0;

        while (!result && count < 3) {
            DebugLog.write("[Normal] -- Main: ", "begin stop media stream");
            result = streamController.stopMediaStream();
            DebugLog.write("[Normal] -- Main: ", "end stop media stream =" + result);
            count++;
        }
        DebugLog.write("[Normal] -- Main: ", "end  stopMediaStream" + " ret = " + result);
        return result;
    }

    /**
     * Stops movie recording, then blocks the calling thread for one second before it returns the
     * stop result.
     */
    private boolean stopTimelapse() {
        boolean result = captureController.stopMovieRecord();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Still mode can be entered only from an idle mode (9, 3, 8, 7). Busy modes show a message
     * instead. A failed render stop returns with navigating set again.
     */
    private void switchToStillMode() {
        // A click arriving while another handler still holds navigating false is dropped.
        if (!navigating) {
            return;
        }
        navigating = false;

        // Only modes 9, 3, 8 and 7 may switch.
        if ((currentMode == 9) || (currentMode == 3) ||
                (currentMode == 8) || (currentMode == 7)) {
            // When rendering does not stop, the mode stays and the stream is left alone.
            if (!preview.stopRendering()) {
                navigating = true;
                return;
            }
            currentMode = 1;
            // The mode is set before the stream restarts, so refreshUi below draws the still
            // layout.
            stopMediaStream();
            switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            preview.startRendering();
            refreshUi();
            // Sound key 2 marks the switch. The onResume task must have loaded it.
            soundPool.play(soundIds.get(2).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
        } else if ((currentMode == 4) || (currentMode == 5)) {
            // The toast is created once and reused after that.
            if (warningToast == null) {
                warningToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                warningToast.setText(2131690473);
                warningToast.setDuration(Toast.LENGTH_SHORT);
            }
            warningToast.show();
        } else if (currentMode == 6) {
            if (errorToast == null) {
                errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(2131690470);
                errorToast.setDuration(Toast.LENGTH_SHORT);
            }
            errorToast.show();
        }
        navigating = true;
    }

    /**
     * Moves to mode 3 from modes 9, 1, 8 or 7 with the same stop-restart order as
     * switchToStillMode. Busy modes 2, 6 and 5 show a toast instead, and mode 4 gets no feedback.
     */
    private void switchToVideoMode() {
        if (!navigating) {
            return;
        }
        navigating = false;
        if ((currentMode == 9) || (currentMode == 1) ||
                (currentMode == 8) || (currentMode == 7)) {
            // When rendering does not stop, the switch is abandoned and navigation is re-armed.
            if (!preview.stopRendering()) {
                navigating = true;
                return;
            }
            currentMode = 3;
            stopMediaStream();
            switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            preview.startRendering();
            refreshUi();
            soundPool.play(soundIds.get(2).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
        } else if ((currentMode == 2) || (currentMode == 6)) {
            if (errorToast == null) {
                errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690470, Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(2131690470);
                errorToast.setDuration(Toast.LENGTH_SHORT);
            }
            errorToast.show();
        } else if (currentMode == 5) {
            if (errorToast == null) {
                errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(2131690470);
                errorToast.setDuration(Toast.LENGTH_SHORT);
            }
            errorToast.show();
        }
        navigating = true;
    }

    /**
     * Puts the preview back at full width, centred vertically, and hides the comment panel.
     * fullScreenMode tells the back key and the expand button which view to undo.
     */
    public void exitFullScreen() {
        int[] size = DensityUtils.getScreenSize(MainH9sV2Activity.this);

        int srcHeight = preview.getFrameHeight();
        int srcWidth = preview.getFrameWidth();

        int displayHeight = (size[0] * srcHeight) / srcWidth;

        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams)
                preview.getLayoutParams();

        previewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        previewParams.height = displayHeight;
        // Centres by margin. Example: 2340 px screen and a 607 px preview give a 866 px top
        // margin.
        previewParams.topMargin = (size[1] - displayHeight) / 2;

        preview.setLayoutParams(previewParams);

        bottomPanel.setVisibility(View.GONE);
        previewHint.setVisibility(View.VISIBLE);

        bottomBar.setBackground(this.getResources().getDrawable(2131230947));
        controlLayout.setVisibility(View.VISIBLE);

        fullScreenMode = false;
    }

    /**
     * True when the camera reports fewer than one remaining image, so zero and negative counts
     * both block capture.
     */
    public boolean isPhotoCaptureForbidden() {
        if (cameraSettings.getRemainImageCount() < 1) {
            DebugLog.write("[Normal] -- Main: ", "forbidePhotoCapture return true");
            return true;
        }
        DebugLog.write("[Normal] -- Main: ", "forbidePhotoCapture return false");
        return false;
    }

    /**
     * onCreate runs it on a background thread. It scans the codec list for the first encoder that
     * lists video/avc and logs its name.
     */
    void logH264Encoder() {
        int numCodecs = MediaCodecList.getCodecCount();

        MediaCodecInfo tempCodecInfo = null;
        for (int i = 0; i < numCodecs && tempCodecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            boolean found = false;
            // Stops scanning a codec's types at the first video/avc match.
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals("video/avc")) {
                    found = true;
                }
            }

            if (found) {
                tempCodecInfo = info;
            }
        }
        Log.d("MAINLOG", "Found " + tempCodecInfo.getName() + " supporting video/avc");
        tempCodecInfo.getCapabilitiesForType("video/avc");
    }

    /**
     * Handles Facebook Graph replies. Type 1 is a live-data poll and updates viewers, comments,
     * likes and reactions; type 2 is the reply to a posted comment and appends it locally. Any
     * exception while parsing ends processing of that reply without a message.
     */
    @Override
    public void onFacebookResponse(GraphResponse facebookResponse, int messageType) {
        try {
            // The stripped timestamps carry no offset, so the formatter is set to UTC before
            // parsing.
            dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
            // The next poll is queued before parsing, so a reply that throws still keeps polling
            // going while the stream is live.
            if (liveActive && messageType == 1) {
                // schedule the next poll of the live data
                Message message = messageHandler.obtainMessage();
                message.what = 257;
                messageHandler.sendMessageDelayed(message, refreshInterval);
            }
            JSONObject obect = facebookResponse.getJSONObject();
            if (messageType == 1) {
                if (obect.has("live_views")) {
                    viewersText.setText("" + obect.getInt("live_views"));
                    System.out.println(">>>live_views = " + obect.getInt("live_views"));
                }
                // Comments arrive under comments.data, each carrying created_time, message, id and
                // a from object.
                if (obect.has("comments") && obect.getJSONObject("comments").has("data")) {
                    JSONArray array = obect.getJSONObject("comments").getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Comment comment = new Comment();
                        String dateStr = object.getString("created_time");
                        // A value shaped yyyy-MM-ddTHH:mm:ss+0000 becomes yyyy-MM-dd HH:mm:ss,
                        // which matches dateFormat.
                        dateStr = dateStr.replace("T", " ");
                        dateStr = dateStr.replace("+0000", "");
                        Date date = DateUitls.parseStringToDate(dateFormat, dateStr);
                        // A comment whose date does not parse is skipped.
                        if (date != null) {
                            comment.setTime(date);
                            comment.setMessage(object.getString("message"));
                            // A comment posted by the logged-in account is labelled "Me".
                            if (AccessToken.getCurrentAccessToken().getUserId().equals(object.getJSONObject("from").getString("id"))) {
                                comment.setName("Me");
                            } else {
                                comment.setName(object.getJSONObject("from").getString("name"));
                            }
                            comment.setUserId(object.getJSONObject("from").getString("id"));
                            comment.setId(object.getString("id"));
                            // contains uses Comment.equals to skip comments kept from earlier
                            // polls.
                            if (!comments.contains(comment)) {
                                comments.add(comment);
                            }
                        }
                    }
                }
                Collections.sort(comments, dateComparator);
                // Only one entry is dropped per reply. Example: 300 kept with a total of 300; one
                // new comment makes 301, the oldest by sort order is removed and the total becomes
                // 301.
                if (comments.size() >= 301) {
                    comments.remove(0);
                    commentTotal++;
                } else {
                    commentTotal = comments.size();
                }
                System.out.println(">>>comments = " + commentTotal);
                commentAdapter.notifyDataSetChanged();
                commentCountText.setText("" + commentTotal);
                // The like count is the length of the data array in this reply; it is "0" when the
                // field is absent.
                if (obect.has("likes") && obect.getJSONObject("likes").has("data")) {
                    JSONArray array = obect.getJSONObject("likes").getJSONArray("data");
                    System.out.println("likes=" + array.toString());
                    likeCountText.setText("" + array.length());
                } else {
                    likeCountText.setText("0");
                }
                if (obect.has("reactions") && obect.getJSONObject("reactions").has("data")) {
                    JSONArray array = obect.getJSONObject("reactions").getJSONArray("data");
                    List<Reaction> preList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        String idReaction = array.getJSONObject(i).getString("id");
                        String typeReaction = array.getJSONObject(i).getString("type");
                        Reaction reaction = new Reaction();
                        reaction.setId(idReaction);
                        reaction.setType(typeReaction);
                        // Only reactions not seen before are kept and animated, so repeated polls
                        // do not replay old ones.
                        if (!reactions.contains(reaction)) {
                            reactions.add(reaction);
                            preList.add(reaction);
                        }
                    }
                    if (preList.size() > 0) {
                        showReactionAnimation(preList);
                    }
                }
                if (reactions.size() >= 301) {
                    reactions.remove(0);
                    reactionTotal++;
                } else {
                    reactionTotal = reactions.size();
                }
                System.out.println(">>>reactions = " + reactionTotal);
                // A non-empty video id reveals the comment input and send button, since
                // sendComment posts to currentVideoId.
                if (obect.has("video") && obect.getJSONObject("video").has("id")) {
                    if (!TextUtils.isEmpty(currentVideoId = obect.getJSONObject("video").getString("id"))) {
                        sendButton.setVisibility(View.VISIBLE);
                        messageInput.setVisibility(View.VISIBLE);
                    }
                }

            } else if (messageType == 2) {
                // The send button is re-enabled whether or not the reply carries an id.
                sendButton.setEnabled(true);
                if (obect.has("id")) {
                    // The input is cleared only further down, so it still holds the text that was
                    // sent.
                    String message = messageInput.getText().toString();
                    Comment comment = new Comment();
                    comment.setId(obect.getString("id"));
                    comment.setUserId(AccessToken.getCurrentAccessToken().getUserId());
                    comment.setName("Me");
                    comment.setTime(new Date());
                    comment.setMessage(message);
                    if (!comments.contains(comment)) {
                        comments.add(comment);
                    }
                    Collections.sort(comments, dateComparator);
                    if (comments.size() >= 301) {
                        comments.remove(0);
                        commentTotal++;
                    } else {
                        commentTotal = comments.size();
                    }
                    // Clears the input only after the comment is recorded.
                    messageInput.setText("");
                    System.out.println(">>>comments = " + commentTotal);
                    commentAdapter.notifyDataSetChanged();
                    commentCountText.setText("" + commentTotal);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 1 opens the YouTube live setup and 2 the Facebook one, both with request code 1 so the
     * result returns in onActivityResult. Any other value only hides the mode buttons.
     */
    @Override
    public void onLiveTypeSelected(int typeSelected) {
        if (typeSelected == 1) {
            currentMode = 9;
            Intent intent = new Intent(MainH9sV2Activity.this, CreateYouTuBeLiveActivity.class);
            intent.putExtra("fromWhere", "FROM_WHERE_H9S");
            startActivityForResult(intent, 1);
        } else if (typeSelected == 2) {
            currentMode = 9;
            hideModeButtonsIfShown();
            Intent intent = new Intent(MainH9sV2Activity.this, FacebookLiveActivity.class);
            intent.putExtra("fromWhere", "FROM_WHERE_H9S");
            startActivityForResult(intent, 1);
        } else {
            hideModeButtonsIfShown();
        }
    }

    /**
     * Shows the storage-full alert unless one was already shown since the flag was last cleared.
     * It uses the shared alertDialog slot and skips the show once the activity is destroyed.
     */
    public void showSdCardFullAlert() {
        DebugLog.write("[Normal] -- Main: ", "begin show sdCardIsFullAlert");
        if (sdCardAlertShown) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainH9sV2Activity.this);
        builder.setMessage(getString(2131689680));

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = builder.create();
        // The user may dismiss it with back, unlike the battery warning.
        alertDialog.setCancelable(true);
        if (!this.isDestroyed()) {
            alertDialog.show();
        }
        sdCardAlertShown = true;
        DebugLog.write("[Normal] -- Main: ", "end show sdCardIsFullAlert");
    }

    /**
     * Builds a separate cancelable alert on each call; it is not stored in alertDialog, so
     * repeated calls stack dialogs.
     */
    public void showSdCardNotReadyAlert(String message) {
        DebugLog.write("[Normal] -- Main: ", "begin show sdCardIsNotReadyAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainH9sV2Activity.this);
        builder.setMessage(message);

        builder.setPositiveButton(2131689961,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
        DebugLog.write("[Normal] -- Main: ", "end show sdCardIsNotReadyAlert");
    }

    /**
     * Maps the camera's battery level to an icon. Levels 1 to 32 also show the battery warning.
     * Example: 20 shows the warning and the same icon as 33 to 65, 100 has its own icon, and above
     * 100 a separate one.
     */
    public void updateBatteryIcon() {
        int batteryLevel = cameraSettings.getBatteryLevel();
        DebugLog.write("[Normal] -- Main: ", "current setBatteryLevelIcon= " + batteryLevel);
        if (batteryLevel <= 0) {
            batteryIcon.setImageResource(2131230925);
        } else if ((batteryLevel < 33) && (batteryLevel > 0)) {
            showBatteryWarning(MainH9sV2Activity.this);
            batteryIcon.setImageResource(2131230926);
        } else if ((batteryLevel >= 33) && (batteryLevel < 66)) {
            batteryIcon.setImageResource(2131230926);
        } else if ((batteryLevel >= 66) && (batteryLevel < 100)) {
            batteryIcon.setImageResource(2131230927);
        } else if (batteryLevel == 100) {
            batteryIcon.setImageResource(2131230928);
        } else if (batteryLevel > 100) {
            batteryIcon.setImageResource(2131230929);
        }
    }

    /**
     * In mode 2 a toast is shown and the screen stays. Otherwise a spinner is shown and exitTask
     * runs after one second to close the stream and link.
     */
    public void handleBackPress() {
        if (currentMode == 2) {
            if (zoomToast == null) {
                zoomToast = Toast.makeText(MainH9sV2Activity.this, 2131690474, Toast.LENGTH_SHORT);
            } else {
                zoomToast.setText(2131690474);
                zoomToast.setDuration(Toast.LENGTH_SHORT);
            }
            zoomToast.show();
        } else {
            progressDialog = new ProgressDialog(MainH9sV2Activity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(2131690475));
            progressDialog.setCancelable(false);
            progressDialog.show();
            exitTimer.schedule(exitTask, 1000L);
        }
    }

    /**
     * liveActive controls the publisher loop, the statistics polling and the updates to the
     * comment panel. Clearing it, as onDestroy does, stops all three.
     */
    void startLiveStream(final String url) {
        // Set before the publisher thread starts, so its loop runs.
        liveActive = true;
        currentMode = 9;
        liveTimeTask = new LiveTimerTask();
        livePreviewLabel.setVisibility(View.VISIBLE);
        // LiveTimerTask re-posts itself each second until onDestroy removes it.
        messageHandler.post(liveTimeTask);
        publishThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The publisher is built with the frame size the preview reports at this moment,
                // 30 frames per second and a cache of 50.
                LiveStreamPublisher publisher = new LiveStreamPublisher(url);
                publisher.setVideoProperties(preview.getFrameWidth(), preview.getFrameHeight(), 30);
                publisher.openMicrophone(true);
                publisher.setCacheSize(50);
                publisher.start();
                long startTime = 0L;
                while (liveActive) {
                    try {
                        // Frames are queued only when a frame exists and state() returns 3;
                        // otherwise the loop checks again.
                        if (preview.frame != null && preview.frame.length > 0 && 3 == publisher.state()) {
                            publisher.enqueueBitmapData(preview.frame, preview.getFrameWidth(), preview.getFrameHeight(), startTime, 5, 21);
                            // Timestamps advance 33 ms per frame, about 30 frames per second,
                            // matching the sleep.
                            startTime = startTime + 33;
                            Thread.sleep(33L);
                        }
                    } catch (InterruptedException e) {
                        publishThread.interrupt();
                    }
                }
                // Reached once liveActive turns false.
                publisher.stop();
            }
        });
        publishThread.start();
        // The YouTube path fetches the watch URL on a background thread, then, on the main thread,
        // schedules the first poll and reveals the live controls.
        if (livePlatform == 1) {
            chatAdapter = new LiveChatAdapter(this, chatMessages);
            commentList.setAdapter(chatAdapter);
            new Thread() {
                @Override
                public void run() {
                    shareUrl = SignInHelper.getWatchUrl();

                    hideHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check runs on the main thread, so a stream ended while the URL
                            // was loading does not start polling.
                            if (liveActive) {
                                Message message = messageHandler.obtainMessage();
                                message.what = 257;
                                messageHandler.sendMessageDelayed(message, refreshInterval);
                                loadingLayout.setVisibility(View.GONE);
                                controlLayout.setVisibility(View.VISIBLE);
                                sendButton.setVisibility(View.VISIBLE);
                                messageInput.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }.start();
        } else {
            // The Facebook path needs no URL fetch, so the first poll is scheduled at once; later
            // polls are queued by onFacebookResponse.
            commentAdapter = new MessageListAdapter(this, comments);
            commentList.setAdapter(commentAdapter);
            Message message = messageHandler.obtainMessage();
            message.what = 257;
            messageHandler.sendMessageDelayed(message, refreshInterval);
            loadingLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    // returning from the YouTube or Facebook live setup screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result carrying pushUrl counts; a cancelled setup leaves the screen as it is.
        if (data != null && data.hasExtra("pushUrl")) {
            pushUrl = data.getStringExtra("pushUrl");
            // Defaults are 864000 for the bit rate and 1 (YouTube) for the platform.
            bitRate = data.getIntExtra("bitRate", 864000);
            livePlatform = data.getIntExtra("livePlatform", 1);
            videoId = data.getStringExtra("videoId");
            currentMode = 9;
            // The 100 ms delay lets the activity finish resuming before the stream starts.
            if (!TextUtils.isEmpty(pushUrl)) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLiveStream(pushUrl);
                    }
                }, 100L);
            }
        }
    }

    /**
     * Offers the capture delay choices. The chosen index sets delaySeconds in milliseconds and the
     * label. Example: index 2 sets 5000 and shows "5s".
     */
    public void showSingleAlertDialog(View v) {
        final String[] options = new String[]{"OFF", "3s", "5s", "10s"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(2131689645);
        // The dialog opens on delayOptionIndex, so it shows the current choice.
        builder.setSingleChoiceItems(options, delayOptionIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delayOptionIndex = which;
                if (which == 0) {
                    delaySeconds = 0;
                    delayLabel.setText("OFF");
                } else if (which == 1) {
                    delaySeconds = 3000;
                    delayLabel.setText(delaySeconds / 1000 + "s");
                } else if (which == 2) {
                    delaySeconds = 5000;
                    delayLabel.setText(delaySeconds / 1000 + "s");
                } else {
                    delaySeconds = 10000;
                    delayLabel.setText(delaySeconds / 1000 + "s");
                }
                // Choosing an item closes the dialog straight away, without an OK button.
                singleChoiceDialog.dismiss();
            }
        });
        singleChoiceDialog = builder.create();
        singleChoiceDialog.show();
    }

    /**
     * Inverse of the dialog mapping, used after a restore. 3000, 5000 and 10000 map to 1, 2 and 3;
     * any other value maps to 0, "OFF".
     */
    private int delayIndexFor(int delay) {
        if (delay == 3000) {
            return 1;
        }
        if (delay == 5000) {
            return 2;
        }
        if (delay == 10000) {
            return 3;
        }
        return 0;
    }

    /**
     * Dispatches by view id to the mode buttons, the full-screen switch, the send button, the
     * share button and the mode toggle.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Left mode button.
            case 2131296401:
                onModeButtonClicked(2131296401);
                break;
            // Right mode button; it needs a ready SD card.
            case 2131296404:
                if (!cameraSettings.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                onModeButtonClicked(2131296404);
                break;
            // Tapping the comment count opens the full-screen comment view.
            case 2131296559:
                enterFullScreen();
                break;
            // Send button: empty text shows a toast; otherwise the button is disabled until the
            // platform replies.
            case 2131296863: {
                final String text = messageInput.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    sendButton.setEnabled(false);
                    if (1 == livePlatform) {
                        new Thread() {
                            @Override
                            public void run() {
                                // The network call runs off the main thread; the result is applied
                                // on it through messageHandler.
                                final LiveChatMessage liveChatMessage = SignInHelper.sendChatMessage(text);
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.setEnabled(true);
                                        messageInput.setText("");
                                        // Skips a message already in the list from a poll.
                                        if (!chatMessages.contains(liveChatMessage)) {
                                            chatMessages.add(liveChatMessage);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }.start();
                    } else {
                        // The Facebook reply comes back as type 2 in onFacebookResponse, which
                        // re-enables the button and clears the input.
                        FacebookLiveService.sendComment(currentVideoId, this, 2, text);
                    }
                } else {
                    Toast.makeText(MainH9sV2Activity.this, 2131689831, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Share button: sends the watch URL as plain text through the system chooser.
            case 2131297152: {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(2131689847) + shareUrl);
                startActivity(Intent.createChooser(shareIntent, getString(2131689848)));
                break;
            }
            // Mode toggle: needs a ready SD card, is refused while a handler is busy or a stream
            // is live, and otherwise shows or hides the mode buttons.
            case 2131297307:
                if (!cameraSettings.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                if (!navigating || liveActive) {
                    Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (modeButtonsShown) {
                    hideModeButtons();
                } else {
                    showModeButtons();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views, sets up handlers and camera state, and attaches every button listener. The
     * receiver for Wi-Fi signal changes is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.write("[Normal] -- Main: ", "start onCreate");
        Window window = getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 21 and later the layout draws under a transparent status bar.
        if (sdkInt >= 21) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        Intent fromIntent = getIntent();
        // Both hand-off flags start cleared, so onDestroy starts no other screen unless a live or
        // capture path sets one.
        openConnectOnDestroy = false;
        reconnectOnDestroy = false;
        // Keeps the false default when the extra is missing.
        if (fromIntent.hasExtra("mIsLiveMode")) {
            liveMode = fromIntent.getBooleanExtra("mIsLiveMode", false);
        }
        setContentView(2131493053);
        new Thread(new Runnable() {
            @Override
            public void run() {
                logH264Encoder();
            }
        }).start();
        previewReady = false;
        // Clears the stored video size string, so refreshUi uses the camera's size entry until
        // message 16392 stores one.
        GlobalApp.getInstance().serialNumber = "";
        // Created before initCameraState, which passes it to EventRegistry.
        messageHandler = new MessageHandler();
        // Non-daemon placeholder; the recording paths cancel it and replace it with daemon timers.
        timer = new Timer(false);
        preview = (Preview) findViewById(2131297075);
        previewContainer = (RelativeLayout) findViewById(2131297104);
        controlsLayout = (LinearLayout) findViewById(2131296755);
        controlsRow = (LinearLayout) findViewById(2131296848);
        overlayLayout = (RelativeLayout) findViewById(2131297267);

        // The idle hide applies only in landscape.
        if (!isPortrait(this)) {
            startIdleTimer();
        }

        // In landscape a tap on the preview container toggles the control rows and restarts the
        // idle clock; in portrait it toggles the options panel.
        previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideModeButtonsIfShown();
                if (!isPortrait(MainH9sV2Activity.this)) {
                    // idleTimer exists because onCreate started it in landscape.
                    idleTimer.resetIdleTimer();
                    boolean controlsVisible = controlsLayout.getVisibility() == View.VISIBLE;
                    if (!controlsVisible) {
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsRow.setVisibility(View.VISIBLE);
                        photoModeButton.setVisibility(View.VISIBLE);
                        toggleButton.setVisibility(View.VISIBLE);
                        flipButton.setVisibility(View.VISIBLE);
                        overlayLayout.setBackgroundResource(2131230947);
                        bottomBar.setVisibility(View.VISIBLE);
                        if (optionsEnabled) {
                            settingsPanel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        controlsLayout.setVisibility(View.GONE);
                        controlsRow.setVisibility(View.GONE);
                        // Only mode 4 also hides the side buttons and bottom bar.
                        if (currentMode == 4) {
                            photoModeButton.setVisibility(View.GONE);
                            toggleButton.setVisibility(View.GONE);
                            flipButton.setVisibility(View.GONE);
                            overlayLayout.setBackgroundResource(2131099852);
                            bottomBar.setVisibility(View.GONE);
                        }
                        settingsPanel.setVisibility(View.GONE);
                    }
                } else {
                    // The panel opens only when the camera offers options.
                    if (settingsPanel.getVisibility() == View.VISIBLE) {
                        settingsPanel.setVisibility(View.GONE);
                    } else if (optionsEnabled) {
                        settingsPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Created before the lookups so that the recording paths and onResume find it set.
        elapsedTimeTask = new ElapsedTimeTask();
        countdownText = (TextView) findViewById(2131297083);
        recordTimerText = (TextView) findViewById(2131296562);
        popupLayout = (RelativeLayout) findViewById(2131297147);
        popupListView = (ListView) findViewById(2131296855);
        flipButton = (ImageButton) findViewById(2131297137);
        photoModeButton = (ImageButton) findViewById(2131297039);
        shutterButton = (ImageButton) findViewById(2131296619);
        toggleButton = (ImageButton) findViewById(2131297307);
        toggleButton.setOnClickListener(this);
        timelapseButton = (Button) findViewById(2131297244);

        modeOptionsLayout = (RelativeLayout) findViewById(2131296571);
        optionsButton = (ImageView) findViewById(2131296572);
        resolutionButton = (Button) findViewById(2131297319);
        modeIcon = (ImageView) findViewById(2131297363);
        delayIcon = (ImageView) findViewById(2131296476);
        delayLabel = (TextView) findViewById(2131296575);
        modeLabel = (TextView) findViewById(2131297321);
        wifiIcon = (ImageView) findViewById(2131297381);
        batteryIcon = (ImageView) findViewById(2131296451);
        zoomBar = (ZoomBar) findViewById(2131297391);
        zoomLabel = (TextView) findViewById(2131297395);
        zoomInButton = (ImageButton) findViewById(2131297392);
        zoomOutButton = (ImageButton) findViewById(2131297394);
        settingsPanel = (RelativeLayout) findViewById(2131297393);

        modeBadge = (ImageView) findViewById(2131297252);
        shutterIconOverlay = (ImageView) findViewById(2131297176);
        statusIcon = (ImageView) findViewById(2131296509);
        liveTimerLabel = (TextView) findViewById(2131297091);
        expandButton = (ImageButton) findViewById(2131296547);
        bottomBar = (RelativeLayout) findViewById(2131296503);
        previewHint = (TextView) findViewById(2131296504);
        timerLabel = (TextView) findViewById(2131297005);
        modeButtonRight = (ImageButton) findViewById(2131296404);
        modeButtonRight.setOnClickListener(this);

        modeButtonLeft = (ImageButton) findViewById(2131296401);
        modeButtonLeft.setOnClickListener(this);

        livePreviewLabel = (TextView) findViewById(2131296870);

        shareButton = (Button) findViewById(2131297152);
        shareButton.setOnClickListener(this);

        loadingLayout = (RelativeLayout) findViewById(2131297199);
        controlLayout = (RelativeLayout) findViewById(2131297200);
        viewersText = (TextView) findViewById(2131296561);
        likeCountText = (TextView) findViewById(2131296560);
        commentCountText = (TextView) findViewById(2131296559);
        commentCountText.setOnClickListener(this);

        bottomPanel = (RelativeLayout) findViewById(2131296868);
        commentList = (ListView) findViewById(2131296867);
        // The list scrolls to the newest comment on every data change.
        commentList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        sendButton = (Button) findViewById(2131296863);
        sendButton.setOnClickListener(this);
        messageInput = (EditText) findViewById(2131296865);
        flowerView = (BezierFlowerView) findViewById(2131296864);
        // Runs after every view above is bound.
        initCameraState();

        // Opens the media browser from modes 1, 3, 7 and 8. The preview and stream are stopped and
        // camera events unregistered first, and onStart registers them again on return.
        photoModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideModeButtonsIfShown();
                if (!navigating) {
                    return;
                }
                navigating = false;
                DebugLog.write("[Normal] -- Main: ", "curMode =" + currentMode);
                // Set after the browser opens, so presses before the next resume are dropped.
                if (clickEnabled) {
                    return;
                }
                // The card is checked before any mode test.
                if (!cameraSettings.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689676));
                    navigating = true;
                    return;
                }
                if (currentMode == 1 ||
                        currentMode == 3 ||
                        currentMode == 7 ||
                        currentMode == 8) {

                    // Each failure leaves the screen in place with navigation re-armed.
                    if (!preview.stopRendering()) {
                        navigating = true;
                        return;
                    }
                    if (!stopMediaStream()) {
                        navigating = true;
                        return;
                    }
                    // Events stop reaching this screen while the browser uses the camera.
                    eventRegistry.unregister(17);
                    eventRegistry.unregister(36);
                    eventRegistry.unregister(35);
                    eventRegistry.unregister(82);
                    eventRegistry.unregister(34);
                    eventRegistry.unregister(1);
                    eventRegistry.unregister(33);
                    eventRegistry.unregister(74);
                    eventRegistry.unregister(81);
                    eventRegistry.unregister(65);
                    eventRegistry.unregisterStandard(20481);

                    Intent i = new Intent();
                    i.setClass(MainH9sV2Activity.this, PbMainActivity.class);
                    startActivity(i);
                    // Returns with navigating still false; onResume re-arms it.
                    clickEnabled = true;
                    return;
                } else if ((currentMode == 4) || (currentMode == 5)) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if ((currentMode == 2) || (currentMode == 6)) {
                    if (errorToast == null) {
                        errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        errorToast.setText(2131690470);
                        errorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    errorToast.show();
                }

                navigating = true;
            }
        });
        // Acts on the shutter according to currentMode: start or stop recording, take a photo
        // after the optional delay, or start or stop a time-lapse. Each path re-arms navigating on
        // its way out.
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 9 the press opens the live screen or goes through the audio check, and
                // then falls through to the mode checks below.
                if (currentMode == 9) {
                    if (liveMode) {
                        startActivity(new Intent(MainH9sV2Activity.this, MainForLiveH9xActivity.class));
                        finish();
                    } else {
                        checkAudioPermissionAndStart();
                    }
                }
                hideModeButtonsIfShown();
                if (!navigating) {
                    return;
                }
                navigating = false;
                // Presses less than a second apart are ignored.
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    navigating = true;
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Mode 3 starts recording after checking the card and the remaining record time.
                if (currentMode == 3) {
                    if (!cameraSettings.isSdCardReady()) {
                        showSdCardNotReadyAlert(getString(2131689663));
                        navigating = true;
                        return;
                    }
                    // Zero or less remaining time shows the storage-full alert; the flag is
                    // cleared first so it always shows.
                    if (cameraSettings.getRecordingRemainTime() <= 0) {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        navigating = true;
                        return;
                    }
                    // Mode 4 is set before recording starts; each failure path below puts back 3.
                    currentMode = 4;

                    // The timer sound plays once per start. The player is created in onResume's
                    // delayed runnable, so a press within the first 100 ms after resume would find
                    // it null.
                    cameraTimerPlayer.start();
                    cameraTimerPlayer.setVolume(1.0F, 1.0F);

                    // For 4K and 2.7K sizes the preview stream is shut down before the size is
                    // applied and recording starts. The preview view is hidden while only the
                    // timer label shows. Recording starts only if both the stream stop and the
                    // size change succeed; otherwise the mode returns to 3 and preview restarts.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            && (GlobalApp.getInstance().serialNumber.contains("3840x2160")
                            || GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        preview.stopRendering();
                        if (stopMediaStream() && cameraSettings.setVideoSize(GlobalApp.getInstance().serialNumber)) {
                            if (!isRecordingAllowed()) {
                                currentMode = 3;
                                navigating = true;
                                return;
                            }
                            recordTimerText.setVisibility(View.VISIBLE);
                            // Starts the seconds counter in recordTimerText.
                            messageHandler.post(elapsedTimeTask);
                            // Hides the preview and shows the timer label while the stream is off.
                            setPreviewVisibility(View.VISIBLE);

                            // Ticks every second from now, alternating arg1 so the shutter icon
                            // blinks.
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if (toggleFlag) {
                                        toggleFlag = false;
                                        sendTimerMessage(2, 1);
                                    } else {
                                        toggleFlag = true;
                                        sendTimerMessage(2, 0);
                                    }
                                }
                            };
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = new Timer(true);
                            // A fresh daemon timer, since a cancelled Timer cannot schedule again.
                            timer.schedule(task, 0L, 1000L);
                        } else {
                            currentMode = 3;
                            switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                            preview.startRendering();
                        }
                    } else {
                        if (!isRecordingAllowed()) {
                            currentMode = 3;
                            navigating = true;
                            return;
                        }
                        recordTimerText.setVisibility(View.VISIBLE);
                        messageHandler.post(elapsedTimeTask);
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (toggleFlag) {
                                    toggleFlag = false;
                                    sendTimerMessage(2, 1);
                                } else {
                                    toggleFlag = true;
                                    sendTimerMessage(2, 0);
                                }
                            }
                        };
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer(true);
                        timer.schedule(task, 0L, 1000L);
                    }
                } else if (currentMode == 4) {
                    cameraTimerPlayer.start();
                    cameraTimerPlayer.setVolume(1.0F, 1.0F);
                    if (!stopTimelapse()) {
                        navigating = true;
                        return;
                    }
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            && (GlobalApp.getInstance().serialNumber.contains("3840x2160")
                            || GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        // For 4K and 2.7K sizes the camera goes back to "1920x1080 30" so the
                        // preview can restart.
                        cameraSettings.setVideoSize("1920x1080 30");
                        switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                        setPreviewVisibility(View.GONE);
                        preview.startRendering();
                    }

                    if (timer != null) {
                        timer.cancel();
                    }
                    if (liveTimer != null) {
                        liveTimer.cancel();
                    }
                    // Resets the counters and shows the side buttons and bottom bar again.
                    recordSeconds = 0;
                    recordTimerText.setVisibility(View.GONE);
                    beginCount = 0;
                    messageHandler.removeCallbacks(elapsedTimeTask);
                    timerLabel.setText(TimeFormat.formatSeconds(recordSeconds));
                    liveTimerLabel.setVisibility(View.GONE);
                    photoModeButton.setVisibility(View.VISIBLE);
                    toggleButton.setVisibility(View.VISIBLE);
                    flipButton.setVisibility(View.VISIBLE);
                    overlayLayout.setBackgroundResource(2131230947);
                    bottomBar.setVisibility(View.VISIBLE);

                    modeLabel.setText(statusFormatter.getVideoStatusText());
                    shutterButton.setImageResource(2131231866);

                    // Back to mode 3 once everything is reset.
                    currentMode = 3;

                } else if (currentMode == 1) {
                    // Mode 1 takes a photo after checking the card and the remaining image count.
                    if (!cameraSettings.isSdCardReady()) {
                        showSdCardNotReadyAlert(getString(2131689663));
                        navigating = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden()) {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        navigating = true;
                        return;
                    }

                    // The options panel hides before the capture.
                    settingsPanel.setVisibility(View.GONE);
                    pendingModeSwitch = Boolean.FALSE;
                    if (pendingModeSwitch) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (!preview.stopRendering()) {
                                    return;
                                }
                                streamController.stopMediaStream();
                            }
                        };
                        Timer delayTimer = new Timer(true);
                        int delay = cameraSettings.getCaptureDelay();
                        if (delay >= 1000) {
                            delay -= 500;
                            delayTimer.schedule(task, delay);
                        } else {
                            preview.stopRendering();
                            streamController.stopMediaStream();
                        }
                    } else {
                        Log.d("CAPTURELOG", "before stop preview 2 ");
                        Log.d("CAPTURELOG", "preview.stop finish, before previewStream.stopMediaStream ");
                        Log.d("CAPTURELOG", "previewStream.stopMediaStream finish ");
                    }
                    // Mode 2 and this icon hold until message 4100 reports the capture done.
                    shutterButton.setImageResource(2131231867);
                    // Mode 2 stays set through the countdown, so other handlers treat the screen
                    // as busy.
                    currentMode = 2;
                    // Only delays above one second count down. Example: 5000 sends 5, and the
                    // handler shows 5 to 0 one second apart before the capture.
                    if (delaySeconds > 1000) {
                        // capture after a countdown shown in countdownText
                        countdownText.setVisibility(View.VISIBLE);
                        // The message is taken from hideHandler's pool, but sendMessage re-targets
                        // it to messageHandler, which handles case 331122.
                        Message msg = hideHandler.obtainMessage();
                        msg.what = 331122;
                        msg.obj = delaySeconds / 1000;
                        messageHandler.sendMessage(msg);
                    } else {
                        // No delay: capture now.
                        startShutterCountdown();
                    }
                } else if (currentMode == 8) {
                    if (!cameraSettings.isSdCardReady()) {
                        showSdCardNotReadyAlert(getString(2131689663));
                        navigating = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden()) {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        navigating = true;
                        return;
                    }

                    // A zero interval cannot start a run, so a toast explains and the mode stays.
                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (infoToast == null) {
                            infoToast = Toast.makeText(MainH9sV2Activity.this, 2131690530, Toast.LENGTH_SHORT);
                        }
                        infoToast.show();
                        navigating = true;
                        return;
                    }
                    shutterButton.setImageResource(2131231867);
                    // Mode 6 is set before the start call; a failed start puts back 8.
                    currentMode = 6;
                    settingsPanel.setVisibility(View.GONE);

                    if (!captureController.startTimeLapse()) {
                        currentMode = 8;
                        navigating = true;
                        return;
                    }
                } else if (currentMode == 6) {
                    if (!captureController.stopTimeLapse()) {
                        navigating = true;
                        return;
                    }
                    if (infoToast == null) {
                        infoToast = Toast.makeText(MainH9sV2Activity.this, 2131690531, Toast.LENGTH_SHORT);
                    } else {
                        infoToast.setText(2131690531);
                        infoToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    infoToast.show();
                    modeLabel.setText(statusFormatter.getPhotoStatusText());
                    shutterButton.setImageResource(2131231866);
                    currentMode = 8;
                } else if (currentMode == 7) {
                    if (!cameraSettings.isSdCardReady()) {
                        showSdCardNotReadyAlert(getString(2131689663));
                        navigating = true;
                        return;
                    }
                    if (isPhotoCaptureForbidden()) {
                        sdCardAlertShown = false;
                        showSdCardFullAlert();
                        navigating = true;
                        return;
                    }

                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (infoToast == null) {
                            infoToast = Toast.makeText(MainH9sV2Activity.this, 2131690530, Toast.LENGTH_SHORT);
                        } else {
                            infoToast.setText(2131690530);
                            infoToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        infoToast.show();
                        navigating = true;
                        return;
                    }
                    // Mode 5 is set before the start; a failed start puts back 7.
                    currentMode = 5;
                    cameraTimerPlayer.start();
                    cameraTimerPlayer.setVolume(1.0F, 1.0F);
                    if (!captureController.startTimeLapse()) {
                        currentMode = 7;
                        navigating = true;
                        return;
                    }

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (toggleFlag) {
                                toggleFlag = false;
                                sendTimerMessage(2, 1);
                            } else {
                                toggleFlag = true;
                                sendTimerMessage(2, 0);
                            }
                        }
                    };
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer(true);
                    timer.schedule(task, 0L, 1000L);
                } else if (currentMode == 5) {
                    cameraTimerPlayer.start();
                    cameraTimerPlayer.setVolume(1.0F, 1.0F);
                    if (!captureController.stopTimeLapse()) {
                        navigating = true;
                        return;
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    modeLabel.setText(statusFormatter.getVideoStatusText());
                    shutterButton.setImageResource(2131231866);
                    currentMode = 7;
                }
                // Reached by every path that does not return early.
                navigating = true;
            }
        });
        // Opens the mode popup that fits the current mode: kind 1 in mode 1, kind 2 in mode 3,
        // kind 3 in modes 8 and 7. Busy modes get a toast instead.
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideModeButtonsIfShown();
                if (!navigating) {
                    return;
                }
                navigating = false;
                if (currentMode == 4) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if (currentMode == 2) {
                    if (errorToast == null) {
                        errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        errorToast.setText(2131690470);
                        errorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    errorToast.show();
                } else if (currentMode == 1) {
                    // The popup reports its choices back through messageHandler.
                    popupMenu = new ModePopup(MainH9sV2Activity.this, popupListView, 1, messageHandler);
                    popupMenu.show();
                    popupLayout.setVisibility(View.VISIBLE);
                    popupLayout.requestFocus();
                    if (!isPortrait(MainH9sV2Activity.this)) {
                        bottomBar.setBackgroundResource(2131231723);
                    } else {
                        bottomBar.setBackgroundResource(2131230947);
                    }
                } else if (currentMode == 3) {
                    popupMenu = new ModePopup(MainH9sV2Activity.this, popupListView, 2, messageHandler);
                    popupMenu.show();
                    popupLayout.setVisibility(View.VISIBLE);
                    popupLayout.requestFocus();
                    if (!isPortrait(MainH9sV2Activity.this)) {
                        bottomBar.setBackgroundResource(2131231723);
                    } else {
                        bottomBar.setBackgroundResource(2131230947);
                    }
                } else if ((currentMode == 8) || (currentMode == 7)) {
                    popupMenu = new ModePopup(MainH9sV2Activity.this, popupListView, 3, messageHandler);
                    popupMenu.show();
                    popupLayout.setVisibility(View.VISIBLE);
                    popupLayout.requestFocus();
                } else if (currentMode == 5) {
                    if (errorToast == null) {
                        errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        errorToast.setText(2131690470);
                        errorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    errorToast.show();
                } else if (currentMode == 6) {
                    if (errorToast == null) {
                        errorToast = Toast.makeText(MainH9sV2Activity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        errorToast.setText(2131690470);
                        errorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    errorToast.show();
                }
                navigating = true;
            }
        });

        // From mode 3 or 1, switches to a time-lapse mode: CaptureModeManager mode 1 leads to mode
        // 8 with still preview, anything else becomes mode 2 and leads to mode 7 with video
        // preview.
        timelapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideModeButtonsIfShown();
                if (!navigating) {
                    return;
                }
                navigating = false;
                // Same stop-restart order as the other mode switches.
                if ((currentMode == 3) || (currentMode == 1)) {
                    if (!preview.stopRendering()) {
                        navigating = true;
                        return;
                    }
                    stopMediaStream();
                    if (CaptureModeManager.getInstance().getMode() == 1) {
                        currentMode = 8;
                        switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    } else {
                        // Stores mode 2, so later screens see the video time-lapse kind.
                        CaptureModeManager.getInstance().setMode(2);
                        currentMode = 7;
                        switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    }
                    preview.startRendering();
                    refreshUi();
                    soundPool.play(soundIds.get(2).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
                }
                // Checked after the switch; since a switch leaves mode 8 or 7, the toast shows
                // only when the press came in modes 4 or 2.
                if ((currentMode == 4) || (currentMode == 2)) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                }
                navigating = true;
            }
        });
        // Opens the size settings for the current mode: kind 4 for photo modes 1 and 8, kind 5 for
        // video modes 3 and 7. Busy modes get a toast.
        resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideModeButtonsIfShown();
                if (!navigating) {
                    return;
                }
                // Checked before navigating is cleared, so this return leaves navigation armed.
                if (!cameraSettings.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }

                navigating = false;
                // Photo sizes: rendering stops, but the stream stays open.
                if ((currentMode == 1) || (currentMode == 8)) {
                    if (popupMenu == null) {
                        popupMenu = new ModePopup(MainH9sV2Activity.this, messageHandler);
                    }
                    preview.stopRendering();
                    popupMenu.showSettings(4);
                } else if ((currentMode == 2) || (currentMode == 6)) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainH9sV2Activity.this, 2131690470, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690470);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if ((currentMode == 3) || (currentMode == 7)) {
                    if (popupMenu == null) {
                        popupMenu = new ModePopup(MainH9sV2Activity.this, messageHandler);
                    }
                    preview.stopRendering();
                    stopMediaStream();
                    popupMenu.showSettings(5);
                } else if ((currentMode == 4) || (currentMode == 5)) {
                    if (warningToast == null) {
                        warningToast = Toast.makeText(MainH9sV2Activity.this, 2131690473, Toast.LENGTH_SHORT);
                    } else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                }
                navigating = true;
            }
        });
        // Opens the capture delay dialog.
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideModeButtonsIfShown();
                showSingleAlertDialog(view);
            }
        });
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Dragging cancels the pending auto-hide of the panel.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!navigating) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                navigating = true;
            }

            // On release, ZoomTask starts from the stored zoomLevel with the bar, and a spinner
            // blocks input until message 8209 reports the result.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ZoomTask(messageHandler, zoomLevel, (ZoomBar) seekBar).start();
                zoomProgressDialog = new ProgressDialog(MainH9sV2Activity.this);
                zoomProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                zoomProgressDialog.setMessage(getString(2131689513));
                zoomProgressDialog.setCancelable(false);
                zoomProgressDialog.show();
            }
        });
        // Steps the zoom in unless the screen is capturing (modes 2 and 6). At the maximum it only
        // re-arms the auto-hide.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!navigating) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }
                if ((currentMode == 2) || (currentMode == 6)) {
                    if (zoomToast == null) {
                        zoomToast = Toast.makeText(MainH9sV2Activity.this, 2131690474, Toast.LENGTH_SHORT);
                    } else {
                        zoomToast.setText(2131690474);
                        zoomToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomToast.show();
                    navigating = true;
                    return;
                }

                if (zoomLevel >= cameraSettings.getMaxZoomRatio()) {
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelay);
                    navigating = true;
                    return;
                }
                // The level is read back from the camera rather than computed, so the bar and
                // label show the value actually set.
                captureController.zoomIn();
                if (cameraSettings != null) {
                    zoomLevel = cameraSettings.getCurrentZoomRatio();
                }
                zoomBar.setProgress(zoomLevel);
                // Example: 20 shows as "x2.0".
                zoomLabel.setText("x" + zoomLevel / 10.0F);
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelay);
                navigating = true;
            }
        });

        // Steps the zoom out, with the same rules as zoom-in but stopping at minZoomLevel.
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!navigating) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }

                if ((currentMode == 2) || (currentMode == 6)) {
                    if (zoomToast == null) {
                        zoomToast = Toast.makeText(MainH9sV2Activity.this, 2131690474, Toast.LENGTH_SHORT);
                    } else {
                        zoomToast.setText(2131690474);
                        zoomToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomToast.show();
                    navigating = true;
                    return;
                }
                // At the x1.0 floor no command is sent.
                if (zoomLevel <= minZoomLevel) {
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelay);
                    navigating = true;
                    return;
                }
                captureController.zoomOut();
                if (cameraSettings != null) {
                    zoomLevel = cameraSettings.getCurrentZoomRatio();
                }
                zoomBar.setProgress(zoomLevel);
                zoomLabel.setText("x" + zoomLevel / 10.0F);
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelay);
                navigating = true;
            }
        });
        // Shows the zoom panel on a preview tap unless the screen is capturing or the camera
        // reports zoom disabled, then schedules it to hide after five seconds.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!navigating) {
                    return;
                }
                if (zoomHideTimer != null) {
                    zoomHideTimer.cancel();
                }

                // Modes 2, 6 and 5, or a zoom-enabled state other than 1 when property 54791
                // exists, hide the panel and stop here.
                if ((currentMode == 2) || (currentMode == 6) || (currentMode == 5)
                        || (cameraSettings.hasProperty(54791) && 1 != cameraSettings.getZoomEnabledState())) {
                    settingsPanel.setVisibility(View.GONE);
                    navigating = true;
                    return;
                }
                // The panel needs both property 20502 and optionsEnabled.
                if (cameraSettings.hasProperty(20502) && optionsEnabled) {
                    settingsPanel.setVisibility(View.VISIBLE);
                }
                hideModeButtonsIfShown();
                zoomHideTimer = new Timer(true);
                zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelay);
                navigating = true;
            }
        });
        // Same order as the back key: close an open popup, else leave full screen, else start the
        // exit.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupLayout.getVisibility() == View.VISIBLE) {
                    bottomBar.setBackgroundResource(2131230947);
                    popupLayout.setVisibility(View.GONE);
                    popupLayout.clearFocus();
                    refreshUi();
                } else if (fullScreenMode) {
                    exitFullScreen();
                } else {
                    handleBackPress();
                }
            }
        });
        // Listens for Wi-Fi signal changes to update the signal icon.
        IntentFilter filter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
        wifiReceiver = new WifiSignalReceiver();
        // API 26 and later use the overload that takes receiver flags.
        if (sdkInt >= 26) {
            registerReceiver(wifiReceiver, filter, 2);
        } else {
            registerReceiver(wifiReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressHelper.dismiss();
        LogUtils.log("####life", "onDestroy");
        // Ends a live stream: its publisher loop and polls stop.
        liveActive = false;
        // Clears the recording counter along with the timers.
        beginCount = 0;
        // Removes the self-reposting runnables and any queued live poll, so none of them runs
        // after the activity is gone.
        messageHandler.removeCallbacks(elapsedTimeTask);
        messageHandler.removeCallbacks(liveTimeTask);
        messageHandler.removeMessages(257);
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (liveTimer != null) {
            liveTimer.cancel();
        }
        // Lets a queued CaptureTask finish without taking new ones.
        executor.shutdown();

        // Stops the stream thread and the MJPG stream before switching the camera to an H.264
        // stream in video preview mode at 640x360.
        preview.stopStreamThread();
        stopMediaStream();
        ICatchH264StreamParam param = new ICatchH264StreamParam(640, 360, 2 * 1000 * 1000, 30);
        streamController.startH264Stream(param, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
        // In live mode the camera link is also dropped here.
        if (liveMode) {
            CameraConnector.disconnect();
        }

        // The hand-off flags start the next screen after this one closes.
        if (openConnectOnDestroy) {
            Intent startIntent = new Intent(this, H9sAPConnectActivity.class);
            startActivity(startIntent);
        }
        if (reconnectOnDestroy) {
            Intent startIntent = new Intent(this, MainForLiveH9xActivity.class);
            startActivity(startIntent);
        }
    }

    /**
     * Home finishes the screen, back walks through popup, full screen and exit, and menu is
     * swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                LogUtils.print("####KeyEvent.KEYCODE_HOME");
                finish();
                return true;
            case KeyEvent.KEYCODE_BACK:
                DebugLog.write("[Normal] -- Main: ", "KEYCODE_BACK");
                // An open popup closes first and the screen is redrawn for the current mode.
                if (popupLayout.getVisibility() == View.VISIBLE) {
                    bottomBar.setBackgroundResource(2131230947);
                    popupLayout.setVisibility(View.GONE);
                    popupLayout.clearFocus();
                    refreshUi();
                } else if (fullScreenMode) {
                    exitFullScreen();
                } else {
                    handleBackPress();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Menu is consumed so it does nothing.
                return true;
            default:
                DebugLog.write("[Normal] -- Main: ", "default");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rendering stops while hidden; onStart and the mode handlers restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.log("####life", "onPause");
        preview.stopRendering();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the RECORD_AUDIO request from checkAudioPermissionAndStart. A
            // grant continues its flow, and a denial hides the mode buttons and shows a toast.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (liveMode) {
                        showRecordAudioDialog();
                    } else {
                        startCaptureFlow();
                    }
                } else {
                    hideModeButtonsIfShown();
                    Toast.makeText(this, 2131689823, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores mode, counters and the delay choice saved by onSaveInstanceState, unless a capture
     * cleared restoreAllowed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!restoreAllowed) {
            return;
        }
        // The keys match the ones onSaveInstanceState writes.
        currentMode = savedInstanceState.getInt("currentMode");
        lapseSeconds = savedInstanceState.getInt("lapseTime");
        delaySeconds = savedInstanceState.getInt("delaytime");
        // Keeps the dialog's checked item in step with the restored delay.
        delayOptionIndex = delayIndexFor(delaySeconds);
        beginCount = savedInstanceState.getInt("beginCountTime");
        // A restored mode 4 restarts the elapsed-time display.
        if (currentMode == 4) {
            recordTimerText.setVisibility(View.VISIBLE);
            messageHandler.post(elapsedTimeTask);
        }
        // When the camera is not recording, the preview restarts in the kind of mode that was
        // restored.
        if (!mediaStateChecker.isMovieRecording()) {
            if (currentMode == 3) {
                switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (currentMode == 1) {
                switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
            preview.startRendering();
            refreshUi();
        }
    }

    /**
     * Re-arms the click guards, then after 100 ms redraws the UI, rebuilds the timer player and
     * sound pool, reads the SSID and saves the recognition type, and syncs preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("####life", "onResume");
        clickEnabled = false;
        navigating = true;
        lastClickTime = 0L;
        // The 100 ms delay applies to all of this, so the sounds and timer player do not exist
        // during the first moments after a resume.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUi();
                if (elapsedTimeTask == null) {
                    elapsedTimeTask = new ElapsedTimeTask();
                }
                try {
                    // The asset descriptor gives offset and length so the player reads only that
                    // sound from the package.
                    AssetFileDescriptor sound = getAssets().openFd("camera_timer.WAV");
                    // Releases the previous player before it is replaced.
                    if (cameraTimerPlayer != null) {
                        cameraTimerPlayer.release();
                    }
                    cameraTimerPlayer = new MediaPlayer();
                    if (cameraTimerPlayer.isPlaying()) {
                        cameraTimerPlayer.reset();
                    }
                    cameraTimerPlayer.setLooping(false);
                    cameraTimerPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
                    cameraTimerPlayer.prepare();
                    sound.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (soundPool != null) {
                    soundPool.release();
                }
                // Up to 10 streams on the system stream. The pool is released and rebuilt on each
                // resume.
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
                soundIds.put(1, soundPool.load(MainH9sV2Activity.this, 2131623944, 1));
                soundIds.put(2, soundPool.load(MainH9sV2Activity.this, 2131623957, 1));

                // Hides the timelapse button for cameras without time-lapse mode.
                if (!cameraSettings.supportsMode(ICatchMode.ICH_MODE_TIMELAPSE)) {
                    timelapseButton.setVisibility(View.GONE);
                }
                cameraSession = new DeviceManager();
                String ssid = cameraSession.getSsid();
                // Strips the quotes Android puts around SSIDs. Example: "\"ABC\"" becomes ABC.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.replace("\"", "");
                }
                globalApp.setIpAddress(ssid);
                // Builds a folder path that ends in the SSID and a slash.
                globalApp.firmwareVersion = "/DCIM/WIT/EziCam/" + globalApp.getIpAddress() + "/";
                // Saves the matching rule's type as an int, or -1 when no rule matches the SSID.
                FilterInfo filterInfo = GlobalApp.getInstance().findMatchingRule(ssid);
                if (filterInfo != null) {
                    PreferencesUtils.saveValue(MainH9sV2Activity.this, "recognitionType", Integer.parseInt(filterInfo.getmType()));
                } else {
                    PreferencesUtils.saveValue(MainH9sV2Activity.this, "recognitionType", -1);
                }
                new PreferenceSync().sync();
                if (cameraSettings.hasProperty(55280) && cameraSettings.checkPropertyValue(1)) {
                    pendingModeSwitch = Boolean.TRUE;
                }
                // Warns on each resume while the card is not ready.
                if (!cameraSettings.isSdCardReady()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                }
            }
        }, 100L);
    }

    /**
     * Saves the mode, counters and delay that onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentMode", currentMode);
        outState.putInt("lapseTime", lapseSeconds);
        outState.putInt("delaytime", delaySeconds);
        outState.putInt("beginCountTime", beginCount);
    }

    /**
     * Re-arms the click guards, then asks the camera which capture is running so the screen
     * rejoins it. Otherwise it restarts the preview for the current mode, then starts rendering,
     * registers camera events and reads whether options exist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.log("####life", "onStart");
        globalApp.setAppContext(getApplicationContext());
        sdCardAlertShown = false;
        lastClickTime = 0L;
        navigating = true;
        clickEnabled = false;
        uiHandler = new CounterHandler();
        // A recording already running puts the screen in mode 4 with the blink timer and a lapse
        // counter seeded from the camera's recording time.
        if (mediaStateChecker.isMovieRecording()) {
            currentMode = 4;
            refreshUi();
            switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (toggleFlag) {
                        toggleFlag = false;
                        sendTimerMessage(2, 1);
                    } else {
                        toggleFlag = true;
                        sendTimerMessage(2, 0);
                    }
                }
            };
            uiHandler = new CounterHandler();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer(true);
            timer.schedule(task, 0L, 1000L);
            startLapseTimer(cameraSettings.getRecordingTime());
        } else if (mediaStateChecker.isTimeLapseVideoOn()) {
            currentMode = 5;
            refreshUi();
            CaptureModeManager.getInstance().setMode(2);
            switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (toggleFlag) {
                        toggleFlag = false;
                        sendTimerMessage(2, 1);
                    } else {
                        toggleFlag = true;
                        sendTimerMessage(2, 0);
                    }
                }
            };
            uiHandler = new CounterHandler();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer(true);
            timer.schedule(task, 0L, 1000L);
        } else if (mediaStateChecker.isTimeLapseStillOn()) {
            CaptureModeManager.getInstance().setMode(1);
            switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            currentMode = 6;
            refreshUi();
        } else {
            if (currentMode == 3) {
                switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (currentMode == 7) {
                CaptureModeManager.getInstance().setMode(2);
                switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (currentMode == 8) {
                CaptureModeManager.getInstance().setMode(1);
                switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            } else if (currentMode == 1) {
                switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            }
        }
        preview.startRendering();
        // Registrations here pair with the unregistrations in the photo-button path, so returning
        // from the browser restores event delivery.
        eventRegistry.register(17);
        eventRegistry.register(36);
        eventRegistry.register(34);
        eventRegistry.register(33);
        eventRegistry.register(82);
        eventRegistry.register(35);
        eventRegistry.register(1);
        eventRegistry.register(74);
        eventRegistry.register(81);
        eventRegistry.registerStandard(20481);
        eventRegistry.register(66);
        // Read on every start, so refreshUi and the panel follow the connected camera.
        optionsEnabled = cameraSettings.hasProperty(20502);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.log("####life", "onStop");
    }

    /**
     * Adds one second and shows the total as "Live:" plus the formatted duration, then re-posts
     * itself.
     */
    class LiveTimerTask implements Runnable {
        @Override
        public void run() {
            liveSeconds += 1;
            livePreviewLabel.setText("Live:" + MediaUtils.formatDuration(liveSeconds));
            messageHandler.postDelayed(this, 1000L);
        }
    }

    /**
     * Adds one second to beginCount, shows it and re-posts itself a second later.
     */
    class ElapsedTimeTask implements Runnable {
        @Override
        public void run() {
            beginCount += 1;
            recordTimerText.setText(MediaUtils.formatDuration(beginCount));
            messageHandler.postDelayed(this, 1000L);
        }
    }

    /**
     * Daemon thread that sends a hide message after each idle period with no touches.
     */
    private class IdleTimerThread extends Thread {
        private long lastActivityMillis;
        private final long idleLimitMillis;

        /**
         * Seconds are turned into milliseconds: 5 gives 5000.
         */
        public IdleTimerThread(int idleLimitSeconds) {
            this.idleLimitMillis = idleLimitSeconds * 1000;
            this.setDaemon(true);
        }

        /**
         * Called on each touch of the preview container.
         */
        public synchronized void resetIdleTimer() {
            lastActivityMillis = System.currentTimeMillis();
        }

        @Override
        public void run() {
            lastActivityMillis = System.currentTimeMillis();
            // Checks once a second and sends one hide message for each idle period. The clock is
            // then reset, so hiding repeats every idle limit while there are no touches. The
            // thread ends once the activity is destroyed.
            while (!isDestroyed()) {
                // hide the controls once the screen has not been touched for the idle limit
                if (lastActivityMillis + idleLimitMillis < System.currentTimeMillis()) {
                    hideHandler.sendHideMessage();
                    lastActivityMillis = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls hideControls for what 1 only, and only while the activity is still reachable.
     */
    private static class HideControlsHandler extends Handler {
        private final int hideMessageWhat = 1;
        private WeakReference<MainH9sV2Activity> activityRef;

        public HideControlsHandler(MainH9sV2Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void sendHideMessage() {
            Log.d("MAINLOG", "send hide message");
            this.obtainMessage(hideMessageWhat).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            MainH9sV2Activity activity = activityRef.get();
            // A cleared reference means the activity is gone, so the message is dropped.
            if (activity != null && msg.what == hideMessageWhat) {
                activity.hideControls();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends message 3 on the main thread to hide the zoom panel.
     */
    private class ZoomHideTask extends TimerTask {
        @Override
        public void run() {
            sendUiMessage(3);
        }
    }

    /**
     * Updates the signal icon from the current connection. The constructor runs it once so the
     * icon is right before any broadcast.
     */
    private class WifiSignalReceiver extends BroadcastReceiver {
        /**
         * Field initializers run before the constructor body, so the manager is ready when
         * updateSignalIcon is first called.
         */
        private WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        @SuppressLint("WifiManagerLeak")
        public WifiSignalReceiver() {
            updateSignalIcon();
        }

        private void updateSignalIcon() {
            WifiInfo connection = mWifiManager.getConnectionInfo();
            // A null BSSID means no access point, and the icon is left as it is.
            if (connection.getBSSID() != null) {
                // Eight levels in pairs map to four icons. Example: level 5 picks the third icon.
                int strengthScale = WifiManager.calculateSignalLevel(connection.getRssi(), 8);
                DebugLog.write("Main", "SS: " + strengthScale);
                switch (strengthScale) {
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
        public void onReceive(Context context, Intent intent) {
            updateSignalIcon();
        }
    }

    /**
     * Each what 2 tick adds a second to timerLabel and, while recording in mode 4 or 5, switches
     * the shutter image by arg1.
     */
    private class CounterHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                recordSeconds++;
                timerLabel.setText(TimeFormat.formatSeconds(recordSeconds));
                if ((currentMode == 4) || (currentMode == 5)) {
                    if (msg.arg1 == 1) {
                        shutterButton.setImageResource(2131231866);
                    } else {
                        shutterButton.setImageResource(2131231867);
                    }
                }
            }
        }
    }

    /**
     * Main-thread dispatcher for the screen's own messages and camera events, keyed by what.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes the screen after any background shutdown, dismissing the spinner first.
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                    break;
                case 257:
                    // polls the live stream statistics and comments
                    if (livePlatform == 1) {
                        new Thread() {
                            @Override
                            public void run() {
                                VideoListResponse videoListResponse = SignInHelper.getVideoDetails();
                                // liveActive is checked again here, so a poll that completes after
                                // the stream ended does not touch the views.
                                if (liveActive && videoListResponse != null && videoListResponse.getItems() != null && !videoListResponse.getItems().isEmpty()) {
                                    List<Video> list = videoListResponse.getItems();
                                    // Only the first item is read, since the request is for a
                                    // single video.
                                    final VideoStatistics statistics = list.get(0).getStatistics();
                                    final VideoLiveStreamingDetails details = list.get(0).getLiveStreamingDetails();
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            likeCountText.setText("" + statistics.getLikeCount());
                                            if (details.getConcurrentViewers() != null) {
                                                viewersText.setText("" + details.getConcurrentViewers());
                                            } else {
                                                viewersText.setText("0");
                                            }
                                        }
                                    });
                                }
                                // Chat messages are fetched on this same thread after the
                                // statistics.
                                LiveChatMessageListResponse liveChatMessageListResponse = SignInHelper.getChatMessages(null);
                                // Polling stops once liveActive turns false, because the next poll
                                // is queued only inside this branch.
                                if (liveActive) {
                                    messageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (liveChatMessageListResponse != null && liveChatMessageListResponse.getItems() != null) {
                                                // The list from the response replaces the old one,
                                                // so messages sent locally last only until the next
                                                // poll.
                                                chatMessages.clear();
                                                chatMessages = liveChatMessageListResponse.getItems();
                                            }
                                            commentCountText.setText("" + chatMessages.size());
                                            chatAdapter.setData(chatMessages);
                                            Message message = messageHandler.obtainMessage();
                                            message.what = 257;
                                            messageHandler.sendMessageDelayed(message, refreshInterval);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        // The Facebook reply returns through onFacebookResponse with type 1, which
                        // queues the next poll.
                        FacebookLiveService.getLiveData(videoId, MainH9sV2Activity.this, 1);
                    }
                    break;
                // Redraws the delay icon; an icon id of 0 hides it.
                case 8197: {
                    int delayIconRes = statusFormatter.getCaptureDelayEntry().iconId;
                    if (delayIconRes == 0) {
                        delayIcon.setVisibility(View.GONE);
                    } else {
                        delayIcon.setImageResource(delayIconRes);
                        delayIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 8205:
                    break;
                // Stores the new video size string and shows its label. Example: "2704x1524 30"
                // shows "2.7K"; "3840x2160 30", an empty string or any size not in the 2.7K list
                // shows "4K".
                case 16392: {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            preview.startRendering();
                        }
                    }).start();
                    GlobalApp.getInstance().serialNumber = (String) msg.obj;
                    String resolution = GlobalApp.getInstance().serialNumber;
                    String resolutionText;
                    if (TextUtils.isEmpty(resolution)
                            || resolution.equals("3840x2160 10")
                            || resolution.equals("3840x2160 15")
                            || resolution.equals("3840x2160 30")
                            || resolution.equals("3840x2160 25")
                            || (!resolution.equals("2704x1524 15")
                            && !resolution.equals("2704x1524 30")
                            && !resolution.equals("2704x1524 20"))) {
                        resolutionText = "4K";
                    } else {
                        resolutionText = "2.7K";
                    }
                    modeLabel.setText(statusFormatter.getVideoStatusText());
                    resolutionButton.setText(resolutionText);
                    Toast.makeText(MainH9sV2Activity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 331122: {
                    // capture countdown, one step per second
                    int count = (Integer) msg.obj;
                    countdownText.setText("" + count);
                    // Example: obj 3 shows 3, 2, 1 and 0 one second apart, and the capture starts
                    // on 0.
                    if (count > 0) {
                        Message newMsg = obtainMessage();
                        newMsg.what = 331122;
                        newMsg.obj = count - 1;
                        sendMessageDelayed(newMsg, 1000L);
                    } else {
                        countdownText.setVisibility(View.GONE);
                        startShutterCountdown();
                    }
                    break;
                }
                // Sent by ZoomHideTask after the idle delay.
                case 3:
                    settingsPanel.setVisibility(View.GONE);
                    break;
                // The lapse timer's per-second value needs no UI action.
                case 4:
                    break;
                // Starts the lapse count at 0; this takes effect only in mode 4.
                case 4107:
                    startLapseTimer(0);
                    break;
                case 4108:
                    System.out.println(">>>>>>>>>>GlobalApp.EVENT_MEDIA_STREAM_CLOSED");
                    break;
                case 8211:
                    if (cameraSettings.getRecordIndicatorState() == SharedIntValues.currentMode) {
                        shutterIconOverlay.setVisibility(View.GONE);
                    } else if (cameraSettings.getRecordIndicatorState() == SharedIntValues.defaultMode) {
                        int mode = currentMode;
                    }
                    break;
                case 8212:
                    if (cameraSettings.getStatusIndicatorState() == SharedIntDefaults.currentLevel) {
                        statusIcon.setVisibility(View.GONE);
                    } else {
                        cameraSettings.getStatusIndicatorState();
                        int defaultLevel = SharedIntDefaults.defaultLevel;
                    }
                    break;
                case 4097:
                    updateBatteryIcon();
                    break;
                // Storage-full feedback fits the mode: a toast while recording, the alert in video
                // modes, and the alert in photo modes only when no images remain.
                case 4098:
                    if ((currentMode == 4) || (currentMode == 5)) {
                        Toast.makeText(MainH9sV2Activity.this, 2131689659, Toast.LENGTH_SHORT).show();
                    } else if ((currentMode == 3) || (currentMode == 7)) {
                        showSdCardFullAlert();
                    } else if ((currentMode == 1) || (currentMode == 8)) {
                        if (isPhotoCaptureForbidden()) {
                            showSdCardFullAlert();
                        }
                    }
                    break;
                // Ends recording from the camera side in modes 4 and 5: stops the timers and
                // elapsed display, stops the recording and returns to mode 3.
                case 4099:
                    if ((currentMode != 4) && (currentMode != 5)) {
                        break;
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (liveTimer != null) {
                        liveTimer.cancel();
                    }
                    removeCallbacks(elapsedTimeTask);
                    beginCount = 0;
                    recordTimerText.setVisibility(View.GONE);
                    captureController.stopMovieRecord();
                    modeLabel.setText(statusFormatter.getVideoStatusText());
                    shutterButton.setImageResource(2131231866);
                    currentMode = 3;
                    break;
                // Finishes a still capture from mode 2 by restarting the still preview and
                // returning to mode 1; in mode 6 it marks one time-lapse shot done.
                case 4100:
                    DebugLog.write("[Normal] -- Main: ", "receive EVENT_CAPTURE_COMPLETED:curMode=" + currentMode);
                    if (currentMode == 2) {
                        switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                        preview.startRendering();
                        shutterButton.setEnabled(true);
                        shutterButton.setImageResource(2131231866);
                        modeLabel.setText(statusFormatter.getPhotoStatusText());
                        currentMode = 1;
                        CommonDialog.hideProgressDialog();
                        // Returns out of handleMessage instead of breaking; the result is the
                        // same.
                        return;
                    }
                    if (currentMode == 6) {
                        shutterButton.setEnabled(true);
                        shutterButton.setImageResource(2131231866);
                        modeLabel.setText(statusFormatter.getPhotoStatusText());
                        if (infoToast == null) {
                            infoToast = Toast.makeText(MainH9sV2Activity.this, 2131689559, Toast.LENGTH_SHORT);
                        } else {
                            infoToast.setText(2131689559);
                            infoToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        infoToast.show();
                    }
                    break;
                // Plays the capture sound and shows a toast only during a still time-lapse.
                case 4101:
                    DebugLog.write("[Normal] -- Main: ", "receive EVENT_CAPTURE_START:curMode=" + currentMode);
                    if (currentMode != 6) {
                        return;
                    }
                    soundPool.play(soundIds.get(1).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
                    if (infoToast == null) {
                        infoToast = Toast.makeText(MainH9sV2Activity.this, 2131689560, Toast.LENGTH_SHORT);
                    } else {
                        infoToast.setText(2131689560);
                        infoToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    infoToast.show();
                    break;
                // A new file in mode 6 restarts the lapse count.
                case 4102:
                    DebugLog.write("[Normal] -- Main: ", "EVENT_FILE_ADDED");
                    if (currentMode == 6) {
                        lapseSeconds = 0;
                    }
                    break;
                // Recording started from the camera side: mode 3 moves to 4 and 7 moves to 5, each
                // with the blink timer.
                case 4103:
                    if (currentMode == 3) {
                        currentMode = 4;
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (toggleFlag) {
                                    toggleFlag = false;
                                    sendTimerMessage(2, 1);
                                } else {
                                    toggleFlag = true;
                                    sendTimerMessage(2, 0);
                                }
                            }
                        };
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer(true);
                        timer.schedule(task, 0L, 1000L);
                        break;
                    }
                    if (currentMode == 7) {
                        currentMode = 5;
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (toggleFlag) {
                                    toggleFlag = false;
                                    sendTimerMessage(2, 1);
                                } else {
                                    toggleFlag = true;
                                    sendTimerMessage(2, 0);
                                }
                            }
                        };
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer(true);
                        timer.schedule(task, 0L, 1000L);
                    }
                    break;
                // Stops rendering on request; the null check covers a message arriving before the
                // preview is bound.
                case 4104:
                    if (preview != null) {
                        preview.stopRendering();
                    }
                    break;
                // A time-lapse stopped from the camera side sends mode 5 back to 7 and mode 6 back
                // to 8.
                case 4105:
                    DebugLog.write("[Normal] -- Main: ", "receive EVENT_TIME_LAPSE_STOP:curMode=" + currentMode);
                    if (currentMode == 5) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        captureController.stopTimeLapse();
                        modeLabel.setText(statusFormatter.getVideoStatusText());
                        shutterButton.setImageResource(2131231866);
                        currentMode = 7;
                        break;
                    }
                    if (currentMode == 6) {
                        captureController.stopTimeLapse();
                        modeLabel.setText(statusFormatter.getPhotoStatusText());
                        currentMode = 8;
                    }
                    break;
                // A new photo size: redraw the labels and restart rendering.
                case 8199:
                    modeLabel.setText(statusFormatter.getPhotoStatusText());
                    resolutionButton.setText(statusFormatter.getImageSizeEntry().label);
                    preview.startRendering();
                    Toast.makeText(MainH9sV2Activity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // A new video size: redraw the labels, restart the video preview stream, then
                // start rendering on a separate thread.
                case 8200:
                    modeLabel.setText(statusFormatter.getVideoStatusText());
                    resolutionButton.setText(statusFormatter.getVideoSizeEntry().label);
                    switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            preview.startRendering();
                        }
                    }).start();
                    Toast.makeText(MainH9sV2Activity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // A new capture delay: redraw the delay icon when the camera reports the property.
                case 8201:
                    DebugLog.write("[Normal] -- Main: ", "receive MESSAGE_UPDATE_UI_CAPTURE_DELAY");
                    if (cameraSettings.hasProperty(20504)) {
                        delayIcon.setImageResource(statusFormatter.getCaptureDelayEntry().iconId);
                    }
                    Toast.makeText(MainH9sV2Activity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // The popup chose the still time-lapse: mode 8 with a still preview, using the
                // usual stop-restart order.
                case 8207:
                    DebugLog.write("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE");
                    if (!preview.stopRendering()) {
                        return;
                    }
                    currentMode = 8;
                    stopMediaStream();
                    switchPreviewMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    preview.startRendering();
                    shutterButton.setImageResource(2131231866);
                    break;
                // The popup chose the video time-lapse: mode 7 with a video preview.
                case 8208:
                    DebugLog.write("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE");
                    if (!preview.stopRendering()) {
                        return;
                    }
                    currentMode = 7;
                    stopMediaStream();
                    switchPreviewMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    preview.startRendering();
                    shutterButton.setImageResource(2131231866);
                    break;
                // Zoom finished: arg1 carries the new level, and the auto-hide restarts.
                case 8209:
                    DebugLog.write("[Normal] -- Main: ", "receive MESSAGE_ZOOM_COMPLETED");
                    if (zoomProgressDialog != null) {
                        zoomProgressDialog.dismiss();
                    }
                    // Example: arg1 15 shows as "x1.5".
                    zoomLevel = msg.arg1;
                    zoomBar.setProgress(zoomLevel);
                    zoomLabel.setText("x" + zoomLevel / 10.0F);
                    if (zoomHideTimer != null) {
                        zoomHideTimer.cancel();
                    }
                    zoomHideTimer = new Timer(true);
                    zoomHideTimer.schedule(new ZoomHideTask(), zoomHideDelay);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
