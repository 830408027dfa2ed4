/*
 * Exercises the application object and its database: what startup leaves behind (logging, media
 * folders), matching of network names against stored filters, checks on e-mail and password input,
 * device details kept in shared preferences, and DatabaseManager's device, user and media queries.
 * Each test builds its own DatabaseManager and checks only state it wrote itself.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dravivia.icam.sportdv.app.common.GlobalApp;

import app.logging.FileLogger;
import app.media.DatabaseManager;
import app.media.DeviceInfo;
import app.media.FilterInfo;
import app.media.MediaInfo;
import app.media.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class GlobalAppTest {

    /**
     * Name and rule both take the rule text, so a match can be read back through getmRule.
     */
    private static FilterInfo filter(String rule) {
        FilterInfo f = new FilterInfo();
        f.setmRule(rule);
        f.setmName(rule);
        f.setmType("3");
        return f;
    }

    /**
     * Builds a visible device named after its SSID; an empty user marks a device not yet tied to
     * an account, which updateUsername relies on in databaseQueries.
     */
    private static DeviceInfo device(String ssid, String user) {
        DeviceInfo d = new DeviceInfo();
        d.setDeviceSSID(ssid);
        d.setDevicePWD("1234567890");
        d.setDeviceName(ssid);
        d.setUserName(user);
        d.setHasDelete(DeviceInfo.HASDELETEFALSE);
        return d;
    }

    @Test
    public void appStartsAndItsDatabaseAnswers() {
        GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before the test body, so these checks see what
        // onCreate left behind.
        assertNotNull("onCreate ran through to the YouTube account", GlobalApp.googleClientSecrets);
        FileLogger.logInfo("test", "hello");
        assertTrue(FileLogger.getLogFile().length() > 0);
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/WIT/EziCam/360Cam/video").isDirectory());

        DatabaseManager db = new DatabaseManager();
        assertTrue(db.saveDevice(device("H9R_1234", "")));
        // The lookup is given the SSID in double quotes, as Android reports Wi-Fi names, and still
        // finds the device stored without them.
        assertEquals("H9R_1234", db.findDevicesBySsid("\"H9R_1234\"").get(0).getDeviceSSID());
        assertNotNull(app);
    }

    @Test
    public void rulesMatchStoredFilters() {
        GlobalApp app = GlobalApp.getInstance();
        DatabaseManager db = new DatabaseManager();
        // With no filters stored, findMatchingRule returns null while isDeviceSupported accepts
        // any name, so an empty filter table means no restriction.
        assertNull("no filters: nothing matches", app.findMatchingRule("H9R_01"));
        assertTrue("no filters: every device is supported", app.isDeviceSupported(null, "Any_Wifi"));

        db.saveFilters(Arrays.asList(filter("%h9r%"), filter("ezicam")));
        // Matching ignores case and finds the rule inside a longer name, with or without % around
        // it: "%h9r%" matches "cam_H9R" and "ezicam" matches "My-EziCam".
        assertEquals("%h9r%", app.findMatchingRule("H9R_01").getmRule());
        assertEquals("ezicam", app.findMatchingRule("My-EziCam").getmRule());
        assertNull(app.findMatchingRule("HomeNetwork"));
        assertTrue(app.isDeviceSupported(null, "cam_H9R"));
        assertFalse(app.isDeviceSupported(null, "HomeNetwork"));

        db.saveFilters(Arrays.asList(filter("w9")));
        assertNull("saving filters replaces the old ones", app.findMatchingRule("H9R_01"));
    }

    @Test
    public void validatesEmailAndPasswords() {
        GlobalApp app = GlobalApp.getInstance();
        assertTrue(app.isValidEmail("user.name@mail.example.com"));
        assertFalse(app.isValidEmail("user@"));
        assertFalse(app.isValidEmail(""));
        assertTrue(app.isValidPassword("abc123"));
        // Passwords need at least six characters and no spaces: "abc123" passes, while
        // five-character "abc12" and "abc 123" fail.
        assertFalse(app.isValidPassword("abc12"));
        assertFalse(app.isValidPassword("abc 123"));
        assertFalse(app.isValidPassword(""));
        // Symbols are allowed and 4 characters pass while 3 and 16 do not; empty and null are
        // refused without throwing.
        assertTrue(app.isValidPasswordLength("a!c_"));
        assertFalse(app.isValidPasswordLength("abc"));
        assertFalse(app.isValidPasswordLength("abcdefghijklmnop"));
        assertFalse(app.isValidPasswordLength(""));
        assertFalse(app.isValidPasswordLength(null));
    }

    @Test
    public void savesAndClearsTheDeviceInfo() {
        GlobalApp app = GlobalApp.getInstance();
        // saveDeviceInfo writes through the context set here, into the devicesinfo_config
        // preferences read back below.
        app.setAppContext(RuntimeEnvironment.getApplication());
        DeviceInfo d = device("H8S_77", "bob");
        d.setSEC(6);
        d.setmProductModelName("h8s");
        app.saveDeviceInfo(d);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("devicesinfo_config", 0);
        assertEquals("H8S_77", prefs.getString("devicessid", null));
        assertEquals("bob", prefs.getString("username", null));
        assertEquals(6, prefs.getInt("ssidsec", 0));
        assertEquals("h8s", prefs.getString("modelname", null));
        // Passing null clears every key in that file rather than leaving the old device.
        app.saveDeviceInfo(null);
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void databaseQueries() {
        DatabaseManager db = new DatabaseManager();
        assertTrue(db.findAllFilters().isEmpty());
        // findAllMedia returns null, not an empty list, before any media is saved; after saving
        // and deleting it returns an empty list.
        assertNull("no media table yet", db.findAllMedia());

        db.replaceDevices(Arrays.asList(device("A_CAM", ""), device("B_CAM", "alice"), device("C_CAM", "")));
        // A null user matches the devices saved with an empty user name, A_CAM and C_CAM, giving
        // 2.
        assertEquals(2, db.findDevicesByUser(null).size());
        assertEquals(1, db.findDevicesByUser("alice").size());

        DeviceInfo hidden = db.findDevicesBySsid("A_CAM").get(0);
        // With false the device is hidden and the SSID lookup stops returning it; the call with
        // true below likewise drops B_CAM from alice's devices.
        assertTrue(db.deleteOrHideDevice(hidden, false));
        assertTrue("a hidden device is no longer found", db.findDevicesBySsid("A_CAM").isEmpty());
        assertTrue(db.deleteOrHideDevice(db.findDevicesBySsid("B_CAM").get(0), true));
        assertTrue(db.findDevicesByUser("alice").isEmpty());

        UserInfo user = new UserInfo();
        user.setUsername("carol");
        user.setType("1");
        user.setSessionID("s-1");
        assertTrue(db.saveUserInfo(user));
        UserInfo loaded = db.loadUserInfo();
        assertEquals("carol", loaded.getUsername());
        assertEquals("1", loaded.getType());
        assertEquals("s-1", loaded.getSessionID());

        // updateUsername gives the loaded user's name to devices with an empty user: A_CAM is
        // hidden and B_CAM gone, leaving only C_CAM.
        assertTrue(db.updateUsername(loaded));
        List<DeviceInfo> carols = db.findDevicesByUser("carol");
        assertEquals("devices saved without a user now belong to the account", 1, carols.size());
        assertEquals("C_CAM", carols.get(0).getDeviceSSID());

        MediaInfo media = new MediaInfo();
        media.setmFilePath("/sdcard/DCIM/a.mp4");
        db.saveMedia(media);
        MediaInfo second = new MediaInfo();
        second.setmFilePath("/sdcard/DCIM/b.mp4");
        db.saveMedia(second);
        assertEquals(2, db.findAllMedia().size());
        db.deleteAllMedia();
        assertTrue(db.findAllMedia().isEmpty());
    }
}
