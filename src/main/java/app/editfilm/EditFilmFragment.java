/*
 * Lets the user pick a video, mark a start and end time on a timeline bar, preview that range and
 * save it as a new file. loadVideo reads the duration and picture size, prepares the player and
 * resets the handles to the two ends. onTouch turns handle and middle-strip drags into startTime
 * and endTime in milliseconds, seeks the player and moves the labels and the highlighted strip. A
 * long press on a handle switches to a fine mode in which the bar spans only 2000 ms. Confirming
 * runs the convertor on its own thread, and one Handler carries the progress ticks, the long-press
 * check and UI updates posted from callbacks. bindViews (via onCreateView) must run before
 * setVideoPath, and the views must already be measured when loadVideo runs.
 */
package app.editfilm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.camera.AmbaSession;
import app.flow.LogUtils;
import app.media.MediaInfo;

import cn.sytalia.ezmediautils.EZMovieConvertor;
import cn.sytalia.ezmediautils.EZVideoThumbnailGenrator;
import cn.sytalia.mediacodec.EZMoviePlayer;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.ChooseVideoForEditActivity;
import com.dravivia.icam.sportdv.app.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class EditFilmFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
    private final String logTag = "EditFilmFragment_log";
    /**
     * Message codes for the handler: a progress tick while playing, and the delayed check that
     * turns a held handle into a fine-mode drag.
     */
    private final int msgUpdateProgress = 1;
    private final int msgLongPress = 2;
    /**
     * Filled from the "param1" and "param2" arguments in onCreate.
     */
    private String paramOne;
    private String paramTwo;
    /**
     * Set from the timeline width in initLayout; pixel-to-time conversions divide by barWidth
     * minus the end handle's width.
     */
    private int barWidth;// bar长度
    /**
     * Overwritten in loadVideo with the whole number of seconds in the loaded video.
     */
    private long durationSeconds = 20l;//初始化的视频时长
    /**
     * Parsed from the file's metadata in loadVideo. Every conversion between time and pixels
     * divides by it, so a video must be loaded before any drag is handled.
     */
    private long durationMs;// 视频时长 ms
    /**
     * One-decimal text of the duration in seconds. Each drag compares it with the formatted
     * endTime to decide whether the full video is still selected.
     */
    private String durationText;// 视频时长 s 字符串
    private ImageView thumbnailView;// 缩略图背景
    private EZMoviePlayer moviePlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private Marker marker;
    private ImageButton startHandle;
    private ImageButton endHandle;
    private TextView rangeLabel; // 剪切时间段显示文本
    private TextView tipText; // 表示显示区域的提示性文本
    /**
     * Vertical bounds of the progress background, captured in initLayout and reused each time the
     * progress label is laid out on a tick.
     */
    private int progressTop, progressBottom;
    /**
     * Set in loadVideo to 2000 / durationMs; a 20000 ms video gives 0.1.
     */
    double tickRatio = 1.0;// 一次滑动代表2秒时间在bar上占的比例
    /**
     * Pixel length of 2000 ms on the bar, set in loadVideo. Coarse handle drags use it as the
     * minimum gap between the handles.
     */
    int tickWidth;// 一次滑动2秒时间占的长度，用于判断是否大于这个长度
    /**
     * minBound and maxBound are the lowest and highest left positions a handle may take.
     * initLayout sets them to 0 and to barWidth minus the end handle's width.
     */
    float minBound;// 最小边界
    float maxBound;// 最大边界
    /**
     * Pixels the progress label advances on each 100 ms tick, computed in the player's onStart
     * callback.
     */
    private double pixelsPerTick;// 单位时间（0.1s）需要移动的像素
    private String videoPath;
    int handleWidth = 0;
    private TextView progressLabel;
    private TextView startTimeLabel;
    private TextView endTimeLabel;
    /**
     * Created in initLayout and applied to progressBackground by updateRange. Its margins are
     * reassigned on each update rather than added to.
     */
    RelativeLayout.LayoutParams containerParams;
    /**
     * The label and handle params are built once in initLayout from measured sizes. onTouch then
     * adds to their margins and reapplies them, so the same instances must be kept between moves
     * for the offsets to add up.
     */
    private RelativeLayout.LayoutParams rangeLabelParams;
    private RelativeLayout.LayoutParams startHandleParams;
    private RelativeLayout.LayoutParams endHandleParams;
    private RelativeLayout.LayoutParams tipParams;
    private ImageButton playButton;
    private RelativeLayout timelineLayout;
    private RelativeLayout rangeContainer;
    private View rootView;
    /**
     * Shown while a conversion runs and dismissed in the convertor's completion post.
     */
    AlertDialog processingDialog;
    private ImageButton backButton;
    /**
     * startTime and endTime are the selected range in milliseconds; loadVideo resets them to 0 and
     * durationMs. They are passed to the player and the convertor as whole seconds through long
     * division, so 6900 ms becomes 6.
     */
    private long startTime;
    private long endTime;
    private ImageButton confirmButton;
    private ImageButton chooseVideoButton;
    private RelativeLayout playerLayout;
    private RelativeLayout previewLayout;
    private ProgressDialog progressDialog;
    private int containerWidth;
    /**
     * Raw screen X of the last applied move for each draggable view. Each move measures from it,
     * so it is updated only when a move is accepted; lastRawX is also read by the long-press
     * check.
     */
    float lastRawXStart, lastRawXEnd, lastRawX, lastRawXRange;
    float startHandleX, endHandleX;
    /**
     * Time under the handle in fine mode. On release in start fine mode it is copied into
     * startTime.
     */
    private long currentTime;
    EZMovieConvertor movieConvertor;
    private int labelTop, labelBottom;
    /**
     * Each new thumbnail task cancels the one stored here before starting.
     */
    private EZThumbnailTask thumbTask;
    /**
     * rangeMinTime and rangeMaxTime bound the 2000 ms window that the full bar stands for during a
     * fine-mode drag.
     */
    private float rangeMinTime;
    private float rangeMaxTime;
    /**
     * Thumbnail strip for the whole video. Only a task covering 0 to durationMs stores into it,
     * and it is put back on the thumbnail view when a fine-mode drag ends.
     */
    private Bitmap stitchedBitmap;

    /**
     * Count of 100 ms ticks since playback of the range began. It is reset to 0 on stop, on
     * completion and on each handle press.
     */
    private int progressTicks = 0;
    /**
     * The Handler is created along with the fragment and handles the two message codes. Runnables
     * from player and convertor callbacks are also posted to it, so their UI changes run on its
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgUpdateProgress:
                    progressLabel.setVisibility(View.VISIBLE);
                    // The label's left edge is ticks * pixelsPerTick from the background's left.
                    // For example, tick 10 with 5.0 px per tick and a background left of 30 gives
                    // 80.
                    progressTicks++;
                    System.out.println("updateTimes=" + progressTicks + "___" + System.currentTimeMillis());
                    progressLabel.layout((int) (progressTicks * pixelsPerTick + progressBackground.getLeft()), progressTop,
                            (int) (progressTicks * pixelsPerTick + progressBackground.getLeft()) + progressLabel.getWidth(), progressBottom);
                    // Re-posting the runnable, which sends the next message, keeps the tick loop
                    // going until removeCallbacks or removeMessages cancels it.
                    handler.postDelayed(progressRunnable, 100);
                    break;

                case msgLongPress:
                    // A long press only becomes a drag if the finger has not moved since
                    // ACTION_DOWN (downRawX still equals lastRawX, set on every DOWN and MOVE) and
                    // the selected range is longer than 4000 ms. State 0 (start handle pressed)
                    // becomes 1 (dragging the start handle in fine mode).
                    if (dragState == 0 && downRawX == lastRawX && endTime - startTime > 2000 * 2) {
                        // A 50 ms vibration signals that fine mode has started.
                        vibrator.vibrate(50);
                        dragState = 1;
                        // Only the handle being dragged stays visible during fine mode.
                        endHandle.setVisibility(View.INVISIBLE);
                        tipText.setVisibility(View.INVISIBLE);

                        // In fine mode the whole bar width stands for a 2000 ms window, placed so
                        // that the handle where it stands is at the current start. A full bar then
                        // moves the start by at most 2 s, so it can be placed more precisely than
                        // on the full-duration scale.
                        rangeMinTime = startTime - startHandleParams.leftMargin * 2000f / timelineLayout.getWidth();
                        rangeMaxTime = rangeMinTime + 2000;
                        currentTime = startTime;

                        // This maps the handle's left margin onto the 2000 ms window. For example,
                        // with a 1000 px bar, a margin of 250 and startTime 6000, the window
                        // starts at 5500 and the label shows 250/1000 * 2000 + 5500 = 6000 ms.
                        float labelTime = startHandleParams.leftMargin * 1.0f / timelineLayout.getWidth() * (rangeMaxTime - rangeMinTime)
                                + rangeMinTime;
                        rangeLabel.setText(timeFormat.format(labelTime / 1000) + getString(R.string.cutting_range_sec));

                        // The strip is regenerated for the current range. The task stores into
                        // stitchedBitmap only when that range is the whole video, so the
                        // full-length strip kept for release is otherwise left as it was.
                        if (thumbTask != null) {
                            thumbTask.cancel(true);
                        }
                        thumbTask = new EZThumbnailTask();
                        thumbTask.execute(videoPath, startTime + 0f, endTime + 0f);

                    } else if (dragState == 2 && downRawX == lastRawX && endTime - startTime > 2000 * 2) {
                        // State 2 (end handle pressed) becomes 3 (dragging the end handle in fine
                        // mode).
                        dragState = 3;
                        vibrator.vibrate(50);
                        startHandle.setVisibility(View.INVISIBLE);
                        tipText.setVisibility(View.INVISIBLE);
                        // For the end handle the 2000 ms window is placed the same way, so that the
                        // handle's right edge where it stands is at the current end time.
                        rangeMinTime = endTime - 2000f * (timelineLayout.getWidth() - endHandleParams.rightMargin + endHandle.getWidth())
                                / timelineLayout.getWidth();
                        rangeMaxTime = rangeMinTime + 2000;
                        // Centres the label over the end handle. With a 1000 px bar, rightMargin
                        // 100, label width 80 and handle width 40, the label gets rightMargin 100
                        // - 40 + 20 = 80 and leftMargin 1000 - 80 - 80 = 840.
                        rangeLabelParams.rightMargin = endHandleParams.rightMargin - handleWidth / 2 + endHandle.getWidth() / 2;
                        rangeLabelParams.leftMargin = timelineLayout.getWidth() - (endHandleParams.rightMargin - handleWidth
                                / 2 + endHandle.getWidth() / 2) - handleWidth;
                        rangeLabel.setLayoutParams(rangeLabelParams);

                        // The handle's right edge is mapped onto the window. With a 1000 px bar,
                        // rightMargin 100 and a 40 px handle, the fraction is 940/1000, and
                        // rangeMinTime was set to endTime - 1880, so currentTime comes out equal
                        // to endTime at the press.
                        currentTime = (long) (1.0f * (timelineLayout.getWidth() - endHandleParams.rightMargin + endHandle.getWidth())
                                / timelineLayout.getWidth() * (rangeMaxTime - rangeMinTime) + rangeMinTime);

                        String text = timeFormat.format(currentTime / 1000f) + getString(R.string.cutting_range_sec);
                        rangeLabel.setText(text);
                        if (thumbTask != null) {
                            thumbTask.cancel(true);
                        }
                        thumbTask = new EZThumbnailTask();
                        thumbTask.execute(videoPath, startTime + 0f, endTime + 0f);

                    }
                    break;
            }
        }
    };
    /**
     * Turns a delayed post into a msgUpdateProgress message, so the tick loop can be stopped with
     * either removeCallbacks or removeMessages.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(msgUpdateProgress);
        }
    };
    /**
     * Strip under the selected range. updateRange resizes it, and its left edge is the origin of
     * the progress label.
     */
    private RelativeLayout progressBackground;
    //-1 无操作 0 按下开始点 1 长按后拖动开始点 2 按下结束点 3 长按后拖动结束点
    int dragState = -1;
    //编辑的状态 0，未编辑 1，编辑中 2，编辑完成
    int editState = 0;
    Vibrator vibrator;// 震动
    /**
     * The pattern keeps at most one decimal and drops a trailing zero: 6000 ms gives "6", and 6.25
     * s gives "6.2" under the default half-even rounding.
     */
    DecimalFormat timeFormat = new DecimalFormat("#.#");//时间的格式化

    /**
     * Handle edges captured on press, updated while moving, and checked against minBound and
     * maxBound.
     */
    float startHandlePos, endHandlePos, startHandleRight, endHandleRight;

    /**
     * Raw X of the last press on a handle. The long-press check compares it with lastRawX to tell
     * whether the finger has moved.
     */
    float downRawX;
    //按下相对于按钮的X
    int downX;

    /**
     * Last texts set on the start and end labels, so updateRange calls setText only when the text
     * changes.
     */
    String startTimeText = "", endTimeText = "";

    /**
     * Reads measured sizes, so it only gives useful values after layout; loadVideo calls it. The
     * fresh params put the start handle at the left, the end handle at the right and the tip text
     * between them.
     */
    private void initLayout() {
        containerParams = new RelativeLayout.LayoutParams(rangeContainer.getWidth(), rangeContainer.getHeight());
        // The measured size passed to the constructor is replaced so the strip fills its parent
        // until updateRange sets margins.
        containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        rangeLabelParams = new RelativeLayout.LayoutParams(rangeLabel.getWidth(), rangeLabel.getHeight());
        startHandleParams = new RelativeLayout.LayoutParams(startHandle.getWidth(), startHandle.getHeight());
        startHandleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        endHandleParams = new RelativeLayout.LayoutParams(endHandle.getWidth(), endHandle.getHeight());
        endHandleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        tipParams = new RelativeLayout.LayoutParams(tipText.getWidth(), tipText.getHeight());
        tipParams.addRule(RelativeLayout.LEFT_OF, R.id.range_end_handle);
        tipParams.addRule(RelativeLayout.RIGHT_OF, R.id.range_start_handle);

        // handleWidth holds the range label's width, used to centre the label over a handle or
        // over the middle of the range.
        handleWidth = rangeLabel.getWidth();

        startHandleX = minBound;
        endHandleX = maxBound;

        barWidth = timelineLayout.getWidth();

        minBound = 0;
        // With a 1000 px bar and a 40 px end handle, maxBound is 960.
        maxBound = barWidth - endHandle.getWidth();

        startHandleX = 0;
        endHandleX = barWidth - endHandle.getWidth();

        labelBottom = rangeLabel.getBottom();
        labelTop = rangeLabel.getTop();

        containerWidth = rangeContainer.getWidth();

        progressTop = progressBackground.getTop();
        progressBottom = progressBackground.getBottom();

        confirmButton.setImageResource(R.drawable.cut);
        // endTimeLabel needs durationMs, which loadVideo sets before calling initLayout.
        startTimeLabel.setText("0" + getString(R.string.cutting_range_sec));
        endTimeLabel.setText(timeFormat.format(durationMs / 1000f) + getString(R.string.cutting_range_sec));
    }

    /**
     * Runs once per inflated root, from onCreateView. Besides finding views and wiring click and
     * touch listeners, it creates the single player and registers its listener and the surface
     * callback.
     */
    private void bindViews(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.id_left2_btn);
        backButton.setOnClickListener(this);
        thumbnailView = (ImageView) rootView.findViewById(R.id.range_thumbnail);
        rangeLabel = (TextView) rootView.findViewById(R.id.range_label);
        startHandle = (ImageButton) rootView.findViewById(R.id.range_start_handle);
        endHandle = (ImageButton) rootView.findViewById(R.id.range_end_handle);
        tipText = (TextView) rootView.findViewById(R.id.cutting_range_tip_text);
        tipText.setOnTouchListener(this);
        startHandle.setOnTouchListener(this);
        endHandle.setOnTouchListener(this);
        timelineLayout = (RelativeLayout) rootView.findViewById(R.id.timeline_layout);
        confirmButton = (ImageButton) rootView.findViewById(R.id.id_right2_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.blt_connecting));
        progressDialog.setCancelable(false);

        surfaceView = (SurfaceView) rootView.findViewById(R.id.app_video_view);
        surfaceView.setOnClickListener(this);
        chooseVideoButton = (ImageButton) rootView.findViewById(R.id.imgBtnChooseVideo);
        chooseVideoButton.setVisibility(View.VISIBLE);
        chooseVideoButton.setOnClickListener(this);
        playerLayout = (RelativeLayout) rootView.findViewById(R.id.frameLayout_playerWindow);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.rlyt_persistenceLayer);

        rangeContainer = (RelativeLayout) rootView.findViewById(R.id.range_bar_container);
        progressBackground = (RelativeLayout) rootView.findViewById(R.id.ezcut_progress_bg);
        startTimeLabel = ((TextView) rootView.findViewById(R.id.start_time_textview));
        endTimeLabel = ((TextView) rootView.findViewById(R.id.end_time_textview));
        progressLabel = (TextView) rootView.findViewById(R.id.progress_textview);
        // One player serves the fragment's lifetime; setVideoPath shuts it down and loads the next
        // file into the same instance.
        moviePlayer = new EZMoviePlayer();
        surfaceHolder = surfaceView.getHolder();

        playButton = (ImageButton) rootView.findViewById(R.id.imgPlayPauseBtn);
        playButton.setOnClickListener(this);
        // UI changes in these callbacks go through handler.post or stopProgress, so they run on
        // the handler's thread whichever thread the player calls from.
        moviePlayer.setListener(new EZMoviePlayer.Listener() {
            @Override
            public void onStart() {
                // The division uses whole numbers before widening to double. A 600 px background,
                // a 40 px label and a 10000 ms range give (600 - 20) / 100 = 5.
                pixelsPerTick = ((progressBackground.getWidth() - progressLabel.getWidth() / 2) / ((endTime - startTime) / 100));
                Log.i(logTag, "onStart moveDis=" + pixelsPerTick + "__(mChooseProBg.getWidth()=" + progressBackground.getWidth()
                        + "__mPro.getWidth()=" + progressLabel.getWidth() + "__endTime=" + endTime + "__startTime=" + startTime);
                // Starts the tick loop 100 ms after playback starts.
                handler.postDelayed(progressRunnable, 100);
                handler.post(new Runnable() {
                    public void run() {
                        playButton.setImageResource(R.drawable.timeline_stop_btn);
                        playButton.setEnabled(true);
                        // The play button is hidden while playing; tapping the video view pauses.
                        playButton.setVisibility(View.INVISIBLE);
                    }
                });

            }

            @Override
            public void onStop() {
                stopProgress();
                Log.i(logTag, "onStop ");
            }

            @Override
            public void onPlaying(float pos) {
                LogUtils.logError("onPlaying.position=" + pos);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressLabel.getVisibility() != View.VISIBLE) {
                            progressLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // A position of 1 is handled as the end of the range and ends the tick loop.
                if (pos == 1) {
                    stopProgress();
                }
            }

            public void onPerpare() {
                Log.i(logTag, "on perpare ");
            }

            public void onError(int errno, String info) {
                Log.i(logTag, "errno (" + errno + ") " + info);
            }

            @Override
            public void onComplete() {
                Log.i(logTag, "onComplete ");
                // Resets only the tick counter; stopping the loop is left to onStop or onPlaying.
                progressTicks = 0;
            }

            @Override
            public void onCheckoutInfo(int width, int height, float duration) {
                Log.i(logTag, "width:" + width + " height:" + height + " duration:" + duration);
            }
        });
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i(logTag, "surfaceCreated");
                // The surface is handed to the player once it exists.
                surface = holder.getSurface();
                moviePlayer.setSurface(surface);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v(logTag, "surfaceDestroyed");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i(logTag, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }
        });
    }

    /**
     * Maps the two times to pixel margins of progressBackground. With containerWidth 1000 and
     * durationMs 20000, a range of 5000 to 15000 gives left 250, right 750, rightMargin 250 and
     * width 500.
     */
    private void updateRange(float timeStart, float timeEnd) {

        int left = (int) (containerWidth * timeStart / durationMs);
        int right = (int) (containerWidth * timeEnd / durationMs);
        containerParams.leftMargin = left;
        containerParams.rightMargin = rangeContainer.getWidth() - right;
        containerParams.width = right - left;
        progressBackground.setLayoutParams(containerParams);

        // Labels are updated only when their formatted text changes.
        String startText = timeFormat.format(timeStart / 1000.0) + getString(R.string.cutting_range_sec);
        if (!startTimeText.equals(startText)) {
            startTimeText = startText;
            startTimeLabel.setText(startText);
        }
        String endText = timeFormat.format(timeEnd / 1000.0) + getString(R.string.cutting_range_sec);
        if (!endTimeText.equals(endText)) {
            endTimeText = endText;
            endTimeLabel.setText(endText);
        }
    }

    /**
     * Centres the range label over the middle of the range. From 5000 to 15000 in a 20000 ms video
     * on a 1000 px bar, the midpoint is at 500 px, so an 80 px label gets leftMargin 460.
     */
    private void moveRangeLabel(float handleFrom, float handleTo) {

        int margin = (int) (((handleTo - handleFrom) / 2.0f + handleFrom) / durationMs * timelineLayout.getWidth());
        rangeLabelParams.leftMargin = margin - handleWidth / 2;
        rangeLabel.setLayoutParams(rangeLabelParams);
    }

    /**
     * Posted so it can be called from a player callback. It resets the tick count, cancels the
     * tick loop, brings back the play button and hides the progress label.
     */
    private void stopProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressTicks = 0;
                handler.removeMessages(msgUpdateProgress);
                handler.removeCallbacks(progressRunnable);
                playButton.setImageResource(R.drawable.video_start_btn);
                playButton.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.INVISIBLE);
                playButton.setEnabled(true);
            }
        });
    }

    /**
     * Order matters: durationMs must be set before initLayout, and the layout params must exist
     * before the handles are reset and the tick sizes computed.
     */
    private void loadVideo() {
        if (timelineLayout.getVisibility() == View.GONE) {
            timelineLayout.setVisibility(View.VISIBLE);
        }

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(videoPath);
        // The metadata duration is a string of milliseconds; Long.valueOf throws if it is null or
        // not a number.
        durationMs = Long.valueOf(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        durationText = timeFormat.format(durationMs / 1000.0);
        try {
            // release is wrapped because it is declared to throw IOException.
            metadataRetriever.release();
        } catch (IOException e) {
        }
        initLayout();

        float surViewWidth = playerLayout.getWidth();
        playerLayout.getHeight();
        editState = 0;
        float videoWidth = 0l;
        float videoHeight = 0l;

        // Takes width and height from the first track whose MIME type contains "video/". If no
        // such track exists or the source cannot be opened, both stay 0 and the surface height
        // becomes 0.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int trackCount = extractor.getTrackCount();

            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);

                String mime = format.getString(MediaFormat.KEY_MIME);
                // The frame rate is read only as a probe; its value is discarded and a missing key
                // is just logged.
                try {
                    format.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mime.contains("video/")) {
                    videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    break;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Scales the video height to the player's width, keeping the aspect ratio. A 1080 px wide
        // player and a 1920x1080 video give 607.
        float videoHeightScale = videoWidth != 0l ? (surViewWidth / videoWidth * videoHeight) : 0l;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceView.getLayoutParams());
        layoutParams.height = (int) videoHeightScale;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);

        // The movie is set and then prepared on the same player instance.
        moviePlayer.setMovie(videoPath);
        moviePlayer.perpare();

        playButton.setImageResource(R.drawable.video_start_btn);
        playButton.setVisibility(View.VISIBLE);
        startTime = 0;
        endTime = durationMs;
        // Uses long division, so 20750 ms becomes 20 and the formatted text "20" parses back.
        durationSeconds = Long.parseLong(timeFormat.format(durationMs / 1000));
        startHandle.setLayoutParams(startHandleParams);
        endHandle.setLayoutParams(endHandleParams);
        // Centres the range label on the bar.
        rangeLabel.layout(barWidth / 2 - rangeLabel.getWidth() / 2, labelTop, barWidth / 2 + rangeLabel.getWidth() / 2, labelBottom);
        tipText.setLayoutParams(tipParams);
        progressBackground.setLayoutParams(containerParams);
        rangeLabel.setText(timeFormat.format(durationMs / 1000f) + getString(R.string.cutting_range_sec));

        // For a 20000 ms video on a 1000 px bar, tickRatio is 0.1 and tickWidth is 100 px.
        tickRatio = 2000.0 / durationMs;
        tickWidth = (int) (2000.0 * barWidth / durationMs);
        timelineLayout.setVisibility(View.VISIBLE);
        moviePlayer.seekTo(1.0f);
        moviePlayer.seekTo(-1.0f);
        if (null != thumbTask) {
            thumbTask.cancel(true);
        }
        thumbTask = new EZThumbnailTask();
        // Covers the whole video, so this task also stores its strip in stitchedBitmap.
        thumbTask.execute(videoPath, 0f, (durationMs * 1.0f));
    }

    /**
     * Public entry point for a new file. It expects bindViews to have run, stops playback if it is
     * playing or paused, and shuts the player down before loadVideo reloads it.
     */
    public void setVideoPath(String path) {
        previewLayout.setVisibility(View.GONE);
        playerLayout.setVisibility(View.VISIBLE);
        if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing
                || moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Paused) {
            moviePlayer.stop();
        }
        moviePlayer.shutdown();
        videoPath = path;
        playButton.setEnabled(true);
        loadVideo();
    }

    /**
     * Writes the selected range to a new file named by the current milliseconds with a .mov ending
     * in AmbaSession.filmDir. The conversion runs on a new thread; the completion callback deletes
     * the output on a non-zero state and posts the UI update to the handler 100 ms later.
     */
    public void startConvert() {
        movieConvertor = new EZMovieConvertor();
        movieConvertor.setInputFile(videoPath);
        final String outputMovieName = System.currentTimeMillis() + ".mov";
        final String outputDir = AmbaSession.filmDir + "/";
        movieConvertor.setOutputFile(outputDir + outputMovieName);
        // The range is passed as whole seconds; 6900 ms becomes 6.
        movieConvertor.setTimeRange(startTime / 1000, endTime / 1000);
        new Thread() {
            @Override
            public void run() {
                super.run();
                movieConvertor.start(new EZMovieConvertor.Listener() {
                    @Override
                    public void onProcess(float percent) {
                        LogUtils.logWithTag(logTag, "保存进度:" + percent);
                    }

                    @Override
                    public void onComplete(final int state, String info) {
                        // Assigned on the convertor's callback thread, not the handler's.
                        editState = 2;
                        // A state of 0 counts as success; any other value removes whatever output
                        // file exists.
                        if (state != 0) {
                            File recurrence = new File(outputDir + outputMovieName);
                            if (recurrence.exists()) {
                                recurrence.delete();
                            }
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                confirmButton.setImageResource(R.drawable.cut);
                                if (processingDialog != null && processingDialog.isShowing()) {
                                    processingDialog.dismiss();
                                }
                                if (state == 0) {
                                    new MediaInfo().setmFilePath(outputDir + outputMovieName);
                                    Toast.makeText(EditFilmFragment.this.getActivity(), R.string.cut_movie_success,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(EditFilmFragment.this.getActivity(), R.string.cut_movie_error,
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Clears the reference so each save creates a fresh convertor.
                                movieConvertor = null;
                                System.gc();
                            }
                        }, 100);
                    }
                });
            }
        }.start();
    }

    @SuppressLint("ObjectAnimatorBinding")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.imgPlayPauseBtn:
                // Play does nothing until a video has been chosen.
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                // The button stays disabled until a branch below or the player's onStart enables
                // it again.
                playButton.setEnabled(false);
                if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.StatePerpared
                        || moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Stopped) {
                    // From prepared or stopped, plays the selected range; onStart then sets up the
                    // tick size and loop.
                    moviePlayer.playBetween(startTime / 1000, endTime / 1000);
                } else if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Paused) {
                    // Resuming restarts the tick loop here.
                    moviePlayer.resume();
                    playButton.setImageResource(R.drawable.timeline_stop_btn);
                    playButton.setEnabled(true);
                    playButton.setVisibility(View.INVISIBLE);
                    handler.postDelayed(progressRunnable, 100);
                } else {
                    moviePlayer.pause();
                    playButton.setImageResource(R.drawable.video_start_btn);
                    playButton.setEnabled(true);
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressRunnable);
                    handler.removeMessages(msgUpdateProgress);
                    // Clearing all callbacks and messages also drops a pending long-press message
                    // and any posted UI runnables.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            case R.id.id_right2_btn://点击剪切按钮
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                // With the full video selected there is nothing to cut, so the player is paused
                // and the preview layer is shown again.
                if (endTime == durationMs && startTime == 0) {
                    if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
                        moviePlayer.pause();
                        playButton.setImageResource(R.drawable.video_start_btn);
                        playButton.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(progressRunnable);
                        handler.removeMessages(msgUpdateProgress);
                        handler.removeCallbacksAndMessages(null);
                    }
                    playerLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.VISIBLE);
                    return;
                }
                // With a trimmed range the clip must be longer than 2000 ms before converting;
                // otherwise a toast explains why. editState 0 does nothing here.
                if (editState == 1) {
                    if (endTime - startTime > 2000) {
                        if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
                            moviePlayer.pause();
                            playButton.setImageResource(R.drawable.video_start_btn);
                            playButton.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(progressRunnable);
                            handler.removeMessages(msgUpdateProgress);
                            handler.removeCallbacksAndMessages(null);
                        }
                        processingDialog = new AlertDialog.Builder(getActivity()).create();
                        processingDialog.setMessage(getString(R.string.cutting_tip_processing));
                        processingDialog.setCancelable(false);
                        processingDialog.setCanceledOnTouchOutside(false);
                        processingDialog.show();
                        startConvert();
                    } else {
                        Toast.makeText(EditFilmFragment.this.getActivity(), R.string.cut_video_cant_less_than_two, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (editState == 2) {
                    playerLayout.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.VISIBLE);
                    if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
                        moviePlayer.pause();
                        playButton.setImageResource(R.drawable.video_start_btn);
                        playButton.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(progressRunnable);
                        handler.removeMessages(msgUpdateProgress);
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                break;
            case R.id.id_left2_btn:
                // The back button and the choose-video button both open the chooser with request
                // code 10001.
                startActivityForResult(new Intent(getActivity(), ChooseVideoForEditActivity.class), 10001);
                break;
            case R.id.imgBtnChooseVideo:
                // Asks for confirmation only when a trimmed range has been edited and not saved.
                if (editState == 1 && !(startTime == 0 && endTime >= durationMs)) {
                    if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
                        moviePlayer.pause();
                        playButton.setImageResource(R.drawable.video_start_btn);
                        playButton.setVisibility(View.VISIBLE);
                        handler.removeCallbacks(progressRunnable);
                        handler.removeMessages(msgUpdateProgress);
                        handler.removeCallbacksAndMessages(null);
                    }
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setMessage(getString(R.string.edit_has_not_saved));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            moviePlayer.pause();
                            playButton.setImageResource(R.drawable.video_start_btn);
                            playButton.setEnabled(true);
                            playButton.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(progressRunnable);
                            handler.removeMessages(msgUpdateProgress);
                            handler.removeCallbacksAndMessages(null);
                            startActivityForResult(new Intent(getActivity(), ChooseVideoForEditActivity.class), 10001);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return;
                }
                // Without unsaved edits, playback stops and the chooser opens directly.
                moviePlayer.pause();
                playButton.setImageResource(R.drawable.video_start_btn);
                playButton.setEnabled(true);
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(progressRunnable);
                handler.removeMessages(msgUpdateProgress);
                handler.removeCallbacksAndMessages(null);
                startActivityForResult(new Intent(getActivity(), ChooseVideoForEditActivity.class), 10001);
                break;
            case R.id.app_video_view://预览页面点击暂停
                // Tapping the video pauses only while it is playing.
                if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
                    moviePlayer.pause();
                    playButton.setImageResource(R.drawable.video_start_btn);
                    playButton.setEnabled(true);
                    playButton.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(progressRunnable);
                    handler.removeMessages(msgUpdateProgress);
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logError("#####onCreate");
        if (getArguments() != null) {
            paramOne = getArguments().getString("param1");
            paramTwo = getArguments().getString("param2");
        }
        // Makes sure the output directory exists before any conversion; mkdir creates only the
        // last path segment.
        File dir = new File(AmbaSession.filmDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        // The vibrator is taken from the application context.
        vibrator = (Vibrator) getActivity().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logError("#####onCreateView");
        // The root is inflated once and cached, so bindViews, the listeners and the player are set
        // up only once even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_film, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the marker reference when the fragment detaches.
        marker = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, playback is paused if it is running and all handler traffic is dropped.
        if (hidden) {
            if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
                moviePlayer.pause();
                playButton.setImageResource(R.drawable.video_start_btn);
                playButton.setEnabled(true);
                playButton.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.VISIBLE);
            }
            handler.removeCallbacks(progressRunnable);
            handler.removeMessages(msgUpdateProgress);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment pauses playback and clears the tick loop only while playing.
        if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing) {
            moviePlayer.pause();
            playButton.setImageResource(R.drawable.video_start_btn);
            playButton.setEnabled(true);
            playButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressRunnable);
            handler.removeMessages(msgUpdateProgress);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when a video is loaded, two seeks are issued after a 100 ms delay.
        if (!TextUtils.isEmpty(videoPath)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moviePlayer.seekTo(1.0f);
                    moviePlayer.seekTo(startTime - 1.0f);
                }
            }, 100);
        }

        LogUtils.logError("#####onResume");
    }

    /**
     * 监听裁切控件的触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is compared unmasked, so a second finger's pointer events match none of the
        // cases.
        int action = event.getAction();
        int x = (int) event.getX();
        float disRaw;
        switch (action) {
            // A press records where the gesture started. On a handle it also queues the long-press
            // check, which runs 1000 ms later if nothing clears it first.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                switch (v.getId()) {
                    case R.id.range_start_handle://按下剪切第一个
                        startHandleX = startHandle.getX();
                        lastRawXStart = event.getRawX();
                        downRawX = event.getRawX();
                        lastRawX = event.getRawX();
                        progressTicks = 0;
                        dragState = 0;
                        Message msg = new Message();
                        msg.what = msgLongPress;
                        handler.sendMessageDelayed(msg, 1000);
                        break;
                    case R.id.range_end_handle://按下剪切右边的一个
                        endHandleX = endHandle.getX();
                        lastRawXEnd = event.getRawX();
                        downRawX = event.getRawX();
                        lastRawX = event.getRawX();

                        dragState = 2;
                        progressTicks = 0;
                        Message msg2 = new Message();
                        msg2.what = msgLongPress;
                        handler.sendMessageDelayed(msg2, 1000);
                        break;
                    // A press on the middle strip records both handle positions, with no
                    // long-press check.
                    case R.id.cutting_range_tip_text://按下剪切中间的
                        startHandleX = startHandle.getX();
                        endHandleX = endHandle.getX();
                        lastRawXRange = event.getRawX();
                        break;
                }
                // Any press stops playback so the handles can seek freely; ACTION_UP starts the
                // range again.
                if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Playing
                        || moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Paused) {
                    playButton.setImageResource(R.drawable.video_start_btn);
                    moviePlayer.stop();
                    playButton.setVisibility(View.VISIBLE);
                }

                rangeLabel.setVisibility(View.VISIBLE);
                // 固定item左边的位置
                startHandlePos = startHandle.getLeft();
                // Clamped so the stored edges never leave minBound and maxBound.
                if (startHandlePos < minBound) {
                    startHandlePos = minBound;
                }

                startHandleRight = startHandle.getRight();

                endHandlePos = endHandle.getLeft();
                if (endHandlePos > maxBound) {
                    endHandlePos = maxBound;
                }

                endHandleRight = endHandle.getRight();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX;
                float rawXRange = 0;
                float rawXStart, rawXEnd;
                switch (v.getId()) {
                    case R.id.cutting_range_tip_text:// 滑动剪切中间的
                        // The middle strip moves both handles by the same shift, but only while
                        // both stay inside the bounds.
                        moveX = x - downX;
                        rawXRange = event.getRawX() - lastRawXRange;
                        if ((int) (startHandlePos + rawXRange) > minBound && (int) (endHandlePos + rawXRange) < maxBound) {
                            startHandleParams.leftMargin += moveX;
                            startHandle.setLayoutParams(startHandleParams);

                            endHandleParams.rightMargin -= moveX;
                            endHandle.setLayoutParams(endHandleParams);
                            lastRawXRange = event.getRawX();
                            startHandlePos = startHandle.getLeft();
                            endHandlePos = endHandle.getLeft();
                            // With a 1000 px bar and a 40 px end handle, the usable width is 960,
                            // so a start handle at x 240 in a 20000 ms video gives 5000 ms.
                            startTime = (long) (startHandle.getX() / (barWidth - endHandle.getWidth()) * durationMs);
                            endTime = endHandle.getLeft() * durationMs / (barWidth - endHandle.getWidth());

                            // Seeks to whole seconds of the new start.
                            moviePlayer.seekTo(startTime / 1000);

                            moveRangeLabel(startTime, endTime);
                            updateRange(startTime, endTime);
                        }
                        break;
                    case R.id.range_start_handle://滑动剪切的第一个
                        moveX = x - downX;
                        disRaw = event.getRawX() - lastRawXStart;
                        lastRawX = event.getRawX();
                        // Fine mode: the margin is mapped onto the 2000 ms window, and startTime
                        // follows the handle on every move.
                        if (dragState == 1) {// 拖动该视图
                            startHandlePos = v.getLeft() + disRaw;
                            if (startHandlePos > minBound && startHandlePos < maxBound) {
                                editState = 1;
                                startHandleParams.leftMargin += moveX;
                                startHandle.setLayoutParams(startHandleParams);

                                // Keeps the label centred over the start handle.
                                rangeLabelParams.leftMargin = startHandleParams.leftMargin - handleWidth / 2 + startHandle.getWidth()
                                        / 2;
                                rangeLabel.setLayoutParams(rangeLabelParams);
                                lastRawXStart = event.getRawX();
                                currentTime = (long) (((startHandleParams.leftMargin + 0f) / timelineLayout.getWidth()) * (rangeMaxTime
                                        - rangeMinTime) + rangeMinTime);

                                String text = timeFormat.format(currentTime / 1000f) + getString(R.string.cutting_range_sec);
                                rangeLabel.setText(text);

                                startTime = currentTime;
                                moviePlayer.seekTo(startTime / 1000);
                                updateRange(startTime, endTime);
                            }
                        } else {

                            startHandlePos = v.getLeft() + disRaw;
                            if (startHandlePos < minBound) {
                                startHandlePos = minBound;
                            }
                            endHandlePos = endHandle.getLeft();
                            if (endHandlePos > maxBound) {
                                endHandlePos = maxBound;
                            }
                            startHandleRight = v.getRight() + disRaw;
                            rawXEnd = endHandle.getLeft();
                            rawXStart = v.getLeft() + disRaw;

                            // The gap between the proposed start and the end handle must be at
                            // least tickWidth - tickWidth / 20. With tickWidth 100, that gap is 95
                            // px, just under 2 seconds.
                            if (startHandlePos > minBound && rawXEnd - rawXStart + tickWidth / 20 >= tickWidth) {
                                startHandleParams.leftMargin += moveX;
                                startHandle.setLayoutParams(startHandleParams);
                                editState = 1;
                                startHandleX = startHandle.getX();
                                lastRawXStart = event.getRawX();

                                // Maps the start edge to time; a negative result is clamped to 0.
                                startTime = (long) (startHandlePos / (barWidth - endHandle.getWidth()) * durationMs);

                                if (startTime < 0) {
                                    startTime = 0;
                                }
                                // In coarse mode the label shows the length of the range rather
                                // than a position.
                                rangeLabel.setText(timeFormat.format((endTime - startTime) / 1000f) + getString(R.string.cutting_range_sec));
                                moveRangeLabel(startTime, endTime);
                                updateRange(startTime, endTime);
                                moviePlayer.seekTo(startTime / 1000);
                            }
                        }
                        break;
                    case R.id.range_end_handle://滑动剪切右边的一个
                        moveX = x - downX;
                        disRaw = event.getRawX() - lastRawXEnd;
                        lastRawX = event.getRawX();
                        endHandlePos = v.getLeft() + disRaw;
                        // Fine mode for the end handle: endTime is recomputed from the right edge
                        // through the 2000 ms window and the player seeks there.
                        if (dragState == 3) {//拖动视图
                            if (endHandlePos > minBound && endHandlePos < maxBound) {
                                editState = 1;

                                endHandleParams.rightMargin -= x - downX;
                                endHandle.setLayoutParams(endHandleParams);
                                lastRawXEnd = event.getRawX();

                                rangeLabelParams.rightMargin = endHandleParams.rightMargin - handleWidth / 2 + endHandle.getWidth() / 2;
                                rangeLabelParams.leftMargin = timelineLayout.getWidth() - (endHandleParams.rightMargin - handleWidth / 2
                                        + endHandle.getWidth() / 2) - handleWidth;
                                rangeLabel.setLayoutParams(rangeLabelParams);

                                currentTime = (long) (1.0f * (timelineLayout.getWidth() - endHandleParams.rightMargin + endHandle.getWidth())
                                        / timelineLayout.getWidth() * (rangeMaxTime - rangeMinTime) + rangeMinTime);

                                String text = timeFormat.format(currentTime / 1000f) + getString(R.string.cutting_range_sec);
                                rangeLabel.setText(text);

                                endTime = currentTime;
                                moviePlayer.seekTo(endTime / 1000);
                                updateRange(startTime, endTime);

                            }

                        } else {
                            if (endHandlePos > maxBound) {
                                endHandlePos = maxBound;
                            }
                            endHandleRight = v.getRight() + disRaw;
                            rawXStart = v.getLeft() + disRaw - startHandle.getLeft();
                            if (rawXStart + tickWidth / 20 >= tickWidth && endHandlePos < maxBound) {
                                // 控制两个时间区域的剪切范围
                                endTime = (long) (1f * endHandlePos / (barWidth - endHandle.getWidth()) * durationMs);
                                if (endTime > durationMs) {
                                    endTime = durationMs;
                                }
                                editState = 1;
                                rangeLabel.setText(timeFormat.format((endTime - startTime) / 1000f) + getString(R.string.cutting_range_sec));
                                endHandleParams.rightMargin -= moveX;
                                endHandle.setLayoutParams(endHandleParams);
                                endHandleX = endHandle.getX();
                                lastRawXEnd = event.getRawX();
                                moveRangeLabel(startTime, endTime);
                                updateRange(startTime, endTime);
                            }
                        }
                        break;
                }
                String startTimeStr = timeFormat.format(startTime / 1000.0);
                String endTimeStr = timeFormat.format(endTime / 1000.0);
                System.out.println("startTime=" + startTime + "__endTime=" + endTime + "__mCurrentVideoDuration=" + durationMs
                        + "__startTimeStr=" + startTimeStr + "__endTimeStr=" + endTimeStr + "_secondDuration=" + durationText);
                // Full selection is judged on formatted text. In a 20000 ms video, durationText is
                // "20", and an endTime of 19960 also formats as "20", so it still counts as full
                // and sets editState to 2.
                if ("0".equals(startTimeStr) && durationText.equals(endTimeStr)) {
                    if (confirmButton.getDrawable() != getResources().getDrawable(R.drawable.cut)) {
                        confirmButton.setImageResource(R.drawable.cut);
                    }
                    editState = 2;
                } else {
                    if (confirmButton.getDrawable() != getResources().getDrawable(R.drawable.finish)) {
                        confirmButton.setImageResource(R.drawable.finish);
                    }
                    editState = 1;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing hides the label and restores the layout after fine mode.
                moviePlayer.seekTo(-1.0f);
                rangeLabel.setVisibility(View.INVISIBLE);
                if (dragState == 1) {
                    endHandle.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(stitchedBitmap);
                    startTime = currentTime;
                    // Puts the start handle back on the full-duration scale. A startTime of 6000
                    // in a 20000 ms video on a 1000 px bar gives leftMargin 300.
                    startHandleParams.leftMargin = (int) (1f * startTime / durationMs * timelineLayout.getWidth());
                    startHandle.setLayoutParams(startHandleParams);
                } else if (dragState == 3) {
                    // Puts the end handle back on the full scale. An endTime of 15000 with a 40 px
                    // handle gives rightMargin 1000 - 750 - 40 = 210.
                    endHandleParams.rightMargin = (int) (timelineLayout.getWidth() - (1f * endTime / durationMs * timelineLayout.getWidth()))
                            - endHandle.getWidth();
                    endHandle.setLayoutParams(endHandleParams);
                    startHandle.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(stitchedBitmap);

                }
                dragState = -1;

                // After each release the selected range is played again from its start, or paused
                // playback resumes.
                if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.StatePerpared
                        || moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Stopped) {
                    moviePlayer.playBetween(startTime / 1000, endTime / 1000);
                } else if (moviePlayer.getState() == EZMoviePlayer.EZMoviePlayerState.Paused) {
                    moviePlayer.resume();
                    playButton.setImageResource(R.drawable.timeline_stop_btn);
                    playButton.setEnabled(true);
                    playButton.setVisibility(View.INVISIBLE);
                    handler.postDelayed(progressRunnable, 100);
                }
                break;
        }
        // Returning false also passes each event to the view's own onTouchEvent.
        return false;
    }

    /**
     * 生成视频缩略图并拼接显示
     */
    class EZThumbnailTask extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Samples five frames in seconds: 1 s after the start, the three quarter points, and 1 s
         * before the end. For 0 to 20000 ms these are 1, 5, 10, 15 and 19.
         */
        @Override
        protected Bitmap doInBackground(final Object... params) {
            final float timeFrom = (Float) params[1];
            final float timeTo = (Float) params[2];
            final float timeDuration = timeTo - timeFrom;
            final ArrayList<Bitmap> thumbList = new ArrayList<Bitmap>();
            float[] thumbTimes = new float[5];
            thumbTimes[0] = timeFrom / 1000.0f + 1.0f;
            thumbTimes[1] = (timeFrom + timeDuration / 4.0f) / 1000.0f;
            thumbTimes[2] = (timeFrom + timeDuration / 2.0f) / 1000.0f;
            thumbTimes[3] = (timeFrom + 3.0f * timeDuration / 4.0f) / 1000.0f;
            thumbTimes[4] = (timeFrom + timeDuration) / 1000.0f - 1.0f;
            EZVideoThumbnailGenrator genrator = new EZVideoThumbnailGenrator();
            genrator.setMovieFile(videoPath);
            // The generator is asked for 640x360 images.
            genrator.resize(640, 360);

            for (int index = 0; index < thumbTimes.length; index++) {
                LogUtils.logError("####time." + index + "=" + thumbTimes[index]);
            }
            genrator.genrateThumbnailImages(thumbTimes, new EZVideoThumbnailGenrator.Listener() {
                @Override
                public void onGenratedImage(Bitmap image, int index) {
                    Log.v(logTag, "onGenratedImage: " + index);
                    if (image != null) {
                        // Null images are skipped; the strip is rebuilt from every image so far,
                        // so the view fills in as frames arrive.
                        thumbList.add(image);
                    }
                    final Bitmap stitchedBitmap2 = BitmapUtils.stitchingBitmap(thumbList);
                    // Only a task over the whole video replaces the full-length strip.
                    if (timeFrom == 0 && timeTo == durationMs) {
                        stitchedBitmap = stitchedBitmap2;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            thumbnailView.setImageBitmap(stitchedBitmap2);
                        }
                    });
                }

                @Override
                public void onComplete(int state, String info) {
                    Log.v(logTag, "onComplete: " + state + " " + info);
                }
            });

            // Images reach the view through posted runnables, so the result is null and
            // onPostExecute has nothing to show.
            return null;
        }

        @Override
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Type of the marker field, which onDetach sets to null.
     */
    public interface Marker {
    }
}
