/*
 * Plays one camera-side video chosen from the shared cached video list. Playback follows an
 * idle/play/pause state machine built on a PlaybackStreamer and a PlaybackControl. Touch drags
 * become rotate calls, pinches become zoom calls, and gyroscope readings go to the control while
 * gyro mode is on. Player progress, player status, close events and download-cancel requests
 * arrive as messages on the inner handler, which also runs the UI updates posted by the background
 * delete and download tasks. Downloads run on a single-thread executor while a one-second timer
 * polls the growing local file to report a percentage.
 */
package video.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lannotix.panorama.R;
import com.lannotix.panorama.data.Mode.TouchMode;
import com.lannotix.panorama.data.Mode.VideoPbMode;
import com.lannotix.panorama.ui.ExtendComponent.AppToast;
import com.lannotix.panorama.ui.ExtendComponent.LoadingDialog;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.type.ICatchGLPoint;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.logging.FileLogger;
import app.property.RemoteKeyManager;
import dialog.DownloadProgressDialog;
import stream.PlaybackStreamer;
import views.PlaybackView;
import camera.DeviceSession;
import camera.PlaybackControl;
import camera.AudioController;
import session.SessionManager;
import session.SessionHolder;
import base.BasePresenter;
import cache.ImageCacheManager;
import model.VideoItem;
import model.DownloadProgress;
import app.camera.data.EventPayload;
import util.LogPrefs;
import util.PanoramaUtil;
import util.TimeUtil;
import device.ScreenUtils;
import storage.SdkLogDirectory;
import storage.FileNameUtil;
import listener.ProgressListener;
import state.DownloadState;

/**
 * The presenter is itself the SensorEventListener, so registerSensor and unregisterSensor add and
 * remove this object; playback start registers it and stop, seek and the close message remove it.
 */
public class VideoPlaybackPresenter extends BasePresenter implements SensorEventListener {
    private String tag = VideoPlaybackPresenter.class.getSimpleName();
    private Activity activity;
    private PlaybackView view;

    /**
     * togglePlayback moves IDLE to PLAY and then swaps PLAY and PAUSE; stopPlayback and the close
     * message return to IDLE. Every touch handler ignores input while IDLE.
     */
    private VideoPbMode playMode = VideoPbMode.MODE_VIDEO_IDLE;

    private PlaybackControl playbackControl;
    private RemoteKeyManager keyManager;
    /**
     * When false, onPlayProgress stops moving the seek bar so the user's drag is not overwritten;
     * status 2 of the player-status message sets it back to true.
     */
    private boolean updatesProgress = true;
    /**
     * A Handler built with no looper argument binds to the constructing thread's looper, so every
     * message and posted runnable below runs on that thread.
     */
    private PlaybackHandler handler = new PlaybackHandler();
    private PlaybackStreamer streamer;
    private boolean streaming = false;
    /**
     * Decides whether the length-and-position message moves the current position; set by
     * togglePlayback and by the player-status message.
     */
    private Boolean playbackActive = false;
    /**
     * Last progress value accepted by onPlayProgress; -1 until the first report arrives.
     */
    private double playbackPosition = -1;
    private int videoLength = 0;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Zoom level kept in the 0.5 to 2.2 range by zoomBy; it starts at the upper bound.
     */
    private float zoomScale = 2.2f;
    private float lastX;
    private float lastY;
    /**
     * Finger distance at which the last zoom step was applied; it becomes the baseline for the
     * next step.
     */
    private float pinchDistance;
    private float currentDistance;
    protected Timer progressTimer;
    private DownloadProgressDialog progressDialog;
    private DeviceSession fileOperator;
    private String downloadPath = "";
    /**
     * The same list object held by the ImageCacheManager singleton, so removing an entry there (as
     * DeleteVideoTask does) changes this list too.
     */
    private List<VideoItem> videoList = ImageCacheManager.getInstance().videoList;
    private EventPayload currentFile;
    private int videoPosition;
    /**
     * Path the running download writes to; reset to empty before each download, set by
     * DownloadVideoTask, and read by the progress timer and by the cancel handler.
     */
    private String localFilePath = "";
    private ExecutorService executor;
    private int progress;
    /**
     * Gates sensor registration, zoom and the panorama badge; when false, togglePlayback instead
     * wires a progress listener on the streamer.
     */
    private boolean gyroEnabled = true;
    private SensorManager sensorManager;
    private Sensor gyroSensor;
    private int initialValue = 1;

