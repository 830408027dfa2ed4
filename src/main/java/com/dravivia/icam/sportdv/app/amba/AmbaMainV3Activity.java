/*
 * Runs a live-preview screen for a networked camera session, sending numbered requests through the
 * camera object and handling each reply in one Handler by its code. Startup sends a session
 * request, and once it succeeds a batch of queries fills settings, option lists, device info, free
 * space and battery state. An action that changes camera state first stops the stream player, and
 * the player's stop callback sends request 260. The 260 reply reads the pendingAction field and
 * sends the real camera command, and that command's reply leads to a 259 request whose handler
 * restarts playback and clears pendingAction. Recording blink, timelapse ticks, elapsed seconds
 * and battery polling run on timers and delayed handler messages.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

import app.camera.AmbaSession;
import app.camera.MediaUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.flow.LogUtils;
import app.flow.TimeFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view registered in initViews and showDeviceInfoDialog,
 * and as the SurfaceHolder callback that hands the preview surface to the player.
 */
public class AmbaMainV3Activity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    private final String logTag = "tag_amba_mainactivity";
    private AmbaSession camera = null;
    private ImageView batteryIcon;
    private SurfaceView videoView;
    private SurfaceHolder surfaceHolder;
    Surface surface;
    private ProgressDialog progressDialog;
    private int videoWidth;
    private int videoHeight;
    public String photoSize = "8M";
    TextView resolutionText;
    TextView statusText;
    TextView timelapseText;
    private RelativeLayout leftPanel;
    private LinearLayout qualityLayout;
    private View overlayA;
    private View overlayB;
    private ImageButton backButton;
    private Button infoButton;
    private Button startStopButton;
    private TextView timerText;
    private LinearLayout infoLayout;
    private RelativeLayout topPanel;
    private RelativeLayout bottomPanel;
    /**
     * Capture mode as this class uses it: 1 drives the photo-size label and the photo_resolution
     * dialog, 2 video resolution, 3 the timelapse settings. initViews sets 2; the 268435969 and
     * 268435970 replies and the tag-6 mode button change it; -1 lasts only until initViews runs.
     */
    private int mode = -1;
    /**
     * True while a video or timelapse recording runs. handleModeResponse (mode 2) and the 513
     * reply set it; onStartStopClick, the 268435978 reply and the 259 reply for pendingAction 5
     * clear it. While it is true, back, gallery, the mode panel and the setting dialogs are
     * refused.
     */
    private boolean recording = false;
    /**
     * Cleared by disableControls when a mode-1 photo sequence starts, and set again by the 259
     * reply for pendingAction 2. While false, handleModeResponse only closes the dialog, and the
     * gallery, mode panel and resume restart are blocked.
     */
    private boolean ready = true;
    private boolean flashing = false;
    /**
     * False from beginTimelapseWait until the 259 reply for pendingAction 3 or 4, so the mode
     * panel cannot reopen and onResume does not restart preview in the middle of the switch.
     */
    private boolean canCapture = true;
    private ImageButton photoButton;
    private ImageButton modeButton;
    private ImageButton recordButton;
    private boolean lowBatteryWarned = false;
    private ImageButton galleryButton;
    private boolean receiverRegistered = false;
    public String videoResolution = "";
    public String videoQuality = "";
    public String defaultSetting = "";
    public String cameraClock = "";
    /**
     * Timelapse tick count shown in timerText; each 10007 message adds one and the 268435978 reply
     * resets it to 0.
     */
    private int elapsedCounter;
    private LayoutInflater inflater = null;
    private TextView videoQualityText;
    private TextView deviceInfoText;
    ImageButton selectedButton;
    int currentTag;
    /**
     * Maps local keys to SoundPool sample ids loaded in initViews: 1 for disableControls, 2 for
     * the mode-panel buttons, 3 for starting and stopping recording.
     */
    HashMap<Integer, Integer> soundIds = new HashMap();
    private SoundPool soundPool;
    /**
     * Free-space value from the last successful mode reply (code 5). It starts at -1, so
     * start/stop, gallery, resolution and quality actions show the no-space dialog until that
     * reply arrives; a reply with rval -1 sets it to 0 with the same effect.
     */
    private int freeSpace = -1;
    private String deviceInfo = "";
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Seconds counted on the Timer thread of startElapsedTimer and shown through message 10004;
     * kept apart from elapsedCounter, which counts timelapse ticks.
     */
    private int elapsedSeconds = 0;
    private BroadcastReceiver disconnectReceiver = null;
    private String timelapseInterval;
    private String timelapseResolution;
    /**
     * Chooses what the next 260 and 259 replies do: 1 applies a chosen setting, 2 continues a
     * mode-1 photo sequence, 3 and 4 finish a mode-panel switch, 5 starts a timelapse. -1 and 6
     * have no 260 branch and take the default 259 branch. Code that pauses playback sets this, so
     * the 260 sent by the player's stop callback leads to the right command.
     */
    private int pendingAction = -1;
    /**
     * Created on the activity's thread, so every case runs there. msg.what equals the request code
     * this class passed to sendParamRequest or sendFileInfoRequest; 10004 to 10007 are local
     * messages from the timers and runnables. Cases that cast msg.obj expect the JSONObject reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Local tick messages are sent empty and carry no obj, so the guard keeps them out of
            // the log.
            if (msg != null && msg.obj != null) {
                Log.d(AmbaMainV3Activity.this.logTag, msg.obj.toString());
            }
            switch (msg.what) {
                case 1:
                    AmbaMainV3Activity.this.handleRvalCheck((JSONObject) msg.obj);
                    break;
                case 2:
                    // A generic setting reply, whatever its result, is followed by a 259 request;
                    // for pendingAction 1 that 259 updates the label and restarts preview.
                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                    break;
                case 3:
                    AmbaMainV3Activity.this.applyParams((JSONObject) msg.obj);
                    break;
                case 4:
                    // Reply to selectStorage; the result is reported only as a toast.
                    if (AmbaMainV3Activity.this.getReturnCode((JSONObject) msg.obj) != 0) {
                        Toast.makeText(AmbaMainV3Activity.this.getApplicationContext(), R.string.sports_set_fail, Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        Toast.makeText(AmbaMainV3Activity.this.getApplicationContext(), R.string.sports_setting_success, Toast.LENGTH_SHORT).show();
                        break;
                    }
                case 5:
                    AmbaMainV3Activity.this.handleModeResponse((JSONObject) msg.obj);
                    break;
                case 9:
                    AmbaMainV3Activity.this.handleOptionsList((JSONObject) msg.obj);
                    break;
                case 11:
                    // The startup progress dialog shown in initViews stays up until device info
                    // has been handled here.
                    AmbaMainV3Activity.this.handleDeviceInfo((JSONObject) msg.obj);
                    if (AmbaMainV3Activity.this.progressDialog.isShowing()) {
                        AmbaMainV3Activity.this.progressDialog.dismiss();
                        break;
                    }
                    break;
                case 13:
                    AmbaMainV3Activity.this.processBatteryResult((JSONObject) msg.obj);
                    // Each battery reply schedules heartbeatRunnable, which requests code 13
                    // again, so the icon refreshes every 60 s. onPause removes the callback and
                    // onResume's battery request starts the loop again.
                    AmbaMainV3Activity.this.handler.postDelayed(AmbaMainV3Activity.this.heartbeatRunnable, 60000L);
                    break;
                case 257:
                    JSONObject response = (JSONObject) msg.obj;
                    // Session start reply from onCreate. A non-zero result sends the same request
                    // again at once; success stores the returned param as the session token and
                    // then runs the query batch.
                    if (AmbaMainV3Activity.this.getReturnCode(response) != 0) {
                        AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 257, null, null);
                        break;
                    } else {
                        try {
                            // The token is stored before queryCameraState sends its batch. If
                            // param is missing, the exception is only logged and the queries still
                            // go out.
                            AmbaMainV3Activity.this.camera.setToken(response.getInt("param"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AmbaMainV3Activity.this.queryCameraState();
                        break;
                    }
                case 258:
                    Log.e(AmbaMainV3Activity.this.logTag, "-------------AMBA_STOP_SESSION-----");
                    // Session stop reply: the result is read but not checked, teardown runs and
                    // the activity finishes. Back navigation ends here, because onKeyDown and the
                    // back button only send the request.
                    AmbaMainV3Activity.this.getReturnCode((JSONObject) msg.obj);
                    AmbaMainV3Activity.this.releaseResources();
                    if (AmbaMainV3Activity.this.progressDialog != null && AmbaMainV3Activity.this.progressDialog.isShowing()) {
                        AmbaMainV3Activity.this.progressDialog.dismiss();
                    }
                    AmbaMainV3Activity.this.finish();
                    break;
                case 259:
                    // Keeps the progress dialog up for two more seconds after preview is requested
                    // again, then closes it if it is still shown.
                    AmbaMainV3Activity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (AmbaMainV3Activity.this.progressDialog != null && AmbaMainV3Activity.this.progressDialog.isShowing()) {
                                AmbaMainV3Activity.this.progressDialog.dismiss();
                            }
                        }
                    }, 2000L);
                    // pendingAction is read when this reply is handled, not when the request was
                    // sent.
                    switch (AmbaMainV3Activity.this.pendingAction) {
                        case 1:
                            // For a video resolution change the stored value is the raw option
                            // string and the label is its short form: a value starting with
                            // 1920x1080 shows 1080P. A video_quality change needs nothing here,
                            // since the dialog click already set its text.
                            if (!TextUtils.isEmpty(AmbaMainV3Activity.this.pendingValue) && "video_resolution".equals(AmbaMainV3Activity.this.pendingKey)) {
                                AmbaMainV3Activity.this.videoResolution = AmbaMainV3Activity.this.pendingValue;
                                AmbaMainV3Activity.this.resolutionText.setText(AmbaMainV3Activity.this.toResolutionLabel(AmbaMainV3Activity.this.videoResolution));
                                AmbaMainV3Activity.this.statusText.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(AmbaMainV3Activity.this.pendingValue) && "video_quality".equals(AmbaMainV3Activity.this.pendingKey)) {
                            } else {
                                // Photo option strings keep only their first token, so '12M
                                // 4608x2592 16:9' gives photoSize '12M'.
                                if (!TextUtils.isEmpty(AmbaMainV3Activity.this.pendingValue) && "photo_resolution".equals(AmbaMainV3Activity.this.pendingKey)) {
                                    AmbaMainV3Activity.this.photoSize = AmbaMainV3Activity.this.getPhotoSizeKey(AmbaMainV3Activity.this.pendingValue);
                                    AmbaMainV3Activity.this.resolutionText.setText("" + AmbaMainV3Activity.this.photoSize);
                                    AmbaMainV3Activity.this.statusText.setVisibility(View.GONE);
                                }
                            }
                            // Clearing the pending fields before playing keeps a later 259 from
                            // repeating this branch.
                            AmbaMainV3Activity.this.pendingValue = "";
                            AmbaMainV3Activity.this.pendingKey = "";
                            AmbaMainV3Activity.this.pendingAction = -1;
                            AmbaMainV3Activity.this.startPlayback();
                            break;
                        case 2:
                            // End of the mode-1 sequence begun in handleModeResponse: ready is
                            // restored and the start button takes clicks again.
                            AmbaMainV3Activity.this.ready = true;
                            AmbaMainV3Activity.this.startStopButton.setClickable(true);
                            AmbaMainV3Activity.this.pendingAction = -1;
                            AmbaMainV3Activity.this.startPlayback();
                            break;
                        case 3:
                            AmbaMainV3Activity.this.startPlayback();
                            // Cases 3 and 4 close the mode-panel switch begun in
                            // beginTimelapseWait and allow capture again.
                            AmbaMainV3Activity.this.canCapture = true;
                            AmbaMainV3Activity.this.pendingAction = -1;
                            break;
                        case 4:
                            AmbaMainV3Activity.this.startPlayback();
                            AmbaMainV3Activity.this.canCapture = true;
                            AmbaMainV3Activity.this.pendingAction = -1;
                            break;
                        case 5:
                            AmbaMainV3Activity.this.startPlayback();
                            AmbaMainV3Activity.this.recording = false;
                            AmbaMainV3Activity.this.pendingAction = -1;
                            break;
                        default:
                            // Any other pendingAction, including the -1 set by onResume, treats
                            // the reply as a plain preview-start result.
                            AmbaMainV3Activity.this.handleVideoStartResult((JSONObject) msg.obj);
                            break;
                    }
                    break;
                case 260:
                    // Runs after the stream has stopped, since the player's onStop sends 260. The
                    // branch follows the action that paused playback.
                    switch (AmbaMainV3Activity.this.pendingAction) {
                        case 1:
                            // Nothing is sent when the key or the value is empty.
                            if (!TextUtils.isEmpty(AmbaMainV3Activity.this.pendingKey) && !TextUtils.isEmpty(AmbaMainV3Activity.this.pendingValue)) {
                                if (!"photo_resolution".equals(AmbaMainV3Activity.this.pendingKey)) {
                                    AmbaMainV3Activity.this.statusText.setVisibility(View.VISIBLE);
                                    // Non-photo settings go out as a generic setting request (code
                                    // 2) with value and key; its reply sends 259.
                                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 2, AmbaMainV3Activity.this.pendingValue, AmbaMainV3Activity.this.pendingKey);
                                    break;
                                } else if (AmbaMainV3Activity.this.pendingValue.contains("12M")) {
                                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 268435971, null, null);
                                    break;
                                } else if (AmbaMainV3Activity.this.pendingValue.contains("8M")) {
                                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 268435972, null, null);
                                    break;
                                } else {
                                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 268435972, null, null);
                                    break;
                                }
                            }
                            break;
                        case 2:
                            // Second step of the mode-1 sequence; the 769 reply waits 2 s, then
                            // requests 259.
                            AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 769, null, null);
                            break;
                        case 3:
                            // Tag-3 switch: the 268435970 reply sets mode 2 on success and then
                            // requests 259.
                            AmbaMainV3Activity.this.startVideoRecording();
                            break;
                        case 4:
                            // Tag-4 switch: the 268435969 reply sets mode 1 on success and then
                            // requests 259.
                            AmbaMainV3Activity.this.takePhoto();
                            break;
                        case 5:
                            // Timelapse start: the preview surface is hidden and the counter text
                            // shown before the request carrying timelapseResolution and
                            // timelapseInterval. Its reply starts the blink and the tick loop.
                            AmbaMainV3Activity.this.videoView.setVisibility(View.GONE);
                            AmbaMainV3Activity.this.timerText.setVisibility(View.VISIBLE);
                            AmbaMainV3Activity.this.camera.sendFileInfoRequest(AmbaMainV3Activity.this.handler, 268435977, AmbaMainV3Activity.this.timelapseResolution, AmbaMainV3Activity.this.timelapseInterval, null, null, null);
                            break;
                    }
                    break;
                case 261:
                    AmbaMainV3Activity.this.handleRvalOnly((JSONObject) msg.obj);
                    break;
                case 513:
                    // Confirms recording; the blink started by startRecording goes on until
                    // stopRecording or the 514 reply removes it.
                    AmbaMainV3Activity.this.recording = true;
                    if (AmbaMainV3Activity.this.progressDialog != null && AmbaMainV3Activity.this.progressDialog.isShowing()) {
                        AmbaMainV3Activity.this.progressDialog.dismiss();
                        break;
                    }
                    break;
                case 514:
                    // Stop reply: blinking stops. In mode 3 another request follows, and its reply
                    // resets the timelapse view; other modes only close the dialog.
                    AmbaMainV3Activity.this.handler.removeCallbacks(AmbaMainV3Activity.this.blinkRunnable);
                    if (AmbaMainV3Activity.this.mode == 3) {
                        AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 268435978, null, null);
                        break;
                    } else if (AmbaMainV3Activity.this.progressDialog != null && AmbaMainV3Activity.this.progressDialog.isShowing()) {
                        AmbaMainV3Activity.this.progressDialog.dismiss();
                        break;
                    }
                    break;
                case 769:
                    // The reply is kept as final for the delayed runnable. After 2 s the button
                    // background is reset and preview is requested again, which continues
                    // pendingAction 2.
                    final JSONObject response2 = (JSONObject) msg.obj;
                    AmbaMainV3Activity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AmbaMainV3Activity.this.startStopButton.setBackgroundResource(R.drawable.btn_record_stop_selector);
                            AmbaMainV3Activity.this.getReturnCode(response2);
                            AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                        }
                    }, 2000L);
                    break;
                case 1025:
                    if (AmbaMainV3Activity.this.progressDialog.isShowing()) {
                        AmbaMainV3Activity.this.progressDialog.dismiss();
                    }
                    break;
                case 10004:
                    // Sent each second by the Timer thread and once by stopElapsedTimer, so the
                    // label changes only on the handler's thread.
                    AmbaMainV3Activity.this.statusText.setText(MediaUtils.formatDuration(AmbaMainV3Activity.this.elapsedSeconds));
                    break;
                case 10005:
                    // Toggles the start/stop background once a second by re-posting blinkRunnable.
                    // The loop runs until stopRecording or the 514 reply removes the callback.
                    if (AmbaMainV3Activity.this.flashing) {
                        AmbaMainV3Activity.this.flashing = false;
                        AmbaMainV3Activity.this.startStopButton.setBackgroundResource(R.drawable.btn_record_pressed_selector);
                    } else {
                        AmbaMainV3Activity.this.flashing = true;
                        AmbaMainV3Activity.this.startStopButton.setBackgroundResource(R.drawable.btn_record_stop_selector);
                    }
                    AmbaMainV3Activity.this.handler.postDelayed(AmbaMainV3Activity.this.blinkRunnable, 1000L);
                    break;
                case 10006:
                    // Closes the mode panel if it is open, then hides the overlay controls.
                    if (AmbaMainV3Activity.this.actionPanelVisible) {
                        AmbaMainV3Activity.this.hideActionButtons();
                    }
                    AmbaMainV3Activity.this.hideControls();
                    break;
                case 10007:
                    // Reschedules itself before counting, so ticks go on every updateInterval
                    // seconds until the 268435978 reply removes 10007. With updateInterval 15 the
                    // display advances by one every 15 s.
                    AmbaMainV3Activity.this.handler.sendEmptyMessageDelayed(10007, AmbaMainV3Activity.this.updateInterval * 1000);
                    AmbaMainV3Activity.this.elapsedCounter++;
                    AmbaMainV3Activity.this.timerText.setText(TimeFormat.format(AmbaMainV3Activity.this.elapsedCounter));
                    break;
                case 268435969:
                    JSONObject resp = (JSONObject) msg.obj;
                    // Photo switch reply: on success the label shows photoSize and the mode button
                    // flips. Preview is requested again whatever the result, which ends
                    // pendingAction 4.
                    if (AmbaMainV3Activity.this.getReturnCode(resp) == 0) {
                        AmbaMainV3Activity.this.resolutionText.setText(AmbaMainV3Activity.this.photoSize);
                        AmbaMainV3Activity.this.mode = 1;
                        AmbaMainV3Activity.this.animateModeSwitch(AmbaMainV3Activity.this.mode);
                    }
                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                    break;
                case 268435970:
                    JSONObject resp2 = (JSONObject) msg.obj;
                    if (AmbaMainV3Activity.this.getReturnCode(resp2) == 0) {
                        AmbaMainV3Activity.this.mode = 2;
                        AmbaMainV3Activity.this.resolutionText.setText(AmbaMainV3Activity.this.toResolutionLabel(AmbaMainV3Activity.this.videoResolution));
                        AmbaMainV3Activity.this.animateModeSwitch(AmbaMainV3Activity.this.mode);
                    }
                    // Requested even on failure, so the 259 reply still ends pendingAction 3 and
                    // restores capture.
                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                    break;
                case 268435971:
                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                    break;
                case 268435972:
                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                    break;
                case 268435974:
                    // Sets photoSize from the photo-size query in queryCameraState.
                    AmbaMainV3Activity.this.handlePhotoSizeResponse((JSONObject) msg.obj);
                    break;
                case 268435977:
                    // Timelapse accepted: startRecording plays the sound, starts the blink and
                    // sends 513. The first tick is due after updateInterval seconds.
                    AmbaMainV3Activity.this.startRecording();
                    AmbaMainV3Activity.this.handler.sendEmptyMessageDelayed(10007, AmbaMainV3Activity.this.updateInterval * 1000);
                    break;
                case 268435978:
                    // Resets the timelapse counter, tick message and views before requesting
                    // preview. The 259 reply for pendingAction 5 then clears recording and
                    // pendingAction.
                    AmbaMainV3Activity.this.recording = false;
                    AmbaMainV3Activity.this.elapsedCounter = 0;
                    AmbaMainV3Activity.this.handler.removeMessages(10007);
                    AmbaMainV3Activity.this.videoView.setVisibility(View.VISIBLE);
                    AmbaMainV3Activity.this.timerText.setVisibility(View.GONE);
                    AmbaMainV3Activity.this.timerText.setText("00:00:00");
                    AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 259, "none_force", null);
                    break;
            }
        }
    };
    /**
     * Seconds of wall time between timelapse ticks; updateTimelapseInterval derives it from the
     * interval text, and 15 matches its '500ms' fallback.
     */
    private int updateInterval = 15;
    /**
     * Sends a battery request; each battery reply posts this again 60 s later, which forms the
     * poll.
     */
    private Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            AmbaMainV3Activity.this.camera.sendParamRequest(AmbaMainV3Activity.this.handler, 13, null, null);
        }
    };
    /**
     * Posts 10005 so the button toggle runs in handleMessage.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            AmbaMainV3Activity.this.handler.sendEmptyMessage(10005);
        }
    };
    /**
     * True until the first mode reply; that reply comes from queryCameraState and only records
     * free space instead of starting a capture.
     */
    private boolean firstRun = true;
    private boolean actionPanelVisible = false;
    String[] dialogItems = null;
    /**
     * pendingValue and pendingKey hold the option chosen in showOptionDialog until the 260 and 259
     * replies for pendingAction 1 use and clear them.
     */
    private String pendingValue = "";
    private String pendingKey = "";
    /**
     * Makes the first onResume after onCreate skip the preview restart, while the session is still
     * starting.
     */
    private boolean skipNextResume = true;
    /**
     * Set when a result code equal to AmbaSession.defaultPort comes back.
     */
    boolean returnedFromHistory = false;
    boolean wasPaused = false;
    EZMoviePlayer moviePlayer;
    /**
     * Set to 0 by startPlayback and to 1 by pausePlayback.
     */
    int playerState = 0;

    /**
     * Resumes the stream; the 259 branches call it to end an action.
     */
    private void startPlayback() {
        this.moviePlayer.play();
        playerState = 0;
    }
    /**
     * Checked for null because both releaseResources and onDestroy call it.
     */
    private void stopPlayback() {
        if(this.moviePlayer!=null)
            this.moviePlayer.stop();
    }



    /**
     * Sizes the SurfaceView to fill the window at the video's aspect ratio while the buffer stays
     * at the native size. The size is kept in videoWidth and videoHeight so onConfigurationChanged
     * can repeat the fit.
     */
    private void adjustSurfaceSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // Returns until real dimensions are known; the initial 0×0 gives a product of 0.
        if ((videoWidth * videoHeight) <= 1)
            return;

        int fullWidth = getWindow().getDecorView().getWidth();
        int fullHeight = getWindow().getDecorView().getHeight();
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. If the decor view has not yet
        // rotated, width and height are swapped to match the new orientation.
        boolean isPortrait = getResources().getConfiguration().orientation == 1;
        if ((fullWidth > fullHeight && isPortrait) || (fullWidth < fullHeight && !isPortrait)) {
            int tmp = fullWidth;
            fullWidth = fullHeight;
            fullHeight = tmp;
        }

        float scaleVideo = videoWidth / (float) videoHeight;
        float scaleWindow = (float) fullWidth / (float) fullHeight;
        int surfaceWidth = videoWidth;
        int surfaceHeight = videoHeight;
        int targetWidth, targetHeight;
        // Fits to width when the video is wider than the window, else to height. For a 1280x720
        // video (1.78) in a 1920x1200 window (1.6), width-fit gives 1920 wide by 1920/1.78 = 1080
        // tall.
        boolean matched = (scaleWindow < scaleVideo);
        if (matched) {
            targetHeight = (int) (fullWidth / scaleVideo);
            targetWidth = fullWidth;
        } else {
            targetHeight = fullHeight;
            targetWidth = (int) (fullHeight * scaleVideo);
        }
        if (surfaceHolder != null) {
            // The buffer keeps the video's pixel size; the layout params below scale it on screen.
            surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
        }
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = targetWidth;
        params.height = targetHeight;
        videoView.setLayoutParams(params);
        videoView.invalidate();

    }

    /**
     * Builds a picker for one setting from the option lists the camera reported. Timelapse keys
     * only update local fields and labels. The other keys pause the stream with pendingAction 1,
     * so the camera is changed in the 260 reply only after the stream has stopped.
     */
    private void showOptionDialog(final String key) {
        if ("video_resolution".equals(key)) {
            dialogItems = new String[camera.videoFiles.size()];
            for (int i = 0; i < camera.videoFiles.size(); i++) {
                String query = ((String) camera.videoFiles.get(i));
                dialogItems[i] = formatVideoResolution(query);
            }
        } else if ("video_quality".equals(key)) {
            dialogItems = new String[camera.imageFiles.size()];
            camera.imageFiles.toArray(dialogItems);
        } else if ("photo_resolution".equals(key)) {
            dialogItems = new String[camera.filmFiles.size()];
            for (int i = 0; i < camera.filmFiles.size(); i++) {
                String query = ((String) camera.filmFiles.get(i));
                dialogItems[i] = parseResolution(query);
            }
        } else if ("timelapse_video_times".equals(key)) {
            dialogItems = new String[camera.selectedFiles.size()];
            camera.selectedFiles.toArray(dialogItems);
        } else if ("timelapse_video_resolution".equals(key)) {
            dialogItems = new String[camera.pendingFiles.size()];
            for (int i = 0; i < camera.pendingFiles.size(); i++) {
                String query = ((String) camera.pendingFiles.get(i));
                dialogItems[i] = formatVideoResolution(query);
            }
        }
        // An empty option list shows a toast instead of a dialog.
        if (dialogItems.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if ("video_resolution".equals(key)) {
                builder.setTitle(R.string.sports_set_video_resolution);
            } else if ("timelapse_video_resolution".equals(key)) {
                builder.setTitle(R.string.sports_set_video_resolution);
            } else if( "timelapse_video_times".equals(key)){
                builder.setTitle("设置延迟摄影时间间隔");
            } else if ("photo_resolution".equals(key)) {
                builder.setTitle(R.string.sports_set_photo_resolution);
            }
            builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    // The key is stored first, because the branches after the first one test
                    // pendingKey.
                    AmbaMainV3Activity.this.pendingKey = key;
                    if ("video_resolution".equals(key)) {
                        AmbaMainV3Activity.this.pendingValue = camera.videoFiles.get(position);
                    } else if (pendingKey.equals("video_quality")) {
                        AmbaMainV3Activity.this.pendingValue = camera.imageFiles.get(position);
                        AmbaMainV3Activity.this.videoQuality = AmbaMainV3Activity.this.pendingValue;
                        videoQualityText.setText(videoQuality);
                    } else if (pendingKey.equals("photo_resolution")) {
                        AmbaMainV3Activity.this.pendingValue = camera.filmFiles.get(position);
                    } else if (pendingKey.equals("timelapse_video_times")) {
                        // Recomputes updateInterval at once; no camera request is sent here, and
                        // the interval travels with the timelapse start request.
                        AmbaMainV3Activity.this.timelapseInterval = camera.selectedFiles.get(position);
                        updateTimelapseInterval();
                    } else if (pendingKey.equals("timelapse_video_resolution")) {
                        timelapseResolution = camera.pendingFiles.get(position);
                        AmbaMainV3Activity.this.pendingValue = timelapseResolution;
                    }
                    if (pendingKey.equals("timelapse_video_times")) {
                        timelapseText.setText(timelapseInterval);

                    }else if (pendingKey.equals("timelapse_video_resolution")) {

                        resolutionText.setText(toResolutionLabel(timelapseResolution));
                    } else {
                        // Shows the blocking dialog and pauses playback; the player's stop
                        // callback then sends 260, which reads pendingAction 1.
                        AmbaMainV3Activity.this.progressDialog = new ProgressDialog(AmbaMainV3Activity.this);
                        AmbaMainV3Activity.this.pendingAction = 1;
                        AmbaMainV3Activity.this.progressDialog.setCanceledOnTouchOutside(false);
                        AmbaMainV3Activity.this.progressDialog.setMessage(AmbaMainV3Activity.this.getResources().getString(R.string.amba_update_hint));
                        AmbaMainV3Activity.this.progressDialog.setCancelable(false);
                        AmbaMainV3Activity.this.progressDialog.show();
                        AmbaMainV3Activity.this.pausePlayback();
                    }
                }
            });
            builder.create();
            builder.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.sports_route_parse_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK-only message dialog; the empty listener just lets it close.
     */
    private void showMessageDialog(Context context, int resource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resource);
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }


    /**
     * Stopping the player triggers its onStop callback and with it the 260 request, so callers set
     * pendingAction around this call.
     */
    private void pausePlayback() {
        this.moviePlayer.stop();
        playerState = 1;
    }


    /**
     * Turns the interval text into wall-time seconds per tick at 30 times the interval. '500ms'
     * gives 0.5 × 30 = 15 and '2s' gives 2 × 30 = 60; an empty value falls back to '500ms'.
     */
    private void updateTimelapseInterval() {
        if (TextUtils.isEmpty(this.timelapseInterval)) {
            timelapseInterval = "500ms";
        }
        // Matched without regard to case; the scaled value is truncated, so '100ms' gives 0.1 × 30
        // = 3.
        if(timelapseInterval.toLowerCase().contains("ms") ){
            float fls= Float.parseFloat(timelapseInterval.toLowerCase().replaceAll("ms",""))/1000;
            updateInterval = (int) ((fls * 30));
        }else
            updateInterval = Integer.parseInt(timelapseInterval.toLowerCase().replaceAll("s", "")) * 30;
        LogUtils.logError("####mCurrentSettingTimeLapsesParn=" + timelapseInterval+"_updateNotSurpTVTime = " + updateInterval);
    }

    /**
     * Handles the two buttons of the open panel; the clicked button's numeric tag picks the
     * action. Tags 3 and 4 start a camera-side switch through beginTimelapseWait, tag 6 switches
     * to timelapse mode locally, and any other tag only closes the panel.
     */
    private void onModeButtonClick(int resource) {
        soundPool.play(soundIds.get(2), 1.0f, 1.0f, 0, 0, 1.0f);
        hideActionButtons();
        if (resource == R.id.main_new_ui_photo_mode_view) {
            selectedButton =photoButton;
        } else {
            selectedButton = modeButton;
        }
        // animateModeSwitch swaps the tags between buttons, so the tag, not the button, says which
        // mode a button offers.
        this.currentTag = Integer.parseInt((String) selectedButton.getTag());
        LogUtils.logError("#######currentOnClickTag=" + this.currentTag);
        if (currentTag == 3) {
            pendingAction = 3;
            beginTimelapseWait();
        } else if (currentTag == 4) {
            pendingAction = 4;
            beginTimelapseWait();
        } else if (currentTag == 6) {
            pendingAction = 6;
            hideActionButtons();
            resolutionText.setText(toResolutionLabel(timelapseResolution));
            AmbaMainV3Activity.this.mode = 3;
            animateModeSwitch(AmbaMainV3Activity.this.mode);
        }
    }

    /**
     * Flips the main mode button and, halfway through, swaps icon and tag between it and
     * selectedButton. The pressed mode then shows as current and the old one moves into the panel;
     * callers must set selectedButton and currentTag first.
     */
    private void animateModeSwitch(int mode) {
        float cX = this.modeButton.getWidth() / 2.0f;
        float cY = this.modeButton.getHeight() / 2.0f;
        final FlipAnimation flipAnimator = new FlipAnimation(cX, cY, false);
        flipAnimator.setFillAfter(true);
        final Drawable newDrawable = this.recordButton.getDrawable();
        final Drawable oldDrawable = this.selectedButton.getDrawable();
        final Object tag = this.recordButton.getTag();
        // Drawables and tag are captured before the animation, so each progress callback past 0.5
        // applies the same swap again instead of swapping back.
        flipAnimator.setListener(new FlipAnimation.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                // swap the icons halfway through the flip
                if (progress > 0.5f) {
                    AmbaMainV3Activity.this.selectedButton.setImageDrawable(newDrawable);
                    AmbaMainV3Activity.this.recordButton.setImageDrawable(oldDrawable);
                    AmbaMainV3Activity.this.selectedButton.setTag(tag);
                    AmbaMainV3Activity.this.recordButton.setTag(""+currentTag);
                    LogUtils.logError("#######mActionItemSelect.tag=" + currentTag + "_cuurentOnClickBtn.tag=" + ((String) tag));
                    // Each caller passes this.mode, so the parameter and the field agree; the
                    // branch picks the status label that fits the mode.
                    if (mode == 1) {

                        AmbaMainV3Activity.this.statusText.setVisibility(View.GONE);
                        AmbaMainV3Activity.this.timelapseText.setVisibility(View.GONE);
                    } else if (AmbaMainV3Activity.this.mode == 2) {
                        AmbaMainV3Activity.this.statusText.setVisibility(View.VISIBLE);
                        AmbaMainV3Activity.this.timelapseText.setVisibility(View.GONE);
                    } else if (AmbaMainV3Activity.this.mode == 3) {
                        AmbaMainV3Activity.this.statusText.setVisibility(View.GONE);
                        AmbaMainV3Activity.this.timelapseText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.recordButton.startAnimation(flipAnimator);
    }

    /**
     * Slides both panel buttons back and fades them; they become invisible and unclickable only
     * when the animations end.
     */
    private void hideActionButtons() {
        AnimatorSet hideSet2 = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this.photoButton, "alpha", new float[]{1.0f, 0.1f});
        // Moves from two widths above back to rest, the reverse of showActionButtons.
        ObjectAnimator translate = ObjectAnimator.ofFloat(this.photoButton, "translationY", new float[]{-(this.photoButton.getWidth() * 2), 0.0f});
        hideSet2.play(alpha).with(translate);
        hideSet2.setDuration(300L);
        hideSet2.start();
        hideSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AmbaMainV3Activity.this.photoButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet hideSet1 = new AnimatorSet();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(this.modeButton, "alpha", new float[]{0.1f, 1.0f});
        ObjectAnimator translate1 = ObjectAnimator.ofFloat(this.modeButton, "translationY", new float[]{-this.modeButton.getWidth(), 0.0f});
        hideSet1.play(alpha1).with(translate1);
        hideSet1.setDuration(300L);
        hideSet1.start();
        hideSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AmbaMainV3Activity.this.modeButton.setVisibility(View.INVISIBLE);
                AmbaMainV3Activity.this.photoButton.setVisibility(View.INVISIBLE);

                AmbaMainV3Activity.this.modeButton.setClickable(false);
                AmbaMainV3Activity.this.photoButton.setClickable(false);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Cleared before the animations end, so checks on this flag treat the panel as closed
        // straight away.
        this.actionPanelVisible = false;
    }

    /**
     * Creates the stream player with software decoding and wires its callbacks. onStop links the
     * stream to the camera flow by sending 260, and onCheckoutInfo reports the frame size that
     * drives the surface fit.
     */
    private void initMoviePlayer(String path) {
        this.moviePlayer = new EZMoviePlayer();
        this.moviePlayer.setSoftCoder(true);
        moviePlayer.setMovie(path);

        this.surfaceHolder.addCallback(this);
        this.moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onStart() {
                Log.v(logTag, "onStart ");
            }

            @Override
            public void onStop() {

                camera.sendParamRequest(handler, 260, null, null);

                Log.v(logTag, "onStop-EZMoviePlayerListener");
            }

            @Override
            public void onError(int i, String message) {
                Log.v(logTag, "errno (" + i + ") " + message);
            }

            @Override
            public void onComplete() {
                Log.v(logTag, "onComplete-EZMoviePlayerListener");
            }

            @Override
            public void onPerpare() {
                Log.v(logTag, "on perpare ");
            }

            @Override
            public void onCheckoutInfo(final int width, final int height, float duration) {
                Log.v(logTag, "width:" + width + " height:" + height + " duration:" + duration);
                // Posting runs the resize on the handler's thread, where view layout may be
                // changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustSurfaceSize(width, height);
                    }
                });
            }

            @Override
            public void onPlaying(float pos) {
            }

        });

    }
    /**
     * Blocks input with a progress dialog, bars capture and pauses the stream; the resulting 260
     * reply uses the pendingAction 3 or 4 set by onModeButtonClick.
     */
    private void beginTimelapseWait() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getResources().getString(R.string.amba_update_hint));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        this.canCapture = false;
        pausePlayback();
    }



    /**
     * Sent once the session token is set. It asks for app status, sets the camera clock to the
     * phone's time, and requests the mode/free-space reply, device info, current settings, every
     * option list, a TCP setting carrying the phone's Wi-Fi address, the photo size and the
     * battery level.
     */
    private void queryCameraState() {
        this.camera.sendParamRequest(this.handler, 1, null, "app_status");
        this.camera.sendParamRequest(this.handler, 2, currentTimestamp(), "camera_clock");
        // handleModeResponse handles this first mode reply with firstRun true, so it only records
        // free space.
        sendCameraMode("free");


        this.camera.sendParamRequest(this.handler, 11, null, null);

        this.camera.sendParamRequest(this.handler, 3, null, null);
        // Each list reply fills a camera list in handleOptionsList, and the picker dialogs read
        // those lists.
        this.camera.sendParamRequest(this.handler, 9, "video_quality", null);

        this.camera.sendParamRequest(this.handler, 9, "video_resolution", null);
        this.camera.sendParamRequest(this.handler, 9, "default_setting", null);
        this.camera.sendParamRequest(this.handler, 9, "camera_clock", null);
        this.camera.sendParamRequest(this.handler, 9, "timelapse_video_times", null);
        this.camera.sendParamRequest(this.handler, 9, "timelapse_video_resolution", null);



        this.camera.sendParamRequest(this.handler, 261, MediaUtils.getWifiIpAddress(this), "TCP");
        this.camera.sendParamRequest(this.handler, 268435974, null, null);
        // The battery reply also starts the 60 s poll.
        this.camera.sendParamRequest(this.handler, 13, null, null);
    }

    /**
     * Raises the photo button by two widths and the mode button by one, fading both in, and makes
     * them clickable at once.
     */
    private void showActionButtons() {

        this.photoButton.setVisibility(View.VISIBLE);
        AnimatorSet showSet3 = new AnimatorSet();
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(this.photoButton, "alpha", new float[]{0.1f, 1.0f});
        ObjectAnimator translate2 = ObjectAnimator.ofFloat(this.photoButton, "translationY", new float[]{0.0f, -(this.photoButton.getWidth() * 2)});
        showSet3.play(alpha2).with(translate2);
        showSet3.setDuration(300L);
        showSet3.start();


        this.modeButton.setVisibility(View.VISIBLE);
        AnimatorSet showSet4 = new AnimatorSet();
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(this.modeButton, "alpha", new float[]{0.1f, 1.0f});
        ObjectAnimator translate3 = ObjectAnimator.ofFloat(this.modeButton, "translationY", new float[]{0.0f, -(this.modeButton.getWidth())});
        showSet4.play(alpha3).with(translate3);
        showSet4.setDuration(300L);
        showSet4.start();

        this.actionPanelVisible = true;
        this.modeButton.setClickable(true);
        this.photoButton.setClickable(true);
    }

    /**
     * Maps a battery level to icon steps: below 25, 25–49, 50–74, and 75 or more, where 100 and
     * above reuse the 75 icon. Below 25 also shows a warning dialog once per activity instance;
     * negative values change nothing.
     */
    public void updateBatteryIcon(String param) {
        int level = Integer.parseInt(param);
        if (level < 25 && level >= 0) {
            if (!this.lowBatteryWarned) {
                this.lowBatteryWarned = true;
                showMessageDialog(this, R.string.battery_low_warning);
            }
            this.batteryIcon.setImageResource(R.drawable.indicator_white_battery);
        } else if (level >= 25 && level < 50) {
            this.batteryIcon.setImageResource(R.drawable.indicator_25p_battery);
        } else if (level >= 50 && level < 75) {
            this.batteryIcon.setImageResource(R.drawable.indicator_50p_battery);
        } else if (level >= 75 && level < 100) {
            this.batteryIcon.setImageResource(R.drawable.indicator_75p_battery);
        } else if (level >= 100) {
            this.batteryIcon.setImageResource(R.drawable.indicator_75p_battery);
        }
    }

    /**
     * Shows the settings dialog using values that handleDeviceInfo stored on the camera object;
     * empty values show as 'null' or '(null)'. Clicks on its quality and version rows go to
     * onClick, which opens the video_quality picker or sends the storage request.
     */
    public void showDeviceInfoDialog() {
        final Dialog dialog = new Dialog(this, R.style.setting_theme);
        final View view = this.inflater.inflate(R.layout.setting, (ViewGroup) null);
        TextView cameraSSIDTv = (TextView) view.findViewById(R.id.camera_ssid_tv);
        // Joins three stored strings in the form a(b)c.
        cameraSSIDTv.setText(String.format("%s(%s)%s",
                this.camera.fileUrl.equals("") ? "null" : this.camera.fileUrl,
                this.camera.thumbPath.equals("") ? "null" : this.camera.thumbPath,
                !this.camera.previewPath.equals("") ? this.camera.previewPath : "null"));
        TextView cameraNameTv = (TextView) view.findViewById(R.id.camera_name_tv);
        if (this.camera.deviceName.equals("")) {
            cameraNameTv.setText("(null)");
        } else {
            cameraNameTv.setText(this.camera.deviceName);
        }
        TextView cameraVersionTv = (TextView) view.findViewById(R.id.camera_version_tv);
        if (this.camera.firmwareVersion.equals("")) {
            cameraVersionTv.setText("(null)");
        } else {
            cameraVersionTv.setText(this.camera.firmwareVersion);
        }
        TextView appVersionTv = (TextView) view.findViewById(R.id.app_version_tv);
        appVersionTv.setText(String.format("%s", GlobalApp.getAppVersionName( AmbaMainV3Activity.this)));

        this.qualityLayout = (LinearLayout) view.findViewById(R.id.video_quality_ll);
        TextView exit_tv = view.findViewById(R.id.back_ibtn);
        exit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        this.infoLayout = (LinearLayout) view.findViewById(R.id.app_version_ll);
        // These layouts exist only while the dialog is open, and onClick handles their ids.
        this.infoLayout.setOnClickListener(this);
        this.qualityLayout.setOnClickListener(this);
        this.deviceInfoText = (TextView) view.findViewById(R.id.info_tv);
        this.deviceInfoText.setText(this.deviceInfo);
        this.videoQualityText = (TextView) view.findViewById(R.id.setting_tv);
        this.videoQualityText.setText(this.videoQuality);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows the views that hideControls hides; a top panel click toggles between the two.
     */
    public void showControls() {
        this.overlayA.setVisibility(View.VISIBLE);
        this.overlayB.setVisibility(View.VISIBLE);
        this.recordButton.setVisibility(View.VISIBLE);
        this.galleryButton.setVisibility(View.VISIBLE);
        this.leftPanel.setVisibility(View.VISIBLE);
        this.bottomPanel.setVisibility(View.VISIBLE);
        this.statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Start/stop entry point. A click with no free space recorded is refused. Otherwise it shows
     * the dialog and either stops a running recording in modes 2 and 3 or asks the camera for mode
     * 'free', whose reply starts the mode's action in handleModeResponse.
     */
    public void onStartStopClick() {
        if (this.freeSpace <= 0) {
            showMessageDialog(AmbaMainV3Activity.this, R.string.no_freespace);
            return;
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getResources().getString(R.string.amba_update_hint));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // Mode 1 goes through the mode request; the photo sequence goes on in handleModeResponse.
        if (this.mode == 1) {
            sendCameraMode("free");
        } else if (this.mode == 2) {
            if (this.recording) {
                this.recording = false;
                stopElapsedTimer();
                stopRecording();
            } else {
                sendCameraMode("free");
            }
        } else if (this.mode == 3) {
            if (this.recording) {
                this.recording = false;
                stopElapsedTimer();
                stopRecording();

            } else {
                sendCameraMode("free");
            }
        }
    }

    /**
     * Counts seconds on a Timer thread starting 1 s after the call. The label is updated through
     * message 10004, because the task does not run on the UI thread.
     */
    public void startElapsedTimer() {
        this.timer = new Timer();
        this.elapsedSeconds = 0;
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                AmbaMainV3Activity.this.elapsedSeconds++;
                AmbaMainV3Activity.this.handler.sendEmptyMessage(10004);
            }
        };
        this.timer.schedule(this.timerTask, 1000L, 1000L);
    }

    /**
     * Resets the count and posts 10004 so the label shows zero; cancelling ends the Timer, and the
     * next start makes a new one.
     */
    public void stopElapsedTimer() {
        this.elapsedSeconds = 0;
        this.handler.sendEmptyMessage(10004);
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * Sends photoSize with code 268435969; the reply switches to mode 1.
     */
    public void takePhoto() {
        this.camera.sendFileInfoRequest(this.handler, 268435969, null, null, this.photoSize, null, null);
    }

    /**
     * Sends videoResolution with code 268435970; the reply switches to mode 2.
     */
    public void startVideoRecording() {
        this.camera.sendFileInfoRequest(this.handler, 268435970, null, null, this.videoResolution, null, null);
    }

    /**
     * Sends code 4 with 'D:'; the reply only shows a toast.
     */
    public void selectStorage() {
        this.camera.sendParamRequest(this.handler, 4, "D:", null);
    }

    /**
     * Sends code 5 with the mode name as key; the reply carries free space and goes to
     * handleModeResponse.
     */
    public void sendCameraMode(String mode) {
        this.camera.sendParamRequest(this.handler, 5, null, mode);
    }

    /**
     * Plays the start sound, starts the blink loop at once and sends 513.
     */
    public void startRecording() {
        soundPool.play(soundIds.get(3), 1.0f, 1.0f, 0, 0, 1.0f);
        this.handler.sendEmptyMessage(10005);
        this.camera.sendParamRequest(this.handler, 513, null, null);
    }

    /**
     * Stops the blink here before sending 514; the reply removes the callback again and, in mode
     * 3, ends the timelapse.
     */
    public void stopRecording() {
        soundPool.play(soundIds.get(3), 1.0f, 1.0f, 0, 0, 1.0f);
        this.startStopButton.setBackgroundResource(R.drawable.btn_record_stop_selector);
        this.handler.removeCallbacks(this.blinkRunnable);
        this.camera.sendParamRequest(this.handler, 514, null, null);
    }

    /**
     * Returns the second space-separated token, so '12M 4608x2592 16:9' gives '4608x2592'; empty
     * input gives an empty string.
     */
    public String parseResolution(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        String[] arr = string.split(" ");

        return arr[1];
    }

    /**
     * Marks a photo sequence in progress: ready goes false, sound 1 plays and the pressed
     * background is shown.
     */
    public void disableControls() {
        this.ready = false;
        soundPool.play(soundIds.get(1), 1.0f, 1.0f, 0, 0, 1.0f);
        this.startStopButton.setBackgroundResource(R.drawable.btn_record_pressed_selector);
    }

    /**
     * Joins the first token with the second token minus 'P', adding ' (EIS)' when the text
     * contains EIS in any case. '1920x1080 30P EIS' gives '1920x1080 30 (EIS)'.
     */
    public String formatVideoResolution(String original) {
        if (TextUtils.isEmpty(original)) {
            return "";
        }
        boolean highlight = original.toUpperCase().contains("EIS");
        String[] arr = original.split(" ");
        String dimension = arr[1].replace(("P"), "");
        String formatted = String.format("%s %s", arr[0], dimension);
        if (highlight) {
            formatted = formatted + " (EIS)";
        }
        return formatted;
    }

    /**
     * Teardown run from the 258 reply before finish: unregisters the receiver, stops the stream
     * and the elapsed timer, waits one second on the calling thread and releases the camera
     * session.
     */
    public void releaseResources() {
        if (this.receiverRegistered) {
            try {
                unregisterReceiver(this.disconnectReceiver);
            } catch (Exception ignored) {
            }
        }
        Log.d(this.logTag, "onDestroy");

        stopPlayback();
        stopElapsedTimer();
        try {
            // The one-second pause falls between stopping the stream and releasing the session.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.camera.release();
    }

    /**
     * First token of a photo option, so '8M 3840x2160 16:9' gives '8M'; null or empty input falls
     * back to '8M'.
     */
    public String getPhotoSizeKey(String value) {
        if (TextUtils.isEmpty(value)) {
            return "8M";
        }
        String[] arr = value.split(" ");
        return arr[0];
    }

    /**
     * Maps the first token of a resolution string to a short label: 3840x2160 gives 4K, 2560x1440
     * 2.7K, 2880x2160 3K, 1920x1080 1080P and 1280x720 720P. Any other size gives an empty string;
     * null or empty input is returned as it is.
     */
    public String toResolutionLabel(String param) {
        if (!TextUtils.isEmpty(param)) {
            try {
                String[] arr = param.split(" ");
                param = arr[0];
                String t = "";

                if (param.equals("3840x2160")) {
                    t = "4K";
                } else if (param.equals("2560x1440")) {
                    t = "2.7K";
                } else if (param.equals("2880x2160")) {
                    t = "3K";
                } else if (param.equals("1920x1080")) {
                    t = "1080P";
                } else if (param.equals("1280x720")) {
                    t = "720P";
                }
                param = String.format("%s", t);
            } catch (Exception ignored) {
            }
        }
        return param;
    }

    /**
     * Phone time text sent as camera_clock in queryCameraState.
     */
    public String currentTimestamp() {
        return DateUitls.getFormatDateTime(new Date());
    }

    public void hideControls() {
        this.overlayA.setVisibility(View.GONE);
        this.overlayB.setVisibility(View.GONE);
        this.recordButton.setVisibility(View.GONE);
        this.galleryButton.setVisibility(View.GONE);
        this.leftPanel.setVisibility(View.GONE);
        this.bottomPanel.setVisibility(View.GONE);
        this.statusText.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate before the session request. It shows the startup progress dialog
     * (closed by the device-info reply), loads the three sounds, binds views and listeners, sets
     * video mode and creates the player.
     */
    public void initViews() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getResources().getString(R.string.amba_update_hint));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // Arguments are maxStreams 10, stream type 1 (AudioManager.STREAM_SYSTEM) and quality 5.
        this.soundPool = new SoundPool(10, 1, 5);
        soundIds.put(1, this.soundPool.load(this, R.raw.sound_recording_end, 1));
        soundIds.put(2, this.soundPool.load(this, R.raw.sound_4b, 1));
        soundIds.put(3, this.soundPool.load(this, R.raw.sound_recording_start, 1));
        backButton = (ImageButton) findViewById(R.id.back_ibtn);
        backButton.setOnClickListener(this);

        this.resolutionText = (TextView) findViewById(R.id.resolution_tv);
        this.batteryIcon = (ImageView) findViewById(R.id.battery_iv);
        this.infoButton = (Button) findViewById(R.id.info_btn);
        this.modeButton = (ImageButton) findViewById(R.id.main_new_ui_mode_switch);
        this.recordButton = (ImageButton) findViewById(R.id.main_new_ui_mode_current);
        this.photoButton = (ImageButton) findViewById(R.id.main_new_ui_photo_mode_view);
        this.startStopButton = (Button) findViewById(R.id.start_stop_btn);
        this.galleryButton = (ImageButton) findViewById(R.id.main_new_ui_gallery_view);
        this.statusText = (TextView) findViewById(R.id.main_new_ui_status_text);
        this.timelapseText = (TextView) findViewById(R.id.timelapse_text);
        this.leftPanel = (RelativeLayout) findViewById(R.id.main_new_ui_left_panel);
        this.topPanel = (RelativeLayout) findViewById(R.id.main_new_ui_top_panel);
        this.bottomPanel = (RelativeLayout) findViewById(R.id.main_new_ui_bottom_panel);
        this.overlayA = findViewById(R.id.left_view);
        this.overlayB = findViewById(R.id.main_new_ui_right_view);
        this.timerText = (TextView) findViewById(R.id.timer_tv);

        this.topPanel.setOnClickListener(this);
        this.timelapseText.setOnClickListener(this);
        this.infoButton.setOnClickListener(this);
        this.modeButton.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.photoButton.setOnClickListener(this);
        this.startStopButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
        // Video mode is the default until a mode switch reply changes it.
        this.mode = 2;
        this.resolutionText.setOnClickListener(this);



        // The layout view is a VideoView but is used only for its surface holder; the player draws
        // into the surface handed over in surfaceChanged.
        this.videoView = (VideoView) findViewById(R.id.surface);
        surfaceHolder = videoView.getHolder();
        this.surfaceHolder.addCallback(this);

        // The player gets the camera's live stream address.
        initMoviePlayer("rtsp://192.168.42.1/live");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(this.logTag, "--------requestCode = " + requestCode + "  resultCode=" + resultCode);
        // The gallery is opened with AmbaSession.defaultPort as request code, and a result code
        // equal to it sets returnedFromHistory.
        if (resultCode == AmbaSession.defaultPort) {
            this.returnedFromHistory = true;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches clicks from the main views and the settings dialog. Most capture actions first
     * close the mode panel, then check free space, recording and ready before acting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_version_ll /* 2131296399 */:

                selectStorage();
                break;
            // Refused while recording. Otherwise it sends 260 and then the session stop (258),
            // whose reply finishes the activity.
            case R.id.back_ibtn /* 2131296781 */:
                if (this.recording) {
                    Toast.makeText(this, R.string.please_stop_recording_for_quit, Toast.LENGTH_SHORT).show();
                    return;
                }
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setMessage(getResources().getString(R.string.amba_update_hint));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                this.camera.sendParamRequest(this.handler, 260, null, null);

                this.camera.sendParamRequest(this.handler, 258, null, null);

                break;
            case R.id.info_btn /* 2131296405 */:
                showDeviceInfoDialog();
                break;
            case R.id.main_new_ui_gallery_view /* 2131296402 */:
                if (this.actionPanelVisible) {
                    hideActionButtons();
                }
                // The gallery needs a positive free space and no recording or photo sequence in
                // progress.
                if (this.freeSpace <= 0) {
                    showMessageDialog(AmbaMainV3Activity.this, R.string.no_freespace);
                    return;
                } else if (!this.ready || this.recording) {
                    Toast.makeText(this, R.string.please_stop_recording_for_quit, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent1 = new Intent();
                    intent1.setClass(this, AmbaHistoryMediaActivity.class);
                    startActivityForResult(intent1, AmbaSession.defaultPort);
                    return;
                }
            case R.id.main_new_ui_photo_mode_view /* 2131296401 */:
            case R.id.main_new_ui_mode_switch /* 2131296404 */:
                onModeButtonClick(view.getId());
                break;
            case R.id.main_new_ui_mode_current /* 2131296403 */:
                // The mode panel opens only when idle; otherwise the stop-recording toast appears.
                if (this.canCapture && !this.recording && this.ready) {
                    if (this.actionPanelVisible) {
                        hideActionButtons();
                    } else {
                        showActionButtons();
                    }
                } else {
                    Toast.makeText(this, R.string.please_stop_recording_for_quit, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.main_new_ui_top_panel /* 2131296407 */:
                if (this.actionPanelVisible) {
                    hideActionButtons();
                }
                // Toggles on the left panel's current visibility.
                if (this.leftPanel.getVisibility() == View.VISIBLE) {
                    hideControls();
                    return;
                }
                showControls();
                return;
            case R.id.resolution_tv /* 2131296413 */:
                if (this.actionPanelVisible) {
                    hideActionButtons();
                }
                if (this.freeSpace <= 0) {
                    showMessageDialog(AmbaMainV3Activity.this, R.string.no_freespace);
                    return;
                } else if (!this.recording) {
                    // The picker key follows the mode; nothing opens while recording.
                    if (this.mode == 1) {
                        showOptionDialog("photo_resolution");
                        return;
                    } else if (this.mode == 2) {
                        showOptionDialog("video_resolution");
                        return;
                    } else if (this.mode == 3) {
                        showOptionDialog("timelapse_video_resolution");
                        return;
                    }
                }
                break;
            case R.id.start_stop_btn /* 2131296406 */:
                if (this.actionPanelVisible) {
                    hideActionButtons();
                }
                onStartStopClick();
                return;
            case R.id.timelapse_text /* 2131296416 */:
                if (this.actionPanelVisible) {
                    hideActionButtons();
                }
                if (!this.recording) {
                    showOptionDialog("timelapse_video_times");
                    return;
                }
                return;
            // Row from the settings dialog, with the same free-space and recording checks.
            case R.id.video_quality_ll /* 2131296400 */:
                if (this.freeSpace <= 0) {
                    showMessageDialog(AmbaMainV3Activity.this, R.string.no_freespace);
                    return;
                } else if (!this.recording) {
                    showOptionDialog("video_quality");
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Repeats the surface fit with the stored video size after rotation; the size check inside
     * skips it before frame info has arrived.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    /**
     * Sets up a full-screen window that keeps the screen on, binds views, sends the session start
     * request (257) and registers the disconnect receiver. That first reply drives the rest
     * through queryCameraState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,

                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_new_ui_1280);
        this.camera = AmbaSession.getInstance();
        this.camera.fileName = MediaUtils.getWifiIpAddress(this);
        this.inflater = LayoutInflater.from(this);
        // Stores the display width and height on the camera object before any request is sent.
        this.camera.selectedIndex = getResources().getDisplayMetrics().widthPixels;
        this.camera.totalCount = getResources().getDisplayMetrics().heightPixels;
        initViews();
        Log.d(this.logTag, "oncreate");
        this.camera.sendParamRequest(this.handler, 257, null, null);

        this.camera.setContext(this);

        // Listens for 'disconnect_broadcast_action'; receiverRegistered lets releaseResources
        // unregister it.
        this.disconnectReceiver = new AmbaDisConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disconnect_broadcast_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the receiver is registered not exported.
            registerReceiver(this.disconnectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.disconnectReceiver, intentFilter);
        }
        this.receiverRegistered = true;
    }

    /**
     * Repeats part of releaseResources. The unregister is wrapped because the 258 path may already
     * have removed the receiver, and unregisterReceiver then throws.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(this.disconnectReceiver);
        } catch (Exception ignored) {
        }

        stopPlayback();
        this.camera.release();
        Log.d(this.logTag, "onDestroy");
        super.onDestroy();
    }


    /**
     * Returns true for every key, so the default back handling does not run. Back instead stops
     * the stream and the session, and the 258 reply finishes the activity; it is refused while
     * recording.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.recording) {
                Toast.makeText(this, R.string.please_stop_recording_for_quit, Toast.LENGTH_SHORT).show();
                return true;
            }
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage(getResources().getString(R.string.amba_update_hint));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // Pausing stops the player, whose onStop also sends 260.
            pausePlayback();
            this.camera.sendParamRequest(this.handler, 260, null, null);

            this.camera.sendParamRequest(this.handler, 258, null, null);

        }
        return true;
    }

    /**
     * Stops the battery poll and, unless recording, the stream; the player's stop sends 260, which
     * has no branch when pendingAction is -1.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.wasPaused = true;
        this.handler.removeCallbacks(this.heartbeatRunnable);
        Log.e(this.logTag, "-------------onPause-----");
        if (!this.recording) {
            this.moviePlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        // After a pause, a battery request restarts the 60 s poll that onPause removed.
        if (this.wasPaused) {
            this.camera.sendParamRequest(this.handler, 13, null, null);
            this.wasPaused = false;
        }
        // the first resume after onCreate does not restart the preview
        if (!this.skipNextResume && !this.recording && this.ready && this.canCapture) {
            // -1 sends the 259 reply to its default branch, which plays the stream when rval is 0.
            this.pendingAction = -1;
            this.camera.sendParamRequest(this.handler, 259, "none_force", null);
        } else {
            this.skipNextResume = false;
        }
        Log.e(this.logTag, "-------------onResume-----");
        super.onResume();
    }

    /**
     * Settings reply (code 3): 'param' is an array of objects whose known keys are copied into
     * fields, and the timelapse interval also recomputes updateInterval and its label. A JSON
     * error stops the loop at that entry; the resolution label is still set from videoResolution
     * afterwards.
     */
    public void applyParams(JSONObject response) {
        try {
            JSONArray options = response.getJSONArray("param");
            for (int index = 0; index < options.length(); index++) {
                JSONObject option = options.getJSONObject(index);
                if (option.has("video_resolution")) {
                    this.videoResolution = option.getString("video_resolution");
                }
                if (option.has("timelapse_video_times")) {
                    this.timelapseInterval = option.getString("timelapse_video_times");

                    updateTimelapseInterval();
                    timelapseText.setText(timelapseInterval);
                }
                if (option.has("timelapse_video_resolution")) {
                    this.timelapseResolution = option.getString("timelapse_video_resolution");
                }
                if (option.has("video_quality")) {
                    this.videoQuality = option.getString("video_quality");
                }
                if (option.has("default_setting")) {
                    this.defaultSetting = option.getString("default_setting");
                }
                if (option.has("camera_clock")) {
                    this.cameraClock = option.getString("camera_clock");
                }
                if (option.has("photo_size")) {
                    this.photoSize = getPhotoSizeKey(option.getString("photo_size"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resolutionText.setText(toResolutionLabel(this.videoResolution));
    }

    /**
     * Returns rval, or -1 if it is absent or not an int, and updates the icon only for rval 0 with
     * a param.
     */
    public int processBatteryResult(JSONObject jsonObject) {
        int ret = -1;
        if (jsonObject.has("rval")) {
            try {
                ret = jsonObject.getInt("rval");
                if (ret == 0 && jsonObject.has("param")) {
                    updateBatteryIcon(jsonObject.getString("param"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Photo size reply: param is a number shown with 'M', so 12 gives '12M'. A failed reply or a
     * bad param leaves 8, giving '8M'.
     */
    public void handlePhotoSizeResponse(JSONObject responseObject) {
        int value = 8;
        if (getReturnCode(responseObject) == 0) {
            try {
                value = responseObject.getInt("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.photoSize = value + "M";
    }

    /**
     * Copies reply fields into the camera object's fields as they are named there, then decides
     * where the photo size options come from. A model name containing 'v2' asks the camera for the
     * photo_size list; any other model gets two fixed entries.
     */
    public void handleDeviceInfo(JSONObject response) {
        try {
            if (response.has("brand")) {
                this.camera.fileUrl = response.getString("brand");
            }
            if (response.has("model")) {
                this.camera.deviceName = response.getString("model");
            }
            if (response.has("fw_ver")) {
                this.camera.firmwareVersion = response.getString("fw_ver");
            }
            if (response.has("media_folder")) {
                this.camera.cameraModel = response.getString("media_folder");
            }
            if (response.has("chip")) {
                this.camera.thumbPath = response.getString("chip");
            }
            if (response.has("api_ver")) {
                this.camera.previewPath = response.getString("api_ver");
            }

            if (this.camera.deviceName != null && this.camera.deviceName.contains("v2")) {
                this.camera.sendParamRequest(this.handler, 9, "photo_size", null);
            } else {
                this.camera.filmFiles.add("12M 4608x2592 16:9");
                this.camera.filmFiles.add("8M 3840x2160 16:9");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Hands each new surface to the player; surfaceCreated does nothing, so the player gets
        // its surface only here.
        Log.v("------", "surface change");
        this.surface = holder.getSurface();
        this.moviePlayer.setSurface(this.surface);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    /**
     * Reads rval only; the value is dropped and a missing rval is just logged.
     */
    public void handleRvalCheck(JSONObject response) {
        try {
            response.getInt("rval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Option list reply: 'param' names the setting and 'options' holds its choices. Each known
     * setting replaces its camera list; photo_resolution is read but not kept, and for photo_size
     * and timelapse_video_times an empty list keeps the earlier contents.
     */
    public void handleOptionsList(JSONObject response) {
        List<String> list;
        int i;
        if (getReturnCode(response) == 0) {
            try {
                String param = response.getString("param");
                JSONArray options = response.getJSONArray("options");
                list = new ArrayList<>();
                for (i = 0; i < options.length(); i++) {
                    list.add(options.getString(i));
                }
                if ("video_quality".equals(param)) {
                    this.camera.imageFiles.clear();
                    this.camera.imageFiles.addAll(list);
                } else if ("video_resolution".equals(param)) {
                    this.camera.videoFiles.clear();
                    this.camera.videoFiles.addAll(list);
                } else if ("default_setting".equals(param)) {
                    this.camera.thumbVideos.clear();
                    this.camera.thumbVideos.addAll(list);
                } else if ("camera_clock".equals(param)) {
                    this.camera.thumbImages.clear();
                    this.camera.thumbImages.addAll(list);
                } else if ("photo_resolution".equals(param)) {
                    // these options are not stored
                } else if ("photo_size".equals(param)) {
                    if (list.size() > 0) {
                        this.camera.filmFiles.clear();
                        for (int x = 0; x < list.size(); x++) {
                            // Parentheses are stripped, so each entry splits on spaces the same
                            // way as the fixed entries in handleDeviceInfo.
                            String cmd = list.get(x).replace("(", "").replace(")", "");
                            this.camera.filmFiles.add(cmd);
                        }
                    }
                } else if ("timelapse_video_times".equals(param)) {
                    if (list.size() > 0) {
                        this.camera.selectedFiles.clear();
                        this.camera.selectedFiles.addAll(list);
                    }
                } else if ("timelapse_video_resolution".equals(param)) {
                    this.camera.pendingFiles.clear();
                    this.camera.pendingFiles.addAll(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default 259 branch: plays the stream on rval 0 and shows a toast otherwise; any exception,
     * such as a missing rval, is logged.
     */
    public void handleVideoStartResult(JSONObject response) {
        try {
            if (response.getInt("rval") == 0) {
                this.moviePlayer.play();
            } else {
                Toast.makeText(getApplicationContext(), R.string.sports_route_parse_error_msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns rval, or -1 when it is absent or not an int, so a missing code reads the same as a
     * camera result of -1.
     */
    public int getReturnCode(JSONObject response) {
        int rval = -1;
        if (response.has("rval")) {
            try {
                rval = response.getInt("rval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rval;
    }

    /**
     * Closes the current progress dialog only if it exists and is showing.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Same as handleRvalCheck; used for the TCP setting reply (261).
     */
    public void handleRvalOnly(JSONObject response) {
        try {
            response.getInt("rval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode reply (code 5). With rval 0, param becomes freeSpace. The first reply only warns when
     * space is negative. Later replies act on the mode while freeSpace is above 10240: mode 1
     * begins the photo sequence, mode 2 starts recording and mode 3 pauses for the timelapse
     * start; otherwise a low-storage toast appears.
     */
    public void handleModeResponse(JSONObject modeResponse) {
        try {
            int returnCode = modeResponse.getInt("rval");
            if (returnCode != 0) {
                // A failed reply closes the dialog opened by onStartStopClick.
                dismissProgressDialog();
            }
            if (returnCode == 0) {
                this.freeSpace = modeResponse.getInt("param");
                if (this.firstRun) {
                    if (this.freeSpace < 0) {
                        showMessageDialog(AmbaMainV3Activity.this, R.string.no_freespace);
                    }
                    this.firstRun = false;
                } else if (this.freeSpace > 10240) {
                    if (this.mode == 1) {
                        // While a photo sequence is still running, the click only closes the
                        // dialog.
                        if (this.ready) {
                            this.startStopButton.setClickable(false);
                            disableControls();
                            this.pendingValue = "";
                            this.pendingKey = "";
                            // Set before pausing so that the 260 reply runs case 2.
                            this.pendingAction = 2;
                            pausePlayback();
                        } else {
                            dismissProgressDialog();
                        }
                    } else if (this.mode == 2) {

                        // Video recording starts without pausing the stream; recording is set here
                        // and again by the 513 reply.
                        this.recording = true;
                        startElapsedTimer();
                        startRecording();
                    } else if (this.mode == 3) {
                        pausePlayback();
                        // Set after pausePlayback; the 260 reply reads it when that reply is
                        // handled.
                        this.pendingAction = 5;
                    }
                } else {
                    Toast.makeText(this, R.string.low_storage_warning, Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }
            } else if (returnCode == -1) {
                // Zero free space makes the freeSpace checks block later start, gallery and
                // setting actions.
                this.freeSpace = 0;
                showMessageDialog(AmbaMainV3Activity.this, R.string.no_freespace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
