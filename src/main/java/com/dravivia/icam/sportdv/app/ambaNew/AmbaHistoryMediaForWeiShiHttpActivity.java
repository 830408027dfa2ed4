/*
 * Lists the media files on a connected camera, fetches their thumbnails, and downloads, deletes or
 * previews the entries the user picks. Listing and delete requests go through the shared
 * AmbaSession with uiHandler as the reply target. handleListing turns each listing reply into
 * AmbaDownloadInfo entries in fileList, which backs the grid adapter, and queues missing
 * thumbnails in fileThumbListForDownload. Thumbnails are fetched one at a time: the head of that
 * queue is in flight while pendingThumbRequest is true, and each handler callback removes it and
 * sends the next. Full files download over HTTP through DownloadUtil, one entry of
 * fileListForDownload at a time, chained from the OnDownloadListener callbacks, with breakPoint
 * carrying the resume offset. Background threads only poll the shared flags, then either hand UI
 * work back through uiHandler or finish the activity.
 */
package com.dravivia.icam.sportdv.app.ambaNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.activity.MainFragActivity;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;
import com.dravivia.icam.sportdv.app.utils.DownloadUtil;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import app.camera.AmbaSession;
import app.camera.MediaUtils;

import app.download.listener.DownloadActionListener;

import app.download.ui.ProgressListAdapter;
import app.download.ui.DownloadListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmbaHistoryMediaForWeiShiHttpActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DownloadActionListener, DownloadUtil.OnDownloadListener {
    private final int handlerToken = 10007;

    /**
     * Shared camera session, fetched in onCreate. Every listing, delete and thumbnail request goes
     * through it, and the exit and preview threads poll its downloading flag.
     */
    private AmbaSession cameraClient = null;
    /**
     * Camera-side directory the grid shows. onItemClick appends an entry name to it and handleBack
     * cuts the last appended name off again; pathTrack holds those names in push order.
     */
    private String currentPath = "/tmp/SD0/";
    /**
     * Backing list of the grid adapter. handleListing refills it in place and rebuilds the adapter
     * around this same instance, so any edit here shows after notifyDataSetChanged.
     */
    private ArrayList<AmbaDownloadInfo> fileList = new ArrayList<AmbaDownloadInfo>();
    /**
     * Thumbnail work queue. Index 0 is the entry whose request is in flight. Each callback sends a
     * follow-up only while entries remain, so clearing the queue ends the chain once the current
     * reply arrives.
     */
    private ArrayList<AmbaDownloadInfo> fileThumbListForDownload = new ArrayList<AmbaDownloadInfo>();
    /**
     * Entries of the current download batch, shown in the progress dialog. Each entry's priority
     * marks its state: 0 waiting, 2 transferring, 1 finished, -1 incomplete and deleted locally.
     */
    private ArrayList<AmbaDownloadInfo> fileListForDownload = new ArrayList<AmbaDownloadInfo>();
    /**
     * Stack of the names appended to currentPath, popped by handleBack.
     */
    private ArrayList<String> pathTrack = new ArrayList<String>();
    private DownloadListAdapter fileAdapter = null;
    private AmbaDisConnectReceiver disConnectReceiver = null;

    private Dialog loadingDialog;
    public int pageIndex = 0;
    /**
     * Number shown in countText: the JPG and AA.MP4 entries of the last listing, or the size of
     * fileList after each processed delete.
     */
    private int photoCountAll = 0;
    private ListView fileListView;
    private TextView progressTitleText;
    /**
     * True while the photo tab is active. It picks the count suffix, hides the close control of
     * the progress dialog, and lets photo downloads skip the size dialog.
     */
    private boolean photoMode = false;
    /**
     * True from sending a thumbnail request until uiHandler gets the 10001 or 10002 reply. The
     * exit and preview threads wait for it to turn false before leaving this screen.
     */
    private boolean pendingThumbRequest = false;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //缩略图下载完成
                case 10001:
                    // A thumbnail was stored: onThumbStored marks the head entry as having it and
                    // always advances the queue.
                    onThumbStored();
                    break;
                case 10002:
                    // A thumbnail reply: onThumbFetched rechecks the saved file on disk and may
                    // repeat the same request once before advancing.
                    onThumbFetched();
                    break;
                //发送列表命令  后 获得目录列表
                case 1282:
                    // Every listing request passes 1282, so this reply carries the JSON listing.
                    // It is dropped while previewBlocked is true.
                    if (!previewBlocked)
                        handleListing(msg);
                    else {
                        System.out.println(">>>>>>>>>>>>>>>>" + "AMBA_LS");
                    }
                    break;
                //删除完成
                case 1281:
                    // 1281 is the delete request code. Each reply removes one file from the grid
                    // and sends the next delete.
                    processDeleteQueue();
                    break;
                case handlerToken:
                    if (fileListForDownload.size() > 0) {
                        AmbaDownloadInfo info = fileListForDownload.get(0);
                        if (info.getThumbnailPath() != null && info.getThumbnailPath().endsWith(".MP4")) {

                        } else if (info.getThumbnailPath() != null && info.getThumbnailPath().endsWith(".JPG")) {

                        }
                    }
                    break;
            }
        }
    };
    private GridView gridView;
    /**
     * True while grid taps toggle selection instead of opening previews.
     */
    private boolean selectionMode = false;
    /**
     * Entries picked for download or delete. A selected entry has its hidden flag set to true, and
     * the download button rebuilds this list from those flags.
     */
    private ArrayList<AmbaDownloadInfo> selectedFiles = new ArrayList<AmbaDownloadInfo>();
    private CheckBox selectAllCheckBox;
    private ImageButton backButton;
    private ImageButton downloadSelectedButton;
    private TextView countText;
    private Button videoTabButton;
    private Button photoTabButton;
    private RelativeLayout titleBar;
    private LinearLayout bottomBar;
    /**
     * Loop flag of the exit thread started by handleBack.
     */
    boolean thumbLoopRunning = true;
    /**
     * Bytes of the current file already saved before the latest retry. It is passed to downloadNew
     * as the resume offset and added into the progress and completion checks. It is reset to 0 for
     * every new file.
     */
    long breakPoint = 0;

    Dialog confirmDialog;
    Dialog pendingDialog;

    Dialog progressDialog;
    ProgressListAdapter progressAdapter;
    ImageView closeProgressImage;
    private ImageButton downloadAllButton;
    /**
     * Set on destroy and on disconnect. onDownloadFailed then shows the error dialog instead of
     * resuming the transfer.
     */
    boolean activityDestroyed = false;
    /**
     * Set by requestNextThumb for an MP4 head, so the next onThumbFetched keeps that head in the
     * queue and sends the same request a second time.
     */
    boolean thumbRetry = false;
    /**
     * Item last passed to openPreview. A delete broadcast without an attached entry deletes this
     * one.
     */
    AmbaDownloadInfo lastInfo;
    /**
     * Loop flag of the threads in openPreview that wait for the camera to go idle.
     */
    boolean previewWaiting = false;
    /**
     * Time of the last accepted openPreview call, used for its 2000 ms debounce. Starting at 0
     * means the first click always passes.
     */
    long lastClickTime = 0;


    /**
     * Back action with three levels, tried in order. First it leaves selection mode and clears the
     * marks. Otherwise it goes up one directory and re-lists. Otherwise it stops thumbnail work
     * and finishes once the camera is idle.
     */
    private void handleBack() {
        if (selectionMode) {
            selectionMode = false;
            if (fileList.size() > 0) {
                for (int i = 0; i < fileList.size(); i++) {
                    fileList.get(i).setHidden(selectionMode);
                }
                fileAdapter.setSelectMode(selectionMode);
            }
            selectedFiles.clear();
            selectToggleButton.setText(2131690620);
        } else if (pathTrack.size() > 0) {
            // Cuts the last pushed name from the end of currentPath. With "/tmp/SD0/A" and top
            // name "A", lastIndexOf gives 9 and the path becomes "/tmp/SD0/".
            String tmp = pathTrack.get(pathTrack.size() - 1);
            int index = currentPath.lastIndexOf(tmp);
            currentPath = currentPath.substring(0, index);
            cameraClient.sendParamRequest(uiHandler, 1282, currentPath, null);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The name is popped only after the request for the parent directory has been sent.
            pathTrack.remove(pathTrack.size() - 1);
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // Emptying the queue means the in-flight thumbnail reply sends no follow-up. The
            // camera therefore goes idle and the loop below can end.
            if (fileThumbListForDownload != null) {
                fileThumbListForDownload.clear();
            }
            thumbLoopRunning = true;
            //等待当前下载结束后退出
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Polls every 200 ms off the main thread until neither a camera download nor a
                    // thumbnail request is pending. It then sets the result code to
                    // AmbaSession.defaultPort and finishes; clearing the flag stops the loop.
                    while (thumbLoopRunning) {
                        try {
                            Thread.sleep(200);
                            if (!cameraClient.downloading && !pendingThumbRequest) {
                                thumbLoopRunning = false;
                                setResult(AmbaSession.defaultPort);
                                finish();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Builds the loading dialog, which cannot be cancelled and shows at once until the first
     * listing arrives. It also wires the title and bottom-bar controls and binds the grid to
     * fileList. Download, download-selected and select-all start disabled; selection mode enables
     * them.
     */
    private void initViews() {
        pageIndex = 0;
        loadingDialog = new Dialog(this, 2131755560);
        loadingDialog.setContentView(LayoutInflater.from(this).inflate(2131492949, null));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        titleBar = (RelativeLayout) findViewById(2131296780);
        titleBar.setOnClickListener(this);
        backButton = (ImageButton) findViewById(2131296781);
        backButton.setOnClickListener(this);
        countText = (TextView) findViewById(2131296395);

        //全部下载
        downloadAllButton = (ImageButton) findViewById(2131296393);
        // Disabled until selection mode is switched on in onClick.
        downloadAllButton.setOnClickListener(this);
        downloadAllButton.setEnabled(false);

        //全选
        selectAllCheckBox = (CheckBox) findViewById(2131296392);
        // Checking marks every entry as selected and copies all of fileList into selectedFiles;
        // unchecking clears both. Only the adapter is refreshed, and selectionMode itself is not
        // changed here.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (fileList != null && fileList.size() > 0) {
                        for (int i = 0; i < fileList.size(); i++) {
                            if (!fileList.get(i).isHidden()) {
                                fileList.get(i).setHidden(true);
                            }
                        }
                    }
                    selectedFiles.clear();
                    selectedFiles.addAll(fileList);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    if (fileList != null && fileList.size() > 0) {
                        for (int j = 0; j < fileList.size(); j++) {
                            if (fileList.get(j).isHidden()) {
                                fileList.get(j).setHidden(false);
                            }
                        }
                    }
                    selectedFiles.clear();
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
        selectAllCheckBox.setEnabled(false);
        //下载
        downloadSelectedButton = (ImageButton) findViewById(2131296394);
        downloadSelectedButton.setOnClickListener(this);
        downloadSelectedButton.setEnabled(false);

        videoTabButton = (Button) findViewById(2131296398);
        videoTabButton.setOnClickListener(this);
        photoTabButton = (Button) findViewById(2131296397);
        photoTabButton.setOnClickListener(this);
        //文件列表GridView
        gridView = (GridView) findViewById(2131296364);
        // The adapter gets fileList itself and this activity as its action listener, so tapping a
        // preview control also reaches openPreview through onAction.
        fileAdapter = new DownloadListAdapter(this, fileList, this);
        gridView.setAdapter(fileAdapter);
        gridView.setOnItemClickListener(this);
        //选择/取消按钮
        selectToggleButton = (Button) findViewById(2131296782);
        selectToggleButton.setOnClickListener(this);

        bottomBar = (LinearLayout) findViewById(2131296391);
    }

    /**
     * Resets the grid, counts, queues and selection. For rval 0 it converts each listing entry by
     * suffix: JPG becomes a photo entry, AB.MP4 only feeds a side list, and AA.MP4 becomes a video
     * entry. AB data is then merged into the matching AA entry, both lists are sorted, and the
     * first thumbnail request is sent. A nonzero rval leaves the grid empty.
     */
    private void handleListing(Message msg) {
        JSONObject obj = null;
        try {
            obj = (JSONObject) msg.obj;
            int rval = obj.getInt("rval");
            // A fresh adapter is set on every listing, wrapping the same fileList instance.
            fileList.clear();
            fileAdapter = new DownloadListAdapter(this, fileList, this);
            gridView.setAdapter(fileAdapter);
            fileAdapter.notifyDataSetChanged();
            photoCountAll = 0;
            //刷新数量文字信息
            updateCountText(0);
            fileThumbListForDownload.clear();
            selectedFiles.clear();
            selectionMode = false;
            // The grid is filled only when rval is 0.
            if (rval == 0) {
                JSONArray listing = obj.getJSONArray("listing");
                int len = listing.length();
                ArrayList<AmbaDownloadInfo> videoAAList = new ArrayList<AmbaDownloadInfo>();
                for (int i = 0; i < len; i++) {//AA,AB
                    AmbaDownloadInfo fileInfo = new AmbaDownloadInfo();
                    JSONObject data = listing.getJSONObject(i);
                    String path = data.getString("path");
                    // The name after the last slash, e.g. "P01.JPG" from "C:/PHOTO/D1/P01.JPG".
                    String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    String size = data.getString("size");
                    fileInfo.setFinished(false);
                    fileInfo.setThumbnailPath(path);
                    fileInfo.setFileName(fileName);
                    // Total and downloaded size both start as the listing size. Later code reads
                    // getDownloadedSize as the full size of the camera file, in the completion
                    // check, the size dialog and the playback extras.
                    fileInfo.setTotalSize(Long.parseLong(size));
                    fileInfo.setDownloadedSize(Long.parseLong(size));
                    // Drops the drive prefix: "C:/PHOTO/D1/P01.JPG" becomes "/PHOTO/D1/P01.JPG".
                    String temp = path.substring(path.indexOf(":") + 1, path.length());
                    if (temp.endsWith(".JPG")) {
                        photoCountAll++;
                        // Splitting "/PHOTO/D1/P01.JPG" gives "", "PHOTO", "D1" and "P01.JPG", so
                        // the display name is "D1P01.JPG". Paths need at least three slashes for
                        // indexes 2 and 3 to exist.
                        String[] dir = temp.split("/");
                        fileInfo.setDisplayName(dir[2] + dir[3]);
                        // Continuing the example, "PHOTOD1P01.JPG" loses "PHOTO" to give
                        // "D1P01.JPG". That name is used for the full file under imageFileDir, the
                        // thumbnail under imageThumbDir (title) and the source URL under
                        // MainFragActivity.imageTempDir.
                        fileName = temp.replaceAll("/", "");
                        temp = fileName.replaceAll("PHOTO", "");
                        temp = AmbaSession.imageFileDir + "/" + temp;
                        String toSavePath = AmbaSession.imageThumbDir + "/" + fileName.replaceAll("PHOTO", "");
                        String thumbY1 = MainFragActivity.imageTempDir + "/" + fileName.replaceAll("PHOTO", "");
                        fileInfo.setSourceUrl(thumbY1);
                        fileInfo.setPaused(true);
                        fileInfo.setFilePath(temp);
                        fileInfo.setTitle(toSavePath);
                        File file = new File(fileInfo.getTitle());
                        // Only entries whose thumbnail file is still missing join the queue. Here
                        // cancelled false means the thumbnail is missing and true means it is
                        // already on disk.
                        if (!file.exists()) {
                            fileThumbListForDownload.add(fileInfo);
                            fileInfo.setCancelled(false);
                            //保存下来的img没有缩略图、
                        } else {
                            fileInfo.setCancelled(true);
                        }
                        fileList.add(fileInfo);
                    } else if (temp.endsWith("AB.MP4")) {
                        String[] dir = temp.split("/");
                        fileInfo.setDisplayName(dir[2] + dir[3]);
                        fileName = temp.replaceAll("/", "");
                        temp = fileName.replaceAll("VIDEO", "");
                        temp = AmbaSession.videoFileDir + "/" + temp;
                        String toSavePath = AmbaSession.videoFileDir + "/" + fileName.replaceAll("VIDEO", "").replaceAll("AB.MP4", "AA.MP4");
                        String thumbY1 = MainFragActivity.videoThumbDir + "/" + fileName.replaceAll("VIDEO", "").replace("AB.MP4", ".jpg");
                        fileInfo.setPaused(true);
                        fileInfo.setFilePath(temp);
                        fileInfo.setTitle(toSavePath);
                        fileInfo.setRemoteUrl(thumbY1);
                        File file = new File(fileInfo.getTitle());
                        if (!file.exists()) {
                            fileInfo.setCancelled(false);
                        } else {
                            fileInfo.setCancelled(true);
                        }
                        videoAAList.add(fileInfo);
                    } else if (temp.endsWith("AA.MP4")) {
                        // AA entry, e.g. "C:/VIDEO/D1/V01AA.MP4": the file path becomes
                        // videoFileDir + "/D1V01AA.MP4". The AB replacements leave an AA name
                        // unchanged, so the title is videoThumbDir + "/D1V01AA.MP4". The deleted
                        // flag records whether the full file already exists locally.
                        photoCountAll++;
                        String[] dir = temp.split("/");
                        fileInfo.setDisplayName(dir[2] + dir[3]);
                        fileName = temp.replaceAll("/", "");
                        temp = fileName.replaceAll("VIDEO", "");
                        temp = AmbaSession.videoFileDir + "/" + temp;
                        String toSavePath = AmbaSession.videoThumbDir + "/" + fileName.replaceAll("VIDEO", "").replaceAll("AB.MP4", "AA.MP4");
                        String thumbY1 = MainFragActivity.videoThumbDir + "/" + fileName.replaceAll("VIDEO", "").replaceAll("AB.MP4", ".jpg");
                        fileInfo.setPaused(true);
                        fileInfo.setFilePath(temp);
                        fileInfo.setTitle(toSavePath);
                        fileInfo.setConverted(false);
                        fileInfo.setRemoteUrl(thumbY1);
                        File file = new File(fileInfo.getFilePath());
                        if (!file.exists()) {
                            fileInfo.setDeleted(false);
                        } else {
                            fileInfo.setDeleted(true);
                        }
                        fileList.add(fileInfo);
                    }
                }
                //视频列表：把AB文件的信息合并到对应的AA文件
                if (fileList.size() > 0 && fileList.get(0).getFileName().endsWith(".MP4")) {
                    // Runs only when the first shown entry is a video. For each shown entry, the
                    // AB entry whose camera path matches after changing AB to AA passes on its
                    // cancelled flag, size, title (as file path) and remote URL. A positive AB
                    // size marks the entry converted.
                    for (int i = 0; i < fileList.size(); i++) {
                        String fileThumb = fileList.get(i).getThumbnailPath();
                        for (int j = 0; j < videoAAList.size(); j++) {
                            String filePath = videoAAList.get(j).getThumbnailPath();
                            if (!TextUtils.isEmpty(fileThumb) && !TextUtils.isEmpty(filePath) && filePath.replaceAll("AB.MP4", "AA.MP4").equals(fileThumb)) {
                                //匹配上了ab对应的aa
                                fileList.get(i).setCancelled(videoAAList.get(j).isCancelled());
                                if (videoAAList.get(j).getTotalSize() > 0) {//找到了转码的ab文件
                                    fileList.get(i).setConverted(true);
                                }
                                fileList.get(i).setTotalSize(videoAAList.get(j).getTotalSize());
                                fileList.get(i).setFilePath(videoAAList.get(j).getTitle());
                                fileList.get(i).setRemoteUrl(videoAAList.get(j).getRemoteUrl());
                            }
                        }
                        // Only converted entries whose thumbnail is still missing are queued, so
                        // unconverted videos get no thumbnail request from a listing.
                        if (fileList.get(i).isConverted() && !fileList.get(i).isCancelled()) {
                            fileThumbListForDownload.add(fileList.get(i));
                        }
                    }
                }
                if (fileList.size() > 0) {
                    // Sorts by display name in descending order, e.g. "D2V01AA.MP4" comes before
                    // "D1V09AA.MP4".
                    Collections.sort(fileList, new Comparator<AmbaDownloadInfo>() {
                        @Override
                        public int compare(AmbaDownloadInfo lhs, AmbaDownloadInfo rhs) {
                            return rhs.getDisplayName().compareTo(lhs.getDisplayName());
                        }
                    });
                }
                if (fileThumbListForDownload.size() > 0) {
                    // Same order for the queue, so thumbnails arrive from the top of the grid
                    // downwards.
                    Collections.sort(fileThumbListForDownload, new Comparator<AmbaDownloadInfo>() {
                        @Override
                        public int compare(AmbaDownloadInfo lhs, AmbaDownloadInfo rhs) {
                            return rhs.getDisplayName().compareTo(lhs.getDisplayName());
                        }
                    });
                }
                fileAdapter.setSelectMode(selectionMode);
                updateCountText(photoCountAll);

                // Starts the thumbnail chain; onThumbFetched and onThumbStored send the requests
                // that follow.
                requestNextThumb();

            }
            // The dialog is dismissed for both success and a nonzero rval, once the grid state is
            // final.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queue of pending camera deletes; its head is the file whose delete request is in flight.
     */
    List<AmbaDownloadInfo> fileListForDelete = new ArrayList<>();

    /**
     * Runs on each delete reply. It removes the head from fileList if present, recounts from
     * fileList, pops the head, then sends the next delete. When the queue is empty it clears the
     * selection and dismisses the loading dialog instead. An empty queue on entry does nothing.
     */
    private void processDeleteQueue() {
        if (fileListForDelete.size() > 0) {
            AmbaDownloadInfo temp = fileListForDelete.get(0);
            int index = fileList.indexOf(temp);
            if (index >= 0) {
                fileList.remove(index);
                fileAdapter.notifyDataSetChanged();
            }
            //刷新数量文字信息
            photoCountAll = fileList.size();
            updateCountText(photoCountAll);

            fileListForDelete.remove(0);
            if (fileListForDelete.size() > 0) {
                final AmbaDownloadInfo info = fileListForDelete.get(0);
                String thumbnailPath = info.getThumbnailPath();
                // The camera path is mapped to the device path: "C:/VIDEO/D1/V01AB.MP4" is sent as
                // "/tmp/SD0/VIDEO/D1/V01AB.MP4".
                cameraClient.sendParamRequest(uiHandler, 1281, thumbnailPath.replaceAll("C:", "/tmp/SD0"), null);
            } else {
                selectedFiles.clear();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Rechecks the head entry's title file: a missing file or one of at most 100 bytes clears
     * cancelled, anything larger sets it. With thumbRetry set, the head stays and its request is
     * sent once more; otherwise the head is removed and the next entry requested. A head no longer
     * in fileList ends the chain.
     */
    private void onThumbFetched() {
        pendingThumbRequest = false;
        if (fileThumbListForDownload.size() > 0) {
            AmbaDownloadInfo info = fileThumbListForDownload.get(0);
            int index = fileList.indexOf(info);
            if (index >= 0 && fileList.size() >= index) {
                File file = new File(fileList.get(index).getTitle());
                // A file of 80 bytes counts as missing here, and one of 101 bytes as present.
                if (!file.exists() || file.length() <= 100) {
                    fileList.get(index).setCancelled(false);
                } else {
                    fileList.get(index).setCancelled(true);
                }
                fileAdapter.notifyDataSetChanged();

                // The first reply after requestNextThumb for a video keeps the head, so that video
                // is requested twice before the queue moves on.
                if (thumbRetry) {
                    thumbRetry = false;
                } else {
                    if (fileThumbListForDownload.size() > 0) {
                        fileThumbListForDownload.remove(0);
                    }
                }
                if (fileThumbListForDownload.size() > 0) {
                    AmbaDownloadInfo info1 = fileThumbListForDownload.get(0);

                    // Videos ask for an "idr" frame, using the AB path when converted; photos ask
                    // for "thumb". Any other suffix sends nothing and leaves pendingThumbRequest
                    // false, which ends the chain.
                    if (info1.getThumbnailPath() != null && info1.getThumbnailPath().endsWith(".MP4")) {
                        if (info1.isConverted()) {//是转码过的视频文件
                            cameraClient.sendDownloadRequest(uiHandler, 1025, info1.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA", "AB"), "idr", info1.getTitle());
                        } else {
                            cameraClient.sendDownloadRequest(uiHandler, 1025, info1.getThumbnailPath().replace("C:", "/tmp/SD0"), "idr", info1.getTitle());
                        }
                        pendingThumbRequest = true;
                    } else if (info1.getThumbnailPath() != null && info1.getThumbnailPath().endsWith(".JPG")) {
                        cameraClient.sendDownloadRequest(uiHandler, 1025, info1.getThumbnailPath().replace("C:", "/tmp/SD0"), "thumb", info1.getTitle());
                        pendingThumbRequest = true;
                    }
                } else {
                    // The queue is empty, so the thumbnail work is done and the loading dialog can
                    // close.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

            }
        }
    }

    /**
     * Marks the head entry's thumbnail as present, always removes it, and requests the next one;
     * unlike onThumbFetched it never repeats a request. If the head is no longer in fileList it
     * returns with the queue untouched and sends nothing, which ends the chain.
     */
    private void onThumbStored() {
        pendingThumbRequest = false;
        if (fileThumbListForDownload.size() > 0) {
            AmbaDownloadInfo info = fileThumbListForDownload.get(0);

            int index = fileList.indexOf(info);
            if (index == -1) {
                return;
            }
            fileList.get(index).setCancelled(true);
            fileAdapter.notifyDataSetChanged();

            fileThumbListForDownload.remove(0);
            System.out.println(">>>>fileThumbListForDownload=" + fileThumbListForDownload.size());
            if (fileThumbListForDownload.size() > 0) {
                AmbaDownloadInfo info1 = fileThumbListForDownload.get(0);
                if (info1.getThumbnailPath() != null && info1.getThumbnailPath().endsWith(".MP4")) {
                    if (info1.isConverted()) {//是转码过的视频文件
                        cameraClient.sendDownloadRequest(uiHandler, 1025, info1.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA", "AB"), "idr", info1.getTitle());
                    } else {
                        cameraClient.sendDownloadRequest(uiHandler, 1025, info1.getThumbnailPath().replace("C:", "/tmp/SD0"), "idr", info1.getTitle());
                    }
                    pendingThumbRequest = true;
                } else if (info1.getThumbnailPath() != null && info1.getThumbnailPath().endsWith(".JPG")) {
                    cameraClient.sendDownloadRequest(uiHandler, 1025, info1.getThumbnailPath().replace("C:", "/tmp/SD0"), "thumb", info1.getTitle());
                    pendingThumbRequest = true;
                }
            } else {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Handles the delete and download broadcasts; registered in onCreate and unregistered in
     * onDestroy.
     */
    DownloadActionReceiver downloadActionReceiver = new DownloadActionReceiver();

    /**
     * Registers for both actions. From API 26 up the receiver is registered as not exported.
     */
    private void registerActionReceiver() {
        IntentFilter deleteChooseFile = new IntentFilter();
        deleteChooseFile.addAction(actionDeleteChooseFile);
        deleteChooseFile.addAction(actionDownloadFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(downloadActionReceiver, deleteChooseFile, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadActionReceiver, deleteChooseFile);
        }
    }

    /**
     * A delete action replaces the selection with the attached entry, or with lastInfo when none
     * is attached, then runs prepareDeleteQueue. A download action marks the entry at the given
     * fileList index as saved locally and ignores indexes out of range.
     */
    class DownloadActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (actionDeleteChooseFile.equals(intent.getAction())) {
                selectedFiles.clear();
                if (intent.getParcelableExtra(actionDeleteFileExtra) != null) {
                    AmbaDownloadInfo info = intent.getParcelableExtra(actionDeleteFileExtra);
                    selectedFiles.add(info);
                } else {
                    selectedFiles.add(lastInfo);
                }

                prepareDeleteQueue();
            } else if (actionDownloadFile.equals(intent.getAction())) {
                // A missing extra reads as index 0, the first grid entry.
                int index = intent.getIntExtra(actionDownloadFileExtra, 0);
                if (index < fileList.size() && index >= 0) {
                    fileList.get(index).setDeleted(true);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Action and extra names that DownloadActionReceiver matches.
     */
    public static String actionDeleteChooseFile = "action_delete_choose_file";
    public static String actionDeleteFileExtra = "action_delete_file_extra";
    public static String actionDownloadFile = "action_download_file";
    public static String actionDownloadFileExtra = "action_download_file_extra";

    /**
     * Confirmation dialog opened from the close control of the progress dialog. With more than one
     * entry in the batch, confirm removes every waiting entry (priority 0), leaving the current
     * transfer last, so the chain ends after it because index + 1 equals the new size. With one
     * entry, or none waiting, only OK shows and confirm changes nothing.
     */
    private void showDeleteDialog() {
        confirmDialog = new Dialog(this, 2131755560);
        confirmDialog.setCancelable(false);
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(2131492936, null);
        confirmDialog.setContentView(dialogLayout);
        final TextView contentView = (TextView) dialogLayout.findViewById(2131296423);
        TextView sureView = (TextView) dialogLayout.findViewById(2131296549);
        sureView.setText(2131690615);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileListForDownload.size() > 1) {
                    List<AmbaDownloadInfo> temp = new ArrayList<>();
                    for (int j = 0; j < fileListForDownload.size(); j++) {
                        if (fileListForDownload.get(j).getPriority() == 0) {
                            temp.add(fileListForDownload.get(j));
                        }
                    }
                    fileListForDownload.removeAll(temp);
                    // Title count follows the trimmed batch, e.g. 5 entries with 3 waiting leaves
                    // 2.
                    progressTitleText.setText(getResources().getString(2131689522) + " (" + fileListForDownload.size() + ")");
                    progressAdapter.notifyDataSetChanged();
                }

                confirmDialog.dismiss();
            }
        });

        TextView canclView = (TextView) dialogLayout.findViewById(2131296506);
        canclView.setText(2131690614);
        canclView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        View divider = dialogLayout.findViewById(2131296616);
        if (fileListForDownload.size() <= 1) {//只有一个了
            canclView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            contentView.setText(2131690600);
        } else {
            int num = 0;
            for (AmbaDownloadInfo info : fileListForDownload) {
                if (info.getPriority() == 0) {
                    num++;
                }
            }
            if (num > 0) {
                contentView.setText(2131690601);
                canclView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                canclView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                contentView.setText(2131690600);
            }
        }
        confirmDialog.show();
    }

    /**
     * Starts a download batch unless another download dialog is already open. It stops thumbnail
     * fetching, resets every entry to waiting, shows the progress list and starts the first file;
     * onDownloadSuccess chains the rest. Dismissing the dialog ends the batch and rebuilds the
     * thumbnail queue.
     */
    private void showDownloadProgress(boolean showProgress) {//显示进度
        if (pendingDialog != null && pendingDialog.isShowing()) {
            return;
        }
        if (downloadConfirmDialog != null && downloadConfirmDialog.isShowing()) {
            return;
        }
        if (downloadSizeDialog != null && downloadSizeDialog.isShowing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // Clearing the queue stops the thumbnail chain so it does not compete with the file
        // transfer.
        if (fileThumbListForDownload != null) {
            fileThumbListForDownload.clear();
        }
        progressDialog = new Dialog(this, 2131755560);
        View progressLayout = LayoutInflater.from(this).inflate(2131492940, null);
        progressDialog.setContentView(progressLayout);
        progressTitleText = (TextView) progressLayout.findViewById(2131296358);
        fileListView = (ListView) progressLayout.findViewById(2131296357);
        // Each entry restarts at zero progress with priority 0, so the dialog shows a fresh batch.
        for (int i = 0; i < fileListForDownload.size(); i++) {
            fileListForDownload.get(i).setPercent(0);
            fileListForDownload.get(i).setDeleted(false);
            fileListForDownload.get(i).setPriority(0);
        }
        progressAdapter = new ProgressListAdapter(this, fileListForDownload, showProgress);
        fileListView.setAdapter(progressAdapter);
        // Uses selectedFiles, which downloadSelected has just copied into the batch, so both
        // counts agree here.
        progressTitleText.setText(getResources().getString(2131689522) + " (" + selectedFiles.size() + ")");
        closeProgressImage = (ImageView) progressLayout.findViewById(2131296356);
        if (photoMode) {
            closeProgressImage.setVisibility(View.GONE);
        } else {
            closeProgressImage.setVisibility(View.VISIBLE);
        }
        closeProgressImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        // On dismissal the batch is dropped, thumbnails for any files still missing are requested
        // again, and the delete confirmation closes with the progress dialog.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                fileListForDownload.clear();
                refreshThumbList();
                if (confirmDialog != null) {
                    if (confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                    }
                }
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Returns true for every key, so back cannot close the dialog; only the end of the batch
        // dismisses it.
        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 禁止dialog取消
                keyCode = event.getKeyCode();
                return true;
            }
        });
        //开始下载
        breakPoint = 0;
        // The host comes from the system property "amba.camera.httpHost", with a built-in
        // fallback, followed by "/DCIM" and the camera path without "C:". For example
        // "C:/VIDEO/D1/V01AA.MP4" becomes host + "/DCIM/VIDEO/D1/V01AA.MP4".
        String temp = "http://" + System.getProperty("amba.camera.httpHost", "192.168.42.1") + "/DCIM" + fileListForDownload.get(0).getThumbnailPath().replace("C:", "");

        // Each file gets a new DownloadUtil bound to its local destination, written to the entry's
        // file path.
        downloadUtil = new DownloadUtil(new File(fileListForDownload.get(0).getFilePath()));
        downloadUtil.downloadNew(temp, fileListForDownload.get(0).getFilePath(), this, fileListForDownload.get(0).getFileName(), breakPoint);
        // Priority 2 marks the transfer in progress. The preference saved next records its local
        // path, so clearLastDownloadPref can delete a partial file after an interrupted session.
        fileListForDownload.get(0).setPriority(2);
        //记录当前下载的文件路径
        PreferencesUtils.saveValue(this, "LAST_UP_COMPLETE_DOWNLOAD", fileListForDownload.get(0).getFilePath());
    }

    /**
     * Transfer helper of the current file. It is replaced for each new file, and onDownloadFailed
     * resumes through the same instance.
     */
    DownloadUtil downloadUtil;

    /**
     * Opens the confirmation dialog for a nonempty selection, otherwise shows a toast. Confirming
     * that dialog runs prepareDeleteQueue.
     */
    public void onDownloadAllClicked() {
        if (selectedFiles.size() > 0) {
            showDownloadConfirm();
        } else {
            Toast.makeText(getApplicationContext(), 2131689778, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the selection into the batch and opens the progress dialog. showSize is passed on as
     * the adapter's showProgress flag, true from the size dialog and false for photos.
     */
    private void downloadSelected(boolean showSize) {
        if (selectedFiles.size() > 0) {
            fileListForDownload.clear();
            fileListForDownload.addAll(selectedFiles);
            showDownloadProgress(showSize);
        } else {
            Toast.makeText(getApplicationContext(), 2131689778, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the request for the head of the thumbnail queue without removing it; the reply
     * callback removes it. An empty queue or an unknown suffix sends nothing. A video head also
     * sets thumbRetry, so its first reply repeats the request.
     */
    private void requestNextThumb() {
        if (fileThumbListForDownload.size() > 0) {
            AmbaDownloadInfo downInfo = fileThumbListForDownload.get(0);
            if (downInfo.getThumbnailPath() != null && downInfo.getThumbnailPath().endsWith(".MP4")) {
                //下次会重新下载
                thumbRetry = true;

                // For a converted video the AB file is asked for its frame:
                // "C:/VIDEO/D1/V01AA.MP4" becomes "/tmp/SD0/VIDEO/D1/V01AB.MP4". The frame is
                // saved at the entry's title path.
                if (downInfo.isConverted()) {//是转码过的视频文件
                    cameraClient.sendDownloadRequest(uiHandler, 1025, downInfo.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA", "AB"), "idr", downInfo.getTitle());
                } else {
                    cameraClient.sendDownloadRequest(uiHandler, 1025, downInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), "idr", downInfo.getTitle());
                }
                pendingThumbRequest = true;
            } else if (downInfo.getThumbnailPath() != null && downInfo.getThumbnailPath().endsWith(".JPG")) {
                cameraClient.sendDownloadRequest(uiHandler, 1025, downInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), "thumb", downInfo.getTitle());
                pendingThumbRequest = true;
            }
        }
    }

    /**
     * Rebuilds the queue from every entry whose title file is missing and marks the rest as having
     * a thumbnail. It then sends the first request at once; an empty fileList does nothing.
     */
    private void refreshThumbList() {
        fileThumbListForDownload.clear();
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                File file = new File(fileList.get(i).getTitle());
                if (!file.exists()) {
                    fileThumbListForDownload.add(fileList.get(i));
                } else {
                    //都不下载了
                    fileList.get(i).setCancelled(true);
                }
            }
            requestNextThumb();
        }
    }

    /**
     * Same rebuild as refreshThumbList, but only when something is queued: it shows the loading
     * dialog and sends the first request after 1000 ms on uiHandler, then dismisses the dialog.
     */
    private void refreshThumbListDelayed() {
        fileThumbListForDownload.clear();
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                File file = new File(fileList.get(i).getTitle());
                if (!file.exists()) {
                    fileThumbListForDownload.add(fileList.get(i));
                } else {
                    //都不下载了
                    fileList.get(i).setCancelled(true);
                }
            }
            if (fileThumbListForDownload.size() > 0) {
                loadingDialog.show();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestNextThumb();
                        loadingDialog.dismiss();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Button that turns selection mode on and off; handleBack and switchMediaType reset its label.
     */
    Button selectToggleButton;


    /**
     * Deletes the local file recorded as the transfer in progress; an empty stored value does
     * nothing. The stored value is reset only by onDownloadSuccess, when a file completes or an
     * incomplete one is removed.
     */
    private void clearLastDownloadPref() {
        String lastDownloadPath = PreferencesUtils.getValue(this, "LAST_UP_COMPLETE_DOWNLOAD", "");
        if (!TextUtils.isEmpty(lastDownloadPath)) {
            File file = new File(lastDownloadPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Leaves selection mode, disables the selection controls, and empties the grid, thumbnail
     * queue and selection. It restyles the two tab buttons and requests the "photo" or "video"
     * listing, whose reply reaches handleListing. Callers set photoMode first; any other id only
     * resets the screen.
     */
    public void switchMediaType(int resourceId) {//图片视频切换
        selectionMode = false;
        selectToggleButton.setText(2131690620);
        downloadAllButton.setEnabled(false);
        downloadSelectedButton.setEnabled(false);
        selectAllCheckBox.setEnabled(false);
        fileThumbListForDownload.clear();
        selectedFiles.clear();
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        switch (resourceId) {
            case 2131296397://图片
                photoTabButton.setBackground(getResources().getDrawable(2131230900));
                photoTabButton.setTextColor(getResources().getColor(2131099679));
                videoTabButton.setBackground(getResources().getDrawable(2131230897));
                videoTabButton.setTextColor(getResources().getColor(2131099932));
                cameraClient.sendParamRequest(uiHandler, 1282, "photo", null);
                break;
            case 2131296398://视频
                videoTabButton.setBackground(getResources().getDrawable(2131230898));
                videoTabButton.setTextColor(getResources().getColor(2131099679));
                photoTabButton.setBackground(getResources().getDrawable(2131230899));
                photoTabButton.setTextColor(getResources().getColor(2131099932));
                cameraClient.sendParamRequest(uiHandler, 1282, "video", null);
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                break;
            default:
        }
        //刷新数量文字信息
        updateCountText(0);
    }


    Dialog errorDialog;

    /**
     * Deletes any partial download, then shows a dialog with one button and the given message,
     * unless one is already showing. OK broadcasts "amba_download_fail_msg" and finishes the
     * activity.
     */
    public void showErrorDialog(int msg) {
        clearLastDownloadPref();
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        errorDialog = new Dialog(this, 2131755560);
        errorDialog.setCancelable(false);
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(2131492936, null);
        errorDialog.setContentView(dialogLayout);
        final TextView contentView = (TextView) dialogLayout.findViewById(2131296423);
        contentView.setText(msg);
        TextView sureView = (TextView) dialogLayout.findViewById(2131296549);
        sureView.setText(2131690615);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("amba_download_fail_msg");
                sendBroadcast(intent);
                finish();
            }
        });

        TextView canclView = (TextView) dialogLayout.findViewById(2131296506);
        canclView.setVisibility(View.GONE);
        View divider = dialogLayout.findViewById(2131296616);
        divider.setVisibility(View.GONE);
        errorDialog.show();
    }

    /**
     * Empties the download batch and queues every selected entry for deletion. Each converted
     * entry is followed by a new AB companion built from its names, e.g. "C:/VIDEO/D1/V01AA.MP4"
     * adds "C:/VIDEO/D1/V01AB.MP4". Only the first delete is sent here; processDeleteQueue sends
     * the rest as replies arrive. An empty selection sends nothing.
     */
    public void prepareDeleteQueue() {
        fileListForDownload.clear();
        fileListForDelete.clear();
        if (selectedFiles != null && selectedFiles.size() > 0) {
            for (AmbaDownloadInfo info : selectedFiles) {
                fileListForDelete.add(info);
                if (info.isConverted()) {
                    AmbaDownloadInfo infoAb = new AmbaDownloadInfo();
                    infoAb.setFileName(info.getFileName().replace("AA.MP4", "AB.MP4"));
                    infoAb.setThumbnailPath(info.getThumbnailPath().replace("AA.MP4", "AB.MP4"));
                    fileListForDelete.add(infoAb);
                }
            }
            AmbaDownloadInfo temp = fileListForDelete.get(0);
            cameraClient.sendParamRequest(uiHandler, 1281, temp.getThumbnailPath().replaceAll("C:", "/tmp/SD0"), null);

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Shows the number followed by one of two suffix strings, chosen by photoMode.
     */
    public void updateCountText(int nums) {
        if (photoMode) {
            countText.setText(nums + " " + getResources().getString(2131689525));
        } else {
            countText.setText(nums + " " + getResources().getString(2131689526));
        }
    }


    /**
     * Debounced: a call within 2000 ms of the last accepted one is ignored. Calls at 1000, 2500
     * and 3100 ms accept the first, drop the second (1500 ms later) and accept the third (2100 ms
     * later). Photos open the image preview with request 259. Videos open playback with request
     * 258 only when the entry is both cancelled and converted; otherwise a toast is shown.
     */
    public void openPreview(final ArrayList<AmbaDownloadInfo> datas, final AmbaDownloadInfo item, final int position) {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime > 2000) {
            lastClickTime = currentClickTime;
        } else {
            return;
        }
        lastInfo = item;
        // Clearing the queue lets the current thumbnail reply end the chain. The thread then polls
        // every 200 ms and, once the camera is idle, starts the preview from uiHandler with the
        // whole list and the position.
        if (item.getFileName().toUpperCase().endsWith(".JPG")) {
            if (fileThumbListForDownload != null) {
                fileThumbListForDownload.clear();
            }
            previewWaiting = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    while (previewWaiting) {
                        try {
                            if (cameraClient.downloading || pendingThumbRequest) {
                                //重试
                            } else {
                                previewWaiting = false;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        previewBlocked = false;
                                        Intent intent = new Intent(AmbaHistoryMediaForWeiShiHttpActivity.this, AmbaPreviewImageActivity.class);
                                        intent.putParcelableArrayListExtra("datas", datas);
                                        intent.putExtra("pos", position);
                                        startActivityForResult(intent, 259);
                                    }
                                });
                            }
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else if (item.getFileName().toUpperCase().endsWith(".MP4")) {
            // Playback needs the cancelled flag, which the merge in handleListing copies from the
            // AB entry, together with a converted file.
            if (item.isCancelled()) {
                if (item.isConverted()) {
                    if (fileThumbListForDownload != null) {
                        fileThumbListForDownload.clear();
                    }
                    previewWaiting = true;
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            while (previewWaiting) {
                                try {
                                    if (cameraClient.downloading || pendingThumbRequest) {
                                        //重试
                                    } else {
                                        previewWaiting = false;
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            previewBlocked = false;
                                            Intent intent = new Intent(AmbaHistoryMediaForWeiShiHttpActivity.this, AmbaWeiShiPlaybackHttpActivity.class);
                                            // Passes the device path of the camera file, the local
                                            // AA path, the size from the listing, the grid
                                            // position and the camera path.
                                            intent.putExtra("download_camera_file_path", item.getThumbnailPath().replace("C:", "/tmp/SD0"));
                                            intent.putExtra("download_aa_file_path", item.getFilePath());
                                            intent.putExtra("download_aa_file_size", item.getDownloadedSize());
                                            intent.putExtra("download_aa_file_pos", position);
                                            intent.putExtra("download_file_path", item.getThumbnailPath());
                                            startActivityForResult(intent, 258);
                                            }
                                        });
                                    }
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                } else {
                    //未转码
                    Toast.makeText(this, "Please download the file.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, 2131690589, Toast.LENGTH_LONG).show();
            }
        }
    }

    boolean previewBlocked = false;

    /**
     * Adapter callback, handled exactly like a grid tap outside selection mode.
     */
    @Override
    public void onAction(final ArrayList<AmbaDownloadInfo> datas, final AmbaDownloadInfo item, final int position) {
        openPreview(datas, item, position);
    }


    /**
     * Return from playback (258) requests the missing thumbnails again after a second. Return from
     * the image preview (259) reloads the photo listing from scratch. Other request codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 258) {
            refreshThumbListDelayed();
        } else if (requestCode == 259) {
            //刷新数量文字信息
            fileList.clear();
            // The grid and count are emptied before the new listing arrives, so entries removed in
            // the preview do not stay visible.
            fileAdapter.notifyDataSetChanged();
            updateCountText(0);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            cameraClient.sendParamRequest(uiHandler, 1282, "photo", null);
        }

    }

    /**
     * Routes taps on the title bar and bottom bar controls by view id; the title bar itself falls
     * through to the default case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131296781://返回键
                handleBack();
                break;
            case 2131296782://选择/取消
                // Turning selection on enables the download and select-all controls. Turning it
                // off disables them and clears every selected mark and the selection.
                selectionMode = selectionMode ? false : true;
                if (selectionMode) {
                    selectToggleButton.setText(2131690630);
                    downloadAllButton.setEnabled(true);
                    downloadSelectedButton.setEnabled(true);
                    selectAllCheckBox.setEnabled(true);

                } else {
                    selectToggleButton.setText(2131690620);
                    downloadAllButton.setEnabled(false);
                    downloadSelectedButton.setEnabled(false);
                    selectAllCheckBox.setEnabled(false);
                    if (fileList != null && fileList.size() > 0) {
                        for (int i = 0; i < fileList.size(); i++) {
                            if (fileList.get(i).isHidden()) {
                                fileList.get(i).setHidden(false);
                            }
                        }
                    }
                    selectedFiles.clear();
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case 2131296392://全选
                // Marks every entry according to selectionMode and, in selection mode, selects the
                // entries that are not directories (finished false). Download-selected stays
                // enabled for photos, or for at most one video: 3 selected videos disable it, 3
                // photos do not.
                selectedFiles.clear();
                fileListForDownload.clear();
                if (fileList != null && fileList.size() > 0) {
                    for (int i = 0; i < fileList.size(); i++) {
                        fileList.get(i).setHidden(selectionMode);
                        if (selectionMode) {
                            if (!fileList.get(i).isFinished()) {
                                selectedFiles.add(fileList.get(i));
                            }
                        }
                    }
                    if ((selectedFiles.size() > 1 && !photoMode)) {
                        downloadSelectedButton.setEnabled(false);
                    } else {
                        downloadSelectedButton.setEnabled(true);
                    }
                    fileAdapter.setSelectMode(selectionMode);
                }
                break;
            case 2131296393://全部下载
                onDownloadAllClicked();
                break;
            case 2131296394://下载
                // Rebuilds the selection from the marks so it matches the grid even after
                // select-all changes. Photos download at once; videos go through the size dialog
                // first.
                selectedFiles.clear();
                for (AmbaDownloadInfo info : fileList) {
                    if (info.isHidden()) {
                        selectedFiles.add(info);
                    }
                }
                if (selectedFiles != null && selectedFiles.size() > 0) {
                    if (photoMode) {
                        downloadSelected(false);
                    } else {
                        showDownloadSizeDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), 2131689778, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2131296398://视频
                // The mode is set before the switch so the count text uses the new suffix.
                photoMode = false;
                switchMediaType(2131296398);
                break;
            case 2131296397://图片
                photoMode = true;
                switchMediaType(2131296397);
                break;
            default:
                break;
        }
    }

    /**
     * Clears any partial download left from an earlier session, draws behind a transparent status
     * bar on API 21 and up, builds the views, requests the video listing and registers both
     * receivers. The initial video listing matches photoMode starting false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492943);
        clearLastDownloadPref();//连接下载中断  清理上次记录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        initViews();

        cameraClient = AmbaSession.getInstance();
        cameraClient.sendParamRequest(uiHandler, 1282, "video", null);
        cameraClient.setContext(this);
        disConnectReceiver = new AmbaDisConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disconnect_broadcast_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Like the download and delete actions, the disconnect broadcast comes from this
            // app only, so its receiver is registered not exported.
            registerReceiver(disConnectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(disConnectReceiver, intentFilter);
        }
        registerActionReceiver();

    }

    /**
     * 连接断开的通知
     */
    public class AmbaDisConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets activityDestroyed so a later transfer failure reports an error instead of
            // resuming, removes any partial file, and shows the disconnect error once.
            activityDestroyed = true;
            clearLastDownloadPref();
            if (errorDialog != null && errorDialog.isShowing()) {
                return;
            }
            showErrorDialog(2131690631);
        }
    }

    /**
     * Dismisses the loading dialog, stops thumbnail chaining, makes later download failures show
     * the error dialog, and unregisters the two receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        activityDestroyed = true;
        if (fileThumbListForDownload != null) {
            fileThumbListForDownload.clear();
        }
        unregisterReceiver(disConnectReceiver);
        unregisterReceiver(downloadActionReceiver);
    }

    /**
     * Only the loading dialog is dismissed; a listing reply that arrives later is still handled.
     */
    @Override
    protected void onPause() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }

    Dialog downloadConfirmDialog;
    Dialog downloadSizeDialog;

    /**
     * Same guard as the other download dialogs: it opens only when none of them is showing.
     * Confirm runs prepareDeleteQueue on the current selection; cancel only closes the dialog.
     */
    public void showDownloadConfirm() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            return;
        }
        if (downloadConfirmDialog != null && downloadConfirmDialog.isShowing()) {
            return;
        }
        if (downloadSizeDialog != null && downloadSizeDialog.isShowing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        downloadConfirmDialog = new Dialog(this, 2131755560);
        downloadConfirmDialog.setCancelable(false);
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(2131492936, null);
        downloadConfirmDialog.setContentView(dialogLayout);
        final TextView contentView = (TextView) dialogLayout.findViewById(2131296423);
        contentView.setText(2131690597);

        TextView sureView = (TextView) dialogLayout.findViewById(2131296549);
        sureView.setText(2131690615);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadConfirmDialog.dismiss();
                prepareDeleteQueue();
            }
        });

        TextView canclView = (TextView) dialogLayout.findViewById(2131296506);
        canclView.setText(2131690614);
        canclView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadConfirmDialog.dismiss();
            }
        });
        downloadConfirmDialog.show();
    }


    /**
     * Sums the listing sizes of the selection and converts them to whole megabytes by truncation.
     * Three files of 52,428,800 bytes give 157,286,400 bytes, shown as 150M, with 75 on the third
     * line. 1,500,000 bytes show as 1. Confirm starts the batch with showProgress true.
     */
    public void showDownloadSizeDialog() {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            return;
        }
        if (downloadConfirmDialog != null && downloadConfirmDialog.isShowing()) {
            return;
        }
        if (downloadSizeDialog != null && downloadSizeDialog.isShowing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        downloadSizeDialog = new Dialog(this, 2131755560);
        RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(this).inflate(2131492937, null);
        TextView dialogTextView = (TextView) dialogLayout.findViewById(2131296422);
        double sizeTotal = 0;
        for (AmbaDownloadInfo info : selectedFiles) {
            sizeTotal += info.getDownloadedSize();
        }
        int sizeMb = 0;
        if (sizeTotal != 0) {
            sizeMb = (int) (sizeTotal / 1024 / 1024);
        }
        dialogTextView.setText(getResources().getText(2131690602) + " " + selectedFiles.size() + "\n"
                + getResources().getString(2131690603) + " " + sizeMb + "M" + "\n"
                + getResources().getString(2131690604) + " " + (sizeMb / 2) + getResources().getString(2131690611));
        downloadSizeDialog.setContentView(dialogLayout);

        View sureView = dialogLayout.findViewById(2131296549);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSizeDialog.dismiss();
                downloadSelected(true);
            }
        });
        View canclView = dialogLayout.findViewById(2131296506);
        canclView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadSizeDialog.dismiss();
            }
        });
        downloadSizeDialog.show();
    }

    /**
     * Runs on the UI thread. It adds the bytes saved by the failed attempt to breakPoint and
     * restarts the same file from there with the same DownloadUtil: failures after 4,000,000 and
     * then 3,000,000 more bytes leave breakPoint at 7,000,000. After a disconnect or destroy it
     * shows the error dialog instead.
     */
    @Override
    public void onDownloadFailed(final String tileName, final long downLoad) {//下载失败
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activityDestroyed) {
                    breakPoint += downLoad;
                    AmbaDownloadInfo info = new AmbaDownloadInfo();
                    info.setFileName(tileName);
                    // Looks the entry up with a fresh info holding only the file name, so the
                    // match depends on how AmbaDownloadInfo defines equals.
                    int index = fileListForDownload.indexOf(info);
                    String url = "http://" + System.getProperty("amba.camera.httpHost", "192.168.42.1") + "/DCIM" + fileListForDownload.get(index).getThumbnailPath().replace("C:", "");
                    downloadUtil.downloadNew(url, fileListForDownload.get(index).getFilePath(), AmbaHistoryMediaForWeiShiHttpActivity.this, fileListForDownload.get(index).getFileName(), breakPoint);
                } else {
                    showErrorDialog(2131689694);
                }
            }
        });
    }


    /**
     * The file counts as complete when breakPoint plus the bytes of the last attempt reach the
     * listing size. A 10,000,000-byte file resumed at 7,000,000 completes with 3,000,000 more
     * bytes; 2,900,000 would count as incomplete. Either way the next file starts 600 ms later, or
     * the dialog closes after the last one.
     */
    @Override
    public void onDownloadSuccess(final String tileName, final long totalDownload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AmbaDownloadInfo info = new AmbaDownloadInfo();
                info.setFileName(tileName);
                int index = fileListForDownload.indexOf(info);
                System.out.println("breakPoint+totalDownload=" + (breakPoint + totalDownload) + "___breakPoint=" + breakPoint + "___totalDownload=" + totalDownload + "___fileListForDownload.get(index).getFileSize()=" + fileListForDownload.get(index).getDownloadedSize());
                if (breakPoint + totalDownload >= fileListForDownload.get(index).getDownloadedSize()) {
                    //下载完成  清除记录的下载路径
                    PreferencesUtils.saveValue(AmbaHistoryMediaForWeiShiHttpActivity.this, "LAST_UP_COMPLETE_DOWNLOAD", "");
                    // The grid entry is marked as saved locally and the file is handed to the
                    // media scanner before its batch entry is marked finished.
                    if (fileList.contains(info)) {
                        int i1 = fileList.indexOf(info);
                        if (i1 > -1) {
                            fileList.get(i1).setDeleted(true);
                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                    MediaUtils.scanMediaFile(AmbaHistoryMediaForWeiShiHttpActivity.this, fileListForDownload.get(index).getFilePath());
                    fileListForDownload.get(index).setPriority(1);
                    // After 600 ms the bar is filled to the full size. Then either the dialog
                    // closes, because this was the last entry, or the next file starts from offset
                    // 0 and its path is recorded.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fileListForDownload.get(index).setPercent(fileListForDownload.get(index).getDownloadedSize());
                            fileListForDownload.get(index).setDeleted(true);
                            progressAdapter.notifyDataSetChanged();

                            if (index + 1 == fileListForDownload.size()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                //开始下一个
                                breakPoint = 0;
                                String temp = "http://" + System.getProperty("amba.camera.httpHost", "192.168.42.1") + "/DCIM" + fileListForDownload.get(index + 1).getThumbnailPath().replace("C:", "");
                                downloadUtil = new DownloadUtil(new File(fileListForDownload.get(index + 1).getFilePath()));
                                downloadUtil.downloadNew(temp, fileListForDownload.get(index + 1).getFilePath(), AmbaHistoryMediaForWeiShiHttpActivity.this, fileListForDownload.get(index + 1).getFileName(), breakPoint);
                                fileListForDownload.get(index + 1).setPriority(2);
                                //记录当前下载的文件路径
                                PreferencesUtils.saveValue(AmbaHistoryMediaForWeiShiHttpActivity.this, "LAST_UP_COMPLETE_DOWNLOAD", fileListForDownload.get(index + 1).getFilePath());
                            }
                        }
                    }, 600);
                } else {
                    //下载不完整  删除文件
                    fileListForDownload.get(index).setPriority(-1);
                    // An incomplete file is deleted and the recorded path cleared, yet the batch
                    // still moves on to the next file.
                    try {
                        File file = new File(fileListForDownload.get(index).getFilePath());
                        if (file.exists()) {
                            file.delete();
                        }
                        PreferencesUtils.saveValue(AmbaHistoryMediaForWeiShiHttpActivity.this, "LAST_UP_COMPLETE_DOWNLOAD", "");
                    } catch (Exception e) {

                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (index + 1 == fileListForDownload.size()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                //开始下一个
                                breakPoint = 0;
                                String temp = "http://" + System.getProperty("amba.camera.httpHost", "192.168.42.1") + "/DCIM" + fileListForDownload.get(index + 1).getThumbnailPath().replace("C:", "");
                                downloadUtil = new DownloadUtil(new File(fileListForDownload.get(index + 1).getFilePath()));
                                downloadUtil.downloadNew(temp, fileListForDownload.get(index + 1).getFilePath(), AmbaHistoryMediaForWeiShiHttpActivity.this, fileListForDownload.get(index + 1).getFileName(), breakPoint);
                                fileListForDownload.get(index + 1).setPriority(2);
                                //记录当前下载的文件路径
                                PreferencesUtils.saveValue(AmbaHistoryMediaForWeiShiHttpActivity.this, "LAST_UP_COMPLETE_DOWNLOAD", fileListForDownload.get(index + 1).getFilePath());
                            }
                        }
                    }, 600);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and adds breakPoint to the reported value, so a resumed transfer
     * continues from the bytes already saved. The completion step later sets the same field to the
     * full size.
     */
    @Override
    public void onDownloading(final double percent, final String tileName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AmbaDownloadInfo info = new AmbaDownloadInfo();
                info.setFileName(tileName);
                int index = fileListForDownload.indexOf(info);
                fileListForDownload.get(index).setPercent(percent + breakPoint);
                fileListForDownload.get(index).setDeleted(true);
                progressAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Entries flagged finished are treated as directories: the name is pushed and currentPath
     * re-listed. Other entries toggle their selection in selection mode, or open a preview
     * otherwise.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        AmbaDownloadInfo file = fileList.get(i);
        if (file.isFinished()) {
            pathTrack.add(file.getFileName());
            currentPath = currentPath + file.getFileName();
            cameraClient.sendParamRequest(uiHandler, 1282, currentPath, null);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (selectionMode) {
                if (file.isHidden()) {
                    file.setHidden(false);
                    selectedFiles.remove(file);
                } else {
                    selectedFiles.add(file);
                    file.setHidden(true);
                    selectionMode = true;
                }
                fileAdapter.notifyDataSetChanged();
            } else {
                openPreview(fileList, fileList.get(i), i);
            }
        }
    }

    /**
     * Enters selection mode with the long-pressed entry as the only selection; nothing happens
     * when selection mode is already on. Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selectionMode) {
            selectionMode = true;
            //选中当前点击的项目
            selectedFiles.clear();
            fileListForDownload.clear();
            if (fileList != null && fileList.size() > 0) {
                fileList.get(position).setHidden(selectionMode);
                selectedFiles.add(fileList.get(position));
                fileAdapter.setSelectMode(selectionMode);
            }
        }
        return false;
    }


    /**
     * Back with the title bar visible goes through handleBack; back with it hidden gets the
     * default behaviour. All other keys are consumed and ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (titleBar.getVisibility() != View.VISIBLE) {
                return super.onKeyDown(keyCode, event);
            }
            handleBack();
            return true;
        }
        return true;
    }
}
