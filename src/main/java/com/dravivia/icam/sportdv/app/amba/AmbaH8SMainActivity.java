/*
 * Drives a live view and remote control for a camera reached over Wi-Fi, using a streaming player
 * on a SurfaceView and JSON requests sent through the shared AmbaSession. Requests go out with
 * numeric ids through camera.sendParamRequest, and their JSON replies come back to the Handler
 * under the same ids, where each reply sets off the next step. Many user actions first stop the
 * player and store a pendingAction. The player's onStop then sends request 260, whose reply runs
 * that action. The camera's reply to the action leads to request 259, whose reply applies the
 * result and restarts playback. The activity state (mode, recording, ready, enabled, storageFree)
 * decides which buttons act and what the handler does with storage replies.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.camera.AmbaSession;
import app.camera.MediaUtils;

import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.DateUitls;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for every control, including the views inside the device-info
 * dialog, and as the SurfaceHolder callback that hands the drawing surface to the player.
 */
public class AmbaH8SMainActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {
	private ImageButton backButton;
	private SurfaceView surfaceView;
	private ProgressDialog progressDialog;
	private SurfaceHolder surfaceHolder;
	/**
	 * Native size of the stream as reported by the player. It is kept so that a configuration
	 * change can recompute the view size without a new report.
	 */
	private int videoWidth, videoHeight;
	EZMoviePlayer moviePlayer;
	Surface surface;
	TextView resolutionText, labelText;
	private ImageView batteryIcon;
	private ImageButton shutterButton, galleryButton;
	private Button infoButton, captureButton;
	private LinearLayout itemLayout;
	private TextView qualityValueText, nameText;
	private LinearLayout detailLayout;
	private RelativeLayout bottomBar, toggleOverlay, topBar;
	private View topOverlay, bottomOverlay;
	private final String TAG = "tag_amba_mainactivity";
	private AmbaSession camera = null;
	/**
	 * 1 after a successful switch to photo mode (reply 268435969), 2 after a switch to video mode
	 * (reply 268435970). It is set to 2 in initViews, so -1 is seen only before the views exist.
	 */
	private int mode = -1;
	/**
	 * True only between the storage reply that starts video recording and the capture press that
	 * stops it. While true, back, settings, gallery and mode switching are refused.
	 */
	private boolean recording = false;
	/**
	 * False from the start of a photo capture until the reply to request 259 with pendingAction 2.
	 * Storage replies in photo mode are ignored while it is false.
	 */
	private boolean ready = true;
	private boolean blinking = false;
	/**
	 * Cleared when a mode switch starts and set again when reply 259 finishes it, so repeated
	 * presses of the switch button do nothing in between.
	 */
	private boolean enabled = true;
	private boolean warned = false;
	private boolean receiverRegistered = false;
	/**
	 * Default photo option string. Only its first token feeds photoSize, so photoSize starts as
	 * "14M".
	 */
	private String photoSizeSetting = "14M 4320x3248 4:3";
	public String videoResolution = "", videoQuality = "", defaultSetting = "",
			cameraClock = "", photoSize = extractPhotoSize(photoSizeSetting);
	private LayoutInflater inflater = null;
	HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	private SoundPool soundPool;
	/**
	 * Free-storage figure from the last successful reply to request 5. It is reset to 0 when that
	 * reply carries rval -1. Any value of 0 or less blocks capture, settings, mode switching and
	 * the gallery.
	 */
	private int storageFree = 0;
	private String elapsedTime = "";
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Written by the Timer thread and read on the UI thread through message 10004. It is reset to
	 * 0 by startTimer and stopTimer.
	 */
	private int elapsedSeconds = 0;
	private BroadcastReceiver disconnectReceiver = null;
	/**
	 * -1 means no action is waiting. 1 means apply a setting, 2 means take a photo, 3 means switch
	 * to video and 4 means switch to photo. It is set before the player is stopped and cleared in
	 * the reply to request 259.
	 */
	private int pendingAction = -1;
	/**
	 * Created on the main thread as an activity field, so every reply and local tick is handled on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				if (msg.obj != null) {
					Log.d("tag_amba_mainactivity", msg.obj.toString());
				}
			}

			// The ids match those this class passes to camera.sendParamRequest. 10004, 10005 and
			// 10006 are never sent to the camera and only drive UI updates.
			switch (msg.what) {
			case 5:
				handleStorageStatus((JSONObject) msg.obj);
				break;
			case 9:
				parseOptions((JSONObject) msg.obj);
				break;
			case 11:
				parseDeviceInfo((JSONObject) msg.obj);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// On rval 0, stores the token from param and sends the initial batch of status
			// requests. On any other rval it sends 257 again, so this repeats until the camera
			// accepts.
			case 257:
				JSONObject rvalType = (JSONObject) msg.obj;
				if (getRval(rvalType) == 0) {
					try {
						camera.setToken(rvalType.getInt("param"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					requestInitialStatus();
				} else {
					camera.sendParamRequest(handler, 257, null, null);
				}
				break;
			// Reply to the request sent from the back key or back button. Resources are released
			// before finish() so the player, timer and session stop while the activity still
			// exists.
			case 258:
				Log.e("tag_amba_mainactivity", "-------------AMBA_STOP_SESSION-----");
				getRval((JSONObject) msg.obj);
				releaseResources();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				finish();
				break;
			// Reads the battery level, then schedules the next request 13 in 60 seconds, which
			// forms a poll loop. onPause breaks the loop and onResume restarts it.
			case 13:
				parseRval((JSONObject) msg.obj);
				handler.postDelayed(timeoutRunnable, 60 * 1000);
				break;
			case 514:
				handler.removeCallbacks(blinkRunnable);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// Toggles the capture button between two backgrounds and reposts itself every second,
			// giving a blink. The loop stops only when blinkRunnable is removed
			// (stopRecordingIndicator or reply 514).
			case 10005:
				if (blinking) {
					blinking = false;
					captureButton.setBackgroundResource(2131230868);
				} else {
					blinking = true;
					captureButton.setBackgroundResource(2131230867);
				}
				handler.postDelayed(blinkRunnable, 1000);
				break;
			case 1025:
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 513:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// Reply to request 259, the last step of each pending action. The progress dialog is
			// dismissed 2 seconds later rather than immediately.
			case 259:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, 2000);

				// Applies the result of the action that was waiting for the player to stop, clears
				// it to -1 and restarts the preview.
				switch (pendingAction) {
				case 1:
					if (!TextUtils.isEmpty(pendingValue)
							&& "video_resolution"
									.equals(pendingKey)) {
						// pendingValue is the raw option string; the label shows its mapped form,
						// e.g. "1920x1080 30P" becomes "1080P".
						videoResolution = pendingValue;
						resolutionText.setText(formatResolutionLabel(videoResolution));
						labelText.setVisibility(View.VISIBLE);
					} else if (!TextUtils.isEmpty(pendingValue)
							&& "video_quality"
									.equals(pendingKey)) {
						
					} else if (!TextUtils.isEmpty(pendingValue)
							&& "photo_size"
									.equals(pendingKey)) {
						// Photo options carry the size as their first token, e.g. "14M 4320x3248
						// 4:3" gives "14M". The elapsed-time label is hidden in photo mode.
						photoSize = extractPhotoSize(pendingValue);
						resolutionText.setText(photoSize + "");
						labelText.setVisibility(View.GONE);
					}
					pendingValue = "";
					pendingKey = "";
					pendingAction = -1;
					resumePlayback();
					break;
				case 2:
					ready = true;
					captureButton.setClickable(true);
					pendingAction = -1;
					resumePlayback();
					break;
				case 3:
					resumePlayback();
					enabled = true;
					pendingAction = -1;
					break;
				case 4:
					resumePlayback();
					enabled = true;
					pendingAction = -1;
					break;

				// With no pending action, reply 259 simply starts playback when rval is 0. This
				// path runs after start-up, after onResume and after clock or setting changes.
				default:
					handlePlayResult((JSONObject) msg.obj);
					break;
				}
				break;
			case 260:
				// the player has stopped, now run the action that was waiting for it
				switch (pendingAction) {
				// Sends the chosen option as request 2 (value, key). Its reply then sends request
				// 259, which finishes action 1.
				case 1:
					if (!TextUtils.isEmpty(pendingKey)
							&& !TextUtils.isEmpty(pendingValue)) {
						camera.sendParamRequest(handler, 2, pendingValue, pendingKey);
					}
					break;
				case 2:
					camera.sendParamRequest(handler, 769, null, null);
					break;
				case 3:
					switchToVideoMode();
					break;
				case 4:
					switchToPhotoMode();
					break;
				default:
					break;
				}
				break;
			case 261:
				checkResultCode((JSONObject) msg.obj);
				break;
			case 1:
				checkResult((JSONObject) msg.obj);
				break;
			// Any reply to request 2, whether the clock set at start-up or a setting change, is
			// followed by request 259.
			case 2:
				camera.sendParamRequest(handler, 259, "none_force", null);
				break;
			case 3:
				parseSettings((JSONObject) msg.obj);
				break;
			case 4:
				if (getRval((JSONObject) msg.obj) == 0) {
					Toast.makeText(getApplicationContext(), 2131690396,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							2131689675, Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to the photo request. After 2 seconds the capture button background is reset
			// and request 259 is sent, which re-enables capture through pendingAction 2.
			case 769:
				final JSONObject json1 = (JSONObject) msg.obj;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						captureButton.setBackgroundResource(2131230867);
						getRval(json1);
						camera.sendParamRequest(handler, 259,
								"none_force", null);
					}
				}, 2000);
				break;
			// Video mode is entered only when the camera returns rval 0. Request 259 is sent
			// either way so the pending switch always completes and re-enables the switch button.
			case 268435970:
				JSONObject json0 = (JSONObject) msg.obj;
				if (getRval(json0) == 0) {
					mode = 2;
					resolutionText.setText(formatResolutionLabel(videoResolution));
					animateSwitch(mode);
				}
				camera.sendParamRequest(handler, 259,
						"none_force", null);
				break;
			// Same as the video case but for photo mode: the label shows the photo size instead of
			// the video resolution.
			case 268435969:
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (getRval(jsonObject) == 0) {
					resolutionText.setText(photoSize);
					mode = 1;
					animateSwitch(mode);
				}
				camera.sendParamRequest(handler, 259,
						"none_force", null);
				break;
			case 268435971:
				camera.sendParamRequest(handler, 259,
						"none_force", null);
				break;
			case 268435972:
				camera.sendParamRequest(handler, 259,
						"none_force", null);
				break;
			case 10004:
				labelText.setText(MediaUtils.formatTime(elapsedSeconds));
				break;
			case 10006:
				hideControls();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Body of the battery poll loop. The reply (message 13) reposts this runnable.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			camera.sendParamRequest(handler, 13, null, null);
		}
	};
	/**
	 * Starts or continues the blink loop through message 10005.
	 */
	private Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(10005);
		}
	};
	/**
	 * True until the first successful reply to request 5. That first reply, sent during start-up,
	 * only checks for a negative value and never starts a capture.
	 */
	private boolean firstCheck = true;
	String[] items = null;
	private String pendingValue = "", pendingKey = "";

	/**
	 * Skips the restart of playback on the first onResume, which follows onCreate. Start-up
	 * playback is started by the reply chain instead.
	 */
	private boolean skipResume = true;
	boolean returnedFromHistory = false;

	/**
	 * Plays a flip animation on the switch button around its centre and changes the button icon
	 * halfway through.
	 */
	private void animateSwitch(final int target) {
		float centerX = shutterButton.getWidth() / 2.0f;
		float centerY = shutterButton.getHeight() / 2.0f;
		FlipAnimation anim = new FlipAnimation(centerX, centerY, false);
		anim.setListener(new FlipAnimation.ProgressListener() {
			@Override
			public void onProgress(float progress) {
				// The icon is swapped only past the midpoint, so the change happens while the
				// button is edge-on.
				if (progress > 0.5f) {
					if (target == 1) {
						labelText.setVisibility(View.GONE);
						shutterButton
								.setImageResource(2131230869);
					} else {
						// The video icon is applied only if mode is already 2. Callers set mode
						// before animating, so this holds for the video switch.
						if (mode == 2) {
							labelText.setVisibility(View.VISIBLE);
							shutterButton
									.setImageResource(2131230873);
						}
					}
				}
			}
		});
		anim.setFillAfter(true);
		shutterButton.startAnimation(anim);
	}

	/**
	 * Creates a software-decoding player for the given stream path. Its onStop callback is what
	 * moves every pending action forward.
	 */
	private void initPlayer(String path) {
		// 准备播放文件
		moviePlayer = new EZMoviePlayer();
		moviePlayer.setSoftCoder(true);
		moviePlayer.setMovie(path);
		surfaceHolder.addCallback(this);
		//播放时的回调接口
		moviePlayer.setListener(new EZMoviePlayer.Listener() {
			@Override
			public void onPlaying(float ts) {

			}

			@Override
			public void onError(int errno, String errorinfo) {
				Log.v(TAG, "errno (" + errno + ") " + errorinfo);
			}

			@Override
			public void onComplete() {
				Log.v(TAG, "onComplete-EZMoviePlayerListener");
			}

			@Override
			public void onStart() {
				Log.v(TAG, "onStart ");
			}

			// Each stop of the player, whether from pausePlayback, onPause or the back path, sends
			// request 260, so reply 260 runs whatever pendingAction is set at that moment.
			@Override
			public void onStop() {
				camera.sendParamRequest(handler, 260, null, null);
				Log.v(TAG, "onStop-EZMoviePlayerListener");
			}

			@Override
			public void onPerpare() {
				Log.v(TAG, "on perpare ");
			}

			// The player reports the stream size here. Posting to the handler keeps the view
			// resize on the UI thread, whatever thread the player calls from.
			@Override
			public void onCheckoutInfo(final int width, final int height,
					float duration) {
				Log.v(TAG, "width:" + width + " height:" + height
						+ " duration:" + duration);
				handler.post(new Runnable() {
					@Override
					public void run() {
						adjustVideoSize(width, height);
					}
				});
			}
		});

	}

	/**
	 * Sent once after the session token is accepted. Replies come back one by one to the handler.
	 * Request 5 gives the first storage check, 11 fills device info and dismisses the start-up
	 * dialog, 9 fills the option lists, 3 loads current settings and 13 starts the battery poll.
	 */
	private void requestInitialStatus() {
		camera.sendParamRequest(handler, 1, null, "app_status");
		camera.sendParamRequest(handler, 2, currentTimestamp(), "camera_clock");
		setCameraMode("free");
		camera.sendParamRequest(handler, 11, null, null);
		camera.sendParamRequest(handler, 3, null, null);
		camera.sendParamRequest(handler, 9, "video_quality", null);
		camera.sendParamRequest(handler, 9, "video_resolution", null);
		camera.sendParamRequest(handler, 9, "default_setting", null);
		camera.sendParamRequest(handler, 9, "camera_clock", null);
		camera.sendParamRequest(handler, 9, "photo_size", null);
		camera.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(this), "TCP");
		camera.sendParamRequest(handler, 13, null, null);
	}

	/**
	 * Stopping the player triggers onStop and therefore request 260, so callers set pendingAction
	 * before calling this.
	 */
	private void pausePlayback() {
		moviePlayer.stop();
		pauseState = 1;
	}

	private void resumePlayback() {
		moviePlayer.play();
		pauseState = 0;

	}

	private void stopPlayer() {
		if (moviePlayer != null)
			moviePlayer.stop();
	}

	/**
	 * Fits the video into the window while keeping its aspect ratio. Example: a 1080x2340 portrait
	 * window and a 1920x1080 video give ratios 0.46 and 1.78, so the width stays 1080 and the
	 * height becomes (int)(1080/1.78) = 607.
	 */
	private void adjustVideoSize(int vwidth, int vheight) {
		videoWidth = vwidth;
		videoHeight = vheight;
		// Returns when no size has been reported yet (0 x 0), which is the case when
		// onConfigurationChanged runs before onCheckoutInfo.
		if (videoWidth * videoHeight <= 1)
			return;

		int windowWidth = getWindow().getDecorView().getWidth(), windowHeight = getWindow()
				.getDecorView().getHeight();
		boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// If the decor view's shape does not yet match the configured orientation, the two sides
		// are swapped so the fit uses the new orientation.
		if ((windowWidth > windowHeight && isPort)
				|| (windowWidth < windowHeight && !isPort)) {
			int t = windowHeight;
			windowHeight = windowWidth;
			windowWidth = t;
		}

		int w = windowWidth, h = windowHeight;
		float windowRatio = windowWidth / (float) windowHeight;
		float videoRatio = videoWidth / (float) videoHeight;

		// A wider video than window keeps the full width and shrinks the height; otherwise the
		// full height is kept and the width shrinks. Example: a 2340x1080 window with a 16:9 video
		// gives w = (int)(1080*1.78) = 1920.
		if (windowRatio < videoRatio)
			h = (int) (w / videoRatio);
		else
			w = (int) (h * videoRatio);

		// The surface buffer keeps the native video size. Only the view's layout size is scaled.
		if (surfaceHolder != null)
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = w;
		lp.height = h;
		surfaceView.setLayoutParams(lp);
		surfaceView.invalidate();
	}

	/**
	 * Shows a list of options for one setting, taken from the lists filled by parseOptions.
	 * Picking an entry stores the key and raw value, shows the progress dialog and stops the
	 * player, which starts pendingAction 1.
	 */
	private void showSettingDialog(final String type) {
		if ("video_resolution".equals(type)) {
			items = new String[camera.videoFiles.size()];
			for (int i = 0; i < camera.videoFiles.size(); i++) {
				String res = camera.videoFiles.get(i);
				String temp = formatResolution(res);
				items[i] = temp;
			}
		} else if ("video_quality".equals(type)) {
			// 视频质量
			items = new String[camera.imageFiles.size()];
			camera.imageFiles.toArray(items);
		} else if ("photo_size".equals(type)) {
			items = new String[camera.filmFiles.size()];
			for (int i = 0; i < camera.filmFiles.size(); i++) {
				items[i] = extractResolutionValue(camera.filmFiles
						.get(i));
			}
		}

		// An empty list means replies to request 9 have not arrived or had no options, so a toast
		// is shown instead of the dialog.
		if (items.length > 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			if ("video_resolution".equals(type)) {
				alert.setTitle(2131690480);
			} else if ("video_quality".equals(type)) {
				alert.setTitle("设置视频质量");
			} else if ("photo_size".equals(type)) {
				alert.setTitle(2131690479);
			}

			alert.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resolution and photo entries map back to the unformatted option at the same
					// index, because the shown text is a reduced form. Quality entries are shown
					// unchanged.
					pendingKey = type;
					if ("video_resolution".equals(type)) {
						pendingValue = camera.videoFiles
								.get(which);
					} else if (pendingKey.equals("video_quality")) {
						pendingValue = items[which];
						videoQuality = pendingValue;
						qualityValueText.setText(videoQuality);
					} else if (pendingKey.equals("photo_size")) {
						pendingValue = camera.filmFiles
								.get(which);
					} else {
						pendingValue = items[which];
					}
					// The quality label is updated as soon as an entry is picked, before the
					// camera confirms. qualityValueText exists here because quality selection is
					// reachable only from the device-info dialog that creates it.
					if (pendingKey.equals("video_quality")) {
						videoQuality = pendingValue;
						qualityValueText.setText(videoQuality);
					}

					progressDialog = new ProgressDialog(AmbaH8SMainActivity.this);
					pendingAction = 1;
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage(getResources().getString(
							2131690485));
					progressDialog.setCancelable(false);
					progressDialog.show();
					// Starts the chain: stop, then reply 260 sends request 2, then reply 2 sends
					// 259, then reply 259 applies the value and resumes.
					pausePlayback();
				}
			});
			alert.create();
			alert.show();
		} else {
			Toast.makeText(getApplicationContext(), 2131690596,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showMessageDialog(Context context, int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msgId);
		builder.setPositiveButton(2131689961,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Run from reply 260 for pendingAction 4. Reply 268435969 sets mode 1.
	 */
	public void switchToPhotoMode() {
		camera.sendParamRequest(handler, 268435969,
				null, null);

	}

	/**
	 * Run from reply 260 for pendingAction 3. Reply 268435970 sets mode 2.
	 */
	public void switchToVideoMode() {
		camera.sendParamRequest(handler, 268435970,
				null, null);

	}

	/**
	 * Reply 4 shows one of two toasts depending on whether rval is 0.
	 */
	public void checkSdCard() {
		camera.sendParamRequest(handler, 4, "D:",
				null);
	}

	/**
	 * Sends request 5 with the given mode string. Its reply (handleStorageStatus) both records
	 * free storage and, after the first time, starts a capture.
	 */
	public void setCameraMode(String mode) {
		camera.sendParamRequest(handler, 5,
				null, mode);
	}

	/**
	 * Plays the sound, starts the blink loop and sends request 513, whose reply dismisses the
	 * progress dialog.
	 */
	public void startRecordingIndicator() {
		soundPool.play(soundIds.get(3), 1, 1, 0, 0,
				1);
		handler.sendEmptyMessage(10005);
		camera.sendParamRequest(handler, 513,
				null, null);

	}

	/**
	 * Stops the blink loop, restores the capture button and sends request 514, whose reply removes
	 * the loop again and dismisses the dialog.
	 */
	public void stopRecordingIndicator() {
		soundPool.play(soundIds.get(3), 1, 1, 0, 0,
				1);
		captureButton.setBackgroundResource(2131230867);
		handler.removeCallbacks(blinkRunnable);
		camera.sendParamRequest(handler, 514,
				null, null);
	}

	/**
	 * Marks a photo capture as under way. ready returns to true only in reply 259 with
	 * pendingAction 2.
	 */
	public void beginRecording() {
		ready = false;
		soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
		captureButton.setBackgroundResource(2131230868);
	}

	/**
	 * Builds the display form of a video resolution option from its first two space-separated
	 * tokens, dropping "P" from the second. Example: "1920x1080 30P" gives "1920x1080 30", and an
	 * input containing "EIS" in any case also gets " (EIS)" appended. The input must contain at
	 * least one space.
	 */
	public String formatResolution(String res) {
		if (TextUtils.isEmpty(res)) {
			return "";
		}
		String value;
		
		boolean isEis = res.toUpperCase().contains("EIS");
		String[] rd = res.split(" ");
		value = rd[1].replace("P", "");
		value = String.format("%s %s", rd[0], value);
		
		if (isEis) {
			value += " (EIS)";
		}
		return value;
	}

	/**
	 * Called from reply 258 before finish(). It unregisters the disconnect receiver, stops the
	 * player and timer, waits one second on the calling thread, then releases the session.
	 */
	public void releaseResources() {
		if (receiverRegistered) {
			try {
				unregisterReceiver(disconnectReceiver);
			} catch (Exception e) {
			}
		}
		Log.d(TAG, "onDestroy");
		stopPlayer();
		stopTimer();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		camera.release();

	}

	/**
	 * Returns the first space-separated token, or "14M" for null or empty input.
	 */
	public String extractPhotoSize(String input) {
		if (!TextUtils.isEmpty(input)) {
			return input.split(" ")[0];
		}
		return "14M";
	}

	/**
	 * Returns the second space-separated token, e.g. "4320x3248" from "14M 4320x3248 4:3". The
	 * input must contain a space.
	 */
	public String extractResolutionValue(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		}
		return input.split(" ")[1];
	}

	/**
	 * Maps the first token to a short label: 3840x2160, 2880x2160, 2560x1440, 1920x1080 and
	 * 1280x720 give "4K", "3K", "2.7K", "1080P" and "720P". Any other size gives an empty string,
	 * and null or empty input is returned as is.
	 */
	public String formatResolutionLabel(String res) {
		if (!TextUtils.isEmpty(res)) {
			try {
				
				String value = "";
				String[] items = res.split(" ");
				res = items[0];
				if (res.equals("3840x2160")) {
					value = "4K";
				} else if (res.equals("2880x2160")) {
					value = "3K";
				} else if (res.equals("2560x1440")) {
					value = "2.7K";
				} else if (res.equals("1920x1080")) {
					value = "1080P";
				} else if (res.equals("1280x720")) {
					value = "720P";
				}
				res = String.format("%s", value);

			} catch (Exception e) {
			}
		}

		return res;
	}

	/**
	 * Sent as the camera_clock value during start-up so the camera takes the phone's time.
	 */
	public String currentTimestamp() {
		return DateUitls.getFormatDateTime(new Date());
	}

	/**
	 * Hides the overlay controls, leaving only the preview, the capture button and the top and
	 * bottom overlays' parent. The overlay tap in onClick toggles between this and showControls.
	 */
	public void hideControls() {
		topOverlay.setVisibility(View.GONE);
		bottomOverlay.setVisibility(View.GONE);
		shutterButton.setVisibility(View.GONE);
		galleryButton.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		topBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the start-up progress dialog, which stays up until reply 11 arrives. It also loads the
	 * three sounds under keys 1 (photo), 2 (mode switch) and 3 (recording start and stop), binds
	 * the views and creates the player.
	 */
	public void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getResources().getString(2131690485));
		progressDialog.setCancelable(false);
		progressDialog.show();
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundIds.put(1,
				soundPool.load(this, 2131623944, 1));
		soundIds.put(2,
				soundPool.load(this, 2131623957, 1));
		soundIds.put(3,
				soundPool.load(this, 2131623945, 1));
		backButton = (ImageButton) this.findViewById(R.id.imageButton1);
		backButton.setOnClickListener(this);
		resolutionText = (TextView) findViewById(R.id.str_res);
		batteryIcon = (ImageView) findViewById(R.id.bat);
		infoButton = (Button) findViewById(R.id.btn_set);
		shutterButton = (ImageButton) findViewById(R.id.btn_sw);
		captureButton = (Button) findViewById(R.id.btn_cap);
		galleryButton = (ImageButton) findViewById(R.id.imgbtn_gall);
		labelText = (TextView) findViewById(R.id.lbl_capture_time);
		bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
		toggleOverlay = (RelativeLayout) findViewById(R.id.layout_overlay);
		topBar = (RelativeLayout) findViewById(R.id.layout_top_bar);
		topOverlay = (View) findViewById(R.id.top_layer);
		bottomOverlay = (View) findViewById(R.id.bottom_layer);
		toggleOverlay.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		shutterButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		// The screen opens in video mode until a mode-switch reply says otherwise.
		mode = 2;
		resolutionText.setOnClickListener(this);
		surfaceView = (VideoView) findViewById(R.id.surface_hero);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		initPlayer("rtsp://192.168.42.1/live");
	}

	/**
	 * Reply to request 3. The param array holds one-key objects, and each key found overwrites the
	 * matching field, so a repeated key keeps its last value. The resolution label is refreshed
	 * even when parsing fails partway.
	 */
	public void parseSettings(JSONObject object) {
		try {
			JSONArray settings = object.getJSONArray("param");
			for (int i = 0; i < settings.length(); i++) {
				JSONObject setting = settings.getJSONObject(i);
				if (setting.has("video_resolution")) {
					videoResolution = setting
							.getString("video_resolution");
				}
				if (setting.has("video_quality")) {
					videoQuality = setting
							.getString("video_quality");
				}
				if (setting.has("default_setting")) {
					defaultSetting = setting
							.getString("default_setting");
				}
				if (setting.has("camera_clock")) {
					cameraClock = setting
							.getString("camera_clock");
				}
				if (setting.has("photo_size")) {
					String size = setting
							.getString("photo_size");
					photoSize = extractPhotoSize(size);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		resolutionText.setText(formatResolutionLabel(videoResolution));
	}

	/**
	 * Returns rval, or -1 if it is missing or not an integer. On rval 0 the param string is taken
	 * as the battery level and must be a decimal integer.
	 */
	public int parseRval(JSONObject json) {
		int code = -1;
		if (json.has("rval")) {
			try {
				code = json.getInt("rval");
				if (code == 0) {
					if (json.has("param")) {
						updateBatteryIcon(json.getString("param"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return code;
	}

	/**
	 * Copies each device-info key that is present into an AmbaSession field. brand goes to
	 * fileUrl, model to deviceName, fw_ver to firmwareVersion, media_folder to cameraModel, chip
	 * to thumbPath and api_ver to previewPath. showDeviceInfoDialog reads these back.
	 */
	public void parseDeviceInfo(JSONObject json) {
		try {
			if (json.has("brand")) {
				camera.fileUrl = json.getString("brand");
			}
			if (json.has("model")) {
				camera.deviceName = json.getString("model");
			}
			if (json.has("fw_ver")) {
				camera.firmwareVersion = json.getString("fw_ver");
			}
			if (json.has("media_folder")) {
				camera.cameraModel = json.getString("media_folder");
			}
			if (json.has("chip")) {
				camera.thumbPath = json.getString("chip");
			}
			if (json.has("api_ver")) {
				camera.previewPath = json.getString("api_ver");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles reply 1. It only reads rval, and a missing rval just prints a stack trace.
	 */
	public void checkResult(JSONObject result) {
		try {
			result.getInt("rval");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reply to request 9. Param names the setting and options lists its choices, which replace the
	 * matching AmbaSession list. The photo_size list is replaced only when the reply has at least
	 * one option.
	 */
	public void parseOptions(JSONObject object) {
		int code = getRval(object);
		if (code == 0) {
			try {
				String key = object.getString("param");
				JSONArray settings = object.getJSONArray("options");
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < settings.length(); i++) {
					list.add(settings.getString(i));
				}
				if ("video_quality".equals(key)) {
					camera.imageFiles.clear();
					camera.imageFiles.addAll(list);
				} else if ("video_resolution".equals(key)) {
					camera.videoFiles.clear();
					camera.videoFiles.addAll(list);
				} else if ("default_setting".equals(key)) {
					camera.thumbVideos.clear();
					camera.thumbVideos.addAll(list);
				} else if ("camera_clock".equals(key)) {
					camera.thumbImages.clear();
					camera.thumbImages.addAll(list);
				} else if ("photo_size".equals(key)) {
					if (list.size() > 0) {
						camera.filmFiles.clear();
						String temp = "";
						for (int i = 0; i < list.size(); i++) {
							temp = list.get(i);
							// Parentheses are removed so every photo option splits into space
							// tokens, e.g. "14M (4320x3248 4:3)" becomes "14M 4320x3248 4:3".
							temp = temp.replace("(", "").replace(")", "");
							camera.filmFiles.add(temp);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts playback only when the camera returns rval 0; otherwise a toast is shown. A missing
	 * rval is caught and logged.
	 */
	public void handlePlayResult(JSONObject json) {
		try {
			int rval = json.getInt("rval");
			if (rval == 0) {
				moviePlayer.play();
			} else {
				Toast.makeText(getApplicationContext(), 2131690596,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns rval, or -1 when it is absent or not an integer, so -1 also stands for an unreadable
	 * reply.
	 */
	public int getRval(JSONObject object) {
		int code = -1;
		if (object.has("rval")) {
			try {
				code = object.getInt("rval");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return code;
	}

	/**
	 * Handles reply 261. It only reads rval and logs a missing value.
	 */
	public void checkResultCode(JSONObject json) {
		try {
			json.getInt("rval");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reply to request 5. It stores the free-storage figure and, except on the first reply, starts
	 * a capture for the current mode if more than 307200 is free. Otherwise it shows a toast. A
	 * non-zero rval dismisses the progress dialog, and rval -1 also zeroes storageFree and shows
	 * the storage message.
	 */
	public void handleStorageStatus(JSONObject json) {
		int rval = -1, free;

		try {
			rval = json.getInt("rval");
			if (rval != 0 && progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (rval == 0) {
				free = json.getInt("param");
				storageFree = free;
				if (firstCheck) {
					if (free < 0) {
						showMessageDialog(this, 2131689676);
					}
					firstCheck = false;
				} else {
					// In photo mode the capture is deferred through pendingAction 2, so request
					// 769 goes out only after the player has stopped.
					if (free > 307200) {
						if (mode == 1) {
							if (!ready) {
								return;
							} else {
								captureButton.setClickable(false);
								beginRecording();
								pendingValue = "";
								pendingKey = "";
								pendingAction = 2;
								pausePlayback();
							}
						} else {
							// In video mode recording starts at once, because the player is not
							// stopped while recording.
							if (mode == 2) {
								recording = true;
								startTimer();
								startRecordingIndicator();
							}
						}
					} else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(this, 2131690472,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (rval == -1) {
				storageFree = 0;
				showMessageDialog(this, 2131689676);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the battery icon in bands of 25 from the level. Below 25 it also shows a warning
	 * dialog, once per activity. The 75–99 band and 100 or more share one icon, and a negative
	 * level leaves the icon unchanged.
	 */
	public void updateBatteryIcon(String power) {
		int value = Integer.parseInt(power);
		if (value < 25 && value >= 0) {
			if (!warned) {
				warned = true;
				showMessageDialog(this, 2131689894);
			}
			batteryIcon.setImageResource(2131230832);

		} else if (value >= 25 && value < 50) {
			batteryIcon.setImageResource(2131230833);
		} else if (value >= 50 && value < 75) {
			batteryIcon.setImageResource(2131230834);
		} else if (value >= 75 && value < 100) {
			batteryIcon.setImageResource(2131230835);
		} else if (value >= 100) {
			batteryIcon.setImageResource(2131230835);
		}
	}

	/**
	 * Builds the device-info dialog from the AmbaSession fields, showing "null" or "(null)" for
	 * empty values. The path line reads brand(chip)api_ver.
	 */
	public void showDeviceInfoDialog() {
		final Dialog dialog = new Dialog(this, 2131755584);
		View view = inflater.inflate(2131492920, null);
		TextView textPath = (TextView) view.findViewById(R.id.txt_app_path);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(camera.fileUrl.equals("") ? "null" : camera.fileUrl);
		stringBuilder.append("(");
		stringBuilder.append(camera.thumbPath.equals("") ? "null" : camera.thumbPath);
		stringBuilder.append(")");
		stringBuilder.append(camera.previewPath.equals("") ? "null" : camera.previewPath);
		textPath.setText(stringBuilder.toString());
		TextView textModel = (TextView) view.findViewById(R.id.txt_camera_model);
		if (camera.deviceName.equals("")) {
			textModel.setText("(null)");
		} else {
			textModel.setText(camera.deviceName);
		}

		TextView textFwver = (TextView) view.findViewById(R.id.txt_firmware_version);
		if (camera.firmwareVersion.equals("")) {
			textFwver.setText("(null)");
		} else {
			textFwver.setText(camera.firmwareVersion);
		}

		TextView textAppver = (TextView) view.findViewById(R.id.txt_configs_version);
		textAppver.setText(String.format("%s", GlobalApp.getAppVersionName(this)));
		detailLayout = (LinearLayout) view.findViewById(R.id.layout_video_quality);
		TextView backButton = (TextView) view
				.findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		itemLayout = (LinearLayout) view.findViewById(R.id.layout_elapsed_time);
		// These two rows route to this activity's onClick: the elapsed-time row sends request 4
		// and the quality row opens the quality list.
		itemLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		nameText = (TextView) view.findViewById(R.id.str_time);
		nameText.setText(elapsedTime);
		qualityValueText = (TextView) view.findViewById(R.id.str_qua);
		qualityValueText.setText(videoQuality);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Reverses hideControls for the same views.
	 */
	public void showControls() {
		topOverlay.setVisibility(View.VISIBLE);
		bottomOverlay.setVisibility(View.VISIBLE);
		shutterButton.setVisibility(View.VISIBLE);
		galleryButton.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Handler for the capture button. In photo mode, or in video mode when idle, it sends request
	 * 5 so the storage reply decides whether to capture. In video mode while recording it stops
	 * the recording instead. Nothing is sent when storageFree is 0 or less.
	 */
	public void stopCapture() {
		if (storageFree > 0) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(
					2131690485));
			progressDialog.setCancelable(false);
			progressDialog.show();
			if (mode == 1) {
				setCameraMode("free");
			} else if (mode == 2) {
				if (recording) {
					recording = false;
					stopTimer();
					stopRecordingIndicator();
				} else {
					setCameraMode("free");
				}
			}
		} else {
			showMessageDialog(AmbaH8SMainActivity.this,
					2131689676);
		}
	}

	/**
	 * Counts whole seconds from 0 on a Timer thread, starting one second after the call, and posts
	 * 10004 each tick to refresh the label.
	 */
	public void startTimer() {
		timer = new Timer();
		elapsedSeconds = 0;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				elapsedSeconds++;
				handler.sendEmptyMessage(10004);
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Posts 10004 with the count already reset, so the label shows zero time after recording
	 * stops.
	 */
	public void stopTimer() {
		elapsedSeconds = 0;
		handler.sendEmptyMessage(10004);
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "--------requestCode = " + requestCode + "  resultCode=" + resultCode);
		// A result code equal to the request code used for the gallery only sets
		// returnedFromHistory.
		if (resultCode == AmbaSession.defaultPort) {
			returnedFromHistory = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every control here is blocked while it would clash with an active capture. Blocked presses
	 * get a toast or the storage message instead of an action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_overlay:// show setting controls
			if (bottomBar.getVisibility() == View.VISIBLE) {
				hideControls();
			} else {
				showControls();
			}
			break;
		case R.id.btn_cap:
			stopCapture();
			break;
		case R.id.layout_elapsed_time:
			checkSdCard();
			break;
		case R.id.layout_video_quality:
			if (storageFree <= 0) {
				showMessageDialog(AmbaH8SMainActivity.this,
						2131689676);
				return;
			}
			if (!recording) {
				showSettingDialog("video_quality");
			}
			break;
		// Starts a mode switch by storing pendingAction 3 (from photo) or 4 (from video) and
		// stopping the player. It is refused while a photo is under way or video is recording.
		case R.id.btn_sw:
			if (storageFree > 0) {
				if (!enabled) {
					return;
				}
				if (mode == 1) {
					if (!ready) {
						Toast.makeText(this, 2131690473,
								Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = new ProgressDialog(AmbaH8SMainActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage(getResources().getString(
							2131690485));
					progressDialog.setCancelable(false);
					progressDialog.show();
					enabled = false;
					pendingAction = 3;
					pausePlayback();
				} else if (mode == 2) {
					if (recording) {
						Toast.makeText(this, 2131690473,
								Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog = new ProgressDialog(AmbaH8SMainActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage(getResources().getString(
							2131690485));
					progressDialog.setCancelable(false);
					progressDialog.show();
					enabled = false;
					pendingAction = 4;
					pausePlayback();
				}
				soundPool.play(soundIds.get(2), 1, 1, 0, 0,
						1);
			} else {
				showMessageDialog(AmbaH8SMainActivity.this,
						2131689676);
			}
			break;
		// Opens the gallery with AmbaSession.defaultPort as the request code, which
		// onActivityResult compares against.
		case R.id.imgbtn_gall:// show library
			if (storageFree <= 0) {
				showMessageDialog(AmbaH8SMainActivity.this,
						2131689676);
				return;
			} else {
				if (mode == 1 && !ready) {
					Toast.makeText(this, 2131690473,
							Toast.LENGTH_SHORT).show();
					return;
				} else if (mode == 2 && recording) {
					Toast.makeText(this, 2131690473,
							Toast.LENGTH_SHORT).show();
					return;
				}

			}
			Intent intent = new Intent();
			intent.setClass(this, AmbaHistoryMediaActivity.class);
			startActivityForResult(intent, AmbaSession.defaultPort);
			break;
		case R.id.btn_set:// show device info dialog
			showDeviceInfoDialog();
			break;
		// Stops the player (request 260) and ends the session (request 258). The activity finishes
		// in the reply to 258.
		case R.id.imageButton1:
			if (recording) {
				Toast.makeText(this, 2131690473,
						Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog = new ProgressDialog(AmbaH8SMainActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(
					2131690485));
			progressDialog.setCancelable(false);
			progressDialog.show();
			camera.sendParamRequest(handler, 260, null, null);
			camera.sendParamRequest(handler, 258, null, null);
			break;
		// The resolution label opens the photo size list in mode 1 and the video resolution list
		// in mode 2, but not while recording.
		case R.id.str_res:
			if (storageFree <= 0) {
				showMessageDialog(AmbaH8SMainActivity.this,
						2131689676);
				return;
			} else {
				if (!recording) {
					if (mode == 1) {
						showSettingDialog("photo_size");
					} else if (mode == 2) {
						showSettingDialog("video_resolution");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refits the preview with the last reported video size, since the window shape has
		// changed.
		adjustVideoSize(videoWidth, videoHeight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(2131492930);
		// Shares the AmbaSession instance and stores the Wi-Fi IP address and the screen width and
		// height in its fileName, selectedIndex and totalCount fields.
		camera = AmbaSession.getInstance();
		camera.fileName = MediaUtils.getWifiIpAddress(this);
		inflater = LayoutInflater.from(this);
		camera.selectedIndex = this.getResources().getDisplayMetrics().widthPixels;
		camera.totalCount = this.getResources().getDisplayMetrics().heightPixels;
		initViews();
		Log.d(TAG, "oncreate");
		// Opens the session. The reply to 257 starts the whole start-up chain.
		camera.sendParamRequest(handler, 257, null, null);
		camera.setContext(this);
		// register receiver
		disconnectReceiver = new AmbaDisConnectReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect_broadcast_action");
		// Listens for "disconnect_broadcast_action". On newer versions the receiver is registered
		// as not exported, so only broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(disconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(disconnectReceiver, filter);
		}
		receiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver may already be unregistered by releaseResources, so the exception
			// Android raises in that case is swallowed.
			unregisterReceiver(disconnectReceiver);
		} catch (Exception e) {
		}
		
		stopPlayer();

		camera.release();
		Log.d(TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns true, so the system never finishes the activity directly. It
		// follows the same 260 then 258 path as the back button, refused while recording.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recording) {
				Toast.makeText(this, 2131690473,
						Toast.LENGTH_SHORT).show();
				return true;
			}
			progressDialog = new ProgressDialog(AmbaH8SMainActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(
					2131690485));
			progressDialog.setCancelable(false);
			progressDialog.show();
			pausePlayback();
			camera.sendParamRequest(handler, 260, null, null);
			camera.sendParamRequest(handler, 258, null, null);
		}

		return true;
	}

	private boolean paused = false;
	int pauseState = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the pause so onResume can restart the battery poll that is cancelled on the next
		// line.
		paused = true;
		handler.removeCallbacks(timeoutRunnable);
		Log.e(TAG, "-------------onPause-----");
		// Recording continues in the background, so the player is stopped only when idle. The stop
		// also sends request 260 through onStop.
		if (!recording) {
			moviePlayer.stop();
		}
	}

	@Override
	protected void onResume() {
		// Restarts the 60-second battery poll that onPause stopped.
		if (paused) {
			camera.sendParamRequest(handler, 13, null, null);
			paused = false;
		}

		// After the first resume, if no capture or switch is under way, pendingAction is cleared
		// and request 259 is sent, whose reply restarts playback.
		if (!skipResume) {
			if (!recording && ready && enabled) {
				pendingAction = -1;
				camera.sendParamRequest(handler, 259, "none_force", null);
			}
		}
		skipResume = false;
		Log.e(TAG, "-------------onResume-----");
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
			int h) {
		Log.v("------", "surface change");
		// Hands each new or resized surface to the player so rendering follows the current
		// SurfaceView buffer.
		surface = surfaceholder.getSurface();
		moviePlayer.setSurface(surface);
	}

	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
