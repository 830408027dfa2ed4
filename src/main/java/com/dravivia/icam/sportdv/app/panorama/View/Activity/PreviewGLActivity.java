/*
 * Drives the live preview screen for a 360-degree camera. Every camera action goes to
 * PreviewPresenter, and the presenter calls back through the PreviewView setters below to update
 * buttons, labels and indicators. Views are bound first and the presenter is built afterwards in
 * onCreate. This order holds up because the click, list and surface callbacks only read
 * previewPresenter when they fire, after onCreate has returned. The chosen display mode lives in
 * modeIndex, which the mode dialog sets and which is handed to the presenter through d(modeIndex)
 * on resume, on surface creation, on capture and on the photo/video switch.
 */
package com.dravivia.icam.sportdv.app.panorama.View.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sytalia.GL.GLView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.fuction.ClickGuard;
import com.dravivia.icam.sportdv.app.panorama.Adapter.SetupMenuAdapter;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.PreviewView;
import com.dravivia.icam.sportdv.app.panorama.log.LogUtil;
import com.dravivia.icam.sportdv.app.panorama.manager.PanoramaManager;
import com.dravivia.icam.sportdv.app.panorama.presenter.PanoramaHelper;
import com.dravivia.icam.sportdv.app.panorama.presenter.PreviewPresenter;

public class PreviewGLActivity extends AppCompatActivity implements OnClickListener, PreviewView {

    private final static String TAG = PreviewGLActivity.class.getSimpleName();

    private SurfaceView surfaceView = null;

    private ImageButton settingButton;
    private ImageButton backButton;
    private ImageButton captureButton;
    private ImageButton multiPbButton;
    private ImageView captureRedPointView;
    private ImageView burstStatusView;
    private TextView resolutionView;
    private TextView notSupportPreviewView;
    private TextView recordingTimeView;
    private ImageView timelapseModeView;
    private ImageView slowMotionView;
    private ImageView batteryView;
    private ImageView carModeView;
    private TextView ambaRecordTimeView;
    private TextView countTimeView;

    private ImageView autoDownloadView;

    private RelativeLayout delayCaptureLayout;
    private TextView delayCaptureText;

    private RelativeLayout setupMainMenuLayout;
    private ListView setupMenuListView;

    private ImageButton pvModeButton;

    private RadioButton captureRadio;
    private RadioButton videoRadio;
    private RadioButton timeLapseRadio;
    private View popupView;

    private PopupWindow modePopup;
    private GLView glView;
    PanoramaHelper helper;
    private PreviewPresenter previewPresenter;
    MessageHandler handler;

    private TextView titleView;
    private ImageButton leftQuanButton;
    private ImageView modeImageView;

