/*
 * Shows a swipeable pager of camera images. The list comes in the "datas" extra and the start page
 * in "pos". For each selected page, a file already on disk is decoded on a worker thread and set
 * on that page's ImageView, which is found by the tag "image" plus the index. A missing file
 * instead opens a progress dialog and sends AmbaSession a parameter request (261). A reply with
 * rval 0 then triggers a file request (1285) for that entry. The handler, position, currentInfo
 * and imageView are shared by these steps, and all view updates come back through the handler.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import app.download.ui.PreviewPagerAdapter;
import app.camera.AmbaSession;
import app.camera.MediaUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbaPreviewImageActivity extends Activity {
    private Bitmap bitmap;
    private ViewPager viewPager;
    private ImageButton backButton;
    private TextView pageText;
    private ImageView imageView;
    private int position;
    private List<AmbaDownloadInfo> downloadInfos;
    private PreviewPagerAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    private AmbaDownloadInfo currentInfo;
    AmbaSession downloader;
    /**
     * Created with the activity, so its messages run on the main thread: 10001 loads the current
     * page's image, 10002 closes the dialog, 10003 carries a progress value, and 261 is the reply
     * to the parameter request sent from showPage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:// 显示当前图片
                    showCurrentImage();
                    break;
                case 10002:
                    onEmptyMessage();
                    break;
                case 10003:
                    onProgressMessage(msg);
                    break;
                case 261:
                    JSONObject json = (JSONObject) msg.obj;
                    // Any reply without an integer rval yields -1 and so counts as failure.
                    int resCode = getResultCode(json);
                    if (resCode == 0) {// 请求成功，开始下载当前图片
                        // The camera path is mapped by replacing "C:" with "/tmp/SD0", so
                        // "C:/DCIM/a.JPG" becomes "/tmp/SD0/DCIM/a.JPG"; the entry's local file
                        // path is passed along with it.
                        downloader.sendFileListRequest(handler, 1285, currentInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null, currentInfo.getFilePath(), 0, 0);
                    } else if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private void onEmptyMessage() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Copies currentInfo and imageView into finals first, so a page change during decoding cannot
     * redirect the result. The decode runs off the main thread, and the result is posted back to
     * the handler. A null bitmap leaves the view as it was but still closes the dialog.
     */
    private void loadBitmap() {
        final AmbaDownloadInfo info = currentInfo;
        final ImageView target = imageView;
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Bitmap decoded = MediaUtils.decodeSampledBitmap(info.getFilePath());// 解码bitmap
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = decoded;
                        if (decoded != null) {
                            target.setImageBitmap(decoded);
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Builds a fresh adapter for the list and selects pos. The entry is then read through the
     * position field, which onCreate passes as pos, so both agree.
     */
    private void showPage(int pos) {
        pagerAdapter = new PreviewPagerAdapter(this, downloadInfos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pos);
        // Evaluated left to right, pos + 1 is added first, so page index 2 of 5 shows "3/5".
        pageText.setText(pos + 1 + "/" + downloadInfos.size());
        currentInfo = downloadInfos.get(position);
        String location = currentInfo.getFilePath();
        File thumbFile = new File(location);
        if (!thumbFile.exists()) {
            progressDialog.show();
            downloader.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(this), "TCP");
        } else {
            currentInfo.setDeleted(true);
            // The pager builds its page views on a later layout pass, so the tagged view is looked
            // up after a 200 ms delay rather than right after setAdapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView = (ImageView) viewPager.findViewWithTag("image" + position);
                    loadBitmap();
                }
            }, 200);
        }
        // showPage runs only from onCreate, so only this one listener is registered. It repeats
        // the load-or-request choice for every newly selected page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int idx) {
                position = idx;
                pageText.setText(position + 1 + "/" + downloadInfos.size());
                currentInfo = downloadInfos.get(idx);
                String location = currentInfo.getFilePath();
                File thumbFile = new File(location);
                if (!thumbFile.exists()) {
                    progressDialog.show();
                    downloader.sendParamRequest(handler, 261,  MediaUtils.getWifiIpAddress(AmbaPreviewImageActivity.this), "TCP");
                } else {
                    imageView = (ImageView) viewPager.findViewWithTag("image" + idx);
                    currentInfo.setDeleted(true);
                    loadBitmap();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void onProgressMessage(Message msg) {
        Object value = msg.obj;
        if (value != null) {
            long size = (Long) value;
        }
    }

    /**
     * Loads the image for the page at position into the view tagged "image" plus that index, after
     * marking both the list entry and currentInfo.
     */
    private void showCurrentImage() {
        downloadInfos.get(position).setDeleted(true);
        currentInfo.setDeleted(true);
        imageView = (ImageView) viewPager.findViewWithTag("image" + position);
        loadBitmap();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.amba_image_activity);
        viewPager = (ViewPager) findViewById(R.id.imagepager);
        backButton = (ImageButton) findViewById(R.id.btn_backward);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pageText = (TextView) findViewById(R.id.tv_page);
        downloader = AmbaSession.getInstance();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.msg_loading));
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled, so it stays up until loadBitmap, a failed 261 reply or a failed transfer dismisses it.
        progressDialog.show();
        Intent intent = getIntent();
        // Both extras are read only when "datas" is present; "pos" defaults to 0.
        if (intent != null && intent.hasExtra("datas")) {
            downloadInfos = getIntent().getParcelableArrayListExtra("datas");
            position = getIntent().getIntExtra("pos", 0);
        }
        showPage(position);
    }

    /**
     * Returns the integer under "rval", or -1 when the key is missing or not an integer;
     * {"rval":0} gives 0.
     */
    public int getResultCode(JSONObject json) {
        if (json.has("rval")) {
            try {
                return json.getInt("rval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


}
