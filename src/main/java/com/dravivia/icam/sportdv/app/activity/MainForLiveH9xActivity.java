/*
 * Shows the camera's RTSP preview in a GL view and, once the user picks YouTube or Facebook and a
 * set-up activity returns a push URL, republishes that preview as a live stream while polling the
 * chosen platform for viewers, likes, chat and reactions. Control runs from onCreate to initView,
 * which starts the player 2.5 s later; the first onPlay shows the live-type dialog,
 * onShareTargetSelected stops the player and opens the set-up activity, and onActivityResult picks
 * the RTSP quality and calls startLive. startLive starts the publisher, a one-second LiveTimer and
 * a loop of message 257 on the main handler, where each round either queries YouTube on a worker
 * thread or asks the Facebook service, whose answer arrives in onGraphResponse and schedules the
 * next round. stopLive ends the publisher, the timer and the loop and closes the broadcast on the
 * platform. Close or back with no live stream stops the player, reconnects to the camera's Wi-Fi
 * and finishes.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.sytalia.GL.GLView;
import cn.sytalia.Media.LiveStreamPublisher;
import cn.sytalia.Media.Player;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.ExtendComponent.BezierFlowerView;
import com.dravivia.icam.sportdv.app.ExtendComponent.LiveTypeDialog;
import com.dravivia.icam.sportdv.app.ExtendComponent.ProgressHelper;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.ComparatorDate;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.dravivia.icam.sportdv.app.utils.DensityUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoLiveStreamingDetails;
import com.google.api.services.youtube.model.VideoStatistics;

import app.adapter.LiveChatAdapter;
import app.adapter.MessageListAdapter;

import app.camera.MediaUtils;

import facebook.FacebookApi;
import facebook.FacebookLiveService;

import com.dravivia.icam.sportdv.app.common.DebugLog;
import app.flow.FlowController;
import app.flow.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import app.media.Comment;
import app.media.DeviceInfo;
import app.media.Reaction;

import org.json.JSONArray;
import org.json.JSONObject;

import app.youtube.SignInHelper;

public class MainForLiveH9xActivity extends FragmentActivity implements LiveTypeDialog.LiveTypeListener, View.OnClickListener, FacebookLiveService.FacebookLiveListener {

    private GLView glView;
    /**
     * Created lazily in startPlayer, so it stays null for the first 2.5 s after initView; every
     * user of it besides startLive checks for null.
     */
    private Player player;
    /**
     * Delay between polling rounds, also the window over which one batch of reaction animations is
     * spread, e.g. 5000 ms over 10 new reactions gives one flower every 500 ms.
     */
    private int refreshIntervalMs = 5000;
    private ImageButton moreButton;
    private ImageButton closeButton;
    private TextView timerText;
    /**
     * Filled from SignInHelper.fetchLiveChatId on a worker thread when a YouTube live starts.
     */
    private String liveId;
    /**
     * A new instance is made by each startLive and removed from the handler by stopLive, which is
     * the only thing that stops its self-reposting.
     */
    private LiveTimer timerTask;
    private RelativeLayout controlsLayout;
    private Button sendButton;
    private EditText commentInput;
    private BezierFlowerView flowerView;
    private MessageListAdapter commentAdapter;
    private LiveChatAdapter chatAdapter;
    private ListView commentList;
    /**
     * Backs chatAdapter for YouTube; each poll replaces the reference with the returned list,
     * which is why the adapter is handed the new list through updateMessages rather than only
     * notified.
     */
    private List<LiveChatMessage> liveChatMessages = new ArrayList<>();
    /**
     * Backs commentAdapter for Facebook; entries are deduplicated with contains, so Comment
     * equality decides what counts as already seen, then sorted by date and capped at 300.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Every Facebook reaction seen during this live, kept so that each poll animates only
     * reactions not seen before.
     */
    private List<Reaction> reactions = new ArrayList<>();
    private TextView likesText;
    private TextView viewersText;
    private TextView commentCountText;
    private RelativeLayout videoLayout;
    /**
     * True while layoutVideoTop's layout is shown; close and back leave this layout first, before
     * stopping the live or leaving.
     */
    private boolean isFullScreen = false;
    /**
     * Facebook video id taken from the poll response; comments are posted to it, so sending is
     * only offered once it is known.
     */
    private String postId;
    /**
     * Makes the live-type dialog appear after the first playback only, not when the player is
     * restarted from onResume.
     */
    private boolean firstPlay = true;
    /**
     * Created on the main thread, so every message and runnable posted here runs on the UI thread;
     * message 257 starts one polling round.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // YouTube (platform 1) needs blocking API calls, so the round runs on a worker thread
            // and posts results back; Facebook requests are asynchronous and the next round is
            // scheduled from onGraphResponse instead.
            if (msg.what == 257) {
                if (livePlatform == 1) {
                    new Thread() {
                        @Override
                        public void run() {
                            VideoListResponse videoListResponse = SignInHelper.getLiveVideoDetails();
                            // Statistics are only shown while still live and when at least one
                            // video came back; only the first item is read.
                            if (isLive && videoListResponse != null && videoListResponse.getItems() != null && !videoListResponse.getItems().isEmpty()) {
                                List<Video> videos = videoListResponse.getItems();
                                final VideoStatistics statistics = videos.get(0).getStatistics();
                                final VideoLiveStreamingDetails streamingDetails = videos.get(0).getLiveStreamingDetails();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        likesText.setText(statistics.getLikeCount() + "");
                                        // Concurrent viewers can be missing from the details, in
                                        // which case 0 is shown.
                                        if (streamingDetails != null && streamingDetails.getConcurrentViewers() != null)
                                            viewersText.setText(streamingDetails.getConcurrentViewers() + "");
                                        else
                                            viewersText.setText("0");
                                    }
                                });
                            }
                            // Chat is fetched even when the statistics call failed, so one failing
                            // call does not stall the chat list.
                            final LiveChatMessageListResponse liveChatMessageListResponse = SignInHelper.getLiveChatMessages(null);
                            // The next round is scheduled only inside this posted runnable, so
                            // once isLive turns false the loop ends after the round already in
                            // flight.
                            if (isLive) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a failed fetch the previous list stays and its size
                                        // is shown again.
                                        if (liveChatMessageListResponse != null && liveChatMessageListResponse.getItems() != null) {
                                            liveChatMessages.clear();
                                            liveChatMessages = liveChatMessageListResponse.getItems();
                                        }
                                        commentCountText.setText(liveChatMessages.size() + "");
                                        chatAdapter.updateMessages(liveChatMessages);
                                        Message message = handler.obtainMessage();
                                        message.what = 257;
                                        // Each round schedules the next only after it finishes, so
                                        // rounds never overlap and the period is the fetch time
                                        // plus the interval.
                                        handler.sendMessageDelayed(message, refreshIntervalMs);
                                    }
                                });
                            }
                        }
                    }.start();
                } else {
                    // Request code 1 marks this as a live-info request; onGraphResponse uses it to
                    // parse the reply and to schedule the next round.
                    FacebookLiveService.requestLiveInfo(videoId, MainForLiveH9xActivity.this, 1);
                }
            }
        }
    };
    /**
     * Default preview URL; onActivityResult replaces it according to the chosen quality before the
     * player restarts.
     */
    private String movieUrl = "rtsp://" + GlobalApp.deviceIp + "/H264?W=1280&H=720&BR=3000000&FPS=30";
    /**
     * Seconds shown by the live timer; incremented by LiveTimer and reset to 0 by stopLive.
     */
    private int elapsedSeconds;
    /**
     * Reaction total including ones dropped from the list by the 300-entry cap.
     */
    private int reactionCount;
    /**
     * Comment total including ones dropped from the list by the 300-entry cap.
     */
    private int commentCount;
    String pushUrl = "";
    private String videoId;
    private boolean isLive = false;
    /**
     * Compared against "Standard", "Fine" and "HD"; it decides both the publisher size and the
     * RTSP bitrate requested from the camera.
     */
    private String videoQuality = "Standard";
    /**
     * 1 selects the YouTube path through SignInHelper, any other value the Facebook path; it comes
     * from the set-up activity's result.
     */
    private int livePlatform = 1;
    /**
     * Both reset when a live starts.
     */
    int timerTicks = 0;
    long startTimeMillis = 0;
    /**
     * Parses Facebook comment times after the T and the offset are stripped; onGraphResponse sets
     * it to UTC before use.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Orders comments by date so the oldest sits at index 0, which is the entry the cap removes.
     */
    ComparatorDate dateComparator = new ComparatorDate();
    /**
     * Set in onStop so that onResume restarts the player only after the activity was really
     * stopped; the first start comes from initView's delayed call instead.
     */
    boolean hasStop = false;

    /**
     * Maps each reaction type to a flower index from 0 to 5 and releases them evenly over one
     * polling interval, e.g. 4 new reactions over 5000 ms give one flower every 1250 ms; types
     * outside the six are skipped. Callers pass a non-empty list, since the interval divides by
     * its size.
     */
    private void showReactionAnimation(final List<Reaction> reactions) {
        new Thread() {
            @Override
            public void run() {
                int length = reactions.size();
                int interval = refreshIntervalMs / length;
                // Clearing drops flowers still pending from an earlier batch, so a new batch
                // replaces rather than extends the queue.
                reactionQueue.clear();
                for (int index = 0; index < length; index++) {
                    if (reactions.get(index).getType().equals("ANGRY"))
                        reactionQueue.add(0);
                    else if (reactions.get(index).getType().equals("HAHA"))
                        reactionQueue.add(1);
                    else if (reactions.get(index).getType().equals("LIKE"))
                        reactionQueue.add(2);
                    else if (reactions.get(index).getType().equals("LOVE"))
                        reactionQueue.add(3);
                    else if (reactions.get(index).getType().equals("SAD"))
                        reactionQueue.add(4);
                    else if (reactions.get(index).getType().equals("WOW"))
                        reactionQueue.add(5);
                }
                // The worker posts one removal per interval and ends once the UI side has drained
                // the queue.
                while(reactionQueue.size()>0){
                    try {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Check and remove must happen together under the list's lock so a
                                // clear from another worker cannot slip in between them.
                                synchronized (reactionQueue) {
                                    if (!reactionQueue.isEmpty())
                                        flowerView.addFlower(MainForLiveH9xActivity.this, reactionQueue.remove(0));
                                }
                            }
                        });
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Synchronized list shared between the animation worker threads and the UI thread.
     */
    List<Integer> reactionQueue = Collections.synchronizedList(new ArrayList<Integer>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On API 21 and later the content is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_live_h9x_main);
        initView();
    }

    /**
     * Reconnects the phone to the camera's Wi-Fi with the stored SSID and password through
     * FlowController with auto set-up; it runs when the screen is left without a live stream.
     */
    private void resetDevice() {
        DeviceInfo newDevice = new DeviceInfo();
        newDevice.setDeviceType(3);
        newDevice.setDeviceSSID(GlobalApp.androidApgName);
        newDevice.setDevicePWD(GlobalApp.defaultWifiPassword);
        FlowController fc = new FlowController(MainForLiveH9xActivity.this);
        fc.setAutoSetup(true);
        fc.connectWithCredential(newDevice, GlobalApp.deviceIp);
    }

    /**
     * Empties all three lists and resets the three counters on screen; it touches views, so
     * callers run it on the main thread.
     */
    private void clearLiveData() {
        liveChatMessages.clear();
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        comments.clear();
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
        reactions.clear();
        likesText.setText("0");
        viewersText.setText("0");
        commentCountText.setText("0");
    }

    /**
     * Gives the video full screen width at 16:9, treating screenSize[0] as width and [1] as
     * height, e.g. 1080 wide gives 1080*9/16 = 607 px, and on a 1920-high screen a top margin of
     * (1920-607)/2 = 656.
     */
    private void layoutVideoCentered() {
        RelativeLayout.LayoutParams glViewParams = (RelativeLayout.LayoutParams) glView.getLayoutParams();
        glViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int[] screenSize = DensityUtils.getScreenSize(MainForLiveH9xActivity.this);
        int deviceHeight = screenSize[0] * 9 / 16;
        glViewParams.height = deviceHeight;
        glViewParams.width = screenSize[0];
        glViewParams.topMargin = (screenSize[1] - deviceHeight) / 2;
        glView.setLayoutParams(glViewParams);
    }

    /**
     * The activity is passed as listener, so the user's choice comes back in
     * onShareTargetSelected.
     */
    private void showShareDialog() {
        LiveTypeDialog liveTypeDialog = new LiveTypeDialog(MainForLiveH9xActivity.this, MainForLiveH9xActivity.this);
        liveTypeDialog.show();
    }

    /**
     * Moves the video to the top at its current aspect ratio and shows the comment panel below,
     * e.g. a 1080x607 view on a 1080-wide screen stays 607 high and the panel gets the rest. It
     * relies on glView already being measured, since its width is the divisor.
     */
    private void layoutVideoTop() {
        int[] screenSize = DensityUtils.getScreenSize(MainForLiveH9xActivity.this);
        int height = glView.getHeight();
        int width = glView.getWidth();
        int topViewHeight = screenSize[0] * height / width;

        RelativeLayout.LayoutParams glViewParams = (RelativeLayout.LayoutParams) glView.getLayoutParams();
        glViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        glViewParams.height = topViewHeight;
        glViewParams.topMargin = 0;
        glView.setLayoutParams(glViewParams);
        RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        videoLayoutParams.height = screenSize[1] - topViewHeight;
        videoLayoutParams.topMargin = topViewHeight;
        videoLayout.setVisibility(View.VISIBLE);
        videoLayout.setLayoutParams(videoLayoutParams);
        // Controls are hidden here; exitFullScreen shows them again.
        controlsLayout.setVisibility(View.GONE);
        isFullScreen = true;
    }

    /**
     * Stops publishing, the timer and polling, then ends the broadcast on the platform; the whole
     * body is wrapped so any exception is printed and swallowed.
     */
    private void stopLive() {
        try {
            controlsLayout.setVisibility(View.GONE);
            publisher.setPlayerDataSource(player.getObjectPointer(), true);
            publisher.stop();
            isLive = false;
            timerText.setVisibility(View.GONE);
            timerText.setText("Live:00:00:00");
            elapsedSeconds = 0;
            // Without removing the timer runnable it would keep reposting itself every second.
            handler.removeCallbacks(timerTask);
            isLive = false;
            // Ending a YouTube broadcast and stream blocks, so it runs on a worker thread; polling
            // stops and data is cleared only on success, while an IOException only shows a toast.
            if (livePlatform == 1) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            SignInHelper.stopBroadcast();
                            SignInHelper.stopStream();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.removeMessages(257);
                                    clearLiveData();
                                }
                            });
                        } catch (IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainForLiveH9xActivity.this, R.string.cannot_stop_live, Toast.LENGTH_LONG).show();
                                }
                            });

                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // For Facebook, polling stops and data is cleared at once, and the pending live id
                // is captured now so the finish call after the token refresh uses it.
                handler.removeMessages(257);
                clearLiveData();
                ProgressHelper.showMessage(MainForLiveH9xActivity.this, "waiting for a moment...");
                final String pendingId = FacebookApi.getPendingLiveId();
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshFailed(FacebookException e) {
                        // On refresh failure only the progress closes; the Facebook live video is
                        // not finished.
                        ProgressHelper.dismiss();
                    }

                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressHelper.dismiss();
                            }
                        });
                        // Finishing needs both a refreshed token and a pending id; with either
                        // missing nothing is sent.
                        if (accessToken != null && pendingId != null)
                            FacebookLiveService.finishLiveVideo(accessToken, pendingId);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes layoutVideoTop: recomputes the height from the view's current aspect ratio and
     * centers it vertically, then hides the comment panel and shows the controls again.
     */
    public void exitFullScreen() {
        int[] screenSize = DensityUtils.getScreenSize(MainForLiveH9xActivity.this);
        int height = glView.getHeight();
        int width = glView.getWidth();
        int topViewHeight = screenSize[0] * height / width;

        RelativeLayout.LayoutParams glViewParams = (RelativeLayout.LayoutParams) glView.getLayoutParams();
        glViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        glViewParams.height = topViewHeight;
        glViewParams.topMargin = (screenSize[1] - topViewHeight) / 2;
        glView.setLayoutParams(glViewParams);

        videoLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        isFullScreen = false;
    }

    /**
     * Binds views and registers this activity as click listener for the more, close, send and
     * comment-count views, then shows loading and starts the player after 2.5 s; the loading is
     * closed by the player's onPlay.
     */
    private void initView() {
        System.gc();
        glView = (GLView) findViewById(R.id.glView);
        moreButton = (ImageButton) findViewById(R.id.moreButton);
        moreButton.setOnClickListener(MainForLiveH9xActivity.this);
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(MainForLiveH9xActivity.this);
        timerText = (TextView) findViewById(R.id.timerText);
        controlsLayout = (RelativeLayout) findViewById(R.id.controlsLayout);
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(MainForLiveH9xActivity.this);
        commentInput = (EditText) findViewById(R.id.commentInput);
        flowerView = (BezierFlowerView) findViewById(R.id.flowerView);
        commentList = (ListView) findViewById(R.id.commentListView);
        likesText = (TextView) findViewById(R.id.likesText);
        viewersText = (TextView) findViewById(R.id.viewersText);
        commentCountText = (TextView) findViewById(R.id.commentCountText);
        commentCountText.setOnClickListener(this);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        ProgressHelper.showLoading(this, R.string.android_global_loading);
        layoutVideoCentered();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayer();
            }
        }, 2500);
    }

    /**
     * 开始本地播放
     */
    public void startPlayer() {
        // Player and GL binding are made once; later calls only set the URL and play again, e.g.
        // from onResume with a URL changed by onActivityResult.
        if (player == null) {
            player = new Player();
            // TCP transport with a zero cache size.
            player.setTransport("tcp");
            player.setCacheSize(0);
            player.setListener(new Player.Listener() {
                @Override
                public void onPlay() {
                    // The dialog waits 1.5 s after playback starts, and only the first playback
                    // shows it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressHelper.dismiss();
                            if (firstPlay) {
                                showShareDialog();
                                firstPlay = false;
                            }

                        }
                    }, 1500);

                }

                @Override
                public void onStop() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onPerpare() {

                }

                @Override
                public void onError(int s, String err) {

                }

                @Override
                public void onPlaying(float event) {

                }

                @Override
                public void onCheckoutInfo(ArrayList arrayList) {

                }
            });
            // Links the GL view to the player's native object so decoded frames render in it.
            glView.setDataSource(player.getObjectPointer(), 0);
            glView.showPlan();
        }
        player.setMovie(movieUrl);
        player.play();
    }

    @Override
    public void onGraphResponse(GraphResponse response, int reqCode) {
        try {
            // reqCode 1: live video info, reqCode 2: result of a posted comment
            dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
            // The next round is scheduled before any parsing, so the loop keeps going even when
            // parsing fails and the catch below swallows the error.
            if (isLive && reqCode == 1) {
                Message message = handler.obtainMessage();
                message.what = 257;
                handler.sendMessageDelayed(message, refreshIntervalMs);
            }
            JSONObject resultJSon = response.getJSONObject();

            if (reqCode == 1) {
                if (resultJSon.has("live_views")) {
                    viewersText.setText(resultJSon.getInt("live_views") + "");
                    System.out.println(">>>live_views = " + resultJSon.getInt("live_views"));
                }
                if (resultJSon.has("comments") && resultJSon.getJSONObject("comments").has("data")) {
                    JSONArray comJsonArray = resultJSon.getJSONObject("comments").getJSONArray("data");
                    for (int index = 0; index < comJsonArray.length(); index++) {
                        JSONObject oneComObj = comJsonArray.getJSONObject(index);
                        Comment oneComment = new Comment();
                        String createdTName = oneComObj.getString("created_time");

                        // Strips the T separator and the +0000 offset so the text fits the
                        // yyyy-MM-dd HH:mm:ss pattern; comments whose time fails to parse are
                        // skipped.
                        String tmpdateStr = createdTName.replace("T", " ").replace("+0000", "");
                        Date cT = DateUitls.parseStringToDate(dateFormat,tmpdateStr);
                        if (cT != null) {
                            oneComment.setCreateTime(cT);
                            oneComment.setMessage(oneComObj.getString("message"));
                            // The current user's own comments are shown as "Me" by comparing the
                            // author id with the logged-in user's id.
                            if (AccessToken.getCurrentAccessToken().getUserId().equals(oneComObj.getJSONObject("from").getString("id")))
                                oneComment.setFromName("Me");
                            else
                                oneComment.setFromName(oneComObj.getJSONObject("from").getString("name"));
                            oneComment.setFromId(oneComObj.getJSONObject("from").getString("id"));
                            oneComment.setId(oneComObj.getString("id"));

                            // Each poll returns comments already seen, so only ones not yet in the
                            // list are added.
                            if (!comments.contains(oneComment)) {
                                comments.add(oneComment);
                            }
                        }

                    }
                }
                Collections.sort(comments, dateComparator);
                // Once the list reaches 301 the oldest entry is dropped and the total is raised by
                // one, e.g. 300 stored plus one new gives 301, one removed, and a total of 301;
                // below the cap the total is the list size.
                if (comments.size() >= 301) {
                    comments.remove(0);
                    commentCount++;
                } else
                    commentCount = comments.size();
                System.out.println(">>>comments = " + commentCount);
                commentAdapter.notifyDataSetChanged();
                commentCountText.setText(commentCount + "");
                // Likes are shown as the length of the returned likes array, and as 0 when the
                // field is missing.
                if (resultJSon.has("likes") && resultJSon.getJSONObject("likes").has("data")) {
                    JSONArray reactN = resultJSon.getJSONObject("likes").getJSONArray("data");
                    System.out.println("likes=" + reactN.toString());
                    likesText.setText(reactN.length() + "");
                } else {
                    likesText.setText("0");
                }

                // Only reactions not in the running list are animated, so old reactions are not
                // replayed every round.
                if (resultJSon.has("reactions") && resultJSon.getJSONObject("reactions").has("data")) {
                    JSONArray reactionJsonArray = resultJSon.getJSONObject("reactions").getJSONArray("data");
                    List<Reaction> tmpReactions = new ArrayList<>();

                    for (int index = 0; index < reactionJsonArray.length(); index++) {
                        String id = reactionJsonArray.getJSONObject(index).getString("id");
                        String type = reactionJsonArray.getJSONObject(index).getString("type");
                        Reaction oneReaction = new Reaction();
                        oneReaction.setId(id);
                        oneReaction.setType(type);
                        if (!reactions.contains(oneReaction)) {
                            reactions.add(oneReaction);
                            tmpReactions.add(oneReaction);
                        }
                    }
                    if (tmpReactions.size() > 0)
                        showReactionAnimation(tmpReactions);
                }
                // Same cap as for comments: at 301 the first entry is dropped and the total is
                // raised by one.
                if (reactions.size() >= 301) {
                    reactions.remove(0);
                    reactionCount++;
                } else
                    reactionCount = reactions.size();
                System.out.println(">>>reactions = " + reactionCount);
                // A non-empty video id enables commenting and becomes the target for postComment.
                if (resultJSon.has("video") && resultJSon.getJSONObject("video").has("id")) {
                    String vId = resultJSon.getJSONObject("video").getString("id");
                    postId = vId;
                    if (!TextUtils.isEmpty(vId)) {
                        sendButton.setVisibility(View.VISIBLE);
                        commentInput.setVisibility(View.VISIBLE);
                    }
                }
            } else if (reqCode == 2) {
                // The send button is enabled again whether or not the post succeeded.
                sendButton.setEnabled(true);
                // On success the comment is echoed locally with the current time and the text
                // still in the input box, which is cleared only afterwards.
                if (resultJSon.has("id")) {
                    String printStr = commentInput.getText().toString();
                    Comment sendComment = new Comment();
                    sendComment.setId(resultJSon.getString("id"));
                    sendComment.setFromId(AccessToken.getCurrentAccessToken().getUserId());
                    sendComment.setFromName("Me");
                    sendComment.setCreateTime(new Date());
                    sendComment.setMessage(printStr);
                    if (!comments.contains(sendComment)) {
                        comments.add(sendComment);
                    }

                    Collections.sort(comments, dateComparator);
                    if (comments.size() >= 301) {
                        comments.remove(0);
                        commentCount++;
                    } else
                        commentCount = comments.size();
                    commentInput.setText("");

                    System.out.println(">>>comments = " + commentCount);
                    commentAdapter.notifyDataSetChanged();
                    commentCountText.setText(commentCount + "");
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * A new publisher is made by each startLive.
     */
    LiveStreamPublisher publisher;

    /**
     * 1 opens the YouTube set-up and 2 the Facebook set-up; the player is stopped first and the
     * next activity starts from the stop callback, so with no player yet nothing happens.
     */
    @Override
    public void onShareTargetSelected(int targetId) {
        if (targetId == 1) {
            if (player != null)
                player.stop(new Player.onStopListener() {
                    @Override
                    public void onStop() {
                        Intent intent = new Intent(MainForLiveH9xActivity.this, CreateYouTuBeLiveActivity.class);
                        intent.putExtra("fromWhere", "FROM_WHERE_H9X");
                        startActivityForResult(intent, 1);
                    }
                });
        } else if (targetId == 2) {
            if (player != null)
                player.stop(new Player.onStopListener() {
                    @Override
                    public void onStop() {
                        Intent intent = new Intent(MainForLiveH9xActivity.this, FacebookLiveActivity.class);
                        intent.putExtra("fromWhere", "FROM_WHERE_H9X");
                        startActivityForResult(intent, 1);
                    }
                });
        }
    }

    /**
     * Marks the stream live, starts the timer and a publisher fed from the player, then starts
     * polling for the chosen platform.
     */
    void startLive(final String pushUrl) {
        isLive = true;
        timerTask = new LiveTimer();
        timerText.setVisibility(View.VISIBLE);
        handler.post(timerTask);
        publisher = new LiveStreamPublisher(pushUrl);
        // Standard publishes at 1280x720 and every other quality at 1920x1080, both at 30 fps.
        if ("Standard".equals(videoQuality)) {
            publisher.setVideoProperties(1280, 720, 30);
        } else {
            publisher.setVideoProperties(1920, 1080, 30);
        }
        publisher.openMicrophone(true);
        publisher.setListener(new LiveStreamPublisher.Listener() {
            @Override
            public void onConnecting() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.showLoading(MainForLiveH9xActivity.this, R.string.android_global_loading);
                    }
                });
            }

            @Override
            public void onStart() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.dismiss();
                    }
                });
            }

            @Override
            public void onStop(int what, String errtxt) {
                // A nonzero stop code ends the live through stopLive on the main thread; code 0 is
                // only logged.
                if (what != 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopLive();
                        }
                    });
                }
                LogUtils.logError(">>>errtxt=" + errtxt);

            }
        });
        publisher.setPlayerDataSource(player.getObjectPointer(), false);
        publisher.start();
        timerTicks = 0;
        startTimeMillis = System.currentTimeMillis();
        // YouTube first fetches the chat id on a worker thread, then starts polling and shows the
        // controls only if still live; Facebook starts polling at once and shows comment input
        // only when a reply carries a video id.
        if (livePlatform == 1) {
            chatAdapter = new LiveChatAdapter(MainForLiveH9xActivity.this, liveChatMessages);
            commentList.setAdapter(chatAdapter);
            new Thread() {
                @Override
                public void run() {

                    liveId = SignInHelper.fetchLiveChatId();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isLive) {
                                Message message = handler.obtainMessage();
                                message.what = 257;
                                handler.sendMessageDelayed(message, refreshIntervalMs);
                                controlsLayout.setVisibility(View.VISIBLE);
                                sendButton.setVisibility(View.VISIBLE);
                                commentInput.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }.start();
        } else {
            commentAdapter = new MessageListAdapter(MainForLiveH9xActivity.this, comments);
            commentList.setAdapter(commentAdapter);
            Message message = handler.obtainMessage();
            message.what = 257;
            handler.sendMessageDelayed(message, refreshIntervalMs);
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying a push URL starts a live, whatever the request and result codes. HD
        // asks the camera for 1920x1080 at 8 Mbps, Fine for 1920x1080 at 4 Mbps and anything else
        // for 1280x720 at 2 Mbps; Facebook always uses Standard. onActivityResult runs before
        // onResume, so when the activity had been stopped the player restarts with the new URL.
        System.out.println(">>>>>onActivityResult");

        if (data != null && data.hasExtra("pushUrl")) {
            pushUrl = data.getStringExtra("pushUrl");
            livePlatform = data.getIntExtra("livePlatform", 1);
            videoId = data.getStringExtra("videoId");
            if (data.hasExtra("videoQuality"))
                videoQuality = data.getStringExtra("videoQuality");
            if (2 == livePlatform) {
                videoQuality = "Standard";
            }
            if ("HD".equals(videoQuality)) {
                movieUrl = "rtsp://" + GlobalApp.deviceIp + "/H264?W=1920&H=1080&BR=8000000&FPS=30";
            } else if ("Fine".equals(videoQuality)) {
                movieUrl = "rtsp://" + GlobalApp.deviceIp + "/H264?W=1920&H=1080&BR=4000000&FPS=30";
            } else {
                movieUrl = "rtsp://" + GlobalApp.deviceIp + "/H264?W=1280&H=720&BR=2000000&FPS=30";
            }
            Log.w(">>>videoQuality", videoQuality);
            startLive(pushUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // The more button stops a running live or else reopens the live-type dialog.
        switch (view.getId()) {
            case R.id.moreButton:
                if (isLive)
                    stopLive();
                else
                    showShareDialog();
                break;
            case R.id.closeButton:
                // Close first leaves the top layout, then stops a running live, and only otherwise
                // leaves the screen.
                if (isFullScreen) {
                    exitFullScreen();
                } else if (isLive) {
                    stopLive();
                } else {
                    ProgressHelper.showLoading(this, R.string.android_global_loading);
                    new Thread() {
                        @Override
                        public void run() {
                            // After the player stops, the camera Wi-Fi is reconnected and the
                            // activity is finished on the main thread.
                            Player.onStopListener stopped = new Player.onStopListener() {
                                @Override
                                public void onStop() {
                                    resetDevice();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            };
                            // The player is made 2.5 s after start; before that there is nothing
                            // to stop.
                            if (player == null) {
                                stopped.onStop();
                            } else {
                                player.stop(stopped);
                            }
                        }
                    }.start();

                }
                break;
            case R.id.sendButton:
                final String msg = commentInput.getText().toString();
                // Empty text only shows a tip; otherwise sending is disabled until a reply
                // arrives.
                if (!TextUtils.isEmpty(msg)) {
                    sendButton.setEnabled(false);
                    // YouTube sends on a worker thread and appends the returned message unless the
                    // list already holds it.
                    if (1 == livePlatform) {
                        new Thread() {
                            @Override
                            public void run() {
                                final LiveChatMessage message = SignInHelper.sendChatMessage(msg);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.setEnabled(true);
                                        commentInput.setText("");
                                        if (!liveChatMessages.contains(message)) {
                                            liveChatMessages.add(message);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }.start();
                    } else {
                        // Request code 2 routes the reply to onGraphResponse, which re-enables the
                        // button and echoes the comment.
                        FacebookLiveService.postComment(postId, MainForLiveH9xActivity.this, 2, msg);
                    }
                } else {
                    Toast.makeText(MainForLiveH9xActivity.this, R.string.comment_empty_tip, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.commentCountText:
                // Tapping the comment count switches to the layout with the video at the top and
                // comments below.
                layoutVideoTop();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressHelper.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isFullScreen) {
                    exitFullScreen();
                } else if (isLive) {
                    stopLive();
                } else {
                    ProgressHelper.showLoading(this, R.string.android_global_loading);
                    new Thread() {
                        @Override
                        public void run() {
                            Player.onStopListener stopped = new Player.onStopListener() {
                                @Override
                                public void onStop() {
                                    resetDevice();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            };
                            // The player is made 2.5 s after start; before that there is nothing
                            // to stop.
                            if (player == null) {
                                stopped.onStop();
                            } else {
                                player.stop(stopped);
                            }
                        }
                    }.start();
                }
                break;

            default:
                DebugLog.log("[Normal] -- Main: ", "default");
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only restarts after onStop, so the first resume leaves the start to initView's delayed
        // call.
        if (hasStop) {
            System.out.println(">>>>>onResume");
            startPlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the player is only created after a delay, so it may not exist yet
        if (player != null) {
            player.stop();
        }
        hasStop = true;
        System.out.println(">>>hasStop = true");
    }

    /**
     * Counts seconds of a live by reposting itself every 1000 ms on the main handler until
     * stopLive removes it.
     */
    class LiveTimer implements Runnable {

        @Override
        public void run() {
            elapsedSeconds++;
            timerText.setText("Live:" + MediaUtils.formatDuration(elapsedSeconds));
            handler.postDelayed(this, 1000);
        }
    }
}
