/*
 * Drives the camera's live-preview screen. It opens a session and plays the camera's stream in a
 * SurfaceView, and from there the user takes photos, records video or timelapse, and changes
 * resolution, quality and interval settings. Every command goes through the AmbaSession instance
 * with this activity's handler, whose switch has a case for the codes the activity sends and uses
 * each reply to trigger the next step. Mode and setting changes follow one chain: a step is stored
 * in pendingAction and the player is stopped; the player's onStop sends 260, case 260 issues the
 * real command, and the later 259 reply resumes the preview and clears the step. Two
 * self-reposting runnables poll battery every 60 s and free space every 20 s while the screen is
 * in front, and a broadcast receiver ends any recording and offers to close the screen when the
 * connection drops.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sytalia.mediacodec.EZMoviePlayer;

import app.camera.AmbaSession;
import app.camera.MediaUtils;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import app.flow.LogUtils;
import app.flow.TimeFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sport DV APP Activity
 */
public class AmbaMainV8SActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Decodes the camera's stream onto surface. It is created once in initPlayer, then stopped and
     * restarted around each camera command through pausePlayback and resumePlayback.
     */
    EZMoviePlayer player;
    /**
     * Holder of videoView. adjustSurfaceSize fixes its buffer to the stream's dimensions, and
     * surfaceChanged hands its Surface to the player.
     */
    private SurfaceHolder surfaceHolder;
    Surface surface;

    private ImageView batteryIcon;//0-25% 25-50%  50%-75%  75%-100% 100%

    private SurfaceView videoView;
    private ImageButton galleryButton;
    private Button shutterButton;
    private Button infoButton;

    /**
     * Last stream size reported by the player, kept so onConfigurationChanged can refit the view
     * after rotation. Both stay 0 until the first report, which adjustSurfaceSize treats as
     * nothing to do.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Shows the current mode's icon. animateButtonSwap trades its tag with the tapped sub button's
     * tag, so a sub button's tag always names the mode it switches to: 3 video, 4 photo, 6
     * timelapse.
     */
    private ImageButton modeButton;
    private ImageButton subButtonTop;
    private ImageButton subButtonBottom;

    /**
     * Counter for timelapse and resolution-request recordings, shown in place of the preview and
     * advanced by the 10007 loop; timeText is the clock for plain video, driven by startTimer.
     */
    private TextView timerText;
    private ImageButton backButton;

    TextView resolutionText;
    TextView intervalText;
    private TextView serialText;
    private TextView videoQualityText;
    private LinearLayout firmwareLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout modeLayout;
    TextView timeText;
    TextView eisText;
    private View topBar;
    private View bottomBar;
    private RelativeLayout timelapseLayout;

    private int cameraMode = -1;// 1: photo, 2: video, 3: timelapse
    /**
     * Count of 10007 ticks since such a recording began. It is formatted as a time, but one tick
     * lasts lapseInterval seconds.
     */
    private int recordSeconds;
    /**
     * Flips on each 10005 message so the shutter background alternates once a second while
     * recording.
     */
    private boolean blinkState = false;
    /**
     * False from the moment a photo is requested in lockShutter until the 259 reply with
     * pendingAction 2. While false, photo shutter taps, the gallery and the mode menu are refused.
     */
    private boolean shutterEnabled = true;

    /**
     * Labels for showSettingDialog, index-aligned with the session list the chosen raw value is
     * read from.
     */
    String[] dialogItems = null;
    /**
     * Holds only the first space-separated token of a photo size string; resolutionText shows it
     * in photo mode.
     */
    public String photoSize = extractPhotoSize("14M 4320x3248 4:3");
    private String defaultPhotoSize = "14M 4320x3248 4:3";
    /**
     * Raw value as read from the camera settings or picked in the dialog; formatResolutionLabel
     * turns its first token into labels such as 1080P.
     */
    public String videoResolution = "";
    public String videoQuality = "";
    public String defaultSetting = "";
    public String cameraClock = "";
    /**
     * Obtained in onCreate. Every request passes handler, so every reply comes back to the switch
     * below.
     */
    private AmbaSession camera = null;
    private LayoutInflater layoutInflater = null;

    /**
     * Maps keys 1, 2 and 3 to the loaded takepicture, settings and stoprecording sounds for
     * soundPool.play.
     */
    HashMap<Integer, Integer> soundIds = new HashMap<>();
    /**
     * Raw interval such as "500ms" or "2s". Choosing it in the dialog changes only this field; it
     * reaches the camera with the timelapse start request 268435977.
     */
    private String timelapseInterval;
    private String timelapseResolution;
    private SoundPool soundPool;

    /**
     * Last param of a successful free-space reply, or -1 after a -1 reply. It starts at 0, so
     * before the first reply the shutter reports no space and the resolution, quality and gallery
     * taps report a card error.
     */
    private int freeSpace = 0;
    private String deviceName = "";
    private final String logTag = "tag_amba_mainactivity";
    private ProgressDialog progressDialog;
    private int elapsedSeconds;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private BroadcastReceiver disconnectReceiver = null;
    /**
     * False while a mode switch (pendingAction 3 or 4) is in flight, which blocks the mode menu
     * until case 259 sets it back.
     */
    private boolean canRecord = true;
    /**
     * Step waiting for the player to stop: 1 apply a setting, 2 take a photo, 3 switch to video, 4
     * switch to photo, 5 start timelapse, 6 timelapse chosen from the menu; -1 means none. Case
     * 260 acts on it and case 259 clears it.
     */
    private int pendingAction = -1;
    /**
     * Makes the low-battery dialog appear at most once per activity instance.
     */
    private boolean lowBatteryWarned = false;
    /**
     * Seconds between 10007 ticks, derived by updateTimelapseInterval; 1 until an interval is
     * first parsed.
     */
    private int lapseInterval = 1;
    /**
     * Set after onCreate registers the receiver; releaseResources only unregisters when it is
     * true.
     */
    private boolean receiverRegistered = false;

    /**
     * Sub button last tapped and its tag, read before the flip; animateButtonSwap gives the mode
     * button that tag.
     */
    ImageButton activeButton;
    int selectedTag;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj != null) {
                Log.d(logTag, msg.obj.toString());
            }
            switch (msg.what) {
                // Reply to the app_status request; its rval is only read.
                case 1:
                    checkResult((JSONObject) msg.obj);
                    break;
                // Reply to a set-value request, either the clock at startup or a setting sent from
                // case 260. Either way the preview is restarted with 259, whose reply finishes the
                // pending step.
                case 2:
                    camera.sendParamRequest(handler, 259, "none_force", null);
                    break;
                case 3:
                    parseCameraSettings((JSONObject) msg.obj);
                    break;
                case 4:
                    if (getResultCode((JSONObject) msg.obj) == 0) {
                        Toast.makeText(getApplicationContext(), R.string.setModeSuccess, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.setModeFail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Free-space reply. After parsing it, setMode("free") is scheduled for 20 s later,
                // which sends another 5, so the poll repeats until onPause or onDestroy removes
                // freeStatusRunnable.
                case 5:
                    parseFreeSpace((JSONObject) msg.obj);
                    handler.postDelayed(freeStatusRunnable, 20000);
                    break;
                case 9:
                    parseOptions((JSONObject) msg.obj);
                    break;
                // Device-info reply; it also closes the startup progress dialog opened by
                // initViews.
                case 11:
                    parseDeviceInfo((JSONObject) msg.obj);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Battery reply; the next status request follows 60 s later, the same kind of loop
                // as the free-space poll.
                case 13:
                    parseStatusCode((JSONObject) msg.obj);
                    handler.postDelayed(heartbeatRunnable, 60000);
                    break;
                // Photo capture reply. Two seconds later the shutter look is restored and the
                // preview restarted; the result code is read but not acted on.
                case 769: {
                    final JSONObject result = (JSONObject) msg.obj;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shutterButton.setBackgroundResource(R.drawable.selector_camerashutter_bg);
                            getResultCode(result);
                            camera.sendParamRequest(handler, 259, "none_force", null);
                        }
                    }, 2000);
                    break;
                }
                case 1025:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Recording-start reply; busy stays true until a stop, a disconnect or low space
                // clears it, and the shutter's progress dialog closes here.
                case 513:
                    busy = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Recording-stop reply. In timelapse mode 268435978 follows, whose reply resets
                // counters and restarts the preview. With pendingAction 6 outside timelapse mode
                // the resolution request is sent with 0 and its reply is handled in case
                // 268435979. Otherwise only the dialog closes.
                case 514:
                    handler.removeCallbacks(blinkRunnable);
                    if (cameraMode == 3) {
                        camera.sendParamRequest(handler, 268435978, null, null);
                    } else if (pendingAction == 6) {
                        camera.sendResolutionRequest(handler, 268435979, videoResolution, 0);
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                // Session-start reply. A non-zero rval, including -1 for a missing one, resends
                // 257, so startup repeats until the camera accepts; on success the token is stored
                // and the startup queries go out.
                case 257: {
                    JSONObject json = (JSONObject) msg.obj;
                    if (getResultCode(json) == 0) {
                        try {
                            camera.setToken(json.getInt("param"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        queryCameraSettings();
                    } else {
                        camera.sendParamRequest(handler, 257, null, null);
                    }
                    break;
                }
                // Session-stop reply, reached after back. Resources are released before finish so
                // the player and session are shut down while the screen closes.
                case 258:
                    Log.e(logTag, "-------------AMBA_STOP_SESSION-----");
                    getResultCode((JSONObject) msg.obj);
                    releaseResources();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                    break;
                // Preview-restart reply, the end of every command chain. The progress dialog
                // closes 2 s later whatever the outcome.
                case 259:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 2000);
                    // Completes the stored step and resets pendingAction to -1. With no step
                    // pending, the reply's rval decides in handlePlayResult whether the preview
                    // plays.
                    switch (pendingAction) {
                        case 1:
                            // A photo key reaching here was already renamed from photo_resolution
                            // to photo_size in case 260, so the photo_size branch matches;
                            // video_quality needs nothing because its label was set when it was
                            // chosen.
                            if (!TextUtils.isEmpty(pendingValue) && "video_resolution".equals(pendingKey)) {
                                videoResolution = pendingValue;
                                resolutionText.setText(formatResolutionLabel(videoResolution));
                                timeText.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(pendingValue) && "video_quality".equals(pendingKey)) {

                            } else if (!TextUtils.isEmpty(pendingValue) && "photo_size".equals(pendingKey)) {
                                photoSize = extractPhotoSize(pendingValue);
                                resolutionText.setText("" + photoSize);
                                timeText.setVisibility(View.GONE);
                            }
                            // Cleared so the next onStop with no new step does not resend the same
                            // setting.
                            pendingValue = "";
                            pendingKey = "";
                            pendingAction = -1;
                            resumePlayback();
                            break;
                        case 2:
                            shutterEnabled = true;
                            shutterButton.setClickable(true);
                            pendingAction = -1;
                            resumePlayback();
                            break;
                        case 3:
                            resumePlayback();
                            canRecord = true;
                            pendingAction = -1;
                            break;
                        case 4:
                            resumePlayback();
                            canRecord = true;
                            pendingAction = -1;
                            break;
                        case 5:
                            resumePlayback();
                            busy = false;
                            pendingAction = -1;
                            break;
                        case 6:
                            resumePlayback();
                            busy = false;
                            pendingAction = -1;
                            break;
                        default:
                            handlePlayResult((JSONObject) msg.obj);
                            break;
                    }
                    break;
                // Reached after the player reports onStop; sends the command for the stored step.
                // With pendingAction -1, as after a plain onPause stop, nothing is sent.
                case 260:
                    switch (pendingAction) {
                        case 1:
                            if (!TextUtils.isEmpty(pendingKey) && !TextUtils.isEmpty(pendingValue)) {
                                if ("photo_resolution".equals(pendingKey)) {
                                    // The dialog key photo_resolution is sent as photo_size, and
                                    // the renamed key is what case 259 later matches.
                                    pendingKey = "photo_size";
                                } else {
                                    timeText.setVisibility(View.VISIBLE);
                                }
                                // Takes off the " eis" that parseOptions appended, so "1920x1080
                                // 30P eis" goes out as "1920x1080 30P", the camera's own option.
                                // The code 2 reply then triggers the 259 that finishes the step.
                                camera.sendParamRequest(handler, 2, eisAppended && "video_resolution".equals(pendingKey)
                                        ? pendingValue.substring(0, pendingValue.length() - " eis".length()) : pendingValue, pendingKey);
                            }
                            break;
                        // Photo capture; its reply is case 769.
                        case 2:
                            camera.sendParamRequest(handler, 769, null, null);
                            break;
                        // Video mode request; its reply in case 268435970 sets cameraMode to 2 and
                        // flips the icons.
                        case 3:
                            queryVideoSize();
                            break;
                        // Photo mode request; its reply in case 268435969 sets cameraMode to 1.
                        // The video clock is hidden because photo mode has no duration.
                        case 4:
                            timeText.setVisibility(View.GONE);
                            queryPhotoSize();
                            break;
                        // Starts timelapse with the current resolution and interval; the preview
                        // is hidden and the tick counter shown until the stop in case 268435978.
                        case 5:
                            videoView.setVisibility(View.GONE);
                            timerText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.GONE);
                            camera.sendFileInfoRequest(handler, 268435977, timelapseResolution, timelapseInterval, null, null, null);
                            break;
                        // Resolution request with 1; a reply whose param is 1 starts recording in
                        // case 268435979.
                        case 6:
                            timeText.setVisibility(View.GONE);
                            videoView.setVisibility(View.GONE);
                            timerText.setVisibility(View.VISIBLE);
                            camera.sendResolutionRequest(handler, 268435979, videoResolution, 1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 261:
                    checkResultVoid((JSONObject) msg.obj);
                    break;
                // Posted by startTimer's Timer thread each second so the clock is written on the
                // main thread.
                case 10004:
                    timeText.setText(MediaUtils.formatTime(elapsedSeconds));
                    break;
                // Reposts itself through blinkRunnable every second until stopRecording, case 514
                // or low free space removes the callback.
                case 10005:
                    // blink the shutter button while recording
                    if (blinkState) {
                        blinkState = false;
                        shutterButton.setBackgroundResource(R.drawable.selector_camerashutter_bg_disable);
                    } else {
                        blinkState = true;
                        shutterButton.setBackgroundResource(R.drawable.selector_camerashutter_bg);
                    }
                    handler.postDelayed(blinkRunnable, 1000);
                    break;
                case 10006:
                    if (floatingButtonsShown) {
                        hideMenuDialog();
                    }
                    hideControls();
                    break;
                // Reposts itself before counting, so ticks continue until removeMessages(10007).
                // With "2s" lapseInterval is 60, so the counter advances once a minute.
                case 10007:
                    handler.sendEmptyMessageDelayed(10007, lapseInterval * 1000);
                    recordSeconds++;
                    timerText.setText(TimeFormat.format(recordSeconds));
                    break;
                // Photo mode reply. The label, mode and icons change only on success, but the
                // preview is restarted either way so pendingAction 4 still gets cleared.
                case 268435969:
                    if (getResultCode((JSONObject) msg.obj) == 0) {
                        resolutionText.setText(photoSize);
                        cameraMode = 1;
                        animateButtonSwap(cameraMode);
                    }
                    camera.sendParamRequest(handler, 259, "none_force", null);
                    break;
                // Video mode reply, handled like the photo one, with the video resolution label.
                case 268435970:
                    if (getResultCode((JSONObject) msg.obj) == 0) {
                        cameraMode = 2;
                        resolutionText.setText(formatResolutionLabel(videoResolution));
                        animateButtonSwap(cameraMode);
                    }
                    camera.sendParamRequest(handler, 259, "none_force", null);
                    break;
                case 268435971:
                    camera.sendParamRequest(handler, 259, "none_force", null);
                    break;
                case 268435972:
                    camera.sendParamRequest(handler, 259, "none_force", null);
                    break;
                // Timelapse start reply: sound, blink and the 513 record request begin, and the
                // tick counter starts; busy becomes true when 513 replies.
                case 268435977:
                    startRecording();
                    handler.sendEmptyMessageDelayed(10007, lapseInterval * 1000);
                    break;
                // Timelapse stop finished: busy and the counter are reset, the preview view
                // returns and 259 restarts playback.
                case 268435978:
                    busy = false;
                    recordSeconds = 0;
                    handler.removeMessages(10007);
                    videoView.setVisibility(View.VISIBLE);
                    timerText.setVisibility(View.GONE);
                    timerText.setText("00:00:00");
                    camera.sendParamRequest(handler, 259, "none_force", null);
                    break;
                // A successful reply whose param is 1 starts recording and the tick counter. Any
                // other param resets busy and both counters, shows the preview and requests 259. A
                // failing rval or a missing param does nothing.
                case 268435979: {
                    JSONObject json = (JSONObject) msg.obj;
                    if (getResultCode(json) == 0 && json.has("param")) {
                        try {
                            if (json.getInt("param") == 1) {
                                if (getResultCode((JSONObject) msg.obj) == 0) {
                                    startRecording();
                                    handler.sendEmptyMessageDelayed(10007, lapseInterval * 1000);
                                }
                            } else {
                                busy = false;
                                recordSeconds = 0;
                                handler.removeMessages(10007);
                                videoView.setVisibility(View.VISIBLE);
                                timerText.setVisibility(View.GONE);
                                timeText.setVisibility(View.VISIBLE);
                                timeText.setText("00:00:00");
                                timerText.setText("00:00:00");
                                camera.sendParamRequest(handler, 259, "none_force", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Handles a tap on either floating sub button: plays sound 2, closes the menu and records
     * which button and tag were used. Tags 3 and 4 go through the player-stop chain with a
     * progress dialog; tag 6 switches to timelapse at once without contacting the camera, leaving
     * pendingAction 6 until the shutter replaces it with 5. Any other tag only closes the menu.
     */
    private void precessSubButtonNotify(int viewId) {
        soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
        hideMenuDialog();
        if (viewId == R.id.action_button_1) {
            activeButton = subButtonTop;
        } else {
            activeButton = subButtonBottom;
        }
        // The tag must be a String holding an integer; a null or non-numeric tag makes parseInt
        // throw NumberFormatException.
        selectedTag = Integer.parseInt((String) activeButton.getTag());
        LogUtils.logError("#######currentOnClickTag=" + selectedTag);
        if (selectedTag == 3) {
            pendingAction = 3;
            showProgressAndPause();
        } else if (selectedTag == 4) {
            pendingAction = 4;
            showProgressAndPause();
        } else if (selectedTag == 6) {
            pendingAction = 6;
            hideMenuDialog();
            resolutionText.setText(formatResolutionLabel(timelapseResolution));
            cameraMode = 3;
            animateButtonSwap(cameraMode);
        }
    }

    /**
     * Fans both sub buttons up from the mode button over 300 ms, the top one by two widths and the
     * bottom one by one so they stack, and makes them clickable; hideMenuDialog reverses the
     * motion.
     */
    private void showMenuDialog() {
        subButtonTop.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(subButtonTop, "alpha", 0.1f, 1f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(subButtonTop, "translationY", 0f, -subButtonTop.getWidth() * 2);
        animatorSet.play(alphaAnimator).with(translationAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();

        subButtonBottom.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet1 = new AnimatorSet();
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(subButtonBottom, "alpha", 0.1f, 1f);
        ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(subButtonBottom, "translationY", 0f, -subButtonBottom.getWidth());
        animatorSet1.play(alphaAnimator1).with(translationAnimator1);
        animatorSet1.setDuration(300);
        animatorSet1.start();
        floatingButtonsShown = true;
        subButtonBottom.setClickable(true);
        subButtonTop.setClickable(true);
    }

    private String pendingValue = "";
    private String pendingKey = "";
    /** Whether parseOptions appended " eis" to the camera's video sizes; it is taken off again when a size is sent. */
    private boolean eisAppended = false;

    /**
     * playState 0 means the preview was last started here, 1 that it was last stopped by
     * pausePlayback.
     */
    private void resumePlayback() {
        player.play();
        playState = 0;
    }

    /**
     * First step of each command chain: once the player reports onStop, the listener sends 260 and
     * the stored pendingAction runs.
     */
    private void pausePlayback() {
        player.stop();
        playState = 1;
    }

    private LinearLayout brandLayout;
    private boolean busy = false;

    private boolean floatingButtonsShown = false;
    /**
     * Makes the first onResume, right after onCreate, skip the preview restart; the startup
     * queries already lead to a 259.
     */
    private boolean firstResumePending = true;

    /**
     * Each run sends code 5, whose reply reposts this runnable 20 s later.
     */
    private Runnable freeStatusRunnable = new Runnable() {
        @Override
        public void run() {
            setMode("free");
        }
    };
    /**
     * Each run sends a status request, whose reply in case 13 reposts this runnable 60 s later.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            camera.sendParamRequest(handler, 13, null, null);
        }
    };

    /**
     * Flips the mode button around its center and, past the halfway point, exchanges its icon and
     * tag with activeButton, then shows the badges for the new mode. Drawables and the mode
     * button's tag are captured before the animation, so repeated progress callbacks after 0.5
     * keep assigning the same values instead of swapping back.
     */
    private void animateButtonSwap(final int newMode) {
        float centerX = subButtonBottom.getWidth() / 2.0f;
        float centerY = subButtonBottom.getHeight() / 2.0f;
        FlipAnimation fa = new FlipAnimation(centerX, centerY, false);
        fa.setFillAfter(true);
        final Drawable drawable1 = modeButton.getDrawable();
        final Drawable drawable2 = activeButton.getDrawable();
        final Object bt1Tag = modeButton.getTag();
        fa.setListener(new FlipAnimation.ProgressListener() {
            @Override
            public void onProgress(float value) {
                // swap icons and tags halfway through the flip
                if (value > 0.5f) {
                    activeButton.setImageDrawable(drawable1);
                    modeButton.setImageDrawable(drawable2);

                    activeButton.setTag(bt1Tag);
                    modeButton.setTag("" + selectedTag);
                    LogUtils.logError("#######mActionItemSelect.tag=" + selectedTag + "_cuurentOnClickBtn.tag=" + (String) bt1Tag);

                    // Callers set cameraMode before calling, so newMode and cameraMode agree.
                    // Photo hides the clock, interval and EIS badges; video shows the clock and
                    // shows EIS only for a resolution containing eis but not noeis; timelapse
                    // shows the interval.
                    if (newMode == 1) {
                        timeText.setVisibility(View.GONE);
                        intervalText.setVisibility(View.GONE);
                        eisText.setVisibility(View.GONE);
                    } else if (cameraMode == 2) {
                        timeText.setVisibility(View.VISIBLE);
                        intervalText.setVisibility(View.GONE);
                        eisText.setVisibility(View.VISIBLE);
                        if (videoResolution.toLowerCase().contains("eis")
                                && !videoResolution.toLowerCase().contains("noeis")) {
                            eisText.setVisibility(View.VISIBLE);
                        } else {
                            eisText.setVisibility(View.GONE);
                        }
                    } else if (cameraMode == 3) {
                        timeText.setVisibility(View.GONE);
                        intervalText.setText(timelapseInterval);
                        intervalText.setVisibility(View.VISIBLE);
                        eisText.setVisibility(View.GONE);
                    }
                }
            }
        });
        modeButton.startAnimation(fa);
    }

    /**
     * Slides both sub buttons back over 300 ms. They turn invisible and unclickable only when the
     * bottom button's animation ends, while floatingButtonsShown is cleared at once.
     */
    private void hideMenuDialog() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(subButtonTop, "alpha", 1f, 0.1f);
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(subButtonTop, "translationY", -subButtonTop.getWidth() * 2, 0f);
        animatorSet.play(alphaAnimator).with(translationAnimator);
        animatorSet.setDuration(300);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                subButtonTop.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animatorSet1 = new AnimatorSet();
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(subButtonBottom, "alpha", 0.1f, 1f);
        ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(subButtonBottom, "translationY", -subButtonBottom.getWidth(), 0f);
        animatorSet1.play(alphaAnimator1).with(translationAnimator1);
        animatorSet1.setDuration(300);
        animatorSet1.start();
        animatorSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                subButtonBottom.setVisibility(View.INVISIBLE);
                subButtonTop.setVisibility(View.INVISIBLE);
                subButtonBottom.setClickable(false);
                subButtonTop.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        floatingButtonsShown = false;
    }

    /**
     * Builds a list dialog for one setting key from the option list the session holds for it. A
     * choice stores the raw option, not its label. Timelapse interval and resolution change only
     * local state; every other key opens the progress dialog, sets pendingAction 1 and stops the
     * player so case 260 sends the value. An empty option list shows the connection-lost toast
     * instead.
     */
    private void showSettingDialog(final String key) {
        if ("video_resolution".equals(key)) {
            // Video labels go through formatResolutionWithEis and photo labels through
            // extractSizeSuffix; quality and interval options are shown as they are.
            dialogItems = new String[camera.videoFiles.size()];
            for (int i = 0; i < camera.videoFiles.size(); i++) {
                String size = camera.videoFiles.get(i);
                dialogItems[i] = formatResolutionWithEis(size);
            }
        } else if ("video_quality".equals(key)) {
            dialogItems = new String[camera.imageFiles.size()];
            camera.imageFiles.toArray(dialogItems);
        } else if ("photo_resolution".equals(key)) {
            dialogItems = new String[camera.filmFiles.size()];
            for (int i = 0; i < camera.filmFiles.size(); i++) {
                dialogItems[i] = extractSizeSuffix(camera.filmFiles.get(i));
            }
        } else if ("timelapse_video_times".equals(key)) {
            dialogItems = new String[camera.selectedFiles.size()];
            camera.selectedFiles.toArray(dialogItems);
        } else if ("timelapse_video_resolution".equals(key)) {
            dialogItems = new String[camera.pendingFiles.size()];
            for (int i = 0; i < camera.pendingFiles.size(); i++) {
                String size = camera.pendingFiles.get(i);
                dialogItems[i] = formatResolutionWithEis(size);
            }
        }
        if (dialogItems.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if ("video_resolution".equals(key)) {
                builder.setTitle(2131690480);
            } else if ("timelapse_video_resolution".equals(key)) {
                builder.setTitle(2131690480);
            } else if ("timelapse_video_times".equals(key)) {
                builder.setTitle("\u8bbe\u7f6e\u5ef6\u8fdf\u6444\u5f71\u65f6\u95f4\u95f4\u9694");
            } else if ("video_quality".equals(key)) {
                builder.setTitle("\u8bbe\u7f6e\u89c6\u9891\u8d28\u91cf");
            } else if ("photo_size".equals(key)) {
                builder.setTitle(2131690479);
            }
            // which indexes the session list directly, which holds because the labels were built
            // from that same list in the same order.
            builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    pendingKey = key;
                    if ("video_resolution".equals(key)) {
                        pendingValue = camera.videoFiles.get(which);
                    } else if (pendingKey.equals("video_quality")) {
                        pendingValue = camera.imageFiles.get(which);
                        videoQuality = pendingValue;
                        videoQualityText.setText(videoQuality);
                    } else if (pendingKey.equals("photo_resolution")) {
                        pendingValue = camera.filmFiles.get(which);
                    } else if (pendingKey.equals("timelapse_video_times")) {
                        // Recomputes lapseInterval at once so the next timelapse uses the new
                        // step.
                        timelapseInterval = camera.selectedFiles.get(which);
                        updateTimelapseInterval();
                    } else if (pendingKey.equals("timelapse_video_resolution")) {
                        timelapseResolution = pendingValue = camera.pendingFiles.get(which);
                    } else if (pendingKey.equals("photo_size")) {
                        pendingValue = camera.filmFiles.get(which);
                    }
                    if (pendingKey.equals("timelapse_video_times")) {
                        intervalText.setText(timelapseInterval);
                    } else if (pendingKey.equals("timelapse_video_resolution")) {
                        resolutionText.setText(formatResolutionLabel(timelapseResolution));
                    } else {
                        progressDialog = new ProgressDialog(AmbaMainV8SActivity.this);
                        pendingAction = 1;
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.modeSetting));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        pausePlayback();
                    }
                }
            });
            builder.create();
            builder.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.wifi_break_off, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One-button alert whose button only closes it.
     */
    private void showMessageDialog(Context context, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId);
        builder.setPositiveButton(2131689961, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    // converts the timelapse interval ("500ms", "2s", ...) into the timer refresh step
    private void updateTimelapseInterval() {
        // An empty interval falls back to "500ms" before parsing.
        if (TextUtils.isEmpty(timelapseInterval)) {
            timelapseInterval = "500ms";
        }
        if (timelapseInterval.toLowerCase().contains("ms")) {
            // Milliseconds: "500ms" gives 500 / 1000 * 30 = 15. The cast truncates, so "20ms"
            // gives 0.
            lapseInterval = (int) (Float.parseFloat(timelapseInterval.toLowerCase().replaceAll("ms", "")) / 1000.0f * 30.0f);
        } else {
            // Seconds: "2s" gives 2 * 30 = 60. A fractional value such as "1.5s" makes parseInt
            // throw NumberFormatException.
            lapseInterval = Integer.parseInt(timelapseInterval.toLowerCase().replaceAll("s", "")) * 30;
        }
        LogUtils.logError("####mCurrentSettingTimeLapsesParn=" + timelapseInterval + "_updateNotSurpTVTime = " + lapseInterval);
    }

    /**
     * Creates the software-decoding player for the stream path and wires its listener. Size
     * reports are posted through the handler so adjustSurfaceSize runs on the main thread. onStop
     * is the hinge of the command chain: it sends 260 so the stored pendingAction runs.
     */
    private void initPlayer(String path) {
        //创建播放器
        player = new EZMoviePlayer();
        player.setSoftCoder(true);//开启软解码
        player.setMovie(path);
        surfaceHolder.addCallback(this);
        //设置播放器监听
        player.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onCheckoutInfo(final int width, final int height, float fps) {
                Log.v(logTag, "width:" + width + " height:" + height + " duration:" + fps);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustSurfaceSize(width, height);
                    }
                });
            }

            @Override
            public void onComplete() {
                Log.v(logTag, "onComplete-EZMoviePlayerListener");
            }

            @Override
            public void onError(int errno, String data) {
                Log.v(logTag, "errno (" + errno + ") " + data);
            }

            @Override
            public void onPerpare() {
                Log.v(logTag, "on perpare ");
            }

            @Override
            public void onPlaying(float time) {
                Log.v(logTag, "onPlaying " + time);
            }

            @Override
            public void onStart() {
                Log.v(logTag, "onStart ");
            }

            @Override
            public void onStop() {
                camera.sendParamRequest(handler, 260, null, null);
                Log.v(logTag, "onStop-EZMoviePlayerListener");
            }
        });
    }

    /**
     * Used for mode switches: shows the blocking progress dialog, clears canRecord until case 259
     * sets it back, and stops the player to start the chain.
     */
    private void showProgressAndPause() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.modeSetting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        canRecord = false;
        pausePlayback();
    }

    /**
     * Startup queries, sent after the session token is stored. The clock is set to the phone's
     * time; its code 2 reply sends 259, which with no pending step starts the preview in
     * handlePlayResult. Each code 9 request fills one option list in parseOptions, code 3 reads
     * current values, and codes 5 and 13 start the two polls.
     */
    private void queryCameraSettings() {
        camera.sendParamRequest(handler, 1, null, "app_status");
        camera.sendParamRequest(handler, 2, getCurrentDateTime(), "camera_clock");
        setMode("free");
        camera.sendParamRequest(handler, 11, null, null);
        camera.sendParamRequest(handler, 3, null, null);
        camera.sendParamRequest(handler, 9, "video_quality", null);
        camera.sendParamRequest(handler, 9, "video_resolution", null);
        camera.sendParamRequest(handler, 9, "default_setting", null);
        camera.sendParamRequest(handler, 9, "camera_clock", null);
        camera.sendParamRequest(handler, 9, "photo_size", null);
        camera.sendParamRequest(handler, 9, "timelapse_video_times", null);
        camera.sendParamRequest(handler, 9, "timelapse_video_resolution", null);
        camera.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(this), "TCP");
        camera.sendParamRequest(handler, 13, null, null);
    }

    /**
     * Picks an icon by quarter: 60 gives battery50, 10 gives battery0 and the one-time low-power
     * dialog. Negative values change nothing. A non-numeric value throws NumberFormatException,
     * which parseStatusCode does not catch.
     */
    public void updateBatteryIcon(String batteryLevel) {
        int capacity = Integer.parseInt(batteryLevel);
        if (capacity < 25 && capacity >= 0) {
            if (!lowBatteryWarned) {
                lowBatteryWarned = true;
                showMessageDialog(this, R.string.lowpowertips);
            }
            batteryIcon.setImageResource(R.drawable.battery0);
        } else if (capacity >= 25 && capacity < 50) {
            batteryIcon.setImageResource(R.drawable.battery25);
        } else if (capacity >= 50 && capacity < 75) {
            batteryIcon.setImageResource(R.drawable.battery50);
        } else if (capacity >= 75 && capacity < 100) {
            batteryIcon.setImageResource(R.drawable.battery75);
        } else if (capacity >= 100) {
            batteryIcon.setImageResource(R.drawable.battery75);
        }
    }

    /**
     * Shows the device details kept by parseDeviceInfo as brand(chip)api_ver, with "null" for
     * empty parts, plus model, firmware and app version. Each call rebinds firmwareLayout,
     * brandLayout, serialText and videoQualityText to the new dialog, so a quality choice updates
     * the latest dialog's text. The SD-card and quality rows route taps to onClick.
     */
    public void showDeviceInfoDialog() {
        final Dialog infoDialog = new Dialog(this, R.style.Theme_Light_NoTitleBar);
        View dialogView = layoutInflater.inflate(R.layout.activity_device_info, null);
        TextView deviceInfoTextView = (TextView) dialogView.findViewById(R.id.device_info);
        String dateInfo = String.format("%s(%s)%s", camera.fileUrl.equals("") ? "null" : camera.fileUrl,
                camera.thumbPath.equals("") ? "null" : camera.thumbPath,
                !camera.previewPath.equals("") ? camera.previewPath : "null");
        deviceInfoTextView.setText(dateInfo);
        TextView deviceNameTextView = (TextView) dialogView.findViewById(R.id.tv_device_sn);
        if (camera.deviceName.equals("")) {
            deviceNameTextView.setText("(null)");
        } else {
            deviceNameTextView.setText(camera.deviceName);
        }
        TextView firmwareVersionTextView = (TextView) dialogView.findViewById(R.id.tv_firmware_version);
        if (camera.firmwareVersion.equals("")) {
            firmwareVersionTextView.setText("(null)");
        } else {
            firmwareVersionTextView.setText(camera.firmwareVersion);
        }
        TextView appVersionTextView = (TextView) dialogView.findViewById(R.id.tv_app_version);
        appVersionTextView.setText(String.format("%s", GlobalApp.getAppVersionName(this)));
        firmwareLayout = (LinearLayout) dialogView.findViewById(R.id.stompy_update);
        TextView closeText = (TextView) dialogView.findViewById(R.id.back_button);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        brandLayout = (LinearLayout) dialogView.findViewById(R.id.layout_sd_card_info);
        brandLayout.setOnClickListener(this);
        firmwareLayout.setOnClickListener(this);
        serialText = (TextView) dialogView.findViewById(R.id.serial_text);
        serialText.setText(deviceName);
        videoQualityText = (TextView) dialogView.findViewById(R.id.video_quality_value);
        videoQualityText.setText(videoQuality);
        infoDialog.setContentView(dialogView);
        infoDialog.show();
    }

    /**
     * True while the disconnect dialog is up, so the back key is ignored until its button closes
     * the screen.
     */
    boolean exiting = false;

    /**
     * Can't be dismissed by touching outside; its only button finishes the activity.
     */
    public void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AmbaMainV8SActivity.this);
        builder.setMessage(R.string.wifi_break_off);
        builder.setPositiveButton(R.string.replay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                exiting = false;
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        exiting = true;
    }

    /**
     * Shows the bars, mode, gallery, interval and settings controls; hideControls is the exact
     * reverse.
     */
    public void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        modeButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
        timelapseLayout.setVisibility(View.VISIBLE);
        settingsLayout.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Refuses on a card error or below 400 * 1024 = 409600 free units, then opens the progress
     * dialog and acts by mode. Photo locks the shutter, queues pendingAction 2 and stops the
     * player. Video toggles on busy, pairing the local clock with the record or stop request.
     * Timelapse stops a running recording or, when idle, recomputes lapseInterval and queues
     * pendingAction 5.
     */
    public void onShutterClick() {
        if (freeSpace < 0) {
            showMessageDialog(this, R.string.cardError);
            return;
        }
        if (freeSpace >= 0 && freeSpace < 400 * 1024) {
            showMessageDialog(this, R.string.cardNoSpace);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.modeSetting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (cameraMode == 1) {
            // A tap while a photo is still in flight only closes the dialog just opened.
            if (shutterEnabled) {
                shutterButton.setClickable(false);
                lockShutter();
                pendingValue = "";
                pendingKey = "";
                pendingAction = 2;
                pausePlayback();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } else if (cameraMode == 2) {
            // busy is cleared before the stop reply arrives, so a second tap meanwhile starts a
            // new recording.
            if (busy) {
                busy = false;
                stopTimer();
                stopRecording();
            } else {
                startTimer();
                startRecording();
            }
        } else if (cameraMode == 3) {
            if (busy) {
                busy = false;
                stopTimer();
                stopRecording();
            } else {
                updateTimelapseInterval();
                pausePlayback();
                pendingAction = 5;
            }
        }
    }

    /**
     * Counts whole seconds on a Timer thread, first tick after 1 s; each tick posts 10004 so the
     * handler shows elapsedSeconds. Only the latest Timer is kept in the field, so stopTimer
     * cancels just that one.
     */
    public void startTimer() {
        timer = new Timer();
        elapsedSeconds = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds += 1;
                handler.sendEmptyMessage(10004);
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Resets the shown clock to zero right away through 10004, then cancels the Timer if one was
     * started.
     */
    public void stopTimer() {
        elapsedSeconds = 0;
        handler.sendEmptyMessage(10004);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Asks the camera for photo mode; the reply is case 268435969.
     */
    public void queryPhotoSize() {
        camera.sendParamRequest(handler, 268435969, null, null);
    }

    /**
     * Asks the camera for video mode; the reply is case 268435970.
     */
    public void queryVideoSize() {
        camera.sendParamRequest(handler, 268435970, null, null);
    }

    /**
     * The reply is case 4, which shows a success or failure toast.
     */
    public void requestSdCardInfo() {
        camera.sendParamRequest(handler, 4, "D:", null);
    }

    /**
     * Sends code 5 with the mode; its reply is parsed as free space in case 5, so every call also
     * refreshes freeSpace.
     */
    public void setMode(String mode) {
        camera.sendParamRequest(handler, 5, null, mode);
    }

    /**
     * Returns the second space-separated token: "14M 4320x3248 4:3" gives "4320x3248". A non-empty
     * value without a space throws ArrayIndexOutOfBoundsException.
     */
    public String extractSizeSuffix(String videoSize) {
        if (TextUtils.isEmpty(videoSize)) {
            return "";
        }
        return videoSize.split(" ")[1];
    }

    /**
     * Sound 3 and the first blink tick go first; busy is set only when the 513 reply arrives.
     */
    public void startRecording() {
        soundPool.play(soundIds.get(3), 1, 1, 0, 0, 1);
        handler.sendEmptyMessage(10005);
        camera.sendParamRequest(handler, 513, null, null);
    }

    /**
     * Restores the normal shutter look and stops the blink chain before sending the stop request,
     * whose reply is case 514.
     */
    public void stopRecording() {
        soundPool.play(soundIds.get(3), 1, 1, 0, 0, 1);
        shutterButton.setBackgroundResource(R.drawable.selector_camerashutter_bg);
        handler.removeCallbacks(blinkRunnable);
        camera.sendParamRequest(handler, 514, null, null);
    }

    /**
     * Keeps the shutter disabled until case 259 with pendingAction 2 re-enables it.
     */
    public void lockShutter() {
        shutterEnabled = false;
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
        shutterButton.setBackgroundResource(R.drawable.selector_camerashutter_bg_disable);
    }

    /**
     * Builds a dialog label from the first two tokens with P removed from the second: "1920x1080
     * 30P eis" gives "1920x1080 30 EIS". EIS is added only for an eis value without noeis and
     * outside timelapse mode. A value with fewer than two tokens throws
     * ArrayIndexOutOfBoundsException.
     */
    public String formatResolutionWithEis(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            return "";
        }
        boolean hasEis = resolution.toUpperCase().contains("EIS");
        if (resolution.toUpperCase().contains("NOEIS")) {
            hasEis = false;
        }
        String[] data = resolution.split(" ");
        String xxx = data[1].replace("P", "");
        String combined = String.format("%s %s", data[0], xxx);
        if (hasEis && cameraMode != 3) {
            combined += " EIS";
        }
        return combined;
    }

    /**
     * Runs from case 258 before finish. It unregisters the receiver, stops player and timer, waits
     * one second on the calling thread and then releases the session; onDestroy later stops the
     * player and releases the session again.
     */
    public void releaseResources() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(disconnectReceiver);
            } catch (Exception e) {
            }
        }
        Log.d(logTag, "onDestroy");
        stopPlayer();
        stopTimer();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        camera.release();
    }

    /**
     * First token of the size string, so "14M 4320x3248 4:3" gives "14M"; empty input gives "14M".
     */
    public String extractPhotoSize(String photoSize) {
        if (!TextUtils.isEmpty(photoSize)) {
            return photoSize.split(" ")[0];
        } else {
            return "14M";
        }
    }

    /**
     * Maps the first token to a short label: "1920x1080 30P" gives "1080P", and an unlisted size
     * gives an empty label. As a side effect it shows the EIS badge for an eis value without noeis
     * outside timelapse mode and hides it otherwise. Empty input is returned unchanged.
     */
    public String formatResolutionLabel(String timeLapseString) {
        if (!TextUtils.isEmpty(timeLapseString)) {
            String label;
            try {
                String timeLapses = timeLapseString.split(" ")[0];
                String formatted = "";
                if (timeLapses.equals("3840x2160")) {
                    formatted = "4K";
                } else if (timeLapses.equals("2880x2160")) {
                    formatted = "3K";
                } else if (timeLapses.equals("2560x1440")) {
                    formatted = "2.7K";
                } else if (timeLapses.equals("1920x1080")) {
                    formatted = "1080P";
                } else if (timeLapses.equals("1280x720")) {
                    formatted = "720P";
                }
                label = String.format("%s", formatted);
            } catch (Exception e) {
                return timeLapseString;
            }
            try {
                if (timeLapseString.toLowerCase().contains("eis") && cameraMode != 3
                        && !timeLapseString.toLowerCase().contains("noeis")) {
                    eisText.setVisibility(View.VISIBLE);
                } else {
                    eisText.setVisibility(View.GONE);
                }
            } catch (Exception error) {
            }
            timeLapseString = label;
        }
        return timeLapseString;
    }

    /**
     * Current phone time formatted by DateUitls, sent as the camera clock at startup.
     */
    public String getCurrentDateTime() {
        return DateUitls.getFormatDateTime(new Date());
    }

    /**
     * The history screen is opened with AmbaSession.defaultPort as request code; a result code
     * equal to that value sets photoModeChanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(logTag, "--------requestCode = " + requestCode + "  resultCode=" + resultCode);
        if (resultCode == AmbaSession.defaultPort) {
            photoModeChanged = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Most taps first close the floating menu. Setting and gallery taps need positive freeSpace,
     * and none of the setting dialogs open while busy.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The key follows the mode: photo, video or timelapse resolution.
            case R.id.resolution_text:
                if (floatingButtonsShown) hideMenuDialog();
                if (freeSpace <= 0) {
                    showMessageDialog(this, R.string.cardError);
                    return;
                }
                if (!busy) {
                    if (cameraMode == 1) {
                        showSettingDialog("photo_resolution");
                    } else if (cameraMode == 2) {
                        showSettingDialog("video_resolution");
                    } else if (cameraMode == 3) {
                        showSettingDialog("timelapse_video_resolution");
                    }
                }
                break;
            case R.id.timelapse_button:
                if (floatingButtonsShown) hideMenuDialog();
                if (!busy) {
                    showSettingDialog("timelapse_video_times");
                }
                break;
            // Refused while busy. Otherwise 260 and then 258 are sent; the 258 reply releases
            // everything and finishes the activity.
            case R.id.back_button:
                if (busy) {
                    Toast.makeText(this, R.string.cameraIsWorking, Toast.LENGTH_SHORT).show();
                    return;
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.modeSetting));
                progressDialog.setCancelable(false);
                progressDialog.show();
                camera.sendParamRequest(handler, 260, null, null);
                camera.sendParamRequest(handler, 258, null, null);
                break;
            // Row in the device-info dialog.
            case R.id.layout_sd_card_info:
                requestSdCardInfo();
                break;
            // Row in the device-info dialog; it opens the video quality chooser.
            case R.id.stompy_update:
                if (freeSpace <= 0) {
                    showMessageDialog(this, R.string.cardError);
                    return;
                }
                if (!busy) {
                    showSettingDialog("video_quality");
                }
                break;
            case R.id.action_button_1:
                precessSubButtonNotify(R.id.action_button_1);
                break;
            // Blocked while a photo is pending or a recording runs.
            case R.id.gallery_button:
                if (floatingButtonsShown) hideMenuDialog();
                if (freeSpace <= 0) {
                    showMessageDialog(this, R.string.cardError);
                    break;
                }
                if (shutterEnabled && !busy) {
                    Intent intent = new Intent();
                    intent.setClass(this, AmbaHistoryMediaActivity.class);
                    startActivityForResult(intent, AmbaSession.defaultPort);
                } else {
                    Toast.makeText(this, R.string.cameraIsWorking, Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens or closes the floating mode menu, but only when no mode switch, recording or
            // photo is in flight.
            case R.id.mode_button:
                if (canRecord && !busy && shutterEnabled) {
                    if (floatingButtonsShown) {
                        hideMenuDialog();
                    } else {
                        showMenuDialog();
                    }
                } else {
                    Toast.makeText(this, R.string.cameraIsWorking, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_button_a:
                precessSubButtonNotify(R.id.action_button_a);
                break;
            case R.id.info_button:
                showDeviceInfoDialog();
                break;
            case R.id.shutter_button:
                if (floatingButtonsShown) hideMenuDialog();
                onShutterClick();
                break;
            // Toggles the control bars, using timelapseLayout's visibility as the current state.
            case R.id.mode_button_on:
                if (floatingButtonsShown) hideMenuDialog();
                if (timelapseLayout.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refits the view with the last reported stream size; before the first report both are 0 and
     * nothing changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * initViews runs before the 257 request because the reply cases use the views, the player and
     * the progress dialog. The phone's Wi-Fi address goes into the session's fileName field and
     * the screen size into the session. The receiver listens for the disconnect action and is
     * registered not exported where the API allows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_v8s);
        camera = AmbaSession.getInstance();
        camera.fileName = MediaUtils.getWifiIpAddress(this);
        layoutInflater = LayoutInflater.from(this);
        camera.screenWidth = getResources().getDisplayMetrics().widthPixels;
        camera.screenHeight = getResources().getDisplayMetrics().heightPixels;
        initViews();
        Log.d(logTag, "oncreate");
        camera.sendParamRequest(handler, 257, null, null);
        camera.setContext(this);
        disconnectReceiver = new AmbaDisConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disconnect_broadcast_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(disconnectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(disconnectReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    /**
     * Removes only the free-space poll; unregistering is wrapped because releaseResources may
     * already have done it, and any exception there is dropped.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(freeStatusRunnable);
        try {
            unregisterReceiver(disconnectReceiver);
        } catch (Exception e) {
        }
        stopPlayer();
        camera.release();
        Log.d(logTag, "onDestroy");
        super.onDestroy();
    }

    /**
     * The player gets a surface here on every change; surfaceCreated does nothing, so this is the
     * first point the stream can be drawn.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("------", "surface change");
        surface = holder.getSurface();
        player.setSurface(surface);
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Back is ignored while the disconnect dialog is up and refused while recording. Otherwise it
     * pauses the preview and sends 260 and 258, whose reply closes the screen. Every key, back or
     * not, is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exiting) {
                return true;
            } else if (busy) {
                Toast.makeText(this, R.string.cameraIsWorking, Toast.LENGTH_SHORT).show();
                return true;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.modeSetting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            pausePlayback();
            camera.sendParamRequest(handler, 260, null, null);
            camera.sendParamRequest(handler, 258, null, null);
        }
        return true;
    }

    /**
     * Set by onPause so the next onResume restarts the polls.
     */
    boolean paused = false;

    /**
     * On the disconnect action it ends any recording on the app side, stopping clock, blink and
     * sending the stop request, then shows the dialog that closes the screen.
     */
    public class AmbaDisConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (busy) {
                busy = false;
                stopTimer();
                stopRecording();
            }
            showDisconnectDialog();
        }
    }

    /**
     * Stops both polls. The player keeps running while recording so the session is not
     * interrupted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        handler.removeCallbacks(heartbeatRunnable);
        handler.removeCallbacks(freeStatusRunnable);
        Log.e(logTag, "-------------onPause-----");
        if (!busy) {
            player.stop();
        }
    }

    /**
     * After a pause the status and free-space polls are restarted. Later resumes, when nothing is
     * in flight, clear any stale step and request 259 so the preview plays again.
     */
    @Override
    protected void onResume() {
        if (paused) {
            camera.sendParamRequest(handler, 13, null, null);
            paused = false;
            setMode("free");
        }
        if (!firstResumePending && !busy && shutterEnabled && canRecord) {
            pendingAction = -1;
            camera.sendParamRequest(handler, 259, "none_force", null);
        } else {
            firstResumePending = false;
        }
        Log.e(logTag, "-------------onResume-----");
        super.onResume();
    }

    /**
     * Hides the bars, mode, gallery, interval, settings and clock; the preview itself stays
     * visible.
     */
    public void hideControls() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        modeButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
        timelapseLayout.setVisibility(View.GONE);
        settingsLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
    }

    /**
     * Opens the startup progress dialog, which case 11 closes, loads the three sounds and binds
     * the views with this activity as click listener. The interval text uses the timelapse_button
     * id, so tapping it opens the interval chooser. The mode starts as video before any camera
     * reply, and the player is prepared for the stream.
     */
    public void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.modeSetting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundIds.put(1, soundPool.load(this, R.raw.takepicture, 1));
        soundIds.put(2, soundPool.load(this, R.raw.settings, 1));
        soundIds.put(3, soundPool.load(this, R.raw.stoprecording, 1));
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        resolutionText = (TextView) findViewById(R.id.resolution_text);

        batteryIcon = (ImageView) findViewById(R.id.battery_icon);
        infoButton = (Button) findViewById(R.id.info_button);
        subButtonBottom = (ImageButton) findViewById(R.id.action_button_a);
        shutterButton = (Button) findViewById(R.id.shutter_button);
        galleryButton = (ImageButton) findViewById(R.id.gallery_button);
        intervalText = (TextView) findViewById(R.id.timelapse_button);
        eisText = (TextView) findViewById(R.id.eis_text);
        timerText = (TextView) findViewById(R.id.timer_text);
        timeText = (TextView) findViewById(R.id.time_text);
        timelapseLayout = (RelativeLayout) findViewById(R.id.timelapse_item);
        modeLayout = (RelativeLayout) findViewById(R.id.mode_button_on);
        settingsLayout = (RelativeLayout) findViewById(R.id.settings_item);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        modeButton = (ImageButton) findViewById(R.id.mode_button);
        subButtonTop = (ImageButton) findViewById(R.id.action_button_1);
        modeLayout.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        subButtonBottom.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        intervalText.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        subButtonTop.setOnClickListener(this);
        cameraMode = 2;
        resolutionText.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.video_view);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        String url = "rtsp://192.168.42.1/live";
        initPlayer(url);
    }

    /**
     * Reads an array of objects from param and keeps each raw value it finds; a timelapse interval
     * also recomputes lapseInterval. The resolution label is then set from the video resolution
     * even if param was missing and the JSONException was printed.
     */
    public void parseCameraSettings(JSONObject json) {
        try {
            JSONArray jArray = json.getJSONArray("param");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                if (jsonObject.has("video_resolution")) {
                    videoResolution = jsonObject.getString("video_resolution");
                }
                if (jsonObject.has("timelapse_video_times")) {
                    timelapseInterval = jsonObject.getString("timelapse_video_times");
                    updateTimelapseInterval();
                    if (cameraMode == 3) {
                        intervalText.setText(timelapseInterval);
                    }
                }
                if (jsonObject.has("timelapse_video_resolution")) {
                    timelapseResolution = jsonObject.getString("timelapse_video_resolution");
                }
                if (jsonObject.has("video_quality")) {
                    videoQuality = jsonObject.getString("video_quality");
                }
                if (jsonObject.has("default_setting")) {
                    defaultSetting = jsonObject.getString("default_setting");
                }
                if (jsonObject.has("camera_clock")) {
                    cameraClock = jsonObject.getString("camera_clock");
                }
                if (jsonObject.has("photo_size")) {
                    photoSize = extractPhotoSize(jsonObject.getString("photo_size"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resolutionText.setText(formatResolutionLabel(videoResolution));
    }

    /**
     * Returns rval, or -1 when it is absent or unreadable; the battery icon changes only on rval 0
     * with a param.
     */
    public int parseStatusCode(JSONObject json) {
        int result = -1;
        if (json.has("rval")) {
            try {
                result = json.getInt("rval");
                if (result == 0) {
                    if (json.has("param")) {
                        updateBatteryIcon(json.getString("param"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // fits the video view into the screen while keeping the stream's aspect ratio
    private void adjustSurfaceSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // A zero dimension, as before the first size report, leaves the layout alone.
        if (videoWidth * videoHeight <= 1) {
            return;
        }
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Decor size can lag the orientation; swapping makes width the long side in landscape and
        // the short side in portrait.
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        // Shrinks one side to keep the stream's ratio. With a 2340x1080 window and a 1920x1080
        // stream, 2.17 exceeds 1.78, so the width becomes about 1080 * 1.78 = 1920 and the view is
        // 1920x1080.
        float aspect = (float) this.videoWidth / this.videoHeight;
        if ((float) screenWidth / (float) screenHeight < aspect) {
            screenHeight = (int) (screenWidth / aspect);
        } else {
            screenWidth = (int) (screenHeight * aspect);
        }

        if (surfaceHolder != null) {
            // The surface buffer stays at the stream's native size while the view is scaled to
            // fit.
            surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }

        ViewGroup.LayoutParams vp = videoView.getLayoutParams();
        vp.width = screenWidth;
        vp.height = screenHeight;
        videoView.setLayoutParams(vp);
        videoView.invalidate();
    }

    /**
     * Stores device details in session fields: brand in fileUrl, model in deviceName, chip in
     * thumbPath and api_ver in previewPath. showDeviceInfoDialog reads them back under those
     * names. Missing keys leave old values.
     */
    public void parseDeviceInfo(JSONObject json) {
        try {
            if (json.has("brand")) {
                camera.fileUrl = json.getString("brand");
            }
            if (json.has("model")) {
                camera.deviceName = json.getString("model");
            }
            if (json.has("fw_ver")) {
                camera.firmwareVersion = json.getString("fw_ver");
            }
            if (json.has("media_folder")) {
                camera.mediaFolder = json.getString("media_folder");
            }
            if (json.has("chip")) {
                camera.thumbPath = json.getString("chip");
            }
            if (json.has("api_ver")) {
                camera.previewPath = json.getString("api_ver");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reads rval; a missing or non-integer rval is printed and ignored.
     */
    public void checkResult(JSONObject json) {
        try {
            json.getInt("rval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On rval 0, copies the options array into the session list for the named key. Photo and
     * interval lists are replaced only when the reply has options, so an empty reply keeps the old
     * ones.
     */
    public void parseOptions(JSONObject json) {
        if (getResultCode(json) == 0) {
            try {
                String option = json.getString("param");
                JSONArray array = json.getJSONArray("options");
                List<String> temps = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    temps.add(array.getString(i));
                }
                if ("video_quality".equals(option)) {
                    camera.imageFiles.clear();
                    camera.imageFiles.addAll(temps);
                } else if ("video_resolution".equals(option)) {
                    List<String> eisSizes = new ArrayList<>();
                    // If no option contains "eis", every option gets " eis" appended and the EIS
                    // badge is shown, so the resolution labels carry EIS. The camera is sent its
                    // own value.
                    eisAppended = !temps.toString().toLowerCase().contains("eis");
                    // When " eis" is appended, the badge is shown at once.
                    if (eisAppended) {
                        for (int i = 0; i < temps.size(); i++) {
                            eisSizes.add(temps.get(i) + " eis");
                        }
                        eisText.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < temps.size(); i++) {
                            eisSizes.add(temps.get(i));
                        }
                    }

                    camera.videoFiles.clear();
                    camera.videoFiles.addAll(eisSizes);
                } else if ("default_setting".equals(option)) {
                    camera.thumbVideos.clear();
                    camera.thumbVideos.addAll(temps);
                } else if ("camera_clock".equals(option)) {
                    camera.thumbImages.clear();
                    camera.thumbImages.addAll(temps);
                } else if ("photo_size".equals(option)) {
                    if (temps.size() > 0) {
                        camera.filmFiles.clear();
                        for (int i = 0; i < temps.size(); i++) {
                            String photo = temps.get(i);
                            // Parentheses are removed so "14M (4320x3248) 4:3" becomes "14M
                            // 4320x3248 4:3", the form extractPhotoSize and extractSizeSuffix
                            // split on spaces.
                            photo = photo.replace("(", "");
                            photo = photo.replace(")", "");
                            camera.filmFiles.add(photo);
                        }
                    }
                } else if ("timelapse_video_times".equals(option)) {
                    if (temps.size() > 0) {
                        camera.selectedFiles.clear();
                        camera.selectedFiles.addAll(temps);
                    }
                } else if ("timelapse_video_resolution".equals(option)) {
                    List<String> vals = new ArrayList<>();
                    for (int i = 0; i < temps.size(); i++) {
                        vals.add(temps.get(i));
                    }
                    camera.pendingFiles.clear();
                    camera.pendingFiles.addAll(vals);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for a 259 reply with no pending step: rval 0 starts the preview, any other value shows
     * the connection-lost toast, and a missing rval is only printed.
     */
    public void handlePlayResult(JSONObject json) {
        try {
            if (json.getInt("rval") == 0) {
                player.play();
            } else {
                Toast.makeText(getApplicationContext(), R.string.wifi_break_off, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rval, or -1 when the key is absent or not an integer, so callers cannot tell a
     * missing rval from a camera -1.
     */
    public int getResultCode(JSONObject json) {
        if (json.has("rval")) {
            try {
                return json.getInt("rval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same as checkResult; used for the 261 reply.
     */
    public void checkResultVoid(JSONObject json) {
        try {
            json.getInt("rval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    int playState = 0;

    /**
     * Sends 10005, whose handler case reposts this runnable one second later, forming the blink
     * loop.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(10005);
        }
    };
    /**
     * Set in onActivityResult.
     */
    boolean photoModeChanged = false;

    /**
     * On rval 0 it stores param; if a recording is running and space has fallen below 409600, the
     * app-side recording state ends: busy cleared, clock stopped, sound played, shutter reset and
     * blink stopped. No stop request is sent here. rval -1 sets freeSpace to -1, the card-error
     * state; other codes leave it unchanged.
     */
    public void parseFreeSpace(JSONObject json) {
        Log.d(">>>parserSpaces=", "parserSpaces=" + json.toString());
        try {
            int result = json.getInt("rval");
            if (result == 0) {
                freeSpace = json.getInt("param");
                if (busy && freeSpace >= 0 && freeSpace < 400 * 1024) {
                    busy = false;
                    stopTimer();
                    soundPool.play(soundIds.get(3), 1, 1, 0, 0, 1);
                    shutterButton.setBackgroundResource(R.drawable.selector_camerashutter_bg);
                    handler.removeCallbacks(blinkRunnable);
                }
            } else if (result == -1) {
                freeSpace = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
