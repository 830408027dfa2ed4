/*
 * Plays a camera recording over RTSP and lets the user download it over HTTP or ask for its
 * deletion by broadcast. onCreate reads the file paths and size from the Intent and builds the
 * stream and download URLs; initViews then opens an EZMoviePlayer and starts it after a short
 * delay. The player's start callback drives a once-per-second handler tick that advances the
 * on-screen clock until the clip's length is reached, which re-enables download and delete.
 * DownloadUtil callbacks resume a failed download from the bytes gathered so far, and the exiting
 * and stopped flags halt delayed work once the screen closes or goes to the background.
 */
package com.dravivia.icam.sportdv.app.ambaNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.dravivia.icam.sportdv.app.utils.DownloadUtil;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import app.camera.AmbaSession;

import java.io.File;

/**
 * Listens to its own surface holder, its buttons and its downloader, so the surface, click and
 * download callbacks below all share this activity's fields.
 */
public class AmbaWeiShiPlaybackHttpActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, DownloadUtil.OnDownloadListener {
    private final String logTag = "WeiShiPlayback_log";
    /**
     * Path of the file on the camera as passed in the Intent; the stream path is derived from it
     * by swapping its file suffix.
     */
    private String cameraFilePath;
    /**
     * Local file the download writes to; it is also the path saved as an unfinished download and
     * deleted when a download ends short.
     */
    private String localFilePath;
    private String remoteFilePath;
    /**
     * Camera-side path used for the HTTP download URL; when it is empty, the download button does
     * nothing.
     */
    private String downloadFilePath;
    private SurfaceView videoView;
    private Dialog progressDialog;
    TextView progressText;
    ProgressBar progressBar;
    ProgressBar downloadProgressBar;
    private RelativeLayout controlPanel;
    ImageButton closeButton;
    private ImageButton playButton;
    ImageButton downloadButton;
    /**
     * The handler is created with the activity on the thread that builds it, so its messages and
     * posted runnables run on that thread. It serves both as the 257 playback tick and as the
     * target for delayed UI steps.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One tick per second of playback. With totalSeconds 30, the twelfth tick gives 12
                // * 100 / 30 = 40 percent.
                case 257:
                    playedSeconds += 1;
                    int positionProgress = playedSeconds * 100 / totalSeconds;
                    progressBar.setProgress(positionProgress);
                    currentTimeView.setText(DateUitls.timeToFormatStrMinAndSec(playedSeconds));
                    // At or past the clip's length, the bar is pinned to 100 and no further tick
                    // is queued. After 600 ms the counter resets and the controls return, so a new
                    // play starts from zero.
                    if (playedSeconds >= totalSeconds) {
                        progressBar.setProgress(100);
                        currentTimeView.setText(DateUitls.timeToFormatStrMinAndSec(playedSeconds));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playedSeconds = 0;
                                downloadButton.setEnabled(true);
                                deleteButton.setEnabled(true);
                                playButton.setVisibility(View.VISIBLE);
                                handler.removeMessages(257);
                            }
                        }, 600);
                    } else {
                        // Re-arms the tick. The chain only starts in the player's onStart and only
                        // ends here or in onDestroy.
                        handler.sendEmptyMessageDelayed(257, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Set by a disconnect broadcast and in onDestroy. While it is true, a failed download is not
     * resumed and its progress dialog is left alone.
     */
    boolean exiting = false;
    /**
     * True between onStop and onStart. The delayed open after a play click checks it so that no
     * player is built for a screen in the background.
     */
    boolean stopped = false;
    private RelativeLayout loadingLayout;
    private TextView currentTimeView;
    private TextView durationView;
    TextView hintView;
    private View touchOverlay;
    ImageButton deleteButton;

