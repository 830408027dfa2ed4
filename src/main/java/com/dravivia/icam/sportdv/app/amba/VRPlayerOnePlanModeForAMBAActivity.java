/*
 * Downloads a clip through the camera session, then plays it on a GL view with a seek bar, time
 * labels and a pause toggle. onCreate sends request 1285 and marks the download pending. Progress,
 * completion and failure arrive on the handler passed with that request as messages 10003, 10001
 * and 10002. Completion creates and starts the player, whose callbacks feed duration, position and
 * end of playback back through the same handler as 10, 11 and 12. Leaving by back sends request
 * 1287 while the download is pending, then deletes the local file and finishes after 300 ms.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalia.GL.GLView;
import cn.sytalia.Media.Player;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.ExtendComponent.CircleProgressBar;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

import app.camera.AmbaSession;

import java.io.File;
import java.util.ArrayList;

public class VRPlayerOnePlanModeForAMBAActivity extends Activity implements View.OnClickListener {
    private TextView backButton;

     private GLView glView;
     private Player player;
     public Player.Listener playerListener;
     private CircleProgressBar loadingBar;
    private String path = "" ;
    private float durationUs = 0 ;

    private SeekBar progressSeekBar;
    private ImageButton playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    
     AmbaSession downloadManager;
    boolean ready = false;
    AmbaDownloadInfo downloadInfo;
    private ImageView playIcon;
    /**
     * Created in a field initializer, the handler binds to the main thread's looper, so every case
     * below may touch views; player callbacks reach the UI only by posting here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message paramAnonymousMessage)
        {
            super.handleMessage(paramAnonymousMessage);
            switch (paramAnonymousMessage.what)
            {
                // duration reported by the player
                case 10:
                	// durationUs is in microseconds; for example 125,500,000 / 1,000,000 = 125.5,
                	// which is truncated to 125 s before formatting.
                	totalTimeText.setText(DateUitls.timeToFormatStrMinAndSec((long)(durationUs/(float)1000000))); 
                    break;
                // playback position as a fraction of the duration
                case 11:
                	// obj is the boxed Float posted by onPlaying, a fraction of the clip; with a
                	// 90 s clip and 0.5, the bar gets 50 (scaled to 0-100) and the label 45 s.
                	float percent = ((float) ((Float) paramAnonymousMessage.obj));
                	progressSeekBar.setProgress((int) (percent*100));
                    long time = (long) (durationUs/(float)1000000*percent);
                    currentTimeText.setText(DateUitls.timeToFormatStrMinAndSec(time)); 
                    break;
                // playback complete
                case 12:
                    exitPlayer();
                    break;	
                // download finished, start playing
                case 10001:
                    // Clearing ready means back no longer sends request 1287 once the download has
                    // ended.
                    ready = false;

                     loadingBar.setVisibility(View.GONE);
                             // The player is built only here, so before this message the play
                             // button and stopPlay have no player to act on.
                             initPlayer();
                     startPlay();
                    break;
                // download failed
                case 10002:
                    ready = false;
                    Toast.makeText(VRPlayerOnePlanModeForAMBAActivity.this, "Download fail", Toast.LENGTH_LONG).show();
                     // stopPlay catches any exception, so this call also passes when no player was
                     // ever created.
                     stopPlay();
                    // Deleting and finishing are posted 300 ms later, so they run on a later pass
                    // of the main looper rather than inside this message.
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            // For converted clips the player reads the AB.MP4 name, so the same
                            // rewritten path is the file that gets removed.
                            File localFile1 = new File(VRPlayerOnePlanModeForAMBAActivity.this.downloadInfo.getFilePath().replaceAll("AA.MP4","AB.MP4"));
                            if (localFile1.exists())
                                localFile1.delete();
                            VRPlayerOnePlanModeForAMBAActivity.this.finish();
                        }
                    }, 300L);
                    break;
                // download progress
                case 10003:
                    showPreviewProgress(paramAnonymousMessage);
                    break;
            }
        }
    };

    /**
     * playing tracks the toggle and starts true to match the pause icon set in initViews.
     */
    private boolean playing = true;
    private boolean stopRequested = false;

    private void showPreviewProgress(Message msg) {
        // msg.obj holds the number of bytes downloaded so far
        Object obj = msg.obj;
        if (obj != null) {
            long nowsize = (Long) obj;
            // Percent is bytes so far over the total size, truncated, so 512 of 2048 gives 25. A
            // total of 0 yields Infinity or NaN, which the int cast turns into Integer.MAX_VALUE
            // or 0.
            double downLoadProgress = ((double) nowsize /
                    (double) downloadInfo.getTotalSize()) * 100;
            int pro = (int) downLoadProgress;
            loadingBar.setProgress(pro);
            Log.d(">>>preview", "preview pro=" + nowsize + "/" + downloadInfo.getTotalSize()+"__="+((double)nowsize/(double)downloadInfo.getTotalSize()));
        }
    }

    /**
     * Tears down the GL view and player, then finishes; a teardown error is only logged, so
     * finish() still runs.
     */
    public void exitPlayer()
    {
        releasePlayback();
        finish();
    }

    /** Pauses and finalizes the GL view and the player; each finalize runs once. */
    private void releasePlayback()
    {
        try
        {
            glView.onPause();
            glView.finalize();
            player.finalize();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void startPlay()
    {
            // Unlike stopPlay nothing is caught here, so initPlayer must have run first.
            player.play();

    }

    public void stopPlay()
    {
        try
        {
            player.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void initPlayer()
    {
        // Callbacks only record state and post messages; all view work happens in the handler.
        playerListener = new Player.Listener()
        {
            @Override
            public void onPerpare() {
            }


            @Override
            public void onCheckoutInfo(ArrayList mediaFormats) {
                if (mediaFormats != null) {
                    // Only the first format is read, so a non-null list must hold at least one
                    // entry; its duration in microseconds goes to durationUs before message 10
                    // formats it.
                    MediaFormat format = (MediaFormat) mediaFormats.get(0);
                    durationUs = format.getFloat(MediaFormat.KEY_DURATION);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onError(int error, String info) {

            }

            @Override
            public void onComplete() {
                Log.e("ylll","oncomplete");
                handler.sendEmptyMessage(12);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onPlaying(float percent) {
                // Each progress callback sends a new Message carrying the fraction as a boxed
                // Float, which case 11 reads back.
                Message msg = new Message();
                msg.what = 11;
                msg.obj = percent;
                handler.sendMessage(msg);
            }
        };

        player = new Player();
        // For converted clips every AA.MP4 in the name becomes AB.MP4; replaceAll treats "." as
        // any character, so a name like "AAxMP4" also matches.
        path = downloadInfo.isConverted() ? downloadInfo.getFilePath().replaceAll("AA.MP4","AB.MP4") : downloadInfo.getFilePath();
        // The GL view gets the player's object pointer after the movie path is set, and both
        // happen before startPlay is called in case 10001.
        player.setMovie(path);
        glView.setDataSource(player.getObjectPointer(), 0);
       player.setListener(playerListener);
       glView.showPlan();
    }

    /**
     * Must run before any handler message, because every case updates these views; playIcon is
     * hidden but still wired to onClick.
     */
    public void initViews()
    {
        loadingBar = (CircleProgressBar)findViewById(R.id.video_loading);
        backButton = (TextView)findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        playIcon=findViewById(R.id.tv_play);
        playIcon.setVisibility(View.GONE);
        playIcon.setOnClickListener(this);
        progressSeekBar = (SeekBar)findViewById(R.id.video_seek_bar);
        playButton = (ImageButton)findViewById(R.id.video_play_button);
        playButton.setOnClickListener(this);
        playButton.setBackgroundResource(R.drawable.player_btn_pause);
        currentTimeText = (TextView)findViewById(R.id.current_time_text);
        totalTimeText = (TextView)findViewById(R.id.total_time_text);

        glView = (GLView)findViewById(R.id.glview_video_vr);
    }
    
    /**
     * Releases the GL view and player unless exitPlayer already did (each finalize runs once),
     * then drops the references.
     */
    public void releaseResources() {
        // If the download never completed, player is still null, and releasePlayback's catch
        // absorbs the failure after the GL view has been handled.
        releasePlayback();
    	glView = null;
        player = null;

    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_button:
                // ready is true from onCreate until message 10001 or 10002, so request 1287 goes
                // out only while the download is pending; its path is built exactly as in
                // onCreate, with the C: prefix swapped for /tmp/SD0.
                if (ready) {
                    if(downloadInfo.isConverted()){
                        downloadManager.sendParamRequest(this.handler, 1287,downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA.MP4","AB.MP4"), null);
                    }else {
                        downloadManager.sendParamRequest(this.handler, 1287,downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null);
                    }

                    stopRequested = true;
                }

                stopPlay();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        File localFile1 = new File(VRPlayerOnePlanModeForAMBAActivity.this.downloadInfo.getFilePath().replaceAll("AA.MP4","AB.MP4"));
                        if (localFile1.exists())
                            localFile1.delete();
                        VRPlayerOnePlanModeForAMBAActivity.this.finish();
                    }
                }, 300L);

                break;
            case R.id.video_play_button :
                // Ignored until case 10001 has created the player.
                if (player == null) break;
                if(playing) {
                    playing = false;
                    playButton.setBackgroundResource(R.drawable.player_btn_play);
                    player.pause();

                } else {
                    playButton.setBackgroundResource(R.drawable.player_btn_pause);
                    playing = true;
                    player.resume();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_vrplayer_plan_amba);
        initViews();
        // downloadInfo is dereferenced at once, so the intent must carry it under the key
        // downloadInfo.
        this.downloadManager = AmbaSession.getInstance();
        this.downloadInfo = ((AmbaDownloadInfo)getIntent().getParcelableExtra("downloadInfo"));
        // Converted clips use the AB.MP4 name on both the camera-side path and the local target;
        // String.replace here is literal, unlike the replaceAll used elsewhere.
        if(this.downloadInfo.isConverted()){
            this.downloadManager.sendFileListRequest(this.handler, 1285, this.downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA.MP4","AB.MP4"), null, this.downloadInfo.getFilePath().replace("AA.MP4","AB.MP4"), 0, 0);
        }else {
            this.downloadManager.sendFileListRequest(this.handler, 1285, this.downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null, this.downloadInfo.getFilePath(), 0, 0);
        }
        // ready is set only after the request is queued, and it enables request 1287 on back.
        this.ready = true;

    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // Mirrors the back button in onClick; returning true consumes the key, so default back
        // handling does not finish the activity before the delayed deletion.
        if (paramInt == KeyEvent.KEYCODE_BACK) {
            if (ready) {
                if(downloadInfo.isConverted()){
                    downloadManager.sendParamRequest(this.handler, 1287,downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA.MP4","AB.MP4"), null);
                }else {
                    downloadManager.sendParamRequest(this.handler, 1287,downloadInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null);
                }

                stopRequested = true;
            }

            stopPlay();
            handler.postDelayed(new Runnable() {
                public void run() {
                    File localFile1 = new File(VRPlayerOnePlanModeForAMBAActivity.this.downloadInfo.getFilePath().replaceAll("AA.MP4","AB.MP4"));
                    if (localFile1.exists())
                        localFile1.delete();
                    VRPlayerOnePlanModeForAMBAActivity.this.finish();
                }
            }, 300L);

            return true;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }
}
