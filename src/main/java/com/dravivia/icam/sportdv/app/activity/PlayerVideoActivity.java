/*
 * Plays one local video file full-screen on a SurfaceView, with a top bar (close, share) and a
 * bottom bar (play/pause, elapsed time, duration, progress). A tap toggles both bars, and an idle
 * thread hides them after roughly five seconds without touches. The file path and a share flag
 * arrive as intent extras in onCreate. The player is opened only in surfaceCreated, once a surface
 * exists, and then reports progress back through progressHandler. Each exit path (close button,
 * Back or Home key, onStop, surfaceDestroyed) releases the player and nulls the field, so later
 * paths and the play button skip it.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.fuction.NoTouchSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;

import app.flow.RectUtils;
import app.flow.VideoPlayer;

public class PlayerVideoActivity extends Activity implements SurfaceHolder.Callback
{

    private final String logTag = "PlayerVideoActivity";

    /**
     * Started once in onCreate, so onTouchEvent can always call resetTimer on it.
     */
    private IdleTimerThread idleTimer;

    private ImageButton closeButton, shareButton;

    private ImageView playButton;

    private TextView titleText, currentTimeText, durationText;

    private NoTouchSeekBar seekBar;

    private RelativeLayout controlLayout, bottomLayout;

    private SurfaceView surfaceView;

    /**
     * Null before construction and after any release or failed open; every use checks for null
     * first.
     */
    private VideoPlayer player;

    /**
     * Tracks which icon the play button shows and whether the next tap calls play or pause; starts
     * false because surfaceCreated shows the play icon.
     */
    private boolean playing = false;

    private int screenWidth, screenHeight;

    /**
     * Formats seconds as "MM:SS" by truncating minutes and the remainder, e.g. 125.7 gives minute
     * 2.095 -> "02" and 125.7 % 60 = 5.7 -> "05", so "02:05". Zero or negative input gives
     * "00:00", and times of 3600 seconds or more reach the final null return.
     */
    public static String formatTime(float time)
    {
        String min, sec;
        if (time <= 0) {
            return "00:00";
        } else {
            float minute = time / 60;
            if (minute < 60) {
                float secondBody = time % 60;
                min = formatTwoDigits(minute);
                if (min != null && min.equals("60")) {
                    min = "00";
                }

                sec = formatTwoDigits(secondBody);
                if (sec != null && sec.equals("60")) {
                    sec = "00";
                }

                return min + ":" + sec;
            }
        }
        return null;
    }

    private Timer timer;
    private static final int MSG_TYPE_HIDE = 1;
    private int noShare;
    /**
     * Defaults to 1920x1080 and is used for the crop rectangle when the player fails to open or
     * report media info.
     */
    private int videoHeight = 1080, videoWidth = 1920;
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * are handled on that thread's looper rather than on the idle thread that posts them.
     */
    private HideHandler hideHandler = new HideHandler(this);

    /**
     * Keeps only a weak reference, so a queued hide message does not hold a finished activity in
     * memory.
     */
    private static class HideHandler extends Handler
    {

        /**
         * Equal to MSG_TYPE_HIDE, which is the only case handleMessage acts on.
         */
        private final int messageId = 1;

        private WeakReference<PlayerVideoActivity> activityRef;

        public HideHandler(PlayerVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void requestHide() {
            Message message = obtainMessage(messageId);
            message.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected; the message is then dropped.
            PlayerVideoActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                case MSG_TYPE_HIDE:
                    activity.hideControls();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    private void hideControls() {
        Log.d(logTag, "receive hide message.");

        if (this.controlLayout.getVisibility() == View.VISIBLE) {
            Log.d(logTag, "control button is visible, so hide it.");
            this.controlLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
        }
    }

    private void startIdleTimer() {
        idleTimer = new IdleTimerThread(5);
        idleTimer.start();
    }

    /*
     * Requests hiding the controls once no touch has reset the timer for the timeout, until the
     * activity is destroyed.
     */
    private class IdleTimerThread extends Thread
    {
        private long lastActivityTime; // in millis

        private final long timeoutMillis;

        public IdleTimerThread(int timeoutSec) {
            // Converts to milliseconds, e.g. 5 becomes 5000.
            timeoutMillis = timeoutSec * 1000;
            // A daemon thread does not keep the process alive on its own.
            this.setDaemon(true);
        }

        public synchronized void resetTimer() {
            this.lastActivityTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            lastActivityTime = System.currentTimeMillis();
            // isDestroyed is the enclosing activity's method, so the loop ends only once the
            // activity is destroyed.
            while (!isDestroyed()) {
                // Checked once per second, so the hide request fires somewhere between five and
                // about six seconds after the last touch.
                if (lastActivityTime + timeoutMillis < System.currentTimeMillis()) {
                    hideHandler.requestHide();
                    // Restarts the countdown so hide requests repeat at that interval while idle;
                    // hideControls ignores them when the bars are already gone.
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
     * Truncates toward zero and pads only values from 0 up to below 10, e.g. 7.9 -> "07", 42.3 ->
     * "42", -3.5 -> "-3".
     */
    public static String formatTwoDigits(float time)
    {
        String times;
        if (time >= 0 && time < 10) {
            times = "0" + Integer.toString((int) time);
        } else {
            times = "" + Integer.toString((int) time);
        }
        return times;
    }

    private String videoPath = "";
    private int pendingCount = 0;
    private int seekPosition = 0;

    /**
     * Receives messages from the player it is handed to in onCreate: what 30 carries the position
     * in milliseconds as a Long, and what 31 closes the screen.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 30:
                long progress = (Long) msg.obj;
                // Whole seconds drive both the elapsed text and the percentage.
                long seconds = progress / 1000;
                currentSeconds = (int) seconds;
                currentTimeText.setText(formatTime(seconds));
                // Expresses position as a percentage because surfaceCreated sets the seek bar
                // maximum to 100, e.g. 45 s of 180 s gives 25.
                int percentage = currentSeconds == 0 ? 0 : Integer.parseInt(String.valueOf((int) ((float) currentSeconds / durationSeconds * 100)));
                seekBar.setProgress(percentage);
                break;
            case 31:
                finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Set in surfaceCreated from the player's duration; stays 0 if the player failed to open.
     */
    private long durationSeconds = 0;
    private int currentSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Keeps the display awake during playback; the next lines also request full-screen and a
        // hidden navigation bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);

        // Screen size is captured here for the crop computation in surfaceCreated.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;

        Intent intent = this.getIntent();
        GlobalApp.getInstance();
        videoPath = intent.getStringExtra("download_video_play_path");
        // Defaults to 1 when absent; the share button is shown only for the value 2.
        noShare = this.getIntent().getIntExtra("NO_SHARE", 1);
        setContentView(R.layout.activity_playervideo);

        surfaceView = ((SurfaceView)findViewById(R.id.screen_video));
        surfaceView.getHolder().addCallback(this);
        player = new VideoPlayer();
        // Must be set before surfaceCreated opens the file so progress messages have a target.
        player.setHandler(progressHandler);

        controlLayout = (RelativeLayout)findViewById(R.id.button_layout);

        bottomLayout = (RelativeLayout)findViewById(R.id.video_seekbar_layout);

        closeButton = (ImageButton)findViewById(R.id.top_back_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Nulling after release stops onStop and surfaceDestroyed from releasing the
                    // same player again during finish.
                    player.release();
                    player = null;
                }
                finish();
            }
        });

        Log.e("PlayerVideoActivity", "" + videoPath);

        seekBar = (NoTouchSeekBar)findViewById(R.id.progress);
        playButton = (ImageView)findViewById(R.id.play_button);
        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Guards against taps after release or after a failed open.
                if (player == null) {
                    return;
                }
                if (playing) {
                    playButton.setImageResource(R.drawable.ic_play_video);
                    player.pause();
                    playing = false;
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_video);
                    playing = true;
                    player.play();
                }
            }
        });

        currentTimeText = (TextView)findViewById(R.id.operation_current);
        durationText = (TextView)findViewById(R.id.operation_duration);

        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(videoPath);
        seekBar.setProgress(0);
        startIdleTimer();
        if (timer == null) {
            timer = new Timer();
        }

        shareButton = (ImageButton)findViewById(R.id.top_share_button);
        if (noShare == 2) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Shares the file through a plain file URI under a generic video MIME type via the
                // system chooser.
                Uri SCREEN_SHOT_URI = Uri.fromFile(new File(videoPath));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, SCREEN_SHOT_URI);
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back and Home both release the player before finishing; the event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (player != null) {
                player.release();
                player = null;
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (player != null) {
                player.release();
                player = null;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Leaving the foreground ends this screen entirely rather than pausing, so returning
        // requires relaunching it.
        if (player != null) {
            player.release();
            player = null;
        }
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the initial press counts, so a drag does not toggle the bars repeatedly; each press
        // also restarts the idle countdown.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            idleTimer.resetTimer();

            boolean isShow = this.controlLayout.getVisibility() == View.VISIBLE;
            if (!isShow) {
                controlLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.e("shao", "----------onConfigurationChanged-----------: ");
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size is re-read because width and height may have swapped, then the surface is
        // resized with the same center-crop rule.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        Rect rect = RectUtils.computeCenterCropRect(videoWidth, videoHeight, screenWidth, screenHeight);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(rect.width(), rect.height());
        vp.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(vp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (player != null) {
            // Open needs the surface, which is why it happens here and not in onCreate.
            if (player.open(holder.getSurface(), videoPath)) {
                if (player.getMediaInfo() != null) {
                    videoHeight = player.height;
                    videoWidth = player.width;
                    player.start();
                    // Converts microseconds to whole seconds, e.g. 90,500,000 becomes 90.
                    durationSeconds = player.durationUs / 1000 / 1000;
                    seekBar.setMax(100);
                    durationText.setText(formatTime(durationSeconds));
                } else {
                    // Without media info the player is dropped, leaving the play button inert and
                    // the default size in use.
                    player = null;
                }
            } else {
                player = null;
            }
        }
        // Runs whether or not opening succeeded, sizing the surface to the crop rectangle and
        // centering it in its frame.
        Rect rect = RectUtils.computeCenterCropRect(videoWidth, videoHeight, screenWidth, screenHeight);
        FrameLayout.LayoutParams vp = new FrameLayout.LayoutParams(rect.width(), rect.height());
        vp.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(vp);
        // The bar starts in the paused state, matching playing = false, so the first tap calls
        // play.
        playButton.setImageResource(R.drawable.ic_play_video);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.e("PlayerVideoActivity", "-------------surfaceDestroyed ------");
        // The player is tied to this surface, so it cannot outlive it.
        if (player != null) {
            player.release();
            player = null;
        }
    }

}
