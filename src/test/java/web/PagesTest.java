/*
 * Robolectric tests of the app's web screens: the news fragment with its two WebViews, the article
 * screen that a tapped link opens, and the product detail screen. Each test checks the URL a
 * WebView was given through its shadow, then reads that same URL with fetch to check the page
 * text. The news test depends on this order: the tapped link comes from the fetched drone page,
 * and the intent it starts builds the details activity.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.NewsDetailsActivity;
import com.dravivia.icam.sportdv.app.activity.ProductDetailInfoActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editfilm.NewsFragment;
import launch.StandIns;

/** The news tab, a news page and a product page: WebViews loading the stand-in's pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void startService() throws Exception {
        StandIns.start();
    }

    /** The page at url as the stand-in serves it (WebViews don't fetch under Robolectric). */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the failure message, so a page answering with another status names itself,
        // and the body is read only after a 200.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void newsTabLoadsBothPagesAndOpensATappedLink() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsFragment news = new NewsFragment(host);
        // commitNow attaches the fragment at once, so getView below is not null; with commit the
        // view would exist only after the main looper ran the transaction.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        WebView dv = news.getView().findViewById(R.id.news_dv_content);
        WebView drone = news.getView().findViewById(R.id.news_drone_content);
        // Both WebViews are loaded when the view is created: catalog 1 goes into the first view
        // and catalog 2 into the drone view.
        assertEquals("http://www.newsportal.example/show/news.php?catalog=1", shadowOf(dv).getLastLoadedUrl());
        assertEquals("http://www.newsportal.example/show/news.php?catalog=2", shadowOf(drone).getLastLoadedUrl());

        news.getView().findViewById(R.id.drone).performClick();
        assertEquals(View.VISIBLE, drone.getVisibility());
        assertEquals(View.GONE, dv.getVisibility());
        // Takes the first double-quoted href in the drone page; for href="/a?id=3", group(1) is
        // /a?id=3.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(shadowOf(drone).getLastLoadedUrl()));
        assertTrue(link.find());
        String article = link.group(1);

        // Calling the WebViewClient directly acts as a tap; true means the app handled the URL
        // itself, and here it must start the details screen.
        assertTrue(shadowOf(drone).getWebViewClient().shouldOverrideUrlLoading(drone, article));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, opened).setup().get();
        WebView page = details.findViewById(R.id.news_details_webview);
        // The article URL travels in the intent, so the details WebView must load exactly the
        // tapped link.
        assertEquals(article, shadowOf(page).getLastLoadedUrl());
        assertTrue(fetch(article).contains("drone"));
        details.findViewById(R.id.news_details_back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void productPageOpensFromItsUrl() throws Exception {
        String url = "http://api.camera.example/products/h9.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailInfoActivity.class)
                .putExtra("WEBVIEWDETAILSURL", url);
        ProductDetailInfoActivity screen = Robolectric.buildActivity(ProductDetailInfoActivity.class, intent).setup().get();
        WebView page = screen.findViewById(R.id.helper_webview);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The screen allows mixed content, so http resources also load inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, page.getSettings().getMixedContentMode());
        assertTrue(fetch(url).contains("H9"));
        screen.findViewById(R.id.helper_detail_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
