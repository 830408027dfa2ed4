/*
 * An Android activity that plays video on a SurfaceView and serves as the passive view for
 * VideoPlaybackPresenter. onCreate finds the widgets, creates the presenter and binds itself to
 * it, then routes every click, seek-bar change, surface callback and touch gesture into presenter
 * methods. The presenter drives the screen back through the PlaybackView setters below. Lifecycle
 * events are forwarded too: onResume starts the presenter, onStop stops it, and onDestroy releases
 * it. The time label is rebuilt from two cached strings, so either half can change on its own.
 */
package com.lannotix.panorama.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.ExtendComponent.ProgressWheel;

import views.PlaybackView;

import app.logging.FileLogger;

import video.playback.VideoPlaybackPresenter;

public class PanoramaVideoPbActivity extends AppCompatActivity implements PlaybackView {
    private String tag = PanoramaVideoPbActivity.class.getSimpleName();
    private TextView titleText;
    private TextView timeText;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton backButton;
    private ImageButton closeButton;
    private LinearLayout controlBar;
    private RelativeLayout topBar;
    private SurfaceView surfaceView;
    private TextView statusText;
    private ProgressWheel loadingWheel;
    private ImageButton switchModeButton;
    private ImageButton resetViewButton;
    private VideoPlaybackPresenter presenter;
    /**
     * Both halves of the time label are kept so either setter can rebuild the whole
     * "current/total" string; before any update the label would read "00:00/00:00".
     */
    private String currentTimeText = "00:00";
    private String totalTimeText = "00:00";

