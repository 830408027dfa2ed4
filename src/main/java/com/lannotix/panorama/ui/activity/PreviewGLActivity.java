/*
 * Runs a panoramic preview screen. It lays out an OpenGL view and its controls, sends user actions
 * to a PreviewPresenter, and implements PreviewView so the presenter can push text, icons, checked
 * states and visibility back. Surface callbacks on glView start and stop the preview, onResume
 * restarts the session and refreshes the UI, onStop pauses it, and onDestroy tears everything
 * down. The modelIndex field is shared state: the model dialog writes it, and it is passed to the
 * presenter before a preview starts, a shot, a play-button press and each resume.
 */
package com.lannotix.panorama.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.FileLogger;

import cache.ImageCacheManager;

import cn.sytalia.GL.GLView;

import com.lannotix.panorama.R;
import com.lannotix.panorama.ui.ExtendComponent.ToastUtils;

import display.ScreenUtils;

import preview.PreviewView;

import adapter.PlaybackListAdapter;

import com.dravivia.icam.sportdv.app.camera.CameraConnector;

import util.ClickGuard;

import control.CommandSender;

import video.playback.PreviewPresenter;

/**
 * Acts as the click listener for every control registered in initView, including the radio buttons
 * inside the mode popup, so all taps go through the single onClick switch.
 */
public class PreviewGLActivity extends AppCompatActivity implements View.OnClickListener, PreviewView {
    private static final String TAG = PreviewGLActivity.class.getSimpleName();

