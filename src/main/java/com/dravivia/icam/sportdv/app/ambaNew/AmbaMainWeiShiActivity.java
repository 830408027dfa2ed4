/*
 * Runs a live-view camera screen: it talks to a remote camera through the shared AmbaSession
 * client, plays the camera's stream on a SurfaceView through EZMoviePlayer, and lets the user
 * switch between photo, video and timelapse, change settings, and start or stop capture. uiHandler
 * treats a message whose what equals a request code as the reply to that request, with the JSON
 * reply in obj, so most logic is a chain of request, reply, next request. Multi-step actions set
 * pendingAction and pause the player; the reply to request 260, which the player's onComplete asks
 * for, sends the step's own camera request, and a later reply to 259 finishes the step and
 * restarts playback. Two self-rescheduling loops poll the camera, request 5 for free space and
 * request 13 for battery, and onPause stops both. Internal messages 10004 to 10007 drive the
 * record clock, the blinking shutter button, hiding the controls and the timelapse counter.
 */
package com.dravivia.icam.sportdv.app.ambaNew;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.dialog.OptionDialog;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import app.camera.AmbaSession;
import app.camera.MediaUtils;

import app.flow.LogUtils;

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
 * Acts as the click listener for all its controls and as the SurfaceHolder callback that hands the
 * preview surface to moviePlayer. Most fields below are flags that the handler cases and click
 * paths check and set in turn. recordSeconds is also incremented on the record Timer's own thread,
 * and the display is then handed back through message 10004.
 */