    @Override
    public void showLoadingCircle(boolean isShow) {
        if (isShow) {
            FileLogger.logDebug(tag, "showLoadingCircle");
            loadingWheel.setVisibility(View.VISIBLE);
            loadingWheel.setText("0%");
            loadingWheel.startSpinning();
        } else {
            loadingWheel.stopSpinning();
            loadingWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStatusText(String str) {
        statusText.setText(str);
    }

    @Override
    public void setMaxProgress(int yxFileSize) {
        seekBar.setMax(yxFileSize);
    }

    @Override
    public void setSeekBarSecondaryProgress(int bufferedPosition) {
        seekBar.setSecondaryProgress(bufferedPosition);
    }

    @Override
    public void setTitleText(String text) {
        titleText.setText(text);
    }

    @Override
    public void setTimeText(String text) {
        // Writes the label directly and bypasses the cached pair, so the next setCurrentTimeText
        // or setTotalTimeText call replaces this text.
        timeText.setText(text);
    }

    @Override
    public void setControlBarVisibility(int visible) {
        controlBar.setVisibility(visible);
    }

    @Override
    public void setTopBarVisibility(int visible) {
        topBar.setVisibility(visible);
    }

    @Override
    public void setSeekBarProgress(int i) {
        seekBar.setProgress(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbc_video_playback);
        titleText = (TextView) findViewById(R.id.title);
        timeText = (TextView) findViewById(R.id.time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        playButton = (ImageButton) findViewById(R.id.play);
        backButton = (ImageButton) findViewById(R.id.back);
        closeButton = (ImageButton) findViewById(R.id.close);
        controlBar = (LinearLayout) findViewById(R.id.controlPaneLayout);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        surfaceView = findViewById(R.id.surfaceView);
        statusText = (TextView) findViewById(R.id.status);
        loadingWheel = (ProgressWheel) findViewById(R.id.loading);
        switchModeButton = (ImageButton) findViewById(R.id.btn_switch_mode);
        resetViewButton = (ImageButton) findViewById(R.id.btn_reset_view);
        // The presenter gets this activity both as its constructor argument and through bindView.
        // The listeners attached below dereference the field, so it must be set before any of them
        // can fire.
        presenter = new VideoPlaybackPresenter(this);
        presenter.bindView(this);
        // Keeps the display awake for as long as this window is showing, so the screen does not
        // time out during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // hide screen face and task bars
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.stopPlayback();
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.togglePlayback();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.stopPlayback();
            }
        });
        switchModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDeleteRequested();
            }
        });
        resetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onDownloadRequested();
            }
        });

        // onProgressChanged forwards every change and ignores fromUser. SeekBar also fires it for
        // setProgress calls, so positions the presenter pushes through updateCurrentPosition come
        // back to onSeekProgressChanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.onSeekProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                presenter.onProgressDragStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.onProgressDragStop();
            }
        });


        // 3D视频预览
        // 重写surfaceview的回调函数
        //SurfaceView显示窗口的大小变化时被调用（竖屏到横屏切换，也会被调用）
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 启动播放
                presenter.togglePlayback();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Gives the presenter the new surface size in pixels each time the surface is
                // resized.
                presenter.setStreamResolution(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                presenter.seekTo(1);
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Masking strips the pointer-index bits, so multi-touch events still match their
                // cases. For example, a second finger going down reports 0x0105, which masks to 5,
                // ACTION_POINTER_DOWN. Returning true consumes the event, which keeps later MOVE
                // and UP events coming to this listener. ACTION_CANCEL and other actions fall
                // through with no presenter call.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        presenter.onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        presenter.onPointerDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        presenter.onTouchMove(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        presenter.onTouchEnd();
                        break;
                    case MotionEvent.ACTION_UP:
                        presenter.onTouchCancel();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the presenter is then told to drop remote keys and release
        // itself.
        super.onDestroy();
        presenter.disableRemoteKeys();
        presenter.destroy();
        presenter.seekTo(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled fully here: the presenter is told to seek and drop remote keys, then the
        // activity finishes. Returning true stops the default back handling from running as well.
        // A Home key event is only logged and consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("AppStart", "back");
                presenter.seekTo(1);
                presenter.disableRemoteKeys();
                finish();
                return true;
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start runs on every resume and stop on every onStop, so the presenter may be started and
        // stopped many times during one activity instance.
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }

    /**
     * These PlaybackView callbacks have empty bodies, so presenter calls to them leave the screen
     * unchanged.
     */
    @Override
    public void onZoomChanged(float zoomFactor) {

    }

    @Override
    public void onVolumeChanged(int volResId) {

    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    public void onSurfaceStateChanged(int state) {

    }

    @Override
    public void setPlayButtonImage(int resId) {
        playButton.setImageResource(resId);
    }

    @Override
    public int getProgress() {
        // Returns the same value as getSeekBarProgress; both read the bar's current position.
        return seekBar.getProgress();
    }

    @Override
    public void setLoadingPercent(int percent) {
        // For example, 42 becomes "42%" on the wheel.
        String loadingText = percent + "%";
        loadingWheel.setText(loadingText);
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void onPlaybackStateChanged(boolean stopped) {

    }

    @Override
    public void setFileName(String name) {
        titleText.setText(name);
    }

    @Override
    public void setPanoramaTypeVisibility(int visibility) {

    }

    @Override
    public void setSeekBarEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    @Override
    public int getSeekBarProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setCurrentTimeText(String text) {
        currentTimeText = text;
        // For example, with a cached total of "03:20", passing "01:05" shows "01:05/03:20".
        timeText.setText(currentTimeText + "/" + totalTimeText);
    }

    @Override
    public void setTotalTimeText(String text) {
        totalTimeText = text;
        timeText.setText(currentTimeText + "/" + totalTimeText);
    }

    @Override
    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        // Acts on the same control bar as setControlBarVisibility.
        controlBar.setVisibility(visibility);
    }

    @Override
    public void setZoomRate(float zoomRate) {

    }

    @Override
    public void setAudioButtonChecked(boolean checked) {

    }

    @Override
    public void updateCurrentPosition(int position) {
        // Setting progress here also triggers onProgressChanged, so the presenter receives this
        // position again through onSeekProgressChanged.
        seekBar.setProgress(position);
    }
}