    /**
     * Size in bytes from the Intent, 0 when absent. It is the base for every megabyte figure,
     * percentage and completion check.
     */
    private double fileSize;
    /**
     * Position from the Intent, default 1. It is passed back unchanged in the download-complete
     * broadcast.
     */
    int filePosition;
    AmbaDisConnectReceiver disconnectReceiver;
    /**
     * On the disconnect action, marks the screen as exiting, deletes any unfinished download and
     * finishes with the same result code as a normal close.
     */
    public class AmbaDisConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            exiting = true;
            deleteLastPartialFile();
            AmbaWeiShiPlaybackHttpActivity.this.setResult(AmbaSession.defaultPort);
            finish();
        }
    }
    private int videoWidth;
    private int videoHeight;
    private SurfaceHolder surfaceHolder;
    EZMoviePlayer player;
    /**
     * Reset in startPlayback.
     */
    int playCount = 0;

    /**
     * Builds a fresh player for the given stream path with software decoding and audio off. It
     * only prepares the player; playback begins when startPlayback calls play, and the surface is
     * attached separately in surfaceChanged or in the play-click runnable.
     */
    private void openMovie(String rtspFilePath) {
        player = new EZMoviePlayer();
        player.setSoftCoder(true);
        player.setMovie(rtspFilePath);
        player.disableAudio(true);
        surfaceHolder.addCallback(this);
        player.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onStop() {
                Log.v(logTag, "onStop-EZMoviePlayerListener");
            }

            @Override
            public void onStart() {
                Log.v(logTag, "onStart ");
                // Starts the per-second tick one second after the player reports start. View
                // changes are posted to the handler rather than made in the callback.
                handler.sendEmptyMessageDelayed(257, 1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        // The hint shows only on the first start in this activity, for 1.5 s.
                        if (!hintShown) {
                            hintView.setVisibility(View.VISIBLE);
                            hintShown = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hintView.setVisibility(View.INVISIBLE);
                                }
                            }, 1500);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                Log.v(logTag, "errno (" + code + ") " + msg);
            }

            @Override
            public void onComplete() {
                Log.v(logTag, "onComplete-EZMoviePlayerListener");
            }

            @Override
            public void onCheckoutInfo(final int width, final int height, float duration) {
                Log.v(logTag, "width:" + width + " height:" + height + " duration:" + duration);
                System.out.println(logTag + " width:" + width + " height:" + height + " duration:" + duration);
                // Divides the reported duration by one million and truncates, so 12,500,000 gives
                // 12. A zero result becomes 1 so the tick's percentage never divides by zero after
                // this point.
                totalSeconds = (int) (duration / 1000000f);
                if (totalSeconds == 0)
                    totalSeconds = 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        durationView.setText(DateUitls.timeToFormatStrMinAndSec(totalSeconds));
                        // A zero width falls back to the 576 x 352 default so resizeVideo still
                        // gets a usable size.
                        if (width == 0) {
                            resizeVideo(defaultWidth, defaultHeight);
                        } else {
                            resizeVideo(width, height);
                        }
                    }
                });
            }

            @Override
            public void onPlaying(float percent) {
                Log.v(logTag, "onPlaying " + percent);
            }

            @Override
            public void onPerpare() {
                Log.v(logTag, "on perpare ");
            }
        });
    }

    /**
     * Reads the path that startDownload saved and deletes that file if it exists. An empty saved
     * value means nothing is pending. The saved value itself is left as it is.
     */
    private void deleteLastPartialFile() {
        // 删除上次未下载完成的文件
        String lastPartialFile = PreferencesUtils.getValue(AmbaWeiShiPlaybackHttpActivity.this, "LAST_UP_COMPLETE_DOWNLOAD", "");
        if (!TextUtils.isEmpty(lastPartialFile)) {
            File file = new File(lastPartialFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finishPlayback already sets the result and finishes; super then runs the default back
        // handling as well.
        finishPlayback();
        super.onBackPressed();
    }

    /**
     * Every exit path uses this result code, AmbaSession.defaultPort, so the caller receives the
     * same code whether the screen closed by button, back or delete.
     */
    private void finishPlayback() {
        setResult(AmbaSession.defaultPort);
        finish();
    }

    /**
     * With no player, for example after onStop released it, this only restores the play button and
     * hides the spinner so the user can try again.
     */
    private void startPlayback() {
        if (player == null) {
            playButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        player.play();
        playCount = 0;
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the last stored video size to the new window shape. A stored size of 0 x 0
        // makes resizeVideo return early.
        resizeVideo(videoWidth, videoHeight);
    }

    int totalSeconds;
    int playedSeconds;
    Dialog downloadDialog;

    /**
     * Fallback video size for when the player reports a width of 0.
     */
    int defaultWidth = 576;
    int defaultHeight = 352;

    /**
     * Fits the view inside the window at the video's aspect ratio. The sizes are stored first, so
     * onConfigurationChanged can reuse them even when this call returns early.
     */
    private void resizeVideo(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // Skips 0 x 0 and similar sizes, which would make the ratio zero, infinite or undefined.
        if (videoWidth * videoHeight <= 1)
            return;
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor view can still hold the old orientation's size, so the sides are swapped to
        // match the current configuration.
        if ((windowWidth > windowHeight && isPortrait) || (windowWidth < windowHeight && !isPortrait)) {
            int t = windowHeight;
            windowHeight = windowWidth;
            windowWidth = t;
        }
        float windowRatio = windowWidth / (float) windowHeight;
        float videoRatio = this.videoWidth / (float) this.videoHeight;
        // Letterboxing: for a 1920 x 1080 window (ratio 1.778) and a 576 x 352 video (ratio
        // 1.636), the window is the wider of the two, so width becomes 1080 * 1.636, about 1767,
        // giving 1767 x 1080.
        if (windowRatio < videoRatio) {
            windowHeight = (int) (windowWidth / videoRatio);
        } else {
            windowWidth = (int) (windowHeight * videoRatio);
        }
        if (surfaceHolder != null) {
            // The surface buffer keeps the video's own size, and the view's layout size scales it
            // on screen.
            surfaceHolder.setFixedSize(this.videoWidth, this.videoHeight);
        }
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = windowWidth;
        params.height = windowHeight;
        videoView.setLayoutParams(params);
        videoView.invalidate();
    }

    DownloadUtil downloader;
    /**
     * Built once in onCreate from the HTTP host and the download path.
     */
    String downloadUrl = "";

    /**
     * Starts a download from byte 0. It shows a modal progress dialog and records the local path
     * as unfinished before any bytes arrive, so a crash or disconnect leaves a marker for
     * deleteLastPartialFile.
     */
    private void startDownload() {
        downloadedBytes = 0;
        // 实例化进度框
        progressDialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog_ambalda_view, null);
        progressDialog.setContentView(view);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.donut_progress);
        progressText = (TextView) view.findViewById(R.id.donut_hint_text);
        // Every key, back included, is consumed, so the dialog cannot be dismissed by keys; only
        // the download callbacks dismiss it.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        break;
                    case KeyEvent.KEYCODE_HOME:
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        break;
                    default:
                        return true;
                }
                return true;
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The offset passed here is 0; onDownloadFailed calls downloadNew again with the bytes
        // gathered so far.
        downloader = new DownloadUtil(new File(localFilePath));
        downloader.downloadNew(downloadUrl, localFilePath, AmbaWeiShiPlaybackHttpActivity.this, downloadFilePath, downloadedBytes);

        // 记录这次正在下载、尚未完成的本地文件路径
        PreferencesUtils.saveValue(this, "LAST_UP_COMPLETE_DOWNLOAD", localFilePath);
    }

    Dialog deleteConfirmDialog;

    /**
     * Download needs a non-empty camera path. Close finishes; delete asks for confirmation. Play
     * rebuilds the player from scratch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download:
                if (!TextUtils.isEmpty(downloadFilePath)) {
                    showDownloadDialog();
                }
                break;
            case R.id.close:
                finishPlayback();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.play:
                // Download and delete stay disabled until the tick reaches the clip's end and its
                // runnable enables them again.
                deleteButton.setEnabled(false);
                downloadButton.setEnabled(false);
                playButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // The old player is stopped and released before a new one is made, so two players
                // never hold the surface at once.
                stopPlayer();
                if (player != null) {
                    player.finalize();
                    player = null;
                }
                surfaceHolder.addCallback(this);
                // Shows the current counter, which is 0 once the end-of-clip runnable has run.
                currentTimeView.setText(DateUitls.timeToFormatStrMinAndSec(playedSeconds));
                progressBar.setProgress(0);
                // Opens the new stream after 1.5 s and hands it the surface saved from
                // surfaceChanged. Nothing is attached while the player is stopped or stopping.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped)
                            return;
                        openMovie("rtsp://" + System.getProperty("amba.camera.host", "192.168.42.1") + remoteFilePath);
                        if (player == null)
                            return;
                        if (EZMoviePlayer.EZMoviePlayerState.Stopped != player.getState()
                                && EZMoviePlayer.EZMoviePlayerState.WillStop != player.getState()) {
                            player.setSurface(surface);
                        }
                    }
                }, 1500);
                // Playback starts 500 ms after the open, so by then the player exists and has its
                // surface. If onStop released it meanwhile, startPlayback only restores the play
                // button.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback();
                    }
                }, 2000);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while either dialog is showing, so at most one of the two is open.
     */
    public void showDeleteDialog() {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;
        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing())
            return;
        deleteConfirmDialog = new Dialog(this, R.style.dialog_style);
        deleteConfirmDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.single_choice_menu_dialog_ambalda_view, null);
        deleteConfirmDialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.one_hint)).setText(R.string.whether_delete_file);
        TextView conformButton = (TextView) layout.findViewById(R.id.confirm);
        conformButton.setText(R.string.dialog_yes);
        conformButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete itself is requested by broadcast with an action owned by
                // AmbaHistoryMediaForWeiShiHttpActivity; this screen only closes itself 300 ms
                // later.
                Intent intent = new Intent();
                intent.setAction(AmbaHistoryMediaForWeiShiHttpActivity.actionDeleteChooseFile);
                sendBroadcast(intent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteConfirmDialog.dismiss();
                        Toast.makeText(AmbaWeiShiPlaybackHttpActivity.this, R.string.file_deleted, Toast.LENGTH_LONG).show();
                        finishPlayback();
                    }
                }, 300);
            }
        });
        TextView cancelButton = (TextView) layout.findViewById(R.id.cancel);
        cancelButton.setText(R.string.dialog_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmDialog.dismiss();
            }
        });
        deleteConfirmDialog.show();
    }

    /**
     * Asks before downloading. The time estimate assumes 2 MB per second: 52,428,800 bytes shows
     * 50M and 25 seconds.
     */
    public void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;
        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing())
            return;
        downloadDialog = new Dialog(this, R.style.dialog_style);
        downloadDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.download_dialog_layout, null);
        TextView message = (TextView) layout.findViewById(R.id.file_size);
        // Whole megabytes, truncated, so anything under 1 MB shows as 0M and 0 seconds.
        int sizeInMb = fileSize == 0 ? 0 : (int) (fileSize / 1024 / 1024);
        message.setText(getResources().getString(R.string.file_size) + " " + sizeInMb + "M\n"
                + getResources().getString(R.string.need_time) + " " + (sizeInMb / 2) + getResources().getString(R.string.seconds));
        downloadDialog.setContentView(layout);
        layout.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed after startDownload has already shown the progress
                // dialog.
                startDownload();
                downloadDialog.dismiss();
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ambalda_playback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the content is laid out under a transparent status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        cameraFilePath = getIntent().getStringExtra("download_camera_file_path");
        localFilePath = getIntent().getStringExtra("download_aa_file_path");
        fileSize = getIntent().getDoubleExtra("download_aa_file_size", 0);
        // Without this extra the position defaults to 1.
        filePosition = getIntent().getIntExtra("download_aa_file_pos", 1);
        downloadFilePath = getIntent().getStringExtra("download_file_path");
        // The stream plays a sibling file on the camera: the same path with "AA.MP4" swapped for
        // "AB.MP4". A path without that text is used unchanged.
        remoteFilePath = cameraFilePath.replace("AA.MP4", "AB.MP4");

        downloadUrl = "http://" + System.getProperty("amba.camera.httpHost", "192.168.42.1") + "/DCIM" + downloadFilePath.replace("C:", "");

        // Builds the views and opens the stream before the disconnect receiver is registered.
        initViews(remoteFilePath);
        disconnectReceiver = new AmbaDisConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disconnect_broadcast_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it.
            registerReceiver(disconnectReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(disconnectReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any download retry and the playback tick, so no callback keeps working for a
        // destroyed screen.
        exiting = true;
        handler.removeMessages(257);
        unregisterReceiver(disconnectReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    /**
     * Stops and releases the player whenever the screen leaves the foreground. Playing again needs
     * a new player, built by the play button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        stopPlayer();
        if (player != null) {
            player.finalize();
            player = null;
        }
    }

    @Override
    public void onDownloadSuccess(String url, long currentLength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreferencesUtils.saveValue(AmbaWeiShiPlaybackHttpActivity.this, "LAST_UP_COMPLETE_DOWNLOAD", "");
                progressDialog.dismiss();
                if ((downloadedBytes + currentLength) >= fileSize) {
                    // 下载完成
                    Intent intent = new Intent();
                    // Completion is announced with the file's position and sent to the media
                    // scanner so the file shows up in media listings.
                    intent.setAction(AmbaHistoryMediaForWeiShiHttpActivity.actionDownloadFile);
                    intent.putExtra(AmbaHistoryMediaForWeiShiHttpActivity.actionDownloadFileExtra, filePosition);
                    sendBroadcast(intent);
                    Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent1.setData(Uri.fromFile(new File(localFilePath)));
                    sendBroadcast(intent1);
                } else {
                    // A short result is treated as a broken download: the local file is deleted
                    // after a toast.
                    Toast.makeText(AmbaWeiShiPlaybackHttpActivity.this, R.string.delete_download_file, Toast.LENGTH_LONG).show();
                    try {
                        File file = new File(localFilePath);
                        if (file.exists())
                            file.delete();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void onDownloadFailed(String url, final long currentLength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed attempt that got some bytes is resumed at once from the running total.
                // For example, 3,000,000 then 2,000,000 failed bytes make the next request start
                // at 5,000,000.
                if (!exiting && currentLength > 0) {
                    downloadedBytes += currentLength;
                    downloader.downloadNew(downloadUrl, localFilePath, AmbaWeiShiPlaybackHttpActivity.this, downloadFilePath, downloadedBytes);
                } else {
                    // An attempt that got no bytes ends the download, as leaving the screen does.
                    if (!exiting) progressDialog.dismiss();
                    // Removes the saved unfinished path if that file still exists.
                    deleteLastPartialFile();
                }
            }
        });
    }

    /**
     * Running count of bytes from failed attempts. It is reset in startDownload and is the offset
     * for the next resumed request.
     */
    long downloadedBytes = 0;

    @Override
    public void onDownloading(final double downloadedSize, String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A size of 0 shows 0% instead of dividing by zero.
                int mProgress = fileSize == 0 ? 0 : (int) (downloadedSize * 100 / fileSize);
                downloadProgressBar.setProgress(mProgress);
                int fileSizeOfMb = (int) (fileSize / 1024 / 1024);
                int needTime = (fileSizeOfMb - (int) (downloadedSize / 1024 / 1024)) / 2;
                String progressMsg = getResources().getString(R.string.donut_hint_downloading) + " " + mProgress + "%\n";
                progressMsg += getResources().getString(R.string.file_size) + " " + fileSizeOfMb + "M\n";
                progressMsg += getResources().getString(R.string.need) + " " + needTime + getResources().getString(R.string.seconds);
                progressText.setText(progressMsg);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    /**
     * The latest surface from surfaceChanged. The play-click runnable also hands it to a new
     * player.
     */
    Surface surface;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder.getSurface();
        if (player == null)
            return;
        if (EZMoviePlayer.EZMoviePlayerState.Stopped != player.getState()
                && EZMoviePlayer.EZMoviePlayerState.WillStop != player.getState()) {
            player.setSurface(surface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Finds and wires the views and opens the stream, then starts playback 500 ms later. Download
     * and delete stay disabled until the first play reaches its end.
     */
    public void initViews(String rtspFilePath) {
        // The surface view is found as a VideoView and used only through its SurfaceView holder.
        videoView = (VideoView) findViewById(R.id.surface_view);
        surfaceHolder = videoView.getHolder();
        progressBar = (ProgressBar) findViewById(R.id.player_progressbar);
        touchOverlay = findViewById(R.id.touch_overlay);
        // Tapping the video toggles the close button and the control panel, each one on its own
        // current visibility.
        touchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButton.getVisibility() == View.VISIBLE) {
                    closeButton.setVisibility(View.GONE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (controlPanel.getVisibility() == View.VISIBLE) {
                    controlPanel.setVisibility(View.GONE);
                } else {
                    controlPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_panel);
        controlPanel = (RelativeLayout) findViewById(R.id.control_panel);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.total_time);
        closeButton = (ImageButton) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        downloadButton = (ImageButton) findViewById(R.id.download);
        downloadButton.setOnClickListener(this);
        downloadButton.setEnabled(false);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setEnabled(false);
        hintView = (TextView) findViewById(R.id.hint_view);
        surfaceHolder.addCallback(this);
        openMovie("rtsp://" + System.getProperty("amba.camera.host", "192.168.42.1") + rtspFilePath);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 500);
    }

    /**
     * Shared by every player built by this activity, so the hint appears once however often play
     * is pressed.
     */
    Boolean hintShown = false;
}
