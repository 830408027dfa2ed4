package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.EZADActivity;
import com.dravivia.icam.sportdv.app.activity.MainFragActivity;
import com.dravivia.icam.sportdv.app.activity.WebViewActivity;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import launch.StandIns;
import standin.web.WebStandIn;
import standin.web.WebState;

/** The ad page the launcher opens (close, block, links) and the plain web page screen. */
@RunWith(RobolectricTestRunner.class)
public class AdAndWebPageTest {
    private WebState web;

    @Before
    public void startServices() throws Exception {
        StandIns.start();
        web = WebStandIn.start().state();
    }

    private boolean reported(int type) {
        // Reads the event list while holding the state object's lock, so the read cannot overlap
        // code that locks the same object.
        synchronized (web) {
            for (JSONObject event : web.adEvents) {
                // The -1 default keeps an event without a type from matching. Only events for the
                // welcome page count.
                if (event.optInt("type", -1) == type && "ads/welcome.html".equals(event.optString("url"))) return true;
            }
        }
        return false;
    }

    private EZADActivity openAdFromLauncher() throws Exception {
        MainFragActivity launcher = Robolectric.buildActivity(MainFragActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragActivity.class).putExtra("showAD", true)).setup().get();
        Looping.until("the ad configuration", () -> !PreferencesUtils.getValue(launcher, "ad_link", "").isEmpty());
        // 1.1 s of looper time lets the launcher's delayed work run, after which the ad screen has
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent ad = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EZADActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("ads/welcome.html", ad.getStringExtra("extra_intent_ez_ad_url"));
        EZADActivity a = Robolectric.buildActivity(EZADActivity.class, ad).setup().get();
        WebView page = a.findViewById(R.id.webview_store_backup);
        // The relative ad URL is loaded against the server's address.
        assertEquals("http://server.example/ads/welcome.html", shadowOf(page).getLastLoadedUrl());
        Looping.until("the shown report", () -> reported(0));
        return a;
    }

    @Test
    public void adPageCloseBlockAndLinks() throws Exception {
        EZADActivity a = openAdFromLauncher();
        a.findViewById(R.id.btn_ad_close).performClick();
        assertTrue(a.isFinishing());
        // Closing the ad records the current week of the year.
        assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), PreferencesUtils.getValue(a, "GOOGLE_AD_FRIST_SHOW_WEEK", 0));
        Looping.until("the close report", () -> reported(9));

        // After a close, which does not block the ad, the launcher opens it again.
        EZADActivity b = openAdFromLauncher();
        WebView page = b.findViewById(R.id.webview_store_backup);
        // true means the screen handles the link itself, here by starting a view intent.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.newsportal.example/show/news.php?catalog=1"));
        Intent link = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.newsportal.example/show/news.php?catalog=1", link.getDataString());
        // A "block:" URL saves the page named after the colon as blocked and closes the screen.
        // The return value is not checked.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "block:ads/welcome.html");
        // Runs the work posted by the block, including the finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        assertEquals("ads/welcome.html", PreferencesUtils.getValue(b, "ad_block", ""));
        Looping.until("the block report", () -> reported(1));
    }

    @Test
    public void webPageShowsItsUrlAndReturnsToTheLauncher() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_webview_load_url", "http://www.newsportal.example/show/news.php?catalog=2");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://www.newsportal.example/show/news.php?catalog=2", shadowOf((WebView) a.findViewById(R.id.wev_wv)).getLastLoadedUrl());
        a.findViewById(R.id.right_iv).performClick();
        assertEquals(MainFragActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
