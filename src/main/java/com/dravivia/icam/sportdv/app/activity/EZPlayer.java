/*
 * Plays one downloaded video full screen through EZMoviePlayer onto a SurfaceView, with a control
 * overlay that touches toggle and a timer hides. The path comes from the
 * "download_video_play_path" extra. onCreate gets the surface holder, builds the player with
 * initPlayer and starts it. The player's listener sends progress (message 110) and duration
 * (message 111) to uiHandler and posts the video size to adjustVideoSize. HideTimer, a background
 * thread, asks HideHandler to hide the controls after five seconds without a touch. The player
 * stops in onDestroy, and reaching the end of playback finishes the activity.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.fuction.NoTouchSeekBar;

import java.lang.ref.WeakReference;

public class EZPlayer extends Activity implements SurfaceHolder.Callback {
    private ImageButton backButton;
    private NoTouchSeekBar progressBar;
    private RelativeLayout controlLayout;
    private RelativeLayout bottomLayout;
    private ImageView playButton;
    private TextView titleText;
    private TextView timeText;
    private TextView durationText;
    private SurfaceView surfaceView;
    private String moviePath;
    /**
     * Drives the play button: set true after a pause click and false after a resume.
     */
    private boolean paused;
    private HideTimer hideTimer;
    /**
     * 0 while playing and 1 after pausePlayback; only the pause and resume helpers set it.
     */
    int playState = 0;
    EZMoviePlayer moviePlayer;
    SurfaceHolder surfaceHolder;
    private HideHandler hideHandler;
    private int defaultWidth = 1920;
    private int defaultHeight = 1080;
    private int screenWidth;
    private int screenHeight;
    /**
     * Last size reported by the player. It stays 0 until onCheckoutInfo reports a size, which
     * makes adjustVideoSize return early.
     */
    private int videoWidth;
    private int videoHeight;
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        moviePlayer.setSurface(holder.getSurface());
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(layoutParams);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Created with the activity, so it runs on the main thread; player callbacks pass through it
     * before touching views.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if(what == 110) {
                // The position is multiplied by 100 and truncated; for example 0.427 gives
                // progress 42.
                int currentProgress = new Float((new Float((Float)msg.obj).floatValue()) * 100).intValue();
                progressBar.setProgress(currentProgress);
            }else if (what == 111){
                Log.e("shao","------------------obj: "+msg.obj);
                Float duration = new Float(new Float((Float) msg.obj));
                Log.e("shao","------------------Duration: "+duration/1000/1000);
                // The reported duration is divided by a million before being formatted as seconds:
                // 125,700,000 becomes 125.7 s, shown as 02:05.
                durationText.setText(formatTime(duration / 1000 / 1000));
            }
        }
    };
    private void pausePlayback() {
        this.moviePlayer.pause();
        playState = 1;
    }

    /**
     * Turns seconds into MM:SS from whole minutes and whole remaining seconds. Zero or less gives
     * 00:00, and an hour or more gives null. Example: 125.7 s is 2.095 minutes, giving "02", and
     * 5.7 remaining seconds, giving "05", so the result is "02:05".
     */
    public static String formatTime(float time) {
        String hh = null;
        String ss = null;
        if (time <= 0)
            return "00:00";
        else {
            float minutes = time / 60;
            if (minutes < 60) {
                hh = twoDigits(minutes);
                if (hh != null && hh.equals("60"))
                    hh = "00";

                ss = twoDigits(time % 60);
                if (ss != null && ss.equals("60"))
                    ss = "00";
            } else {
                return null;
            }
        }
        return hh + ":" + ss;
    }
    /**
     * Needs surfaceHolder to be set already, because it registers this activity as the holder
     * callback. It only configures the player and its listener; onCreate calls play separately.
     */
    private void initPlayer(String moviePath) {
        moviePlayer = new EZMoviePlayer();
        moviePlayer.setSoftCoder(false);
        moviePlayer.setMovie(moviePath);
        surfaceHolder.addCallback(this);
        moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onCheckoutInfo(final int width, final int height, float duration) {
                Log.v("EZPlayer", "width:" + width + " height:" + height + " duration:" + duration);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustVideoSize(width,height);
                    }
                });
                Message message = new Message();
                message.obj = duration;
                message.what = 111;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onComplete() {
                // Reaching the end closes the player screen; onDestroy then stops the player.
                finish();
            }

            @Override
            public void onError(int errno, String message) {
                Log.v("EZPlayer", "errno (" + errno + ") " + message);
            }

            @Override
            public void onPerpare() {
                Log.v("EZPlayer", "on perpare ");
            }

            @Override
            public void onPlaying(float currentPosition) {
                // Each position update becomes message 110 for the progress bar.
                Message message = new Message();
                message.what = 110;
                message.obj = currentPosition;
                uiHandler.sendMessage(message);
            }

            @Override
            public void onStart() {
                Log.v("EZPlayer", "onStart ");
            }

            @Override
            public void onStop() {
                Log.v("EZPlayer", "onStop-EZMoviePlayerListener");
            }
        });
    }

    /**
     * Holds the activity through a weak reference, so queued hide messages don't keep it alive; a
     * message that arrives after the activity is collected does nothing.
     */
    private static class HideHandler extends Handler {
        private WeakReference<EZPlayer> playerRef;
        private final int what = 1;

        public HideHandler(EZPlayer player) {
            this.playerRef = new WeakReference<EZPlayer>(player);
        }

        public void requestHide() {
            // Queues message 1, which handleMessage turns into a hideControls call.
            this.obtainMessage(1).sendToTarget();
        }

        @Override
        public void handleMessage(Message message) {
            EZPlayer player = playerRef.get();
            if (player != null) {
                int what = message.what;
                if (what == 1) {
                    player.hideControls();
                }
            }

            super.handleMessage(message);
        }
    }

    /**
     * Hides both control bars, but only when the top bar is visible; the bottom bar follows the
     * top bar's state.
     */
    private void hideControls() {
        Log.d("EZPlayer", "receive hide message.");
        if (this.controlLayout.getVisibility() == View.VISIBLE) {
            Log.d("EZPlayer", "control button is visible, so hide it.");
            this.controlLayout.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
        }
    }
    private void resumePlayback() {
        this.moviePlayer.resume();
        playState = 0;
    }
    private void stopPlayer() {
        if (this.moviePlayer != null) {
            this.moviePlayer.stop();
        }
    }
    /**
     * Daemon thread that polls once a second and asks for a hide after timeoutMillis with no
     * touch. It ends once the activity is destroyed.
     */
    private class HideTimer extends Thread {
        private long lastActivity;
        private final long timeoutMillis;

        public HideTimer(int timeoutSeconds) {
            // Seconds are converted with an int multiplication, so 5 gives 5000 ms.
            this.timeoutMillis = timeoutSeconds * 1000;
            this.setDaemon(true);
        }

        public synchronized void resetTimer() {
            this.lastActivity = System.currentTimeMillis();
        }

        @Override
        public void run() {
            this.lastActivity = System.currentTimeMillis();

            // After firing, lastActivity is reset, so while untouched a hide request repeats every
            // timeout. With one-second polling, a hide lands five to six seconds after the last
            // touch.
            while (!EZPlayer.this.isDestroyed()) {
                if (this.lastActivity + this.timeoutMillis < System.currentTimeMillis()) {
                    EZPlayer.this.hideHandler.requestHide();
                    this.lastActivity = System.currentTimeMillis();
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Fits the video inside the window while keeping its aspect ratio. Example: a portrait window
     * of 1080x1920 and a video of 1920x1080 give a video ratio of 1.78, above the window's 0.5625,
     * so the width stays 1080 and the height becomes 1080/1.78, about 607.
     */
    private void adjustVideoSize(int vwidth, int vheight) {
        this.videoWidth = vwidth;
        this.videoHeight = vheight;
        // Skips the fit while the video size is unknown or zero.
        if (this.videoWidth * this.videoHeight <= 1) {
            return;
        }

        int holderWidth = 0;
        int holderHeight = 0;
        float aspectRatio = 0.0f;

        holderWidth = this.getWindow().getDecorView().getWidth();
        holderHeight = this.getWindow().getDecorView().getHeight();
        boolean isPortraitScreen = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT);
        // If the decor view's dimensions disagree with the configured orientation, width and
        // height are swapped so the fit uses the shape of that orientation.
        if ((holderWidth > holderHeight && isPortraitScreen)
                || (holderWidth < holderHeight && !isPortraitScreen)) {
            int temp = holderWidth;
            holderWidth = holderHeight;
            holderHeight = temp;
        }

        aspectRatio = (float) this.videoWidth / (float) this.videoHeight;
        float screenAspectRatio = (float) holderWidth / (float) holderHeight;
        if (screenAspectRatio < aspectRatio) {
            int tempHolderHeight = (int) ((float) holderWidth / aspectRatio);
            holderHeight = tempHolderHeight;
        } else {
            int tempHolderWidth = (int) ((float) holderHeight * aspectRatio);
            holderWidth = tempHolderWidth;
        }
        if (this.surfaceHolder != null) {
            // The surface buffer stays at the video's own size; only the view's layout size is
            // scaled.
            this.surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        layoutParams.width = holderWidth;
        layoutParams.height = holderHeight;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.invalidate();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits using the stored video size; before any size is known this returns early.
        adjustVideoSize(this.videoWidth, this.videoHeight);
    }
    private void startHideTimer() {
        this.hideTimer = new HideTimer(5);
        this.hideTimer.start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Keeps the screen on, goes full screen and hides the navigation bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(layoutParams);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        this.setContentView(R.layout.activity_mo_play);

        surfaceView= (SurfaceView) this.findViewById(R.id.surfaceView);
        Intent intent=getIntent();
        GlobalApp.getInstance();
        moviePath = intent.getStringExtra("download_video_play_path");
        hideHandler = new HideHandler(this);
        // The holder must be fetched before initPlayer, which adds the callback to it.
        surfaceHolder=surfaceView.getHolder();
        initPlayer(moviePath);
        moviePlayer.play();
        controlLayout = findViewById(R.id.rl_control);
        bottomLayout = findViewById(R.id.rl_bottom);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = findViewById(R.id.pb_progress);
        playButton = findViewById(R.id.iv_bottombtn_play);
        playButton.setImageResource(R.drawable.ck_btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between resume and pause, swapping the icon and the paused flag along
                // with it.
                if (paused) {
                    playButton.setImageResource(R.drawable.ck_btn_play);
                    resumePlayback();
                    paused = false;
                }else {
                    playButton.setImageResource(R.drawable.ck_btn_pause);
                    pausePlayback();
                    paused = true;
                }
            }
        });
        timeText = this.findViewById(R.id.tv_time);
        timeText.setVisibility(View.INVISIBLE);
        durationText = this.findViewById(R.id.tv_duration);
        titleText = this.findViewById(R.id.tv_title);
        titleText.setText(moviePath);
        progressBar.setProgress(0);
        startHideTimer();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player once the activity is torn down; the HideTimer thread sees isDestroyed
        // and exits on its next poll.
        this.stopPlayer();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each press restarts the hide countdown and toggles both control bars; the event is still
        // passed on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.hideTimer.resetTimer();
            boolean controlButtonVisible = this.controlLayout.getVisibility() == View.VISIBLE;
            if (!controlButtonVisible) {
                this.controlLayout.setVisibility(View.VISIBLE);
                this.bottomLayout.setVisibility(View.VISIBLE);
            }else {
                this.controlLayout.setVisibility(View.GONE);
                this.bottomLayout.setVisibility(View.GONE);
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * Truncates toward zero and pads values from 0 up to 10 with a leading zero: 5.7 gives "05"
     * and 42.9 gives "42". Negative values and values of 10 or more are not padded.
     */
    public static String twoDigits(float pageid) {
        if (pageid >= 0 && pageid < 10)
            return "0" + Integer.toString((int) pageid);
        else
            return "" + Integer.toString((int) pageid);
    }
}
