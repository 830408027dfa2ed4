/*
 * Plays one camera video passed in the "datas" extra through EZMoviePlayer on a SurfaceView. When
 * the surface appears, a file already on disk starts playing. Otherwise a download dialog opens,
 * and a watcher thread waits for AmbaSession to stop downloading before posting 10008, which sends
 * the file request (1285). Message 10001 then starts playback. A one-second timer thread counts
 * remainingSeconds down while playState is 1, updates the time text and progress bar, and finishes
 * the activity at zero. The running, playing, playState and fileReady flags tie these threads and
 * callbacks together.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import app.camera.AmbaSession;
import app.camera.MediaUtils;
import app.camera.ResizableDialog;

import java.io.File;
import java.text.DecimalFormat;

public class AmbaPreviewVideoActivity extends Activity implements SurfaceHolder.Callback,View.OnClickListener{
    private int videoWidth;
    private int videoHeight;
    private SurfaceView surfaceView;
    private ImageButton closeButton;
    private RelativeLayout controlBar;
    private ImageButton playPauseButton;
    private TextView currentTimeText;
    private TextView durationText;
    private ProgressBar progressBar;
    private int remainingSeconds;
    DecimalFormat decimalFormat = new DecimalFormat("#.##");
    double bytesPerMegabyte = 1048576.0d;
    private ResizableDialog downloadDialog;
    private Button cancelButton;
    private TextView downloadText;
    private ProgressBar downloadProgress;
    /**
     * A double, so the percentage in updateDownloadProgress is computed in floating point.
     */
    private double totalSize;
    private SurfaceHolder surfaceHolder;
    /**
     * Stays -1 until prepareMovie reads the file's length.
     */
    private int totalDuration = -1;
    private boolean completed = false;
    private AmbaDownloadInfo downloadInfo;
    /**
     * Set once playback has been set up for a file that exists; this stops surfaceCreated and
     * onCheckoutInfo from starting it a second time.
     */
    private boolean fileReady = false;
    /**
     * Runs on the main thread: 10001 ends the download and starts playback, 10002 reports failure,
     * 10003 carries downloaded bytes, and 10008 comes from the download watcher thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:// 关闭下载对话框
                    dismissDownloadDialog();
                    fileReady = true;
                    // Takes the surface current at the moment the download finishes.
                    surface = surfaceHolder.getSurface();
                    moviePlayer.setSurface(surface);
                    moviePlayer.setMovie(downloadInfo.getFilePath());
                    moviePlayer.play();
                    // Called after play, to read the duration and reset the counters and the
                    // progress bar.
                    prepareMovie(downloadInfo.getFilePath());
                    break;
                case 10002:
                    onDownloadFailed();
                    break;
                case 10003:
                    updateDownloadProgress(msg);
                    break;
                case 10008:
                    downloader.sendFileListRequest(handler, 1285, downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null, downloadInfo.getFilePath(), 0, 0);
                    break;

            }
        }
    };
    AmbaSession downloader;
    boolean playbackStarted = false;
    /**
     * Loop flag of the watcher thread. It is cleared the first time the session reports no
     * download, so 10008 is posted only once.
     */
    private boolean isDownloading = true;
    boolean running = true;
    boolean playing = false;
    /**
     * -1 before playback starts, 1 while playing and 0 while paused. The countdown and the
     * play/pause button both check it.
     */
    int playState = -1;
    /**
     * Polls once per second until onDestroy clears running. A tick happens only while playback
     * runs and is not paused, so a pause freezes the countdown.
     */
    private void startPlaybackTimer() {
        Thread playbackThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (running) {
                    if (remainingSeconds >= 0 && playing && playState == 1) {
                        tickCountdown();
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        playbackThread.start();
    }

    /**
     * The runnable reads remainingSeconds when it runs on the main thread, which can be after the
     * decrement made here on the timer thread.
     */
    private void tickCountdown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("##############mlastDura"+remainingSeconds);
                currentTimeText.setText(MediaUtils.formatDuration(remainingSeconds));
                if (totalDuration != 0) {
                    // 百分比进行更新
                    progressBar.setProgress((totalDuration - remainingSeconds) * 100 / totalDuration);
                }
                // The countdown reaching zero closes the screen. No end-of-movie callback is used
                // for this.
                if (remainingSeconds <= 0) {
                    finish();// 关闭当前页面
                }
            }
        });
        remainingSeconds--;
    }
    EZMoviePlayer moviePlayer;
    Surface surface;
    /**
     * Uses the software decoder. Only onCheckoutInfo acts, and it posts to the main thread,
     * because it resizes views and changes playback flags.
     */
    private void initPlayer(){
        moviePlayer = new EZMoviePlayer();
        moviePlayer.setSoftCoder(true);

        moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onPlaying(float v) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPerpare() {
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onComplete() {


            }

            @Override
            public void onCheckoutInfo(final int width, final int height, float v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustVideoSize(width, height);
                        // Starts playback only once a file is ready and not yet playing. Setting
                        // playing and playState to 1 is what lets the timer begin counting.
                        if(!playing&&fileReady) {
                            moviePlayer.play();
                            playing = true;
                            playState = 1;
                        }
                    }
                });
            }
        });
    }

    int pendingSeek = 0;

    /**
     * Reads the duration and divides it by 1000 into the seconds the counters use, so "95400"
     * gives 95. Any exception, for example a value that is not a number, is caught and leaves the
     * counters unchanged.
     */
    private void prepareMovie(String location) {
        try {
            // 获取新文件的总的时长
            String rawDura = MediaUtils.extractVideoDuration(location);
            long duration = Long.parseLong(rawDura);
            totalDuration = (int) (duration / 1000);
            playPauseButton.setImageResource(R.drawable.btn_play);
            remainingSeconds = totalDuration;// 初始的赋值
            durationText.setText(MediaUtils.formatDuration(totalDuration));// 总的时长赋值
            currentTimeText.setText(MediaUtils.formatDuration(remainingSeconds));// 当前时间
            completed = false;
            running = true;
            progressBar.setProgress(0); // 百分比进行更新
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The downloadDialog == null check keeps a recreated surface from opening a second dialog or a
     * second watcher thread.
     */
    private void startDownloadIfMissing() {
        String location = downloadInfo.getFilePath();
        File videoFile = new File(location);
        if (!videoFile.exists() && downloadDialog == null) {
            totalSize = downloadInfo.getTotalSize();
            fileReady = false;
            showDownloadDialog();
        }
    }

    private void bindViews() {
        surfaceView = (VideoView) this.findViewById(R.id.videoview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Each touch-down toggles the control bar. Returning false leaves the event unconsumed.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controlBar.getVisibility() == View.VISIBLE) {
                        controlBar.setVisibility(View.GONE);
                    } else {
                        controlBar.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        controlBar = (RelativeLayout) findViewById(R.id.controlbar);
        playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
        playPauseButton.setOnClickListener(this);
        currentTimeText = (TextView) findViewById(R.id.tv_currenttime);
        durationText = (TextView) findViewById(R.id.tv_duration);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }
    private void onDownloadFailed() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        Toast.makeText(this, R.string.msg_fail_to_get_thumbnail, Toast.LENGTH_SHORT).show();
        finish();// 下载失败
    }

    /**
     * With downloadSize 5242880 and totalSize 20971520 the bar shows 25. A totalSize of 0 gives
     * Infinity, which the int cast turns into Integer.MAX_VALUE.
     */
    private void updateDownloadProgress(Message msg) {
        Object value = msg.obj;
        if (value != null && downloadProgress != null) {
            long downloadSize = (Long) value;
            int progress = (int) (downloadSize * 100 / totalSize);
            downloadProgress.setProgress(progress);
        }
    }

    private void dismissDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }
    private void releasePlayer(){
        moviePlayer.finalize();
    }

    /**
     * Fits the video inside the window while keeping its aspect ratio. For a 1920x1080 window and
     * a 640x480 video, windowRatio 1.78 exceeds videoRatio 1.33, so the width becomes 1080 * 1.333
     * = 1440, giving 1440x1080.
     */
    private void adjustVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A size of 0 by 0 also returns here, which covers onConfigurationChanged before the
        // player has reported any size.
        if (videoWidth * videoHeight <= 1) {
            return;
        }
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        boolean flag = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT;
        // Swaps the decor view's sides when they disagree with the reported orientation; in
        // portrait, 1920x1080 becomes 1080x1920.
        if (windowWidth > windowHeight && flag || windowWidth < windowHeight && !flag) {
            int temp = windowWidth;
            windowWidth = windowHeight;
            windowHeight = temp;
        }
        float windowRatio = (float) windowWidth / windowHeight;
        float videoRatio = (float) videoWidth / videoHeight;
        // compute the aspect ratio
        if (windowRatio < videoRatio) {
            windowHeight = (int) (windowWidth / videoRatio);
        } else {
            windowWidth = (int) (windowHeight * videoRatio);
        }

        if (surfaceHolder != null) {
            // The surface buffer keeps the video's own size, while the layout parameters below
            // scale the view on screen.
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }

        ViewGroup.LayoutParams layout = surfaceView.getLayoutParams();
        layout.width = windowWidth;
        layout.height = windowHeight;
        surfaceView.setLayoutParams(layout);
        surfaceView.invalidate();
    }

    /**
     * Opens a non-cancelable dialog that shows the file name and download progress. It then starts
     * the thread that waits for AmbaSession to finish downloading.
     */
    private void showDownloadDialog() {
        downloadDialog = new ResizableDialog(this, R.style.BackGroundHintDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_thumbnail, null);
        downloadDialog.setContentView(layout);// 设置对话框视图
        downloadDialog.setDialogSize(0.7, 0.2);
        cancelButton = (Button) layout.findViewById(R.id.btn_cancel);// 取消按钮
        downloadProgress = (ProgressBar) layout.findViewById(R.id.pb_downloadprogress);// 下载进度显示
        downloadText = (TextView) layout.findViewById(R.id.tv_downloadtext);// 下载文件名称
        downloadText.setText(downloadInfo.getFileName());// 文件名称
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消下载
                downloader.sendParamRequest(handler, 1287, downloadInfo.getThumbnailPath().replaceAll("C:", "/tmp/SD0"), null);
                // 需要关闭
                downloadDialog.dismiss();
				finish();
            }
        });
        cancelButton.setVisibility(View.GONE);// 视图不可见
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                //屏蔽返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return true;
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.show();// 对话框显示
        Thread downloaderThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Checks every 200 ms; the first time downloader.downloading is false, it posts
                // 10008 and leaves the loop.
                while (isDownloading) {
                    try {
                        sleep(200);
                        if (!downloader.downloading) {
                            isDownloading = false;
                            handler.sendEmptyMessage(10008);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        downloaderThread.start();// 启动线程
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                finish();//关闭当前页面
                break;
            case R.id.btn_playpause:
                 // While playState is still -1, before playback starts, taps on this button do
                 // nothing.
                 if(playState==1){
                     moviePlayer.pause();
                     playState = 0;
                     playPauseButton.setImageResource(R.drawable.btn_pause);
                 }else if(playState==0){
                     moviePlayer.resume();
                     playState = 1;
                     playPauseButton.setImageResource(R.drawable.btn_play);
                 }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refits using the last size the player reported, before the superclass handles the
        // change.
        adjustVideoSize(videoWidth, videoHeight);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.amba_video_activity);
        downloader = AmbaSession.getInstance();
        Intent intent = getIntent();
        if(intent!=null&&intent.hasExtra("datas")){
            downloadInfo = getIntent().getParcelableExtra("datas");
            // replaceAll takes a regular expression, so the "." matches any character;
            // "CLIP0001AA.MP4" becomes "CLIP0001AB.MP4".
            downloadInfo.setFilePath(downloadInfo.getFilePath().replaceAll("AA.MP4","AB.MP4"));
        }
        // The player is created before bindViews registers the surface callback, because
        // surfaceCreated uses moviePlayer.
        initPlayer();
        bindViews();
        startPlaybackTimer();
    }

    @Override
    protected void onDestroy() {
        // Clearing running ends the timer loop within one sleep of up to a second.
        running = false;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        System.out.println("#####################surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("#####################surfaceCreated");
        String location = downloadInfo.getFilePath();
        File videoFile = new File(location);
        // Plays at once when the file is on disk; otherwise startDownloadIfMissing shows the
        // download dialog. A surface made again on return only takes over the playing movie.
        if (videoFile.exists()) {
            surface = holder.getSurface();
            moviePlayer.setSurface(surface);
            if (!fileReady) {
                fileReady = true;
                moviePlayer.setMovie(location);
                moviePlayer.play();
                prepareMovie(location);
            }
        }
        // Does nothing once the file exists or a dialog has already been created.
        startDownloadIfMissing();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        System.out.println("#####################surfaceDestroyed");
    }
}
