/*
 * Shows a web page named by intent extras in a WebView, with an optional cover image above it.
 * onCreate sets the layout and, on Lollipop and later, a transparent status bar, then creates the
 * image loader and binds the views before reading the extras, so both exist when the extras are
 * applied. The close button and the back key each start MainFragActivity and finish this screen.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.flow.ImageLoader;
import com.dravivia.icam.sportdv.app.R;

/**
 *
 * WebView展示页
 *
 *
 */

public class WebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private ImageView coverImage;
    private ImageButton backButton;
    /**
     * Stays null unless the image extra is present; TextUtils.isEmpty treats null as empty, so the
     * check in onCreate still works.
     */
    String imageUrl;
    private ImageLoader imageLoader;

    private void initImageLoader() {
        imageLoader = new ImageLoader();
    }

    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.right_iv);
        backButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wev_wv);
        coverImage = (ImageView) findViewById(R.id.cv_img);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loads clicked links in this same view rather than leaving the screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        Log.d("ylhaha", "" + webView.getScrollY());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.right_iv:
                Intent intent = new Intent(WebViewActivity.this,MainFragActivity.class);
                startActivity(intent);

                finish();

                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets the content draw under the status bar, which is then made transparent.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }

        // Must run first: the cover image is loaded with this loader once the extras have been
        // read.
        initImageLoader();
        initViews();
        Intent intent = getIntent();

        // Empty defaults let loadUrl and the cover check run even when an extra is missing.
        String currentURL = "";
        String title = "";

        if (intent.hasExtra("extra_webview_load_url")) {
            currentURL = intent.getStringExtra("extra_webview_load_url");
        }

        if (intent.hasExtra("extra_webview_load_title")) {
            title = intent.getStringExtra("extra_webview_load_title");
        }

        if (intent.hasExtra("extra_webview_load_img_url")) {
            imageUrl = intent.getStringExtra("extra_webview_load_img_url");
        }

        // The cover shows only when both the title and the image URL are non-empty. For example,
        // an image URL with no title hides it.
        if (!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(imageUrl)){
            coverImage.setVisibility(View.VISIBLE);
            imageLoader.load(coverImage, imageUrl);
        }else {
            coverImage.setVisibility(View.GONE);
        }

        webView.loadUrl(currentURL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always returns to MainFragActivity instead of going back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(WebViewActivity.this,MainFragActivity.class);
            startActivity(intent);

            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);

    }
}
