/*
 * Shows one panorama photo stored on the device and hands button, zoom-slider and touch input to a
 * LocalPhotoPresenter. The photo's path comes from the "curfilePath" intent extra. onCreate binds
 * the views, then builds and initialises the presenter before attaching any listener. Rendering
 * starts only once the SurfaceView's surface exists: the presenter initialises the panorama,
 * receives the surface and loads the path. The presenter writes back only through the
 * LocalPhotoView methods, which set the photo name and the zoom control. Resume, stop, release and
 * destroy are forwarded to the presenter from the lifecycle and surface callbacks.
 */
package com.dravivia.icam.sportdv.app.panorama.View.Activity;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ZoomView;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.LocalPhotoView;
import com.dravivia.icam.sportdv.app.panorama.util.LogUtil;
import com.dravivia.icam.sportdv.app.panorama.presenter.LocalPhotoPresenter;

public class PanoramaLocalPhotoPbActivity extends AppCompatActivity implements LocalPhotoView {
    private String tag = PanoramaLocalPhotoPbActivity.class.getSimpleName();
    private LocalPhotoPresenter presenter;
    private SurfaceView surfaceView;
    private TextView photoNameText;
    private ZoomView zoomView;
    private ImageButton insidePanoramaButton;
    private ImageButton outsidePanoramaButton;
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private ImageButton infoButton;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ImageButton backButton;

    /**
     * Read in onCreate and used later, when surfaceCreated passes it to loadPhoto; it must be set
     * before the surface appears.
     */
    private String photoPath;

    @Override
    public void setZoom(float zoom) {
        zoomView.updateZoom(zoom);
    }

    @Override
    public void setPhotoName(String photoName) {
        photoNameText.setText(photoName);
    }

    @Override
    public void setZoomProgress(float zoom) {
        zoomView.setProgress(zoom);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.info(tag, "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pano360_activity_panorama_local_photo_pb);
        surfaceView = (SurfaceView) findViewById(R.id.m_surfaceView);
        photoNameText = (TextView) findViewById(R.id.local_pb_photo_name);
        insidePanoramaButton = (ImageButton) findViewById(R.id.local_photo_inside_panorama);
        outsidePanoramaButton = (ImageButton) findViewById(R.id.local_photo_outside_panorama);
        shareButton = (ImageButton) findViewById(R.id.local_photo_pb_share);
        deleteButton = (ImageButton) findViewById(R.id.local_photo_pb_delete);
        infoButton = (ImageButton) findViewById(R.id.local_photo_pb_info);
        topLayout = (LinearLayout) findViewById(R.id.local_pb_top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.local_pb_bottom_layout);
        backButton = (ImageButton) findViewById(R.id.local_pb_back);
        zoomView = (ZoomView) findViewById(R.id.zoom_view);
        // The presenter is built, given this activity as its view and initialised before any
        // listener is attached, so no click, touch or surface callback can find it null.
        presenter = new LocalPhotoPresenter(this);
        presenter.setView(this);
        presenter.init();
        // getExtras() returns null when the intent carries no extras, so the caller must supply a
        // bundle; a bundle without "curfilePath" gives a null path that reaches loadPhoto
        // unchanged.
        photoPath = this.getIntent().getExtras().getString("curfilePath");
        LogUtil.debug(tag, "photoPath=" + photoPath);

        insidePanoramaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchToInsidePanorama();
            }
        });
        outsidePanoramaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchToOutsidePanorama();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.delete();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showInfo();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the release of the slider is forwarded, so the presenter zooms once per drag with
        // the final progress and ignores intermediate changes.
        zoomView.setOnSeekBarChangeListener(new ZoomView.OnZoomChangeListener() {
            @Override
            public void onProgressChanged(com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ZoomView seekBar, float progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ZoomView seekBar) {
            }

            @Override
            public void onStopTrackingTouch(ZoomView seekBar) {
                LogUtil.info(tag, "zoomView.getProgress() =" + seekBar.getProgress());
                presenter.zoom(seekBar.getProgress());
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                // The order matters: the panorama is initialised, then bound to the new surface,
                // and only then asked to load the photo, so loading happens with a surface already
                // attached.
                presenter.initPanorama();

                presenter.setSurface(surfaceView.getHolder().getSurface());
                presenter.loadPhoto(photoPath);

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.info("2222", "surfaceChanged........width=" + width);
                // Runs after surfaceCreated and again on every size change, for example 1080 by
                // 1920 after a rotation, so the presenter always knows the current drawing size.
                presenter.onSurfaceChanged(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // A SurfaceView's surface is destroyed when the window is hidden, not only on
                // finish; the presenter is released then, and the next surfaceCreated repeats
                // init, setSurface and loadPhoto.
                presenter.release(1);
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index from the action, so a second finger going down
                // (raw 0x0105 for pointer index 1) still matches ACTION_POINTER_DOWN (5).
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        presenter.onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        presenter.onPointerDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        presenter.onPointerUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        presenter.onTouchMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        presenter.onTouchUp();
                        break;
                }
                // Returning true for every event, including ACTION_DOWN, is what makes Android
                // send the rest of the gesture's MOVE and UP events to this listener.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        LogUtil.info(tag, "onDestroy");
        super.onDestroy();
        // super runs first, then the presenter gets its last lifecycle call.
        presenter.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the presenter before finishing and consumes the key; home is consumed with
        // only a log line; every other key keeps its default handling and result.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("AppStart", "back");
                presenter.release(1);
                this.finish();
                break;
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Resume and stop are mirrored to the presenter, while onPause and onStart only call through
     * to the superclass.
     */
    @Override
    protected void onResume() {
        LogUtil.info(tag, "onResume");
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onStart() {
        LogUtil.info(tag, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.info(tag, "onStop");
        super.onStop();
        presenter.stop();
    }
}
