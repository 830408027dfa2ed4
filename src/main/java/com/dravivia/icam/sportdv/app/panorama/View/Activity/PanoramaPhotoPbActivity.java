/*
 * Plays back panorama photos one at a time under a PhotoPbPresenter, which picks the photo and
 * drives this screen through the PhotoPbView setters. Those setters control the index text and the
 * visibility of the bars, the progress wheel and the previous and next buttons. onCreate binds the
 * views and creates the presenter. Loading starts in surfaceCreated, after the presenter has
 * initialised the panorama and received the surface. Touches on the surface go to the presenter as
 * down, move, pointer and up events. A touch that neither moves nor adds a finger is also reported
 * as a single tap. The previous, next, download and delete buttons call the presenter directly.
 */
package com.dravivia.icam.sportdv.app.panorama.View.Activity;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.panorama.ExtendComponent.ProgressWheel;
import com.dravivia.icam.sportdv.app.panorama.View.Interface.PhotoPbView;
import com.dravivia.icam.sportdv.app.panorama.util.LogUtil;
import com.dravivia.icam.sportdv.app.panorama.presenter.PhotoPbPresenter;

public class PanoramaPhotoPbActivity extends AppCompatActivity implements PhotoPbView {
    private static final String TAG = PanoramaPhotoPbActivity.class.getSimpleName();
    private SurfaceView surfaceView;
    private ImageButton backButton;
    private TextView indexInfoText;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private RelativeLayout topLayout;
    private LinearLayout bottomLayout;
    private PhotoPbPresenter presenter;
    private ProgressWheel progressWheel;
    // Stays true while a touch has neither moved nor added a second finger, so its release counts as a tap
    private boolean clickFlag = true;

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the top bar, so the presenter can read the bar's
     * state before changing it through the setters.
     */
    @Override
    public int getTopLayoutVisibility() {
        return topLayout.getVisibility();
    }

    @Override
    public void setTopLayoutVisibility(int visibility) {
        topLayout.setVisibility(visibility);
    }

    @Override
    public void setIndexInfo(String indexInfo) {
        indexInfoText.setText(indexInfo);
    }

    @Override
    public void setBottomLayoutVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
    }

    @Override
    public void setDownloadVisibility(int visibility) {

    }

    /**
     * The value is a View visibility constant such as View.VISIBLE or View.GONE and is passed to
     * the widget unchanged, as in the setters around it.
     */
    @Override
    public void setProgressVisibility(int vlaue) {
        progressWheel.setVisibility(vlaue);
    }

    @Override
    public void setPreviousVisibility(int vlaue) {
        previousButton.setVisibility(vlaue);
    }

    @Override
    public void setNextVisibility(int vlaue) {
        nextButton.setVisibility(vlaue);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pano360_activity_panorama_photo_pb);
        surfaceView = (SurfaceView) this.findViewById(R.id.surface_view);
        progressWheel = (ProgressWheel) this.findViewById(R.id.progress_wheel);
        indexInfoText = (TextView) findViewById(R.id.pb_index_info);
        previousButton = (ImageButton) findViewById(R.id.do_previous);
        nextButton = (ImageButton) findViewById(R.id.do_next);
        downloadButton = (ImageButton) findViewById(R.id.photo_pb_download);
        downloadButton = (ImageButton) findViewById(R.id.photo_pb_download);
        deleteButton = (ImageButton) findViewById(R.id.photo_pb_delete);
        topLayout = (RelativeLayout) findViewById(R.id.pb_top_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.pb_bottom_layout);
        backButton = (ImageButton) findViewById(R.id.pb_back);
        // Created before any listener is attached, so every button, touch and surface callback
        // below finds the presenter set.
        presenter = new PhotoPbPresenter(this);
        presenter.setView(this);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(TAG, "....doPrevious");
                presenter.showPrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.info(TAG, "....doNext");
                presenter.showNext();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.download();

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.delete();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                // The panorama is initialised and bound to the surface before loadPhoto runs, so
                // the photo is loaded with a surface attached; the presenter supplies which photo.
                presenter.initPanorama();
                presenter.setSurface(surfaceView.getHolder().getSurface());
                presenter.loadPhoto();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Called after surfaceCreated and on every later size change, handing the
                // presenter the current drawing size in pixels.
                presenter.onSurfaceChanged(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                // The surface also goes away when the window is hidden, so the presenter is
                // released here; a later surfaceCreated initialises and loads again.
                presenter.release(1);
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Masking removes the pointer index, so extra fingers with any index still match
                // the POINTER_DOWN and POINTER_UP cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture starts as a possible tap.
                        clickFlag = true;
                        presenter.onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger turns the gesture into a multi-touch one; POINTER_UP
                        // does not restore the flag, so lifting that finger still leaves no tap.
                        clickFlag = false;
                        presenter.onPointerDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        presenter.onPointerUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Any MOVE event cancels the tap, so even a small drag counts as panning.
                        clickFlag = false;
                        presenter.onTouchMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtil.info(TAG, "MotionEvent.ACTION_UP clickFlag=" + clickFlag);
                        // onTouchUp always comes first; onSingleTap follows only if the flag
                        // survived. For example, DOWN then UP gives a tap, while DOWN, MOVE, UP
                        // does not.
                        presenter.onTouchUp();
                        if (clickFlag) {
                            presenter.onSingleTap();
                        }
                        break;
                }
                // Consuming ACTION_DOWN is needed for Android to keep delivering the later MOVE
                // and UP events of the gesture here.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed after super.onDestroy, as the activity's final lifecycle
        // step.
        presenter.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.info(TAG, "onKeyDown");
        boolean flag = true;
        switch (keyCode) {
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
     * Resume and stop are forwarded to the presenter, so playback state follows the activity's
     * visible lifetime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }
}
