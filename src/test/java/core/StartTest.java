/*
 * Tests the launcher against web services started before each test: the calls it makes at start,
 * its four tabs, keeping the news tab through rotation and recreation, the about page's upgrade
 * offer, a video handed to the album tab, and failed start-up replies. Results are read through
 * the shared WebState, the stored preferences and GlobalApp's fields, with Looping.until waiting
 * for replies that arrive off the main thread. shown() finds the visible fragment in the content
 * container, and tab() clicks a tab and idles the main looper so the fragment transaction has run
 * before the next check.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.ChooseVideoForEditActivity;
import com.dravivia.icam.sportdv.app.activity.MainFragActivity;
import com.dravivia.icam.sportdv.app.activity.MoreAboutActivity;
import com.dravivia.icam.sportdv.app.common.GlobalApp;
import com.dravivia.icam.sportdv.app.frag.DevicesFragment;
import com.dravivia.icam.sportdv.app.utils.PreferencesUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.os.Environment;

import app.editfilm.EditFilmFragment;
import app.editfilm.MineFragment;
import app.editfilm.NewsFragment;
import launch.StandIns;
import standin.media.SampleMedia;
import standin.web.WebStandIn;
import standin.web.WebState;

/** The launcher: its start-up calls to the web services, its four tabs, and a video chosen for the album. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The first test checks that the launcher stores exactly this text under LINKRULE, which shows
     * it came from the web reply.
     */
    private static final String RULE = "function device_firewall(){ return {result:1, action:'alert', params:'no preview here'}; }";
    private WebState web;

    @Before
    public void startServices() throws Exception {
        // Runs before every test, so each launcher meets services already listening, with the link
        // rule set.
        StandIns.start();
        web = WebStandIn.start().state();
        web.setLinkRule(RULE);
    }

    /**
     * Returns the first fragment that is added, not hidden and in the content container. Null if
     * there is none, which makes the instanceof checks fail.
     */
    private static Fragment shown(MainFragActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.content) return f;
        }
        return null;
    }

    /**
     * Idling after the click runs the queued fragment transaction. Without it, shown() would still
     * report the old tab.
     */
    private static void tab(MainFragActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDevicesTabAndRunsStartUpCalls() throws Exception {
        // Publishes an upgrade at version 99 before launch, so the start-up check finds it and
        // shows the badge.
        web.setUpgrade("SportDV", "http://server.example/download/SportDV.apk", 99);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        assertTrue(shown(a) instanceof DevicesFragment);
        assertNull(a.getSupportActionBar());   // the tabs' own title bars are not covered
        View badge = a.findViewById(R.id.tip_badge);
        // One wait covers every start-up reply because they arrive in no fixed order: badge, link
        // rule, user total, account flag, ad link and news link.
        Looping.until("the start-up replies", () -> badge.getVisibility() == View.VISIBLE
                && RULE.equals(PreferencesUtils.getValue(a, "LINKRULE", ""))
                && GlobalApp.getInstance().userTotal != null
                && PreferencesUtils.getValue(a, "hasSystemAccout", false)
                && !PreferencesUtils.getValue(a, "ad_link", "").isEmpty()
                && !PreferencesUtils.getValue(a, "SPORTDV_CONFIG_SERVIER_OTHER_NEWS_DV", "").isEmpty());
        // The default user name is phone_ plus the UUID the launcher stored, so the UUID is read
        // back to build the expected name.
        String phoneId = PreferencesUtils.getValue(a, "CREATE_UUID_UNIQE", "");
        assertEquals("phone_" + phoneId, GlobalApp.getInstance().userName);
        assertEquals("ads/welcome.html", PreferencesUtils.getValue(a, "ad_link", ""));
        assertEquals("http://www.newsportal.example/show/news.php?catalog=1",
                PreferencesUtils.getValue(a, "SPORTDV_CONFIG_SERVIER_OTHER_NEWS_DV", ""));
        assertTrue(PreferencesUtils.getValue(a, "isupdateversion", false));
        // deviceReports is read under the WebState lock, since the service thread may append to it
        // while this runs.
        Looping.until("the usage report and the phone's report", () -> {
            synchronized (web) {
                return web.deviceReports.stream().anyMatch(r -> "usage".equals(r.optString("m")))
                        && web.deviceReports.stream().anyMatch(r -> "feedback".equals(r.optString("m")) && phoneId.equals(r.optString("appid")));
            }
        });
    }

    @Test
    public void tabsSwitch() throws Exception {
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        tab(a, R.id.camera_tab);
        assertTrue(shown(a) instanceof NewsFragment);
        tab(a, R.id.album_tab);
        assertTrue(shown(a) instanceof EditFilmFragment);
        tab(a, R.id.help_tab);
        assertTrue(shown(a) instanceof MineFragment);
        // Visiting the help tab hides the badge and stores isShowRootTip as false. The default of
        // true makes a missing value fail.
        assertEquals(View.GONE, a.findViewById(R.id.tip_badge).getVisibility());
        assertFalse(PreferencesUtils.getValue(a, "isShowRootTip", true));
        tab(a, R.id.devices_tab);
        assertTrue(shown(a) instanceof DevicesFragment);
    }

    @Test
    public void aboutPageOffersTheUpgradeFound() throws Exception {
        web.setUpgrade("SportDV", "http://server.example/download/SportDV.apk", 99);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        Looping.until("the upgrade badge", () -> a.findViewById(R.id.tip_badge).getVisibility() == View.VISIBLE);
        tab(a, R.id.help_tab);
        ((MineFragment) shown(a)).getView().findViewById(R.id.about_container).performClick();
        // The captured intent is passed to a new MoreAboutActivity, because Robolectric does not
        // launch the started activity by itself.
        MoreAboutActivity about = Robolectric.buildActivity(MoreAboutActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView upgrade = about.findViewById(R.id.about_upgrade_text);
        // The upgrade text is the about_upgrade string formatted with the version 99 as text.
        assertEquals(about.getString(R.string.about_upgrade, "99"), upgrade.getText().toString());
        upgrade.performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        // Clicking the text views the download address found at start-up.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://server.example/download/SportDV.apk"), download.getData());
    }

    @Test
    public void turningThePhoneKeepsTheNewsTab() throws Exception {
        ActivityController<MainFragActivity> launcher = Robolectric.buildActivity(MainFragActivity.class).setup();
        MainFragActivity a = launcher.get();
        tab(a, R.id.camera_tab);
        // +land changes only the orientation qualifier, and configurationChange applies it.
        RuntimeEnvironment.setQualifiers("+land");
        launcher.configurationChange();
        // assertSame shows the activity handles the change itself instead of being recreated, and
        // the news tab stays shown.
        assertSame(a, launcher.get());
        assertTrue(shown(a) instanceof NewsFragment);
    }

    @Test
    public void recreatingTheLauncherKeepsTheNewsTab() throws Exception {
        ActivityController<MainFragActivity> launcher = Robolectric.buildActivity(MainFragActivity.class).setup();
        tab(launcher.get(), R.id.camera_tab);
        // recreate builds a new activity, so launcher.get() is read again, and the news tab must
        // come back.
        launcher.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(launcher.get()) instanceof NewsFragment);
    }

    @Test
    public void albumTabReceivesAChosenVideo() throws Exception {
        // Writes a small MP4 under external storage, whose path is returned as the chosen video.
        File video = SampleMedia.writeMp4(new File(Environment.getExternalStorageDirectory(), "DCIM/WIT/EziCam/clip.mp4"), 320, 180, 4000);
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        tab(a, R.id.album_tab);
        EditFilmFragment album = (EditFilmFragment) shown(a);
        album.getView().findViewById(R.id.imgBtnChooseVideo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ChooseVideoForEditActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // Request code 10001 with a videoPath extra is the reply the album fragment acts on: its
        // player window shows and the persistence layer hides.
        shadowOf(a).receiveResult(chooser.intent, 10001, new Intent().putExtra("videoPath", video.getAbsolutePath()));
        assertEquals(View.VISIBLE, album.getView().findViewById(R.id.frameLayout_playerWindow).getVisibility());
        assertEquals(View.GONE, album.getView().findViewById(R.id.rlyt_persistenceLayer).getVisibility());
    }

    @Test
    public void startUpRepliesRefusedOrIncomplete() throws Exception {
        MainFragActivity a = Robolectric.buildActivity(MainFragActivity.class).setup().get();
        // Waits for the first round of replies, so the requests queued below answer the later
        // calls and not the start-up ones.
        Looping.until("the first start-up replies", () -> GlobalApp.getInstance().userTotal != null
                && PreferencesUtils.getValue(a, "hasSystemAccout", false));
        // A refused default login stores nothing.
        PreferencesUtils.saveValue(a, "hasSystemAccout", false);
        // The name before the refused login, kept to show that the refusal leaves it unchanged.
        String user = GlobalApp.getInstance().userName;
        // Only the next request to that path gets result code 10004.
        web.replyNextWith("service.example", "/defaultLogin.php", 200, "{\"resultCode\":\"10004\"}");
        a.loginWithDefaultAccount();
        // The sleep gives the reply time to arrive off the main thread. Looping.until with a
        // condition that is already true then gives the looper its turn, so posted callbacks run.
        Thread.sleep(500);
        Looping.until("the refused login", () -> true);
        assertFalse(PreferencesUtils.getValue(a, "hasSystemAccout", false));
        assertEquals(user, GlobalApp.getInstance().userName);
        // An upgrade reply without its version shows no tip.
        web.replyNextWith("service.example", "/", 200, "{\"resultCode\":\"200\",\"content\":{\"name\":\"SportDV\",\"url\":\"u\"}}");
        // The reply has a name and a url but no version, so the badge stays hidden. currentDevice
        // must still be set.
        a.checkUpgrade();
        Thread.sleep(500);
        Looping.until("the upgrade reply", () -> true);
        assertEquals(View.GONE, a.findViewById(R.id.tip_badge).getVisibility());
        assertNotNull(GlobalApp.getInstance().currentDevice);
    }
}