    /**
     * Adds no handling of its own, so any message posted to the handler field gets only the
     * default Handler behaviour.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Binds every widget from the content layout and the mode popup, and sets this activity as the
     * click listener for each button that onClick handles. Must run after setContentView, because
     * findViewById returns null before the layout is inflated.
     */
    private void initViews() {

        glView = (GLView) findViewById(R.id.preview);

        modeImageView = (ImageView) findViewById(R.id.pano360_mode);
        modeImageView.setOnClickListener(this);
        multiPbButton = (ImageButton) findViewById(R.id.multi_pb);
        multiPbButton.setOnClickListener(this);
        captureButton = (ImageButton) findViewById(R.id.doCapture);
        captureButton.setOnClickListener(this);
        captureRedPointView = (ImageView) findViewById(R.id.doCapture_red_point);
        burstStatusView = (ImageView) findViewById(R.id.burst_status);
        timelapseModeView = (ImageView) findViewById(R.id.timelapse_mode);
        slowMotionView = (ImageView) findViewById(R.id.slow_motion);
        batteryView = (ImageView) findViewById(R.id.amba_battery);
        carModeView = (ImageView) findViewById(R.id.car_mode);
        recordingTimeView = (TextView) findViewById(R.id.recording_time);
        autoDownloadView = (ImageView) findViewById(R.id.auto_download_imageview);
        notSupportPreviewView = (TextView) findViewById(R.id.not_support_preview_txv);
        delayCaptureLayout = (RelativeLayout) findViewById(R.id.delay_capture_layout);
        delayCaptureText = (TextView) findViewById(R.id.delay_capture_text);
        ambaRecordTimeView = (TextView) findViewById(R.id.amba_record_time);
        resolutionView = (TextView) findViewById(R.id.amba_resolution);
        resolutionView.setOnClickListener(this);

        setupMainMenuLayout = (RelativeLayout) findViewById(R.id.setupMainMenu);
        setupMenuListView = (ListView) findViewById(R.id.setup_menu_listView);
        // Passes the tapped row index of the setup menu straight to the presenter. That index
        // matches the position in whatever SetupMenuAdapter the presenter installed through
        // a(SetupMenuAdapter).
        setupMenuListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                previewPresenter.c(position);
            }
        });

        pvModeButton = (ImageButton)findViewById(R.id.pv_mode);
        pvModeButton.setOnClickListener(this);

        backButton = (ImageButton)findViewById(R.id.history_common_back);
        backButton.setOnClickListener(this);
        settingButton = (ImageButton)findViewById(R.id.pano360_main_setting);
        settingButton.setOnClickListener(this);
        leftQuanButton = (ImageButton)findViewById(R.id.img_left_quan);
        leftQuanButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.activity_title);
        titleView.setText(R.string.pano360_setting);

        // The popup is built once here and reused. Its three radio buttons send the same codes to
        // the presenter as the matching toggle cases in onClick.
        popupView = LayoutInflater.from(this)
                .inflate(R.layout.pano360_camer_mode_switch_layout, null);
        modePopup = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        captureRadio = (RadioButton) popupView
                .findViewById(R.id.capture_radio);
        captureRadio.setOnClickListener(this);
        videoRadio = (RadioButton) popupView
                .findViewById(R.id.video_radio);
        videoRadio.setOnClickListener(this);
        timeLapseRadio = (RadioButton) popupView
                .findViewById(R.id.timeLapse_radio);
        timeLapseRadio.setOnClickListener(this);
        countTimeView = (TextView)findViewById(R.id.counttime);
        // Created in code and never added to the layout. Its holder's surface is what
        // surfaceCreated passes to the presenter.
        surfaceView = new SurfaceView(this);

        //初始mSurface的一些回调函数。
        glView.getHolder().addCallback(new SurfaceHolder.Callback() {
            // 任何mSurface的size变化都会有这个回调函数被执行
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                previewPresenter.a(width, height);
            }

            // 第一次创建时mSurface会调用此函数
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.c(TAG, "surfaceCreated!!!");
                Log.e("ylll", "surfaceCreated");
                // The current modeIndex is handed over before the other presenter calls, so the
                // steps that follow see the mode chosen in the dialog.
                previewPresenter.d(modeIndex);
                previewPresenter.D();
                previewPresenter.a(surfaceView.getHolder().getSurface());
                previewPresenter.y();
            }

            // 当mSurface销毁后调用此回调函数
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // onDestroy makes this same call again, so the presenter sees A() both when the
                // surface goes away and when the activity is destroyed.
                previewPresenter.A();
            }
        });
    }
    /**
     * Kept in a field so the choice listener can dismiss the dialog. The listener reads the field
     * when a row is clicked, which is after create() has assigned it.
     */
    private AlertDialog modeDialog;
    /**
     * Index into the seven display modes listed in showVideoModelsDialog, starting at 0. It is
     * also the preselected row when the dialog opens.
     */
    private int modeIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pano360_activity_gl_pre);
        Log.e("shao","--------onCreate----");
        initViews();
        handler = new MessageHandler();
        helper = new PanoramaHelper(this);
        // The helper is created with this activity and f() is called on it before the presenter
        // exists.
        helper.f();
        previewPresenter = new PreviewPresenter(this);
        // Registers this activity as the presenter's view and then hands it the GL view, which it
        // only gets once initViews has bound glView.
        previewPresenter.a((PreviewView) this);
        previewPresenter.a(glView);
    }
    /**
     * Makes the presenter calls i() then c() each time the activity leaves the foreground.
     */
    protected void onStop() {
        super.onStop();
        Log.e("shao","--------onStop----");
        previewPresenter.i();
        previewPresenter.c();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("shao","--------onDestroy----");
        // Makes the presenter teardown calls in a fixed order and then calls k() on the object
        // returned by PanoramaManager.a(). Any new teardown step belongs in this sequence.
        previewPresenter.e();

        previewPresenter.A();

        previewPresenter.w();
        previewPresenter.o();
        previewPresenter.p();
        previewPresenter.q();

        PanoramaManager.a().k();
    }

    //翻转屏幕
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The base handler still runs, but returning false reports every touch as unconsumed by the
     * activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }



    /**
     * Routes each registered widget to a presenter call. Both back buttons call b(), the same call
     * the hardware back key makes in onKeyDown. The toggle and radio cases send 4097, 4098 or 4099
     * through b(int), and each radio button sends the same code as its toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left_quan:
                previewPresenter.b();
                break;
            case R.id.history_common_back:
                previewPresenter.b();
                break;
            case R.id.amba_resolution:
                previewPresenter.r();
                break;
            case R.id.doCapture:
                // The presenter gets the current display mode before the capture call, as it does
                // on resume and surface creation.
                previewPresenter.d(modeIndex);
                previewPresenter.a((Context) this);
                break;
            case R.id.videoToggle:
                previewPresenter.b(4098);
                break;
            case R.id.stillToggle:
                previewPresenter.b(4097);
                break;
            case R.id.timeLapseToggle:
                previewPresenter.b(4099);
                break;
            case R.id.pano360_main_setting:
                previewPresenter.x();
                break;
            case R.id.pano360_mode:
                showVideoModelsDialog(v);
                break;
            case R.id.video_radio:
                previewPresenter.b(4098);
                break;
            case R.id.capture_radio:
                previewPresenter.b(4097);
                break;
            case R.id.timeLapse_radio:
                previewPresenter.b(4099);
                break;
            case R.id.multi_pb:
                // The presenter opens MultiPbActivity only when ClickGuard.a() returns false, so a
                // guarded repeat tap does nothing.
                if (!ClickGuard.a()) {
                    previewPresenter.a(this, MultiPbActivity.class);
                }
                break;
            case R.id.pv_mode:
                // Reads f() up to three times. A value of 3 sends 4097, any of 1, 8 or 7 sends
                // 4098, and any other value sends nothing, so the button is then inert.
                previewPresenter.d(modeIndex);
                if (previewPresenter.f() == 3) {
                    previewPresenter.b(4097);
                }
                else if (previewPresenter.f() == 1 || previewPresenter.f() == 8 || previewPresenter.f() == 7) {
                    previewPresenter.b(4098);
                }
                break;
        }
    }

    @Override
    public void r(int v) {
        glView.setVisibility(v);
    }

    @Override
    public int c() {
        return setupMainMenuLayout.getVisibility();
    }

    @Override
    public void s(int v) {
        setupMainMenuLayout.setVisibility(v);
    }

    @Override
    public void a(int v) {

    }

    @Override
    public void t(int v) {

    }

    @Override
    public void d() {
        if (null != modePopup && modePopup.isShowing()) {
            modePopup.dismiss();
        }
    }

    @Override
    public void w(int v) {

    }

    @Override
    public void x(int v) {
        countTimeView.setVisibility(v);
    }

    @Override
    public void e(String substring) {
        if (!TextUtils.isEmpty(substring)) {
            if (substring.trim().equals("960P30")) {
                resolutionView.setText("960P");
            } else if (substring.trim().equals("2.7K25")) {
                resolutionView.setText("2.7K");
            } else if (substring.trim().equals("4K15")) {
                resolutionView.setText("4K");
            } else {
                resolutionView.setText("960P");
            }
        } else {
            resolutionView.setText("960P");
        }

    }

    @Override
    public void v(int res) {
        if (res == R.drawable.pano360_video_toggle_btn_on) {
            pvModeButton.setImageResource(R.drawable.amba_video_sel);
        } else if (res == R.drawable.pano360_timelapse_toggle_btn_on || res == R.drawable.pano360_capture_toggle_btn_on) {
            pvModeButton.setImageResource(R.drawable.amba_take_photo);
        }
    }

    @Override
    public void g(String text) {

    }

    @Override
    public void b(String modelName) {
        delayCaptureText.setText(modelName);
    }

    @Override
    public void a(String errorMsg) {
        notSupportPreviewView.setText(errorMsg);
    }

    @Override
    public void d(int v) {
        batteryView.setImageResource(v);
    }

    @Override
    public void d(String e) {
        ambaRecordTimeView.setText(e);
    }

    @Override
    public void e(int v) {
        timelapseModeView.setVisibility(v);
    }

    @Override
    public void f(int v) {
        timelapseModeView.setBackgroundResource(v);
    }

    @Override
    public void b(boolean state) {

    }

    @Override
    public void h(int v) {
        recordingTimeView.setVisibility(v);
    }

    @Override
    public void c(String e) {
        ambaRecordTimeView.setText(e);
    }

    @Override
    public void n(int v) {
        burstStatusView.setBackgroundResource(v);
    }

    @Override
    public void c(int modeStatus) {
    }

    @Override
    public void u(int v) {
        notSupportPreviewView.setVisibility(v);
    }

    @Override
    public void l(int v) {
        ambaRecordTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void m(int v) {
        ambaRecordTimeView.setVisibility(v);
    }

    @Override
    public void b(int v) {
        burstStatusView.setVisibility(v);
    }

    @Override
    public void p(int v) {
        carModeView.setVisibility(v);
    }

    @Override
    public void o(int v) {

    }

    @Override
    public void i(int v) {
        autoDownloadView.setVisibility(v);
    }

    @Override
    public void c(boolean state) {

    }

    @Override
    public void a(boolean state) {
        captureButton.setEnabled(state);
    }

    @Override
    public void j(int v) {
        captureButton.setImageDrawable(getResources().getDrawable(v));
    }

    @Override
    public void f(String res) {
        resolutionView.setText(res);
    }

    @Override
    public void g(int v) {
        slowMotionView.setVisibility(v);
    }

    @Override
    public float b() {
        return 0;
    }

    @Override
    public void b(float v) {

    }

    @Override
    public void a(float v) {

    }

    @Override
    public void q(int v) {
        captureRedPointView.setVisibility(v);
    }

    @Override
    public void c(float v) {

    }

    @Override
    public void h(String timeText) {
        countTimeView.setText(timeText);
    }

    @Override
    public void k(int v) {
        delayCaptureLayout.setVisibility(v);
    }

    @Override
    public void a() {

    }


    /**
     * Offers seven display modes in a single-choice dialog. The row index picks the case below and
     * is stored in modeIndex. Cases 0, 1, 3 and 5 let the sensor rotate the screen. Cases 2, 4 and
     * 6 lock the orientation the device has when the row is picked: for example, choosing row 2
     * while in portrait requests SCREEN_ORIENTATION_PORTRAIT. To add a mode, add a string to
     * menuItems and a case at the same index.
     */
    public void showVideoModelsDialog(View view) {
        String[] menuItems = new String[] {
                getResources().getString(R.string.modele_360_showplan),
                getResources().getString(R.string.modele_360_showring),
                getResources().getString(R.string.modele_360_showsphere720),
                getResources().getString(R.string.modele_360_showringouter),
                getResources().getString(R.string.modele_360_showsphere720outer),
                getResources().getString(R.string.modele_360_showplanet),
                getResources().getString(R.string.modele_360_showglass) };
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setSingleChoiceItems(menuItems, modeIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        modeIndex = which;
                        Configuration mConfiguration = getResources()
                                .getConfiguration(); // 获取设置的配置信息
                        switch (which) {
                            case 0:
                                PreviewGLActivity.this
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_planr);
                                glView.showPlan();
                                break;
                            case 1:
                                PreviewGLActivity.this
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_ring);
                                glView.showRing();
                                break;
                            case 2:
                                int ori = mConfiguration.orientation; // 获取屏幕方向
                                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                                    PreviewGLActivity.this
                                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    PreviewGLActivity.this
                                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_sphere);
                                glView.showSphere720();
                                break;
                            case 3:
                                PreviewGLActivity.this
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_planr_ringouter);
                                glView.showRingOuter();
                                break;
                            case 4:
                                int ori2 = mConfiguration.orientation; // 获取屏幕方向
                                if (ori2 == Configuration.ORIENTATION_PORTRAIT) {
                                    PreviewGLActivity.this
                                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    PreviewGLActivity.this
                                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_change);
                                glView.showSphere720Outer();
                                break;
                            case 5:
                                PreviewGLActivity.this
                                        .setRequestedOrientation(
                                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_planet);
                                glView.showPlanet();
                                break;
                            case 6:
                                int ori3 = mConfiguration.orientation; // 获取屏幕方向
                                if (ori3 == Configuration.ORIENTATION_PORTRAIT) {
                                    PreviewGLActivity.this
                                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    PreviewGLActivity.this
                                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                                modeImageView
                                        .setImageResource(R.drawable.vr_mode_glass);
                                glView.showGlass();
                                break;
                        }
                        // The dialog closes as soon as a row is picked, so the choice needs no
                        // separate confirm step.
                        modeDialog.dismiss();
                    }
                });
        modeDialog = ad.create();
        modeDialog.show();

    }

    @Override
    public void a(Bitmap bitmap) {
        if (null!=bitmap){
            autoDownloadView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void a(SetupMenuAdapter setupMenuAdapter) {
        setupMenuListView.setAdapter(setupMenuAdapter);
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
                previewPresenter.b();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The stored mode is handed to the presenter before the other resume calls, so a mode
        // picked before the activity was paused carries over.
        previewPresenter.d(modeIndex);
        Log.e("shao","--------onResume----");
        previewPresenter.d();
        previewPresenter.l();
        previewPresenter.k();
        previewPresenter.t();
    }
}