public class AmbaMainWeiShiActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    private final String logTag = "tag_amba_mainactivity";
    private AmbaSession cameraClient = null;
    /**
     * Mode code used everywhere in this class: 1 photo, 2 video, 3 timelapse, as mapped from the
     * camera's current_mode in parseCurrentSettings. The screen starts in video, and initViews
     * sets 2 again before any reply arrives.
     */
    private int currentMode = 2;
    /**
     * True while the camera records video or timelapse. It is set when recording starts and
     * cleared on stop, often after a delay of 2.5 to 3.5 seconds, and most controls in onClick
     * refuse to act while it is true.
     */
    private boolean recording = false;
    /**
     * Cleared by startCaptureAnimation when a photo is taken and set again 2 seconds after the
     * capture sequence finishes in the 259 reply, so the shutter, the info button and the
     * resolution picker stay locked during a capture.
     */
    private boolean controlsEnabled = true;
    /**
     * Phase of the shutter button blink driven by message 10005; each toggle swaps between the
     * take_photo and take_video images.
     */
    private boolean soundOn = false;
    /**
     * False from prepareModeChange until 3 to 3.5 seconds after the mode change finishes in the
     * 259 reply; mode rows, the shutter and the history button are refused while it is false.
     */
    private boolean modeSwitchAllowed = true;
    /**
     * Lets the low-battery tip appear only once per activity instance, however many battery polls
     * later report a level under 25.
     */
    private boolean lowBatteryWarned = false;
    private boolean activityInitialized = false;
    /**
     * Fallback photo size used until the camera reports photo_size; its first token is what
     * getShortResolution shows.
     */
    private String defaultPhotoSize = "14M 4320x3248 4:3";
    /**
     * Raw setting strings as the camera reports them, for example a video resolution such as
     * 1920x1080 30P 16:9, whose first token is the frame size and whose last token is the aspect.
     * The label methods and the aspect methods split or search these strings.
     */
    public String videoResolution = "";
    public String videoQuality = "";
    public String defaultSetting = "";
    public String cameraClock = "";
    public String photoSize = defaultPhotoSize;
    /**
     * Interval in display form: a number followed by the amba_second text, for example 0.5 plus
     * that text for a camera value of 500ms. updateTimelapseInterval and the 260 reply both strip
     * the text to get the number back.
     */
    private String timelapseInterval;
    private String timelapseResolution;
    /**
     * Last stream size reported by the player, kept so onConfigurationChanged can refit the
     * surface after a rotation.
     */
    private int videoWidth;
    private int videoHeight;
    private LayoutInflater layoutInflater = null;
    private FrameLayout blackOverlay;
    private SoundPool soundPool;
    HashMap<Integer, Integer> soundIdMap = new HashMap<>();
    /**
     * Last free-space value from the camera, or -1 when the space reply's rval is -1. It stays 0
     * until the first reply, so the media actions that test for a value of 0 or less are refused
     * until then.
     */
    private int lastSpaceValue = 0;
    ImageButton selectedModeButton;
    private String deviceModelLabel = "";
    /**
     * Background timer that adds one to recordSeconds every second while video records; startTimer
     * cancels the old one and makes a new one each time.
     */
    private Timer recordTimer = null;
    private TimerTask recordTimerTask = null;
    /**
     * Seconds shown in timeText while recording; restored from LAST_RECORD_TIME when a reply shows
     * the camera is already recording.
     */
    private int recordSeconds = 0;
    /**
     * Receiver for the disconnect and download-failure broadcasts; registered in onCreate and
     * unregistered in releaseCamera or onDestroy.
     */
    private BroadcastReceiver disconnectReceiver = null;
    /**
     * Step that the next 260 and 259 replies carry out; -1 means none. Values used: 1 setting
     * change, 2 photo capture, 3 switch to video, 4 switch to photo, 5 timelapse start and its
     * stop, 6 resolution request with param 1 or 0, 7 reopening after a player error, 8 first
     * playback, 9 switch to timelapse, 10 timelapse resolution change.
     */
    private int pendingAction = -1;
    /**
     * Wall-clock seconds per timelapse counter tick, set by updateTimelapseInterval to the
     * interval times 30; for example an interval of 0.5 gives 15 seconds.
     */
    private float timelapseSeconds = 1.0f;
    private TextView recordingIndicatorText;
    private TextView elapsedTimeText;
    /**
     * Timelapse counter shown in elapsedTimeText; message 10007 adds one every timelapseSeconds.
     */
    private int elapsedSeconds;
    /**
     * True from onCreate until the first reply to request 2. If that reply finds recordingState 0,
     * it starts the first-playback path with pendingAction 8; if the camera is recording, the flag
     * is simply cleared.
     */
    boolean fetchingStatus = false;
    /**
     * Time in milliseconds of the player's most recent onComplete callback.
     */
    long lastCompleteTime = 0;
    /**
     * Central dispatcher. message.what is either a request code whose JSON reply is in obj, or one
     * of the internal codes 10004 to 10007 that this class posts. The handler is created while the
     * activity is built on the main thread, so every case runs there and may touch views.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Runnable runnable;
            super.handleMessage(message);
            // Logs the reply body; internal messages carry no obj and are skipped.
            if (!(message == null || message.obj == null)) {
                Log.d(AmbaMainWeiShiActivity.this.logTag, message.obj.toString());
            }
            switch (message.what) {
                case 1:
                    // Reply to the app_status query: records whether the camera is idle, recording
                    // or recording a timelapse, which the reply to request 2 reads next.
                    AmbaMainWeiShiActivity.this.parseRecordState((JSONObject) message.obj);
                    return;
                // Reply to a set-value request (request 2). A timelapse in progress is left for
                // parseCurrentSettings to resume; plain recording in progress gets its clock and
                // blink restored; the first reply with nothing recording starts playback through
                // pendingAction 8; any other reply moves on to request 259.
                case 2:
                    if (recordingState == 2) {
                        fetchingStatus = false;
                    } else if (recordingState == 1) {
                        fetchingStatus = false;
                        cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                        recording = true;
                        // With a default of now, a missing value gives 0 seconds; a stored 0 means
                        // the last recording was stopped from this screen. Example: a start stored
                        // 90 seconds ago gives recordSeconds 90, and after the first timer tick
                        // the clock shows 00:01:31.
                        long lastRecordTime = PreferencesUtils.getValue(AmbaMainWeiShiActivity.this, "LAST_RECORD_TIME", System.currentTimeMillis());
                        if (lastRecordTime == 0) {
                            recordSeconds = 0;
                        } else {
                            recordSeconds = (int) ((System.currentTimeMillis() - lastRecordTime) / 1000);
                        }
                        startTimer();
                        // Removing the pending runnable and message before sending 10005 restarts
                        // the blink from a single loop instead of stacking a second loop on one
                        // that may already run.
                        uiHandler.removeCallbacks(soundToggleRunnable);
                        uiHandler.removeMessages(10005);
                        uiHandler.sendEmptyMessage(10005);
                    } else if (fetchingStatus) {
                        fetchingStatus = false;
                        // First playback: the 260 reply schedules request 259, and that reply,
                        // with pendingAction 8, starts the player.
                        pendingAction = 8;
                        cameraClient.sendParamRequest(uiHandler, 260, null, null);
                    } else {
                        cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    }
                    break;
                case 3:
                    // Reply to request 3 with all current settings; fills the setting fields and
                    // the current mode, and resumes the counter when a timelapse is in progress.
                    AmbaMainWeiShiActivity.this.parseCurrentSettings((JSONObject) message.obj);
                    break;
                // Reply to the storage request sent from the stop-confirm dialog; a toast shows
                // either way. The pending free-space poll is then cancelled and restarted at once
                // through setCameraState.
                case 4:
                    if (getRval((JSONObject) message.obj) == 0) {
                        Toast.makeText(getApplicationContext(), 2131690396, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), 2131689675, Toast.LENGTH_SHORT).show();
                    }
                    uiHandler.removeCallbacks(freeStateRunnable);
                    setCameraState("free");
                    return;
                // Reply to setCameraState: parses free space, then schedules the next
                // setCameraState, so the poll repeats every 10 seconds while a timelapse records
                // and every 20 seconds otherwise. onPause stops it and onResume starts it again.
                case 5:
                    parseSpaces((JSONObject) message.obj);
                    if(timelapseRecording) {
                        uiHandler.postDelayed(freeStateRunnable, 10000);
                    }else {
                        uiHandler.postDelayed(freeStateRunnable, 20000);
                    }
                    return;
                // Reply listing the allowed values of one setting; parseOptionList stores them on
                // cameraClient for the option dialogs.
                case 9:
                    AmbaMainWeiShiActivity.this.parseOptionList((JSONObject) message.obj);
                    break;
                // Device-info reply; the blocking waiting dialog opened in initViews is dismissed
                // 3 seconds after it.
                case 11:
                    parseDeviceInfo((JSONObject) message.obj);
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        }
                    };
                    uiHandler.postDelayed(runnable, 3000);
                    return;
                // Battery reply; posting statusPollRunnable again makes a poll every 60 seconds
                // until onPause removes it.
                case 13:
                    parseRval((JSONObject) message.obj);
                    uiHandler.postDelayed(statusPollRunnable, 60000);
                    return;
                // Reply to the photo capture request sent when pendingAction is 2; resets the
                // shutter image and continues to request 259, whose reply finishes the capture.
                case 769:
                    JSONObject json769 = (JSONObject) message.obj;
                    shutterButton.setBackgroundResource(R.mipmap.take_video);
                    getRval(json769);
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                // Closes the loading dialog if it is showing.
                case 1025:
                    if (recordingDialog != null && recordingDialog.isShowing()) {
                        recordingDialog.dismiss();
                    }
                    return;
                // Reply to the timelapse resolution change (pendingAction 10): shows the new
                // label, aligns photoSize and videoResolution to its aspect, and continues to 259.
                case 268435981:
                    modeLabelText.setText(getResolutionLabel(timelapseResolution));
                    updateAspectForVideo(timelapseResolution);
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                // Reply to the switch to timelapse (pendingAction 9). Before currentMode becomes
                // 3, the orientation of the mode being left is copied onto the stored settings of
                // the others: from photoSize when leaving photo, from videoResolution when leaving
                // video. The right-hand slot of the mode row is then enlarged to 19 and its
                // indicator shown.
                case 268436248:
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    if (currentMode == 1) {
                        updateAspectForPhoto(photoSize);
                    } else if (currentMode == 2) {
                        updateAspectForTimelapse(videoResolution);
                    }
                    modeLabelText.setText(getResolutionLabel(timelapseResolution));
                    currentMode = 3;
                    leftModeText.setTextSize(16f);
                    middleModeText.setTextSize(16f);
                    rightModeText.setTextSize(19f);
                    leftModeText.setGravity(Gravity.BOTTOM);
                    middleModeText.setGravity(Gravity.BOTTOM);
                    rightModeText.setGravity(Gravity.BOTTOM);
                    leftModeIndicator.setVisibility(View.INVISIBLE);
                    middleModeIndicator.setVisibility(View.INVISIBLE);
                    rightModeIndicator.setVisibility(View.VISIBLE);
                    return;
                // Reply to the start-record request sent by startRecording; marks recording and
                // closes any loading dialog.
                case 513:
                    recording = true;
                    if (recordingDialog != null && recordingDialog.isShowing()) {
                        recordingDialog.dismiss();
                    }
                    return;
                // Reply to the stop-record request. Timelapse mode continues with request
                // 268435978, which resets the counter view; pendingAction 6 sends the resolution
                // request with param 0, whose reply resets the record views; otherwise only the
                // loading dialog closes.
                case 514:
                    uiHandler.removeCallbacks(soundToggleRunnable);
                    if (currentMode == 3) {
                        cameraClient.sendParamRequest(uiHandler, 268435978, null, null);
                    } else if (pendingAction == 6) {
                        cameraClient.sendResolutionRequest(uiHandler, 268435979, videoResolution, 0);
                    } else if (recordingDialog != null && recordingDialog.isShowing()) {
                        recordingDialog.dismiss();
                    }
                    return;
                // Reply to request 257, sent from onCreate and during player-error recovery. On
                // rval 0 its param becomes the session token and the start-up queries are sent;
                // any other rval sends 257 again at once, with no delay and no retry limit.
                case 257:
                    JSONObject json = (JSONObject) message.obj;
                    if (getRval(json) == 0) {
                        try {
                            int sessionId = json.getInt("param");
                            cameraClient.setToken(sessionId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(pendingAction == 8) {
                            pendingAction = -1;
                            System.out.println("#############AMBA_START_SESSION back");
                        }
                        sendInitialQueries();
                    } else {
                        cameraClient.sendParamRequest(uiHandler, 257, null, null);
                    }
                    break;
                // Reply to request 258, which follows 260 when leaving the screen and during
                // recovery. While changingMode is set, the screen stays open and request 257 is
                // sent to start the session again; otherwise the camera link is released and the
                // activity finishes.
                case 258:
                    if (changingMode) {
                        cameraClient.sendParamRequest(uiHandler, 257, null, null);
                        return;
                    }
                    JSONObject json258 = (JSONObject) message.obj;
                    getRval(json258);
                    releaseCamera();
                    if (recordingDialog != null && recordingDialog.isShowing()) {
                        recordingDialog.dismiss();
                    }
                    finish();
                    break;
                // Reply to request 259, sent with none_force as the last step of most sequences.
                // The loading dialog closes half a second later, the interval text follows the
                // mode and the label's visibility, and pendingAction chooses how to finish.
                case 259:
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (recordingDialog != null && recordingDialog.isShowing()) {
                                recordingDialog.dismiss();
                            }
                        }
                    }, 500);
                    if (currentMode == 3) {
                        if (modeLabelText.getVisibility() == View.VISIBLE) {
                            timelapseText.setVisibility(View.VISIBLE);
                        } else {
                            timelapseText.setVisibility(View.GONE);
                        }
                    } else {
                        timelapseText.setVisibility(View.GONE);
                    }

                    // Every branch resets pendingAction to -1, so a later 259 reply with nothing
                    // pending falls into default and only restarts the player.
                    switch (pendingAction) {
                        case 1:
                            // Commits the value chosen in the option dialog; the 260 reply has
                            // already renamed photo_resolution to photo_size. The else-if
                            // condition reduces to a key of photo_size with a non-empty value, so
                            // a video_quality change updates nothing here; its text was set when
                            // it was chosen.
                            if (!TextUtils.isEmpty(pendingOptionValue) && "video_resolution".equals(pendingOptionKey)) {
                                videoResolution = pendingOptionValue;
                                modeLabelText.setText(getResolutionLabel(videoResolution));
                                timeText.setVisibility(View.VISIBLE);
                                updateAspectForTimelapse(videoResolution);
                            } else if ((TextUtils.isEmpty(pendingOptionValue) || !"video_quality".equals(pendingOptionKey))
                                    && !TextUtils.isEmpty(pendingOptionValue) && "photo_size".equals(pendingOptionKey)) {
                                photoSize = pendingOptionValue;
                                modeLabelText.setText(getShortResolution(photoSize));
                                timeText.setVisibility(View.GONE);
                                updateAspectForPhoto(photoSize);
                            }
                            pendingOptionValue = "";
                            pendingOptionKey = "";
                            pendingAction = -1;
                            resumePlayback();
                            break;
                        case 2:
                            // Photo capture done: controls unlock after 2 seconds and the shutter
                            // is clickable again. The countdown dialog switches from blinking the
                            // second text to blinking the first, which runs until the dialog's
                            // dismiss listener cancels it or 100 repeats pass.
                            pendingAction = -1;
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    controlsEnabled = true;
                                }
                            }, 2000);
                            shutterButton.setClickable(true);
                            resumePlayback();
                            countdownTextTwo.setVisibility(View.GONE);
                            countdownAnimator.cancel();
                            countdownTextOne.setVisibility(View.VISIBLE);
                            countdownBlinkAnimator = ObjectAnimator.ofFloat(countdownTextOne, "alpha", new float[]{0.3f, 1.0f, 0.3f});
                            countdownBlinkAnimator.setDuration(2000);
                            countdownBlinkAnimator.setRepeatCount(100);
                            countdownBlinkAnimator.setStartDelay(1);
                            countdownBlinkAnimator.setRepeatMode(ValueAnimator.RESTART);
                            countdownBlinkAnimator.start();
                            break;
                        case 3:
                            // Switched to video: playback restarts, but further mode switches stay
                            // blocked for 3.5 seconds.
                            pendingAction = -1;
                            resumePlayback();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    modeSwitchAllowed = true;
                                }
                            }, 3500);
                            break;
                        case 4:
                            // Switched to photo: same as for video, with a 3 second block.
                            pendingAction = -1;
                            resumePlayback();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    modeSwitchAllowed = true;
                                }
                            }, 3000);
                            break;
                        case 5:
                            // Reached when a timelapse stop completes. recording and stopRequested
                            // clear only after 3 seconds, so the shutter cannot start a new
                            // timelapse at once.
                            pendingAction = -1;
                            resumePlayback();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recording = false;
                                    stopRequested = false;
                                }
                            }, 3000);
                            break;
                        case 6:
                            // recording clears 3.5 seconds after the stop sequence restarts
                            // playback.
                            pendingAction = -1;
                            resumePlayback();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recording = false;
                                }
                            }, 3500);
                            break;
                        case 7:
                            // Player-error recovery ends here once the start-up queries after the
                            // new 257 reply have led to 259.
                            pendingAction = -1;
                            resumePlayback();
                            break;
                        case 8:
                            // First playback: the player starts only when this reply's rval is 0
                            // or -21.
                            pendingAction = -1;
                            handlePlayResult((JSONObject) message.obj);
                            break;
                        case 9:
                            // Timelapse mode reached: the interval text replaces the record clock,
                            // and mode switches unlock after 3.5 seconds.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    modeSwitchAllowed = true;
                                }
                            }, 3500);
                            timelapseText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.GONE);
                            resumePlayback();
                            pendingAction = -1;
                            return;
                        case 10:
                            // Timelapse resolution applied: the interval text replaces the clock
                            // and playback restarts.
                            timelapseText.setVisibility(View.VISIBLE);
                            timeText.setVisibility(View.GONE);
                            resumePlayback();
                            pendingAction = -1;
                            return;
                        default: {
                            // No pending step, for example after returning from the history
                            // screen: hides the loading view and starts the player if the reply
                            // allows it.
                            pendingAction = -1;
                            loadingView.setVisibility(View.GONE);
                            handlePlayResult((JSONObject) message.obj);
                        }
                    }
                    break;
                // Reply to request 260, asked for by the player's onComplete and before leaving
                // the screen. It sends the first camera request of the pending step; with nothing
                // pending it does nothing.
                case 260:
                    switch (pendingAction) {
                        case 1:
                            // Nothing is sent if the dialog left the key or the value empty, and
                            // pendingAction then stays 1. photo_resolution is the dialog's key for
                            // what the camera calls photo_size.
                            if (TextUtils.isEmpty(pendingOptionKey) || TextUtils.isEmpty(pendingOptionValue)) {
                                return;
                            }
                            if ("photo_resolution".equals(pendingOptionKey)) {
                                pendingOptionKey = "photo_size";
                            } else {
                                timeText.setVisibility(View.VISIBLE);
                            }
                            cameraClient.sendParamRequest(uiHandler, 2, pendingOptionValue, pendingOptionKey);
                            break;
                        case 2:
                            // Photo capture request; its reply arrives as case 769.
                            cameraClient.sendParamRequest(uiHandler, 769, null, null);
                            break;
                        case 3:
                            requestVideoMode();
                            break;
                        case 4:
                            timeText.setVisibility(View.GONE);
                            requestPhotoMode();
                            break;
                        case 5:
                            // Timelapse start: the live view is hidden and the counter shown, the
                            // recording banner hides itself after 4 seconds, and the interval is
                            // sent in the camera's format.
                            videoView.setVisibility(View.GONE);
                            elapsedTimeText.setVisibility(View.VISIBLE);
                            recordingIndicatorText.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (recordingIndicatorText.getVisibility() == View.VISIBLE) {
                                        recordingIndicatorText.setVisibility(View.GONE);
                                    }
                                }
                            }, 4000);

                            timeText.setVisibility(View.GONE);
                            // Converts the displayed interval back: the amba_second text is
                            // stripped, then values under 1 become whole milliseconds and others
                            // whole seconds. Example: 0.5 gives 500ms and 2 gives 2s; 1.5 would
                            // give 1s because of the int cast.
                            float value = Float.parseFloat(timelapseInterval.replace(getResources().getString(R.string.amba_second), ""));
                            String time = value < 1.0f ? ((int) (value * 1000.0f)) + "ms" : ((int) value) + "s";
                            // The reply arrives as case 268435977, which starts recording and the
                            // counter.
                            cameraClient.sendFileInfoRequest(uiHandler, 268435977, timelapseResolution, time, null, null, null);
                            break;
                        case 6:
                            // Same view switch as case 5, then the resolution request with param
                            // 1; its reply, case 268435979, starts recording when its param is 1.
                            timeText.setVisibility(View.GONE);
                            videoView.setVisibility(View.GONE);
                            elapsedTimeText.setVisibility(View.VISIBLE);
                            recordingIndicatorText.setVisibility(View.VISIBLE);

                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (recordingIndicatorText.getVisibility() == View.VISIBLE) {
                                        recordingIndicatorText.setVisibility(View.GONE);
                                    }
                                }
                            }, 4000);
                            cameraClient.sendResolutionRequest(uiHandler, 268435979, videoResolution, 1);
                            break;
                        case 7:
                            // Player-error recovery: request 258 after 1 second; because
                            // changingMode is set, its reply sends 257 instead of closing the
                            // screen.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraClient.sendParamRequest(uiHandler, 258, null, null);
                                }
                            }, 1000);
                            break;
                        case 8:
                            // First playback continues with request 259 after 500 milliseconds.
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                                }
                            }, 500);
                            break;
                        case 9:
                            // Switch to timelapse, passing the current timelapse resolution; the
                            // reply is case 268436248.
                            cameraClient.sendParamRequest(uiHandler, 268436248, timelapseResolution, null);
                            break;
                        case 10:
                            // Applies the timelapse resolution picked in the dialog; the reply is
                            // case 268435981.
                            cameraClient.sendFileInfoRequest(uiHandler, 268435981, timelapseResolution, null, null, timelapseResolution, "timelapse_video_resolution");
                            break;
                    }
                    return;
                // Reply to request 261, sent at start-up with MediaUtils.getWifiIpAddress and TCP.
                // rval is only read, and then the mode row is redrawn for currentMode.
                case 261:
                    checkRval((JSONObject) message.obj);
                    updateModeViews();
                    return;
                // Reply to the switch to photo. On success, the orientation of the mode being left
                // is copied to the other settings before currentMode becomes 1, and the label
                // shows the photo size's first token. Either way request 259 follows and finishes
                // pendingAction 4.
                case 268435969:
                    JSONObject json268435969 = (JSONObject) message.obj;
                    if (getRval(json268435969) == 0) {
                        modeLabelText.setText(getShortResolution(photoSize));
                        if (currentMode == 2) {
                            updateAspectForTimelapse(videoResolution);
                        } else {
                            if (currentMode == 3) {
                                updateAspectForVideo(timelapseResolution);
                            }
                        }
                        currentMode = 1;
                        updateModeLayout(currentMode);
                        leftModeText.setTextSize(19f);
                        middleModeText.setTextSize(16f);
                        rightModeText.setTextSize(16f);
                        leftModeText.setGravity(Gravity.BOTTOM);
                        middleModeText.setGravity(Gravity.BOTTOM);
                        rightModeText.setGravity(Gravity.BOTTOM);
                        leftModeIndicator.setVisibility(View.VISIBLE);
                        middleModeIndicator.setVisibility(View.INVISIBLE);
                        rightModeIndicator.setVisibility(View.INVISIBLE);
                    }
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                // Reply to the switch to video: the mirror of the photo case, with currentMode 2,
                // the middle slot highlighted and the video resolution label.
                case 268435970:
                    JSONObject json268435970 = (JSONObject) message.obj;
                    if (getRval(json268435970) == 0) {
                        if (currentMode == 1) {
                            updateAspectForPhoto(photoSize);
                        } else {
                            if (currentMode == 3) {
                                updateAspectForVideo(timelapseResolution);
                            }
                        }
                        currentMode = 2;
                        modeLabelText.setText(getResolutionLabel(videoResolution));
                        updateModeLayout(currentMode);
                        leftModeText.setTextSize(16f);
                        middleModeText.setTextSize(19f);
                        rightModeText.setTextSize(16f);
                        leftModeText.setGravity(Gravity.BOTTOM);
                        middleModeText.setGravity(Gravity.BOTTOM);
                        rightModeText.setGravity(Gravity.BOTTOM);
                        leftModeIndicator.setVisibility(View.INVISIBLE);
                        middleModeIndicator.setVisibility(View.VISIBLE);
                        rightModeIndicator.setVisibility(View.INVISIBLE);
                    }
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                // Both of these replies only continue to request 259.
                case 268435971:
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                case 268435972:
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                // Reply to the timelapse start request. Any reply that carries rval, whatever its
                // value, starts recording and the counter ticks; a reply without rval throws
                // inside the try and starts nothing.
                case 268435977:
                    JSONObject json268435977 = (JSONObject) message.obj;
                    try {
                        json268435977.getInt("rval");
                        timelapseText.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.GONE);
                        startRecording();
                        uiHandler.sendEmptyMessageDelayed(10007, (long) (timelapseSeconds * 1000.0f));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                // Reply after a timelapse stop: resets the counter to zero, stops its ticks,
                // brings the live view back, and continues to 259 to finish pendingAction 5.
                case 268435978:
                    timelapseText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.GONE);
                    elapsedSeconds = 0;
                    uiHandler.removeMessages(10007);
                    videoView.setVisibility(View.VISIBLE);
                    elapsedTimeText.setVisibility(View.GONE);
                    recordingIndicatorText.setVisibility(View.GONE);
                    elapsedTimeText.setText("00:00:00");
                    cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                    return;
                // Reply to the resolution request sent with param 1 to start or 0 to stop; the
                // reply's own param chooses the branch. A reply does anything only when its rval
                // is 0 and it has a param.
                case 268435979:
                    JSONObject json268435979 = (JSONObject) message.obj;
                    if (getRval(json268435979) == 0 && json268435979.has("param")) {
                        try {
                            if (json268435979.getInt("param") == 1) {
                                if(getRval((JSONObject) message.obj)==0) {
                                    startRecording();
                                    uiHandler.sendEmptyMessageDelayed(10007, (long) (timelapseSeconds * 1000.0f));
                                }
                            } else {
                                elapsedSeconds = 0;
                                uiHandler.removeMessages(10007);
                                videoView.setVisibility(View.VISIBLE);
                                elapsedTimeText.setVisibility(View.GONE);
                                recordingIndicatorText.setVisibility(View.GONE);
                                timeText.setVisibility(View.VISIBLE);
                                timeText.setText("00:00:00");
                                elapsedTimeText.setText("00:00:00");
                                cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
                            }
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                    }
                    return;
                // Record clock tick sent from the Timer thread; the view is updated here on the
                // main thread.
                case 10004:
                    timeText.setText(MediaUtils.formatDuration(recordSeconds));
                    return;
                // Blink loop: swaps the shutter image and reschedules itself through
                // soundToggleRunnable every second, until a stop path removes that runnable.
                case 10005:
                    if (soundOn) {
                        soundOn = false;
                        shutterButton.setBackgroundResource(R.mipmap.take_photo);
                    } else {
                        soundOn = true;
                        shutterButton.setBackgroundResource(R.mipmap.take_video);
                    }
                    uiHandler.postDelayed(soundToggleRunnable, 1000);
                    return;
                // Hides the overlay controls, folding the extra mode buttons first if they are
                // out.
                case 10006:
                    if (extraButtonsShown) {
                        hideExtraButtons();
                    }
                    hideControls();
                    return;
                // Timelapse counter: reschedules itself first, then adds one. Example: a 0.5
                // second interval makes timelapseSeconds 15, so the counter gains one second every
                // 15 seconds of wall time. Only removeMessages(10007) stops it.
                case 10007:
                    uiHandler.sendEmptyMessageDelayed(10007, (long) (timelapseSeconds * 1000.0f));
                    elapsedSeconds++;
                    elapsedTimeText.setText(formatDuration(elapsedSeconds));
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Posted by the space reply to keep the free-space poll going; removed in onPause, in
     * onDestroy and when the storage reply arrives.
     */
    private Runnable freeStateRunnable = new Runnable() {
        @Override
        public void run() {
            AmbaMainWeiShiActivity.this.setCameraState("free");
        }
    };
    /**
     * Posted by the battery reply so that request 13 is sent again 60 seconds later.
     */
    private Runnable statusPollRunnable = new Runnable() {
        @Override
        public void run() {
            AmbaMainWeiShiActivity.this.cameraClient.sendParamRequest(AmbaMainWeiShiActivity.this.uiHandler, 13, null, null);
        }
    };
    /**
     * Continues the shutter blink by sending 10005 again; stop paths remove this runnable to end
     * the loop.
     */
    private Runnable soundToggleRunnable = new Runnable() {
        @Override
        public void run() {
            AmbaMainWeiShiActivity.this.uiHandler.sendEmptyMessage(10005);
        }
    };
    private SurfaceHolder surfaceHolder;
    /**
     * Player for the camera's live stream: created in initPlayer, stopped by pausePlayer, started
     * again by resumePlayback or handlePlayResult.
     */
    EZMoviePlayer moviePlayer;
    Surface previewSurface;

    private SurfaceView videoView;
    private RelativeLayout bottomLayout;
    private RelativeLayout controlsLayoutA;
    private RelativeLayout controlsLayoutB;
    private LinearLayout deviceInfoLayout;
    private ImageButton infoButton;
    private ImageButton modeButtonOne;
    private ImageButton modeButtonTwo;
    private Button shutterButton;
    private ImageButton historyButton;
    private ImageButton backButton;
    private ImageButton extraMenuButton;
    TextView modeLabelText;
    TextView timeText;
    TextView timelapseText;
    private TextView cameraNameText;
    private TextView videoQualityText;
    private ImageView batteryIcon;
    private RelativeLayout logoutLayout;
    private RelativeLayout firstModeLayout;
    private RelativeLayout secondModeLayout;
    private RelativeLayout thirdModeLayout;
    private TextView leftModeText;
    private TextView middleModeText;
    private TextView rightModeText;
    TextView eisText;
    /**
     * Camera recording state from the app_status reply: 0 idle, 1 recording, 2 timelapse. It is
     * reset to 0 when the user stops recording.
     */
    int recordingState = 0;
    /**
     * Time of the last accepted shutter tap; taps within 3 seconds of it are ignored.
     */
    long lastShutterTime = 0;
    List<String> optionList = null;
    private View leftModeIndicator;
    private View middleModeIndicator;
    private View rightModeIndicator;
    /**
     * Raw value and setting key chosen in the option dialog; the 260 reply sends them and the 259
     * reply commits them, then both are cleared.
     */
    private String pendingOptionValue = "";
    private String pendingOptionKey = "";
    /**
     * True while a timelapse records; it moves the low-space limit to 460800 and shortens the
     * space poll to 10 seconds.
     */
    boolean timelapseRecording = false;
    /**
     * Set once a timelapse stop has begun, so repeated stops and shutter taps are ignored; cleared
     * 3 seconds after the stop completes.
     */
    boolean stopRequested = false;
    private View loadingView;
    private boolean firstResume = true;
    /**
     * False for 2 seconds after returning from the history screen; back, the shutter and mode
     * changes are refused meanwhile.
     */
    boolean cameraReady = true;
    boolean returnedFromHistory = false;
    /**
     * Set in onPause so that onResume restarts the two polls only after a pause, not on the first
     * start.
     */
    boolean wasPaused = false;

    /**
     * Handles the two actions registered in onCreate. A download failure closes the screen at
     * once; a disconnect ends the local recording state and shows the exit dialog.
     */
    public class AmbaDisConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("amba_download_fail_msg".equals(intent.getAction())) {
                AmbaMainWeiShiActivity.this.finish();
                return;
            }
            // For a timelapse, where currentMode is not 2, this applies the same delayed view
            // reset as stopTimelapse without sending a stop request. If a stop is already under
            // way, the method returns and no exit dialog is shown.
            if (recording) {
                AmbaMainWeiShiActivity.this.stopTimer();
                shutterButton.setBackgroundResource(R.mipmap.take_video);
                uiHandler.removeCallbacks(soundToggleRunnable);
                if (currentMode != 2) {
                    if (stopRequested) {
                        return;
                    }
                    stopRequested = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timelapseRecording = false;
                            touchBlocker.setVisibility(View.VISIBLE);
                            elapsedTimeText.setVisibility(View.GONE);
                            elapsedTimeText.setText("00:00:00");
                            recordingIndicatorText.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
            AmbaMainWeiShiActivity.this.showExitDialog();
        }
    }

    /**
     * Loading dialog shown while leaving the screen; the 258, 259, 513, 514 and 1025 replies close
     * it.
     */
    private Dialog recordingDialog;
    Dialog exitDialog;
    Dialog toastDialog;
    Dialog countdownDialog;
    ObjectAnimator countdownAnimator;
    TextView countdownTextOne;
    TextView countdownTextTwo;
    ObjectAnimator countdownBlinkAnimator;
    int currentModeTag;
    /**
     * Full-screen view with an empty click handler, shown during mode and setting changes so taps
     * do not reach the controls; hidden 1.8 seconds after playback starts again.
     */
    RelativeLayout touchBlocker;
    /**
     * Non-cancelable dialog shown from initViews until 3 seconds after the device-info reply.
     */
    private Dialog waitingDialog;
    Dialog stopDialog;
    boolean pendingRecordFlag = false;
    /**
     * Start-up queries, sent after request 257 succeeds. The app_status query goes first, so its
     * reply can set recordingState before the request-2 reply for camera_clock reads it.
     * setCameraState starts the free-space poll; device info, all current settings, every option
     * list, request 261 and the first battery poll follow.
     */
    private void sendInitialQueries() {
        cameraClient.sendParamRequest(uiHandler, 1, null, "app_status");
        cameraClient.sendParamRequest(uiHandler, 2, getCurrentTime(), "camera_clock");
        setCameraState("free");
        cameraClient.sendParamRequest(uiHandler, 11, null, null);
        cameraClient.sendParamRequest(uiHandler, 3, null, null);
        cameraClient.sendParamRequest(uiHandler, 9, "video_quality", null);
        cameraClient.sendParamRequest(uiHandler, 9, "video_resolution", null);
        cameraClient.sendParamRequest(uiHandler, 9, "default_setting", null);
        cameraClient.sendParamRequest(uiHandler, 9, "camera_clock", null);
        cameraClient.sendParamRequest(uiHandler, 9, "photo_size", null);
        cameraClient.sendParamRequest(uiHandler, 9, "timelapse_video_times", null);
        cameraClient.sendParamRequest(uiHandler, 9, "timelapse_video_resolution", null);
        cameraClient.sendParamRequest(uiHandler, 261, MediaUtils.getWifiIpAddress(this), "TCP");
        cameraClient.sendParamRequest(uiHandler, 13, null, null);
    }

    /**
     * Fans out the two extra mode buttons above their anchor: the first rises two button widths
     * and the second one width, both fading in over 300 milliseconds. For example, a 60 pixel wide
     * button moves by -120 and -60; before layout the width is 0, so the buttons only fade in.
     */
    private void showExtraButtons() {
        modeButtonOne.setVisibility(View.VISIBLE);
        AnimatorSet animatorSetFirst = new AnimatorSet();
        ObjectAnimator objectAnimatorAlphaFirst = ObjectAnimator.ofFloat(modeButtonOne, "alpha", new float[]{0.1f, 1.0f});
        ObjectAnimator objectAnimatorTranslationFirst = ObjectAnimator.ofFloat(modeButtonOne, "translationY", new float[]{0.0f, (float) (modeButtonOne.getWidth() * -2)});
        animatorSetFirst.play(objectAnimatorAlphaFirst).with(objectAnimatorTranslationFirst);
        animatorSetFirst.setDuration(300);
        animatorSetFirst.start();
        modeButtonTwo.setVisibility(View.VISIBLE);

        AnimatorSet animatorSetSecond = new AnimatorSet();
        ObjectAnimator objectAnimatorAlphaSecond = ObjectAnimator.ofFloat(modeButtonTwo, "alpha", new float[]{0.1f, 1.0f});
        ObjectAnimator objectAnimatorTranslationSecond = ObjectAnimator.ofFloat(modeButtonTwo, "translationY", new float[]{0.0f, (float) (modeButtonTwo.getWidth() * -1)});
        animatorSetSecond.play(objectAnimatorAlphaSecond).with(objectAnimatorTranslationSecond);
        animatorSetSecond.setDuration(300);
        animatorSetSecond.start();

        extraButtonsShown = true;
        modeButtonTwo.setClickable(true);
        modeButtonOne.setClickable(true);
    }

    /**
     * Ends a transition: shows the loading view, which the player's onStart hides 1.8 seconds
     * after playback begins, clears changingMode and restarts the stream.
     */
    private void resumePlayback() {
        loadingView.setVisibility(View.VISIBLE);
        changingMode = false;
        moviePlayer.play();
        transitionState = 0;
    }

    /**
     * Null check, because onDestroy and releaseCamera both call this.
     */
    private void stopPlayer() {
        if (moviePlayer != null) {
            moviePlayer.stop();
        }
    }

    /**
     * Pads each part to two digits and does not wrap the hours. Example: 3725 gives 01:02:05, and
     * 360000 gives 100:00:00.
     */
    public static String formatDuration(int totalSeconds) {
        Integer hours = totalSeconds / 3600;
        Integer minutes = (totalSeconds % 3600) / 60;
        Integer seconds = totalSeconds % 60;
        String hoursStr = hours.intValue() < 10 ? "0" + hours.toString() : hours.toString();
        String minutesStr = minutes.intValue() < 10 ? "0" + minutes.toString() : minutes.toString();
        String secondsStr = seconds.intValue() < 10 ? "0" + seconds.toString() : seconds.toString();
        return hoursStr + ":" + minutesStr + ":" + secondsStr;
    }

    /**
     * Redraws the label, the clock and interval visibility and the three-slot mode row for
     * currentMode; any value other than 1 or 2 is drawn as timelapse. The selected slot gets text
     * size 19 and a visible indicator, and the others get 16 and an invisible one.
     */
    private void updateModeViews() {
        if (currentMode == 2) {
            modeLabelText.setText(getResolutionLabel(videoResolution));
            timeText.setVisibility(View.VISIBLE);
            timelapseText.setVisibility(View.GONE);
            leftModeText.setTextSize(16f);
            middleModeText.setTextSize(19f);
            rightModeText.setTextSize(16f);
            leftModeText.setGravity(Gravity.BOTTOM);
            middleModeText.setGravity(Gravity.BOTTOM);
            rightModeText.setGravity(Gravity.BOTTOM);
            leftModeIndicator.setVisibility(View.INVISIBLE);
            middleModeIndicator.setVisibility(View.VISIBLE);
            rightModeIndicator.setVisibility(View.INVISIBLE);
            return;
        }
        if (currentMode == 1) {
            timeText.setVisibility(View.GONE);
            timelapseText.setVisibility(View.GONE);
            modeLabelText.setText(getShortResolution(photoSize));
            leftModeText.setTextSize(19f);
            middleModeText.setTextSize(16f);
            rightModeText.setTextSize(16f);
            leftModeText.setGravity(Gravity.BOTTOM);
            middleModeText.setGravity(Gravity.BOTTOM);
            rightModeText.setGravity(Gravity.BOTTOM);
            leftModeIndicator.setVisibility(View.VISIBLE);
            middleModeIndicator.setVisibility(View.INVISIBLE);
            rightModeIndicator.setVisibility(View.INVISIBLE);
            return;
        }
        timeText.setVisibility(View.GONE);
        timelapseText.setVisibility(View.VISIBLE);
        modeLabelText.setText(getResolutionLabel(timelapseResolution));
        leftModeText.setTextSize(16f);
        middleModeText.setTextSize(16f);
        rightModeText.setTextSize(19f);
        leftModeText.setGravity(Gravity.BOTTOM);
        middleModeText.setGravity(Gravity.BOTTOM);
        rightModeText.setGravity(Gravity.BOTTOM);
        leftModeIndicator.setVisibility(View.INVISIBLE);
        middleModeIndicator.setVisibility(View.INVISIBLE);
        rightModeIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Fits the stream's aspect ratio inside the window. A window narrower than the video keeps its
     * width and gets a shorter height; otherwise it keeps its height and gets a narrower width.
     * Example: a 1080x2340 portrait window and a 1920x1080 stream give a view of 1080x607.
     */
    private void adjustSurfaceSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        // Skips the fit until the player reports a real size, for example the 0x0 stored before
        // any onCheckoutInfo.
        if (width * height > 1) {
            int winWidth = getWindow().getDecorView().getWidth();
            int winHeight = getWindow().getDecorView().getHeight();
            Configuration cfg = getResources().getConfiguration();
            boolean isPortrait = cfg.orientation == 1;
            // Swaps the decor width and height when they disagree with the orientation in the
            // configuration.
            if ((winWidth > winHeight && isPortrait) || (winWidth < winHeight && !isPortrait)) {
                int i = winHeight;
                winHeight = winWidth;
                winWidth = i;
            }
            float role = ((float) this.videoWidth) / ((float) this.videoHeight);
            if (((float) winWidth) / ((float) winHeight) < role) {
                winHeight = (int) (((float) winWidth) / role);
            } else {
                winWidth = (int) (((float) winHeight) * role);
            }
            if (this.surfaceHolder != null) {
                // The buffer keeps the stream's own size while the view's layout size scales it on
                // screen.
                this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
            }
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.width = winWidth;
            lp.height = winHeight;
            videoView.setLayoutParams(lp);
            videoView.invalidate();
        }
    }

    /**
     * Copies the photo's orientation onto the stored video and timelapse resolutions. A 4:3 photo
     * turns both to 16:9; any other photo turns them to 9:16, except the listed video formats,
     * which keep 16:9. Example: 1920x1080 30P 16:9 becomes 1920x1080 30P 9:16, while 3840x2160 30P
     * 16:9 stays as it is.
     */
    private void updateAspectForPhoto(String photoResolution) {
        if (photoResolution.contains("4:3")) {
            if (timelapseResolution.contains("9:16")) {
                timelapseResolution = timelapseResolution.replace("9:16", "16:9");
            }
            if (videoResolution.contains("9:16")) {
                videoResolution = videoResolution.replace("9:16", "16:9");
                return;
            }
            return;
        }
        if (timelapseResolution.contains("16:9")) {
            timelapseResolution = timelapseResolution.replace("16:9", "9:16");
        }
        if (!(videoResolution.contains("2560x1440 60P 16:9") || videoResolution.contains("2560x1440 30P 16:9") || videoResolution.contains("3840x2160 30P 16:9") || videoResolution.contains("3840x2160 25P 16:9") || videoResolution.contains("1920x1080 100P 16:9") || videoResolution.contains("1280x720 120P") || videoResolution.contains("1280x720 200P"))) {
            videoResolution = this.videoResolution.replace("16:9", "9:16");
        }
    }

    /**
     * Decides on its argument and updates photoSize and the videoResolution field, which the
     * parameter shadows. A 16:9 argument sets the photo to 4:3 and the video to 16:9; anything
     * else sets the photo to 3:4 and the video to 9:16, except the listed formats. Every caller
     * passes timelapseResolution.
     */
    private void updateAspectForVideo(String videoResolution) {
        if (videoResolution.contains("16:9")) {
            if (photoSize.contains("3:4")) {
                photoSize = photoSize.replace("3:4", "4:3");
            }
            if (this.videoResolution.contains("9:16")) {
                this.videoResolution = this.videoResolution.replace("9:16", "16:9");
                return;
            }
            return;
        }
        if (photoSize.contains("4:3")) {
            photoSize = photoSize.replace("4:3", "3:4");
        }
        if (!(this.videoResolution.contains("2560x1440 60P 16:9") || this.videoResolution.contains("2560x1440 30P 16:9") || this.videoResolution.contains("3840x2160 30P 16:9") || this.videoResolution.contains("3840x2160 25P 16:9") || this.videoResolution.contains("1920x1080 100P 16:9") || this.videoResolution.contains("1280x720 120P") || this.videoResolution.contains("1280x720 200P"))) {
            this.videoResolution = this.videoResolution.replace("16:9", "9:16");
        }
    }

    /**
     * Decides on a video resolution: 16:9 makes photoSize 4:3 and the timelapse resolution 16:9;
     * anything else makes photoSize 3:4 and the timelapse resolution 9:16. Every caller passes
     * videoResolution.
     */
    private void updateAspectForTimelapse(String normalVideoResolution) {
        if (normalVideoResolution.contains("16:9")) {
            if (photoSize.contains("3:4")) {
                photoSize = photoSize.replace("3:4", "4:3");
            }
            if (timelapseResolution.contains("9:16")) {
                timelapseResolution = timelapseResolution.replace("9:16", "16:9");
                return;
            }
            return;
        }
        if (photoSize.contains("4:3")) {
            photoSize = photoSize.replace("4:3", "3:4");
        }
        if (timelapseResolution.contains("16:9")) {
            timelapseResolution = timelapseResolution.replace("16:9", "9:16");
        }
    }

    /**
     * First half of a mode or setting change: stops the stream and sets transitionState to 1. The
     * pending step is then picked up by the 260 reply that the player's onComplete asks for.
     */
    private void pausePlayer() {
        moviePlayer.stop();
        transitionState = 1;
    }

    /**
     * Keeps one tip dialog at a time: an open one is dismissed before the new one replaces the
     * field.
     */
    private void showMessageDialog(int messageResId) {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        toastDialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_tip, null);
        toastDialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.tipTxt)).setText(messageResId);
        ((TextView) contentView.findViewById(R.id.tipBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastDialog.dismiss();
            }
        });
        toastDialog.show();
    }

    /**
     * Builds the choice list for one setting from cameraClient's option lists and opens
     * OptionDialog on the current value. Labels are built in the same order as the raw list, so
     * the chosen position indexes straight back into the raw list. For video_quality and
     * timelapse_video_times, the raw list itself is shown, not a copy.
     */
    private void showOptionDialog(final String type) {
        optionList = new ArrayList();
        int simpleItemId = 0;
        if ("video_resolution".equals(type)) {
            for (int i = 0; i < cameraClient.videoFiles.size(); i++) {
                optionList.add(getVideoLabel(cameraClient.videoFiles.get(i)));
            }
        } else if ("video_quality".equals(type)) {
            optionList = cameraClient.imageFiles;
        } else if ("photo_resolution".equals(type)) {
            for (int i2 = 0; i2 < cameraClient.filmFiles.size(); i2++) {
                optionList.add(getPhotoSizeLabel(cameraClient.filmFiles.get(i2)));
            }
        } else if ("timelapse_video_times".equals(type)) {
            optionList = cameraClient.selectedFiles;
        } else if ("timelapse_video_resolution".equals(type)) {
            for (int j = 0; j < cameraClient.pendingFiles.size(); j++) {
                optionList.add(getTimelapseLabel(cameraClient.pendingFiles.get(j)));
            }
        }
        // With no options, a toast is shown instead of the dialog.
        if (optionList.size() > 0) {
            int position = 0;
            if ("video_resolution".equals(type)) {
                // indexOf gives -1 when the current value is not in the list, and that -1 is
                // passed on to the dialog.
                position = optionList.indexOf(getVideoLabel(videoResolution));
                simpleItemId = R.string.resolution;
            } else if ("timelapse_video_resolution".equals(type)) {
                position = optionList.indexOf(getTimelapseLabel(timelapseResolution));
                simpleItemId = R.string.resolution;
            } else if ("timelapse_video_times".equals(type)) {
                position = optionList.indexOf(timelapseInterval);
                simpleItemId = R.string.amba_timelapse_space;
            } else if ("video_quality".equals(type)) {
                position = optionList.indexOf(videoQuality);
                simpleItemId = R.string.video_quality;
            } else if ("photo_resolution".equals(type)) {
                position = optionList.indexOf(getPhotoSizeLabel(photoSize));
                simpleItemId = R.string.photo_resolution;
            }
            OptionDialog dialog = new OptionDialog(this, optionList, simpleItemId, position);
            dialog.setOnOptionSelectedListener(new OptionDialog.OptionDialogListener() {
                @Override
                public void onSelected(View widget, Object item, int position) {
                    // Remembers the choice. Every type except timelapse_video_times then blocks
                    // touches, sets pendingAction and pauses the player so the 260 reply can send
                    // the value. A new interval is kept only locally and reaches the camera when a
                    // timelapse starts.
                    pendingOptionKey = type;
                    if ("video_resolution".equals(type)) {
                        pendingOptionValue = cameraClient.videoFiles.get(position);
                    } else if (pendingOptionKey.equals("video_quality")) {
                        pendingOptionValue = cameraClient.imageFiles.get(position);
                        videoQuality = pendingOptionValue;
                        videoQualityText.setText(videoQuality);
                    } else if (pendingOptionKey.equals("photo_resolution")) {
                        pendingOptionValue = cameraClient.filmFiles.get(position);
                    } else if (pendingOptionKey.equals("timelapse_video_times")) {
                        timelapseInterval = cameraClient.selectedFiles.get(position);
                        updateTimelapseInterval();
                    } else if (pendingOptionKey.equals("timelapse_video_resolution")) {
                        pendingOptionValue = cameraClient.pendingFiles.get(position);
                        timelapseResolution = pendingOptionValue;
                    } else if (pendingOptionKey.equals("photo_size")) {
                        pendingOptionValue = cameraClient.filmFiles.get(position);
                    }
                    if (pendingOptionKey.equals("timelapse_video_times")) {
                        timelapseText.setText(timelapseInterval);
                    } else if (pendingOptionKey.equals("timelapse_video_resolution")) {
                        modeLabelText.setText(getResolutionLabel(timelapseResolution));
                        touchBlocker.setVisibility(View.VISIBLE);
                        pendingAction = 10;
                        pausePlayer();
                    } else {
                        touchBlocker.setVisibility(View.VISIBLE);
                        pendingAction = 1;
                        pausePlayer();
                    }
                }
            });
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.amba_have_not_option, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set to 1 by pausePlayer and 0 by resumePlayback. changingMode is true during player-error
     * recovery so the 258 reply starts the session again instead of closing.
     */
    int transitionState = 0;
    boolean changingMode = false;

    /**
     * Shutter flash: shows the black overlay at full opacity, fades it to 0.3 over 250
     * milliseconds after a 10 millisecond delay, then hides it.
     */
    private void fadeOutOverlay() {

        blackOverlay.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(blackOverlay, "alpha", 1.0f, 0.3f);
        objectAnimator.setDuration(250);
        objectAnimator.setRepeatCount(0);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setStartDelay(10);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                blackOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Derives timelapseSeconds from the displayed interval. An empty interval becomes 0.5 plus the
     * amba_second text; the text is then lower-cased, the unit is stripped and the number is
     * multiplied by 30. Example: 2 plus that text gives 60 seconds per counter tick.
     */
    private void updateTimelapseInterval() {
        if (TextUtils.isEmpty(timelapseInterval)) {
            timelapseInterval = "0.5" + getResources().getString(R.string.amba_second);
        }
        timelapseSeconds = Float.parseFloat(timelapseInterval.toLowerCase().replaceAll(getResources().getString(R.string.amba_second), "")) * 30.0f;
        LogUtils.logError("####mCurrentSettingTimeLapsesParn=" + timelapseInterval + "_updateNotSurpTVTime = " + timelapseSeconds);
    }

    /**
     * Handles the two fan-out mode buttons: the tapped button's tag, which must be a numeric
     * string, chooses the action. 3 and 4 start a mode change through prepareModeChange; 6
     * switches the layout to timelapse at once and sets pendingAction 6 without pausing; other
     * tags only play the click and fold the buttons.
     */
    private void onModeButtonClick(int buttonId) {
        soundPool.play(soundIdMap.get(2), 1.0f, 1.0f, 0, 0, 1.0f);
        hideExtraButtons();
        if (buttonId == R.id.extraMode1) {
            selectedModeButton = modeButtonOne;
        } else {
            selectedModeButton = modeButtonTwo;
        }
        currentModeTag = Integer.parseInt((String) selectedModeButton.getTag());
        LogUtils.logError("#######currentOnClickTag=" + currentModeTag);
        int action = currentModeTag;
        if (action == 3) {
            pendingAction = 3;
            prepareModeChange();
        } else if (action == 4) {
            pendingAction = 4;
            prepareModeChange();
        } else if (action == 6) {
            pendingAction = 6;
            hideExtraButtons();
            modeLabelText.setText(getResolutionLabel(timelapseResolution));
            currentMode = 3;
            updateModeLayout(3);
        }
    }

    /**
     * Sets the visibility of the clock, interval and EIS label for a mode; the EIS label shows
     * only for a video resolution that contains eis but not noeis. The photo test reads the
     * argument and the other two read currentMode; every caller passes currentMode's value.
     */
    private void updateModeLayout(int mode) {
        if (mode == 1) {
            timeText.setVisibility(View.GONE);
            timelapseText.setVisibility(View.GONE);
            eisText.setVisibility(View.GONE);
        } else if (currentMode == 2) {
            timeText.setVisibility(View.VISIBLE);
            timelapseText.setVisibility(View.GONE);
            if (videoResolution.toLowerCase().contains("eis") && !videoResolution.toLowerCase().contains("noeis")) {
                eisText.setVisibility(View.VISIBLE);
            } else {
                eisText.setVisibility(View.GONE);
            }
        } else if (currentMode == 3) {
            timeText.setVisibility(View.GONE);
            timelapseText.setText(timelapseInterval);
            timelapseText.setVisibility(View.VISIBLE);
            eisText.setVisibility(View.GONE);
        }
    }

    /**
     * Slides both buttons back to their anchor over 300 milliseconds. extraButtonsShown clears at
     * once, while visibility and clickability change only when the animations end.
     */
    private void hideExtraButtons() {
        AnimatorSet moveSetFirst = new AnimatorSet();
        ObjectAnimator objectAnimatorAlphaFirst = ObjectAnimator.ofFloat(modeButtonOne, "alpha", new float[]{1.0f, 0.1f});
        ObjectAnimator objectAnimatorTranslationFirst = ObjectAnimator.ofFloat(modeButtonOne, "translationY", new float[]{(float) (modeButtonOne.getWidth() * -2), 0.0f});
        moveSetFirst.play(objectAnimatorAlphaFirst).with(objectAnimatorTranslationFirst);
        moveSetFirst.setDuration(300);
        moveSetFirst.start();
        moveSetFirst.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                modeButtonOne.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        AnimatorSet moveSetSecond = new AnimatorSet();
        ObjectAnimator objectAnimatorAlphaSecond = ObjectAnimator.ofFloat(modeButtonTwo, "alpha", new float[]{0.1f, 1.0f});
        ObjectAnimator objectAnimatorTranslationSecond = ObjectAnimator.ofFloat(modeButtonTwo, "translationY", new float[]{(float) (modeButtonTwo.getWidth() * -1), 0.0f});
        moveSetSecond.play(objectAnimatorAlphaSecond).with(objectAnimatorTranslationSecond);
        moveSetSecond.setDuration(300);
        moveSetSecond.start();
        moveSetSecond.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                modeButtonTwo.setVisibility(View.INVISIBLE);
                modeButtonOne.setVisibility(View.INVISIBLE);
                modeButtonTwo.setClickable(false);
                modeButtonOne.setClickable(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        extraButtonsShown = false;
    }

    private boolean extraButtonsShown = false;

    /**
     * Creates the stream player with software decoding and hooks its callbacks. Callbacks that
     * touch views are posted to uiHandler so they run on the main thread.
     */
    private void initPlayer(String url) {
        moviePlayer = new EZMoviePlayer();
        moviePlayer.setSoftCoder(true);
        moviePlayer.setMovie(url);
        surfaceHolder.addCallback(this);
        moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onCheckoutInfo(final int width, final int height, float durationSeconds) {
                Log.v(AmbaMainWeiShiActivity.this.logTag, "width:" + width + " height:" + height + " duration:" + durationSeconds);
                AmbaMainWeiShiActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AmbaMainWeiShiActivity.this.adjustSurfaceSize(width, height);
                    }
                });
            }

            @Override
            public void onPerpare() {
                Log.v(AmbaMainWeiShiActivity.this.logTag, "on perpare ");
            }

            @Override
            public void onPlaying(float seconds) {
                Log.v(AmbaMainWeiShiActivity.this.logTag, "onPlaying " + seconds);
            }

            // Any player error starts recovery: pendingAction 7 with changingMode set, which leads
            // to a new request 257 and a restart of playback.
            @Override
            public void onError(int i, String s) {
                Log.v(AmbaMainWeiShiActivity.this.logTag, "errno (" + i + ") " + s);
                AmbaMainWeiShiActivity.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        changingMode = true;
                        pendingAction = 7;
                        pausePlayer();
                    }
                });
            }

            // 1.8 seconds after playback starts, the countdown dialog, the touch blocker and the
            // loading view are removed.
            @Override
            public void onStart() {
                Log.v(AmbaMainWeiShiActivity.this.logTag, "onStart ");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownDialog != null && countdownDialog.isShowing()) {
                            countdownDialog.dismiss();
                        }
                        touchBlocker.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }
                }, 1800);
            }

            @Override
            public void onStop() {
                System.out.println(">>>>>************************************************____onStop()_");
                Log.v(AmbaMainWeiShiActivity.this.logTag, "onStop-EZMoviePlayerListener");
            }

            // Moves any pending sequence to its next step by asking for request 260.
            @Override
            public void onComplete() {
                cameraClient.sendParamRequest(uiHandler, 260, null, null);
                lastCompleteTime = System.currentTimeMillis();
                Log.v(AmbaMainWeiShiActivity.this.logTag, "onComplete-EZMoviePlayerListener");
            }
        });
    }

    /**
     * Common start of a mode switch: locks input with the touch blocker and modeSwitchAllowed,
     * then pauses the player. pendingAction must already be set by the caller.
     */
    private void prepareModeChange() {
        touchBlocker.setVisibility(View.VISIBLE);
        modeSwitchAllowed = false;
        System.out.println(">>>>>************************************************____doSthBeforeChangeMode_");
        pausePlayer();
    }

    /**
     * Label for a raw photo size such as 14M 4320x3248 4:3: the first token, then for ordinary
     * users a space and the amba_lenient_size_16_9 text when the third token is 4:3, or the 9_16
     * text otherwise. A size with fewer than three tokens throws inside the try and gives an empty
     * label.
     */
    public String getPhotoSizeLabel(String photoSizeRaw) {
        try {
            String str = "14M";
            if (!TextUtils.isEmpty(photoSizeRaw)){
                String[] parts = photoSizeRaw.split(" ");
                str = parts[0];
                if(!TextUtils.isEmpty(GlobalApp.getInstance().userName) && (GlobalApp.getInstance().userName.toLowerCase().contains("h5splus_new")||GlobalApp.getInstance().userName.toLowerCase().contains("h6s_new"))){
                    // result unused; only fails when the size has no aspect part
                    "4:3".equals(parts[2]);
                }else {
                    if ("4:3".equals(parts[2])){
                        str = str + " " + getResources().getString(R.string.amba_lenient_size_16_9);
                    } else {
                        str = str + " " + getResources().getString(R.string.amba_lenient_size_9_16);
                    }
                }

            } else if (!TextUtils.isEmpty(GlobalApp.getInstance().userName) && (GlobalApp.getInstance().userName.toLowerCase().contains("h5splus_new")||GlobalApp.getInstance().userName.toLowerCase().contains("h6s_new"))) {

            } else {
                // Empty input for ordinary users gives 14M joined to the text with no space; for
                // the two special user names it stays 14M.
                str = "14M" + getResources().getString(R.string.amba_lenient_size_16_9);
            }
            return str;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * First space-separated token, for example 14M from 14M 4320x3248 4:3; empty or null input
     * gives 14M.
     */
    public String getShortResolution(String photoSizeRaw) {
        if (!TextUtils.isEmpty(photoSizeRaw)) {
            return photoSizeRaw.split(" ")[0];
        } else {
            return "14M";
        }
    }

    /**
     * Maps the first token to a short name, for example 1920x1080 60P 16:9 gives 1080P. An
     * unlisted size gives an empty string, and empty or null input comes back unchanged. As a side
     * effect it shows the EIS label for eis resolutions, but not noeis ones, outside timelapse
     * mode.
     */
    public String getResolutionLabel(String resolutionRaw) {
        if (!TextUtils.isEmpty(resolutionRaw)) {
            String formatted;
            try {
                String label = "";
                String resolution = resolutionRaw.split(" ")[0];
                if (resolution.equals("3840x2160")) {
                    label = "4K";
                } else if (resolution.equals("2880x2160")) {
                    label = "3K";
                } else if (resolution.equals("2560x1440")) {
                    label = "2.7K";
                } else if (resolution.equals("1920x1080")) {
                    label = "1080P";
                } else if (resolution.equals("1280x720")) {
                    label = "720P";
                } else if (resolution.equals("960x540")) {
                    label = "540P";
                }
                formatted = String.format("%s", label);
            } catch (Exception e) {
                return resolutionRaw;
            }
            try {
                if (resolutionRaw.toLowerCase().contains("eis") && currentMode != 3 && !resolutionRaw.toLowerCase().contains("noeis")) {
                    eisText.setVisibility(View.VISIBLE);
                } else {
                    eisText.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
            resolutionRaw = formatted;
        }
        return resolutionRaw;
    }

    /**
     * Phone time in DateUitls' format, sent as camera_clock at start-up.
     */
    public String getCurrentTime() {
        return DateUitls.getFormatDateTime(new Date());
    }

    /**
     * Hides the overlay controls and remembers whether the EIS label was up, so showControls can
     * restore it.
     */
    public void hideControls() {
        if (eisText.getVisibility() == View.VISIBLE) {
            eisHidden = true;
            eisText.setVisibility(View.GONE);
        }
        historyButton.setVisibility(View.GONE);
        controlsLayoutA.setVisibility(View.GONE);
        infoButton.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        batteryIcon.setVisibility(View.GONE);
        modeLabelText.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.INVISIBLE);
        if (currentMode == 3) {
            timelapseText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the waiting dialog, binds views and listeners, loads the click sounds and creates the
     * player for the camera's RTSP live stream. onCreate runs it before request 257 is sent,
     * because replies touch these views.
     */
    public void initViews() {
        waitingDialog = new Dialog(this, R.style.dialog);
        waitingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.layout_loading2, null));
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
        waitingDialog.show();

        this.blackOverlay = (FrameLayout) findViewById(R.id.frame_amba_mainweishi);
        this.touchBlocker = (RelativeLayout) findViewById(R.id.touchBlocker);
        // The empty click handler makes the blocker take taps meant for the views beneath it.
        this.touchBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Up to 10 streams on the system stream. Map keys: 1 is the shutter sound, 2 and 3 are the
        // click sound, as the play calls in this class use them.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        this.soundIdMap.put(Integer.valueOf(1), soundPool.load(this, R.raw.shutter_photo, 1));
        this.soundIdMap.put(Integer.valueOf(2), this.soundPool.load(this, R.raw.video_click, 1));
        this.soundIdMap.put(Integer.valueOf(3), this.soundPool.load(this, R.raw.video_click, 1));
        this.backButton = (ImageButton) findViewById(R.id.titlebar_back);
        this.backButton.setOnClickListener(this);
        this.modeLabelText = (TextView) findViewById(R.id.modeTextA);
        this.batteryIcon = (ImageView) findViewById(R.id.batteryIcon);
        this.infoButton = (ImageButton) findViewById(R.id.deviceInfoButton);
        this.modeButtonTwo = (ImageButton) findViewById(R.id.extraMode2);
        this.shutterButton = (Button) findViewById(R.id.btn_takePic);
        this.historyButton = (ImageButton) findViewById(R.id.fileRecordButton);
        this.timelapseText = (TextView) findViewById(R.id.modeTextC);
        this.eisText = (TextView) findViewById(R.id.eisLabel);
        this.elapsedTimeText = (TextView) findViewById(R.id.elapsedTimeText);
        this.recordingIndicatorText = (TextView) findViewById(R.id.recordingIndicatorText);

        this.firstModeLayout = (RelativeLayout) findViewById(R.id.firstModeLayout);
        this.firstModeLayout.setOnClickListener(this);
        this.secondModeLayout = (RelativeLayout) findViewById(R.id.secondModeLayout);
        this.secondModeLayout.setOnClickListener(this);
        this.thirdModeLayout = (RelativeLayout) findViewById(R.id.thirdModeLayout);
        this.thirdModeLayout.setOnClickListener(this);

        this.leftModeText = (TextView) findViewById(R.id.leftModeText);
        this.middleModeText = (TextView) findViewById(R.id.middleModeText);
        this.rightModeText = (TextView) findViewById(R.id.rightModeText);
        this.leftModeIndicator = findViewById(R.id.leftModeIndicator);
        this.middleModeIndicator = findViewById(R.id.middleModeIndicator);
        this.rightModeIndicator = findViewById(R.id.rightModeIndicator);
        this.timeText = (TextView) findViewById(R.id.recordText);
        this.controlsLayoutA = (RelativeLayout) findViewById(R.id.uiPanelA);
        this.controlsLayoutB = (RelativeLayout) findViewById(R.id.uiPanelB);
        this.extraMenuButton = (ImageButton) findViewById(R.id.extraMenuButton);
        this.modeButtonOne = (ImageButton) findViewById(R.id.extraMode1);
        this.bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        this.controlsLayoutB.setOnClickListener(this);
        this.infoButton.setOnClickListener(this);
        this.modeButtonTwo.setOnClickListener(this);
        this.shutterButton.setOnClickListener(this);
        this.historyButton.setOnClickListener(this);
        this.timelapseText.setOnClickListener(this);
        this.extraMenuButton.setOnClickListener(this);
        this.modeButtonOne.setOnClickListener(this);
        this.currentMode = 2;
        this.modeLabelText.setOnClickListener(this);

        loadingView = findViewById(R.id.loadingView);

        // The layout's VideoView is used only as a SurfaceView; the player draws on its holder's
        // surface.
        videoView = (VideoView) findViewById(R.id.videoView);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);

        // The host comes from the amba.camera.host system property, with a fixed default.
        initPlayer("rtsp://" + System.getProperty("amba.camera.host", "192.168.42.1") + "/live");

    }

    /**
     * Reads the all-settings reply: param is an array of small objects, and each key found is
     * copied into its field. A timelapse interval also recomputes timelapseSeconds and, when the
     * camera is mid-timelapse, resumes the counter view. After the loop, the interval, the video
     * label and the EIS label are redrawn for the resulting mode.
     */
    public void parseCurrentSettings(JSONObject jObject) {
        try {
            JSONArray jParams = jObject.getJSONArray("param");
            System.out.println(">>>parserGetAllCurrentSettings=" + jParams.toString());
            int i = 0;
            while (i < jParams.length()) {
                jObject = jParams.getJSONObject(i);
                if (jObject.has("video_resolution")) {
                    this.videoResolution = jObject.getString("video_resolution");
                }
                if (jObject.has("timelapse_video_times")) {
                    String text = jObject.getString("timelapse_video_times");
                    // ms is tested first because it also contains s. Example: 500ms gives 0.5 plus
                    // the amba_second text, and 2s gives 2 plus it.
                    if (text.toLowerCase().contains("ms")) {
                        timelapseInterval = (Integer.parseInt(text.replace("ms", "")) / 1000.0f) + getResources().getString(R.string.amba_second);
                    } else if (text.toLowerCase().contains("s")) {
                        this.timelapseInterval = Integer.parseInt((text.replace("s", ""))) + getResources().getString(R.string.amba_second);
                    }
                    updateTimelapseInterval();
                    if (recordingState == 2) {
                        recording = true;
                        timelapseRecording = true;
                        stopRequested = false;
                        // Resumes the counter from the stored start time: wall seconds divided by
                        // timelapseSeconds. Example: a start 300 seconds ago at 15 seconds per
                        // tick gives 20, shown as 00:00:20. pendingAction 5 lets the later stop
                        // finish through case 5 of the 259 reply.
                        elapsedSeconds = (int) ((System.currentTimeMillis() - PreferencesUtils.getValue(this, "LAST_RECORD_TIME", System.currentTimeMillis())) / 1000L);
                        elapsedSeconds = (int) (((float) elapsedSeconds) / timelapseSeconds);
                        elapsedTimeText.setText(formatDuration(elapsedSeconds));
                        uiHandler.sendEmptyMessageDelayed(10007, (long) (timelapseSeconds * 1000.0f));
                        pendingAction = 5;
                        videoView.setVisibility(View.GONE);
                        elapsedTimeText.setVisibility(View.VISIBLE);
                        recordingIndicatorText.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (recordingIndicatorText.getVisibility() == View.VISIBLE) {
                                    recordingIndicatorText.setVisibility(View.GONE);
                                }
                            }
                        }, 4000);

                        timeText.setVisibility(View.GONE);
                        uiHandler.sendEmptyMessage(10005);
                    }
                    if (currentMode == 3) {
                        timelapseText.setText(timelapseInterval);
                    }
                }
                if (jObject.has("timelapse_video_resolution")) {
                    this.timelapseResolution = jObject.getString("timelapse_video_resolution");
                }
                if (jObject.has("video_quality")) {
                    this.videoQuality = jObject.getString("video_quality");
                }
                if (jObject.has("default_setting")) {
                    this.defaultSetting = jObject.getString("default_setting");
                }
                if (jObject.has("camera_clock")) {
                    this.cameraClock = jObject.getString("camera_clock");
                }
                if (jObject.has("photo_size")) {
                    this.photoSize = jObject.getString("photo_size");
                }
                // An unknown mode string falls back to video.
                if (jObject.has("current_mode")) {
                    String curMdStr = jObject.getString("current_mode");
                    if ("mode_photo".equals(curMdStr)) {
                        currentMode = 1;
                    } else if ("mode_video".equals(curMdStr)) {
                        currentMode = 2;
                    } else if ("mode_tlvideo".equals(curMdStr)) {
                        currentMode = 3;
                    } else {
                        currentMode = 2;
                    }
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        timelapseText.setText(timelapseInterval);
        modeLabelText.setText(getResolutionLabel(videoResolution));
        if (currentMode == 1) {
            eisText.setVisibility(View.GONE);
        } else if (currentMode == 2) {
            if (videoResolution.toLowerCase().contains("eis") && !videoResolution.toLowerCase().contains("noeis")) {
                eisText.setVisibility(View.VISIBLE);
            } else {
                eisText.setVisibility(View.GONE);
            }
        } else if (currentMode == 3) {
            eisText.setVisibility(View.GONE);
        }
    }

    /**
     * Battery reply: rval 0 with a param updates the battery icon. Returns rval, or -1 when it is
     * absent.
     */
    public int parseRval(JSONObject json) {
        int rval = -1;
        if (json.has("rval")) {
            try {
                rval = json.getInt("rval");
                if (rval == 0 && json.has("param")) {
                    updateBatteryIcon(json.getString("param"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rval;
    }

    /**
     * Copies device fields onto the shared session under the session's own field names: brand to
     * fileUrl, model to deviceName, fw_ver to firmwareVersion, media_folder to cameraModel, chip
     * to thumbPath, api_ver to previewPath, and http to the static disableState that gates the
     * history screen.
     */
    public void parseDeviceInfo(JSONObject jObject) {
        try {
            if (jObject.has("brand")) {
                this.cameraClient.fileUrl = jObject.getString("brand");
            }
            if (jObject.has("model")) {
                this.cameraClient.deviceName = jObject.getString("model");
            }
            if (jObject.has("fw_ver")) {
                this.cameraClient.firmwareVersion = jObject.getString("fw_ver");
            }
            if (jObject.has("media_folder")) {
                this.cameraClient.cameraModel = jObject.getString("media_folder");
            }
            if (jObject.has("chip")) {
                this.cameraClient.thumbPath = jObject.getString("chip");
            }
            if (jObject.has("api_ver")) {
                this.cameraClient.previewPath = jObject.getString("api_ver");
            }
            if (jObject.has("http")) {
                AmbaSession.disableState = jObject.getString("http");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps param record to 1, timelapse_record to 2 and anything else to 0. rval is read first, so
     * a reply without it throws before recordingState changes.
     */
    public void parseRecordState(JSONObject json) {

        try {
            json.getInt("rval");
            String param_recordstate = json.getString("param");
            if ("record".equals(param_recordstate)) {
                recordingState = 1;
            } else {
                if ("timelapse_record".equals(param_recordstate)) {
                    recordingState = 2;
                } else {
                    recordingState = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the option list of one setting on cameraClient, chosen by param; only replies with
     * rval 0 count. Each list is cleared and refilled, so a repeated reply replaces rather than
     * appends; photo sizes and timelapse times are kept as they were when a reply has no options.
     */
    public void parseOptionList(JSONObject json) {
        if (getRval(json) == 0) {
            try {
                String propName = json.getString("param");
                JSONArray optionsArray = json.getJSONArray("options");
                List<String> optionsList = new ArrayList();

                int i3;

                for (i3 = 0; i3 < optionsArray.length(); i3++) {
                    String option = optionsArray.getString(i3);
                    optionsList.add(option);
                }

                if ("video_quality".equals(propName)) {
                    cameraClient.imageFiles.clear();
                    cameraClient.imageFiles.addAll(optionsList);
                } else if ("video_resolution".equals(propName)) {
                    List<String> resolutions = new ArrayList();

                    System.out.println(">>>video_resolution=" + optionsArray.toString());

                    for (i3 = 0; i3 < optionsList.size(); i3++) {
                        String s = optionsList.get(i3);
                        resolutions.add(s);
                    }

                    cameraClient.videoFiles.clear();
                    cameraClient.videoFiles.addAll(resolutions);
                } else if ("default_setting".equals(propName)) {
                    cameraClient.thumbVideos.clear();
                    cameraClient.thumbVideos.addAll(optionsList);
                } else if ("camera_clock".equals(propName)) {
                    cameraClient.thumbImages.clear();
                    cameraClient.thumbImages.addAll(optionsList);
                } else if ("photo_size".equals(propName)) {
                    if (optionsList.size() > 0) {
                        cameraClient.filmFiles.clear();
                        for (i3 = 0; i3 < optionsList.size(); i3++) {
                            // Every ( and ) is removed from each photo size.
                            String resolution = optionsList.get(i3).replace("(", "").replace(")", "");
                            cameraClient.filmFiles.add(resolution);
                        }
                    }
                } else if ("timelapse_video_times".equals(propName)) {
                    if (optionsList.size() > 0) {
                        cameraClient.selectedFiles.clear();
                        for (i3 = 0; i3 < optionsList.size(); i3++) {
                            int iValue = 0;
                            String interval = optionsList.get(i3);
                            // Intervals are turned into display form: 500ms becomes 0.5 plus the
                            // amba_second text, 2s becomes 2 plus it, and entries with neither
                            // unit are dropped.
                            if (interval.toLowerCase().contains("ms")) {
                                iValue = Integer.parseInt(interval.replace("ms", ""));
                                float value = iValue / 1000f;
                                cameraClient.selectedFiles.add(value + getResources().getString(R.string.amba_second));
                            } else {
                                if (interval.toLowerCase().contains("s")) {
                                    iValue = Integer.parseInt(interval.replace("s", ""));
                                    cameraClient.selectedFiles.add(iValue + getResources().getString(R.string.amba_second));
                                }
                            }
                        }
                    }
                } else if ("timelapse_video_resolution".equals(propName)) {
                    List<String> resolutions = new ArrayList();
                    for (i3 = 0; i3 < optionsList.size(); i3++) {
                        String s = optionsList.get(i3);
                        resolutions.add(s);
                    }
                    cameraClient.pendingFiles.clear();
                    cameraClient.pendingFiles.addAll(resolutions);
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }

        }

    }

    /**
     * Starts the player when the reply's rval is 0 or -21; any other value shows a toast, and a
     * missing rval is only logged.
     */
    public void handlePlayResult(JSONObject json) {
        try {
            int Code = json.getInt("rval");
            if (Code == 0 || Code == -21) {
                moviePlayer.play();
                return;
            }
            Toast.makeText(getApplicationContext(), R.string.amba_have_not_option, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rval of a reply, or -1 when it is missing or not an int, so -1 also stands for an unreadable
     * reply.
     */
    public int getRval(JSONObject json) {
        if (json.has("rval")) {
            try {
                return json.getInt("rval");
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }


    /**
     * Only checks that rval can be read, logging otherwise; the value itself is not used.
     */
    public void checkRval(JSONObject json) {
        try {
            json.getInt("rval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Free-space reply. With rval 0, param is stored; during video recording a value from 0 up to
     * 409600 ends the local record clock and blink and shows the low-space tip, and during a
     * timelapse a value under 460800 stops the timelapse 3 seconds later. rval -1 stores -1, which
     * then blocks media actions.
     */
    public void parseSpaces(JSONObject json) {
        Log.d(">>>parserSpaces=", "parserSpaces=" + json.toString());
        try {
            int rval_repsond = json.getInt("rval");
            if (rval_repsond == 0) {
                int spaceLeft = json.getInt("param");

                lastSpaceValue = spaceLeft;
                if(!timelapseRecording) {
                    if (recording && spaceLeft >= 0 && spaceLeft < 409600) {
                        showMessageDialog(R.string.amba_space_left);
                        stopTimer();
                        soundPool.play(soundIdMap.get(Integer.valueOf(3)), 1.0f, 1.0f, 0, 0, 1.0f);
                        shutterButton.setBackgroundResource(R.mipmap.take_video);
                        uiHandler.removeCallbacks(soundToggleRunnable);
                        recording = false;
                    }
                }
                if(timelapseRecording) {
                    if (lastSpaceValue < 460800) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timelapseRecording) {
                                    showMessageDialog(R.string.amba_space_left);
                                }
                                stopTimelapse();
                            }
                        }, 3000);
                        return;
                    }
                }
            } else if (rval_repsond == -1) {
                lastSpaceValue = -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chooses the battery image from an integer string: below 0; under 25, with a one-time
     * warning; 25 to 49; 50 to 69; 70 to 89, the more icon; and 90 or above, full. Example: 80
     * gives z_media_battery_icon_more.
     */
    public void updateBatteryIcon(String chargeLevelStr) {
        int chargeLevel = Integer.parseInt(chargeLevelStr);
        if (chargeLevel < 0) {
            batteryIcon.setImageResource(R.mipmap.z_battery);
        } else if (chargeLevel < 25) {
            if (!lowBatteryWarned) {
                lowBatteryWarned = true;
                showMessageDialog(R.string.amba_battery_status);
            }
            batteryIcon.setImageResource(R.mipmap.z_no_lower_battery);
        } else if (chargeLevel >= 25 && chargeLevel < 50) {
            batteryIcon.setImageResource(R.mipmap.z_media_battery_icon_less);
        } else if (chargeLevel >= 50 && chargeLevel < 70) {
            batteryIcon.setImageResource(R.mipmap.z_media_battery_icon_half);
        } else if (chargeLevel < 70 || chargeLevel >= 90) {
            batteryIcon.setImageResource(R.mipmap.z_media_battery_icon_full);
        } else {
            batteryIcon.setImageResource(R.mipmap.z_media_battery_icon_more);
        }
    }

    /**
     * Builds the device-info dialog from the session fields that parseDeviceInfo filled, with null
     * placeholders for empty ones. Its logout and quality rows use this activity as their click
     * listener, and videoQualityText, which the option dialog later updates, is bound here.
     */
    public void showDeviceInfo() {
        final Dialog dialog = new Dialog(this, 2131755584);
        View view = this.layoutInflater.inflate(R.layout.dialog_info, null);

        ((TextView) view.findViewById(R.id.textBrand)).setText(String.format("%s(%s)%s",
                cameraClient.fileUrl.equals("") ? "null" : cameraClient.fileUrl,
                cameraClient.thumbPath.equals("") ? "null" : cameraClient.thumbPath,
                !cameraClient.previewPath.equals("") ? cameraClient.previewPath : "null"));
        TextView textDeviceName = (TextView) view.findViewById(R.id.textDevice);
        if (this.cameraClient.deviceName.equals("")) {
            textDeviceName.setText("(null)");
        } else {
            textDeviceName.setText(this.cameraClient.deviceName);
        }
        TextView textFirmname = (TextView) view.findViewById(R.id.textFirmname);
        if (this.cameraClient.firmwareVersion.equals("")) {
            textFirmname.setText("(null)");
        } else {
            textFirmname.setText(cameraClient.firmwareVersion);
        }

        TextView appV = view.findViewById(R.id.textAppV);
        appV.setText(String.format("%s", GlobalApp.getAppVersion(this)));

        this.deviceInfoLayout = (LinearLayout) view.findViewById(R.id.deviceInfoPanel);
        ((ImageButton) view.findViewById(R.id.titlebar_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        this.logoutLayout = (RelativeLayout) view.findViewById(R.id.logoutPanel);
        this.logoutLayout.setOnClickListener(this);
        this.deviceInfoLayout.setOnClickListener(this);
        this.cameraNameText = (TextView) view.findViewById(R.id.cameraNameText);
        this.cameraNameText.setText(this.deviceModelLabel);
        this.videoQualityText = (TextView) view.findViewById(R.id.videoQualityText);
        this.videoQualityText.setText(this.videoQuality);
        dialog.setContentView(view);
        dialog.show();
    }

    boolean exitDialogShowing = false;

    /**
     * Non-cancelable dialog whose only button finishes the activity; exitDialogShowing makes the
     * back key do nothing while it is up.
     */
    public void showExitDialog() {
        this.exitDialog = new Dialog(this, R.style.dialog);
        exitDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_deviceinfo, null);
        this.exitDialog.setContentView(layout);
        TextView titleText = (TextView) layout.findViewById(2131296423);
        titleText.setText(R.string.title_amba_exit_status_cancel);

        TextView yesText = (TextView) layout.findViewById(R.id.tipBtn);
        yesText.setText(R.string.yes);
        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialogShowing = false;
                finish();
            }
        });

        TextView cancelText = (TextView) layout.findViewById(R.id.cancelBtn);
        cancelText.setVisibility(View.GONE);
        layout.findViewById(R.id.deviceSplit).setVisibility(View.GONE);

        exitDialogShowing = true;
        this.exitDialog.show();
    }

    /**
     * Reverse of hideControls: restores the EIS label if hideControls hid it, and shows the clock
     * only in video mode.
     */
    public void showControls() {
        if (eisHidden) {
            eisText.setVisibility(View.VISIBLE);
            eisHidden = false;
        }
        historyButton.setVisibility(View.VISIBLE);
        controlsLayoutA.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.VISIBLE);
        batteryIcon.setVisibility(View.VISIBLE);
        modeLabelText.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (currentMode == 3 || currentMode == 3) {
            timelapseText.setVisibility(View.VISIBLE);
        }
        if (currentMode == 1 || currentMode == 3) {
            timeText.setVisibility(View.GONE);
        } else {
            timeText.setVisibility(View.VISIBLE);
        }
    }

    boolean eisHidden = false;

    /**
     * Shutter action by mode. Free space must be known, meaning not negative, and at least 460800
     * unless recording is true, so a stop passes the space check whenever the value is not
     * negative; otherwise the low-space tip shows.
     */
    public void onShutterClick() {
        if (lastSpaceValue < 0) {
            showMessageDialog(R.string.no_media);
        } else if ((lastSpaceValue < 0 || lastSpaceValue >= 460800) || recording) {
            // Photo: needs controlsEnabled. The countdown dialog opens 250 milliseconds later, the
            // screen flashes, and pendingAction 2 runs once the paused player leads to the 260
            // reply.
            if (currentMode == 1) {
                if (controlsEnabled) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdownDialog = new Dialog(AmbaMainWeiShiActivity.this, 2131755559);
                            View contentView = LayoutInflater.from(AmbaMainWeiShiActivity.this).inflate(R.layout.view_countdown, null);
                            countdownTextOne = (TextView) contentView.findViewById(R.id.textCountdown1);
                            countdownTextTwo = (TextView) contentView.findViewById(R.id.textCountdown2);
                            countdownAnimator = ObjectAnimator.ofFloat(countdownTextTwo, "alpha", new float[]{0.3f, 1.0f, 0.3f});
                            countdownAnimator.setDuration(2000);
                            countdownAnimator.setRepeatCount(100);
                            countdownAnimator.setRepeatMode(ValueAnimator.RESTART);
                            countdownAnimator.start();
                            countdownDialog.setContentView(contentView);
                            countdownDialog.setCanceledOnTouchOutside(false);
                            countdownDialog.setCancelable(false);
                            countdownDialog.show();
                            countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (countdownBlinkAnimator != null) {
                                        countdownBlinkAnimator.cancel();
                                    }
                                }
                            });
                        }
                    }, 250);
                    shutterButton.setClickable(false);
                    startCaptureAnimation();
                    pendingOptionValue = "";
                    pendingOptionKey = "";
                    pendingAction = 2;
                    pausePlayer();
                }
            } else if (currentMode == 2) {
                // Video toggle. A start stores the time in LAST_RECORD_TIME so a relaunch can
                // restore the clock; a stop stores 0 and clears recording 2.5 seconds later.
                if (recording) {
                    recordingState = 0;
                    PreferencesUtils.saveValue(this, "LAST_RECORD_TIME", 0L);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recording = false;
                        }
                    }, 2500);
                    stopTimer();
                    stopRecording();
                } else {
                    recording = true;
                    PreferencesUtils.saveValue(this, "LAST_RECORD_TIME", System.currentTimeMillis());
                    recordSeconds = 0;
                    startTimer();
                    startRecording();
                }
            } else if (currentMode == 3) {
                // Timelapse: ignored while a stop is in progress. A start plays the sound here and
                // leaves the request to pendingAction 5; startRecording skips its own sound for
                // that action, so the sound plays once.
                if (stopRequested) {
                } else if (recording) {
                    recordingState = 0;
                    PreferencesUtils.saveValue(this, "LAST_RECORD_TIME", 0L);
                    stopTimelapse();
                } else {
                    recording = true;
                    PreferencesUtils.saveValue(this, "LAST_RECORD_TIME", System.currentTimeMillis());
                    timelapseRecording = true;
                    stopRequested = false;
                    soundPool.play(soundIdMap.get(Integer.valueOf(3)), 1.0f, 1.0f, 0, 0, 1.0f);
                    updateTimelapseInterval();
                    pausePlayer();
                    pendingAction = 5;
                }
            }
        } else {
            showMessageDialog(R.string.amba_space_left);
        }
    }

    /**
     * Runs a background Timer that counts one second at a time, starting 1 s after the call. Each
     * call cancels the previous Timer before it makes a new one.
     */
    public void startTimer() {
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
        }
        this.recordTimer = new Timer();
        this.recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the view update is handed to uiHandler through
                // message 10004.
                recordSeconds++;
                uiHandler.sendEmptyMessage(10004);
            }
        };
        this.recordTimer.schedule(recordTimerTask, 1000, 1000);
    }

    /**
     * Resets the clock to 0 and shows it before cancelling; it works even when no timer was ever
     * started.
     */
    public void stopTimer() {
        this.recordSeconds = 0;
        uiHandler.sendEmptyMessage(10004);
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
        }
    }

    /**
     * Sends the stop once per timelapse: stopRequested blocks repeats from the shutter, the space
     * check and the disconnect receiver. The counter views reset 500 milliseconds later.
     */
    public void stopTimelapse() {
        if (!stopRequested) {
            stopRequested = true;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timelapseRecording = false;
                    touchBlocker.setVisibility(View.VISIBLE);
                    elapsedTimeText.setVisibility(View.GONE);
                    elapsedTimeText.setText("00:00:00");
                    recordingIndicatorText.setVisibility(View.GONE);
                }
            }, 500);
            stopTimer();
            stopRecording();
        }
    }

    public void requestPhotoMode() {
        cameraClient.sendParamRequest(uiHandler, 268435969, null, null);
    }

    public void requestVideoMode() {
        cameraClient.sendParamRequest(uiHandler, 268435970, null, null);
    }

    public void requestStorageInfo() {
        cameraClient.sendParamRequest(uiHandler, 4, "D:", null);
    }

    /**
     * Request 5 with the state string as its key; its reply carries the free space (case 5), which
     * schedules the next call.
     */
    public void setCameraState(String state) {
        cameraClient.sendParamRequest(uiHandler, 5, null, state);
    }

    /**
     * Starts the shutter blink and sends request 513.
     */
    public void startRecording() {
        if(pendingAction != 5) {
            soundPool.play(soundIdMap.get(Integer.valueOf(3)), 1.0f, 1.0f, 0, 0, 1.0f);
        }
        uiHandler.sendEmptyMessage(10005);
        cameraClient.sendParamRequest(uiHandler, 513, null, null);
    }

    /**
     * Stops the blink loop and sends request 514; case 514 decides what follows from the mode and
     * pendingAction.
     */
    public void stopRecording() {
        soundPool.play(soundIdMap.get(Integer.valueOf(3)), 1.0f, 1.0f, 0, 0, 1.0f);
        shutterButton.setBackgroundResource(R.mipmap.take_video);
        uiHandler.removeCallbacks(soundToggleRunnable);
        cameraClient.sendParamRequest(uiHandler, 514, null, null);
    }

    /**
     * Back from the history screen, which was opened with AmbaSession.defaultPort as request code.
     * Clears any pending step, blocks controls for 2 seconds and asks for 259, whose default
     * branch restarts the stream that was stopped before leaving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(logTag, "--------requestCode = " + requestCode + "  resultCode=" + resultCode);

        if (requestCode == AmbaSession.defaultPort) {
            returnedFromHistory = true;
            pendingAction = -1;
            cameraReady = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraReady = true;
                }
            }, 2000);
            cameraClient.sendParamRequest(uiHandler, 259, "none_force", null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes every click by view id. Most entries first fold the extra mode buttons, then refuse
     * to act while recording, while locked or with no known free space, showing a toast or tip
     * instead.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.logoutPanel == viewId) {
            showStopConfirmDialog();
        } else if (R.id.deviceInfoPanel == viewId) {
            if (lastSpaceValue <= 0) {
                showMessageDialog(R.string.no_media);
                return;
            }
            if (!recording) {
                showOptionDialog("video_quality");
            }
        } else if (R.id.deviceInfoButton == viewId) {
            if (controlsEnabled && !recording) {
                showDeviceInfo();
            } else {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.modeTextA == viewId) {
            if (extraButtonsShown) {
                hideExtraButtons();
            }
            if (lastSpaceValue <= 0) {
                showMessageDialog(R.string.no_media);
                return;
            }
            if (controlsEnabled && !recording) {
                if (currentMode == 1) {
                    showOptionDialog("photo_resolution");
                } else if (currentMode == 2) {
                    showOptionDialog("video_resolution");
                } else if (currentMode == 3) {
                    showOptionDialog("timelapse_video_resolution");
                }
            } else {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.firstModeLayout == viewId) {
            if (!controlsEnabled || recording || !cameraReady || !modeSwitchAllowed) {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
                return;
            }
            pendingAction = 4;
            prepareModeChange();
        } else if (R.id.secondModeLayout == viewId) {
            if (!controlsEnabled || recording || !cameraReady || !modeSwitchAllowed) {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
                return;
            }
            pendingAction = 3;
            prepareModeChange();
        } else if (R.id.thirdModeLayout == viewId) {
            if (!controlsEnabled || recording || !cameraReady || !modeSwitchAllowed) {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
                return;
            }
            pendingAction = 9;
            prepareModeChange();
        } else if (R.id.extraMenuButton == viewId) {
            if (modeSwitchAllowed && !recording && controlsEnabled) {
                if (extraButtonsShown) {
                    hideExtraButtons();
                } else {
                    showExtraButtons();
                }
            } else {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.extraMode1 == viewId || R.id.extraMode2 == viewId) {
            onModeButtonClick(viewId);
        } else if (R.id.btn_takePic == viewId) {
            // Shutter taps within 3 seconds of the last accepted one are ignored without a
            // message. For example, taps at 0, 2.5 and 3.1 seconds run only the first and third,
            // because an ignored tap does not move lastShutterTime.
            if (System.currentTimeMillis() - lastShutterTime < 3000 || !cameraReady || !modeSwitchAllowed) {
            } else {
                lastShutterTime = System.currentTimeMillis();
                if (extraButtonsShown) {
                    hideExtraButtons();
                }

                onShutterClick();
            }
        } else if (R.id.fileRecordButton == viewId) {
            if (extraButtonsShown) {
                hideExtraButtons();
            }
            if (lastSpaceValue <= 0) {
                showMessageDialog(R.string.no_media);
            } else {
                if (!controlsEnabled || recording || !cameraReady || !modeSwitchAllowed) {
                    Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // When http is anything other than "Enable", the history screen is not opened.
                if (!AmbaSession.disableState.equals("Enable")) {
                    return;
                }
                intent.setClass(this, AmbaHistoryMediaForWeiShiHttpActivity.class);
                startActivityForResult(intent, AmbaSession.defaultPort);
                // The stream stops and 260 is sent before the history screen takes over; with
                // nothing pending, the 260 reply does nothing, and onActivityResult restarts the
                // stream.
                moviePlayer.stop();
                cameraClient.sendParamRequest(uiHandler, 260, null, null);
            }
        } else if (R.id.modeTextC == viewId) {
            if (extraButtonsShown) {
                hideExtraButtons();
            }
            if (recording) {
                return;
            }

            showOptionDialog("timelapse_video_times");
        } else if (R.id.uiPanelB == viewId) {
            if (extraButtonsShown) {
                hideExtraButtons();
            }
            // The bottom panel toggles the overlay controls on and off.
            if (controlsLayoutA.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        } else if (R.id.titlebar_back == viewId) {
            // Leaving: a loading dialog, then requests 260 and 258; the 258 reply releases the
            // camera and finishes the activity.
            if (!recording && cameraReady) {
                this.recordingDialog = new Dialog(this, R.style.dialog);
                this.recordingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.layout_loading, null));
                this.recordingDialog.setCanceledOnTouchOutside(false);
                this.recordingDialog.setCancelable(false);
                this.recordingDialog.show();
                cameraClient.sendParamRequest(uiHandler, 260, null, null);
                cameraClient.sendParamRequest(uiHandler, 258, null, null);
            } else {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * Gives the player the current surface each time it changes, including the first change after
     * creation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("------", "surface change");
        previewSurface = holder.getSurface();
        moviePlayer.setSurface(previewSurface);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Refits the surface to the new window using the last reported stream size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity_weishi);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(1280);
            getWindow().setStatusBarColor(0);
        }
        // Set before request 257 so that the first request-2 reply in the start-up chain takes the
        // first-playback path. Screen width and height are then stored on the session's
        // selectedIndex and totalCount fields.
        this.fetchingStatus = true;
        this.cameraClient = AmbaSession.getInstance();
        this.cameraClient.fileName = MediaUtils.getWifiIpAddress(this);
        this.layoutInflater = LayoutInflater.from(this);
        this.cameraClient.selectedIndex = getResources().getDisplayMetrics().widthPixels;
        this.cameraClient.totalCount = getResources().getDisplayMetrics().heightPixels;
        initViews();
        Log.d(logTag, "oncreate");
        cameraClient.sendParamRequest(uiHandler, 257, null, null);
        this.cameraClient.setContext(this);
        this.disconnectReceiver = new AmbaDisConnectReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("disconnect_broadcast_action");
        localIntentFilter.addAction("amba_download_fail_msg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            registerReceiver(this.disconnectReceiver, localIntentFilter);
        } else {
            // Not exported, so on these systems only broadcasts from within the app reach the
            // receiver.
            registerReceiver(this.disconnectReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        this.activityInitialized = true;
    }

    /**
     * Stops the space poll, unregisters the receiver, ignoring the error when releaseCamera has
     * already done so, stops the player and releases the session.
     */
    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacks(freeStateRunnable);
        try {
            unregisterReceiver(this.disconnectReceiver);
        } catch (Exception e) {
        }
        stopPlayer();
        this.cameraClient.release();
        Log.d(logTag, "onDestroy");
        super.onDestroy();
    }

    /**
     * Consumes every key. Back is ignored while the exit dialog shows and refused while recording
     * or locked; otherwise it runs the same exit chain as the back button, pausing the player
     * first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            if (exitDialogShowing) {
                return true;
            }
            if (recording || !cameraReady) {
                Toast.makeText(this, R.string.amba_state_is_record, Toast.LENGTH_SHORT).show();
                return true;
            }
            this.recordingDialog = new Dialog(this, R.style.dialog);
            this.recordingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.layout_loading, null));
            this.recordingDialog.setCanceledOnTouchOutside(false);
            this.recordingDialog.setCancelable(false);
            this.recordingDialog.show();
            pausePlayer();
            cameraClient.sendParamRequest(uiHandler, 260, null, null);
            cameraClient.sendParamRequest(uiHandler, 258, null, null);
            return true;
        }
    }

    /**
     * Stops both poll loops; wasPaused lets onResume restart them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        uiHandler.removeCallbacks(statusPollRunnable);
        uiHandler.removeCallbacks(freeStateRunnable);
        Log.e(logTag, "-------------onPause-----");
    }

    /**
     * After a pause, one battery request and one space request restart their loops.
     */
    @Override
    protected void onResume() {

        if (wasPaused) {
            cameraClient.sendParamRequest(uiHandler, 13, null, null);
            wasPaused = false;
            setCameraState("free");
        }

        if (firstResume || recording || !controlsEnabled || !modeSwitchAllowed) {
            firstResume = false;
        }
        Log.e(logTag, "-------------onResume-----");
        super.onResume();
    }

    /**
     * Locks the controls, plays the shutter sound, shows the photo image and flashes the overlay.
     */
    public void startCaptureAnimation() {
        controlsEnabled = false;
        soundPool.play(soundIdMap.get(Integer.valueOf(1)), 1.0f, 1.0f, 0, 0, 1.0f);
        shutterButton.setBackgroundResource(R.mipmap.take_photo);
        fadeOutOverlay();
    }

    /**
     * The yes button sends the storage request, 4 with D:, whose reply shows a toast and restarts
     * the space poll; no only closes the dialog.
     */
    public void showStopConfirmDialog() {
        stopDialog = new Dialog(this, R.style.dialog);
        stopDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_deviceinfo, null);
        stopDialog.setContentView(layout);

        TextView titleText = (TextView) layout.findViewById(2131296423);
        titleText.setText(R.string.amba_title_checkout);

        TextView tipBtn = (TextView) layout.findViewById(R.id.tipBtn);
        tipBtn.setText(R.string.yes);
        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStorageInfo();
                stopDialog.dismiss();
            }
        });
        TextView title = (TextView) layout.findViewById(R.id.cancelBtn);
        title.setText(R.string.no);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
            }
        });
        stopDialog.show();
    }

    /**
     * Builds the resolution-picker label. Example: "1920x1080 60P 16:9" gives "1080P60" plus two
     * spaces and the orientation label. Sizes not in the list give "1080P30". "(eis)" adds "EIS". For the
     * two special user names, the orientation and high-frame-rate suffixes are left out.
     */
    public String getVideoLabel(String resolutionString) {
        String label = "";
        if (TextUtils.isEmpty(resolutionString)) {
            return label;
        }
        // A 3840x2160 or 2560x1440 string with neither listed rate leaves the label empty before
        // the suffixes are added.
        if (resolutionString.contains("3840x2160")) {
            if (resolutionString.contains("30P")) {
                label = "4K30";
            } else if (resolutionString.contains("25P")) {
                label = "4K25";
            }
        } else if (resolutionString.contains("2560x1440")) {
            if (resolutionString.contains("60P")) {
                label = "2.7K60";
            } else if (resolutionString.contains("30P")) {
                label = "2.7K30";
            }
        } else if (resolutionString.contains("1920x1080")) {
            if (resolutionString.contains("100P")) {
                label = "1080P100";
            } else {
                if (resolutionString.contains("60P")) {
                    label = "1080P60";
                } else {
                    label = "1080P30";
                }
            }
        } else if (resolutionString.contains("1280x720")) {
            if (resolutionString.contains("200P")) {
                label = "720P200";
            } else {
                if (resolutionString.contains("120P")) {
                    label = "720P120";
                } else {
                    if (resolutionString.contains("60P")) {
                        label = "720P60";
                    } else {
                        label = "720P30";
                    }
                }
            }
        } else {
            label = "1080P30";
        }
        if (!TextUtils.isEmpty(GlobalApp.getInstance().userName) && (GlobalApp.getInstance().userName.toLowerCase().contains("h5splus_new")||GlobalApp.getInstance().userName.toLowerCase().contains("h6s_new"))) {

        } else {
            if (resolutionString.contains("9:16")) {
                label = label + "  " + getResources().getString(R.string.amba_lenient_size_9_16);
            } else {
                label = label + "  " + getResources().getString(R.string.amba_lenient_size_16_9);
            }
            if (resolutionString.contains("1280x720")) {
                if (resolutionString.contains("120P") || resolutionString.contains("200P")) {
                    label = label + "  " + getResources().getString(R.string.amba_title_use_miracast_effect);
                }
            }
        }
        if (resolutionString.contains("(eis)")) {
            label = label + "  " + "EIS";
        }
        return label;
    }

    /**
     * Label for a timelapse resolution, defaulting to 1080P30. 1920x1080 without 30P gives
     * 1080P60, and 1280x720 tests for 30, then 60, else 120. Ordinary users also get the
     * orientation text, and any 1280x720 string with 120 gets the amba_title_use_miracast_effect
     * text for all users. Example: 1280x720 120P 16:9 gives 720P120, the 16:9 text and that text.
     */
    public String getTimelapseLabel(String resolutionString) {
        String label = "";
        if (TextUtils.isEmpty(resolutionString)) {
            return label;
        }
        label = "1080P30";
        if (resolutionString.contains("3840x2160")) {
            label = "4K30";
        } else if (resolutionString.contains("2560x1440")) {
            label = "2.7K30";
        } else if (resolutionString.contains("1920x1080")) {
            if (resolutionString.contains("30P")) {
                label = "1080P30";
            } else {
                label = "1080P60";
            }

        } else if (resolutionString.contains("1280x720")) {
            if (resolutionString.contains("30")) {
                label = "720P30";
            } else {
                if (resolutionString.contains("60")) {
                    label = "720P60";
                } else {
                    label = "720P120";
                }
            }

        }
        if (!TextUtils.isEmpty(GlobalApp.getInstance().userName) && (GlobalApp.getInstance().userName.toLowerCase().contains("h5splus_new")||GlobalApp.getInstance().userName.toLowerCase().contains("h6s_new"))) {

        } else {
            if (resolutionString.contains("9:16")) {
                label = label + "  " + getResources().getString(R.string.amba_lenient_size_9_16);
            } else {
                label = label + "  " + getResources().getString(R.string.amba_lenient_size_16_9);
            }
        }

        if (resolutionString.contains("1280x720")) {
            if (resolutionString.contains("120")) {
                label = label + "  " + getResources().getString(R.string.amba_title_use_miracast_effect);
            }
        }
        return label;
    }

    /**
     * Exit cleanup: unregisters the receiver, stops the player and the record timer, waits 1
     * second on the calling thread, then releases the session.
     */
    public void releaseCamera() {
        if (this.activityInitialized) {
            try {
                unregisterReceiver(this.disconnectReceiver);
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
        this.cameraClient.release();
    }

    /**
     * Only passes the call on; layout and session setup are in the one-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
