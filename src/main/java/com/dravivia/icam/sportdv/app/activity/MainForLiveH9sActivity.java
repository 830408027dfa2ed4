package com.dravivia.icam.sportdv.app.activity;

import android.Manifest;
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
import android.widget.AbsListView;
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

import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.camera.CameraConnector;
import com.dravivia.icam.sportdv.app.camera.CameraWifiHelper;
import control.CommandSender;
import control.ModeState;
import com.dravivia.icam.sportdv.app.camera.control.PreviewStream;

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
import com.facebook.FacebookException;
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

import androidx.core.content.ContextCompat;

import app.state.SharedIntDefaults;
import app.state.SharedIntValues;

import control.CaptureTask;
import control.DeviceManager;
import control.ModePopup;
import control.ZoomTask;

import facebook.FacebookApi;
import facebook.FacebookLiveService;

import app.flow.CaptureModeManager;
import com.dravivia.icam.sportdv.app.common.DebugLog;
import app.flow.LogUtils;
import app.flow.PreferenceSync;
import app.flow.TimeFormat;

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

import app.youtube.SignInHelper;

/**
 * Also serves as the click listener for the two side mode buttons, the shutter, the send and share
 * buttons and the comment counter. It is the LiveTypeDialog listener that receives the chosen
 * platform, and the Graph callback target for the Facebook live path, where type 1 answers a
 * live-info poll and type 2 answers a posted comment.
 */
