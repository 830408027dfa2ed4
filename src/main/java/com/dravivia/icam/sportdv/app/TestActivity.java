/*
 * Test screen that reads live-broadcast statistics from Facebook Graph responses and returns a
 * push configuration to its caller. onGraphResponse keeps de-duplicated lists of comments and
 * reaction ids, each capped at about 300 entries with a running count. It also shows the latest
 * comment text and records the video id. onCreate reads an optional video size from the launching
 * intent and wires the finish button to returnPushConfig, which sends the result back and closes
 * the activity.
 */
package com.dravivia.icam.sportdv.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.media.Comment;

import com.dravivia.icam.sportdv.app.ExtendComponent.BezierFlowerView;
import com.dravivia.icam.sportdv.app.utils.ComparatorDate;
import com.dravivia.icam.sportdv.app.utils.DateUitls;
import com.facebook.GraphResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import facebook.FacebookLiveService;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends Activity implements FacebookLiveService.FacebookLiveListener {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ComparatorDate comparator = new ComparatorDate();
    int videoWidth;
    int videoHeight;
    @Override
    public void onGraphResponse(GraphResponse response, int responseTaskType) {
        try {
            JSONObject jsonObject = response.getJSONObject();
            // 处理直播统计：观看数、评论和心情
            if (1 == responseTaskType) {
                if (jsonObject.has("live_views")) {
                    System.out.println(">>>live_views = " + jsonObject.getInt("live_views"));
                }
                if (jsonObject.has("comments") && jsonObject.getJSONObject("comments").has("data")) {
                    JSONArray comments = jsonObject.getJSONObject("comments").getJSONArray("data");
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        Comment c = new Comment();

                        String date = comment.getString("created_time");
                        // The shared format is set to UTC before each parse because the incoming
                        // timestamps end in +0000.
                        dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
                        // created_time arrives as a date, a 'T', a time and '+0000'. Replacing the
                        // T with a space and dropping the offset leaves text in the yyyy-MM-dd
                        // HH:mm:ss pattern. A null result skips the comment.
                        Date createDate = DateUitls.parseStringToDate(dateFormat,
                                date.replace("T", " ").replace("+0000", ""));
                        if (null == createDate) continue;
                        c.setCreatedTime(createDate);
                        c.setMessage(comment.getString("message"));
                        c.setFromName(comment.getJSONObject("from").getString("name"));
                        c.setFromId(comment.getJSONObject("from").getString("id"));
                        c.setId(comment.getString("id"));
                        // The view ends up showing the message of the last comment in this
                        // response.
                        messageView.setText(comment.getString("message"));
                        // Duplicates are detected through Comment's equality, so a comment
                        // repeated in later responses is not added again.
                        if (!this.comments.contains(c)) {
                            this.comments.add(c);
                        }
                    }
                }

                // Sorting first decides which entry index 0 removes below.
                Collections.sort(this.comments, comparator);
                // When the list reaches 301 entries, the first one is dropped and the count grows
                // by one. This lets commentCount keep rising past 300 while the list stays near
                // 300. Below the cap, the count is simply the list size. At most one entry is
                // dropped per response.
                if (this.comments.size() >= 301) {
                    this.comments.remove(0);
                    commentCount++;
                } else {
                    commentCount = this.comments.size();
                }
                System.out.println(">>>comments = " + commentCount);

                if (jsonObject.has("reactions") && jsonObject.getJSONObject("reactions").has("data")) {
                    JSONArray reactionIds = jsonObject.getJSONObject("reactions").getJSONArray("data");
                    for (int i = 0; i < reactionIds.length(); i++) {
                        JSONObject j = reactionIds.getJSONObject(i);
                        String reactionId = j.getString("id");

                        if (!this.reactionIds.contains(reactionId)) {
                            this.reactionIds.add(reactionId);
                        }
                    }
                }
                // Reactions use the same cap but are not sorted, so index 0 is the earliest id
                // still kept.
                if (this.reactionIds.size() >= 301) {
                    this.reactionIds.remove(0);
                    reactionCount++;
                } else {
                    reactionCount = this.reactionIds.size();
                }
                System.out.println(">>>reactions = " + reactionCount);
                if (jsonObject.has("video") && jsonObject.getJSONObject("video").has("id")) {
                    this.videoId = jsonObject.getJSONObject("video").getString("id");
                }
            }


        } catch (Exception e) {
        }
    }

    private TextView messageView;
    private BezierFlowerView flowerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        Button btnFinish = (Button) findViewById(R.id.btnFinish);
        messageView = (TextView) findViewById(R.id.tvContent);
        Intent intent = getIntent();
        // The size is taken only when videoWidth is present and both values are positive. A
        // missing videoHeight falls back to 400; otherwise the fields keep 0.
        if (intent.hasExtra("videoWidth")) {
            int videoWidth = intent.getIntExtra("videoWidth", 720);
            int videoHeight = intent.getIntExtra("videoHeight", 400);
            if (videoWidth > 0 && videoHeight > 0) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
            }

        }
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnPushConfig();
            }
        });
        flowerView = (BezierFlowerView) findViewById(R.id.baseView);
    }

    private void returnPushConfig()
    {
        Intent intent = new Intent();
        intent.putExtra("pushUrl", "rtmp://a.rtmp.youtube.com/live2/YOUR_STREAM_KEY");
        intent.putExtra("bitRate", 2000000);
        // Result code 1 carries the RTMP push URL and a bit rate of 2000000 back to the caller.
        setResult(1, intent);
        finish();
    }

    private int commentCount = 0;
    private int reactionCount = 0;
    private String videoId;
    private List<Comment> comments = new ArrayList<>();
    private List<String> reactionIds = new ArrayList<>();

}
