/*
 * Runs a Wi-Fi camera control screen. It plays the camera's live RTSP preview in a SurfaceView and
 * sends numbered requests through the shared AmbaSession. One main-thread Handler, keyed by the
 * request id each reply answers, reacts to those replies. At startup it requests a session token,
 * then fires a batch of status, option and device queries whose replies fill the labels and the
 * option lists kept on the session. A capture, a mode switch or a setting change follows one path:
 * record the intent in pendingAction, stop the player (its onStop listener sends request 260),
 * send the camera command from the 260 reply, send 259 after that command's reply, and let the 259
 * reply restart the preview and reset pendingAction. A recording or photo start is gated by a
 * free-space query whose reply does the real work, while a 60-second signal poll, a one-second
 * elapsed-time Timer and a record-button blink loop post back into the same Handler.
 */
package com.dravivia.icam.sportdv.app.amba;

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
import android.media.AudioManager;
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

import app.camera.AmbaSession;
import app.camera.MediaUtils;
import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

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
 * Acts as the click listener for the controls it binds and as the SurfaceHolder callback, so the
 * player receives the preview surface when the holder reports a size.
 */
public class AmbaMainActivity extends Activity implements View.OnClickListener,
        SurfaceHolder.Callback {

    private final String logTag = "tag_amba_mainactivity";
    private ImageButton stopButton;
    private TextView resolutionLabel;
    private ImageView signalIcon;
    private Button menuButton;
    private ImageButton modeButton;
    private Button recordButton;
    private ImageButton galleryButton;
    private TextView timerText;
    private RelativeLayout topPanel;
    private RelativeLayout overlayLayout;
    private RelativeLayout bottomPanel;
    private View topBar;
    private View bottomBar;
    private ProgressDialog progressDialog;
    private SurfaceHolder surfaceHolder;
    /**
     * Session singleton taken in onCreate; every request passes eventHandler as its reply target,
     * and the session also holds the option lists that applySettingOptions fills and
     * showSettingDialog reads.
     */
    private AmbaSession camera = null;
    /**
     * Short photo-size label such as "12M" shown in photo mode; written by the 268435974 reply,
     * the photo_size status field and the photo_resolution branch of the 259 reply.
     */
    public String photoSize = "8M";
    /**
     * -1 until initViews sets it to 2; afterwards 1 means photo mode and 2 video mode, and only a
     * successful mode-switch reply changes it.
     */
    private int captureMode = -1;
    /**
     * True from the free-space reply that starts recording until stopCurrentSession stops it;
     * while true, mode switching in video mode, the settings dialogs, the gallery and leaving the
     * screen are refused.
     */
    private boolean isRecording = false;
    /**
     * False while a photo capture is in flight, from startCaptureFeedback until the 259 reply for
     * ACTION_PHOTO_CAPTURE; during that time another capture reply is ignored and mode switching
     * or the gallery shows a toast.
     */
    private boolean isVideoIdle = true;
    /**
     * Current phase of the record-button blink loop driven by message 10005.
     */
    private boolean blinkOn = false;
    /**
     * False between a mode-button click and the 259 reply that completes the switch, so repeated
     * clicks on the mode button do nothing meanwhile.
     */
    private boolean isShutterReady = true;
    /**
     * Makes the weak-signal alert appear at most once for the life of this activity.
     */
    private boolean lowSignalWarned = false;
    /**
     * Lets destroyCamera unregister the disconnect receiver only after onCreate has registered it.
     */
    private boolean receiverRegistered = false;
    public String videoResolution = "";
    public String videoQuality = "";
    public String defaultSetting = "";
    public String cameraClock = "";
    private LayoutInflater inflater = null;
    EZMoviePlayer moviePlayer;
    Surface previewSurface;
    private SurfaceView videoView;
    HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    /**
     * -1 until the first free-space reply; any value of zero or less makes the mode, gallery,
     * settings and record controls show the no-card alert instead of acting.
     */
    private int freeSpace = -1;
    private SoundPool soundPool;
    private String cameraId = "";
    private LinearLayout storageLayout;
    private TextView photoSizeText;
    private LinearLayout qualityLayout;
    private TextView qualityText;
    private Timer elapsedTimer = null;
    private TimerTask elapsedTask = null;
    /**
     * Seconds since recording started; incremented on the Timer thread and only read for display
     * when message 10004 arrives.
     */
    private int elapsedSeconds = 0;
    private BroadcastReceiver disconnectReceiver = null;
    /**
     * Values of pendingAction, naming which operation waits for the stream-stop (260) and
     * stream-restart (259) replies; with ACTION_IDLE a 260 reply sends nothing and a 259 reply
     * goes to handlePlayResult.
     */
    private static final int ACTION_IDLE = -1;
    private static final int ACTION_OPEN_SETTING = 1;
    private static final int ACTION_PHOTO_CAPTURE = 2;
    private static final int ACTION_SWITCH_TO_VIDEO = 3;
    private static final int ACTION_SWITCH_TO_PHOTO = 4;
    private int pendingAction = -1;
    /**
     * Dispatcher for camera replies and local ticks: msg.what is the id of the request being
     * answered, or 10004/10005 posted by this activity, and msg.obj carries the reply JSON for
     * camera ids. Built with the no-argument constructor during field initialization, so it runs
     * on the main thread and may touch views.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj != null) {
                Log.d(logTag, msg.obj.toString());
            }
            switch (msg.what) {
                case 1:
                    // Reply to the app_status request sent first in queryCameraStatus; only its
                    // rval is read.
                    checkRval((JSONObject) msg.obj);
                    break;
                case 2:
                    // After a setting write with request 2, including the startup clock write, 259
                    // with "none_force" restarts the preview; that reply also completes
                    // ACTION_OPEN_SETTING.
                    camera.sendParamRequest(eventHandler,
                            259, "none_force", null);
                    break;
                case 3:
                    applyStatus((JSONObject) msg.obj);
                    break;
                case 4:
                    // Reply to selectSdStorage: rval 0 shows the storage-set toast, any other
                    // value the failure toast.
                    if (getRval((JSONObject) msg.obj) == 0) {
                        Toast.makeText(getApplicationContext(),
                                R.string.set_sd_storage, 0).show();
                    } else {
                        // 失败
                        Toast.makeText(getApplicationContext(),
                                R.string.already_to_record, 0).show();
                    }
                    break;
                case 5:
                    // 剩余空间
                    handleFreeSpace((JSONObject) msg.obj);
                    break;
                case 9:
                    // Option-list reply for one of the keys requested with id 9;
                    // applySettingOptions decides which session list it refills.
                    applySettingOptions((JSONObject) msg.obj);
                    break;
                case 11:
                    // The device-info reply is what closes the progress dialog that initViews
                    // opened at startup.
                    readDeviceInfo((JSONObject) msg.obj);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 13:
                    // 信号强度，60秒后再次查询
                    readStatusCode((JSONObject) msg.obj);
                    // Each signal reply schedules the next query 60 s later, so there is one
                    // polling chain; onPause removes the pending post and onResume restarts the
                    // chain with a fresh request 13.
                    eventHandler.postDelayed(timeoutTask, 60 * 1000);
                    break;
                case 769:
                    // Capture reply. The shutter image is restored and 259 sent only after a 2 s
                    // delay; the 259 reply then ends the ACTION_PHOTO_CAPTURE state. The reply is
                    // held in a final local so the delayed Runnable can read it.
                    final JSONObject response = (JSONObject) msg.obj;
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordButton.setBackgroundResource(R.drawable.btn_record_ready);
                            getRval(response);
                            camera.sendParamRequest(eventHandler,
                                    259,
                                    "none_force", null);
                        }
                    }, 2000);
                    break;
                case 1025:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 268435974:
                    updatePhotoSize((JSONObject) msg.obj);
                    break;
                case 513:
                    // Reply to request 513 from startRecording; closes the dialog opened by
                    // stopCurrentSession.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 514:
                    // Reply to request 514 from stopRecording; removing the pending blinkTask ends
                    // the blink loop before the dialog closes.
                    eventHandler.removeCallbacks(blinkTask);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 257:
                    //申请会话
                    final JSONObject resp = (JSONObject) msg.obj;
                    // On rval 0 the param is stored as the session token before queryCameraStatus
                    // sends anything else. On failure the session request is resent at once, with
                    // no retry limit.
                    if (getRval(resp) == 0) {
                        try {
                            camera.setToken(resp.getInt("param"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        queryCameraStatus();
                    } else {
                        camera.sendParamRequest(eventHandler,
                                257, null, null);
                    }
                    break;
                case 258:
                    // Session-stop reply: whatever the rval, the player, timer and session are
                    // torn down and the activity finishes.
                    Log.e(logTag, "-------------AMBA_STOP_SESSION-----");
                    if (getRval((JSONObject) msg.obj) == 0) {
                        // 成功
                    } else {
                        // 失败
                    }
                    destroyCamera();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    finish();
                    break;
                case 259:
                    // Preview-restart reply. The progress dialog closes 2 s later rather than at
                    // once; the inner switch finishes whatever pendingAction recorded and sets it
                    // back to ACTION_IDLE.
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 2000);
                    switch (pendingAction) {
                        case ACTION_OPEN_SETTING:
                            // A chosen video resolution becomes the short label, for example "4K",
                            // and shows the timer. A chosen photo size keeps only its first token
                            // and hides the timer. A video quality was already shown when it was
                            // picked.
                            if (!TextUtils.isEmpty(pendingValue)
                                    && "video_resolution".equals(pendingKey)) {
                                videoResolution = pendingValue;
                                resolutionLabel.setText(formatResolutionLabel(videoResolution));
                                timerText.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(pendingValue)
                                    && "video_quality".equals(pendingKey)) {
                            } else if (!TextUtils.isEmpty(pendingValue)
                                    && "photo_resolution".equals(pendingKey)) {
                                photoSize = parsePhotoSize(pendingValue);
                                resolutionLabel.setText("" + photoSize);
                                timerText.setVisibility(View.GONE);
                            }
                            // Clearing the pending setting keeps a later 260 or 259 reply from
                            // applying it a second time.
                            pendingValue = "";
                            pendingKey = "";
                            pendingAction = ACTION_IDLE;
                            resumePlayback();
                            break;
                        case ACTION_PHOTO_CAPTURE:
                            // Capture finished: the shutter becomes clickable again and the next
                            // free-space reply may start another capture.
                            isVideoIdle = true;
                            recordButton.setClickable(true);
                            pendingAction = ACTION_IDLE;
                            resumePlayback();
                            break;
                        case ACTION_SWITCH_TO_VIDEO:
                            resumePlayback();
                            isShutterReady = true;
                            pendingAction = ACTION_IDLE;
                            break;
                        case ACTION_SWITCH_TO_PHOTO:
                            resumePlayback();
                            isShutterReady = true;
                            pendingAction = ACTION_IDLE;
                            break;
                        default:
                            // With no pending action (startup, onResume), the reply decides
                            // whether the preview starts playing or an error toast appears.
                            handlePlayResult((JSONObject) msg.obj);
                            break;
                    }
                    break;
                case 260:
                    // Stream-stop reply, sent by the player's onStop listener or by the leave
                    // paths. Only now is the camera command for the pending action issued; with
                    // ACTION_IDLE nothing is sent.
                    switch (pendingAction) {
                        case ACTION_OPEN_SETTING:
                            if (!TextUtils.isEmpty(pendingKey)
                                    && !TextUtils.isEmpty(pendingValue)) {
                                if ("photo_resolution".equals(pendingKey)) {
                                    // A photo size containing "12M" sends 268435971 and any other
                                    // value sends 268435972. Both replies send 259, which finishes
                                    // the setting.
                                    if (pendingValue.contains("12M")) {
                                        camera.sendParamRequest(eventHandler,
                                                268435971, null, null);
                                    } else if (pendingValue.contains("8M")) {
                                        camera.sendParamRequest(eventHandler,
                                                268435972, null, null);
                                    } else {
                                        camera.sendParamRequest(eventHandler,
                                                268435972, null, null);
                                    }
                                } else {
                                    // Other keys go out as a generic setting write, request 2 with
                                    // the value and then the key; its reply (case 2) sends 259.
                                    timerText.setVisibility(View.VISIBLE);
                                    camera.sendParamRequest(eventHandler,
                                            2, pendingValue, pendingKey);
                                }
                            }
                            break;
                        case ACTION_PHOTO_CAPTURE:
                            // The capture command; its reply is handled by case 769.
                            camera.sendParamRequest(eventHandler,
                                    769, null, null);
                            break;
                        case ACTION_SWITCH_TO_VIDEO:
                            switchToVideoMode();
                            break;
                        case ACTION_SWITCH_TO_PHOTO:
                            switchToPhotoMode();
                            break;
                    }
                    break;
                case 261:
                    handleAck((JSONObject) msg.obj);
                    break;
                case 10004:
                    // Elapsed-time tick from the Timer thread or from resetElapsedTimer, which
                    // sends it with 0 to clear the display.
                    timerText.setText(MediaUtils
                            .formatDuration(elapsedSeconds));
                    break;
                case 10005:
                    // 录像按钮闪烁
                    if (blinkOn) {
                        blinkOn = false;
                        recordButton.setBackgroundResource(R.drawable.btn_record_photo);
                    } else {
                        blinkOn = true;
                        recordButton.setBackgroundResource(R.drawable.btn_record_ready);
                    }
                    eventHandler.postDelayed(blinkTask, 1000);
                    break;
                case 10006:
                    hideControls();
                    break;
                case 268435969: {
                    // 切换到拍照模式
                    if (getRval((JSONObject) msg.obj) == 0) {
                        resolutionLabel.setText(photoSize);
                        captureMode = 1;
                        animateModeChange(captureMode);
                    }
                    camera.sendParamRequest(eventHandler,
                            259, "none_force",
                            null);
                }
                    break;
                case 268435970: {
                    // 切换到录像模式
                    if (getRval((JSONObject) msg.obj) == 0) {
                        captureMode = 2;
                        resolutionLabel.setText(formatResolutionLabel(videoResolution));
                        animateModeChange(captureMode);
                    }
                    camera.sendParamRequest(eventHandler,
                            259, "none_force",
                            null);
                }
                    break;
                case 268435971:
                    // Replies to the two photo-size commands sent from the 260 branch; both
                    // continue with the preview restart.
                    camera.sendParamRequest(eventHandler,
                            259, "none_force", null);
                    break;
                case 268435972:
                    camera.sendParamRequest(eventHandler,
                            259, "none_force", null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Raw option string for pendingKey. For resolutions it is the whole session-list entry, not
     * the display text, and it is cleared when the 259 reply finishes the action.
     */
    private String pendingValue = "";
    /**
     * Signal-strength query, posted 60 s after each reply 13.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            camera.sendParamRequest(eventHandler, 13,
                    null, null);
        }
    };
    /**
     * Goes through the Handler rather than toggling directly, so the blink image changes on the
     * main thread.
     */
    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            eventHandler.sendEmptyMessage(10005);
        }
    };
    /**
     * Video size last reported by the player, reused by onConfigurationChanged; both stay 0 until
     * the first report, and adjustPreviewSize ignores that case.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Flips the mode button about its centre and swaps the icon once progress passes 0.5. The
     * video branch reads the captureMode field, which both reply handlers set before calling.
     */
    private void animateModeChange(final int mode) {
        final float centerX = modeButton.getWidth() / (float) 2.0;
        final float centerY = modeButton.getHeight() / (float) 2.0;
        FlipAnimation rotation = new FlipAnimation(centerX, centerY, false);
        rotation.setListener(new FlipAnimation.ProgressListener() {
            @Override
            public void onProgress(float percentage) {
                if (percentage > 0.5f) {
                    if (mode == 1) {
                        timerText.setVisibility(View.GONE);
                        modeButton.setImageResource(R.drawable.btn_mode_photo);
                    } else if (captureMode == 2) {
                        timerText.setVisibility(View.VISIBLE);
                        modeButton.setImageResource(R.drawable.btn_mode_video);
                    }
                }
            }
        });
        // Keeps the animation's final transform on the button after it ends.
        rotation.setFillAfter(true);
        modeButton.startAnimation(rotation);
    }

    /**
     * Builds the preview player for the given URL and wires its callbacks; the surface is handed
     * over later in surfaceChanged. initViews is the only caller.
     */
    private void openStream(String strURL) {
        moviePlayer = new EZMoviePlayer();
        moviePlayer.setSoftCoder(true);
        moviePlayer.setMovie(strURL);
        surfaceHolder.addCallback(this);
        moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onPlaying(float position) {
            }

            @Override
            public void onStop() {
                // Each onStop sends request 260, and the handler's 260 branch is what moves a
                // pending action forward after pausePlayback.
                camera.sendParamRequest(eventHandler,
                        260, null, null);
                Log.v(logTag, "onStop-EZMoviePlayerListener");
            }

            @Override
            public void onStart() {
                Log.v(logTag, "onStart ");
            }

            @Override
            public void onPerpare() {
                Log.v(logTag, "on perpare ");
            }

            @Override
            public void onError(int errno, String msg) {
                Log.v(logTag, "errno (" + errno + ") " + msg);
            }

            @Override
            public void onComplete() {
                Log.v(logTag, "onComplete-EZMoviePlayerListener");
            }

            @Override
            public void onCheckoutInfo(final int width, final int height,
                                       float duration) {
                Log.v(logTag, "width:" + width + " height:" + height
                        + " duration:" + duration);
                // Size info is passed through eventHandler so adjustPreviewSize changes the layout
                // on the main thread.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustPreviewSize(width, height);
                    }
                });
            }
        });
    }

    /**
     * Startup batch, sent only after the token is stored. Replies are routed by id, so the fields
     * fill in whatever order replies arrive. The setCameraMode call here produces the first
     * free-space reply, which handleFreeSpace uses only to warn about a missing card rather than
     * to start anything.
     */
    private void queryCameraStatus() {
        camera.sendParamRequest(eventHandler,
                1, null, "app_status");
        // Writes the phone's current time to the camera under the camera_clock key; the reply
        // (case 2) sends 259, which starts the preview at startup.
        camera.sendParamRequest(eventHandler,
                2,
                currentTimeString(), "camera_clock");
        setCameraMode("free");
        camera.sendParamRequest(eventHandler,
                11, null, null);
        camera.sendParamRequest(eventHandler,
                3, null, null);
        camera.sendParamRequest(eventHandler,
                9, "video_quality", null);
        camera.sendParamRequest(eventHandler,
                9, "video_resolution", null);
        camera.sendParamRequest(eventHandler,
                9, "default_setting", null);
        camera.sendParamRequest(eventHandler,
                9, "camera_clock", null);
        // Sends the phone's Wi-Fi IP address with "TCP"; the reply only goes to handleAck.
        camera.sendParamRequest(eventHandler,
                261, MediaUtils.getWifiIpAddress(this),
                "TCP");
        camera.sendParamRequest(eventHandler,
                268435974, null, null);
        camera.sendParamRequest(eventHandler, 13, null,
                null);
    }

    private static final int kStateIdle = 0;
    private static final int kStatePaused = 1;
    int playbackState = kStateIdle;

    /**
     * Stopping the player is the first step of each camera-side change: onStop sends 260, and the
     * 260 branch acts on pendingAction, so callers expecting a follow-up set pendingAction before
     * calling.
     */
    private void pausePlayback() {
        moviePlayer.stop();
        playbackState = kStatePaused;
    }

    /**
     * Called by the 259 branch once the camera command has finished.
     */
    private void resumePlayback() {
        moviePlayer.play();
        playbackState = kStateIdle;
    }

    /**
     * Null-checked because destroyCamera and onDestroy call it during teardown.
     */
    private void stopPlayer() {
        if (moviePlayer != null)
            moviePlayer.stop();
    }

    /**
     * Sizes the SurfaceView to fit the screen while keeping the video's aspect ratio, and fixes
     * the surface buffer at the video's own size.
     */
    private void adjustPreviewSize(int disp_width, int disp_height) {
        videoWidth = disp_width;
        videoHeight = disp_height;

        // Skips the 0x0 size held before the player reports one, which would otherwise divide by
        // zero below.
        if (disp_width * disp_height <= 1)
            return; // Show some respect to Dividing By Zero

        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        boolean isPortrait = true;
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        // The decor view can still report the old dimensions right after a rotation, so width and
        // height are swapped whenever they disagree with the configured orientation.
        if (screenWidth > screenHeight && isPortrait
                || screenWidth < screenHeight && !isPortrait) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        int targetWidth = disp_width;
        int targetHeight = disp_height;
        float video_disp_ratio = (float) targetWidth / (float) targetHeight;

        // Example: a 1280x720 video (ratio 1.778) on a 1080x1920 portrait screen (ratio 0.5625)
        // gives height 1080 / 1.778 = 607 and a 1080x607 view. On a 2340x1080 landscape screen
        // (ratio 2.167) it gives width 1080 * 1.778 = 1920, a 1920x1080 view.
        float appScreenRatio = (float) screenWidth / (float) screenHeight;
        if (appScreenRatio < video_disp_ratio) {
            screenHeight = (int) ((float) screenWidth / video_disp_ratio);
        } else {
            screenWidth = (int) ((float) screenHeight * video_disp_ratio);
        }

        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(targetWidth, targetHeight);
        }

        ViewGroup.LayoutParams newParams = videoView.getLayoutParams();
        newParams.width = screenWidth;
        newParams.height = screenHeight;
        videoView.setLayoutParams(newParams);
        videoView.invalidate();
    }

    /**
     * True until the first onResume, which follows onCreate. That call skips its restart request
     * because startup already reaches 259 through the clock write's reply.
     */
    private boolean skipResume = true;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(logTag, "--------requestCode = " + requestCode + "  resultCode=" + resultCode);
        if (resultCode == AmbaSession.defaultPort) {
            hasSettingsResult = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plays sound 3, starts the blink loop, and sends 513; the 513 reply closes the dialog opened
     * by stopCurrentSession.
     */
    public void startRecording() {
        soundPool.play(soundIds.get(3), 1, 1, 0, 0, 1);
        eventHandler.sendEmptyMessage(10005);
        camera.sendParamRequest(eventHandler,
                513, null, null);
    }

    private String[] settingItems = null;

    private boolean hasSettingsResult = false;

    /**
     * Builds display strings from the session's option lists: videoFiles for video resolution,
     * imageFiles for video quality, filmFiles for photo size. On a pick, resolutions map back to
     * the raw list entry by index, so display order must match list order.
     */
    private void showSettingDialog(final String key) {
        if ("video_resolution".equals(key)) {
            settingItems = new String[camera.videoFiles.size()];
            for (int k = 0; k < camera.videoFiles.size(); k++) {
                String source = camera.videoFiles.get(k);
                settingItems[k] = formatResolution(source);
            }
        } else if ("video_quality".equals(key)) {
            settingItems = new String[camera.imageFiles.size()];
            camera.imageFiles.toArray(settingItems);
        } else if ("photo_resolution".equals(key)) {
            settingItems = new String[camera.filmFiles.size()];
            for (int m = 0; m < camera.filmFiles.size(); m++) {
                settingItems[m] = extractAspectRatio(camera.filmFiles.get(m));
            }
        }
        // An empty option list, for example before the option reply has arrived, shows the
        // not-supported toast instead of a dialog.
        if (settingItems.length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if ("video_resolution".equals(key)) {
                builder.setTitle(R.string.action_settings);
            } else if ("video_quality".equals(key)) {
                builder.setTitle("设置视频质量");
            } else if ("photo_resolution".equals(key)) {
                builder.setTitle(R.string.action_settings_photo);
            }
            builder.setItems(settingItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The key and raw value are kept for the 260 and 259 branches, which send and
                    // then display the setting.
                    pendingKey = key;
                    if ("video_resolution".equals(key)) {
                        pendingValue = camera.videoFiles.get(which);
                    } else if (pendingKey.equals("video_quality")) {
                        pendingValue = settingItems[which];
                        videoQuality = pendingValue;
                        qualityText.setText(videoQuality);
                    } else if (pendingKey.equals("photo_resolution")) {
                        pendingValue = camera.filmFiles.get(which);
                    } else {
                        pendingValue = settingItems[which];
                    }
                    if (pendingKey.equals("video_quality")) {
                        videoQuality = pendingValue;
                        qualityText.setText(videoQuality);
                    }
                    // The dialog is a new instance per action so the handler can dismiss the
                    // current one; pausePlayback then starts the 260 chain.
                    progressDialog = new ProgressDialog(AmbaMainActivity.this);
                    pendingAction = ACTION_OPEN_SETTING;
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(
                            R.string.operating));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    pausePlayback();
                }
            });
            builder.create();
            builder.show();
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.settings_not_support_error, 0).show();
        }
    }

    /**
     * Simple message alert whose OK button only closes it.
     */
    private void showAlert(Context context, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sent from the 260 branch for ACTION_SWITCH_TO_PHOTO; the reply is case 268435969.
     */
    public void switchToPhotoMode() {
        camera.sendParamRequest(eventHandler,
                268435969, null, null);
    }

    /**
     * Sent from the 260 branch for ACTION_SWITCH_TO_VIDEO; the reply is case 268435970.
     */
    public void switchToVideoMode() {
        camera.sendParamRequest(eventHandler,
                268435970, null, null);
    }

    /**
     * Plays sound 3, restores the ready image, ends the blink loop and sends 514, whose reply also
     * removes blinkTask and closes the dialog.
     */
    public void stopRecording() {
        soundPool.play(soundIds.get(3), 1, 1, 0, 0, 1);
        recordButton.setBackgroundResource(R.drawable.btn_record_ready);
        eventHandler.removeCallbacks(blinkTask);
        camera.sendParamRequest(eventHandler,
                514, null, null);
    }

    /**
     * Live preview stream, opened once from initViews.
     */
    private static final String kRtspUrl = "rtsp://192.168.42.1/live";

    /**
     * The progress dialog shown first stays up until a startup reply (device info or 1025) closes
     * it. The stream is opened last, after the holder is available, so surfaceChanged can hand
     * over the surface.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(AmbaMainActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setMessage(getResources().getString(R.string.operating));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Up to 10 simultaneous sounds on the system stream. Keys 1, 2 and 3 of soundIds map to
        // the capture, mode-switch and record start/stop sounds played elsewhere.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundIds.put(1, soundPool.load(this, R.raw.huaji, 1));
        soundIds.put(2, soundPool.load(this, R.raw.new_photo, 1));
        soundIds.put(3, soundPool.load(this, R.raw.rubber, 1));

        stopButton = ((ImageButton) findViewById(R.id.amba_main_back));
        stopButton.setOnClickListener(this);
        resolutionLabel = ((TextView) findViewById(R.id.resolution_label));
        signalIcon = ((ImageView) findViewById(R.id.connect_safiyon));

        menuButton = ((Button) findViewById(R.id.btn_setting));
        modeButton = ((ImageButton) findViewById(R.id.btn_mode));
        recordButton = ((Button) findViewById(R.id.btn_action));
        galleryButton = ((ImageButton) findViewById(R.id.btn_files));
        timerText = ((TextView) findViewById(R.id.txt_timer));

        topPanel = ((RelativeLayout) findViewById(R.id.layout_controls));
        overlayLayout = ((RelativeLayout) findViewById(R.id.layout_overlay));
        bottomPanel = ((RelativeLayout) findViewById(R.id.bottom_bar));
        topBar = findViewById(R.id.view_top_bar);
        bottomBar = findViewById(R.id.view_bottom_bar);
        overlayLayout.setOnClickListener(this);

        menuButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        // The screen starts in video mode until a photo-mode switch reply changes it.
        captureMode = 2;
        resolutionLabel.setOnClickListener(this);

        videoView = ((VideoView) findViewById(R.id.vitamio_videoView));
        // 获取holder
        surfaceHolder = videoView.getHolder();
        surfaceHolder.addCallback(this);
        openStream(kRtspUrl);
    }

    /**
     * Scans the status param array; each entry may carry any of the listed keys, and keys not
     * present keep their previous values. A JSON error stops the scan early, but the label is
     * still refreshed from videoResolution.
     */
    public void applyStatus(JSONObject doc) {
        JSONObject status = doc;
        try {
            JSONArray param = status.getJSONArray("param");
            for (int i = 0; i < param.length(); i++) {
                JSONObject obj = param.getJSONObject(i);
                if (obj.has("video_resolution")) {
                    videoResolution = obj.getString("video_resolution");
                }
                if (obj.has("video_quality")) {
                    videoQuality = obj.getString("video_quality");
                }
                if (obj.has("default_setting")) {
                    defaultSetting = obj.getString("default_setting");
                }
                if (obj.has("camera_clock")) {
                    cameraClock = obj.getString("camera_clock");
                }
                if (obj.has("photo_size")) {
                    photoSize = parsePhotoSize(obj.getString("photo_size"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        resolutionLabel.setText(formatResolutionLabel(videoResolution));
    }

    /**
     * Returns the rval, or -1 when it is missing or unreadable; on rval 0 the param string is
     * passed to updateSignal.
     */
    public int readStatusCode(JSONObject doc) {
        int res = -1;
        if (doc.has("rval")) {
            try {
                res = doc.getInt("rval");
                if (res == 0 && doc.has("param")) {
                    updateSignal(doc.getString("param"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Example: rval 0 with param 12 gives "12M"; a non-zero rval or an unreadable param leaves the
     * default 8, giving "8M".
     */
    public void updatePhotoSize(JSONObject doc) {
        JSONObject status = doc;
        int photoSize1 = 8;
        if (getRval(status) == 0) {
            try {
                photoSize1 = status.getInt("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        photoSize = photoSize1 + "M";
    }

    /**
     * Copies the device fields into the session under its own field names. Devices whose model
     * contains "v2" get their photo sizes from an option query; other devices get the two fixed
     * entries added here.
     */
    public void readDeviceInfo(JSONObject doc) {
        try {
            JSONObject dev = doc;
            if (dev.has("brand")) {
                camera.fileUrl = dev.getString("brand");
            }
            if (dev.has("model")) {
                camera.deviceName = dev.getString("model");
            }
            if (dev.has("fw_ver")) {
                camera.firmwareVersion = dev.getString("fw_ver");
            }
            if (dev.has("media_folder")) {
                camera.cameraModel = dev.getString("media_folder");
            }
            if (dev.has("chip")) {
                camera.thumbPath = dev.getString("chip");
            }
            if (dev.has("api_ver")) {
                camera.previewPath = dev.getString("api_ver");
            }

            if (camera.deviceName != null && camera.deviceName.contains("v2")) {
                camera.sendParamRequest(eventHandler,
                        9, "photo_size", null);
            } else {
                camera.filmFiles.add("12M 4608x2592 16:9");
                camera.filmFiles.add("8M 3840x2160 16:9");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads rval only to log a JSON error; the value is not used.
     */
    public void checkRval(JSONObject doc) {
        JSONObject rs = doc;
        try {
            rs.getInt("rval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first space-separated token, for example "12M 4608x2592 16:9" gives "12M"; null
     * or empty input gives "8M".
     */
    public String parsePhotoSize(String source) {
        if (!TextUtils.isEmpty(source)) {
            String[] array = source.split(" ");
            return array[0];
        }
        return "8M";
    }

    /**
     * Needs at least two space-separated tokens. Example: "1920x1080 60P 16:9" gives "1920x1080
     * 60", and " (EIS)" is appended when the text contains EIS in any case.
     */
    public String formatResolution(String source) {
        String t = "";
        if (TextUtils.isEmpty(source)) {
            return t;
        } else {
            boolean eis = source.toUpperCase().contains("EIS");
            String[] array = source.split(" ");
            String k = array[1].replace("P", "");
            t = String.format("%s %s", array[0], k);
            if (eis) {
                t += " (EIS)";
            }
        }

        return t;
    }

    /**
     * Maps the first token to a short label, for example "3840x2160 30P 16:9" gives "4K". An
     * unknown first token gives an empty string, while null or empty input is returned unchanged.
     */
    public String formatResolutionLabel(String source) {
        String t = source;
        if (!TextUtils.isEmpty(source)) {
            try {
                String[] array = source.split(" ");
                String k = array[0];
                String label = "";
                if (k.equals("3840x2160")) {
                    label = "4K";
                } else if (k.equals("2560x1440")) {
                    label = "2.7K";
                } else if (k.equals("2880x2160")) {
                    label = "3K";
                } else if (k.equals("1920x1080")) {
                    label = "1080P";
                } else if (k.equals("1280x720")) {
                    label = "720P";
                }
                t = String.format("%s", label);
            } catch (Exception e) {
            }
        }
        return t;
    }

    /**
     * Returns the second space-separated token, for example "12M 4608x2592 16:9" gives
     * "4608x2592"; empty input gives an empty string.
     */
    public String extractAspectRatio(String source) {
        String middle = "";
        if (TextUtils.isEmpty(source)) {
            return middle;
        }
        String[] array = source.split(" ");
        return array[1];
    }

    /**
     * Setting key chosen in showSettingDialog, read by the 260 and 259 branches and cleared when
     * the 259 reply finishes the action.
     */
    private String pendingKey = "";

    /**
     * Only replies with rval 0 are applied. The param names which session list to replace, and
     * each list is cleared before the new options are added, so a repeated reply does not
     * duplicate entries.
     */
    public void applySettingOptions(JSONObject target) {
        if (getRval(target) == 0) {
            try {
                String key = target.getString("param");
                JSONArray options = target.getJSONArray("options");
                List<String> settings = new ArrayList<String>();
                for (int i = 0; i < options.length(); i++) {
                    String item = options.getString(i);
                    settings.add(item);
                }
                if ("video_quality".equals(key)) {
                    camera.imageFiles.clear();
                    camera.imageFiles.addAll(settings);
                } else if ("video_resolution".equals(key)) {
                    camera.videoFiles.clear();
                    camera.videoFiles.addAll(settings);
                } else if ("default_setting".equals(key)) {
                    camera.thumbVideos.clear();
                    camera.thumbVideos.addAll(settings);
                } else if ("camera_clock".equals(key)) {
                    camera.thumbImages.clear();
                    camera.thumbImages.addAll(settings);
                } else if ("photo_resolution".equals(key)) {
                } else if ("photo_size".equals(key)) {
                    // An empty photo_size list leaves the existing entries, such as the fixed
                    // defaults, in place. Parentheses are stripped, so "8M (3840x2160)" is stored
                    // as "8M 3840x2160".
                    if (settings.size() > 0) {
                        camera.filmFiles.clear();
                        for (int i = 0; i < settings.size(); i++) {
                            String item = settings.get(i);
                            item = item.replace("(", "").replace(")", "");
                            camera.filmFiles.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles a 259 reply with no pending action: rval 0 starts playback, anything else, or a
     * missing rval, shows the not-supported toast.
     */
    public void handlePlayResult(JSONObject msg) {
        try {
            if (msg.getInt("rval") == 0) {
                moviePlayer.play();
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.settings_not_support_error, 1).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns -1 when rval is missing or not an integer, so any such reply counts as a failure to
     * callers that test for 0.
     */
    public int getRval(JSONObject doc) {
        if (doc.has("rval")) {
            try {
                return doc.getInt("rval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Reply to the IP/TCP request; only the rval read is attempted.
     */
    public void handleAck(JSONObject doc) {
        try {
            doc.getInt("rval");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Marks the first free-space reply, which comes from queryCameraStatus and only checks for a
     * card.
     */
    private boolean firstStatus = true;

    /**
     * Reply to request 5 and the gate for every capture or recording start. Example: after
     * startup, in video mode, a param of 20000 starts recording, while 5000 closes the dialog and
     * shows the no-capacity toast; the threshold is strictly above 10 * 1024.
     */
    public void handleFreeSpace(JSONObject doc) {
        JSONObject top = doc;
        try {
            int rval = top.getInt("rval");
            if (rval != 0 && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (rval == 0) {
                int param = top.getInt("param");
                freeSpace = param;
                if (firstStatus) {
                    // On the first reply a negative param warns that no card is inserted, but
                    // freeSpace still holds that value and keeps the controls blocked.
                    if (param < 0) {
                        showAlert(AmbaMainActivity.this,
                                R.string.sdcard_not_inserted);
                    }
                    firstStatus = false;
                } else if (param > 10 * 1024) {
                    // In photo mode the capture starts through pausePlayback and the 260 chain; it
                    // is skipped while a capture is already in flight.
                    if (captureMode == 1) { // 拍照
                        if (isVideoIdle == false) {
                            return;
                        } else {
                            recordButton.setClickable(false);
                            startCaptureFeedback();
                            pendingValue = "";
                            pendingKey = "";
                            pendingAction = ACTION_PHOTO_CAPTURE;
                            pausePlayback();
                        }
                    } else if (captureMode == 2) {
                        isRecording = true;
                        startElapsedTimer();
                        startRecording();
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(this, R.string.no_storage_capacity,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (rval == -1) {
                freeSpace = 0;
                showAlert(AmbaMainActivity.this, R.string.sdcard_not_inserted);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 0–24 to one bar, also raising the one-time weak-signal alert, 25–49 to two, 50–74 to
     * three, and 75 or more to four; negative values leave the icon unchanged.
     */
    public void updateSignal(String rssi) {
        int value = Integer.parseInt(rssi);
        if (value < 25 && value >= 0) {
            if (!lowSignalWarned) {
                lowSignalWarned = true;
                showAlert(AmbaMainActivity.this, R.string.network_weak);
            }
            signalIcon.setImageResource(R.drawable.signal_one);
        } else if (value >= 25 && value < 50) {
            signalIcon.setImageResource(R.drawable.signal_two);
        } else if (value >= 50 && value < 75) {
            signalIcon.setImageResource(R.drawable.signal_three);
        } else if (value >= 75 && value < 100) {
            signalIcon.setImageResource(R.drawable.signal_four);
        } else if (value >= 100) {
            signalIcon.setImageResource(R.drawable.signal_four);
        }
    }

    /**
     * Full-screen info dialog. It calls equals on the session's text fields, so those fields must
     * be non-null here; empty ones are shown as "null" or "(null)".
     */
    public void showDeviceInfo() {
        final Dialog popupDialog = new Dialog(this, R.style.fullScreenDialog);
        View recordSetting = inflater.inflate(R.layout.record_settings_audio,
                null);
        TextView resolutionEk = (TextView) recordSetting
                .findViewById(R.id.camera_model);
        resolutionEk.setText(String.format("%s(%s)%s", camera.fileUrl
                .equals("") ? "null" : camera.fileUrl, camera.thumbPath
                .equals("") ? "null" : camera.thumbPath, camera.previewPath
                .equals("") ? "null" : camera.previewPath));
        TextView resolutionFw = (TextView) recordSetting
                .findViewById(R.id.firmware_version);
        if (camera.deviceName.equals("")) {
            resolutionFw.setText("(null)");
        } else {
            resolutionFw.setText(camera.deviceName);
        }
        TextView resolutionAv = (TextView) recordSetting
                .findViewById(R.id.app_version);
        if (camera.firmwareVersion.equals("")) {
            resolutionAv.setText("(null)");
        } else {
            resolutionAv.setText(camera.firmwareVersion);
        }
        TextView fwv =  (TextView) recordSetting
                .findViewById(R.id.firmware_version_);
        fwv.setText(String.format("%s", GlobalApp
                .getAppVersionName(this)));
        qualityLayout = (LinearLayout) recordSetting
                .findViewById(R.id.layout_video);
        TextView closeBtn = (TextView) recordSetting
                .findViewById(R.id.amba_main_back);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        storageLayout = (LinearLayout) recordSetting
                .findViewById(R.id.layout_storage);
        // The storage and quality rows use this activity's onClick through their ids
        // layout_storage and layout_video.
        storageLayout.setOnClickListener(this);
        qualityLayout.setOnClickListener(this);
        photoSizeText = (TextView) recordSetting.findViewById(R.id.video_size);
        photoSizeText.setText(cameraId);
        qualityText = (TextView) recordSetting
                .findViewById(R.id.upgrade_version_description);
        qualityText.setText(videoQuality);
        popupDialog.setContentView(recordSetting);
        popupDialog.show();

    }

    /**
     * Called from the session-stop reply before finish(). It blocks the calling thread for one
     * second between stopping the player and releasing the session.
     */
    public void destroyCamera() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(disconnectReceiver);
            } catch (Exception e) {
            }
        }
        Log.d(logTag, "onDestroy");
        stopPlayer();
        resetElapsedTimer();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        camera.release();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_setting:
                showDeviceInfo();
                break;
            case R.id.btn_mode:
                // Both directions need a card; the current mode sets which switch action is
                // queued, and the dialog stays until the 259 reply closes it.
                if (freeSpace <= 0) {
                    showAlert(AmbaMainActivity.this, R.string.sdcard_not_inserted);
                    return;
                } else {
                    if (isShutterReady == false) {
                        return;
                    }
                    if (captureMode == 1) {
                        if (isVideoIdle == false) {
                            Toast.makeText(AmbaMainActivity.this,
                                    R.string.in_the_photo, 0).show();
                            return;
                        }
                        progressDialog = new ProgressDialog(AmbaMainActivity.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(
                                R.string.operating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        isShutterReady = false;
                        pendingAction = ACTION_SWITCH_TO_VIDEO;
                        pausePlayback();
                    } else if (captureMode == 2) {
                        if (isRecording) {
                            Toast.makeText(AmbaMainActivity.this,
                                    R.string.in_the_photo, 0).show();
                            return;
                        }
                        progressDialog = new ProgressDialog(AmbaMainActivity.this);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(
                                R.string.operating));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        isShutterReady = false;
                        pendingAction = ACTION_SWITCH_TO_PHOTO;
                        pausePlayback();
                    }
                    // The mode-switch sound plays once a switch has been queued.
                    soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
                }
                break;
            case R.id.btn_action:
                // The record button both starts and stops: stopCurrentSession either sends the
                // free-space query or stops an active recording.
                stopCurrentSession();
                break;
            case R.id.btn_files:// 进入回放界面
                if (freeSpace <= 0) {
                    showAlert(AmbaMainActivity.this, R.string.sdcard_not_inserted);
                    return;
                }
                // The gallery is refused while a photo is in flight or a recording runs.
                if (captureMode == 1) {
                    if (isVideoIdle == false) {
                        Toast.makeText(AmbaMainActivity.this,
                                R.string.in_the_photo, 0).show();
                        return;
                    }
                } else if (captureMode == 2) {
                    if (isRecording) {
                        Toast.makeText(AmbaMainActivity.this,
                                R.string.in_the_photo, 0).show();
                        return;
                    }
                }
                // Opened for result with AmbaSession.defaultPort as the request code, which
                // onActivityResult compares against.
                intent = new Intent();
                intent.setClass(AmbaMainActivity.this,
                        AmbaHistoryMediaActivity.class);
                startActivityForResult(intent, AmbaSession.defaultPort);
                break;
            case R.id.resolution_label:
                if (freeSpace <= 0) {
                    showAlert(AmbaMainActivity.this, R.string.sdcard_not_inserted);
                    return;
                }
                // The resolution label opens the photo-size or video-resolution dialog for the
                // current mode, and does nothing while recording.
                if (!isRecording) {
                    if (captureMode == 1) {
                        showSettingDialog("photo_resolution");
                    } else if (captureMode == 2) {
                        showSettingDialog("video_resolution");
                    }
                }
                break;
            case R.id.layout_video:
                if (freeSpace <= 0) {
                    showAlert(AmbaMainActivity.this, R.string.sdcard_not_inserted);
                    return;
                }
                if (!isRecording) {
                    showSettingDialog("video_quality");
                }
                break;
            case R.id.layout_storage:
                selectSdStorage();
                break;
            case R.id.amba_main_back:
                if (isRecording) {
                    Toast.makeText(AmbaMainActivity.this, R.string.in_the_photo,
                            0).show();
                    return;
                }
                // The session-stop reply 258 destroys the session and finishes; 260 is sent first
                // so any pending action can react to the stopped stream.
                progressDialog = new ProgressDialog(AmbaMainActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(
                        R.string.operating));
                progressDialog.setCancelable(false);
                progressDialog.show();
                camera.sendParamRequest(eventHandler,
                        260, null, null);
                camera.sendParamRequest(eventHandler,
                         258, null, null);
                break;
            case R.id.layout_overlay:
                // Tapping the overlay toggles all bars and side buttons together.
                if (topPanel.getVisibility() == View.VISIBLE) {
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
     * Marks a capture as in flight and gives immediate sound and button feedback before the
     * capture command is sent.
     */
    public void startCaptureFeedback() {
        isVideoIdle = false;
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
        recordButton.setBackgroundResource(R.drawable.btn_record_photo);
    }

    /**
     * Phone time formatted by DateUitls, used for the camera_clock write at startup.
     */
    public String currentTimeString() {
        return DateUitls.getFormatDateTime(new Date());
    }

    public void hideControls() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        modeButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
    }

    public void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        modeButton.setVisibility(View.VISIBLE);
        galleryButton.setVisibility(View.VISIBLE);
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the record button. In photo mode, or video mode while not recording, it sends the
     * free-space query, and the reply starts the capture or recording. While recording it stops
     * instead, resetting the timer first.
     */
    public void stopCurrentSession() {
        if (freeSpace <= 0) {
            showAlert(AmbaMainActivity.this, R.string.sdcard_not_inserted);
            return;
        }
        progressDialog = new ProgressDialog(AmbaMainActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.operating));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (captureMode == 1) {
            setCameraMode("free");
        } else if (captureMode == 2) {
            if (isRecording) {
                isRecording = false;
                resetElapsedTimer();
                stopRecording();
            } else {
                setCameraMode("free");
            }
        }
    }

    /**
     * Sends request 5 with the type as key; its reply always goes to handleFreeSpace.
     */
    public void setCameraMode(String type) {
        camera.sendParamRequest(eventHandler, 5, null,
                type);
    }

    /**
     * A new Timer is created for each recording. The first tick comes 1 s after start, and each
     * tick increments elapsedSeconds on the Timer thread and asks the Handler to redraw.
     */
    public void startElapsedTimer() {
        elapsedTimer = new Timer();
        elapsedSeconds = 0;
        elapsedTask = new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                eventHandler.sendEmptyMessage(10004);
            }
        };
        elapsedTimer.schedule(elapsedTask, 1000L, 1000L);
    }

    /**
     * Storage-selection request; the reply (case 4) shows a success or failure toast.
     */
    public void selectSdStorage() {
        camera.sendParamRequest(eventHandler, 4, "D:", null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-fits the preview after rotation using the last size the player reported.
        adjustPreviewSize(videoWidth, videoHeight);
    }

    private boolean pausedBefore = false;

    /**
     * Keeps the screen on, goes full-screen and stores the phone's Wi-Fi IP in fileName and the
     * screen width and height in pixels in selectedIndex and totalCount on the session before the
     * views are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_amba_main);
        camera = AmbaSession.getInstance();
        camera.fileName = MediaUtils.getWifiIpAddress(this);

        inflater = LayoutInflater.from(this);
        camera.selectedIndex = getResources().getDisplayMetrics().widthPixels;
        camera.totalCount = getResources().getDisplayMetrics().heightPixels;
        initViews();
        // The session request sent next starts the startup chain; its reply stores the token and
        // calls queryCameraStatus.
        Log.d(logTag, "oncreate");
        //申请会话
        camera.sendParamRequest(eventHandler,
                257, null, null);
        camera.setContext(this);
        disconnectReceiver = new AmbaDisConnectReceiver();
        IntentFilter disconnectFilter = new IntentFilter();
        disconnectFilter.addAction("disconnect_broadcast_action");
        // On SDK O and above the receiver is registered with the RECEIVER_NOT_EXPORTED flag, and on
        // older versions without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(disconnectReceiver, disconnectFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(disconnectReceiver, disconnectFilter);
        }
        // Set only after registration, so destroyCamera does not unregister a receiver that was
        // never registered.
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        // destroyCamera may already have unregistered the receiver before finish(), so the
        // exception from a second unregister is swallowed.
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
     * Returns true for every key code, so no key reaches default handling. Back is refused while
     * recording; otherwise it stops the preview and sends 260 and then 258, whose reply finishes
     * the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecording) {
                Toast.makeText(AmbaMainActivity.this, R.string.in_the_photo, Toast.LENGTH_SHORT)
                        .show();
                return true;

            }
            progressDialog = new ProgressDialog(AmbaMainActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(
                    R.string.operating));
            progressDialog.setCancelable(false);
            progressDialog.show();
            pausePlayback();
            camera.sendParamRequest(eventHandler,
                    260, null, null);
            camera.sendParamRequest(eventHandler,
                    258, null, null);
        }
        return true;
    }

    /**
     * Stops the signal polling chain; the preview is left running only while recording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausedBefore = true;
        eventHandler.removeCallbacks(timeoutTask);
        Log.e(logTag, "-------------onPause-----");
        if (!isRecording) {
            moviePlayer.stop();
        }
    }

    /**
     * The first resume after a pause restarts signal polling. Later resumes also restart the
     * preview through 259 when nothing is pending, resetting pendingAction so the reply reaches
     * handlePlayResult.
     */
    @Override
    protected void onResume() {
        if (pausedBefore) {
            camera.sendParamRequest(eventHandler, 13, null, null);
            pausedBefore = false;
        }

        if (!skipResume) {
            if (!isRecording) {
                if (isVideoIdle && isShutterReady) {
                    pendingAction = ACTION_IDLE;
                    camera.sendParamRequest(eventHandler,
                            259, "none_force",
                            null);
                }
            }
        } else {
            skipResume = false;
        }
        Log.e(logTag, "-------------onResume-----");
        super.onResume();
    }


    /**
     * Zeroes the counter and redraws it at once. It cancels the Timer but keeps the reference,
     * which startElapsedTimer replaces on the next recording.
     */
    public void resetElapsedTimer() {
        elapsedSeconds = 0;
        eventHandler.sendEmptyMessage(10004);
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
    }

    /**
     * Each surface change hands the current surface to the player, which needs it before the
     * preview can render.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.v("------", "surface change");
        previewSurface = holder.getSurface();
        moviePlayer.setSurface(previewSurface);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