    /**
     * The intent extra "curfilePosition" is an index into videoList; the entry's video becomes
     * currentFile, which play, delete and download all act on.
     */
    public VideoPlaybackPresenter(final Activity activity) {
        super(activity);
        this.activity = activity;

        this.videoPosition = activity.getIntent().getExtras().getInt("curfilePosition");
        // The list is read only when it has entries.
        if (videoList != null && !videoList.isEmpty()) {
            this.currentFile = videoList.get(videoPosition).video;
        }
        FileLogger.logInfo(tag, "cur video position=" + videoPosition + " video name=" + currentFile.getFileName());
        // Session objects must exist before bindView or any playback call, since nearly every
        // method uses playbackControl or the streamer.
        initSession();
    }

    /**
     * Shows only the last path segment, e.g. "/DCIM/100/clip.mp4" gives "clip.mp4"; with no slash
     * lastIndexOf returns -1, so +1 yields 0 and the whole name is kept.
     */
    private void updateFileName() {
        String fullName = currentFile.getFileName();
        String shortName = fullName.substring(fullName.lastIndexOf("/") + 1);

        view.setFileName(shortName);
        // The panorama badge appears only when gyro mode is on and PanoramaUtil judges the stored
        // width and height to be panoramic.
        if (gyroEnabled  && PanoramaUtil.isPanorama(currentFile.getWidth(), currentFile.getHeight())) {
            view.setPanoramaTypeVisibility(View.VISIBLE);
        } else {
            view.setPanoramaTypeVisibility(View.GONE);
        }
    }

    /**
     * Used to name the downloaded copy after the last segment of the camera-side path.
     */
    private String localFileName(String fileName) {
        return new File(fileName).getName();
    }

    /**
     * On failure the state, button and seek bar stay as they were and only a toast is shown. On
     * success the seek bar is disabled so no seek starts while paused.
     */
    private void pausePlayback() {
        FileLogger.logInfo(tag, "begin pause the playing");
        if (!playbackControl.pause()) {
            AppToast.show(activity, R.string.toast_operation_failed);
            FileLogger.logInfo(tag, "failed to pausePlayback");

            return;
        }

        view.setPlayButtonImage(R.drawable.playback_start);
        playMode = VideoPbMode.MODE_VIDEO_PAUSE;
        view.setSeekBarEnabled(false);
    }

