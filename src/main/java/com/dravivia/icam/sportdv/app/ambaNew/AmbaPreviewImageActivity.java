/*
 * Shows a swipeable, full-screen pager of camera media items passed in the intent. When an item's
 * image is not yet stored locally it is fetched over the camera session, and the user can delete
 * or download the current item. Every fetch follows the same chain on the handler: a parameter
 * request answered with message 261, then a file request whose progress, failure and completion
 * arrive as 10003, 10002 and 10001. The isDownloading flag decides how that chain ends: either as
 * a full download with broadcasts, or as a preview that is decoded on a worker thread and shown.
 * Deletions and downloads are reported to other screens by broadcast, and files in the temporary
 * image directory are removed when the activity is destroyed.
 */
package com.dravivia.icam.sportdv.app.ambaNew;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.MainFragActivity;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import app.camera.AmbaSession;

import app.camera.MediaUtils;

import adapter.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the delete and download buttons; the back button has its own
 * listener.
 */
public class AmbaPreviewImageActivity extends Activity implements View.OnClickListener {
    private TextView counterText;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private ImageView currentImageView;
    private Dialog loadingDialog;
    private Dialog progressDialog;
    private ImageButton backButton;
    /**
     * Written by the worker thread in loadImage and read on the main thread in the runnable it
     * posts.
     */
    private Bitmap previewBitmap;
    /**
     * Index into both downloadInfos and imageViews of the page shown; handler replies and
     * loadImage act on it, so it is updated before each request is sent.
     */
    private int currentPosition;
    /**
     * Each of these dialogs checks that neither is showing before opening, so at most one
     * confirmation is up at a time.
     */
    Dialog deleteDialog, downloadDialog;
    /**
     * Filled from the datas extra and shrunk as items are deleted, always in step with imageViews
     * by index.
     */
    private List<AmbaDownloadInfo> downloadInfos;
    /**
     * Item that fetch, download and delete act on; camera replies are applied to it, not matched
     * by message content.
     */
    private AmbaDownloadInfo currentInfo;
    private ImageButton deleteButton, downloadButton;
    LinearLayout bottomLayout;
    AmbaSession mediaClient;
    ProgressBar progressBar;
    TextView progressText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2131492944);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        backButton = (ImageButton) findViewById(R.id.title_back_ib);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult();
            }
        });
        counterText = (TextView) findViewById(R.id.counter);
        // Shared session used for every camera request, with replies delivered to handler.
        mediaClient = AmbaSession.getInstance();
        deleteButton = (ImageButton) findViewById(R.id.delete_ib);
        deleteButton.setOnClickListener(this);
        downloadButton = (ImageButton) findViewById(R.id.download_ib);
        downloadButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_control_ll);
        // Shown at once and not cancelable; only the main-thread step of loadImage or abortRequest
        // dismisses it.
        loadingDialog = new Dialog(AmbaPreviewImageActivity.this, 2131755560);
        loadingDialog.setContentView(LayoutInflater.from(AmbaPreviewImageActivity.this).inflate(2131492949, null));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        Intent intent = getIntent();
        // setupPager iterates downloadInfos, which is set only here from the datas extra; pos
        // defaults to 0.
        if (null != intent && intent.hasExtra("datas")) {
            downloadInfos = getIntent().getParcelableArrayListExtra("datas");
            currentPosition = getIntent().getIntExtra("pos", 0);
        }
        setupPager(currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the files at the top level of the shared temporary image directory; File.delete
        // does not remove non-empty subdirectories.
        File filePath = new File(MainFragActivity.imageTempDir + "/");
        if (filePath.exists() && filePath.isDirectory()) {
            File[] files = filePath.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    private void closeWithResult() {
        // Result code 259 is returned both on back and when the last item is deleted.
        setResult(259);
        finish();
    }

    /**
     * Inflates one ImageView per item so imageViews and downloadInfos share indexes, starts the
     * first load, then installs the page listener.
     */
    private void setupPager(final int position) {
        // Buttons stay disabled until the current image has loaded or a request fails.
        deleteButton.setEnabled(false);
        downloadButton.setEnabled(false);
        for (AmbaDownloadInfo ambaDownloadInfo : downloadInfos) {
            ImageView imageView = (ImageView) LayoutInflater.from(AmbaPreviewImageActivity.this).inflate(2131492945, null);
            imageViews.add(imageView);

        }
        pagerAdapter = new ImagePagerAdapter(AmbaPreviewImageActivity.this,
                imageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        counterText.setText((position + 1) + "/" + downloadInfos.size());
        // When called from onCreate, currentPosition holds the same value as position.
        currentInfo = downloadInfos.get(currentPosition);
        String path = currentInfo.getSourceUrl();
        // getSourceUrl is used as a local path: if no file exists there the image is first fetched
        // from the camera, otherwise it is decoded directly.
        if (!new File(path).exists()) {
            mediaClient.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(AmbaPreviewImageActivity.this), "TCP");
        } else {
            // Gives the pager one second before looking up the page by the tag "image" plus its
            // index.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    currentImageView = (ImageView) viewPager.findViewWithTag("image" + currentPosition);
                    loadImage();
                }
            }, 1000);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Disables the buttons for each newly selected page until its image is ready, then
                // makes the same fetch-or-decode choice as for the first page.
                deleteButton.setEnabled(false);
                downloadButton.setEnabled(false);
                currentPosition = arg0;
                counterText.setText((currentPosition + 1) + "/" + downloadInfos.size());
                currentInfo = downloadInfos.get(arg0);
                String path = currentInfo.getSourceUrl();
                if (!new File(path).exists()) {
                    loadingDialog.show();
                    mediaClient.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(AmbaPreviewImageActivity.this), "TCP");
                } else {
                    currentImageView = (ImageView) viewPager.findViewWithTag("image" + arg0);
                    loadImage();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }
    private void clearDownloadFlag() {
        if (isDownloading) {
            isDownloading = false;
        }
    }

    /**
     * Common failure path: clears the download flag, closes whichever dialogs are open and
     * re-enables the buttons so the user can try again.
     */
    private void abortRequest() {
        clearDownloadFlag();
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        deleteButton.setEnabled(true);
        downloadButton.setEnabled(true);
    }

    /**
     * Reached on message 10001. With isDownloading set, the file at getFilePath is announced to
     * the media scanner, the item gets setDeleted(true) and its index is broadcast; otherwise the
     * fetched preview is decoded and shown.
     */
    private void onDownloadFinished() {
        deleteButton.setEnabled(true);
        downloadButton.setEnabled(true);
        if (isDownloading) {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(new File(downloadInfos.get(currentPosition).getFilePath()));
            intent.setData(uri);
            sendBroadcast(intent);
            downloadInfos.get(currentPosition).setDeleted(true);
            currentInfo.setDeleted(true);
            Intent intent1 = new Intent();
            intent1.setAction(AmbaHistoryMediaForWeiShiHttpActivity.actionDownloadFile);
            intent1.putExtra(AmbaHistoryMediaForWeiShiHttpActivity.actionDownloadFileExtra, currentPosition);
            sendBroadcast(intent1);
            if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
            isDownloading = false;
        }else{
            currentImageView = (ImageView) viewPager.findViewWithTag("image" + currentPosition);
            loadImage();
        }

    }
    /**
     * Created while the activity is constructed on the main thread, so every reply and every
     * posted runnable runs on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 261:
                    // A 0 rval is the only answer that sends the file request. Any other value, or
                    // a reply without an rval, closes the loading or progress dialog.
                    if (parseRval((JSONObject) msg.obj) == 0) {
                        // A download request passes getFilePath and a preview passes getSourceUrl;
                        // in both, the C: prefix of the thumbnail path is rewritten to /tmp/SD0.
                        if (isDownloading) {
                            mediaClient.sendFileListRequest(handler, 1285, currentInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null,
                                    currentInfo.getFilePath(), 0, 0);
                        } else {
                            mediaClient.sendFileListRequest(handler, 1285, currentInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null, currentInfo.getSourceUrl(), 0, 0);
                        }
                    } else {
                        abortRequest();
                    }
                    break;
                case 10003://下载
                    updateProgress(msg);
                    break;
                case 10002://下载失败
                    abortRequest();
                    break;
                case 10001://下载完成
                    // Case 10001 falls through into default, which only breaks.
                    onDownloadFinished();
                default:
                    break;
            }

        }

    };

    /**
     * Turns the byte count in msg.obj into a percentage, a total in megabytes and a remaining
     * estimate, using getDownloadedSize as the total; a zero total gives 0 percent instead of a
     * division by zero.
     */
    private void updateProgress(Message msg) {
        if (msg.obj == null) {
            return;
        }
        if (isDownloading) {
            long downedSize = (long) msg.obj;
            int downloadProgress = currentInfo.getDownloadedSize() == 0 ? 0 : (int) (downedSize * 100 / currentInfo.getDownloadedSize());
            progressBar.setProgress(downloadProgress);
            int originSize = (int) (currentInfo.getDownloadedSize() / 1024.0 / 1024.0);
            int downedMBSize = (int) (downedSize / 1024 / 1024);
            // Example: a total of 20,971,520 bytes with 5,242,880 received gives 25 percent,
            // originSize 20, downedMBSize 5 and needTime (20 - 5) / 2 = 7 by integer division.
            int needTime = (int) ((originSize - downedMBSize) / 2);
            // At 100 percent the estimate is forced to 0; below that it is kept at least 1, so an
            // unfinished download never shows 0.
            if (downloadProgress >= 100) {
                needTime = 0;
            } else if (needTime <= 0) {
                needTime = 1;
            }
            StringBuilder showMsg = new StringBuilder();
            showMsg.append(getResources().getString(2131690610) + " " + downloadProgress + "%" + "\n");
            showMsg.append(getResources().getString(2131690598) + " " + originSize + "M" + "\n");
            showMsg.append(getResources().getString(2131690613) + " " + needTime + getResources().getString(2131690611));
            progressText.setText(showMsg.toString());
        }
    }

    /**
     * Set when the download button is pressed and cleared on cancel, failure or finish; it decides
     * how replies 261 and 10001 are handled.
     */
    boolean isDownloading = false;
    /**
     * Page views in the same order as downloadInfos; loadImage sets bitmaps through this list by
     * currentPosition.
     */
    List<ImageView> imageViews = new ArrayList<>();

    /**
     * Opens the progress dialog whose bar and text updateProgress writes into, then starts the
     * same parameter request used for previews.
     */
    private void startDownload() {
        progressDialog = new Dialog(AmbaPreviewImageActivity.this, 2131755560);
        View downloadView = LayoutInflater.from(this).inflate(2131492948, null);
        progressDialog.setContentView(downloadView);
        progressBar = (ProgressBar) downloadView.findViewById(R.id.progress_pb);
        progressText = (TextView) downloadView.findViewById(R.id.progress_tv);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                event.getKeyCode();
                // every key is swallowed so the download cannot be interrupted
                return true;
            }
        });
        // Only abortRequest or onDownloadFinished dismiss this dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        mediaClient.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(AmbaPreviewImageActivity.this), "TCP");
    }

    /**
     * Decodes the image off the main thread, then posts back to set the bitmap on the page at
     * currentPosition, close the loading dialog and re-enable the buttons.
     */
    private void loadImage() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                previewBitmap = MediaUtils.decodeSampledBitmap(currentInfo.getSourceUrl());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A null bitmap leaves the page unchanged but still ends the loading
                        // state.
                        if (previewBitmap != null)
                            imageViews.get(currentPosition).setImageBitmap(previewBitmap);
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        deleteButton.setEnabled(true);
                        downloadButton.setEnabled(true);
                    }
                });
            }

        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_ib:
                showDeleteDialog();
                break;
            case R.id.download_ib:
                // Set before the confirmation appears; the dialog's cancel button clears it again.
                isDownloading = true;
                showDownloadDialog();
                break;
        }
    }

    /**
     * Asks for confirmation, broadcasts the item to delete, and after 500 ms removes it locally
     * and moves to a neighbouring item.
     */
    public void showDeleteDialog() {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;
        if (deleteDialog != null && deleteDialog.isShowing())
            return;
        deleteDialog = new Dialog(AmbaPreviewImageActivity.this, 2131755560);
        deleteDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(2131492936, null);
        deleteDialog.setContentView(root);
        TextView message = (TextView) root.findViewById(R.id.tv_message);
        message.setText(2131690597);
        TextView confirm = (TextView) root.findViewById(R.id.btn_right);
        confirm.setText(2131690615);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                loadingDialog.show();
                Intent intent = new Intent();
                intent.setAction(AmbaHistoryMediaForWeiShiHttpActivity.actionDeleteChooseFile);
                intent.putExtra(AmbaHistoryMediaForWeiShiHttpActivity.actionDeleteFileExtra, currentInfo);
                sendBroadcast(intent);
                deleteButton.setEnabled(false);
                downloadButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The index is taken before removal so the ImageView in the same slot can
                        // be removed.
                        int currentIndex = downloadInfos.indexOf(currentInfo);
                        downloadInfos.remove(currentInfo);
                        imageViews.remove(currentIndex);
                        // Deleting the last remaining item hides the controls and closes the
                        // screen.
                        if (downloadInfos.size() == 0) {
                            bottomLayout.setVisibility(View.INVISIBLE);
                            closeWithResult();
                        } else {
                            // stay on the same index, or step back when the last item was removed
                            int newPosition = currentIndex;
                            if (currentIndex == downloadInfos.size())
                                newPosition = currentIndex - 1;
                            // Example: with three items, deleting index 2 leaves size 2, so the
                            // view moves to index 1; deleting index 0 stays at 0, which now shows
                            // the former second item.
                            currentPosition = newPosition;
                            counterText.setText((currentPosition + 1) + "/" + downloadInfos.size());
                            currentInfo = downloadInfos.get(currentPosition);
                            String path = currentInfo.getSourceUrl();
                            if (!new File(path).exists()) {
                                mediaClient.sendParamRequest(handler, 261, MediaUtils.getWifiIpAddress(AmbaPreviewImageActivity.this), "TCP");
                            } else {
                                loadImage();
                            }
                            // The adapter is told of the removal only after the load for the new
                            // current item has started.
                            pagerAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(AmbaPreviewImageActivity.this, 2131690618, Toast.LENGTH_LONG).show();
                    }
                }, 500);
            }
        });
        TextView cancel = (TextView) root.findViewById(R.id.btn_left);
        cancel.setText(2131690614);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Shows the item's size in whole megabytes and an estimate of half that number; for example,
     * 10,485,760 bytes gives 10M and an estimate of 5.
     */
    public void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing())
            return;
        if (deleteDialog != null && deleteDialog.isShowing())
            return;

        downloadDialog = new Dialog(AmbaPreviewImageActivity.this, 2131755560);
        downloadDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(2131492937, null);
        TextView downloadMessage = (TextView) root.findViewById(R.id.prompt_message);
        double curSize = currentInfo.getDownloadedSize();
        int downloadedSizeByM = 0;
        if(curSize != 0){
            downloadedSizeByM = (int) (curSize / 1024.0 / 1024.0);
        }
        StringBuilder showMsg = new StringBuilder();
        showMsg.append(getResources().getString(2131690598) + " " + downloadedSizeByM + "M" + "\n");
        // downloadedSizeByM / 2 is integer division, so sizes below 2 MB show an estimate of 0.
        showMsg.append(getResources().getString(2131690599) + " " + downloadedSizeByM / 2 + getResources().getString(2131690611));
        downloadMessage.setText(showMsg.toString());
        downloadDialog.setContentView(root);
        View confirm = root
                .findViewById(R.id.btn_right);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDownloading = true;
                startDownload();
                downloadDialog.dismiss();
            }
        });
        View cancel = root
                .findViewById(R.id.btn_left);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                isDownloading = false;
            }
        });
        downloadDialog.show();
    }

    /**
     * Returns the rval field as an int, or -1 when the field is absent or cannot be read as an
     * int.
     */
    public int parseRval(JSONObject jsonObj) {
        if (jsonObj.has("rval")) {
            int rval = -1;
            try {
                rval = jsonObj.getInt("rval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rval;
        }
        return -1;
    }

}
