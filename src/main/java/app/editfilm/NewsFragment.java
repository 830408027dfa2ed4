/*
 * Shows two news pages in separate WebViews, with a pair of tabs that switch which page is visible
 * and move an indicator drawable under the chosen tab. onCreateView picks both page addresses from
 * stored preferences, falling back to built-in defaults, based on whether the device language is
 * Chinese; initViews then loads them. Links tapped inside either page are not followed in place
 * but opened in NewsDetailsActivity. The root view is built once and reused on later onCreateView
 * calls.
 */
package app.editfilm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.NewsDetailsActivity;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import java.util.Locale;

public class NewsFragment extends Fragment implements View.OnClickListener {

    /**
     * The context passed here is used for intents, preferences and the indicator drawable. When
     * the no-argument constructor is used, onCreateView falls back to the hosting activity.
     */
    @SuppressLint("ValidFragment")
    public NewsFragment(Context context){
        this.context=context;
    }

    public NewsFragment(){
    }
    private TextView droneTab;
    private TextView dvTab;
    private WebView dvNewsView;
    private WebView droneNewsView;

    Drawable tabIndicator ;
    View rootView;
    /**
     * Default addresses, overwritten in onCreateView from preferences before initViews loads
     * either page.
     */
    String dvNewsUrl="http://cn.newsportal.example/show/news_cn.php?catalog=1";
    String droneNewsUrl="http://cn.newsportal.example/show/news_cn.php?catalog=2";
    private Locale locale=Locale.SIMPLIFIED_CHINESE;
    private Context context;

    private void initViews(View view) {
        dvTab= (TextView) view.findViewById(R.id.dv);
        dvTab.setOnClickListener(this);
        droneTab= (TextView) view.findViewById(R.id.drone);
        droneTab.setOnClickListener(this);
        dvNewsView= (WebView) view.findViewById(R.id.news_dv_content);
        dvNewsView.getSettings().setJavaScriptEnabled(true);
        droneNewsView= (WebView) view.findViewById(R.id.news_drone_content);
        droneNewsView.getSettings().setJavaScriptEnabled(true);
        // Returning true stops the WebView from navigating by itself. Each tapped URL is sent to
        // NewsDetailsActivity in the "WEBVIEWDETAILSURL" extra, so the list page stays where it
        // is.
        dvNewsView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent=new Intent(context, NewsDetailsActivity.class);
                intent.putExtra("WEBVIEWDETAILSURL",url);
                startActivity(intent);
                return true;
            }
        });
        dvNewsView.loadUrl(dvNewsUrl);
        // Handles links the same way as the first page.
        droneNewsView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent=new Intent(context, NewsDetailsActivity.class);
                intent.putExtra("WEBVIEWDETAILSURL",url);
                startActivity(intent);
                return true;
            }
        });
        droneNewsView.loadUrl(droneNewsUrl);
    }

    @Override
    public void onClick(View v) {
        // Only one page is visible at a time, and only the selected tab carries the indicator.
        // tabIndicator must already have bounds, because setCompoundDrawables draws with the
        // drawable's own bounds.
        switch (v.getId()) {
            case R.id.dv:
                dvTab.setCompoundDrawables(null, null, null, tabIndicator);
                droneTab.setCompoundDrawables(null, null, null, null);
                dvNewsView.setVisibility(View.VISIBLE);
                droneNewsView.setVisibility(View.GONE);
                break;
            case R.id.drone:
                droneTab.setCompoundDrawables(null, null, null, tabIndicator);
                dvTab.setCompoundDrawables(null, null, null, null);
                dvNewsView.setVisibility(View.GONE);
                droneNewsView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, URLs and the indicator are built only on the first call; later calls return the
        // cached root. Preference changes made after that point are therefore not picked up by
        // this instance.
        if(rootView==null){
            if(context == null) {
                context = getActivity();
            }
            rootView=inflater.inflate(R.layout.fragment_news,container,false);
            locale = getResources().getConfiguration().locale;
            // Locale.CHINA and Locale.SIMPLIFIED_CHINESE share the language "zh", so any Chinese
            // locale uses the China keys and every other language uses the other pair. Stored
            // values take precedence over the fallback addresses.
            if (locale.getLanguage().equals(Locale.CHINA.getLanguage()) || locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                dvNewsUrl = PreferencesUtils.getValue(context, "SPORTDV_CONFIG_SERVIER_CHINA_NEWS_DV", "http://cn.newsportal.example/show/news_cn.php?catalog=1");
                droneNewsUrl = PreferencesUtils.getValue(context, "SPORTDV_CONFIG_SERVIER_CHINA_NEWS_DRONE", "http://cn.newsportal.example/show/news_cn.php?catalog=2");
            }else {
                dvNewsUrl = PreferencesUtils.getValue(context, "SPORTDV_CONFIG_SERVIER_OTHER_NEWS_DV", "http://www.newsportal.example/show/news.php?catalog=1");
                droneNewsUrl = PreferencesUtils.getValue(context, "SPORTDV_CONFIG_SERVIER_OTHER_NEWS_DRONE", "http://www.newsportal.example/show/news.php?catalog=2");
            }
            tabIndicator = context.getDrawable(R.drawable.ic_tab_indicator);
            // Uses the drawable's minimum size as its bounds; without bounds, setCompoundDrawables
            // would lay it out with an empty size.
            tabIndicator.setBounds(0, 0, tabIndicator.getMinimumWidth(), tabIndicator.getMinimumHeight());
            initViews(rootView);
        }
        return rootView;
    }
}