    /**
     * A fresh SensorManager is fetched on each call because unregisterSensor sets the field to
     * null; SENSOR_DELAY_GAME asks for frequent updates.
     */
    private void registerSensor() {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Register sensor listener for updates
        this.gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Like pausePlayback, a failed resume leaves the state unchanged. The seek bar is not touched
     * here; the player-status message can enable it again.
     */
    private void resumePlayback() {
        FileLogger.logInfo(tag, "mode == MODE_VIDEO_PAUSE");
        if (!playbackControl.resume()) {
            AppToast.show(activity, R.string.toast_operation_failed);
            FileLogger.logInfo(tag, "failed to resumePlayback");
            return;
        }
        view.setPlayButtonImage(R.drawable.playback_pause);
        playMode = VideoPbMode.MODE_VIDEO_PLAY;
    }

    /**
     * Sends the display rotation (a Surface.ROTATION_* constant) with the raw rates and the event
     * timestamp, which Android gives in nanoseconds.
     */
    private void sendGyroscopeData(float x, float y, float z, long timestamp) {
        int orientation = activity.getWindowManager().getDefaultDisplay().getRotation();

        this.playbackControl.applyGyroData(orientation, x, y, z, timestamp);
    }

    private void scaleZoom(float zoomBy) {
        // the renderer is given the inverse of the zoom level
        float quasiZoom = 1 / zoomBy;
        // Example: zoomScale 2.0 sends 0.5, so the 0.5 to 2.2 range of zoomScale reaches the
        // renderer as 2.0 down to about 0.45.
        applyZoom(quasiZoom);
    }

    /**
     * Does nothing until initSession has set playbackControl. The key manager is created once,
     * with this presenter's handler, and reused; disableRemoteKeys removes the same five codes, so
     * the two lists must stay in step.
     */
    public void enableRemoteKeys() {
        if (playbackControl == null)  {
            return;
        }
        if (keyManager == null)  {
            keyManager = new RemoteKeyManager(handler);
        }

        this.keyManager.register(67);
        this.keyManager.register(69);
        this.keyManager.register(72);
        this.keyManager.register(71);
        this.keyManager.register(78);
    }

    /**
     * A playing video is paused first, so the dialog's buttons can stop or resume it based on the
     * PAUSE state.
     */
    public void onDeleteRequested() {
        if (this.playMode == VideoPbMode.MODE_VIDEO_PLAY)
            pausePlayback();

        showDeleteDialog();
    }

    /**
     * Passes position to setStreamMode, then stops and releases the streamer after the keys and
     * sensor are removed; playMode is left as it was.
     */
    public void seekTo(int position) {
        disableRemoteKeys();

        if (gyroEnabled) {
            unregisterSensor();
        }
        this.streamer.setStreamMode(position);
        this.streamer.stop();
        this.streamer.release();
    }

    /**
     * Same pause-then-dialog order as onDeleteRequested, so the download dialog's buttons can stop
     * or resume the paused video.
     */
    public void onDownloadRequested() {
        if (this.playMode == VideoPbMode.MODE_VIDEO_PLAY) {
            pausePlayback();
        }
        showDownloadDialog();
    }

    /**
     * Returns quietly when the control offers no audio controller; the reset-audio message calls
     * this with false.
     */
    public void setAudioEnabled(boolean enableAudio) {
        AudioController audioController = this.playbackControl.getAudioController();

        if (audioController == null) {
            return;
        }

        if (enableAudio) {
            audioController.enable();
        } else {
            audioController.disable();
        }
    }

    /**
     * Euclidean distance between the first two pointers, so the event must carry at least two;
     * e.g. (0,0) and (30,40) give 50.
     */
    float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);

        return (float) StrictMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * Control and device session come from the singleton's current session; the streamer wraps the
     * same control, so streamer calls and direct control calls act on one player.
     */
    public void initSession() {
        SessionManager manager = SessionManager.getInstance();
        SessionHolder session = manager.getCurrentSession();

        this.playbackControl = session.getPlaybackControl();
        this.fileOperator = session.getDeviceSession();
        this.streamer = new PlaybackStreamer(this.playbackControl);
    }

    /**
     * Ignored when gyro mode is off; the value is the inverse level produced by scaleZoom.
     */
    public void applyZoom(float zoomLevel) {
        if (gyroEnabled) {
            this.playbackControl.setZoom(zoomLevel);
        }
    }

    /* User-interaction /w screen */
    public void onPointerDown(MotionEvent event) {
        if (this.playMode == VideoPbMode.MODE_VIDEO_IDLE) {
            return;
        }

        // Only the second finger going down starts a pinch and records the baseline distance; any
        // other pointer count leaves the mode as it was.
        if (event.getPointerCount() == 2) {
            this.touchMode = TouchMode.ZOOM;
            this.pinchDistance = pointerDistance(event);
        }
    }

    public void onTouchDown(MotionEvent event) {
        if (this.playMode == VideoPbMode.MODE_VIDEO_IDLE) {
            return;
        }

        // Resetting both distances keeps an earlier pinch baseline from carrying into a later
        // gesture.
        this.touchMode = TouchMode.DRAG;
        this.lastY = event.getY();
        this.lastX = event.getX();
        this.pinchDistance = 0;
        this.currentDistance = 0;
    }

