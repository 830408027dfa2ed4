/*
 * Shows a web page inside the app. onCreate reads the address from the launching intent's
 * "WEBVIEWDETAILSURL" extra into url. initViews then sets up a JavaScript-enabled WebView, loads
 * that address and makes the back button close the screen.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dravivia.icam.sportdv.app.R;

public class ProductDetailInfoActivity extends Activity
{
    private WebView webView;
    private String url;
    private ImageButton backButton;

    private void initViews() {
        webView = (WebView)findViewById(R.id.helper_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Link clicks are loaded back into this same WebView instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
        // setMixedContentMode exists only from API 21, so older devices skip this setting.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        backButton = (ImageButton)findViewById(R.id.helper_detail_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_info);
        // This must run before initViews, which loads url; a missing extra leaves url null.
        url = getIntent().getStringExtra("WEBVIEWDETAILSURL");
        initViews();
    }
}
