/*
 * Browses the media on the camera through the AmbaSession singleton: it fetches a photo or video
 * listing, fills a grid, pulls missing thumbnails one at a time, and downloads, deletes or plays
 * the chosen files. Every camera request passes this activity's handler, and each reply comes back
 * as a message whose what code picks the next step: 1282 rebuilds the grid, 10001, 10002 and 10003
 * advance the thumbnail or file queues, and 1281 continues a delete. The shared lists mediaList,
 * thumbQueue, selectedList and checkedList are consumed from index 0, and the next request is sent
 * from the reply to the previous one. A polling thread started by showDownloadDialog waits until
 * the session is idle, then posts refreshWhat, which starts the first file download.
 */
package com.dravivia.icam.sportdv.app.amba;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.VRPlayerOnePlanModeActivity;
import com.dravivia.icam.sportdv.app.amba.entity.AmbaDownloadInfo;

import app.camera.AmbaSession;
import app.camera.ResizableDialog;
import app.download.listener.DownloadActionListener;
import app.download.ui.DownloadListAdapter;
import app.download.ui.ProgressListAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, long-click and DownloadActionListener target; initViews hands
 * this instance to DownloadListAdapter, which calls onAction.
 */
public class AmbaHistoryMediaActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DownloadActionListener {

  private RelativeLayout toolbarLayout;
  private ImageButton backButton;
  private TextView countText;
  private ImageButton videoTabButton;
  private ImageButton photoTabButton;
  private ImageButton deleteButton;
  private ImageButton selectAllButton;
  private ImageButton downloadButton;

  private AmbaSession ambaClient;
  /**
   * Holds the folder being listed; onItemClick appends a folder name and handleBack cuts the last
   * one off again.
   */
  private String currentPath = "/tmp/SD0/";
  /**
   * Backs the grid; handleListing refills this same list in place and builds a new adapter around
   * it, so the list object is never replaced.
   */
  private ArrayList<AmbaDownloadInfo> mediaList = new ArrayList<AmbaDownloadInfo>();
  /**
   * Holds items whose local thumbnail is missing; the head is the item whose thumbnail request is
   * outstanding, and it is removed only when a 10001 or 10002 reply arrives.
   */
  private ArrayList<AmbaDownloadInfo> thumbQueue = new ArrayList<>();
  /**
   * Holds the files to download, head first; onDismiss of the download dialog clears it.
   */
  private ArrayList<AmbaDownloadInfo> selectedList = new ArrayList<>();

  /**
   * Holds one entry per folder level entered; an empty stack means the root, where back finishes
   * the activity.
   */
  private ArrayList<String> pathStack = new ArrayList<>();
  private DownloadListAdapter gridAdapter = null;
  private GridView mediaGrid;
  private BroadcastReceiver disconnectReceiver = null;

  private ProgressDialog progressDialog;
  /**
   * Set to 0 in initViews and handed to setResult when the activity finishes from the root.
   */
  private int resultCode = 0;
  /**
   * Counts only JPG and AA.MP4 entries, since AB.MP4 entries are not shown; each delete reply
   * lowers it by one.
   */
  private int mediaCount = 0;
  /**
   * Only picks the label in updateCountText; onClick sets it before calling switchTab.
   */
  private boolean photoMode = true;

  /**
   * True from sending a thumbnail download until its 10001 or 10002 reply; the polling thread
   * waits while it is true, so a file download never starts over a thumbnail transfer.
   */
  private boolean thumbCommandSent = false;

  private final String tag = "tag_amba_AmbaHistoryMediaActivity";