    public void onTouchMove(MotionEvent event) {
        if (playMode == VideoPbMode.MODE_VIDEO_IDLE) {
            return;
        }

        if (touchMode == TouchMode.DRAG) {
            // Each rotate call covers only the movement since the previous event, because the last
            // point is moved forward right after sending.
            sendDragEvent(event, this.lastX, this.lastY);

            this.lastY = event.getY();
            this.lastX = event.getX();

        } else if (touchMode == TouchMode.ZOOM) {
            this.currentDistance = pointerDistance(event);

            // Steps of 5 pixels or less are not applied and the baseline is kept, so small moves
            // add up until they pass the threshold. Example: baseline 200, now 220 gives
            // zoomBy(1.1) and a new baseline of 220.
            if (Math.abs(this.currentDistance - this.pinchDistance) > 5f) {
                zoomBy(this.currentDistance / this.pinchDistance);
                this.pinchDistance = this.currentDistance;
            }
        }
    }

    public void onTouchEnd() {
        if (this.playMode == VideoPbMode.MODE_VIDEO_IDLE) {
            return;
        }

        // Lifting the last finger ends both drag and pinch.
        this.touchMode = TouchMode.NONE;
    }

    public void onTouchCancel() {
        if (this.playMode == VideoPbMode.MODE_VIDEO_IDLE) {
            return;
        }
        // Same as onTouchEnd; a cancelled gesture just drops to NONE.
        this.touchMode = TouchMode.NONE;
    }
    /* end User-interaction */

    /* State-change && Playback toggle */
    public void togglePlayback() {
        // Only the IDLE branch starts a stream; PAUSE and PLAY branches just resume or pause the
        // existing one.
        if (playMode == VideoPbMode.MODE_VIDEO_IDLE) {
            FileLogger.logInfo(tag, "start play video");
            enableRemoteKeys();
            boolean startSuccess = false;

            if (gyroEnabled) {
                registerSensor();
            }

            // Only with gyro mode off does the streamer report progress through a listener;
            // otherwise onPlayProgress is reached from the handler's progress message.
            if (!gyroEnabled) {
                this.streamer.setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(double progress) {
                        onPlayProgress(progress);
                    }
                });
            }

            try {
                // A format exception or a false result returns before any state change, so
                // playMode stays IDLE and the next toggle tries to start again.
                startSuccess = this.streamer.start(currentFile, false, true);
            } catch (IchGLFormatNotSupportedException e) {
                e.printStackTrace();

                AppToast.show(
                        activity,
                        R.string.toast_visualization_not_imp
                );
                FileLogger.logError(tag, "failed to startPlaybackStream");

                return;
            }

            if (!startSuccess) {
                AppToast.show(activity, R.string.toast_operation_failed);
                FileLogger.logError(tag, "failed to startPlaybackStream");

                return;
            }

            view.setSeekBarEnabled(true);
            this.streaming = true;

            this.playbackActive = true;

            FileLogger.logInfo(tag, "seekBar.getProgress() =" + view.getSeekBarProgress());

            // Seek bar units are one hundredth of the units used by seek and onPlayProgress.
            // Example: a length of 12345 sets the max to 12345 and the total label to
            // formatTime(123).
            int videolength = playbackControl.getVideoLength();
            FileLogger.logInfo(tag, "end getLength = " + videolength);

            view.setPlayButtonImage(R.drawable.playback_pause);
            view.setCurrentTimeText("00:00");
            view.setTotalTimeText(TimeUtil.formatTime(videolength / 100));
            view.setSeekBarMax(videolength);

            this.videoLength = videolength;

