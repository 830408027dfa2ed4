/*
 * Plays a local video, whose path comes from the launching intent, through a Player drawn by a
 * GLView in single-plan mode, with a play/pause toggle, a seek bar and time labels. onCreate binds
 * the views, builds the player and its listener, then starts playback. The listener callbacks
 * touch no views; they post codes 10, 11 and 12 to uiHandler, which shows the duration, updates
 * progress or tears down. Teardown runs once, guarded by released, either on completion or in
 * onDestroy.
 */
package com.dravivia.icam.sportdv.app.activity;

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

import cn.sytalia.GL.GLView;
import cn.sytalia.Media.Player;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

import java.util.ArrayList;

public class VRPlayerOnePlanModeActivity extends Activity implements
		View.OnClickListener {
	/** 关闭按钮 */
	private TextView closeView;
	/** 封面 */
	private ImageView coverImage;
	/** 播放/暂停按钮 */
	private ImageButton playPauseButton;
	/** 进度条 */
	private SeekBar seekBar;
	/** 当前播放更新的时间 */
	private TextView currentTimeText;
	/** 总共的时间 */
	private TextView durationText;
	/** VR视图 */
	private GLView videoView;
	/** 播放器 */
	private Player player;
	/** 播放地址 */
	private String videoPath = "";
	/** 视频高度 */
	private int videoHeight = 0;
	/** 视频宽度 */
	private int videoWidth = 0;
	/** 视频总时长 */
	private float durationUs = 0;
	private int tempInt = 0;
	private float tempFloat = 0;

	private String mimeType = "";

	public Player.Listener playerListener;
	private String tempString = "";
	/**
	 * Starts true because playback begins in onCreate; each click on the toggle flips it and picks
	 * pause or resume.
	 */
	private boolean playing = true;
	/**
	 * Set before teardown so the finalize calls on the view and player run at most once across
	 * releaseAndFinish and onDestroy.
	 */
	private boolean released = false;

	/**
	 * The finish() below leads to onDestroy, which sees released already set and skips a second
	 * teardown. Any Throwable from pausing or finalizing is printed and finish() still runs.
	 */
	public void releaseAndFinish() {
		//释放播放资源并关闭页面
		released = true;
		try {
			videoView.onPause();
			videoView.finalize();
			player.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * 开始播放
	 */
	public void startPlayback() {
		player.play();
	}

	/**
	 * 结束播放
	 */
	public void stopPlayback() {
		player.stop();
	}

	/**
	 * 初始化播放
	 */
	public void initPlayer() {
		playerListener = new Player.Listener() {
			@Override
			public void onPlaying(float progress) {
				Message msg = new Message();
				msg.what=11;
				// Boxed as a Float and cast back in uiHandler, which treats it as the played
				// fraction of the duration.
				msg.obj=progress;
				uiHandler.sendMessage(msg);
			}

			@Override
			public void onStop() {

			}

			@Override
			public void onPlay() {

			}

			@Override
			public void onPerpare() {

			}

			@Override
			public void onError(int what, String info) {

			}

			@Override
			public void onComplete() {
				Log.e("ylll", "oncomplete");
                uiHandler.sendEmptyMessage(12);
			}

			@Override
			public void onCheckoutInfo(ArrayList infos) {
				// Only the first entry is read, as a MediaFormat; its duration is kept in
				// microseconds and message 10 then shows it.
				if (infos!=null) {
					MediaFormat mediaFormat= (MediaFormat) infos.get(0);
					durationUs=mediaFormat.getFloat("durationUs");
					videoHeight=mediaFormat.getInteger("height");
					videoWidth=mediaFormat.getInteger("width");
					mimeType=mediaFormat.getString("mime");
					uiHandler.sendEmptyMessage(10);
				}
			}
		};
		// The view takes the player's object pointer, so the player is created and given the path
		// first; the listener is set before onCreate calls startPlayback.
		player=new Player();
		player.setMovie(videoPath);
		videoView.setDataSource(player.getObjectPointer(),0);
		player.setListener(playerListener);
		videoView.showPlan();
	}

	public void bindViews() {
		closeView = (TextView) findViewById(R.id.acticity_vr_playback_closeview);
		closeView.setOnClickListener(this);
		coverImage = (ImageView) findViewById(R.id.activity_detail_cover_outof_touch);
		coverImage.setVisibility(View.GONE);
		coverImage.setOnClickListener(this);
		seekBar = (SeekBar) findViewById(R.id.activity_detail_vr_seekbar);
		playPauseButton = (ImageButton) findViewById(R.id.activity_detail_player_seekbar);
		playPauseButton.setOnClickListener(this);
		playPauseButton
				.setBackgroundResource(R.drawable.activity_detail_pause_seekbar_bg);
		currentTimeText = (TextView) findViewById(R.id.activity_detail_vr_current_time);
		durationText = (TextView) findViewById(R.id.activity_detail_vr_duration);
		videoView = (GLView) findViewById(R.id.activity_localplay_vr_content);
	}

	public void releaseReferences() {
		videoView = null;
		player = null;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.acticity_vr_playback_closeview:
				stopPlayback();
				break;
			// The button shows the pause image while playing and the play image while paused.
			case R.id.activity_detail_player_seekbar:
				if (playing) {
					playing = false;
					playPauseButton
							.setBackgroundResource(R.drawable.activity_detail_play_seekbar_bg);
					player.pause();
				} else {
					playPauseButton
							.setBackgroundResource(R.drawable.activity_detail_pause_seekbar_bg);
					playing = true;
					player.resume();
				}
				break;
		}
	}

	private Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10:
					// Microseconds over 1,000,000 give whole seconds, e.g. 125,000,000 becomes 125
					// s, formatted as minutes and seconds.
					durationText.setText(DateUitls.timeToFormatStrMinAndSec((long) (durationUs/1000000)));
					break;
				case 11:
					float progress= (float) msg.obj;
					// With progress 0.25 and a 125 s video, the seek bar gets 25 and the label 31
					// s (0.25 × 125 = 31.25, truncated by the long cast).
					seekBar.setProgress((int) (progress*100));
					long time= (long) (progress*(durationUs/1000000));
					currentTimeText.setText(DateUitls.timeToFormatStrMinAndSec(time));
					break;
				case 12:
					releaseAndFinish();
					break;
			}
		}
	};

	/**
	 * 初始化界面并开始播放
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoPath = getIntent().getStringExtra("download_video_play_path");
		setContentView(R.layout.activity_vr_playback_layout);
		bindViews();
		initPlayer();
		startPlayback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If releaseAndFinish has not already run, the player is stopped first and then released
		// the same way.
		if (!released) {
			released = true;
			try {
				player.stop();
				videoView.onPause();
				videoView.finalize();
				player.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Drops queued messages so none reach handleMessage after the view and player references
		// are cleared below.
		uiHandler.removeCallbacksAndMessages(null);
		releaseReferences();
	}

	/**
	 * 键盘事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops playback and returns false without calling the superclass handler; other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopPlayback();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