public class MainForLiveH9sActivity extends FragmentActivity implements View.OnClickListener,
        LiveTypeDialog.LiveTypeListener, FacebookLiveService.FacebookLiveListener {

    /**
     * Milliseconds after the last zoom or preview tap before ZoomResetTask posts message 3, which
     * hides menuPanel; each zoom action cancels and re-arms zoomTimer, so the delay counts from
     * the latest touch.
     */
    private static int ZOOM_RESET_DELAY = 5000;
    /**
     * Lowest zoom index and the zoom bar's minimum; indexes are shown divided by 10, so 10 reads
     * "x1.0" and is where zoom-out stops.
     */
    private static int MIN_ZOOM_INDEX = 10;

    private ImageView modeBadge;
    private TextView countdownText;
    private ImageView auxIcon;
    private TextView liveElapsedText;
    private TextView elapsedTimeText;
    private WifiSignalReceiver wifiReceiver;
    private CaptureTimerTask captureTimerTask;
    // camera UI state; 9 is the live streaming state
    private int currentMode;
    private LiveTimerTask liveTimerTask;
    private GlobalApp app;
    private DeviceManager streamSession;
    private Button shareButton;
    private MediaPlayer timerSound;
    /**
     * Seconds shown on the live clock; LiveTimerTask adds one per tick and stopLiveStream sets it
     * back to 0.
     */
    private int liveSeconds;
    private SoundPool soundPool;
    private RelativeLayout loadingLayout;
    private RelativeLayout liveControlsLayout;
    private ExecutorService executor;
    private TextView viewersText;
    /**
     * Future of the CaptureTask that startCapture submits to the single-thread executor.
     */
    private Future<Object> pendingTask;
    private TextView commentCountText;
    private MainHandler uiHandler;
    private TextView likeCountText;
    private Timer modeTimer;
    private ProgressDialog stopProgressDialog;
    private Handler messageHandler;
    private ProgressDialog zoomProgressDialog;
    private EventRegistry eventRegistry;
    private AlertDialog singleChoiceDialog;
    private AlertDialog alertDialog;
    /**
     * Latch for showSdCardFullAlert: while true the alert is not shown again; initCamera and
     * onStart clear it, and record presses clear it just before calling the alert so it reappears.
     */
    private boolean sdCardAlertShown;
    private String shareUrl;
    private Thread publishThread;
    private ImageButton leftModeButton;
    private ImageButton rightModeButton;
    private Preview previewView;
    private RelativeLayout touchOverlay;
    /**
     * Side mode button last pressed; switchModeButtons sets it and animateModeSwap trades its
     * picture and tag with the shutter's.
     */
    ImageButton activeModeButton;
    private RelativeLayout menuLayout;
    /**
     * Numeric tag of the pressed side button; 3, 4 and 6 trigger a mode change, and
     * animateModeSwap writes it onto the shutter as the shutter's new tag.
     */
    int selectedModeTag;
    private ModePopup popupMenu;
    private ListView menuList;
    private ImageButton recordButton;
    private ImageButton settingsButton;
    private ImageButton galleryButton;
    /**
     * Current zoom ratio in tenths, read back from CameraApi after each change; 25 is displayed as
     * "x2.5".
     */
    private int zoomIndex;
    private ImageButton shutterButton;
    private Timer zoomTimer;
    /**
     * Value shown as the comment count: the list size until the list reaches 301 entries, after
     * which each trimming update adds one to it instead.
     */
    private int commentCount;
    private Button timelapseButton;
    /**
     * Reaction count with the same rule as commentCount: the list size below 301, then one more
     * for each update that trims the list.
     */
    private int reactionCount;
    private RelativeLayout timerLayout;
    private Timer liveTimer;
    /**
     * Video id returned by the live setup activity; the Facebook poll in MainHandler case 257
     * passes it to requestLiveInfo.
     */
    private String videoId;
    private ImageView timerIcon;
    /**
     * Id read from the live-info response's video object; outgoing Facebook comments are posted
     * against it, and the comment box is revealed only once it is known.
     */
    private String facebookVideoId;
    private Button resolutionButton;
    private RelativeLayout bottomBar;
    private RelativeLayout chatLayout;
    private TextView modeLabel;
    private TextView hintText;
    private ListView chatList;
    private ImageView whiteBalanceIcon;
    private IdleWatchThread idleWatchThread;
    private ImageView delayIcon;
    private LinearLayout topControls;
    private MessageListAdapter facebookAdapter;
    private TextView timerValueText;
    private LinearLayout bottomControls;
    private LiveChatAdapter youtubeAdapter;
    private ImageView wifiIcon;
    private RelativeLayout overlayLayout;
    private Button sendButton;
    private ImageView batteryIcon;
    private ImageButton fullscreenButton;
    private EditText commentInput;
    private ZoomBar zoomBar;
    private TextView durationText;
    private BezierFlowerView reactionView;
    private TextView zoomText;
    private TextView liveTimeText;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private RelativeLayout menuPanel;
    private ImageView modeIcon;
    /**
     * Maps the keys 1 and 2 used by the play calls to SoundPool sample ids; onResume's delayed
     * setup refills it whenever it rebuilds the pool.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    /**
     * Flipped on every blink tick so that TimerHandler alternates the record icon between its two
     * images.
     */
    private boolean blinkState = false;
    /**
     * Milliseconds between live statistics and chat polls (message 257); also the window over
     * which one batch of reaction flowers is spread.
     */
    private int refreshDelayMs = 5000;
    /**
     * Set once the playback screen has been launched so further gallery presses do nothing;
     * onResume and onStart clear it.
     */
    protected boolean busy = false;
    private Toast warningToast = null;
    private Toast infoToast = null;
    private Toast zoomToast = null;
    private Toast errorToast = null;
    /**
     * Time of the last accepted record press, used for the 1000 ms debounce; set to 0 on start and
     * resume so the first press is always accepted.
     */
    private long lastClickTime = 0;
    /**
     * Re-entry guard: handlers that change camera state clear it on entry and set it back when
     * they are done, so a second tap while the first is still being processed returns early.
     */
    private boolean clickEnabled = true;
    public CameraApi cameraSettings = new CameraApi();
    private CameraWifiHelper recordingState = new CameraWifiHelper();
    private AppSession displayInfo = AppSession.getInstance();
    private ModeState modeState = new ModeState();
    private PreviewStream mediaStream = new PreviewStream();
    private Boolean useTimerDelay = Boolean.FALSE;
    /**
     * Seconds counter run by startLiveTimer during recording; it is saved in the instance state
     * and reset to 0 when a time-lapse file is added in mode 6.
     */
    private int lapseTime = 0;
    /**
     * Cleared by startCapture; once it is false, onRestoreInstanceState ignores the saved bundle.
     */
    private boolean restoreAllowed = true;
    /**
     * Self-timer delay in milliseconds chosen in showSingleAlertDialog: 0, 3000, 5000 or 10000.
     */
    private int delayTime = 0;
    /**
     * Position of delayTime in the self-timer dialog's list (0 to 3), kept so that the dialog
     * opens with the current choice checked.
     */
    private int delayIndex = 0;
    /**
     * True when the camera reports function 20502 (read in onStart); gates showing menuPanel on
     * taps and the zoom refresh in refreshUi.
     */
    private boolean showSideControls = false;
    /**
     * Read from the "mIsLiveMode" intent extra. After the audio permission check it chooses
     * between the live platform dialog and the connection screen, and it lets the record button
     * stop a running stream.
     */
    private boolean liveMode = false;
    /**
     * Seconds shown by CaptureTimerTask while recording; saved in the instance state as
     * "beginCountTime".
     */
    private int captureElapsedSeconds = 0;
    /**
     * Daemon timer that runs modeReadyTask once during exit, off the UI thread, so the disconnect
     * retries and their sleeps do not block the UI.
     */
    private Timer modeReadyTimer = new Timer(true);
    /**
     * Exit sequence: stop the preview and stream, retry the camera disconnect, release the debug
     * log, then post message 1 so that MainHandler dismisses the progress dialog and finishes the
     * activity.
     */
    private TimerTask modeReadyTask = new TimerTask() {
        @Override
        public void run() {
            previewView.stopPreview();
            stopMediaStream();
            boolean disconnected = false;
            // Up to 10 disconnect attempts with a 200 ms pause after each, so a camera that never
            // confirms holds the exit for about 2 s plus call time before the activity finishes
            // anyway.
            int retries = 10;
            while (!disconnected && retries > 0) {
                try {
                    disconnected = CameraConnector.disconnect();
                    retries--;
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt abandons the remaining attempts and goes straight on to
                    // finishing.
                    break;
                }
            }
            DebugLog.release();
            sendUiMessage(1);
        }
    };
    /**
     * Static handler that holds the activity weakly; background threads post UI runnables to it
     * and IdleWatchThread sends it the hide message.
     */
    private HideHandler hideHandler = new HideHandler(this);
    /**
     * Seconds shown on durationText; TimerHandler adds one on each blink tick, and it is reset
     * when recording stops or setPreviewVisibility switches views.
     */
    int recordSeconds = 0;
    /**
     * True from startLivePublish until stopLiveThread, stopLiveStream or onDestroy; the publish
     * loop, the poll re-arming and the background chat updates all check it.
     */
    private boolean liveRunning = false;
    private int bitRate = 1120000;
    /**
     * Live platform from the setup result: 1 takes the YouTube chat path through SignInHelper, and
     * any other value the Facebook path through FacebookLiveService.
     */
    private int livePlatform = 1;
    String pushUrl = "";
    /**
     * Whether the two side mode buttons are out; showModeButtons sets it and hideModeButtons
     * clears it.
     */
    private boolean modeMenuOpen = false;
    private List<LiveChatMessage> youtubeComments = new ArrayList<>();
    private List<Comment> facebookComments = new ArrayList<>();
    private List<Reaction> reactions = new ArrayList<>();
    /**
     * Parses comment times; onGraphResponse sets it to UTC and reshapes each timestamp before
     * parsing.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ComparatorDate dateComparator = new ComparatorDate();
    /**
     * True after layoutPortraitPreview has pinned the preview to the top with the chat below; back
     * and the fullscreen button then restore the layout through showBottomBar instead of exiting.
     */
    private boolean previewFullscreen = false;
    /**
     * Icon indexes waiting to be drawn as reaction flowers; a producer thread fills it while
     * UI-thread runnables take items from its head, which is why it is a synchronized list.
     */
    List<Integer> pendingReactionIcons = Collections.synchronizedList(new ArrayList<Integer>());

    /**
     * Animates a batch of new reactions. A background thread maps each reaction type to a flower
     * icon index, then posts one addFlower per step and sleeps between steps, so the batch spreads
     * over one poll interval; for example 4 reactions with refreshDelayMs 5000 are spaced 1250 ms
     * apart. The only caller passes non-empty lists, which keeps the divisor above zero.
     */
    private void showReactionFlowers(final List<Reaction> list) {
        new Thread() {
            @Override
            public void run() {
                int reactionSize = list.size();
                int delay = refreshDelayMs / reactionSize;
                // Starting a new batch drops any icons still queued from the previous one.
                pendingReactionIcons.clear();
                for (int i = 0; i < reactionSize; i++) {
                    // ANGRY, HAHA, LIKE, LOVE, SAD and WOW map to 0 to 5; any other type is
                    // skipped, so a batch made only of unknown types posts nothing and the loop
                    // below ends at once.
                    if (list.get(i).getType().equals("ANGRY"))
                        pendingReactionIcons.add(0);
                    else if (list.get(i).getType().equals("HAHA"))
                        pendingReactionIcons.add(1);
                    else if (list.get(i).getType().equals("LIKE"))
                        pendingReactionIcons.add(2);
                    else if (list.get(i).getType().equals("LOVE"))
                        pendingReactionIcons.add(3);
                    else if (list.get(i).getType().equals("SAD"))
                        pendingReactionIcons.add(4);
                    else if (list.get(i).getType().equals("WOW"))
                        pendingReactionIcons.add(5);
                }

                // Runs until the UI runnables have drained the list; it can post a few more
                // runnables than there are icons, and the emptiness check inside turns those extra
                // runnables into no-ops.
                while (pendingReactionIcons.size() > 0) {
                    try {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Locks the list so that the emptiness check and the removal
                                // happen together while the producer may still be clearing it.
                                synchronized (pendingReactionIcons) {
                                    if (!pendingReactionIcons.isEmpty()) {
                                        reactionView.addFlower(MainForLiveH9sActivity.this, pendingReactionIcons.remove(0));
                                    }
                                }
                            }
                        });
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Reopens the camera's media stream in the given preview mode. It releases the preview, tries
     * startMediaStream at 640x360 up to three times, waits 200 ms, and resumes the preview only if
     * one had been open. Returns whether the stream started; callers usually stop the stream
     * before calling it and start the preview after.
     */
    private boolean changeCameraMode(ICatchPreviewMode mode) {
        // Remembers whether a preview stream had been open, so that only that case is resumed.
        boolean prevStreamOpened = previewView.releasePreview();
        DebugLog.log("[Normal] -- Main: ", "changeCameraMode previewMode =" + mode);
        ICatchMJPGStreamParam param = new ICatchMJPGStreamParam(640, 360);
        boolean ret = false;
        // Stops at the first success; after three failures ret stays false and is returned.
        for (int i = 0; !ret && i < 3; ++i) {
            DebugLog.log("[Normal] -- Main: ", "begin start media stream");
            ret = mediaStream.startMediaStream(param, mode);
            DebugLog.log("[Normal] -- Main: ", "end  start media stream ret = " + ret);
        }
        // Short pause between starting the stream and resuming the preview.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (prevStreamOpened) {
            previewView.resumePreview();
        }
        DebugLog.log("[Normal] -- Main: ", "end  changeCameraMode ret = " + ret);
        return ret;
    }

    /**
     * Handles a tap on one side mode button: the left id selects leftModeButton, any other id the
     * right one, and that button's current tag chooses the action. Tag 3 switches to video preview
     * and 4 to still preview; 6 sets live mode 9 and starts the audio permission flow. Each of
     * these then hides the side buttons and flips the shutter; other tags do nothing.
     */
    private void switchModeButtons(int id) {
        if (id == 2131296401) {
            activeModeButton = leftModeButton;
        } else {
            activeModeButton = rightModeButton;
        }

        // The tag is a numeric string; because animateModeSwap trades tags with the shutter, the
        // same button can carry a different tag after each swap.
        int tag = Integer.parseInt((String) activeModeButton.getTag());
        selectedModeTag = tag;

        if (tag == 3) {
            hideModeButtons();
            startVideoCapture();
            animateModeSwap(currentMode);
        } else if (tag == 4) {
            hideModeButtons();
            startStillCapture();
            animateModeSwap(currentMode);
        } else if (tag == 6) {
            hideModeButtons();
            // Mode 9 is set before the permission check, which may open a dialog or leave the
            // screen.
            currentMode = 9;
            checkRecordPermission();
            animateModeSwap(currentMode);
        }
    }

    /**
     * Flips the shutter button about the right button's centre. Past the halfway point it
     * exchanges picture and tag between the shutter and activeModeButton, so the shutter now shows
     * the selected mode and the side button shows the mode just left.
     */
    private void animateModeSwap(int mode) {
        FlipAnimation rotation = new FlipAnimation(
                rightModeButton.getWidth() / 2f,
                rightModeButton.getHeight() / 2f,
                false
        );
        rotation.setFillAfter(true);

        // Both drawables and the shutter's tag are captured before the animation starts, so the
        // progress callback, which fires many times after 0.5, keeps writing the same swap instead
        // of swapping back and forth.
        Drawable ringSwapDrawable = shutterButton.getDrawable();

        Drawable targetDrawable = activeModeButton.getDrawable();
        Object ringTag = shutterButton.getTag();
        rotation.setListener(new FlipAnimation.ProgressListener() {
            @Override
            public void onProgress(float interpolatedTime) {
                if (interpolatedTime > 0.5f) {
                    activeModeButton.setImageDrawable(ringSwapDrawable);
                    shutterButton.setImageDrawable(targetDrawable);
                    activeModeButton.setTag(ringTag);
                    shutterButton.setTag("" + selectedModeTag);
                }
            }
        });

        shutterButton.startAnimation(rotation);
    }

    /**
     * Slides both side mode buttons back toward the shutter over 300 ms; when the animations end,
     * the buttons become invisible and unclickable. modeMenuOpen is cleared at once, before the
     * animations finish, so a tap during the slide already sees the menu as closed.
     */
    private void hideModeButtons() {
        AnimatorSet moveOutAndFadeAnimatorSetOut;
        ObjectAnimator animatorAlphaOut;
        ObjectAnimator animatorY2Out;

        moveOutAndFadeAnimatorSetOut = new AnimatorSet();
        animatorAlphaOut = ObjectAnimator.ofFloat(leftModeButton, "alpha", 1, 0.1f);
        // The left button travels from twice its width above rest and the right one from one
        // width, which reverses the moves in showModeButtons.
        animatorY2Out = ObjectAnimator.ofFloat(leftModeButton, "translationY", -leftModeButton.getWidth() * 2, 0);
        moveOutAndFadeAnimatorSetOut.play(animatorAlphaOut).with(animatorY2Out);
        moveOutAndFadeAnimatorSetOut.setDuration(300);
        moveOutAndFadeAnimatorSetOut.start();
        moveOutAndFadeAnimatorSetOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                leftModeButton.setVisibility(ImageButton.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        moveOutAndFadeAnimatorSetOut = new AnimatorSet();
        animatorAlphaOut = ObjectAnimator.ofFloat(rightModeButton, "alpha", 0.1f, 1);
        animatorY2Out = ObjectAnimator.ofFloat(rightModeButton, "translationY", -rightModeButton.getWidth(), 0);
        moveOutAndFadeAnimatorSetOut.play(animatorAlphaOut).with(animatorY2Out);
        moveOutAndFadeAnimatorSetOut.setDuration(300);
        moveOutAndFadeAnimatorSetOut.start();
        moveOutAndFadeAnimatorSetOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rightModeButton.setVisibility(ImageButton.INVISIBLE);
                leftModeButton.setVisibility(ImageButton.INVISIBLE);
                rightModeButton.setClickable(false);
                leftModeButton.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        modeMenuOpen = false;
    }

    /**
     * Closes the mode menu, sets live mode 9 and re-enables clicks before the shutter flip;
     * openApConnect calls it just before leaving the screen.
     */
    private void resetToVideoMode() {
        hideModeButtons();
        currentMode = 9;
        clickEnabled = true;
        animateModeSwap(9);
    }

    /**
     * Runs on the main thread when HideHandler receives message 1 from IdleWatchThread. It hides
     * the top and bottom control rows and the side panel; while recording (mode 4) it also hides
     * the gallery, shutter and settings buttons and the bottom bar.
     */
    private void hideControls() {
        Log.d("LEOLOG", "receive hide message.");
        if (topControls.getVisibility() == LinearLayout.VISIBLE) {
            Log.d("LEOLOG", "control button is visible, so hide it.");
            topControls.setVisibility(LinearLayout.GONE);
            bottomControls.setVisibility(LinearLayout.GONE);
            menuPanel.setVisibility(RelativeLayout.GONE);
        }
        if (currentMode == 4) {
            galleryButton.setVisibility(ImageButton.GONE);
            shutterButton.setVisibility(ImageButton.GONE);
            settingsButton.setVisibility(ImageButton.GONE);
            overlayLayout.setBackgroundResource(2131230948);
            bottomBar.setVisibility(RelativeLayout.GONE);
            menuPanel.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Closes the side mode buttons if they are open; many tap handlers call it first, so a tap
     * anywhere dismisses the menu.
     */
    private void cancelHideControls() {
        if (modeMenuOpen) {
            hideModeButtons();
        }
    }

    /**
     * Camera setup run once from onCreate, after every view is bound and uiHandler exists. It
     * registers the activity for exit, creates the capture executor and the recording-timer
     * handler, picks the start mode, sets up the zoom bar, and builds the event registry and
     * stream session. EventRegistry receives uiHandler, so calling this before the handler is
     * created would give the registry null.
     */
    private void initCamera() {
        sdCardAlertShown = false;

        ExitApp.getInstance().addActivity(this);
        // A single thread, so captures submitted by startCapture run one at a time in order.
        executor = Executors.newSingleThreadExecutor();
        messageHandler = new TimerHandler();
        app = GlobalApp.getInstance();
        app.setAppContext(getApplicationContext());
        app.setCurrentActivity(this);

        // Without video support the shutter is hidden and the screen starts in still mode 1;
        // otherwise it starts in video mode 3.
        if (!cameraSettings.isModeSupported(ICatchMode.ICH_MODE_VIDEO)) {
            shutterButton.setVisibility(ImageButton.GONE);
            currentMode = 1;
        } else {
            currentMode = 3;
        }

        menuPanel.setVisibility(View.GONE);

        // The zoom bar range runs from 10 to the camera's maximum ratio, both in tenths.
        zoomBar.setMinValue(MIN_ZOOM_INDEX);
        zoomBar.setMax(cameraSettings.getMaxZoomRatio());
        if (cameraSettings != null) zoomIndex = cameraSettings.getCurrentZoomRatio();
        zoomBar.setProgress(zoomIndex);

        eventRegistry = new EventRegistry(uiHandler);
        streamSession = new DeviceManager();
        streamSession.initialize();
        streamSession.configure();
        // The preview is wired to the stream session's handler only after the session has been
        // initialized and configured.
        previewView.setHandler(streamSession.previewHandler);

        CommandSender commandSender = new CommandSender();
        commandSender.send(132);

        GlobalApp.getInstance().setHasSdCard(false);
    }

    /**
     * Repaints the mode-dependent controls from currentMode and the functions the camera reports:
     * record and time-lapse button images, the self-timer row, mode label, resolution text,
     * white-balance and delay icons, and the mode icon. When side controls are on it first
     * re-reads the zoom ratio. Modes 2 and 9 match no branch, so in those modes only the zoom part
     * can change.
     */
    private void refreshUi() {
        if (showSideControls) {
            zoomBar.setMinValue(MIN_ZOOM_INDEX);
            zoomBar.setMax(cameraSettings.getMaxZoomRatio());
            if (cameraSettings != null) zoomIndex = cameraSettings.getCurrentZoomRatio();
            zoomBar.setProgress(zoomIndex);
            // The ratio is kept in tenths, so 15 is shown as "x1.5".
            if (cameraSettings != null) zoomText.setText("x" + (float) cameraSettings.getCurrentZoomRatio() / 10);
        }
        if (currentMode == 1) {
            recordButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231843);
            timerLayout.setVisibility(View.VISIBLE);
            timerValueText.setVisibility(View.VISIBLE);
            timerIcon.setVisibility(View.VISIBLE);
            // Self-timer label: 0 shows OFF and 5000 shows 5s.
            if (delayTime == 0)
                timerValueText.setText("OFF");
            else
                timerValueText.setText((delayTime / 1000) + "s");
            cameraSettings.hasFunction(20498);
            // The still mode label and size appear only when the camera reports function 20483;
            // the delay icon needs 20504 and the white-balance icon needs 20485.
            if (cameraSettings.hasFunction(20483)) {
                modeLabel.setText(displayInfo.getStillModeText());
                resolutionButton.setText(displayInfo.getStillSize().name);
            }
            if (cameraSettings.hasFunction(20504)) {
                int resId = displayInfo.getCaptureDelay().iconId;
                if (resId == 0) {
                    delayIcon.setVisibility(View.GONE);
                } else {
                    delayIcon.setVisibility(View.VISIBLE);
                    delayIcon.setImageResource(resId);
                }
            }
            if (cameraSettings.hasFunction(20485))
                whiteBalanceIcon.setImageResource(displayInfo.getWhiteBalance().iconId);
            modeIcon.setVisibility(ImageView.GONE);
            modeBadge.setVisibility(View.GONE);

        } else if (currentMode == 3 || currentMode == 4) {
            recordButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231843);
            timerLayout.setVisibility(View.GONE);
            timerValueText.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            modeLabel.setVisibility(View.VISIBLE);
            if (cameraSettings.hasFunction(54789)) {
                modeLabel.setText(displayInfo.getVideoModeText());
                // When a size string has been stored in serialNumber, the label comes from it: a
                // string containing 2704x1524 shows 2.7K and anything else shows 4K. With no
                // string stored, the camera's video size name is used.
                if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)) {
                    String LV = "4K";
                    if (GlobalApp.getInstance().serialNumber.contains("2704x1524")) {
                        LV = "2.7K";
                    } else if (GlobalApp.getInstance().serialNumber.contains("3840x2160")) {
                        LV = "4K";
                    }
                    resolutionButton.setText(LV);
                } else {
                    resolutionButton.setText(displayInfo.getVideoSize().name);
                }
            }
            if (cameraSettings.hasFunction(20485)) {
                whiteBalanceIcon.setImageResource(displayInfo.getWhiteBalance().iconId);
            }
            if (cameraSettings.hasFunction(54805)) {
                cameraSettings.getModeSetting();
                int defaultMode = SharedIntValues.defaultMode;
            }
            modeIcon.setVisibility(ImageView.GONE);
        } else if (currentMode == 7) {
            recordButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231844);
            timerLayout.setVisibility(View.GONE);
            timerValueText.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(54789)) {
                modeLabel.setText(displayInfo.getVideoModeText());
                resolutionButton.setText(displayInfo.getVideoSize().name);
            }
            if (cameraSettings.hasFunction(20485))
                whiteBalanceIcon.setImageResource(displayInfo.getWhiteBalance().iconId);
            modeIcon.setBackgroundResource(2131231131);
            modeIcon.setVisibility(View.VISIBLE);
            modeBadge.setVisibility(View.GONE);
            modeBadge.setVisibility(View.GONE);
        } else if (currentMode == 8) {
            recordButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231844);
            timerLayout.setVisibility(View.GONE);
            timerValueText.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(20483)) {
                modeLabel.setText(displayInfo.getStillModeText());
                resolutionButton.setText(displayInfo.getStillSize().name);
            }
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(20485))
                whiteBalanceIcon.setImageResource(displayInfo.getWhiteBalance().iconId);
            modeIcon.setBackgroundResource(2131231130);
            modeIcon.setVisibility(View.VISIBLE);
            modeBadge.setVisibility(View.GONE);
        } else if (currentMode == 6) {
            recordButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231844);
            timerLayout.setVisibility(View.GONE);
            timerValueText.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(20483)) {
                modeLabel.setText(displayInfo.getStillModeText());
                resolutionButton.setText(displayInfo.getStillSize().name);
            }
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(20485))
                whiteBalanceIcon.setImageResource(displayInfo.getWhiteBalance().iconId);
            modeIcon.setBackgroundResource(2131231130);
            modeIcon.setVisibility(View.VISIBLE);
            modeBadge.setVisibility(View.GONE);
        } else if (currentMode == 5) {
            recordButton.setImageResource(2131231866);
            timelapseButton.setBackgroundResource(2131231843);
            timerLayout.setVisibility(View.GONE);
            timerValueText.setVisibility(View.GONE);
            timerIcon.setVisibility(View.GONE);
            delayIcon.setVisibility(View.GONE);
            if (cameraSettings.hasFunction(54789)) {
                modeLabel.setText(displayInfo.getVideoModeText());
                resolutionButton.setText(displayInfo.getVideoSize().name);
            }
            if (cameraSettings.hasFunction(20485))
                whiteBalanceIcon.setImageResource(displayInfo.getWhiteBalance().iconId);
            modeIcon.setBackgroundResource(2131231131);
            modeIcon.setVisibility(View.VISIBLE);
            modeBadge.setVisibility(View.GONE);
        }
    }

    /**
     * True when the current configuration is portrait; callers read it at each tap, so a rotation
     * changes which branch they take.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Slides both side buttons out from behind the shutter over 300 ms, the left one up two widths
     * and the right one up one width, and makes them clickable straight away; hideModeButtons
     * reverses the move.
     */
    private void showModeButtons() {
        AnimatorSet moveInAndFadeAnimatorSetIn;
        ObjectAnimator animatorAlphaIn;
        ObjectAnimator animatorY2In;

        leftModeButton.setVisibility(ImageButton.VISIBLE);
        moveInAndFadeAnimatorSetIn = new AnimatorSet();
        animatorAlphaIn = ObjectAnimator.ofFloat(leftModeButton, "alpha", 0.1f, 1);
        animatorY2In = ObjectAnimator.ofFloat(leftModeButton, "translationY", 0, -leftModeButton.getWidth() * 2);
        moveInAndFadeAnimatorSetIn.play(animatorAlphaIn).with(animatorY2In);
        moveInAndFadeAnimatorSetIn.setDuration(300);
        moveInAndFadeAnimatorSetIn.start();

        rightModeButton.setVisibility(ImageButton.VISIBLE);
        moveInAndFadeAnimatorSetIn = new AnimatorSet();
        animatorAlphaIn = ObjectAnimator.ofFloat(rightModeButton, "alpha", 0.1f, 1);
        animatorY2In = ObjectAnimator.ofFloat(rightModeButton, "translationY", 0, -rightModeButton.getWidth());
        moveInAndFadeAnimatorSetIn.play(animatorAlphaIn).with(animatorY2In);
        moveInAndFadeAnimatorSetIn.setDuration(300);
        moveInAndFadeAnimatorSetIn.start();
        modeMenuOpen = true;

        rightModeButton.setClickable(true);
        leftModeButton.setClickable(true);
    }

    /**
     * Starts a still capture: shows a progress dialog, disables the record button, stops the
     * preview and stream, and submits a CaptureTask to the executor. MainHandler case 4100 in mode
     * 2 later reopens the still preview, re-enables the button and hides the dialog.
     */
    private void startCapture() {
        CommonDialog.showProgressDialog(this, getString(2131689657));
        recordButton.setEnabled(false);
        previewView.stopPreview();
        mediaStream.stopMediaStream();
        // From here on a restored instance state is ignored.
        restoreAllowed = false;
        // Runs on the UI thread, so this 500 ms pause blocks it between stopping the stream and
        // queuing the capture.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        pendingTask = executor.submit(new CaptureTask(this, uiHandler), null);
        // Plays sample 1 from soundIds; this needs onResume's delayed setup to have built
        // soundPool.
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
    }

    /**
     * Empties the chat lists for both platforms and the reaction list, refreshes whichever adapter
     * exists, and sets the like, viewer and comment labels to 0.
     */
    private void clearComments() {
        youtubeComments.clear();
        if (youtubeAdapter != null) {
            youtubeAdapter.notifyDataSetChanged();
        }
        facebookComments.clear();
        if (facebookAdapter != null) {
            facebookAdapter.notifyDataSetChanged();
        }
        reactions.clear();
        likeCountText.setText("0");
        viewersText.setText("0");
        commentCountText.setText("0");
    }

    /**
     * Posts an empty message with the given code to MainHandler; timer threads can call it because
     * the message is queued to the main looper.
     */
    private void sendUiMessage(int what) {
        uiHandler.obtainMessage(what).sendToTarget();
    }

    /**
     * Queues a message for TimerHandler; the blink tasks send code 2 with arg1 set to 1 or 0.
     */
    private void postTimerMessage(int what, int arg1) {
        messageHandler.obtainMessage(what, arg1, 0).sendToTarget();
    }

    /**
     * Switches between the preview and the duration text: VISIBLE shows durationText and hides the
     * preview, and any other value does the reverse. Both directions reset recordSeconds.
     */
    private void setPreviewVisibility(int visibility) {
        durationText.setVisibility(visibility);
        recordSeconds = 0;
        if (visibility == View.VISIBLE) {
            previewView.setVisibility(View.GONE);
        } else
            previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows LiveTypeDialog with this activity as its listener; the user's choice comes back in
     * onLiveTypeSelected.
     */
    private void showPermissionDialog() {
        LiveTypeDialog dialog = new LiveTypeDialog(this, this);
        dialog.show();
    }

    /**
     * Portrait chat layout: the preview is sized to the screen width at the frame's aspect ratio
     * and pinned to the top, and the chat area fills the rest. Example: a 1080x2340 screen and a
     * 1280x720 frame give 1080*720/1280 = 607 px of preview, and a 1733 px chat area starting 607
     * px down.
     */
    private void layoutPortraitPreview() {
        int[] DPI = DensityUtils.getScreenSize(this);

        int screenWidth = DPI[0];
        int screenHeight = DPI[1];
        int videoHeight = previewView.getFrameHeight();
        int videoWidth = previewView.getFrameWidth();
        int adjustedHeight = screenWidth * videoHeight / videoWidth;
        RelativeLayout.LayoutParams frameParam = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        frameParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameParam.height = adjustedHeight;
        frameParam.topMargin = 0;
        previewView.setLayoutParams(frameParam);

        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) chatLayout.getLayoutParams();
        chatParams.height = screenHeight - adjustedHeight;
        chatParams.topMargin = adjustedHeight;
        chatLayout.setVisibility(RelativeLayout.VISIBLE);
        chatLayout.setLayoutParams(chatParams);

        bottomBar.setBackground(getResources().getDrawable(2131231851));
        hintText.setVisibility(TextView.GONE);
        liveControlsLayout.setVisibility(View.GONE);
        // Marks the chat layout as active, so back and the fullscreen button restore the normal
        // layout through showBottomBar.
        previewFullscreen = true;
    }

    /**
     * Shows the low-battery dialog in place of any dialog held in alertDialog, a field it shares
     * with showSdCardFullAlert. The dialog cannot be dismissed with back, and it is not shown once
     * the activity is destroyed.
     */
    private void showLowBatteryAlert(Context context) {
        if (alertDialog != null) alertDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(2131689894);
        builder.setPositiveButton(2131689961, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        if (!((Activity) context).isDestroyed()) alertDialog.show();
    }

    /**
     * Starts IdleWatchThread with a 5 s idle timeout; onCreate calls this only in landscape.
     */
    private void startIdleWatchdog() {
        idleWatchThread = new IdleWatchThread(5);
        idleWatchThread.start();
    }

    /**
     * Asks the camera through CameraWifiHelper to start video capture and returns its result.
     */
    private boolean prepareLiveStream() {
        return recordingState.startVideoCapture();
    }

    /**
     * Per-second counter for recording. It works only in mode 4: it replaces any running
     * liveTimer, starts lapseTime at the given seconds, and posts the count to uiHandler as
     * message 4 every second. onStart sets mode 4 before calling it with the camera's recording
     * time, so the count resumes from where the camera is.
     */
    private void startLiveTimer(int seconds) {
        if (currentMode == 4) {
            if (liveTimer != null) liveTimer.cancel();
            lapseTime = seconds;
            liveTimer = new Timer(true);
            TimerTask recordTask = new TimerTask() {
                @Override
                public void run() {
                    lapseTime++;
                    uiHandler.obtainMessage(4, lapseTime, 0).sendToTarget();
                }
            };
            liveTimer.schedule(recordTask, 0, 1000);
        }
    }

    /**
     * Resets the mode menu, then opens H9sAPConnectActivity and finishes this screen.
     */
    private void openApConnect() {
        resetToVideoMode();
        startActivity(new Intent(this, H9sAPConnectActivity.class));
        this.finish();
    }

    /**
     * From API 23 it checks RECORD_AUDIO at runtime; if the permission is missing it requests it
     * with code 1 and onRequestPermissionsResult continues the flow. When the permission is
     * granted, or on older APIs where permissions come with installation, live mode shows the
     * platform dialog and other modes go to the connection screen.
     */
    private void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                if (liveMode) {
                    showPermissionDialog();
                } else {
                    openApConnect();
                }
            }
        } else {
            if (liveMode) {
                showPermissionDialog();
            } else {
                openApConnect();
            }
        }
    }

    /**
     * Ends a live broadcast: shows the loading layer, stops the publish thread and the live clock,
     * then ends the broadcast on the chosen platform. The YouTube path ends it on a background
     * thread and stops polling and clears the chat only if that call succeeds. The Facebook path
     * stops polling and clears at once, then ends the live video after refreshing the access
     * token. Any exception on the calling thread is printed and swallowed.
     */
    private void stopLiveStream() {
        try {
            loadingLayout.setVisibility(RelativeLayout.VISIBLE);
            liveControlsLayout.setVisibility(RelativeLayout.GONE);
            // Blocks until the publish thread has left its loop and stopped the publisher.
            stopLiveThread();
            shareButton.setVisibility(View.GONE);
            liveTimeText.setVisibility(View.GONE);
            liveTimeText.setText("Live:00:00:00");
            liveSeconds = 0;
            // Removing the self-reposting LiveTimerTask stops the live clock.
            uiHandler.removeCallbacks(liveTimerTask);
            liveRunning = false;
            if (livePlatform == 1) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // A network call, kept off the UI thread; the toast and cleanup go
                            // back through hideHandler.
                            SignInHelper.endBroadcast();
                            hideHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainForLiveH9sActivity.this, 2131689835, Toast.LENGTH_LONG).show();
                                    uiHandler.removeMessages(257);
                                    clearComments();
                                }
                            });
                        } catch (IOException e) {
                            hideHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainForLiveH9sActivity.this, 2131689834, Toast.LENGTH_LONG).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // Removes the pending poll message so no further live-info requests are made.
                uiHandler.removeMessages(257);
                clearComments();
                ProgressHelper.showMessage(this, getString(2131689836));
                // The live video id is read before the asynchronous token refresh, so the callback
                // uses the id of the stream being stopped.
                final String id = FacebookApi.getLiveVideoId();
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshFailed(FacebookException error) {
                        // When the refresh fails, only the progress message is dismissed; the live
                        // video is not ended from here.
                        ProgressHelper.dismiss();
                    }

                    @Override
                    public void OnTokenRefreshed(AccessToken newToken) {
                        hideHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressHelper.dismiss();
                                Toast.makeText(MainForLiveH9sActivity.this, 2131689835, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // endLive runs only when both a refreshed token and an id are available.
                        if (newToken != null && id != null) {
                            FacebookLiveService.endLive(newToken, id);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the media stream with up to three attempts, stopping at the first success, and returns
     * whether any attempt succeeded.
     */
    private boolean stopMediaStream() {
        boolean ret = false;
        for (int i = 0; !ret && i < 3; ++i) {
            DebugLog.log("[Normal] -- Main: ", "begin stop media stream");
            ret = mediaStream.stopMediaStream();
            DebugLog.log("[Normal] -- Main: ", "end stop media stream =" + ret);
        }
        DebugLog.log("[Normal] -- Main: ", "end  stopMediaStream ret = " + ret);
        return ret;
    }

    /**
     * Asks the camera to stop video capture, waits 1 s on the calling thread, and returns the
     * result of the stop.
     */
    private boolean waitForStreamStart() {
        boolean ret = recordingState.stopVideoCapture();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Switches to still preview (mode 1) from live, video or either time-lapse preview, behind the
     * clickEnabled guard; if the preview cannot be stopped, nothing changes. During recording or
     * time-lapse video (4, 5) and time-lapse stills (6) it only shows a toast, and in modes 1 and
     * 2 it does nothing.
     */
    private void startStillCapture() {
        if (!clickEnabled)
            return;
        clickEnabled = false;

        if (currentMode == 9 || currentMode == 3
                || currentMode == 8
                || currentMode == 7) {

            if (!previewView.stopPreview()) {
                clickEnabled = true;
                return;
            }
            // The mode is set before the stream is reopened and stays set even if changeCameraMode
            // reports failure.
            currentMode = 1;
            stopMediaStream();
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            previewView.startPreview();
            refreshUi();
            soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
        } else if (currentMode == 4 || currentMode == 5) {
            if (warningToast == null) warningToast = Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT);
            else {
                warningToast.setText(2131690473);
                warningToast.setDuration(Toast.LENGTH_SHORT);
            }
            warningToast.show();
        } else if (currentMode == 6) {
            if (infoToast == null) infoToast = Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT);
            else {
                infoToast.setText(2131690470);
                infoToast.setDuration(Toast.LENGTH_SHORT);
            }
            infoToast.show();
        }
        clickEnabled = true;
    }

    /**
     * Video counterpart of startStillCapture: from live, still or time-lapse preview it moves to
     * mode 3 with a video preview stream, while modes 2, 5 and 6 get a toast instead.
     */
    private void startVideoCapture() {
        if (!clickEnabled)
            return;
        clickEnabled = false;

        if (currentMode == 9
                || currentMode == 1
                || currentMode == 8
                || currentMode == 7) {
            if (!previewView.stopPreview()) {
                clickEnabled = true;
                return;
            }
            currentMode = 3;

            stopMediaStream();

            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            previewView.startPreview();
            refreshUi();
            soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
        } else if (currentMode == 2 || currentMode == 6) {
            if (infoToast == null) infoToast = Toast.makeText(this, 2131690470, Toast.LENGTH_SHORT);
            else {
                infoToast.setText(2131690470);
                infoToast.setDuration(Toast.LENGTH_SHORT);
            }
            infoToast.show();
        } else if (currentMode == 5) {
            if (infoToast == null) infoToast = Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT);
            else {
                infoToast.setText(2131690470);
                infoToast.setDuration(Toast.LENGTH_SHORT);
            }
            infoToast.show();
        }
        clickEnabled = true;
    }

    /**
     * Clears liveRunning so that the publish loop exits, interrupts the thread to wake it from its
     * 33 ms sleep, and joins it, so the caller continues only after publisher.stop() has run.
     * Needs publishThread to have been created by startLivePublish.
     */
    void stopLiveThread() {
        liveRunning = false;
        publishThread.interrupt();
        try {
            publishThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            publishThread.interrupt();
        }
    }

    /**
     * Restores the layout that layoutPortraitPreview replaced: the preview keeps its aspect-ratio
     * height and is centred, the chat is hidden, and the hint and live controls return. Example: a
     * screen height of 2340 with a 607 px preview gives a top margin of (2340-607)/2 = 866.
     */
    public void showBottomBar() {
        int[] DPI = DensityUtils.getScreenSize(this);
        int screenWidth = DPI[0];
        int screenHeight = DPI[1];
        int videoHeight = previewView.getFrameHeight();
        int videoWidth = previewView.getFrameWidth();
        int adjustedHeight = screenWidth * videoHeight / videoWidth;
        RelativeLayout.LayoutParams frameParam = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        frameParam.addRule(RelativeLayout.CENTER_VERTICAL);
        frameParam.height = adjustedHeight;
        frameParam.topMargin = (screenHeight - adjustedHeight) / 2;
        previewView.setLayoutParams(frameParam);
        chatLayout.setVisibility(RelativeLayout.GONE);
        hintText.setVisibility(RelativeLayout.VISIBLE);

        bottomBar.setBackground(getResources().getDrawable(2131230947));

        liveControlsLayout.setVisibility(View.VISIBLE);

        previewFullscreen = false;
    }

    /**
     * Handles Graph responses for the Facebook path. Type 1 is the live-info poll from MainHandler
     * case 257: it updates viewers, merges new comments and reactions, updates likes, and reveals
     * the comment box once the video id is known. Type 2 answers a comment posted from the send
     * button and adds that comment locally as "Me". Any exception while reading the JSON ends the
     * update without a message.
     */
    @Override
    public void onGraphResponse(GraphResponse response, int type) {
        try {
            // Comment times arrive in UTC, so the formatter is switched to UTC before parsing.
            dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
            // The next poll is scheduled before parsing, so the poll chain continues even if this
            // response throws; it stops once liveRunning is false.
            if (liveRunning && type == 1) {
                Message message = uiHandler.obtainMessage();
                message.what = 257;
                uiHandler.sendMessageDelayed(message, refreshDelayMs);
            }
            JSONObject json = response.getJSONObject();
            if (type == 1) {
                if (json.has("live_views")) {
                    viewersText.setText("" + json.getInt("live_views"));
                    System.out.println(">>>live_views = " + json.getInt("live_views"));
                }
                if (json.has("comments") && json.getJSONObject("comments").has("data")) {
                    JSONArray jaComments = json.getJSONObject("comments").getJSONArray("data");
                    for (int i = 0; i < jaComments.length(); i++) {
                        JSONObject jobjectComment = jaComments.getJSONObject(i);
                        Comment comment = new Comment();

                        String strCreateTime = jobjectComment.getString("created_time");
                        // The timestamp is reshaped to "yyyy-MM-dd HH:mm:ss" by turning T into a
                        // space and dropping the "+0000" offset; a comment whose time does not
                        // parse is skipped.
                        Date dteCreateTime = DateUitls.parseStringToDate(dateFormat, strCreateTime.replace("T", " ").replace("+0000", ""));

                        if (dteCreateTime != null) {
                            comment.setCreatedTime(dteCreateTime);
                            comment.setMessage(jobjectComment.getString("message"));
                            // The author id is compared with AccessToken.getCurrentAccessToken().getUserId(); a match is
                            // labelled "Me".
                            if (AccessToken.getCurrentAccessToken().getUserId().equals(jobjectComment.getJSONObject("from").getString("id"))) {
                                comment.setUserName("Me");
                            } else {
                                comment.setUserName(jobjectComment.getJSONObject("from").getString("name"));
                            }
                            comment.setUserId(jobjectComment.getJSONObject("from").getString("id"));
                            comment.setId(jobjectComment.getString("id"));
                            // Each poll returns comments already shown, so duplicates are filtered
                            // out as Comment.equals decides.
                            if (!facebookComments.contains(comment)) {
                                facebookComments.add(comment);
                            }
                        }
                    }
                }
                // Sorted with dateComparator before trimming, so the entry dropped is whichever
                // one sorts first.
                Collections.sort(facebookComments, dateComparator);
                // Cap rule: once the list has 301 or more entries, one entry is removed and
                // commentCount grows by one rather than being recomputed; below that size the
                // count is simply the list size.
                if (facebookComments.size() >= 301) {
                    facebookComments.remove(0);
                    commentCount++;
                } else
                    commentCount = facebookComments.size();
                System.out.println(">>>comments = " + commentCount);
                facebookAdapter.notifyDataSetChanged();
                commentCountText.setText("" + commentCount);

                // The like count is the length of the returned likes array; a response without
                // that array shows 0.
                if (json.has("likes") && json.getJSONObject("likes").has("data")) {
                    JSONArray jaLikes = json.getJSONObject("likes").getJSONArray("data");
                    System.out.println("likes=" + jaLikes.toString());
                    likeCountText.setText("" + (jaLikes.length()));
                } else {
                    likeCountText.setText("0");
                }

                if (json.has("reactions") && json.getJSONObject("reactions").has("data")) {
                    JSONArray jaReactions = json.getJSONObject("reactions").getJSONArray("data");
                    List<Reaction> list = new ArrayList<>();
                    for (int i = 0; i < jaReactions.length(); i++) {
                        String id = jaReactions.getJSONObject(i).getString("id");
                        String reactionType = jaReactions.getJSONObject(i).getString("type");
                        Reaction obj = new Reaction();
                        obj.setId(id);
                        obj.setType(reactionType);
                        // Only reactions not seen before join the flower batch, so repeated polls
                        // do not replay old ones.
                        if (!reactions.contains(obj)) {
                            reactions.add(obj);
                            list.add(obj);
                        }
                    }
                    if (list.size() > 0)
                        showReactionFlowers(list);
                }
                // Same 301-entry rule as for the comments.
                if (reactions.size() >= 301) {
                    reactions.remove(0);
                    reactionCount++;
                } else
                    reactionCount = reactions.size();
                System.out.println(">>>reactions = " + reactionCount);
                if (json.has("video") && json.getJSONObject("video").has("id")) {
                    facebookVideoId = json.getJSONObject("video").getString("id");
                    if (!TextUtils.isEmpty(facebookVideoId)) {
                        sendButton.setVisibility(View.VISIBLE);
                        commentInput.setVisibility(View.VISIBLE);
                    }
                }
            } else if (type == 2) {
                sendButton.setEnabled(true);
                if (json.has("id")) {
                    // The text is read from the input box, which still holds it because the box is
                    // cleared only further down.
                    String str = commentInput.getText().toString();
                    Comment comment = new Comment();
                    comment.setId(json.getString("id"));
                    comment.setUserId(AccessToken.getCurrentAccessToken().getUserId());
                    comment.setUserName("Me");
                    comment.setCreatedTime(new Date());
                    comment.setMessage(str);
                    if (!facebookComments.contains(comment)) {
                        facebookComments.add(comment);
                    }
                    Collections.sort(facebookComments, dateComparator);
                    if (facebookComments.size() >= 301) {
                        facebookComments.remove(0);
                        commentCount++;
                    } else
                        commentCount = facebookComments.size();
                    commentInput.setText("");
                    System.out.println(">>>comments = " + commentCount);
                    facebookAdapter.notifyDataSetChanged();
                    commentCountText.setText("" + commentCount);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when the camera reports fewer than one image remaining, which callers treat as storage
     * full for stills.
     */
    public boolean isPhotoCaptureForbidden() {
        if (cameraSettings.getRemainImageNum() < 1) {
            DebugLog.log("[Normal] -- Main: ", "forbidePhotoCapture return true");
            return true;
        } else {
            DebugLog.log("[Normal] -- Main: ", "forbidePhotoCapture return false");
            return false;
        }
    }

    /**
     * Looks for the first MediaCodec encoder that lists the "video/avc" type and logs its name;
     * onCreate runs it on a separate thread.
     */
    void checkAvcEncoder() {
        MediaCodecInfo targetInfo = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs && targetInfo == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder())
                continue;

            String[] types = codecInfo.getSupportedTypes();
            boolean support_avc = false;
            for (int j = 0; j < types.length && !support_avc; j++) {
                if (types[j].equals("video/avc"))
                    support_avc = true;
            }
            if (!support_avc)
                continue;

            targetInfo = codecInfo;
        }
        Log.d("LEOLOG", "Found " + targetInfo.getName() + " supporting " + "video/avc");
        targetInfo.getCapabilitiesForType("video/avc");
    }

    /**
     * LiveTypeDialog callback: 1 opens the YouTube live setup and 2 the Facebook live setup, each
     * started for a result with request code 1 and the "fromWhere" extra; any other choice only
     * closes the mode menu. The result arrives in onActivityResult.
     */
    @Override
    public void onLiveTypeSelected(int choice) {
        if (choice == 1) {
            currentMode = 9;
            Intent youtuBeIntent = new Intent(this, CreateYouTuBeLiveActivity.class);
            youtuBeIntent.putExtra("fromWhere", "FROM_WHERE_H9S");
            startActivityForResult(youtuBeIntent, 1);
        } else if (choice == 2) {
            currentMode = 9;
            cancelHideControls();
            Intent facebookLiveIntent = new Intent(this, FacebookLiveActivity.class);
            facebookLiveIntent.putExtra("fromWhere", "FROM_WHERE_H9S");
            startActivityForResult(facebookLiveIntent, 1);
        } else {
            cancelHideControls();
        }
    }

    /**
     * Shows the storage-full dialog once; later calls return early until sdCardAlertShown is
     * cleared, which callers that need the dialog again do just before calling. It replaces any
     * dialog in alertDialog and is not shown if the activity is destroyed.
     */
    public void showSdCardFullAlert() {
        DebugLog.log("[Normal] -- Main: ", "begin show sdCardIsFullAlert");
        if (sdCardAlertShown) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(2131689680));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (alertDialog != null) alertDialog.dismiss();
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        if (!isDestroyed()) alertDialog.show();
        sdCardAlertShown = true;
        DebugLog.log("[Normal] -- Main: ", "end show sdCardIsFullAlert");
    }

    /**
     * Shows a dismissable dialog with the given text; each call creates a new dialog, which is not
     * kept in alertDialog.
     */
    public void showSdCardNotReadyAlert(String title) {
        DebugLog.log("[Normal] -- Main: ", "begin show sdCardIsNotReadyAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton(2131689961, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        DebugLog.log("[Normal] -- Main: ", "end show sdCardIsNotReadyAlert");
    }

    /**
     * Maps the camera's battery level to an icon, with branches for 0 or less, 1 to 32 (which also
     * raises the low-battery alert), 33 to 65 (same icon, no alert), 66 to 99, exactly 100, and
     * above 100. For example, 50 takes the 33 to 65 branch without an alert.
     */
    public void updateBatteryIcon() {
        int level = cameraSettings.getBatteryLevel();
        DebugLog.log("[Normal] -- Main: ", "current setBatteryLevelIcon= " + level);
        if (level <= 0) {
            batteryIcon.setImageResource(2131230925);
        } else if (level < 33 && level > 0) {
            showLowBatteryAlert(this);
            batteryIcon.setImageResource(2131230926);
        } else if (level >= 33 && level < 66) {
            batteryIcon.setImageResource(2131230926);
        } else if (level >= 66 && level < 100) {
            batteryIcon.setImageResource(2131230927);
        } else if (level == 100) {
            batteryIcon.setImageResource(2131230928);
        } else if (level > 100) {
            batteryIcon.setImageResource(2131230929);
        }
    }

    /**
     * Exit path for back and the fullscreen button. During a still capture (mode 2) it only shows
     * a toast; otherwise it shows a spinner that cannot be cancelled and schedules modeReadyTask
     * for 1 s later, which disconnects the camera and finishes the activity.
     */
    public void showExitHint() {
        if (currentMode == 2) {
            if (zoomToast == null) zoomToast = Toast.makeText(this, 2131690474, Toast.LENGTH_SHORT);
            else {
                zoomToast.setText(2131690474);
                zoomToast.setDuration(Toast.LENGTH_SHORT);
            }
            zoomToast.show();
        } else {
            stopProgressDialog = new ProgressDialog(this);
            stopProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            stopProgressDialog.setMessage(getString(2131690475));
            stopProgressDialog.setCancelable(false);
            stopProgressDialog.show();
            modeReadyTimer.schedule(modeReadyTask, 1000);
        }
    }

    /**
     * Handles the live setup result from either platform. Request and result codes are not
     * checked; only whether data carries "pushUrl" matters. It stores the bit rate (864000 by
     * default), the platform (1 by default) and the video id, sets mode 9 and, if the URL is not
     * empty, starts publishing 100 ms later on the UI thread.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null && data.hasExtra("pushUrl")) {
            pushUrl = data.getStringExtra("pushUrl");
            bitRate = data.getIntExtra("bitRate", 864000);
            livePlatform = data.getIntExtra("livePlatform", 1);
            videoId = data.getStringExtra("videoId");
            currentMode = 9;
            if (!TextUtils.isEmpty(pushUrl))
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLivePublish(pushUrl);
                    }
                }, 100);
        }
    }

    /**
     * Dispatches clicks for the views that onCreate registered with this activity, matched by the
     * same ids used there.
     */
    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            // Left mode button; unlike the right one, it does not require an SD card.
            case 2131296401:
                switchModeButtons(2131296401);
                break;
            // Right mode button, refused with a dialog when no SD card is present.
            case 2131296404:
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                switchModeButtons(2131296404);
                break;
            // The comment counter switches to the portrait chat layout.
            case 2131296559:
                layoutPortraitPreview();
                break;
            // Send button: empty text shows a toast; otherwise the button stays disabled until the
            // platform's answer re-enables it.
            case 2131296863: {
                final String message = commentInput.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    sendButton.setEnabled(false);
                    // YouTube path: sendChatMessage is a network call, so it runs on a new thread
                    // and the list update is posted back to the UI thread.
                    if (1 == livePlatform) {
                        new Thread() {
                            @Override
                            public void run() {
                                LiveChatMessage newMessage = SignInHelper.sendChatMessage(message);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.setEnabled(true);
                                        commentInput.setText("");
                                        if (!youtubeComments.contains(newMessage)) {
                                            youtubeComments.add(newMessage);
                                            youtubeAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }.start();
                    } else {
                        // Facebook path: the answer arrives in onGraphResponse as type 2.
                        FacebookLiveService.postComment(facebookVideoId, this, 2, message);
                    }
                } else {
                    Toast.makeText(this, 2131689831, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Share button: opens a plain-text share sheet with a prefix string plus shareUrl,
            // which only the YouTube branch of startLivePublish sets.
            case 2131297152: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(2131689847) + shareUrl);
                startActivity(Intent.createChooser(intent, getString(2131689848)));
                break;
            }
            // Shutter: needs an SD card, then toggles the side mode buttons; while a click is
            // being handled or a stream is live, it only shows a toast.
            case 2131297307:
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                if (clickEnabled && !liveRunning) {
                    if (modeMenuOpen) {
                        hideModeButtons();
                    } else {
                        showModeButtons();
                    }
                } else {
                    Toast.makeText(this, 2131690473, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen: window flags, the live-mode flag, the layout, the handler, view binding
     * and listeners, then initCamera and the Wi-Fi receiver. uiHandler must exist before
     * initCamera and before any delayed post, and the views must be bound before initCamera uses
     * them.
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        DebugLog.log("[Normal] -- Main: ", "start onCreate");
        final Window window = getWindow();
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 21 the layout extends under a transparent status bar.
        if (sdkInt >= 21) {
            View view = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            view.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("mIsLiveMode")) {
            liveMode = intent.getBooleanExtra("mIsLiveMode", false);
        }

        setContentView(2131493053);
        // The AVC encoder probe runs on its own thread and only logs what it finds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAvcEncoder();
            }
        }).start();
        // Starts with no stored video size string, so refreshUi and the record button take their
        // default paths until message 16392 stores one.
        GlobalApp.getInstance().serialNumber = "";

        uiHandler = new MainHandler();
        // In live mode the left mode button is pressed in code after 500 ms; by then onCreate has
        // returned and leftModeButton, assigned further down, is bound.
        if (liveMode)
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchModeButtons(2131296401);
                }
            }, 500);
        // Non-daemon placeholder; each blink start cancels it and replaces it with a daemon timer.
        modeTimer = new Timer(false);

        previewView = (Preview) findViewById(2131297075);
        touchOverlay = (RelativeLayout) findViewById(2131297104);
        topControls = (LinearLayout) findViewById(2131296755);
        bottomControls = (LinearLayout) findViewById(2131296848);
        overlayLayout = (RelativeLayout) findViewById(2131297267);
        // The idle watchdog, and with it the automatic hiding of controls, exists only when the
        // screen starts in landscape.
        if (!isPortrait(this)) {
            startIdleWatchdog();
        }
        // A tap on the preview area closes the mode menu. In landscape it then restarts the idle
        // countdown and toggles the control rows; in portrait it toggles the side panel when side
        // controls are enabled.
        this.touchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelHideControls();
                if (!isPortrait(MainForLiveH9sActivity.this)) {
                    idleWatchThread.resetIdleTimer();
                    boolean controlsVisible = topControls.getVisibility() == LinearLayout.VISIBLE;
                    if (!controlsVisible) {
                        topControls.setVisibility(LinearLayout.VISIBLE);
                        bottomControls.setVisibility(LinearLayout.VISIBLE);
                        galleryButton.setVisibility(ImageButton.VISIBLE);
                        shutterButton.setVisibility(ImageButton.VISIBLE);
                        settingsButton.setVisibility(ImageButton.VISIBLE);
                        overlayLayout.setBackgroundResource(2131230947);
                        bottomBar.setVisibility(View.VISIBLE);
                        if (showSideControls)
                            menuPanel.setVisibility(View.VISIBLE);
                    } else {
                        topControls.setVisibility(LinearLayout.GONE);
                        bottomControls.setVisibility(LinearLayout.GONE);
                        // While recording the hide goes further, clearing the capture buttons and
                        // bottom bar as hideControls does, though with a different overlay
                        // background.
                        if (currentMode == 4) {
                            galleryButton.setVisibility(ImageButton.GONE);
                            shutterButton.setVisibility(ImageButton.GONE);
                            settingsButton.setVisibility(ImageButton.GONE);
                            overlayLayout.setBackgroundResource(2131099852);
                            bottomBar.setVisibility(View.GONE);
                        }
                        menuPanel.setVisibility(View.GONE);
                    }
                } else if (menuPanel.getVisibility() == RelativeLayout.VISIBLE) {
                    menuPanel.setVisibility(RelativeLayout.GONE);
                } else if (showSideControls) {
                    menuPanel.setVisibility(RelativeLayout.VISIBLE);
                }
            }
        });

        captureTimerTask = new CaptureTimerTask();
        countdownText = (TextView) findViewById(2131297083);
        elapsedTimeText = (TextView) findViewById(2131296562);
        menuLayout = (RelativeLayout) findViewById(2131297147);
        menuList = (ListView) findViewById(2131296855);
        settingsButton = (ImageButton) findViewById(2131297137);
        galleryButton = (ImageButton) findViewById(2131297039);
        recordButton = (ImageButton) findViewById(2131296619);
        shutterButton = (ImageButton) findViewById(2131297307);
        shutterButton.setOnClickListener(this);
        timelapseButton = (Button) findViewById(2131297244);
        timerLayout = (RelativeLayout) findViewById(2131296571);
        timerIcon = (ImageView) findViewById(2131296572);
        resolutionButton = (Button) findViewById(2131297319);
        whiteBalanceIcon = (ImageView) findViewById(2131297363);
        delayIcon = (ImageView) findViewById(2131296476);
        timerValueText = (TextView) findViewById(2131296575);
        modeLabel = (TextView) findViewById(2131297321);
        wifiIcon = (ImageView) findViewById(2131297381);
        batteryIcon = (ImageView) findViewById(2131296451);
        zoomBar = (ZoomBar) findViewById(2131297391);
        zoomText = (TextView) findViewById(2131297395);
        zoomInButton = (ImageButton) findViewById(2131297392);
        zoomOutButton = (ImageButton) findViewById(2131297394);
        menuPanel = (RelativeLayout) findViewById(2131297393);
        modeIcon = (ImageView) findViewById(2131297252);
        modeBadge = (ImageView) findViewById(2131297176);
        auxIcon = (ImageView) findViewById(2131296509);
        liveElapsedText = (TextView) findViewById(2131297091);
        fullscreenButton = (ImageButton) findViewById(2131296547);
        bottomBar = (RelativeLayout) findViewById(2131296503);
        hintText = (TextView) findViewById(2131296504);
        durationText = (TextView) findViewById(2131297005);
        rightModeButton = (ImageButton) findViewById(2131296404);
        rightModeButton.setOnClickListener(this);
        leftModeButton = (ImageButton) findViewById(2131296401);
        leftModeButton.setOnClickListener(this);
        liveTimeText = (TextView) findViewById(2131296870);
        shareButton = (Button) findViewById(2131297152);
        shareButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(2131297199);
        liveControlsLayout = (RelativeLayout) findViewById(2131297200);

        viewersText = (TextView) findViewById(2131296561);
        likeCountText = (TextView) findViewById(2131296560);
        commentCountText = (TextView) findViewById(2131296559);
        // The comment counter also works as the button that opens the portrait chat layout.
        commentCountText.setOnClickListener(this);

        chatLayout = (RelativeLayout) findViewById(2131296868);
        chatList = (ListView) findViewById(2131296867);
        // The chat list keeps scrolling to the newest message as items are added.
        chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        sendButton = (Button) findViewById(2131296863);
        sendButton.setOnClickListener(this);
        commentInput = (EditText) findViewById(2131296865);

        reactionView = (BezierFlowerView) findViewById(2131296864);

        // Needs every view above and uiHandler to be in place.
        initCamera();

        // opens the playback screen
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the mode menu before the click guard, so this runs even when the click is
                // then ignored.
                cancelHideControls();

                if (!clickEnabled) return;
                clickEnabled = false;
                DebugLog.log("[Normal] -- Main: ", "curMode =" + currentMode);
                // Once the playback screen has been launched, further presses are ignored until
                // onResume or onStart clears busy.
                if (busy)
                    return;
                if (cameraSettings.isSdCardExist()) {
                    // Only the preview modes can switch to playback; recording and time-lapse
                    // modes show toasts, and other modes just release the guard.
                    if (currentMode == 1
                            || currentMode == 3
                            || currentMode == 7
                            || currentMode == 8) {
                        if (!previewView.stopPreview()) {
                            clickEnabled = true;
                            return;
                        }
                        // The camera event listeners are removed only after the stream has
                        // stopped; onStart adds them back when this screen returns.
                        if (stopMediaStream()) {
                            eventRegistry.removeEventListener(17);
                            eventRegistry.removeEventListener(36);
                            eventRegistry.removeEventListener(35);
                            eventRegistry.removeEventListener(82);
                            eventRegistry.removeEventListener(34);
                            eventRegistry.removeEventListener(1);
                            eventRegistry.removeEventListener(33);
                            eventRegistry.removeEventListener(74);
                            eventRegistry.removeEventListener(81);
                            eventRegistry.removeEventListener(65);
                            eventRegistry.removePropertyListener(20481);
                            Intent intent = new Intent();
                            intent.setClass(MainForLiveH9sActivity.this, PbMainActivity.class);
                            startActivity(intent);
                            // clickEnabled stays false after a successful launch; onResume and
                            // onStart reset it when the user comes back.
                            busy = true;
                        } else {
                            clickEnabled = true;
                        }
                    } else if (currentMode == 4 || currentMode == 5) {
                        if (warningToast == null) warningToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690473, Toast.LENGTH_SHORT);
                        else {
                            warningToast.setText(2131690473);
                            warningToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        warningToast.show();
                        clickEnabled = true;
                    } else if (currentMode == 2 || currentMode == 6) {
                        if (infoToast == null) infoToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690470, Toast.LENGTH_SHORT);
                        else {
                            infoToast.setText(2131690470);
                            infoToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        infoToast.show();
                        clickEnabled = true;
                    } else {
                        clickEnabled = true;
                    }
                } else {
                    showSdCardNotReadyAlert(getString(2131689676));
                    clickEnabled = true;
                }
            }
        });
        this.recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In live mode 9 this press stops a running stream when liveMode is set, or
                // otherwise starts the permission and platform flow; the code below then only
                // applies the guards, since no later branch matches mode 9.
                if (currentMode == 9) {
                    if (liveRunning && liveMode) {
                        stopLiveStream();
                    } else
                        checkRecordPermission();
                }

                cancelHideControls();

                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;

                // Debounce: presses within 1000 ms of the last accepted one are dropped. Example:
                // a press accepted at 0 ms, another dropped at 600 ms, then one accepted at 1200
                // ms, because lastClickTime only moves when a press is accepted.
                long cTm = System.currentTimeMillis() - lastClickTime;
                if (cTm < 1000) {
                    clickEnabled = true;
                    return;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }

                // Mode 3 starts recording: with an SD card and recording time left, the mode
                // becomes 4 before the camera call and goes back to 3 if the start fails.
                if (currentMode == 3) {
                    if (cameraSettings.isSdCardExist()) {
                        if (cameraSettings.getRecordingRemainTime() <= 0) {
                            // Cleared so that showSdCardFullAlert shows even if it was shown
                            // before.
                            sdCardAlertShown = false;
                            showSdCardFullAlert();
                            clickEnabled = true;
                            return;
                        }
                    } else {
                        showSdCardNotReadyAlert(getString(2131689663));
                        clickEnabled = true;
                        return;
                    }
                    currentMode = 4;
                    timerSound.start();
                    timerSound.setVolume(1, 1);
                    // High-resolution path, taken when the stored size string names 3840x2160 or
                    // 2704x1524. The preview and stream are stopped, the camera is switched to
                    // that size, and the duration text replaces the preview while recording.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) &&
                            (GlobalApp.getInstance().serialNumber.contains("3840x2160") ||
                                    GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        previewView.stopPreview();
                        if (stopMediaStream()) {
                            // If the size cannot be set, the screen returns to mode 3 with a new
                            // video preview stream.
                            if (cameraSettings.setVideoSize(GlobalApp.getInstance().serialNumber)) {
                                if (!prepareLiveStream()) {
                                    currentMode = 3;
                                    clickEnabled = true;
                                    return;
                                }
                                elapsedTimeText.setVisibility(View.VISIBLE);
                                uiHandler.post(captureTimerTask);
                                // Hides the preview and shows the duration text; the stop branch
                                // reverses this.
                                setPreviewVisibility(View.VISIBLE);
                                // Blink task: each second it flips blinkState and sends code 2
                                // with arg1 set to 1 or 0, so TimerHandler counts one second and
                                // alternates the record icon.
                                TimerTask liveViewTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (blinkState) {
                                            blinkState = false;
                                            postTimerMessage(2, 1);
                                        } else {
                                            blinkState = true;
                                            postTimerMessage(2, 0);
                                        }
                                    }
                                };

                                // A cancelled java.util.Timer accepts no new tasks, so a new
                                // daemon timer replaces it each time.
                                if (modeTimer != null) modeTimer.cancel();
                                modeTimer = new Timer(true);
                                modeTimer.schedule(liveViewTask, 0, 1000);
                            } else {
                                currentMode = 3;
                                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                                previewView.startPreview();
                            }
                        } else {
                            currentMode = 3;
                            previewView.startPreview();
                        }
                    } else {
                        // Standard path: recording starts while the preview keeps running.
                        if (!prepareLiveStream()) {
                            currentMode = 3;
                            clickEnabled = true;
                            return;
                        }
                        elapsedTimeText.setVisibility(View.VISIBLE);
                        uiHandler.post(captureTimerTask);

                        TimerTask liveViewTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    postTimerMessage(2, 1);
                                } else {
                                    blinkState = true;
                                    postTimerMessage(2, 0);
                                }
                            }
                        };

                        if (modeTimer != null) modeTimer.cancel();
                        modeTimer = new Timer(true);
                        modeTimer.schedule(liveViewTask, 0, 1000);
                    }
                } else if (currentMode == 4) {
                    timerSound.start();
                    timerSound.setVolume(1, 1);
                    if (!waitForStreamStart()) {
                        clickEnabled = true;
                        return;
                    }

                    // After a high-resolution recording the camera is set back to "1920x1080 30",
                    // a video preview stream is reopened, and the preview replaces the duration
                    // text.
                    if (!TextUtils.isEmpty(GlobalApp.getInstance().serialNumber) &&
                            (GlobalApp.getInstance().serialNumber.contains("3840x2160") ||
                                    GlobalApp.getInstance().serialNumber.contains("2704x1524"))) {
                        cameraSettings.setVideoSize("1920x1080 30");
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                        setPreviewVisibility(View.GONE);
                        previewView.startPreview();
                    }
                    // Stops both the blink timer and the per-second timer and clears the elapsed
                    // displays before the controls return and the mode becomes 3.
                    if (modeTimer != null) modeTimer.cancel();
                    if (liveTimer != null) liveTimer.cancel();
                    recordSeconds = 0;
                    elapsedTimeText.setVisibility(View.GONE);

                    captureElapsedSeconds = 0;
                    uiHandler.removeCallbacks(captureTimerTask);
                    durationText.setText(TimeFormat.format(recordSeconds));
                    liveElapsedText.setVisibility(View.GONE);

                    galleryButton.setVisibility(ImageButton.VISIBLE);
                    shutterButton.setVisibility(ImageButton.VISIBLE);
                    settingsButton.setVisibility(ImageButton.VISIBLE);
                    overlayLayout.setBackgroundResource(2131230947);
                    bottomBar.setVisibility(View.VISIBLE);

                    modeLabel.setText(displayInfo.getVideoModeText());

                    recordButton.setImageResource(2131231866);
                    currentMode = 3;
                } else if (currentMode == 1) {
                    if (cameraSettings.isSdCardExist()) {
                        if (isPhotoCaptureForbidden()) {
                            sdCardAlertShown = false;
                            showSdCardFullAlert();
                            clickEnabled = true;
                            return;
                        }
                    } else {
                        showSdCardNotReadyAlert(getString(2131689663));
                        clickEnabled = true;
                        return;
                    }

                    menuPanel.setVisibility(RelativeLayout.GONE);

                    useTimerDelay = Boolean.FALSE;
                    if (useTimerDelay) {
                        TimerTask snapTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (!previewView.stopPreview())
                                    return;
                                mediaStream.stopMediaStream();
                            }
                        };
                        Timer snapTimer = new Timer(true);
                        int captureDelay = cameraSettings.getCaptureDelay();
                        if (captureDelay >= 1000) {
                            captureDelay = captureDelay - 500;
                            snapTimer.schedule(snapTask, captureDelay);
                        } else {
                            previewView.stopPreview();
                            mediaStream.stopMediaStream();
                        }
                    } else {
                        Log.d("tigertiger", "before stop preview 2 ");
                        Log.d("tigertiger", "preview.stop finish, before previewStream.stopMediaStream ");
                        Log.d("tigertiger", "previewStream.stopMediaStream finish ");
                    }

                    recordButton.setImageResource(2131231867);
                    currentMode = 2;
                    // Delays of 3000, 5000 or 10000 ms start a countdown in seconds, while a
                    // delayTime of 0 captures at once.
                    if (delayTime > 1000) {
                        countdownText.setVisibility(View.VISIBLE);
                        // Obtained from hideHandler but sent with uiHandler.sendMessage, which
                        // retargets the message to uiHandler, so MainHandler case 331122 runs the
                        // countdown. Example: 5000 ms sends 5, then 4 down to 0 one second apart,
                        // and captures at 0.
                        Message delayMsg = hideHandler.obtainMessage();
                        delayMsg.what = 331122;
                        delayMsg.obj = delayTime / 1000;
                        uiHandler.sendMessage(delayMsg);
                    } else {
                        startCapture();
                    }
                } else if (currentMode == 8) {
                    if (cameraSettings.isSdCardExist()) {
                        if (isPhotoCaptureForbidden()) {
                            sdCardAlertShown = false;
                            showSdCardFullAlert();
                            clickEnabled = true;
                            return;
                        }
                    } else {
                        showSdCardNotReadyAlert(getString(2131689663));
                        clickEnabled = true;
                        return;
                    }
                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (errorToast == null) errorToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690530, Toast.LENGTH_SHORT);
                        errorToast.show();
                        clickEnabled = true;
                        return;
                    }
                    recordButton.setImageResource(2131231867);
                    currentMode = 6;
                    menuPanel.setVisibility(RelativeLayout.GONE);
                    if (!recordingState.startTimeLapse()) {
                        currentMode = 8;
                        clickEnabled = true;
                        return;
                    }
                } else if (currentMode == 6) {
                    if (!recordingState.stopTimeLapse()) {
                        clickEnabled = true;
                        return;
                    }

                    if (errorToast == null) errorToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690531, Toast.LENGTH_SHORT);
                    else {
                        errorToast.setText(2131690531);
                        errorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    errorToast.show();
                    modeLabel.setText(displayInfo.getStillModeText());
                    recordButton.setImageResource(2131231866);
                    currentMode = 8;
                } else if (currentMode == 7) {
                    if (cameraSettings.isSdCardExist()) {
                        if (isPhotoCaptureForbidden()) {
                            sdCardAlertShown = false;
                            showSdCardFullAlert();
                            clickEnabled = true;
                            return;
                        }
                    } else {
                        showSdCardNotReadyAlert(getString(2131689663));
                        clickEnabled = true;
                        return;
                    }
                    if (cameraSettings.getTimeLapseInterval() == 0) {
                        if (errorToast == null) errorToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690530, Toast.LENGTH_SHORT);
                        else {
                            errorToast.setText(2131690530);
                            errorToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        errorToast.show();
                        clickEnabled = true;
                        return;
                    }

                    currentMode = 5;
                    timerSound.start();
                    timerSound.setVolume(1, 1);
                    if (!recordingState.startTimeLapse()) {
                        currentMode = 7;
                        clickEnabled = true;
                        return;
                    } else {
                        TimerTask videoTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    postTimerMessage(2, 1);
                                } else {
                                    blinkState = true;
                                    postTimerMessage(2, 0);
                                }
                            }
                        };

                        if (modeTimer != null) modeTimer.cancel();
                        modeTimer = new Timer(true);
                        modeTimer.schedule(videoTask, 0, 1000);
                    }
                } else if (currentMode == 5) {
                    timerSound.start();
                    timerSound.setVolume(1, 1);
                    if (!recordingState.stopTimeLapse()) {
                        clickEnabled = true;
                        return;
                    }
                    if (modeTimer != null) modeTimer.cancel();
                    modeLabel.setText(displayInfo.getVideoModeText());
                    recordButton.setImageResource(2131231866);
                    currentMode = 7;
                }
                // Reached only by branches that did not return early.
                clickEnabled = true;
            }
        });
        // opens the settings menu of the current mode
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                cancelHideControls();
                if (!clickEnabled)
                    return;
                clickEnabled = false;

                // While recording or capturing a still, only a toast appears; the preview modes
                // open ModePopup with menu type 1 for stills, 2 for video and 3 for either
                // time-lapse preview.
                if (currentMode == 4) {
                    if (warningToast == null) warningToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if (currentMode == 2) {
                    if (infoToast == null) infoToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    else {
                        infoToast.setText(2131690470);
                        infoToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    infoToast.show();
                } else if (currentMode == 1) {
                    popupMenu = new ModePopup(MainForLiveH9sActivity.this, menuList, 1, uiHandler);
                    popupMenu.show();

                    menuLayout.setVisibility(RelativeLayout.VISIBLE);
                    menuLayout.requestFocus();
                    // In landscape the bottom bar gets a different background while the menu is
                    // open; back or the fullscreen button restore it.
                    if (!isPortrait(MainForLiveH9sActivity.this))
                        bottomBar.setBackgroundResource(2131231723);
                    else
                        bottomBar.setBackgroundResource(2131230947);
                } else if (currentMode == 3) {
                    popupMenu = new ModePopup(MainForLiveH9sActivity.this, menuList, 2, uiHandler);
                    popupMenu.show();

                    menuLayout.setVisibility(RelativeLayout.VISIBLE);
                    menuLayout.requestFocus();
                    if (!isPortrait(MainForLiveH9sActivity.this))
                        bottomBar.setBackgroundResource(2131231723);
                    else
                        bottomBar.setBackgroundResource(2131230947);
                } else if ((currentMode == 8) || (currentMode == 7)) {
                    popupMenu = new ModePopup(MainForLiveH9sActivity.this, menuList, 3, uiHandler);
                    popupMenu.show();

                    menuLayout.setVisibility(RelativeLayout.VISIBLE);
                    menuLayout.requestFocus();
                } else if (currentMode == 5) {
                    if (infoToast == null) infoToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    else {
                        infoToast.setText(2131690470);
                        infoToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    infoToast.show();
                } else if (currentMode == 6) {
                    if (infoToast == null) infoToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    else {
                        infoToast.setText(2131690470);
                        infoToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    infoToast.show();
                }
                clickEnabled = true;
            }
        });

        // Switches from still or video preview to the time-lapse preview that CaptureModeManager
        // last held: mode 1 there means still time-lapse (8), and anything else sets it to 2 and
        // uses video time-lapse (7).
        this.timelapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                cancelHideControls();
                if (!clickEnabled)
                    return;
                clickEnabled = false;
                if (currentMode == 3 || currentMode == 1) {
                    if (!previewView.stopPreview()) {
                        clickEnabled = true;
                        return;
                    }
                    stopMediaStream();
                    if (CaptureModeManager.getInstance().getMode() == 1) {
                        currentMode = 8;
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    } else {
                        CaptureModeManager.getInstance().setMode(2);
                        currentMode = 7;
                        changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    }
                    previewView.startPreview();
                    refreshUi();
                    soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
                }
                // Checked after the switch above, so it fires only when the tap came during
                // recording or a still capture.
                if (currentMode == 4 || currentMode == 2) {
                    if (warningToast == null) warningToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                }
                clickEnabled = true;
            }
        });
        // Opens the size setting dialog for the current preview kind: 4 in still and still
        // time-lapse preview, 5 in video and video time-lapse preview, while busy states show
        // toasts. The preview is stopped before the dialog opens, and MainHandler cases 8199, 8200
        // and 16392 start it again.
        this.resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                cancelHideControls();
                if (!clickEnabled)
                    return;
                // The SD card check returns before clickEnabled is cleared, so the guard is not
                // left set.
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                    return;
                }
                clickEnabled = false;
                if (currentMode == 1 || currentMode == 8) {
                    if (popupMenu == null)
                        popupMenu = new ModePopup(MainForLiveH9sActivity.this, uiHandler);
                    previewView.stopPreview();
                    popupMenu.showSettingDialog(4);
                } else if (currentMode == 2 || currentMode == 6) {
                    if (warningToast == null) warningToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690470, Toast.LENGTH_SHORT);
                    else {
                        warningToast.setText(2131690470);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                } else if (currentMode == 3 || currentMode == 7) {
                    if (popupMenu == null)
                        popupMenu = new ModePopup(MainForLiveH9sActivity.this, uiHandler);
                    previewView.stopPreview();
                    popupMenu.showSettingDialog(5);
                } else if (currentMode == 4 || currentMode == 5) {
                    if (warningToast == null) warningToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690473, Toast.LENGTH_SHORT);
                    else {
                        warningToast.setText(2131690473);
                        warningToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    warningToast.show();
                }
                clickEnabled = true;
            }
        });
        // The timer icon opens the self-timer choice dialog.
        this.timerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelHideControls();
                showSingleAlertDialog(view);
            }
        });

        // Zoom bar: a drag cancels the pending panel-hide timer. On release, ZoomTask applies the
        // new position on its own thread, and a spinner stays up until MainHandler case 8209
        // reports the final ratio.
        this.zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!clickEnabled) return;
                if (zoomTimer != null) zoomTimer.cancel();
                clickEnabled = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ZoomBar bar = (ZoomBar) seekBar;
                new ZoomTask(uiHandler, zoomIndex, bar).start();
                zoomProgressDialog = new ProgressDialog(MainForLiveH9sActivity.this);
                zoomProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                zoomProgressDialog.setMessage(getString(2131689513));
                zoomProgressDialog.setCancelable(false);
                zoomProgressDialog.show();
            }
        });

        // Zooms in one step unless a still or time-lapse still capture is running; at the camera's
        // maximum it only re-arms the 5 s hide timer. After zooming, the ratio is read back from
        // the camera rather than calculated here.
        this.zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!clickEnabled) {
                    return;
                }

                if (zoomTimer != null) zoomTimer.cancel();
                if (currentMode == 2 || currentMode == 6) {
                    if (zoomToast == null) zoomToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690474, Toast.LENGTH_SHORT);
                    else {
                        zoomToast.setText(2131690474);
                        zoomToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomToast.show();
                    clickEnabled = true;
                    return;
                }

                if (zoomIndex >= cameraSettings.getMaxZoomRatio()) {
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomResetTask(), ZOOM_RESET_DELAY);
                    clickEnabled = true;
                    return;
                }
                recordingState.zoomIn();
                if (cameraSettings != null) zoomIndex = cameraSettings.getCurrentZoomRatio();
                zoomBar.setProgress(zoomIndex);
                // Shown in tenths, so 20 becomes "x2.0".
                zoomText.setText("x" + ((float) zoomIndex) / 10f);

                zoomTimer = new Timer(true);
                zoomTimer.schedule(new ZoomResetTask(), ZOOM_RESET_DELAY);
                clickEnabled = true;
            }
        });

        // Zooms out one step and stops at index 10 (x1.0), with the same blocking and timer rules
        // as zooming in.
        this.zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!clickEnabled)
                    return;

                if (zoomTimer != null) zoomTimer.cancel();
                if (currentMode == 2 || currentMode == 6) {
                    if (zoomToast == null) zoomToast = Toast.makeText(MainForLiveH9sActivity.this, 2131690474, Toast.LENGTH_SHORT);
                    else {
                        zoomToast.setText(2131690474);
                        zoomToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    zoomToast.show();
                    clickEnabled = true;
                    return;
                }

                if (zoomIndex <= MIN_ZOOM_INDEX) {
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomResetTask(), ZOOM_RESET_DELAY);
                    clickEnabled = true;
                    return;
                }

                recordingState.zoomOut();
                if (cameraSettings != null) zoomIndex = cameraSettings.getCurrentZoomRatio();
                zoomBar.setProgress(zoomIndex);
                zoomText.setText("x" + ((float) zoomIndex) / 10f);
                zoomTimer = new Timer(true);
                zoomTimer.schedule(new ZoomResetTask(), ZOOM_RESET_DELAY);
                clickEnabled = true;
            }
        });

        // A tap on the preview shows the side panel and arms its 5 s hide when no capture is
        // running (modes 2, 5 and 6 block this) and the camera either lacks function 54791 or
        // reports focus mode 1; otherwise the panel is hidden.
        this.previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!clickEnabled)
                    return;

                if (zoomTimer != null)
                    zoomTimer.cancel();
                if (currentMode != 2 && currentMode != 6
                        && currentMode != 5
                        && (!cameraSettings.hasFunction(54791) || 1 == cameraSettings.getFocusMode())) {
                    if (cameraSettings.hasFunction(20502) && showSideControls)
                        menuPanel.setVisibility(View.VISIBLE);

                    cancelHideControls();
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomResetTask(), ZOOM_RESET_DELAY);
                    clickEnabled = true;
                    return;
                }

                menuPanel.setVisibility(View.GONE);
                clickEnabled = true;
            }
        });

        // Acts like the back key: it closes the settings menu, or else leaves the portrait chat
        // layout, or else starts the exit sequence.
        this.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (menuLayout.getVisibility() == RelativeLayout.VISIBLE) {
                    bottomBar.setBackgroundResource(2131230947);
                    menuLayout.setVisibility(RelativeLayout.GONE);
                    menuLayout.clearFocus();
                    refreshUi();
                } else if (previewFullscreen) {
                    showBottomBar();
                } else showExitHint();
            }
        });

        // Signal-strength broadcasts repaint the Wi-Fi icon; from API 26 the overload that takes
        // flags is used, marking the receiver as exported.
        IntentFilter localIntentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiReceiver = new WifiSignalReceiver();
        if (sdkInt >= 26) {
            registerReceiver(wifiReceiver, localIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, localIntentFilter);
        }
    }

    /**
     * Stops the elapsed counter, a live stream with its clock and polls, the receiver, the timers,
     * the capture executor and the stream, then releases the preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logError("####life", "onDestroy");
        captureElapsedSeconds = 0;
        uiHandler.removeCallbacks(captureTimerTask);
        uiHandler.removeCallbacks(liveTimerTask);
        uiHandler.removeMessages(257);
        liveRunning = false;
        if (wifiReceiver != null) unregisterReceiver(wifiReceiver);
        if (modeTimer != null) modeTimer.cancel();
        if (liveTimer != null) liveTimer.cancel();
        // shutdown accepts no new captures but lets a CaptureTask already submitted run to
        // completion.
        executor.shutdown();
        stopMediaStream();
        previewView.releasePreview();
    }

    /**
     * Home finishes the activity, menu is consumed, and back follows the same order as the
     * fullscreen button; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            case KeyEvent.KEYCODE_HOME:
                LogUtils.logMessage("####KeyEvent.KEYCODE_HOME");
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                DebugLog.log("[Normal] -- Main: ", "KEYCODE_BACK");
                if (menuLayout.getVisibility() == RelativeLayout.VISIBLE) {
                    bottomBar.setBackgroundResource(2131230947);
                    menuLayout.setVisibility(RelativeLayout.GONE);
                    menuLayout.clearFocus();
                    refreshUi();
                } else if (previewFullscreen) {
                    showBottomBar();
                } else
                    showExitHint();
                break;
            default:
                DebugLog.log("[Normal] -- Main: ", "default");
                return super.onKeyDown(paramInt, paramKeyEvent);
        }
        // Returning true marks the handled keys as consumed.
        return true;
    }

    /**
     * The preview is stopped while the screen is hidden; onStart starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logError("####life", "onPause");
        previewView.stopPreview();
    }

    /**
     * Continues checkRecordPermission once the user answers request 1. A grant leads to the
     * platform dialog in live mode or the connection screen otherwise; a refusal closes the mode
     * menu and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (liveMode) {
                    showPermissionDialog();
                } else {
                    openApConnect();
                }
            } else {
                cancelHideControls();
                Toast.makeText(this, 2131689823, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restores mode, counters and the self-timer after recreation, unless a capture has started
     * since (restoreAllowed false). In mode 4 the elapsed counter resumes from the saved seconds;
     * if the camera is not recording video, the preview stream is reopened for video or still
     * mode.
     */
    @Override
    protected void onRestoreInstanceState(Bundle paramBundle) {
        super.onRestoreInstanceState(paramBundle);

        if (!restoreAllowed)
            return;

        this.currentMode = paramBundle.getInt("currentMode");
        this.lapseTime = paramBundle.getInt("lapseTime");
        this.delayTime = paramBundle.getInt("delaytime");
        // The dialog index is derived from the delay, so 5000 restores index 2.
        delayIndex = delayToIndex(delayTime);

        this.captureElapsedSeconds = paramBundle.getInt("beginCountTime");

        if (this.currentMode == 4) {
            this.elapsedTimeText.setVisibility(View.VISIBLE);
            this.uiHandler.post(this.captureTimerTask);
        }

        if (!modeState.isVideoRecording()) {
            if (currentMode == 3)
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            else if (currentMode == 1)
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            previewView.startPreview();
            refreshUi();
        }
    }

    /**
     * Resets the click guards, then 100 ms later rebuilds per-visit resources on the UI thread: a
     * new CaptureTimerTask, the countdown MediaPlayer, the SoundPool, the SSID-derived values and
     * recognition type, synced preferences and the self-timer capability.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.logError("####life", "onResume");
        busy = false;
        clickEnabled = true;
        lastClickTime = 0;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUi();
                captureTimerTask = new CaptureTimerTask();
                try {
                    // Any previous player is released before a new one is prepared from the asset;
                    // an IOException leaves the new player unprepared and only prints the trace.
                    AssetFileDescriptor mFd = getAssets().openFd("camera_timer.WAV");
                    if (timerSound != null) timerSound.release();
                    timerSound = new MediaPlayer();
                    if (timerSound.isPlaying()) {
                        timerSound.reset();
                    }
                    // The countdown sound plays once per start.
                    timerSound.setLooping(false);
                    timerSound.setDataSource(mFd.getFileDescriptor(), mFd.getStartOffset(), mFd.getLength());
                    timerSound.prepare();
                    mFd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (soundPool != null) soundPool.release();
                // Allows up to 10 simultaneous streams on the system audio stream; keys 1 and 2 in
                // soundIds are the ones the play calls use.
                soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
                soundIds.put(1, soundPool.load(MainForLiveH9sActivity.this, 2131623944, 1));
                soundIds.put(2, soundPool.load(MainForLiveH9sActivity.this, 2131623957, 1));

                if (!cameraSettings.isModeSupported(ICatchMode.ICH_MODE_TIMELAPSE))
                    timelapseButton.setVisibility(View.GONE);

                // A new DeviceManager supplies the connected network's SSID.
                streamSession = new DeviceManager();
                String ssid = streamSession.getSsid();
                // Surrounding double quotes are removed, so a quoted abc becomes abc; the result
                // is stored as the app's address and forms part of the per-camera folder path kept
                // in firmwareVersion.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.replace("\"", "");
                }
                app.setIpAddress(ssid);
                app.firmwareVersion = "/DCIM/WIT/EziCam/" + app.getIpAddress() + "/";

                // The saved recognition type is the matching filter rule's type as an int, or -1
                // when no rule matches the SSID.
                FilterInfo filterInfo = GlobalApp.getInstance().findMatchingRule(ssid);
                if (filterInfo != null) {
                    PreferencesUtils.saveValue(MainForLiveH9sActivity.this, "recognitionType", Integer.parseInt(filterInfo.getmType()));
                } else {
                    PreferencesUtils.saveValue(MainForLiveH9sActivity.this, "recognitionType", -1);
                }

                PreferenceSync preferenceSync = new PreferenceSync();
                preferenceSync.sync();

                if (cameraSettings.hasFunction(55280) && cameraSettings.checkCapability(1)) useTimerDelay = Boolean.TRUE;
                if (!cameraSettings.isSdCardExist()) {
                    showSdCardNotReadyAlert(getString(2131689663));
                }
            }
        }, 100);
    }

    /**
     * Saves the mode, counters and self-timer delay under the keys that onRestoreInstanceState
     * reads; "delaytime" and "beginCountTime" must be spelled the same in both places.
     */
    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        paramBundle.putInt("currentMode", currentMode);
        paramBundle.putInt("lapseTime", lapseTime);
        paramBundle.putInt("delaytime", delayTime);
        paramBundle.putInt("beginCountTime", captureElapsedSeconds);
    }

    /**
     * Resets the per-visit flags and aligns currentMode with what the camera is doing: an active
     * video recording resumes mode 4 with the blink and per-second timers, time-lapse video
     * resumes 5, and time-lapse stills resume 6. Otherwise the stream reopens for the current
     * preview mode. The preview then starts, the camera event listeners are registered, and the
     * side-control flag is read again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logError("####life", "onStart");
        app.setAppContext(getApplicationContext());
        sdCardAlertShown = false;
        lastClickTime = 0;
        clickEnabled = true;
        busy = false;

        // A new TimerHandler on every start; the blink tasks read messageHandler each time a tick
        // fires, so they use this one.
        messageHandler = new TimerHandler();
        if (modeState.isVideoRecording()) {
            currentMode = 4;
            refreshUi();
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask videoTask = new TimerTask() {
                @Override
                public void run() {
                    if (blinkState) {
                        blinkState = false;
                        postTimerMessage(2, 1);
                    } else {
                        blinkState = true;
                        postTimerMessage(2, 0);
                    }
                }
            };
            messageHandler = new TimerHandler();
            if (modeTimer != null) modeTimer.cancel();
            modeTimer = new Timer(true);
            modeTimer.schedule(videoTask, 0, 1000);
            // Continues the per-second counter from the camera's reported recording time;
            // currentMode is already 4 here, which startLiveTimer requires.
            startLiveTimer(cameraSettings.getRecordingTime());
        } else if (modeState.isTimeLapseVideoOn()) {
            currentMode = 5;
            refreshUi();
            CaptureModeManager.getInstance().setMode(2);
            changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            TimerTask videoTask = new TimerTask() {
                @Override
                public void run() {
                    if (blinkState) {
                        blinkState = false;
                        postTimerMessage(2, 1);
                    } else {
                        blinkState = true;
                        postTimerMessage(2, 0);
                    }
                }
            };
            messageHandler = new TimerHandler();
            if (modeTimer != null) modeTimer.cancel();
            modeTimer = new Timer(true);
            modeTimer.schedule(videoTask, 0, 1000);
        } else if (modeState.isTimeLapseStillOn()) {
            CaptureModeManager.getInstance().setMode(1);
            changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            currentMode = 6;
            refreshUi();
        } else {
            if (currentMode == 3)
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            else if (currentMode == 7) {
                CaptureModeManager.getInstance().setMode(2);
                changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
            } else if (currentMode == 8) {
                CaptureModeManager.getInstance().setMode(1);
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            } else if (currentMode == 1)
                changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
        }

        previewView.startPreview();
        // The gallery button removes these listeners before opening playback, so returning to this
        // screen registers them again.
        eventRegistry.addEventListener(17);
        eventRegistry.addEventListener(36);
        eventRegistry.addEventListener(34);
        eventRegistry.addEventListener(33);
        eventRegistry.addEventListener(82);
        eventRegistry.addEventListener(35);
        eventRegistry.addEventListener(1);
        eventRegistry.addEventListener(74);
        eventRegistry.addEventListener(81);
        eventRegistry.addPropertyListener(20481);

        // Read again on each start from the camera's function list.
        showSideControls = cameraSettings.hasFunction(20502);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logError("####life", "onStop");
    }

    /**
     * Starts publishing to the given URL: marks the stream live, starts the live clock, launches
     * the publish thread that pushes preview frames, then sets up the chat adapter for the
     * platform and arms the first 257 poll after refreshDelayMs. For YouTube the share URL is
     * fetched first and the controls appear only if the stream is still live; for Facebook they
     * appear at once.
     */
    void startLivePublish(String url) {
        liveRunning = true;
        currentMode = 9;
        liveTimerTask = new LiveTimerTask();
        liveTimeText.setVisibility(View.VISIBLE);
        uiHandler.post(liveTimerTask);
        publishThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The publisher is created, configured and stopped on this thread; its listener
                // callbacks hand UI work to hideHandler.
                LiveStreamPublisher publisher = new LiveStreamPublisher(url);

                // The frame size follows the preview's current frame at 30 fps, which the 33 ms
                // pacing below approximates (1000/33 is about 30.3).
                publisher.setVideoProperties(previewView.getFrameWidth(), previewView.getFrameHeight(), 30);
                publisher.openMicrophone(true);
                publisher.setCacheSize(50);
                publisher.setListener(new LiveStreamPublisher.Listener() {

                    @Override
                    public void onConnecting() {
                        hideHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressHelper.showLoading(MainForLiveH9sActivity.this, 2131689513);
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        hideHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressHelper.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onStop(final int errcode, String errtxt) {
                        // A nonzero error code tears the stream down on the UI thread; a clean
                        // stop (code 0) is only logged.
                        if (errcode != 0) {
                            hideHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopLiveStream();
                                }
                            });
                        }
                        LogUtils.logMessage(">>>errtxt=" + errtxt);
                    }
                });
                publisher.start();
                // Timestamp in milliseconds, advanced by 33 for each pushed frame, so it counts
                // stream time rather than wall-clock time.
                long ts = 0;
                while (liveRunning) {
                    try {
                        // push the latest preview frame roughly every 33 ms once the publisher is streaming
                        if (previewView.frame != null && previewView.frame.length > 0 && 3 == publisher.state()) {
                            publisher.enqueueBitmapData(previewView.frame, previewView.getFrameWidth(), previewView.getFrameHeight(), ts, 5, 21);
                            ts += 33;
                            Thread.sleep(33);
                        }
                    } catch (InterruptedException e) {
                        // Sets the interrupt flag again; the loop ends once liveRunning is false.
                        publishThread.interrupt();
                    }
                }
                // Runs after the loop ends, which stopLiveThread waits for with join.
                publisher.stop();
            }
        });
        publishThread.start();
        if (livePlatform == 1) {
            youtubeAdapter = new LiveChatAdapter(this, youtubeComments);
            chatList.setAdapter(youtubeAdapter);
            // getShareUrl is a network call, so it runs on its own thread before the UI is updated
            // through hideHandler.
            new Thread() {
                @Override
                public void run() {
                    shareUrl = SignInHelper.getShareUrl();
                    hideHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the stream was stopped while the URL was loading, no poll is
                            // armed and the controls stay hidden.
                            if (liveRunning) {
                                Message message = uiHandler.obtainMessage();
                                message.what = 257;
                                uiHandler.sendMessageDelayed(message, refreshDelayMs);
                                loadingLayout.setVisibility(RelativeLayout.GONE);
                                liveControlsLayout.setVisibility(RelativeLayout.VISIBLE);
                                sendButton.setVisibility(View.VISIBLE);
                                commentInput.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }.start();
        } else {
            // The Facebook comment box appears later, when onGraphResponse learns the video id.
            facebookAdapter = new MessageListAdapter(this, facebookComments);
            chatList.setAdapter(facebookAdapter);
            Message message = uiHandler.obtainMessage();
            message.what = 257;
            uiHandler.sendMessageDelayed(message, refreshDelayMs);
            loadingLayout.setVisibility(View.GONE);
            liveControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Self-timer chooser: the checked row starts at delayIndex, and choosing a row sets
     * delayIndex, delayTime (0, 3000, 5000 or 10000 ms) and the label, then closes the dialog
     * through singleChoiceDialog.
     */
    public void showSingleAlertDialog(View view) {
        final String[] items = {"OFF", "3s", "5s", "10s"};
        AlertDialog.Builder builder = new AlertDialog.Builder(MainForLiveH9sActivity.this);
        builder.setTitle(2131689645);
        builder.setSingleChoiceItems(items, delayIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        delayIndex = which;
                        if (which == 0) {
                            delayTime = 0;
                            timerValueText.setText("OFF");
                        } else if (which == 1) {
                            delayTime = 3000;
                            timerValueText.setText((delayTime / 1000) + "s");
                        } else if (which == 2) {
                            delayTime = 5000;
                            timerValueText.setText((delayTime / 1000) + "s");
                        } else {
                            delayTime = 10000;
                            timerValueText.setText((delayTime / 1000) + "s");
                        }
                        singleChoiceDialog.dismiss();
                    }
                });
        singleChoiceDialog = builder.create();
        singleChoiceDialog.show();
    }

    /**
     * Reverse of the dialog mapping: 3000, 5000 and 10000 give 1 to 3, and any other delay,
     * including 0, gives 0 (OFF).
     */
    private int delayToIndex(int delay) {
        if (delay == 3000) {
            return 1;
        } else if (delay == 5000) {
            return 2;
        } else if (delay == 10000) {
            return 3;
        }
        return 0;
    }

    /**
     * Live clock: each run adds a second and reposts itself on uiHandler 1 s later, so the chain
     * stops only when this instance is removed with removeCallbacks.
     */
    class LiveTimerTask implements Runnable {
        @Override
        public void run() {
            liveSeconds++;
            liveTimeText.setText("Live:" + MediaUtils.formatDuration(liveSeconds));
            uiHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Recording elapsed counter using the same self-reposting pattern; onResume assigns a new
     * instance on each visit.
     */
    class CaptureTimerTask implements Runnable {

        @Override
        public void run() {
            captureElapsedSeconds++;
            elapsedTimeText.setText(MediaUtils.formatDuration(captureElapsedSeconds));
            uiHandler.postDelayed(this, 1000);
        }
    }

    // hides the controls after the given idle time
    private class IdleWatchThread extends Thread {
        /**
         * Time of the last touch or hide, in milliseconds; resetIdleTimer sets it from the UI
         * thread and run sets it from this thread.
         */
        private long lastActivityTime;
        private final long idleTimeoutMs;

        public IdleWatchThread(int idleSeconds) {
            idleTimeoutMs = idleSeconds * 1000;
            // A daemon thread, so it does not keep the process running.
            setDaemon(true);
        }

        public synchronized void resetIdleTimer() {
            lastActivityTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            lastActivityTime = System.currentTimeMillis();
            // Checks once a second until the activity is destroyed. After idleTimeoutMs without a
            // reset it sends the hide message and restarts the window, so an idle screen gets a
            // hide every 5 to 6 s; for example, a last touch at 10000 ms is hidden on the first
            // check after 15000 ms.
            while (!isDestroyed()) {
                if ((lastActivityTime + idleTimeoutMs) < System.currentTimeMillis()) {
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
     * Static handler that holds the activity through a WeakReference, so queued messages and
     * runnables do not keep a finished activity alive.
     */
    private static class HideHandler extends Handler {

        private final int messageWhat;
        private WeakReference<MainForLiveH9sActivity> activityRef;

        public HideHandler(MainForLiveH9sActivity act) {
            messageWhat = 1;
            activityRef = new WeakReference<>(act);
        }

        public void sendHideMessage() {
            Log.d("LEOLOG", "send hide message");
            obtainMessage(1).sendToTarget();
        }

        /**
         * Only message 1 is acted on, and only while the activity is still reachable; posted
         * Runnables do not pass through this method.
         */
        @Override
        public void handleMessage(Message msg) {
            MainForLiveH9sActivity act = activityRef.get();
            if (act != null && msg.what == 1)
                act.hideControls();

            super.handleMessage(msg);
        }
    }

    /**
     * Fires ZOOM_RESET_DELAY after the last zoom interaction; message 3 makes MainHandler hide
     * menuPanel.
     */
    private class ZoomResetTask extends TimerTask {
        @Override
        public void run() {
            sendUiMessage(3);
        }
    }

    /**
     * Keeps the Wi-Fi icon in step with signal strength: it paints once when constructed and again
     * on each RSSI broadcast.
     */
    private class WifiSignalReceiver extends BroadcastReceiver {
        /**
         * Field initializers run before the constructor body, so wifiManager is already set when
         * the constructor calls updateWifiIcon.
         */
        private WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        @SuppressLint("WifiManagerLeak")
        public WifiSignalReceiver() {
            updateWifiIcon();
        }

        private void updateWifiIcon() {
            WifiInfo localWifiInfo = this.wifiManager.getConnectionInfo();

            // A null BSSID means there is no connection, so the icon is left unchanged.
            if (localWifiInfo.getBSSID() == null) return;
            // Levels 0 to 7 are grouped in pairs onto four icons: 0-1, 2-3, 4-5 and 6-7; for
            // example, level 5 shows the third icon.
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

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            updateWifiIcon();
        }
    }

    // counts the recording time and blinks the record button
    private class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only code 2 is handled: each blink tick counts one second on durationText, and in
            // recording modes 4 and 5 arg1 picks the icon, 1 for the first image and 0 for the
            // second.
            if (msg.what == 2) {
                recordSeconds++;
                durationText.setText(TimeFormat.format(recordSeconds));
                if (currentMode == 4 || currentMode == 5) {
                    if (msg.arg1 == 1) {
                        recordButton.setImageResource(2131231866);
                    } else {
                        recordButton.setImageResource(2131231867);
                    }
                }
            }
        }
    }

    /**
     * Main-thread handler for messages from EventRegistry, ModePopup, CaptureTask, ZoomTask, the
     * timers and this activity; each case updates the UI and, for capture events, currentMode. It
     * also drives the live poll chain through code 257.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Sent by modeReadyTask at the end of the exit sequence.
                case 1:
                    if (stopProgressDialog != null && stopProgressDialog.isShowing()) stopProgressDialog.dismiss();
                    finish();
                    break;
                // Live poll. For YouTube, a background thread fetches statistics and chat, posts
                // the results back, and re-arms the next poll after refreshDelayMs while live. For
                // Facebook, requestLiveInfo answers in onGraphResponse as type 1, which re-arms
                // the poll.
                case 257:
                    if (livePlatform == 1) {
                        new Thread() {
                            @Override
                            public void run() {
                                VideoListResponse response = SignInHelper.getVideoDetails();
                                // Statistics are used only while the stream is live and the
                                // response has at least one video; the first item is taken.
                                if (liveRunning && response != null && response.getItems() != null
                                        && !response.getItems().isEmpty()) {
                                    List<Video> items = response.getItems();
                                    VideoStatistics statistics = items.get(0).getStatistics();
                                    VideoLiveStreamingDetails details = items.get(0).getLiveStreamingDetails();
                                    uiHandler.post(new Runnable() {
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
                                // Requested even when the statistics call returned nothing, so the
                                // chat can still update.
                                LiveChatMessageListResponse chatResponse = SignInHelper.getChatMessages(null);
                                if (liveRunning) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null response, or one without items, keeps the
                                            // previous list; otherwise the list is replaced with
                                            // the response's items and passed to the adapter
                                            // again.
                                            if (chatResponse != null && chatResponse.getItems() != null) {
                                                youtubeComments.clear();
                                                youtubeComments = chatResponse.getItems();
                                            }
                                            commentCountText.setText("" + youtubeComments.size());
                                            youtubeAdapter.setMessages(youtubeComments);
                                            // Re-arming happens inside this runnable, so the chain
                                            // continues only if liveRunning is still true when the
                                            // chat response is handled.
                                            Message message = uiHandler.obtainMessage();
                                            message.what = 257;
                                            uiHandler.sendMessageDelayed(message, refreshDelayMs);
                                        }
                                    });
                                }
                            }
                        }.start();
                    } else {
                        FacebookLiveService.requestLiveInfo(videoId, MainForLiveH9sActivity.this, 1);
                    }
                    break;
                // Restarts the per-second counter from 0; startLiveTimer ignores it outside mode
                // 4.
                case 4107:
                    startLiveTimer(0);
                    break;
                // Refreshes the capture delay icon and hides it when the setting has no icon
                // (resource id 0).
                case 8197: {
                    int resId = displayInfo.getCaptureDelay().iconId;
                    if (resId == 0) {
                        delayIcon.setVisibility(View.GONE);
                    } else {
                        delayIcon.setImageResource(resId);
                        delayIcon.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 8205:
                    break;
                // A new video size string arrives in msg.obj: the preview restarts on a worker
                // thread, the string is stored in serialNumber, and the resolution label is
                // derived from it.
                case 16392: {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            previewView.startPreview();
                        }
                    }).start();
                    GlobalApp.getInstance().serialNumber = (String) msg.obj;
                    // By operator precedence the label is 2.7K only for exactly "2704x1524 15",
                    // "2704x1524 30" or "2704x1524 20"; an empty string, the 3840x2160 variants
                    // and any other size show 4K. Example: "2704x1524 30" gives 2.7K and
                    // "1920x1080 30" gives 4K.
                    String sizeText = TextUtils.isEmpty(GlobalApp.getInstance().serialNumber)
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 10")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 15")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 30")
                            || GlobalApp.getInstance().serialNumber.equals("3840x2160 25") || !GlobalApp.getInstance().serialNumber
                            .equals("2704x1524 15") && !GlobalApp.getInstance().serialNumber.equals("2704x1524 30")
                            && !GlobalApp.getInstance().serialNumber.equals("2704x1524 20") ? "4K" : "2.7K";
                    modeLabel.setText(displayInfo.getVideoModeText());
                    resolutionButton.setText(sizeText);
                    Toast.makeText(MainForLiveH9sActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Self-timer countdown: shows the number, then sends itself again with one less
                // after 1 s, until at 0 the label hides and the still is captured.
                case 331122: {
                    int time = (Integer) msg.obj;
                    countdownText.setText("" + time);
                    if (time > 0) {
                        Message toMessage = obtainMessage();
                        toMessage.what = 331122;
                        toMessage.obj = time - 1;
                        sendMessageDelayed(toMessage, 1000);
                    } else {
                        countdownText.setVisibility(View.GONE);
                        startCapture();
                    }
                    break;
                }
                // Posted by ZoomResetTask.
                case 3:
                    menuPanel.setVisibility(View.GONE);
                    break;
                case 4:
                    break;
                // Hides modeBadge when the camera's mode setting equals
                // SharedIntValues.currentMode.
                case 8211:
                    if (cameraSettings.getModeSetting() == SharedIntValues.currentMode) {
                        modeBadge.setVisibility(View.GONE);
                    } else if (cameraSettings.getModeSetting() == SharedIntValues.defaultMode) {
                        int mode = currentMode;
                    }
                    break;
                // Hides auxIcon when the camera's aux setting equals
                // SharedIntDefaults.currentLevel.
                case 8212:
                    if (cameraSettings.getAuxSetting() == SharedIntDefaults.currentLevel) {
                        auxIcon.setVisibility(View.GONE);
                    } else {
                        cameraSettings.getAuxSetting();
                        int defaultValue = SharedIntDefaults.defaultLevel;
                    }
                    break;
                // Battery update, which may also raise the low-battery alert.
                case 4097:
                    updateBatteryIcon();
                    break;
                // Storage full: during recording only a toast; in video previews the full alert;
                // in still previews the alert only when no image slot is left.
                case 4098:
                    if (currentMode == 4 || currentMode == 5) {
                        Toast.makeText(MainForLiveH9sActivity.this, 2131689659, Toast.LENGTH_SHORT).show();
                    } else if (currentMode == 3 || currentMode == 7) {
                        showSdCardFullAlert();
                    } else if ((currentMode == 1 || currentMode == 8) && isPhotoCaptureForbidden()) {
                        showSdCardFullAlert();
                    }
                    break;
                // Recording ended by something other than the record button: in modes 4 and 5 it
                // cancels the timers, asks the camera to stop video capture, and returns the UI to
                // video preview mode 3.
                case 4099:
                    if (currentMode == 4 || currentMode == 5) {
                        if (modeTimer != null) modeTimer.cancel();
                        if (liveTimer != null) liveTimer.cancel();
                        removeCallbacks(captureTimerTask);
                        captureElapsedSeconds = 0;
                        elapsedTimeText.setVisibility(View.GONE);
                        recordingState.stopVideoCapture();
                        modeLabel.setText(displayInfo.getVideoModeText());
                        recordButton.setImageResource(2131231866);
                        currentMode = 3;
                    }
                    break;
                // Capture finished. After a single still (mode 2) the still preview stream is
                // reopened and the record button, label and progress dialog set up by startCapture
                // are restored, returning to mode 1. During a time-lapse still run (mode 6) only
                // the button and label are refreshed, with a toast.
                case 4100:
                    DebugLog.log("[Normal] -- Main: ", "receive EVENT_CAPTURE_COMPLETED:curMode=" + currentMode);
                    if (currentMode == 2) {
                        changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                        previewView.startPreview();
                        recordButton.setEnabled(true);
                        recordButton.setImageResource(2131231866);
                        modeLabel.setText(displayInfo.getStillModeText());
                        currentMode = 1;
                        CommonDialog.hideProgressDialog();
                        return;
                    }
                    if (currentMode == 6) {
                        recordButton.setEnabled(true);
                        recordButton.setImageResource(2131231866);
                        modeLabel.setText(displayInfo.getStillModeText());
                        if (errorToast == null) errorToast = Toast.makeText(MainForLiveH9sActivity.this, 2131689559, Toast.LENGTH_SHORT);
                        else {
                            errorToast.setText(2131689559);
                            errorToast.setDuration(Toast.LENGTH_SHORT);
                        }
                        errorToast.show();
                    }
                    break;
                // Capture started: only in time-lapse still mode 6 does it play sample 1 and show
                // a toast.
                case 4101:
                    DebugLog.log("[Normal] -- Main: ", "receive EVENT_CAPTURE_START:curMode=" + currentMode);
                    if (currentMode != 6) {
                        return;
                    }
                    soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                    if (errorToast == null) errorToast = Toast.makeText(MainForLiveH9sActivity.this, 2131689560, Toast.LENGTH_SHORT);
                    else {
                        errorToast.setText(2131689560);
                        errorToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    errorToast.show();
                    break;
                // File added: in mode 6 the lapse counter restarts from 0.
                case 4102:
                    DebugLog.log("[Normal] -- Main: ", "EVENT_FILE_ADDED");
                    if (currentMode == 6) {
                        lapseTime = 0;
                    }
                    break;
                // Recording started elsewhere: video preview 3 becomes 4 and time-lapse video
                // preview 7 becomes 5, each with a new blink timer; other modes are left alone.
                case 4103:
                    if (currentMode == 3) {
                        currentMode = 4;
                        TimerTask videoTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    postTimerMessage(2, 1);
                                } else {
                                    blinkState = true;
                                    postTimerMessage(2, 0);
                                }
                            }
                        };

                        if (modeTimer != null) modeTimer.cancel();
                        modeTimer = new Timer(true);
                        modeTimer.schedule(videoTask, 0, 1000);
                        break;
                    }
                    if (currentMode == 7) {
                        currentMode = 5;
                        TimerTask lapseTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (blinkState) {
                                    blinkState = false;
                                    postTimerMessage(2, 1);
                                } else {
                                    blinkState = true;
                                    postTimerMessage(2, 0);
                                }
                            }
                        };

                        if (modeTimer != null) modeTimer.cancel();
                        modeTimer = new Timer(true);
                        modeTimer.schedule(lapseTask, 0, 1000);
                    }
                    break;
                // Stops the preview when asked to.
                case 4104:
                    if (previewView != null) previewView.stopPreview();
                    break;
                // Time-lapse stopped by the camera: a video run in mode 5 cancels its blink timer
                // and returns to 7, and a still run in mode 6 returns to 8; in both cases
                // stopTimeLapse is also called.
                case 4105:
                    DebugLog.log("[Normal] -- Main: ", "receive EVENT_TIME_LAPSE_STOP:curMode=" + currentMode);
                    if (currentMode == 5) {
                        if (modeTimer != null) modeTimer.cancel();
                        recordingState.stopTimeLapse();
                        modeLabel.setText(displayInfo.getVideoModeText());
                        recordButton.setImageResource(2131231866);
                        currentMode = 7;
                        break;
                    }
                    if (currentMode == 6) {
                        recordingState.stopTimeLapse();
                        modeLabel.setText(displayInfo.getStillModeText());
                        currentMode = 8;
                    }
                    break;
                // Still size changed: updates the labels and restarts the preview that the
                // resolution button stopped.
                case 8199:
                    modeLabel.setText(displayInfo.getStillModeText());
                    resolutionButton.setText(displayInfo.getStillSize().name);
                    previewView.startPreview();
                    Toast.makeText(MainForLiveH9sActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // Video size changed: updates the labels and restarts the preview on a worker
                // thread.
                case 8200:
                    modeLabel.setText(displayInfo.getVideoModeText());
                    resolutionButton.setText(displayInfo.getVideoSize().name);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            previewView.startPreview();
                        }
                    }).start();
                    Toast.makeText(MainForLiveH9sActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // Capture delay changed; the icon is updated only when the camera has function
                // 20504.
                case 8201:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_UPDATE_UI_CAPTURE_DELAY");
                    if (cameraSettings.hasFunction(20504))
                        delayIcon.setImageResource(displayInfo.getCaptureDelay().iconId);
                    Toast.makeText(MainForLiveH9sActivity.this, 2131690477, Toast.LENGTH_SHORT).show();
                    break;
                // Switches to time-lapse still preview (8); if the preview cannot be stopped, the
                // message is dropped.
                case 8207:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_CAPTURE_MODE");
                    if (!previewView.stopPreview()) {
                        return;
                    }
                    currentMode = 8;
                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                    previewView.startPreview();
                    recordButton.setImageResource(2131231866);
                    break;
                // Switches to time-lapse video preview (7) under the same conditions.
                case 8208:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE");
                    if (!previewView.stopPreview()) {
                        return;
                    }
                    currentMode = 7;
                    stopMediaStream();
                    changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                    previewView.startPreview();
                    recordButton.setImageResource(2131231866);
                    break;
                // The zoom bar's change finished: arg1 carries the final ratio in tenths, which
                // replaces zoomIndex and updates the bar and label, and the 5 s panel-hide timer
                // restarts.
                case 8209:
                    DebugLog.log("[Normal] -- Main: ", "receive MESSAGE_ZOOM_COMPLETED");
                    if (zoomProgressDialog != null) {
                        zoomProgressDialog.dismiss();
                    }
                    zoomIndex = msg.arg1;
                    zoomBar.setProgress(zoomIndex);
                    zoomText.setText("x" + zoomIndex / 10.0F);
                    if (zoomTimer != null) {
                        zoomTimer.cancel();
                    }
                    zoomTimer = new Timer(true);
                    zoomTimer.schedule(new ZoomResetTask(), ZOOM_RESET_DELAY);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