            FileLogger.logInfo(tag, "has start the GetVideoFrameThread() to get play video");
            // playMode becomes PLAY only after the stream has started and the UI is set, so touch
            // and progress handlers stay inactive until then.
            playMode = VideoPbMode.MODE_VIDEO_PLAY;
        } else if (playMode == VideoPbMode.MODE_VIDEO_PAUSE) {
            resumePlayback();
        } else if (playMode == VideoPbMode.MODE_VIDEO_PLAY) {
            pausePlayback();
        }
    }

    /**
     * Removes the same five codes enableRemoteKeys registered; it also runs from seekTo,
     * stopPlayback and the close message.
     */
    public void disableRemoteKeys() {
        if (playbackControl == null)  {
            return;
        }

        this.keyManager.unregister(67);
        this.keyManager.unregister(69);
        this.keyManager.unregister(72);
        this.keyManager.unregister(71);
        this.keyManager.unregister(78);
    }

    /**
     * Setting the manager to null makes a second call a no-op and forces registerSensor to fetch
     * the service again.
     */
    protected void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Both points are in view pixel coordinates from the MotionEvent; the control receives the
     * segment from the old position to the new one.
     */
    public void sendDragEvent(MotionEvent event, float startX, float startY) {
        ICatchGLPoint start = new ICatchGLPoint(startX, startY);
        ICatchGLPoint end = new ICatchGLPoint(event.getX(), event.getY());

        this.playbackControl.rotate(start, end);
    }

    public void onProgressDragStart() {
        // Freezes automatic seek bar updates and remembers where the drag began.
        updatesProgress = false;
        this.progress = view.getSeekBarProgress();
    }

    public void onProgressDragStop() {
        this.updatesProgress = false;
        this.progress = view.getSeekBarProgress();

        // Seek bar units divided by 100 give the seek value, e.g. 1234 seeks to 12.34. After a
        // successful seek the calling thread sleeps 500 ms; updatesProgress stays false until the
        // player-status message resets it.
        if (this.playbackControl.seek(this.progress / 100.0)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // restore the seekbar's position
            view.setSeekBarProgress(this.progress);

            AppToast.show(activity, R.string.toast_operation_failed);
        }
    }
    
    public void setStreamResolution(int width, int height) {
        streamer.setResolution(width, height);
    }

    /**
     * Keeps zoomScale within 0.5 to 2.2; a factor of exactly 1.0 changes nothing, and a factor
     * that pushes further past a bound already reached returns early with no renderer call.
     */
    void zoomBy(float scaleFactor) {
        // zoom out - cap at minimum
        if (this.zoomScale <= 0.5f && scaleFactor < 1.0f) {
            return;
        }

        // Zoom in - cap at maximum
        if (this.zoomScale >= 2.2f && scaleFactor > 1.0f) {
            return;
        }

        // Overshoot is clamped to the bound. Example: 2.0 times 1.2 gives 2.4, so zoomScale
        // becomes 2.2; 0.6 times 0.5 gives 0.3, so it becomes 0.5. Either way scaleZoom sends the
        // inverse.
        float scaleBy = zoomScale * scaleFactor;
        if (scaleFactor > 1.0f) {
            if (scaleBy <= 2.2f) {
                this.zoomScale *= scaleFactor;
                scaleZoom(zoomScale);
            } else {
                this.zoomScale = 2.2f;
                scaleZoom(zoomScale);
            }
        } else if (scaleFactor < 1.0f) {
            if (scaleBy >= 0.5f) {
                this.zoomScale *= scaleFactor;
                scaleZoom(zoomScale);
            } else {
                this.zoomScale = 0.5f;
                scaleZoom(zoomScale);
            }
        }
    }
    /* end State-change && Playback toggle */

    /* UI Methods */
    public void onSeekProgressChanged(int progress) {
        // Seek bar units divided by 100 feed the time label, e.g. 6500 gives formatTime(65),
        // matching the total-time label in togglePlayback.
        view.setCurrentTimeText(TimeUtil.formatTime(progress / 100));
    }
    /* UI Methods */

    public void bindView(final PlaybackView view) {
        // The view must be bound before any playback, dialog or handler path runs, since they all
        // write to it.
        this.view = view;
        this.initView();
        
        this.updateFileName();
    }

    public void showDeleteDialog() {
        // The dialog cannot be dismissed by touching outside it, so a paused video is always
        // either stopped or resumed by one of the two buttons.
        AlertDialog.Builder mDeleteDialog = new AlertDialog.Builder(this.activity);
        mDeleteDialog.setCancelable(false);

        // "$1$" in the title string is replaced with the count 1, since one file is deleted.
        mDeleteDialog.setTitle(
                this.activity.getResources().getString(R.string.delete_file_dialog).replace("$1$", "1")
        );

        // OK is set as the negative button and Cancel as the positive one, so the negative button
        // is the one that deletes.
        mDeleteDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (playMode == VideoPbMode.MODE_VIDEO_PAUSE)
                    stopPlayback();

                LoadingDialog.show(activity, R.string.dialog_deleting_files);
                // A new single-thread executor is made for each delete; DeleteVideoTask posts its
                // result back through the handler.
                executor = Executors.newSingleThreadExecutor();
                executor.submit(new DeleteVideoTask(), null);
            }
        });

        mDeleteDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (playMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                   resumePlayback();
                }

                dialog.dismiss();
            }
        });

        mDeleteDialog.create().show();
    }

    public void showDownloadDialog() {
        AlertDialog.Builder downAlert = new AlertDialog.Builder(this.activity);
        downAlert.setCancelable(false);

        downAlert.setTitle(R.string.download_file);
        // Byte size is turned into whole megabytes by integer division, e.g. 150,000,000 bytes
        // gives 143.
        long fileSize = videoList.get(videoPosition).getFileSize() / 1024 / 1024;

        FileLogger.logDebug(tag, "video FileSize=" + fileSize);
        String fsString = this.activity.getResources().getString(R.string.download_file_tips).replace("$1$", "1");
        // The megabyte count fills "$2$" with count / 60 and "$3$" with count % 60; for 143 that
        // is 2 and 23.
        long fileMinute = fileSize / 60;
        long fileSecond = fileSize % 60;

        fsString = fsString.replace("$3$", String.valueOf(fileSecond)).replace("$2$", String.valueOf(fileMinute));
        downAlert.setMessage(fsString);

        downAlert.setNegativeButton(R.string.background_download,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileLogger.logDebug(tag, "showProgressDialog");
                        if (playMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                            stopPlayback();
                        }

                        // When available storage is below the file size, the dialog closes with a
                        // toast and no download starts.
                        if (ScreenUtils.getAvailableStorage() < currentFile.getFileSize()) {
                            dialog.dismiss();
                            AppToast.show(activity, R.string.toast_memory_full);
                        } else {
                            progressDialog = new DownloadProgressDialog(activity, currentFile);
                            // The cancel button does not stop anything directly; it sends the
                            // cancel-download message, so cleanup runs on the handler's thread.
                            progressDialog.setCancelClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // cancel video download
                                    handler.obtainMessage(1541, 0, 0).sendToTarget();
                                }
                            });

                            progressDialog.show();
                            executor = Executors.newSingleThreadExecutor();
                            // Clearing the path before the task starts means the timer first reads
                            // new File(""), whose length is 0, until DownloadVideoTask sets the
                            // real path.
                            localFilePath = "";
                            executor.submit(new DownloadVideoTask(), null);
                            progressTimer = new Timer();
                            // Progress polling starts at once and repeats every 1000 ms until the
                            // success, failure or cancel path cancels the timer.
                            progressTimer.schedule(new DownloadProgressTask(), 0, 1000);
                        }
                    }
                });

        downAlert.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (playMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                            resumePlayback();
                        }

                        dialog.dismiss();
                    }
                });

        downAlert.create().show();
    }

    public void stopPlayback() {
        FileLogger.logInfo(tag, "Begin stopVideoStream");
        // Keys and the sensor are removed before the streamer stops, so no remote key or gyro
        // reading reaches a stopping player.
        disableRemoteKeys();

        if (gyroEnabled) {
            unregisterSensor();
        }

        view.setCurrentTimeText("00:00"); // Playback-time update
        streamer.stop();

        view.setPlayButtonImage(R.drawable.playback_start);
        view.setSeekBarProgress(0);
        view.setSeekBarSecondaryProgress(0);
        // 0 equals View.VISIBLE, so both bars are shown again after a stop.
        view.setTopBarVisibility(0);
        view.setBottomBarVisibility(0);
        view.setSeekBarEnabled(false);

        // Returning to IDLE makes the touch handlers ignore input and lets togglePlayback start a
        // new stream.
        playMode = VideoPbMode.MODE_VIDEO_IDLE;
        FileLogger.logInfo(tag, "End stopVideoStream");
    }

    public void onPlayProgress(double progress) {
        // Progress counts only while PLAY and while no seek-bar drag is in progress.
        if (this.playMode != VideoPbMode.MODE_VIDEO_PLAY) {
            return;
        }

        if (!this.updatesProgress) {
            return;
        }

        this.playbackPosition = progress;
        // Seek bar units are progress times 100, truncated; e.g. 12.345 gives 1234.
        int videoProgress = new Double(progress * 100).intValue();

        view.setSeekBarProgress(videoProgress);
    }

    /* SensorEventListener impls */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        return; // accuracy changes are not used
    }

    /* Gyroscope position to playback module*/
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Android gives gyroscope rates in rad/s around the device's x, y and z axes in values[0]
        // to values[2].
        if (sensor == null) {
            return;
        }

        if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            float x = event.values[0], y = event.values[1], z = event.values[2];

            sendGyroscopeData(x, y, z, event.timestamp);
        }
    }
    /* end SensorEventListener impls */

    /* Concurrency management and async-tasks */
    class DownloadProgressTask extends TimerTask {
        int downloadPercent = 0;
        long fileSize;
        long downloadedSize;

        public void run() {
            File downloadedFile = new File(localFilePath);
            fileSize = currentFile.getFileSize();
            downloadedSize = downloadedFile.length();

            // A complete file reports exactly 100; otherwise the long product is divided, e.g. 50
            // MB of 200 MB gives 25.
            if (downloadedSize == fileSize) {
                downloadPercent = 100;
            } else {
                downloadPercent = (int) ((downloadedFile.length() * 100) / fileSize);
            }

            final DownloadProgress progress = new DownloadProgress(currentFile, fileSize, downloadedSize, downloadPercent, false);

            // The dialog update is posted to the handler so the view is touched on the handler's
            // thread, not the timer thread.
            handler.post(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.updateProgress(progress);
                    }

                    FileLogger.logDebug(tag, "update Process downloadProgress=" + downloadPercent);
                }
            });

            FileLogger.logDebug(tag, "end DownloadProcessTask");
        }
    }

    /**
     * Runs on the executor made in showDeleteDialog; the device-side delete blocks there, and only
     * the UI outcome is posted back.
     */
    private class DeleteVideoTask implements Runnable {
        @Override
        public void run() {
            final boolean delFileSuccess = fileOperator.deleteFile(currentFile);

            if (!delFileSuccess) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.close();
                        AppToast.show(activity, R.string.toast_del_fail);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        LoadingDialog.close();
                        // The entry at videoPosition is removed from the shared cached list before
                        // the activity finishes.
                        ImageCacheManager.getInstance().videoList.remove(videoPosition);
                        activity.finish();
                    }
                });
            }
            FileLogger.logDebug(tag, "end DeleteThread");
        }
    }

    private class DownloadVideoTask implements Runnable {
        private String logTag = "DownloadThread";
        String mimeType;
        long totalSize;

        @Override
        public void run() {
            FileLogger.logDebug(logTag, "begin DownloadThread");
            // The shared DownloadState flag is raised while the transfer runs and cleared once a
            // mounted-storage download succeeds or fails.
            DownloadState.downloading = true;

            // Downloads happen only when external storage is mounted; otherwise the dialog and
            // timer are closed with a failure toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdRoot = Environment.getExternalStorageDirectory();
                String downloadDir = sdRoot.toString() + "/DCIM/Acme/PanoView/360Cam/video/";
                String fileName = localFileName(currentFile.getFileName());

                FileLogger.logDebug(logTag, "------------fileName =" + fileName);
                SdkLogDirectory.createDirectory(downloadDir);
                // downloadPath is the plain target; the file is written to the path
                // FileNameUtil.getUniquePath returns for it, which is kept in localFilePath for
                // the timer and the cancel handler.
                downloadPath = downloadDir + fileName;

                totalSize = currentFile.getFileSize();

                localFilePath = FileNameUtil.getUniquePath(downloadPath);
                // Blocks this executor thread until the device transfer returns.
                boolean downloadResult = fileOperator.downloadFile(currentFile, localFilePath);

                if (!downloadResult) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (progressTimer != null) {
                                progressTimer.cancel();
                            }

                            AppToast.show(activity, R.string.toast_download_fail);
                        }

                    });
                    DownloadState.downloading = false;
                    return;
                }

                // Only an all-lowercase or all-uppercase .mov suffix gets "video/mov"; every other
                // name is scanned as "video/mp4".
                if (fileName.endsWith(".mov") || fileName.endsWith(".MOV")) {
                    mimeType = "video/mov";
                } else {
                    mimeType = "video/mp4";
                }
                LogPrefs.notifyMediaScanner(activity, downloadPath, mimeType);

                FileLogger.logDebug(logTag, "end downloadFile temp =" + downloadResult);
                DownloadState.downloading = false;
                // The "$1$" placeholder in the save tip is replaced with the fixed video folder
                // under DCIM.
                final String savePath = activity.getResources().getString(R.string.tips_video_save_path).replace("$1$", "/DCIM/Acme/PanoView/360Cam/video/");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }

                        AppToast.showMessage(activity, savePath);
                    }
                });

                FileLogger.logDebug(logTag, "end DownloadThread");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }

                        AppToast.show(activity, R.string.toast_download_fail);
                    }
                });
            }
        }


    }

    /**
     * Dispatches on msg.what; the existing comments name each case. Codes not listed are ignored.
     */
    private class PlaybackHandler extends Handler {
        /**
         * Handle incoming thread messages
         */
        @Override
        public void handleMessage(Message msg) {
            int whatAction = msg.what;

            switch (whatAction) {
                // Keys and the sensor are removed in every case; the stop and zoom-rate reset
                // happen only while playing or paused.
                case 24: { // video playback closed
                    FileLogger.logInfo(tag, "receive EVENT_VIDEO_PLAY_CLOSED");
                    disableRemoteKeys();
                    unregisterSensor();
                    if (playMode == VideoPbMode.MODE_VIDEO_PLAY || playMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                        streaming = false;
                        stopPlayback();
                        playMode = VideoPbMode.MODE_VIDEO_IDLE;
                        view.setZoomRate(0.0f);
                    }

                    break;
                }

                case 23: { // playback progress
                    Double progress = (Double) msg.obj;
                    onPlayProgress(progress);
                    break;
                }

                case 1542: { // reset audio state
                    setAudioEnabled(false);
                    view.setAudioButtonChecked(false);

                    break;
                }

                case 1537: { // status within player
                    // Ignored unless a stream was started. Status 1 enables seeking and marks
                    // playback active; status 2 disables seeking, marks it inactive and lets
                    // progress updates resume; other values change nothing.
                    int msec = msg.arg1;
                    if (!streaming)
                        break;

                    if (msec == 1) {
                        view.setSeekBarEnabled(true);
                        playbackActive = true;
                    } else if (msec == 2) {
                        view.setSeekBarEnabled(false);
                        playbackActive = false;
                        updatesProgress = true;
                    }

                    break;
                }

                case 1538: // video length and current position
                    if (!streaming) {
                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    }
                    if (playMode == VideoPbMode.MODE_VIDEO_IDLE || playMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                        break;
                    }

                    // The current position moves only while playback is active, but the secondary
                    // progress is set on every message while playing.
                    if (playbackActive) {
                        view.updateCurrentPosition(msg.arg1);
                    }

                    view.setSeekBarSecondaryProgress(msg.arg2);
                    break;

                case 1541: { // cancel video download
                    FileLogger.logDebug(tag, "receive CANCEL_VIDEO_DOWNLOAD_SUCCESS");

                    // The progress UI closes before the device is asked to cancel, so a failed
                    // cancel still leaves the dialog and timer stopped.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }

                    // When the device refuses to cancel, the partly written file is kept.
                    if (!fileOperator.cancelDownload()) {
                        AppToast.show(activity, R.string.toast_cancel_fail);
                        break;
                    }

                    try {
                        Thread.currentThread();
                        // This sleep blocks the handler's thread for 200 ms before the partial
                        // file is deleted.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Uses the unique local path the download was written to.
                    File downFile = new File(localFilePath);
                    if (downFile.exists()) {
                        downFile.delete();
                    }

                    // Sets the state to IDLE, which togglePlayback treats as nothing playing.
                    playMode = VideoPbMode.MODE_VIDEO_IDLE;
                    AppToast.show(activity, R.string.toast_cancel_done);
                    break;
                }
            }
        }
    }
}