    /**
     * Position chosen in the seven-entry model dialog, 0 to 6; starting at 0 preselects the first
     * option. The dialog only stores it here, and the presenter sees a new value at its next
     * setModelIndex call.
     */
    private int modelIndex = 0;
    private ImageView modelIcon, statusIcon, bottomBackground, modeIcon, toolbarBackground, gyroIcon, lockIcon;
    private SurfaceView surfaceView = null;
    private RelativeLayout bottomPanel;
    private RadioButton sphereRadio, ringRadio, planetRadio;
    private TextView timeText, modeText, statusText, titleText, hintText, loadingText;
    private RelativeLayout modelPanel;
    private ListView playlistView;
    private ImageButton playButton, backButton, settingsButton, homeButton, multiPbButton, shootButton;
    /**
     * Inflated once in initView and reused by modePopup on every showing, so the radio buttons
     * found in it stay valid for the activity's lifetime.
     */
    private View popupView;
    private android.widget.PopupWindow modePopup;
    /**
     * Rebuilt on each showVideoModelsDialog call; the dialog's item listener dismisses it through
     * this field.
     */
    private android.app.AlertDialog modelDialog;
    private ImageView thumbnail;
    private PreviewPresenter presenter;
    private GLView glView;
    /**
     * Created and started in onCreate, right after the handler and before the presenter exists.
     */
    CommandSender controllerPresenter;
    UiHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the presenter is set up, because setGlView below needs glView,
        // which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl);
        Log.e("shao", "--------onCreate----");
        initView();
        uiHandler = new UiHandler();
        controllerPresenter = new CommandSender(this);
        controllerPresenter.start();
        presenter = new PreviewPresenter(this);
        // The view is attached before setGlView, so the presenter can reach this activity's
        // PreviewView methods from then on.
        presenter.attachView(this);
        presenter.setGlView(glView);
    }

    /**
     * Looks up views and wires listeners. The surface callback registered at the end uses the
     * presenter field, which onCreate assigns after this method returns; surface callbacks arrive
     * only after onCreate has finished.
     */
    private void initView() {
        glView = findViewById(R.id.gl_surfaceview);
        modelIcon = findViewById(R.id.btn_model_icon);
        modelIcon.setOnClickListener(this);
        multiPbButton = findViewById(R.id.btn_multi_pb);
        multiPbButton.setOnClickListener(this);
        shootButton = findViewById(R.id.btn_shoot);
        shootButton.setOnClickListener(this);
        statusIcon = findViewById(R.id.statusIcon);
        bottomBackground = findViewById(R.id.bottomBackgroud);
        modeIcon = findViewById(R.id.modeIcon);
        toolbarBackground = findViewById(R.id.topBackgroud);
        gyroIcon = findViewById(R.id.imgBtnGyro);
        lockIcon = findViewById(R.id.imgBtnLock);
        thumbnail = findViewById(R.id.img_thumbnail);
        titleText = findViewById(R.id.txtTitle);
        bottomPanel = findViewById(R.id.rlBottomView);
        timeText = findViewById(R.id.txtVideoTime);
        statusText = findViewById(R.id.txtStatus);
        modeText = findViewById(R.id.btn_start_capture);
        modeText.setOnClickListener(this);
        modelPanel = findViewById(R.id.rl_model);
        playlistView = findViewById(R.id.lv_files);
        // Only the clicked position reaches the presenter, which resolves it against the adapter
        // it supplied through setPlaylistAdapter.
        playlistView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                presenter.onListItemClick(position);
            }
        });
        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.btn_setting);
        settingsButton.setOnClickListener(this);
        homeButton = findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);
        hintText = findViewById(R.id.txtHint);
        hintText.setText(R.string.please_slide_screen);
        // Inflated without a parent because the view's only host is the PopupWindow created next.
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_mode, null);
        // The popup wraps its content and, through the final true, is focusable. Its height is 0
        // until first laid out, which showModePopup allows for.
        modePopup = new android.widget.PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // These radio buttons live in the popup's layout, so they must be found through popupView
        // and not the activity's own hierarchy.
        sphereRadio = popupView.findViewById(R.id.rb_full);
        sphereRadio.setOnClickListener(this);
        ringRadio = popupView.findViewById(R.id.rb_ring);
        ringRadio.setOnClickListener(this);
        planetRadio = popupView.findViewById(R.id.rb_planet);
        planetRadio.setOnClickListener(this);
        loadingText = findViewById(R.id.tv_loading);
        // This SurfaceView is never added to the layout.
        surfaceView = new SurfaceView(this);
        glView.getHolder().addCallback(new android.view.SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(android.view.SurfaceHolder holder) {
                FileLogger.logDebug(PreviewGLActivity.TAG, "surfaceCreated!!!");
                android.util.Log.e("ylll", "surfaceCreated");
                // The current model is pushed before startPreview so a preview started after
                // surface recreation uses the latest dialog choice.
                presenter.setModelIndex(modelIndex);
                // The presenter receives the holder passed to this callback, which belongs to
                // glView, the surface on screen.
                presenter.setSurfaceHolder(holder);
                presenter.startPreview();
            }
            @Override
            public void surfaceChanged(android.view.SurfaceHolder holder, int format, int width, int height) {
                // Fires again whenever the surface resizes, for example after the dialog requests
                // a new orientation, so the presenter always holds the current width and height.
                presenter.setSurfaceSize(width, height);
            }
            @Override
            public void surfaceDestroyed(android.view.SurfaceHolder holder) {
                // After a destroy, a later surfaceCreated calls startPreview again, so the preview
                // follows the surface's lifetime.
                presenter.stopPreview();
            }
        });
    }

    @Override
    public void onClick(android.view.View v) {
        // Several ids share a branch: back and home both go back, and each camera mode value is
        // reached from more than one id.
        switch (v.getId()) {
            case R.id.btn_play:
                // The mode sent depends on the camera state: state 3 sends 4097, and states 1, 8
                // or 7 send 4098. Any other state only updates the model index.
                presenter.setModelIndex(modelIndex);
                if (presenter.getCameraState() == 3) {
                    presenter.changeCameraMode(4097);
                } else if (presenter.getCameraState() == 1 || presenter.getCameraState() == 8 || presenter.getCameraState() == 7) {
                    presenter.changeCameraMode(4098);
                }
                break;

            case R.id.btn_back:
            case R.id.btn_home:
                presenter.goBack();
                break;

            case R.id.btn_shoot:
                // The model index is refreshed first so the presenter's shutter handling uses the
                // current dialog choice.
                presenter.setModelIndex(modelIndex);
                presenter.onShutterClicked();
                break;

            case R.id.rb_full:
            case R.id.rb_sphere:
                // The same value the play button sends when the camera state is 3.
                presenter.changeCameraMode(4097);
                break;

            case 2131297244:
            case R.id.rb_planet:
                presenter.changeCameraMode(4099);
                break;

            case 2131297307:
            case R.id.rb_ring:
                presenter.changeCameraMode(4098);
                break;

            case R.id.btn_start_capture:
                presenter.onVideoSizeClicked();
                break;

            case R.id.btn_setting:
                presenter.onSettingsClicked();
                break;

            case R.id.btn_model_icon:
                showVideoModelsDialog(v);
                break;

            // The presenter performs the navigation and receives this activity as the starting
            // context.
            case R.id.btn_multi_pb:
                // 使用防重复点击保护
                if (!ClickGuard.isFastClick()) {
                    presenter.redirectToActivity(PreviewGLActivity.this, MultiPbActivity.class);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper. handleMessage
     * only defers to Handler's default.
     */
    private class UiHandler extends android.os.Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The camera SDK session is released before the presenter teardown. The isSessionActive
        // check skips release when no session exists.
        super.onDestroy();
        Log.e("shao", "--------onDestroy----");
        if (CameraConnector.isSessionActive()) {
            CameraConnector.releaseSession();
            Log.e("shao", "--------SDKSession.destroySession()----");
        }
        // The shared image cache is cleared on every destroy, not only when a session was active.
        ImageCacheManager.getInstance().clear();
        // Presenter cleanup runs in this fixed order: release resources, drop listeners, stop
        // preview and playback, dispose the renderer, then close the connection last.
        presenter.releaseResources();
        presenter.unregisterListeners();
        presenter.stopPreview();
        presenter.stopPlayback();
        presenter.disposeRenderer();
        presenter.closeConnection();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so the default finish does not happen and the
            // presenter's goBack decides what leaving means.
            case KeyEvent.KEYCODE_BACK: {
                Log.d("AppStart", "back");
                presenter.goBack();
                break;
            }
            // Home is logged and consumed as well. Every other key falls through to the default
            // handling, whose result is returned.
            case KeyEvent.KEYCODE_HOME: {
                Log.d("AppStart", "home");
                break;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A wait toast appears on every resume, including the first after onCreate.
        ToastUtils.showToast(PreviewGLActivity.this, R.string.toast_wait);
        // Resume order: the model index is pushed, the session starts, the connection is checked,
        // then state is refreshed before the UI update reads it.
        presenter.setModelIndex(modelIndex);
        presenter.startSession();
        presenter.checkConnection();
        presenter.refreshState();
        presenter.updateUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here pairs with the restart in onResume, which runs when the activity returns to
        // the foreground.
        presenter.pausePreview();
        presenter.saveState();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // The default handling still runs, but its result is discarded and the activity always
        // reports the touch as not consumed.
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public float getPanAngle() {
        return 0;
    }

    @Override
    public void setModeText(String mode) {
        modeText.setText(mode);
    }

    @Override
    public void setModelPanelVisibility(int visibility) {
        // The presenter uses this with the getter below to read and set the model panel's
        // visibility.
        modelPanel.setVisibility(visibility);
    }

    @Override
    public int getModelPanelVisibility() {
        return modelPanel.getVisibility();
    }

    @Override
    public void setThumbnailVisibility(int visibility) {
        thumbnail.setVisibility(visibility);
    }

    @Override
    public void setGlViewVisibility(int visibility) {
        glView.setVisibility(visibility);
    }

    @Override
    public void setLoadingTextVisibility(int visibility) {
        loadingText.setVisibility(visibility);
    }

    @Override
    public void showStatusText(int resId) {
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBottomBackgroundResource(int resId) {
        bottomBackground.setBackgroundResource(resId);
    }

    @Override
    public void setModeIconResource(int resId) {
        modeIcon.setImageResource(resId);
    }

    @Override
    public void setToolbarBackgroundResource(int resId) {
        toolbarBackground.setBackgroundResource(resId);
    }

    @Override
    public void setGyroIconVisibility(int visibility) {
        gyroIcon.setVisibility(visibility);
    }

    @Override
    public void setLockIconVisibility(int visibility) {
        lockIcon.setVisibility(visibility);
    }

    @Override
    public void setTitleVisibility(int visibility) {
        titleText.setVisibility(visibility);
    }

    /**
     * Only toolbarBackground changes visibility; the title has its own setter, setTitleVisibility.
     */
    @Override
    public void setToolbarVisibility(int visibility) {
        toolbarBackground.setVisibility(visibility);
    }

    @Override
    public void setBottomPanelVisibility(int visibility) {
        bottomPanel.setVisibility(visibility);
    }

    @Override
    public void setRingVisibility(int visibility) {
        // The ring and planet radios sit inside the popup, so hiding them changes the popup's
        // contents, not the main layout.
        ringRadio.setVisibility(visibility);
    }

    @Override
    public void setPlanetVisibility(int visibility) {
        planetRadio.setVisibility(visibility);
    }

    @Override
    public void setStatusTextVisibility(int visibility) {
        // Two setters, setStatusMessage and setStatusText, write statusText's text, and neither
        // changes its visibility; that is done here or by showStatusText.
        statusText.setVisibility(visibility);
    }

    @Override
    public void setBottomBackgroundVisibility(int visibility) {
        bottomBackground.setVisibility(visibility);
    }

    @Override
    public void setTitleText(String text) {
        titleText.setText(text);
    }

    @Override
    public void onBatteryChanged(int level) {
    }

    @Override
    public void onTimerChanged(int seconds) {
    }

    @Override
    public void onVolumeChanged(int level) {
    }

    @Override
    public void onStorageChanged(int free) {
    }

    @Override
    public void onGyroChanged(boolean enabled) {
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onSdCardStateChanged(int state) {
    }

    @Override
    public void onYawChanged(float yaw) {
    }

    @Override
    public void onZoomChanged(float zoom) {
    }

    @Override
    public void onPitchChanged(float pitch) {
    }

    @Override
    public void setShootButtonEnabled(boolean enabled) {
        shootButton.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(int pct) {
    }

    @Override
    public void onQualityChanged(int quality) {
    }

    @Override
    public void onRecordStateChanged(int state) {
    }

    @Override
    public void onItemSelected(int index) {
    }

    @Override
    public void onModeSwitched(int mode) {
    }

    @Override
    public void setStatusMessage(String text) {
        statusText.setText(text);
    }

    @Override
    public int getPlayState() {
        return 0;
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public int getCurrentMode() {
        return 0;
    }

    @Override
    public void setModeLabel(String label) {
        // Labels map to a short form after trimming. Null, empty or "960P30" give "960P", " 2.7K25
        // " gives "2.7K", and "4K15" gives "4K". Any other label, such as "1080P30", also falls
        // back to "960P".
        String displayMode = "960P";
        if (!android.text.TextUtils.isEmpty(label)) {
            if (!label.trim().equals("960P30")) {
                if (label.trim().equals("2.7K25")) {
                    displayMode = "2.7K";
                } else if (label.trim().equals("4K15")) {
                    displayMode = "4K";
                }
            }
        }
        modeText.setText(displayMode);
    }

    @Override
    public void setStatusText(String text) {
        statusText.setText(text);
    }

    @Override
    public void setTimeText(String text) {
        timeText.setText(text);
    }

    @Override
    public void setThumbnailBitmap(android.graphics.Bitmap bitmap) {
        // A null bitmap leaves the previous thumbnail on screen instead of clearing it.
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setShootButtonDrawable(int resId) {
        // The drawable is resolved from the activity's resources and set directly on the shoot
        // button.
        shootButton.setImageDrawable(getResources().getDrawable(resId));
    }

    @Override
    public void setPlayButtonIcon(int resId) {
        // The presenter's icon ids map to this screen's icons: svg_pb_play shows the stop icon,
        // and video_pb_play or the other matched id shows the play icon. Any other id leaves the
        // button unchanged.
        if (resId == R.drawable.svg_pb_play) {
            playButton.setImageResource(R.drawable.video_play_stop_icon);
        } else if (resId == R.drawable.video_pb_play || resId == 2131230966) {
            playButton.setImageResource(R.drawable.video_play_play_icon);
        }
    }

    @Override
    public void setSphereChecked(boolean checked) {
        // This and the next two setters act on the popup's radio buttons and only set checked
        // state; clicking one still goes through onClick.
        sphereRadio.setChecked(checked);
    }

    @Override
    public void setPlanetChecked(boolean checked) {
        planetRadio.setChecked(checked);
    }

    @Override
    public void setRingChecked(boolean checked) {
        ringRadio.setChecked(checked);
    }

    @Override
    public void showModePopup(int gravity) {
        if (modePopup != null) {
            android.util.DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getApplicationContext());
            int screenHeight = dm.heightPixels;
            // Before the popup's first layout this height is 0, so five play-button heights are
            // used instead. For example, with a 100 px button the first showing uses 500, giving a
            // y offset of -100 - 500 = -600 and placing the popup above the button. Later showings
            // use the measured height.
            int popupHeight = popupView.getHeight();
            int toolbarHeight = popupHeight == 0 ? playButton.getHeight() * 5 : popupHeight;
            modePopup.showAsDropDown(playButton, 0, -playButton.getHeight() - toolbarHeight);
        }
    }

    @Override
    public void setPlaylistAdapter(PlaybackListAdapter adapter) {
        playlistView.setAdapter(adapter);
    }

    @Override
    public void showLoadingText(final String text) {
        // Copied into a final local so the Runnable can read it. runOnUiThread lets the presenter
        // call this from a background thread, because the TextView is only touched on the UI
        // thread.
        final String message = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingText.setText(message);
            }
        });
    }

    @Override
    public void hideModePopup() {
        // The isShowing check makes this a no-op when the popup is closed, so the presenter can
        // call it at any time.
        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }
    }

    /**
     * Builds the seven labels on every call and preselects modelIndex. A pick stores the index,
     * requests an orientation, swaps the model icon, switches glView's projection directly and
     * dismisses. Labels and glView calls are paired by position only.
     */
    public void showVideoModelsDialog(android.view.View anchorView) {
        String[] granularityOptions = new String[]{
                getResources().getString(R.string.SphereFull),
                getResources().getString(R.string.RingFull),
                getResources().getString(R.string.SphereFullOutside),
                getResources().getString(R.string.RingFullOutside),
                getResources().getString(R.string.VideoModelGlass),
                getResources().getString(R.string.VideoModelPlanet),
                getResources().getString(R.string.VideoModelCrystal)
        };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setSingleChoiceItems(granularityOptions, modelIndex, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                modelIndex = which;
                switch (which) {
                    case 0:
                        // Cases 0, 1, 3 and 5 let the sensor drive rotation. Cases 2, 4 and 6 lock
                        // the current orientation: portrait stays portrait, and anything else
                        // locks landscape.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        modelIcon.setImageResource(R.drawable.model_iso);
                        glView.showPlan();
                        break;
                    case 1:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        modelIcon.setImageResource(R.drawable.model_ring);
                        glView.showRing();
                        break;
                    case 2:
                        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        modelIcon.setImageResource(R.drawable.model_small_planet);
                        glView.showSphere720();
                        break;
                    case 3:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        modelIcon.setImageResource(R.drawable.model_surf);
                        glView.showRingOuter();
                        break;
                    case 4:
                        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        modelIcon.setImageResource(R.drawable.model_foldball);
                        glView.showSphere720Outer();
                        break;
                    case 5:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        modelIcon.setImageResource(R.drawable.model_panlite);
                        glView.showPlanet();
                        break;
                    case 6:
                        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        modelIcon.setImageResource(R.drawable.model_ball);
                        glView.showGlass();
                        break;
                    default:
                        break;
                }
                // modelDialog is assigned below before show(), so it is set by the time any item
                // can be clicked.
                modelDialog.dismiss();
            }
        });
        modelDialog = builder.create();
        modelDialog.show();
    }
}
