/*
 * Loads the URL from the WEBVIEWDETAILSURL extra into a WebView with JavaScript enabled, and the
 * back button closes the screen.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dravivia.icam.sportdv.app.R;

/**
 * Shows one news page, the tapped link that NewsFragment hands on as extra "WEBVIEWDETAILSURL",
 * the way ProductDetailInfoActivity shows a product page.
 */
public class NewsDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        WebView webView = findViewById(R.id.news_details_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("WEBVIEWDETAILSURL"));
        ImageButton backButton = findViewById(R.id.news_details_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the screen at once rather than stepping back through the pages
                // opened in the WebView.
                finish();
            }
        });
    }
}