  /**
   * Created without a Looper argument, so it runs on the looper of the thread that builds the
   * activity; all list and view updates happen there, including refreshWhat posted from the
   * polling thread.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 261:
          // The value from getRval is discarded here, so this reply changes no state.
          getRval((JSONObject) msg.obj);
          break;
        case 1282:
          handleListing(msg);
          break;
        case 10002:
          handleThumbResult();
          break;
        case 10003:
          handleDownloadProgress(msg);
          break;
        case 10001:
          handleDownloadDone();
          break;
        case 1281:
          handleDeleteResult();
          break;
        // Posted once by the polling thread after the session goes idle; it sends the 1285 request
        // for the head of selectedList, and later items are started from the 10001 and 10002
        // replies.
        case refreshWhat:
          if (selectedList.size() > 0) {
            AmbaDownloadInfo srcPIm = selectedList.get(0);
            if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".MP4")) {
              // For a tap-to-play of a converted video, both the camera path and the local target
              // switch from AA to AB, so the AB copy is fetched and saved under the AB name that
              // handleDownloadDone passes to the player.
              if (playPending) {
                if (srcPIm.isConverted()) {
                  ambaClient.sendFileListRequest(handler, 1285, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA.MP4", "AB.MP4"), null, srcPIm.getFilePath().replace("AA.MP4", "AB.MP4"), 0, 0);
                } else {
                  ambaClient.sendFileListRequest(handler, 1285, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), null, srcPIm.getFilePath(), 0, 0);
                }
              } else {
                // Any AB in the camera path is mapped back to AA, so a normal download fetches the
                // AA file into filePath, which handleListing built with the AA name.
                ambaClient.sendFileListRequest(handler, 1285, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AB.MP4", "AA.MP4"), null, srcPIm.getFilePath(), 0, 0);
              }

            } else if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".JPG")) {
              ambaClient.sendFileListRequest(handler, 1285, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), null, srcPIm.getFilePath(), 0, 0);
            }
          }
          break;
      }
    }
  };
  /**
   * Drives the rows of the download dialog; showDownloadDialog builds it over checkedList, and the
   * progress handlers refresh it.
   */
  private ProgressListAdapter dialogAdapter;
  /**
   * True while grid items are being picked; handleBack, handleListing and selectAllButton reset or
   * toggle it.
   */
  private boolean selectMode = false;
  /**
   * Holds the items picked in the grid; it also supplies the rows of the download dialog, whose
   * percent fields show progress, and delete replies consume it from index 0.
   */
  private ArrayList<AmbaDownloadInfo> checkedList = new ArrayList<>();
  private ResizableDialog dialog;
  private TextView dialogTitle;
  private ListView dialogList;
  private Button dialogButton;
  /**
   * Set by each 10003 progress message and cleared by 10001; onDismiss sends the 1287 request only
   * while it is true.
   */
  private boolean downloadProgressReceived = false;
  /**
   * False from showDownloadDialog until the polling thread sees the session idle; it gates the
   * selectedList branches in handleThumbResult and handleDownloadDone, so replies that arrive
   * before that do not advance the file queue.
   */
  private boolean downloadFinished = false;

  /**
   * A message code that the handler reserves for the poller's signal; as a constant variable it
   * can serve as a switch case label.
   */
  private final int refreshWhat = 10007;


  // 轮询线程循环条件
  boolean pollingActive = true;
  /**
   * Set by switchTab; in video mode the download button is disabled when more than one item is
   * checked, and the download dialog gets the smaller height.
   */
  private boolean videoMode = false;

