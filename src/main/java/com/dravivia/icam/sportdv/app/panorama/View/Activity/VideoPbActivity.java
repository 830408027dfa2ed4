/*
 * Plays back a single video and leaves every playback decision to VideoPbPresenter. The activity
 * forwards button taps, seek-bar events, taps on the frame view and progress reports from the
 * MPreview to the presenter. The presenter drives the screen back through the VideoPbView setters
 * below, which set the seek bar, time labels, buffering spinner, control bars and rendered frames.
 * Leaving through either the on-screen back button or the hardware back key runs the same l() then
 * h() sequence before finish(). onResume, onStop and onDestroy each forward a single lifecycle
 * call to the presenter.
 */
package com.dravivia.icam.sportdv.app.panorama.View.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.MPreview;
import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ProgressWheel;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.VideoPbView;
import com.dravivia.icam.sportdv.app.panorama.listener.ProgressListener;
import com.dravivia.icam.sportdv.app.panorama.model.PlaybackFrame;
import com.dravivia.icam.sportdv.app.panorama.presenter.VideoPbPresenter;

public class VideoPbActivity extends AppCompatActivity implements VideoPbView {

    private static final String TAG = VideoPbActivity.class.getSimpleName();
    private TextView timeLapsedView;
    private TextView durationView;
    private SeekBar progressBar;
    private ImageButton playButton;
    private ImageButton backButton;
    private ImageButton stopButton;

    private LinearLayout topLayout;
    private RelativeLayout bottomLayout;

    private TextView videoNameView;

    private MPreview previewView;
    private ProgressWheel spinnerView;
    private ImageButton deleteButton;
    private ImageButton downloadButton;

    private VideoPbPresenter presenter;

    private boolean controlsShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pano360_activity_video_pb);

        timeLapsedView = (TextView) findViewById(R.id.video_pb_time_lapsed);
        durationView = (TextView) findViewById(R.id.video_pb_time_duration);
        progressBar = (SeekBar) findViewById(R.id.video_pb_seekBar);
        playButton = (ImageButton) findViewById(R.id.video_pb_play_btn);
        backButton = (ImageButton) findViewById(R.id.video_pb_back);
        stopButton = (ImageButton) findViewById(R.id.video_pb_stop_btn);

        topLayout = (LinearLayout) findViewById(R.id.video_pb_top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.video_pb_bottom_layout);

        previewView = (MPreview) findViewById(R.id.video_pb_view);

        videoNameView = (TextView) findViewById(R.id.video_pb_video_name);
        spinnerView = (ProgressWheel) findViewById(R.id.video_pb_spinner);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        downloadButton = (ImageButton) findViewById(R.id.download);


        presenter = new VideoPbPresenter(this);
        // The presenter is registered as the view's owner before any listener is attached, because
        // every listener below calls into it.
        presenter.a(this);

        //allow screen to lighten when playing video
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides the status bar so the video can use the whole screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        previewView.a(new ProgressListener() {
            @Override
            public void a(double percent) {
                // update UI
                presenter.a(percent);
            }
        });

        previewView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes whether the top bar is visible right now, which lets the presenter flip
                // both bars through a(int) and b(int).
                presenter.a(topLayout.getVisibility() == View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls l() and then h() before finishing, the same order the hardware back key
                // uses in onKeyDown.
                presenter.l();
                presenter.h();
                VideoPbActivity.this.finish();
            }
        });

        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.i();
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                presenter.l();
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.m();
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.n();
            }
        });
        progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards every change, including the ones caused by the presenter's own
                // setProgress through c(int), because fromUser is not checked here.
                presenter.a(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag is bracketed by k() at touch start and j() at release, with progress
                // updates forwarded in between.
                presenter.k();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                presenter.j();
            }
        });
    }

    @Override
    public void g(int precent) {
        // Shows the buffering percentage as plain text. For example, 42 shows "42%".
        String info = precent + "%";
        spinnerView.setText(info);
    }

    @Override
    public void f(int resId) {
        playButton.setImageResource(resId);
    }

    @Override
    public void c(int currentDuration) {
        // Progress and the max set in d(int) must use the same unit. With a max of 120 and
        // progress of 30, the thumb sits a quarter of the way along.
        progressBar.setProgress(currentDuration);
    }

    @Override
    public int a() {
        return progressBar.getProgress();
    }

    @Override
    public void d(int totalDuration) {
        progressBar.setMax(totalDuration);
    }

    @Override
    public void e(int bufferProgress) {
        // The secondary progress uses the same scale as the max set in d(int).
        progressBar.setSecondaryProgress(bufferProgress);
    }

    @Override
    public void a(String currentTime) {
        timeLapsedView.setText(currentTime);
    }

    @Override
    public void b(String totalTime) {
        durationView.setText(totalTime);
    }

    @Override
    public void c(String videoName) {
        videoNameView.setText(videoName);
    }

    @Override
    public void a(boolean showBuffering) {
        // Showing the spinner resets its text to "0%" before b() is called, so no stale percentage
        // from an earlier buffer is shown. Hiding calls a() before the view is set to GONE.
        if (showBuffering) {
            spinnerView.setVisibility(View.VISIBLE);
            spinnerView.setText("0%");
            spinnerView.b();
        } else {
            spinnerView.a();
            spinnerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void a(int visibility) {
        topLayout.setVisibility(visibility);
    }

    @Override
    public void b(int visibility) {
        bottomLayout.setVisibility(visibility);
    }

    @Override
    public void b() {
        // Clears or redraws the preview through MPreview.a() with no frame argument, unlike
        // a(PlaybackFrame, int).
        previewView.a();
    }

    @Override
    public void a(PlaybackFrame frame, int width) {
        previewView.a(frame, width);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.e();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                break;
            case KeyEvent.KEYCODE_BACK:
                //back button of phone equals click event.
                Log.d("AppStart", "back");
                presenter.l();
                presenter.h();
                this.finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.d();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.c();
    }
}
