/*
 * Displays a still image from a file as a 3D panorama that the user can view through several
 * models. onCreate decodes the file named by the "download_video_play_path" extra and inflates the
 * layout. initViews then finds the GLView and buttons before the bitmap is handed to the GLView,
 * which starts in the sphere view. The model button opens a single-choice dialog whose index sets
 * both the button icon and the projection the GLView draws. selectedModel keeps the last choice so
 * the dialog reopens with it checked.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sytalia.GL.GLView;

import com.dravivia.icam.sportdv.app.R;

public class VRBitmapShowActivity extends Activity implements View.OnClickListener {

    /**
     * Renders the decoded bitmap; each show* call switches its projection.
     */
    private GLView glView;

    private ImageView backButton, modelButton;

    /**
     * This is a field so the item listener, which is created before the dialog exists, can dismiss
     * it after a choice.
     */
    private AlertDialog modelDialog;

    private String imagePath = "";

    private String[] modelLabels =
        { "全景视图", "环形", "环形外", "球体", "球体外", "小行星", "VR眼镜" };

    /**
     * Index into the dialog's item list; 2 is the sphere entry, matching the showSphere720 call
     * made in onCreate.
     */
    private int selectedModel = 2;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        imagePath = intent.getStringExtra("download_video_play_path");
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        setContentView(R.layout.activity_download_image_item);

        // Runs after setContentView so findViewById can find the views, and before glView is used
        // below.
        initViews();

        glView.setBitmapDataSource(bitmap);
        glView.showSphere720();
    }

    public void initViews() {
        glView = (GLView) findViewById(R.id.gl_bitmap_view);

        backButton = (ImageView) findViewById(R.id.image_play_back_btn);
        backButton.setOnClickListener(this);

        modelButton = (ImageView) findViewById(R.id.change_model_button);
        modelButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_model_button:
                showPhotoModelsDialog(v);
                break;
            case R.id.image_play_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    public void showPhotoModelsDialog(View v) {
        // The array order must match the case numbers below: for example index 3, loop_outside,
        // maps to showRingOuter.
        String[] modelStrings =
            { getResources().getString(R.string.panoramic),
              getResources().getString(R.string.loop_inside),
              getResources().getString(R.string.ball_inside),
              getResources().getString(R.string.loop_outside),
              getResources().getString(R.string.ball_outside),
              getResources().getString(R.string.tiny_planet),
              getResources().getString(R.string.VR_glasses) };
        AlertDialog.Builder builder = new AlertDialog.Builder(VRBitmapShowActivity.this);
        builder.setSingleChoiceItems(modelStrings, selectedModel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Stored before the switch so the next dialog opens with this item checked; an
                // index outside 0 to 6 only updates this value.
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
                // Closes the dialog right after one tap, since a single-choice list does not close
                // by itself.
                modelDialog.dismiss();
            }
        });
        modelDialog = builder.create();
        modelDialog.show();
    }
}