  /**
   * Sends a download for the head of thumbQueue without removing it; the head is removed only in
   * the 10001 or 10002 reply handler, which then asks for the next one.
   */
  private void requestNextThumbnail() {
    if (thumbQueue.size() > 0) {
      AmbaDownloadInfo srcPIm = thumbQueue.get(0);
      if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".MP4")) {
        // Videos get the "idr" mode and photos "thumb"; for a converted video, AA becomes AB in
        // the camera path, so the thumbnail is taken from the AB file, and it is written to the
        // title path.
        if (srcPIm.isConverted()) {
          ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA", "AB"), "idr", srcPIm.getTitle());
        } else {
          ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), "idr", srcPIm.getTitle());
        }
        // The flag is set only when a request went out; a head with neither extension stays queued
        // without a request.
        thumbCommandSent = true;
      } else if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".JPG")) {
        ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), "thumb", srcPIm.getTitle());
        thumbCommandSent = true;
      }

    }
  }

  /**
   * Set by onAction when a tapped video is not stored locally; handleDownloadDone then opens the
   * player instead of moving to the next file, and handleThumbResult clears it once
   * downloadFinished is set.
   */
  private boolean playPending = false;

  /**
   * Rebuilds the queue by checking each item's title file on disk, then starts the first request;
   * onDismiss calls it because showDownloadDialog emptied the queue.
   */
  private void buildThumbQueue() {
    thumbQueue.clear();
    if (mediaList != null && mediaList.size() > 0) {
      for (int i = 0; i < mediaList.size(); i++) {
        if (new File(mediaList.get(i).getTitle()).exists()) {
        } else {
          thumbQueue.add(mediaList.get(i));
        }
      }
      requestNextThumbnail();
    }
  }

  /**
   * In select mode, back only leaves selection; otherwise it climbs one folder, or at the root
   * returns resultCode and finishes.
   */
  private void handleBack() {
    if (selectMode) {
      // 退出选择模式
      selectMode = false;
      if (mediaList.size() > 0) {
        for (int i = 0; i < mediaList.size(); i++) {
          mediaList.get(i).setHidden(selectMode);
        }
        gridAdapter.setSelectMode(selectMode);
      }
      selectAllButton.setImageResource(R.drawable.select_all);
      checkedList.clear();
    } else {
      if (pathStack.size() > 0) {
        // 不在根目录，返回上级
        String currentFolder = pathStack.get(pathStack.size() - 1);
        // Example: with currentPath "/tmp/SD0/A" and folder "A", lastIndexOf gives 9, and
        // substring(0, 9) leaves "/tmp/SD0/".
        int endIndex = currentPath.lastIndexOf(currentFolder);
        currentPath = currentPath.substring(0, endIndex);
        Log.e("shao", "------root_path---:" + currentPath);
        // 请求文件列表
        ambaClient.sendParamRequest(handler, 1282, currentPath, null);
        if (!progressDialog.isShowing()) {
          progressDialog.show();
        }
        // The folder is popped as soon as the request is sent; the new grid arrives later as a
        // 1282 reply.
        pathStack.remove(pathStack.size() - 1);
      } else {
        // 在根目录，退出Activity
        setResult(resultCode);
        finish();
      }
    }
  }

  /**
   * Shows the progress dialog at once; the first handleListing dismisses it.
   */
  private void initViews() {
    resultCode = 0;
    // 初始化ProgressDialog
    progressDialog = new ProgressDialog(this);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(getResources().getString(R.string.load));
    progressDialog.show();
    // 初始化标题栏
    toolbarLayout = findViewById(R.id.toolbarLayout);
    toolbarLayout.setOnClickListener(this);
    backButton = findViewById(R.id.backButton);
    backButton.setOnClickListener(this);
    countText = findViewById(R.id.countText);
    deleteButton = findViewById(R.id.deleteButton);
    deleteButton.setOnClickListener(this);
    selectAllButton = findViewById(R.id.selectAllButton);
    selectAllButton.setOnClickListener(this);
    downloadButton = findViewById(R.id.downloadButton);
    downloadButton.setOnClickListener(this);
    videoTabButton = findViewById(R.id.videoTabButton);
    videoTabButton.setOnClickListener(this);
    photoTabButton = findViewById(R.id.photoTabButton);
    photoTabButton.setOnClickListener(this);

    // 初始化文件列表
    mediaGrid = findViewById(R.id.mediaGrid);
    // The adapter holds mediaList itself, so notifyDataSetChanged is enough after the list
    // changes.
    gridAdapter = new DownloadListAdapter(this, mediaList, this);
    mediaGrid.setAdapter(gridAdapter);
    mediaGrid.setOnItemClickListener(this);
  }

  /**
   * Runs on a 1282 reply: it resets grid, queues and selection, then, when rval is 0, turns each
   * listing entry into an AmbaDownloadInfo and pairs AA videos with their AB partners.
   */
  private void handleListing(Message msg) {
    // 处理文件列表
    try {
      JSONObject rootObj = (JSONObject) msg.obj;
      int rval = rootObj.getInt("rval");

      // The reset happens before rval is checked, so a non-zero rval leaves an empty grid with a
      // count of 0.
      mediaList.clear();
      gridAdapter = new DownloadListAdapter(this, mediaList, this);
      mediaGrid.setAdapter(gridAdapter);
      gridAdapter.notifyDataSetChanged();
      mediaCount = 0;
      updateCountText(0);
      thumbQueue.clear();
      checkedList.clear();
      selectMode = false;
      selectAllButton.setImageResource(R.drawable.select_all);

      if (rval == 0) {
        JSONArray listArray = rootObj.getJSONArray("listing");
        ArrayList<AmbaDownloadInfo> videoList = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
          AmbaDownloadInfo info = new AmbaDownloadInfo();
          JSONObject obj = listArray.getJSONObject(i);
          String path = obj.getString("path");
          // Example: the path "C:/DCIM/X.JPG" gives the name "X.JPG", the text after the last
          // slash.
          String name = path.substring(path.lastIndexOf("/") + 1, path.length());
          String size = obj.getString("size");
          info.setFinished(false);
          info.setThumbnailPath(path);
          info.setFileName(name);
          info.setTotalSize(Long.parseLong(size));
          // Both sizes are set from the listed size, so onClick's 300 MB check on downloadedSize
          // sees the camera file size.
          info.setDownloadedSize(Long.parseLong(size));
          String tempPath;
          // Drops everything up to the first colon, so "C:/DCIM/PHOTO/X.JPG" becomes
          // "/DCIM/PHOTO/X.JPG".
          tempPath = path.substring(path.indexOf(":") + 1, path.length());
          if (tempPath.endsWith(".JPG")) {
            mediaCount++;
            // 图片
            String title = tempPath.replaceAll("/", "");
            title = title.replaceAll("PHOTO", "");
            title = AmbaSession.imageThumbDir + "/" + title;
            String filePath = tempPath.replaceAll("/", "");
            filePath = filePath.replaceAll("PHOTO", "");
            filePath = AmbaSession.imageFileDir + "/" + filePath;
            info.setPaused(true);
            info.setTitle(title);
            info.setFilePath(filePath);

            // A photo is queued as soon as it is parsed if its thumbnail is missing; the cancelled
            // flag records whether the thumbnail file already exists.
            if (!new File(info.getTitle()).exists()) {
              thumbQueue.add(info);
              info.setCancelled(false);
            } else {
              info.setCancelled(true);
            }
            mediaList.add(info);
          } else if (tempPath.endsWith("AB.MP4")) {
            String title = tempPath.replaceAll("/", "");
            title = title.replaceAll("VIDEO", "");
            title = AmbaSession.videoThumbDir + "/" + title;
            String filePath = tempPath.replaceAll("/", "");
            filePath = filePath.replaceAll("VIDEO", "");
            // The local file path always carries the AA name, even when built from an AB entry.
            filePath = AmbaSession.videoFileDir + "/" + filePath.replaceAll("AB.MP4", "AA.MP4");
            info.setPaused(true);
            info.setTitle(title);
            info.setFilePath(filePath);

            if (!new File(info.getTitle()).exists()) {
              info.setCancelled(false);
            } else {
              info.setCancelled(true);
            }

            videoList.add(info);
          } else if (tempPath.endsWith("AA.MP4")) {
            mediaCount++;
            String title = tempPath.replaceAll("/", "");
            title = title.replaceAll("VIDEO", "");
            title = AmbaSession.videoThumbDir + "/" + title;
            String filePath = tempPath.replaceAll("/", "");
            filePath = filePath.replaceAll("VIDEO", "");
            filePath = AmbaSession.videoFileDir + "/" + filePath.replaceAll("AB.MP4", "AA.MP4");
            info.setPaused(true);
            info.setTitle(title);
            info.setFilePath(filePath);
            // An AA entry stays unconverted unless an AB partner with a positive size is found
            // below.
            info.setConverted(false);

            if (!new File(info.getFilePath()).exists()) {
              info.setDeleted(false);
            } else {
              info.setDeleted(true);
            }

            mediaList.add(info);
          }

        }
        // The pairing runs only when the first shown entry is an MP4, which is the case for a
        // video listing.
        if (mediaList.size() > 0 && mediaList.get(0).getFileName().endsWith(".MP4")) {
          for (int i = 0; i < mediaList.size(); i++) {
            String name = mediaList.get(i).getThumbnailPath();
            for (int j = 0; j < videoList.size(); j++) {
              String selected = videoList.get(j).getThumbnailPath();
              if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(selected))) {
                // An AB path such as "C:/V/X_AB.MP4" becomes "C:/V/X_AA.MP4" and matches the AA
                // entry with that path; the AA entry then takes the AB entry's thumbnail flag and
                // size.
                if (selected.replaceAll("AB.MP4", "AA.MP4").equals(name)) {
                  mediaList.get(i).setCancelled(videoList.get(j).isCancelled());
                  if (videoList.get(j).getTotalSize() > 0) {
                    mediaList.get(i).setConverted(true);
                  }
                  mediaList.get(i).setTotalSize(videoList.get(j).getTotalSize());
                }
              }
            }
            // In this method video thumbnails are queued only for converted entries without a
            // local thumbnail, after pairing has set both flags.
            if (mediaList.get(i).isConverted() && (!mediaList.get(i).isCancelled())) {
              thumbQueue.add(mediaList.get(i));
            }
          }
        }

        gridAdapter.setSelectMode(selectMode);
        updateCountText(mediaCount);
        // Starts the thumbnail chain; each later request is sent from the reply to the one before.
        requestNextThumbnail();
      }
      // Reached for any rval; on a JSONException the stack trace is printed and the dialog is left
      // as it is.
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on a 1281 reply: it removes the head of checkedList from the grid and the count, then
   * sends the next 1281 request, so deletes go strictly one at a time.
   */
  private void handleDeleteResult() {
    if (checkedList.size() > 0) {
      AmbaDownloadInfo currentObj = checkedList.get(0);
      mediaCount--;
      updateCountText(mediaCount);
      int pos = mediaList.indexOf(currentObj);
      mediaList.remove(pos);
      gridAdapter.notifyDataSetChanged();
      checkedList.remove(0);
      if (checkedList.size() > 0) {
        // 依次进行删除操作
        ambaClient.sendParamRequest(handler, 1281, checkedList.get(0).getThumbnailPath().replaceAll("C:", "/tmp/SD0"), null);
      } else {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    }
  }

  /**
   * Runs on a 10002 reply: it ends the outstanding thumbnail request, records whether a usable
   * thumbnail file exists, and asks for the next one; with no thumbnails queued it moves the file
   * download queue on.
   */
  private void handleThumbResult() {
    thumbCommandSent = false;
    // A failed file download clears playPending, so a pending play cannot outlast it. A failed
    // thumbnail, answered before the file download started, leaves it.
    if (playPending && downloadFinished) playPending = false;
    if (thumbQueue.size() > 0) {
      AmbaDownloadInfo currentObj = thumbQueue.get(0);
      int pos = mediaList.indexOf(currentObj);
      if ((pos >= 0) && (mediaList.size() >= pos)) {
        File f = new File((mediaList.get(pos)).getTitle());
        // A file of 100 bytes or less counts as no thumbnail.
        if (f.exists() && f.length() > 100) {
          mediaList.get(pos).setCancelled(true);
        } else {
          mediaList.get(pos).setCancelled(false);
        }
        gridAdapter.notifyDataSetChanged();
        if (thumbQueue.size() > 0) {
          // The head is removed only after its flag is set, so the next request always goes to the
          // new head.
          thumbQueue.remove(0);
        }
        if (thumbQueue.size() > 0) {
          AmbaDownloadInfo srcPIm = thumbQueue.get(0);
          if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".MP4")) {
            if (srcPIm.isConverted()) {
              ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA", "AB"), "idr", srcPIm.getTitle());
            } else {
              ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), "idr", srcPIm.getTitle());
            }
            thumbCommandSent = true;
          } else if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".JPG")) {
            ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), "thumb", srcPIm.getTitle());
            thumbCommandSent = true;
          }
        } else {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }
      }
    } else if (selectedList.size() > 0 && downloadFinished) {
      AmbaDownloadInfo srcPIm = selectedList.get(0);
      for (int i = 0; i < checkedList.size(); i++) {
        if (checkedList.get(i).getFileName() == srcPIm.getFileName()) {
          double percent = checkedList.get(i).getTotalSize() + 100;
          checkedList.get(i).setPercent(percent);
          dialogAdapter.notifyDataSetChanged();
        }
      }
      selectedList.remove(0);
      if (selectedList.size() > 0) {
        AmbaDownloadInfo nextInfo = selectedList.get(0);
        if (nextInfo.getThumbnailPath() != null && nextInfo.getThumbnailPath().endsWith(".MP4")) {
          ambaClient.sendFileListRequest(handler, 1285, nextInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null, nextInfo.getFilePath(), 0, 0);
        } else if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".JPG")) {
          ambaClient.sendFileListRequest(handler, 1285, nextInfo.getThumbnailPath().replace("C:", "/tmp/SD0"), null, nextInfo.getFilePath(), 0, 0);
        }
      } else {
        // Closing the dialog runs onDismiss, which clears selectedList and rebuilds the thumbnail
        // queue.
        dialog.dismiss();
      }
    }
  }

  /**
   * Runs on a 10003 message whose obj is a Long progress value; a null obj is ignored, so the
   * received flag is not set.
   */
  private void handleDownloadProgress(Message msg) {
    if (msg.obj == null) return;
    long progress = (Long) msg.obj;
    downloadProgressReceived = true;
    if (selectedList.size() > 0) {
      AmbaDownloadInfo srcPIm = selectedList.get(0);
      for (int i = 0; i < checkedList.size(); i++) {
        if (checkedList.get(i).getFileName() == srcPIm.getFileName()) {
          // The value goes straight into the row's percent, which the dialog adapter renders.
          checkedList.get(i).setPercent(progress);
          dialogAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * Runs on a 10001 reply: it first finishes a pending thumbnail request; otherwise, after the
   * poller's signal, it finishes the current file and either opens the player or requests the next
   * file.
   */
  private void handleDownloadDone() {
    downloadProgressReceived = false;
    thumbCommandSent = false;
    if (thumbQueue.size() > 0) {
      // 下载缩略图
      AmbaDownloadInfo currentObj = thumbQueue.get(0);
      // The head is looked up by identity in mediaList; when it is absent, the method returns and
      // leaves the queue as it is.
      int pos = mediaList.indexOf(currentObj);
      if (pos == -1) return;
      // Marks the thumbnail as present, the same meaning the cancelled flag has in handleListing.
      mediaList.get(pos).setCancelled(true);
      gridAdapter.notifyDataSetChanged();
      thumbQueue.remove(0);
      if (thumbQueue.size() > 0) {
        // 下一张缩略图
        AmbaDownloadInfo srcPIm = thumbQueue.get(0);
        if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".MP4")) {

          if (srcPIm.isConverted()) {
            ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0").replace("AA", "AB"), "idr", srcPIm.getTitle());
          } else {
            ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), "idr", srcPIm.getTitle());
          }
          thumbCommandSent = true;
        } else if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".JPG")) {
          ambaClient.sendDownloadRequest(handler, 1025, srcPIm.getThumbnailPath().replace("C:", "/tmp/SD0"), "thumb", srcPIm.getTitle());
          thumbCommandSent = true;
        }

      } else {
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    } else if (selectedList.size() > 0 && downloadFinished) {
      // For a tap-to-play download, the dialog is closed, both queues are cleared and the player
      // is started on the downloaded file (AB for converted videos).
      if (playPending) {
        playPending = false;
        dialog.dismiss();
        AmbaDownloadInfo info = selectedList.get(0);
        selectedList.clear();
        checkedList.clear();
        Intent intent = new Intent(AmbaHistoryMediaActivity.this, VRPlayerOnePlanModeActivity.class);
        if (info.isConverted()) {
          intent.putExtra("download_video_play_path", info.getFilePath().replaceAll("AA.MP4", "AB.MP4"));
        } else {
          intent.putExtra("download_video_play_path", info.getFilePath());
        }
        startActivity(intent);
      } else {
        // 下载高清文件
        selectedList.remove(0);
        if (selectedList.size() > 0) {
          // 下一个
          AmbaDownloadInfo srcPIm = selectedList.get(0);
          if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".MP4")) {
            ambaClient.sendFileListRequest(handler, 1285, selectedList.get(0).getThumbnailPath().replace("C:", "/tmp/SD0"), null, selectedList.get(0).getFilePath(), 0, 0);
          } else if (srcPIm.getThumbnailPath() != null && srcPIm.getThumbnailPath().endsWith(".JPG")) {
            ambaClient.sendFileListRequest(handler, 1285, selectedList.get(0).getThumbnailPath().replace("C:", "/tmp/SD0"), null, selectedList.get(0).getFilePath(), 0, 0);
          }
        } else {
          dialog.dismiss();
        }
      }
    }
  }

  /**
   * Opens a progress dialog over checkedList and starts the poller; isPreview is passed to
   * ProgressListAdapter, with true used for tap-to-play and false for the download button.
   */
  private void showDownloadDialog(boolean isPreview) {
    // Emptying the queue stops the thumbnail chain, so later replies fall through to the file
    // download branches.
    if (thumbQueue != null) thumbQueue.clear();
    dialog = new ResizableDialog(this, R.style.transparentFrameWindowStyle);
    View view = LayoutInflater.from(this).inflate(R.layout.downloaddialog, null);
    dialog.setContentView(view);
    if (videoMode) {
      dialog.setDialogSize(0.7, 0.2);
    } else {
      // Video mode gets the height value 0.2 and photo mode 0.4, with the same width value of 0.7.
      dialog.setDialogSize(0.7, 0.4);
    }
    dialogTitle = view.findViewById(R.id.dialogTitle);
    dialogList = view.findViewById(R.id.dialogList);

    // Each row restarts at 0 so leftover percents from an earlier dialog are not shown.
    for (int i = 0; i < checkedList.size(); i++) {
      AmbaDownloadInfo downloadInfo = checkedList.get(i);
      downloadInfo.setPercent(0);
    }

    dialogAdapter = new ProgressListAdapter(this, checkedList, isPreview);
    dialogList.setAdapter(dialogAdapter);
    dialogTitle.setText(getResources().getString(R.string.Download) + "(" + checkedList.size() + ")");
    dialogButton = view.findViewById(R.id.dialogButton);
    // The button is hidden, so the dialog is closed only by code, when the queue is done or a play
    // starts.
    dialogButton.setVisibility(View.GONE);
    dialogButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        // The 1287 request is sent for the current file only when progress for it has been seen
        // since the last 10001.
        if (selectedList.size() > 0) {
          AmbaDownloadInfo pInfo = selectedList.get(0);
          if (downloadProgressReceived) {
            ambaClient.sendParamRequest(handler, 1287, pInfo.getThumbnailPath().replaceAll("C:", "/tmp/SD0"), null);
          }
        }
        selectedList.clear();
        // Rebuilding the queue restarts the thumbnail requests that showDownloadDialog stopped.
        buildThumbQueue();
      }
    });
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    // Consuming every key, back included, keeps the dialog from being closed by keys while a
    // transfer runs.
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        return true;
      }
    });
    // Both flags are reset before the thread starts, so the thread sees them in their start state.
    pollingActive = true;
    downloadFinished = false;

    // Checks every 200 ms whether the session is no longer downloading and no thumbnail request is
    // outstanding; on the first such check it sets downloadFinished, stops its loop and posts
    // refreshWhat once.
    new Thread() {
      public void run() {
        super.run();
        while (pollingActive) {
          try {
            System.out.println("###########################mAmbaGlobalApp.downloadTaskStart=" + ambaClient.downloading + " hasSendGetThumbCMD=" + thumbCommandSent);
            sleep(200);
            if ((!ambaClient.downloading) && (!thumbCommandSent)) {
              downloadFinished = true;
              pollingActive = false;
              // 发送通知已完成一次下载,可以继续下一个下载请求
              handler.sendEmptyMessage(refreshWhat);
              System.out.println("###########################d=" + pollingActive);
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }.start();

  }

  /**
   * The label follows photoMode, not videoMode; switchTab and the listing and delete handlers keep
   * the count current.
   */
  public void updateCountText(int count) {
    if (photoMode) {
      countText.setText(count + " " + getResources().getString(R.string.Photos));
    } else {
      countText.setText(count + " " + getResources().getString(R.string.Videos));
    }
  }

  /**
   * Called by the grid adapter for a tapped item: photos open the preview with the whole list and
   * position, and videos either play a local copy or start a one-file download that plays when
   * done.
   */
  @Override
  public void onAction(ArrayList<AmbaDownloadInfo> allMedia, AmbaDownloadInfo currentMedia, int position) {
    if (currentMedia.getFileName().toUpperCase().endsWith(".JPG")) {

      Intent intent = new Intent(this, AmbaPreviewImageActivity.class);
      intent.putParcelableArrayListExtra("datas", allMedia);
      intent.putExtra("pos", position);
      startActivity(intent);
    } else if (currentMedia.getFileName().toUpperCase().endsWith(".MP4")) {
      File file = null;
      // A converted video is looked for under its AB name, the name the download saves it under.
      if (currentMedia.isConverted()) {
        file = new File(currentMedia.getFilePath().replaceAll("AA.MP4", "AB.MP4"));
      } else {
        file = new File(currentMedia.getFilePath());
      }
      if (file.exists()) {
        Intent intent = new Intent(AmbaHistoryMediaActivity.this, VRPlayerOnePlanModeActivity.class);
        if (currentMedia.isConverted()) {
          intent.putExtra("download_video_play_path", currentMedia.getFilePath().replaceAll("AA.MP4", "AB.MP4"));
        } else {
          intent.putExtra("download_video_play_path", currentMedia.getFilePath());
        }
        startActivity(intent);
      } else {
        //下载视频
        selectedList.clear();
        checkedList.clear();
        if (mediaList != null && mediaList.size() > 0) {
          for (int i = 0; i < mediaList.size(); i++) {
            mediaList.get(i).setHidden(false);
          }
          gridAdapter.setSelectMode(false);
        }
        if (currentMedia.isConverted()) {
          // Renames the entry to its AB name before it is queued.
          currentMedia.setFileName(currentMedia.getFileName().replace("AA.MP4", "AB.MP4"));
        }
        selectedList.add(currentMedia);
        checkedList.add(currentMedia);
        // Must be set before the dialog opens, so that refreshWhat and handleDownloadDone take the
        // play paths.
        playPending = true;
        showDownloadDialog(true);


      }
    }
  }

  /**
   * Routes toolbar taps; downloads and deletes act on checkedList and report when it is empty.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.backButton:
        handleBack();
        break;
      case R.id.deleteButton:
        if (checkedList.size() > 0) {
          // 删除文件
          selectedList.clear();
          AmbaDownloadInfo currentObj = checkedList.get(0);
          ambaClient.sendParamRequest(handler, 1281, currentObj.getThumbnailPath().replaceAll("C:", "/tmp/SD0"), null);
          if (!progressDialog.isShowing()) {
            progressDialog.show();
          }

        } else {
          Toast.makeText(getApplicationContext(), R.string.toast_select_file, Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.downloadButton:
        if (checkedList.size() > 0) {
          //下载文件
          selectedList.clear();
          selectedList.addAll(checkedList);
          // Only the first selected file's path decides the type and the size check.
          String downloadPath = selectedList.get(0).getThumbnailPath();
          if (downloadPath.endsWith(".MP4")) {
            // 视频
            //300MB
            if (selectedList.get(0).getDownloadedSize() > 300 * 1024 * 1024) {
              Toast.makeText(this, R.string.toast_video_too_long, Toast.LENGTH_LONG).show();
            } else {
              showDownloadDialog(false);
            }
          } else {
            // 图片
            showDownloadDialog(false);
          }
        } else {
          Toast.makeText(getApplicationContext(), R.string.toast_select_file, Toast.LENGTH_SHORT).show();
        }
        break;

      case R.id.photoTabButton:
        photoMode = true;
        switchTab(v.getId());
        break;
      case R.id.videoTabButton:
        photoMode = false;
        switchTab(v.getId());
        break;

      case R.id.selectAllButton:
        // Toggling selects all or clears all; the button image shows the next action.
        selectMode = !selectMode;
        checkedList.clear();
        selectedList.clear();
        if (mediaList != null && mediaList.size() > 0) {
          for (int i = 0; i < mediaList.size(); i++) {
            mediaList.get(i).setHidden(selectMode);
            if (selectMode) {
              // Finished entries, which onItemClick treats as folders, are never checked.
              if (!mediaList.get(i).isFinished()) {
                checkedList.add(mediaList.get(i));
              }
            }
          }
          // Several videos at once cannot be downloaded, so the button is disabled in that case.
          if (checkedList.size() > 1 && videoMode) {
            downloadButton.setEnabled(false);
          } else {
            downloadButton.setEnabled(true);
          }

          gridAdapter.setSelectMode(selectMode);
        }
        if (selectMode) {
          selectAllButton.setImageResource(R.drawable.unselect_all);
        } else {
          selectAllButton.setImageResource(R.drawable.select_all);
        }
        break;
    }
  }

  /**
   * Sets up a full-screen window that keeps the screen on, builds the views, requests the photo
   * listing and registers the disconnect receiver.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_amba_history_media);
    initViews();
    ambaClient = AmbaSession.getInstance();
    // The first listing is "photo", matching photoMode's starting value of true.
    ambaClient.sendParamRequest(handler, 1282, "photo", null);

    // 注册广播接收机
    ambaClient.setContext(this);
    disconnectReceiver = new AmbaDisConnectReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("disconnect_broadcast_action");
    // From API 26 on, a receiver flag is passed when registering. RECEIVER_NOT_EXPORTED keeps
    // broadcasts from other apps out.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      registerReceiver(disconnectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(disconnectReceiver, filter);
    }
  }

  /**
   * Unregisters the receiver registered in onCreate, so each create is paired with one removal.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(disconnectReceiver);
  }

  /**
   * A finished entry is entered as a folder; any other entry toggles its checked state, and the
   * hidden flag mirrors membership in checkedList.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    AmbaDownloadInfo info = mediaList.get(position);
    if (info.isFinished()) {
      // 进入该文件夹
      pathStack.add(info.getFileName());
      // The name is appended without a separator, and handleBack removes it by the same name.
      currentPath += info.getFileName();
      ambaClient.sendParamRequest(handler, 1282, currentPath, null);
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    } else {
      if (info.isHidden()) {
        info.setHidden(false);
        checkedList.remove(info);
      } else {
        checkedList.add(info);
        info.setHidden(true);
        selectMode = true;
      }
      gridAdapter.notifyDataSetChanged();
      // The same rule as select-all: more than one video checked disables downloading.
      if (checkedList.size() > 1 && videoMode) {
        downloadButton.setEnabled(false);
      } else {
        downloadButton.setEnabled(true);
      }
    }
  }

  /**
   * Starts select mode with only the pressed item checked; it does nothing while select mode is
   * already on.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
    if (!selectMode) {
      selectMode = !selectMode;
      checkedList.clear();
      selectedList.clear();
      if (mediaList != null && mediaList.size() > 0) {
        mediaList.get(position).setHidden(selectMode);
        checkedList.add(mediaList.get(position));
        gridAdapter.setSelectMode(selectMode);
      }
      if (selectMode) {
        selectAllButton.setImageResource(R.drawable.select_all);
      } else {
        selectAllButton.setImageResource(R.drawable.unselect_all);
      }
    }
    // Returning false leaves the long press unconsumed.
    return false;
  }


  /**
   * Back runs handleBack while the toolbar is visible; any other key returns true and is consumed
   * here.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (toolbarLayout.getVisibility() == View.VISIBLE) {
        handleBack();
      } else {
        return super.onKeyDown(keyCode, event);
      }
    }
    return true;
  }

  /**
   * The progress dialog is dismissed so it does not stay up while the activity is paused.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Clears the grid and queues, restyles both tabs and requests the listing for the chosen tab;
   * the reply rebuilds the grid in handleListing.
   */
  public void switchTab(int viewId) {
    thumbQueue.clear();
    checkedList.clear();
    mediaList.clear();
    gridAdapter.notifyDataSetChanged();
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }

    switch (viewId) {
      case R.id.photoTabButton:
        photoTabButton.setBackground(getResources().getDrawable(R.drawable.leftbackground_btn));
        photoTabButton.setImageDrawable(getResources().getDrawable(R.drawable.photo_press));
        videoTabButton.setBackground(getResources().getDrawable(R.drawable.rightbackground));
        videoTabButton.setImageDrawable(getResources().getDrawable(R.drawable.video_no));
        ambaClient.sendParamRequest(handler, 1282, "photo", null);
        videoMode = false;
        // Leaving video mode always re-enables downloading, since multi-select applies only to
        // videos.
        downloadButton.setEnabled(true);
        break;
      case R.id.videoTabButton:
        videoTabButton.setBackground(getResources().getDrawable(R.drawable.rightbackground_btn));
        videoTabButton.setImageDrawable(getResources().getDrawable(R.drawable.video_press));
        photoTabButton.setBackground(getResources().getDrawable(R.drawable.leftbackground));
        photoTabButton.setImageDrawable(getResources().getDrawable(R.drawable.photo_no));
        ambaClient.sendParamRequest(handler, 1282, "video", null);
        if (!progressDialog.isShowing()) {
          progressDialog.show();
        }
        videoMode = true;
        break;

    }
    updateCountText(0);
  }


  /**
   * Returns the reply's rval, or -1 when the key is absent or not readable as an int.
   */
  public int getRval(JSONObject rootObj) {
    if (rootObj.has("rval")) {
      try {
        int rval = rootObj.getInt("rval");
        return rval;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return -1;
  }
}
