/*
 * Shows a promotional web page in a WebView sized to five sixths of the screen and reports what
 * the user does with it. reportAdEvent posts a JSON event to a server through xUtils: type 0 when
 * the page opens, 1 when the page asks to block, 9 when the close button is pressed. The
 * WebViewClient routes links: mailto opens an email chooser, block saves the page to preferences
 * and finishes through finishHandler, http links go to an external viewer, and anything else loads
 * in place. The close button also keeps a per-week close counter in preferences, and the keyboard
 * listener scrolls to the bottom when the keyboard appears.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.CircleWebView;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.utils.KeyboardChangeListener;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EZADActivity extends Activity  implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener{
    private CircleWebView webView;
    private ImageView closeButton;
    RelativeLayout adContainer;
    ScrollView scrollView;
    /**
     * Path of the page. onCreate appends it to the server base, and it is sent with every event
     * report. It comes from the intent extra or the saved "ad_link" preference.
     */
    private String adUrl;
    String logTag = ">>>:EZADActivity";
    private KeyboardChangeListener keyboardListener;
    /**
     * Builds the request, posts it asynchronously and returns at once. The reply does not change
     * any state in this activity.
     */
    public void reportAdEvent(String url, int type) {
        // The device model comes from a saved preference and is empty if it was never stored.
        String device = PreferencesUtils.getValue(this, "extra_config_last_model_name", "");
        GlobalApp.getInstance();
        RequestParams requestParams = new RequestParams("http://server.example/");
        JSONObject jsonMap = new JSONObject();
        try {
            jsonMap.put("c","adv");
            jsonMap.put("m","popup_feedback");
            jsonMap.put("v",1);
            jsonMap.put("modelName",device);
            jsonMap.put("url",url);
            jsonMap.put("type",type);
            String regedId = "";
            // The push token is optional: any failure to get it leaves regedId empty, and the
            // token key is then left out of the body.
            try {
                regedId = FirebaseInstanceId.getInstance().getToken();
            }catch (Exception e){}
            if (!TextUtils.isEmpty(regedId)){
                jsonMap.put("token",regedId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The whole event is sent as one form field named data, holding the JSON text.
        requestParams.addBodyParameter("data",jsonMap.toString().trim());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json1) {
                // Errors while parsing the reply are only printed.
                try {
                    JSONObject json = new JSONObject(json1);
                    int code = json.getInt("resultCode");
                    if (code == 200) {
                        JSONObject itemsJson = json.getJSONObject("content");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    String errorResult = ((HttpException) ex).getMessage();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Opens a chooser of apps that handle mailto, with an empty subject and body; the given string
     * becomes the address part of the mailto: URI.
     */
    public void sendEmail(String email){
        Uri uri = Uri.parse("mailto:"+email);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
        it.putExtra(Intent.EXTRA_TEXT, ""); // 正文
        startActivity(Intent.createChooser(it, ""));
    }
    @Override
    public void onClick(View param1View) {
        // Closing reports event type 9, updates the weekly counter and then finishes.
        switch (param1View.getId()) {
            case R.id.btn_ad_close:
                reportAdEvent(adUrl, 9);
                Calendar cal = Calendar.getInstance();
                int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
                // Week-of-year number of the last counted week; 0 if it was never stored.
                int historyWeek = PreferencesUtils.getValue(this, "GOOGLE_AD_FRIST_SHOW_WEEK", 0);
                int rightCount = 0;
                // In the same week the count goes up by one. In a new week the week is recorded
                // and the count reset to 0, so the first close of a new week leaves it at 0 and
                // the second close makes it 1.
                if (currentWeek == historyWeek) {
                    //本周
                    rightCount = PreferencesUtils.getValue(this, "ONE_WEEK_RIGHT_BTN_CLOSED", 0);
                    rightCount++;
                    PreferencesUtils.saveValue(this, "ONE_WEEK_RIGHT_BTN_CLOSED", rightCount);
                } else {
                    //不是本周
                    PreferencesUtils.saveValue(this, "GOOGLE_AD_FRIST_SHOW_WEEK", currentWeek);
                    PreferencesUtils.saveValue(this, "ONE_WEEK_RIGHT_BTN_CLOSED", 0);
                }
                finish();
                break;
        }

    }
    /**
     * Finishing from a WebView callback is queued as message 112, so it runs on a later pass of
     * the main looper; other message codes are ignored.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 112) {
                finish();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden, and the window resizes when it appears; that resize is what
        // lets onKeyboardChange scroll the ScrollView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_ad_ezbackup);
        keyboardListener = new KeyboardChangeListener(this);
        keyboardListener.setKeyBoardListener(this);
        webView = findViewById(R.id.webview_store_backup);
        adContainer=findViewById(R.id.rl_ad_container);
        closeButton=findViewById(R.id.btn_ad_close);
        closeButton.setOnClickListener(this);
        scrollView=findViewById(R.id.scrollView_webview);
        // The WebView takes focus so that fields in the page can receive typed input.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        // The container is 5/6 of the screen width and height; e.g. 1080 x
        // 1920 gives 900 x 1600.
        ViewGroup.LayoutParams layoutParams2 = adContainer.getLayoutParams();
        layoutParams2.width = getResources().getDisplayMetrics().widthPixels * 5 / 6;
        layoutParams2.height = getResources().getDisplayMetrics().heightPixels * 5 / 6;
        adContainer.setLayoutParams(layoutParams2);
        // The intent extra takes priority; without it the saved ad_link preference is used, with
        // an empty default.
        if (getIntent().hasExtra("extra_intent_ez_ad_url")){
            adUrl=getIntent().getStringExtra("extra_intent_ez_ad_url");
        }else {
            adUrl= PreferencesUtils.getValue(this,"ad_link","");
        }
        // Opening is reported as event type 0 before the page loads.
        reportAdEvent(adUrl,0);
        WebSettings settings=webView.getSettings();
        webView.getSettings().setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // Scripts run, file URLs are blocked and content URIs are allowed. The wide viewport with
        // overview mode fits the page to the view's width.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Broadcasts MainFragActivity.TOAST_ACTION, with no extras, every time the screen opens.
        sendBroadcast(new Intent().setAction(MainFragActivity.TOAST_ACTION));
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("mailto:")){
                    // Drops the first seven characters, the length of "mailto:", so the address is
                    // correct only when the URL starts with that scheme.
                    String email = url.substring(7, url.length());
                    if (!TextUtils.isEmpty(email)){
                        sendEmail(email);
                    }
                }else if (url.contains("block:")){
                    reportAdEvent(adUrl,1);
                    // The blocked page path is saved under ad_block before the activity finishes.
                    PreferencesUtils.saveValue(EZADActivity.this, "ad_block", adUrl);
                    finishHandler.sendEmptyMessage(112);
                }else {
                    if (url.startsWith("http")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK starts the viewer in its own task, and SINGLE_TOP reuses
                            // the viewer instance already on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return false;
                        }
                    }else {
                        // Other schemes load inside this WebView, which takes focus back first.
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
        // adUrl is appended as a relative path to the server base.
        webView.loadUrl("http://server.example/"+adUrl);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        Log.d(logTag, "onKeyboardChange() called with: isShow = [" + isShow + "], keyboardHeight = [" + keyboardHeight + "]");
        if(keyboardHeight > 0){
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }
}
