/*
 * Plays a video file, whose path comes from the launching intent, on a GLView that renders it as a
 * 360 sphere or another projection, with stop, play/pause, progress and projection controls.
 * onCreate wires the views, builds the Player, hands its native object pointer to the GLView and
 * starts playback. Player callbacks never touch views directly: they post message codes 10, 11 and
 * 12 to eventHandler, which updates the total time, the progress and elapsed time, or closes the
 * screen. A single-choice dialog swaps the projection, and onDestroy releases the player and view.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sytalia.GL.GLView;
import cn.sytalia.Media.Player;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

import java.util.ArrayList;

public class VRPlayerActivity extends Activity implements View.OnClickListener {

    private GLView glView;

    private Player player;

    private String videoPath = "";

    private ImageView modelButton;

    private AlertDialog modelDialog;

    private TextView stopText;

    private SeekBar progressBar;

    private ImageButton playPauseButton;

    private TextView elapsedText;

    private TextView totalTimeText;

    private int videoHeight = 0, videoWidth = 0;

    /**
     * Holds the MediaFormat duration in microseconds; dividing by 1,000,000 gives seconds, e.g.
     * 90,000,000 becomes 90.
     */
    private float durationUs = 0.0f;

    private int videoRotation = 0;

    private float volume = 0.0f;

    private String mimeType = "", encoding = "";

    /**
     * Starts true because onCreate begins playback at once; it must stay in step with the
     * play/pause icon.
     */
    private boolean playing = true;

    /**
     * Receives the codes posted by the player listener: 10 means the duration is known, 11 carries
     * progress, 12 means playback completed.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 10:
                    // The long cast truncates, so 90.7 seconds is shown as 90.
                    totalTimeText.setText(DateUitls.timeToFormatStrMinAndSec((long) (durationUs / 1000000)));
                    break;
                case 11:
                    // Progress is used as a fraction, e.g. 0.25 on a 200 s video gives bar value
                    // 25 and an elapsed time of 50 s.
                    float percentage = (Float) msg.obj;
                    progressBar.setProgress((int) (percentage * 100));
                    long cTime = (long) (durationUs / 1000000 * percentage);
                    elapsedText.setText(DateUitls.timeToFormatStrMinAndSec(cTime));
                    break;
                case 12:
                    finishPlayback();
                    break;
                default:
                    break;
            }
        }
    };

    public Player.Listener listener;

    /**
     * Index into the model dialog's list; the default 2 matches the showSphere720 projection set
     * in initPlayer.
     */
    private int selectedModel = 2;

    /**
     * Any Throwable from the GL view or player is only printed, so finish() still runs; onDestroy
     * then calls releasePlayer, which pauses and finalizes the same objects again.
     */
    public void finishPlayback() {
        try {
            glView.onPause();
            player.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        finish();
    }

    public void startPlayback() {
        player.play();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.stop_text:
            // Stopping calls only player.stop(); the activity is closed by finishPlayback when the
            // listener reports completion.
            stopPlayback();
            break;
        case R.id.play_pause_button:
            // The flag and the button background flip together, so the next tap does the opposite
            // action.
            if (playing) {
                playing = false;
                playPauseButton.setBackgroundResource(2131230872);
                player.pause();
            } else {
                playPauseButton.setBackgroundResource(2131230871);
                playing = true;
                player.resume();
            }
            break;
        case R.id.change_model_button:
            showVideoModelsDialog(v);
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("download_video_play_path");
        setContentView(R.layout.activity_download_vr_video);

        // Views must exist first because initPlayer hands the player to glView, and the player
        // must exist before startPlayback.
        initViews();
        initPlayer();
        startPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is not called, so the key only stops the player here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPlayback();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    public void stopPlayback() {
        player.stop();
    }

    public void initPlayer() {
        listener = new Player.Listener() {
            @Override
            public void onCheckoutInfo(ArrayList list) {
                if (list != null) {
                    // Only the first format in the list is read for duration, size and MIME type.
                    MediaFormat mf = (MediaFormat) list.get(0);
                    durationUs = mf.getFloat(MediaFormat.KEY_DURATION);
                    videoHeight = mf.getInteger(MediaFormat.KEY_HEIGHT);
                    videoWidth = mf.getInteger(MediaFormat.KEY_WIDTH);
                    mimeType = mf.getString(MediaFormat.KEY_MIME);
                    // The total time text is updated through the handler rather than from this
                    // callback.
                    eventHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onPerpare() {
            }

            @Override
            public void onPlay() {
            }

            @Override
            public void onPlaying(float progress) {
                // The float progress is boxed into msg.obj; the handler casts it back to Float.
                Message msg = new Message();
                msg.what = 11;
                msg.obj = progress;
                eventHandler.sendMessage(msg);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onComplete() {
                eventHandler.sendEmptyMessage(12);
            }
        };

        // The movie is set before getObjectPointer is passed to glView, and the listener is
        // attached before playback starts in onCreate.
        player = new Player();
        player.setMovie(videoPath);
        glView.setDataSource(player.getObjectPointer(), 0);
        player.setListener(listener);
        // Sphere 720 is the starting projection, matching selectedModel's default of 2.
        glView.showSphere720();
    }

    public void initViews() {
        stopText = (TextView) findViewById(R.id.stop_text);
        stopText.setOnClickListener(this);
        modelButton = (ImageView) findViewById(R.id.change_model_button);
        modelButton.setOnClickListener(this);
        progressBar = (SeekBar) findViewById(R.id.progress_after);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(this);
        playPauseButton.setBackgroundResource(2131230871);
        elapsedText = (TextView) findViewById(R.id.elapsed_time_text);
        totalTimeText = (TextView) findViewById(R.id.total_time_text);
        glView = (GLView) findViewById(R.id.gl_view);
    }

    public void releasePlayer() {
        try {
            glView.onPause();
            player.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // References are cleared after release so later calls fail fast instead of reusing a
        // finalized player.
        glView = null;
        player = null;
    }

    public void showVideoModelsDialog(View v) {
        // The order of these labels must match the cases in the choice listener: 0 maps to
        // showPlan through to 6 mapping to showGlass.
        String[] modelStrings =
            { getResources().getString(R.string.panoramic),
              getResources().getString(R.string.loop_inside),
              getResources().getString(R.string.ball_inside),
              getResources().getString(R.string.loop_outside),
              getResources().getString(R.string.ball_outside),
              getResources().getString(R.string.tiny_planet),
              getResources().getString(R.string.VR_glasses) };
        AlertDialog.Builder builder = new AlertDialog.Builder(VRPlayerActivity.this);
        // selectedModel marks the currently active projection as checked when the dialog opens.
        builder.setSingleChoiceItems(modelStrings, selectedModel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved before switching so the next dialog opens on this choice, even for an
                // index with no case.
                selectedModel = which;
                switch (which) {
                    case 0:
                        modelButton.setImageResource(R.drawable.ic_quanjing);
                        glView.showPlan();
                        break;
                    case 1:
                        modelButton.setImageResource(R.drawable.ic_huanxing);
                        glView.showRing();
                        break;
                    case 2:
                        modelButton.setImageResource(R.drawable.ic_qiuti);
                        glView.showSphere720();
                        break;
                    case 3:
                        modelButton.setImageResource(R.drawable.ic_huanxingwai);
                        glView.showRingOuter();
                        break;
                    case 4:
                        modelButton.setImageResource(R.drawable.ic_qiutiwai);
                        glView.showSphere720Outer();
                        break;
                    case 5:
                        modelButton.setImageResource(R.drawable.ic_xiaoxingxing);
                        glView.showPlanet();
                        break;
                    case 6:
                        modelButton.setImageResource(R.drawable.ic_yanjing);
                        glView.showGlass();
                        break;
                    default:
                        break;
                }
                // The dialog closes after any choice, through the field set just below when it was
                // created.
                modelDialog.dismiss();
            }
        });
        // A new dialog is built on each open, and modelDialog always points to the latest one.
        modelDialog = builder.create();
        modelDialog.show();
    }

}
