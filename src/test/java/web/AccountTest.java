/*
 * Drives registration, login and password reminders through the login and register screens against
 * a web service started before each test, whose state is inspected afterwards: accounts with their
 * type and session, devices, and sent mail. Every action is a click, and Wait.until is given the
 * condition that marks the background request as done. replyNextWith makes the service answer the
 * next call to a host and path with a chosen status and body, to check replies the normal service
 * would not give.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.activity.MyselfRegister;
import com.dravivia.icam.sportdv.app.activity.NewLoginActivity;
import com.dravivia.icam.sportdv.app.common.GlobalApp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.DatabaseManager;
import app.media.DeviceInfo;
import app.media.UserInfo;
import launch.StandIns;
import standin.web.WebState;
import standin.web.WebStandIn;

/** Register, log in, forgot password: NewLoginActivity and MyselfRegister against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Taken fresh in each test from WebStandIn.start().state() and read to check what the screens
     * sent.
     */
    private WebState service;

    @Before
    public void startService() throws Exception {
        StandIns.start();
        service = WebStandIn.start().state();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * setText bypasses key events, so only the values the screen reads on submit matter.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens a fresh login screen with an explicit intent, fills both fields and presses the
     * account login button; callers wait for the outcome themselves, since the reply may come
     * later.
     */
    private static NewLoginActivity login(String user, String password) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class)).setup().get();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.rltv_other_login).performClick();
        return login;
    }

    @Test
    public void registerThenLogInSavesTheUserAndTheAccountsDevices() throws Exception {
        NewLoginActivity start = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        start.findViewById(R.id.tv_register).performClick();
        // The register link starts MyselfRegister with an intent, which is captured and reused
        // below so the register screen gets exactly what the login screen sent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MyselfRegister.class.getName(), next.getComponent().getClassName());

        MyselfRegister register = Robolectric.buildActivity(MyselfRegister.class, next).setup().get();
        type(register, R.id.register_username, "rider1");
        type(register, R.id.register_email, "rider1@example.com");
        type(register, R.id.register_password, "secret12");
        type(register, R.id.register_password_again, "secret12");
        register.findViewById(R.id.register_submit).performClick();
        // The register screen finishes only when the service accepted the account.
        Wait.until("the account is made", register::isFinishing);
        assertEquals(string(R.string.toast_register_success), ShadowToast.getTextOfLatestToast());
        // New accounts are stored with type "1".
        assertEquals("1", service.account("rider1").type);

        // the same name again is refused by the service
        MyselfRegister again = Robolectric.buildActivity(MyselfRegister.class).setup().get();
        type(again, R.id.register_username, "rider1");
        type(again, R.id.register_email, "other@example.com");
        type(again, R.id.register_password, "secret34");
        type(again, R.id.register_password_again, "secret34");
        again.findViewById(R.id.register_submit).performClick();
        // The refusal is detected by its toast, since the screen stays open and gives no other
        // signal.
        Wait.until("the refusal", () -> string(R.string.toast_user_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // The device is added only on the service side, so finding it locally after login shows
        // that login fetches the account's devices.
        service.addDevice("rider1", "H9 helmet", "H9R_5678", "1234567890");
        NewLoginActivity login = login("rider1", "secret12");
        Wait.until("the login", login::isFinishing);
        DatabaseManager db = new DatabaseManager();
        assertEquals("rider1", db.loadUserInfo().getUsername());
        // The session id saved locally must be the one the service issued at login.
        assertEquals(service.account("rider1").sessionId, db.loadUserInfo().getSessionID());
        assertEquals("rider1", GlobalApp.getInstance().userName);
        List<DeviceInfo> devices = db.findDevicesByUser("rider1");
        assertEquals(1, devices.size());
        assertEquals("H9R_5678", devices.get(0).getDeviceSSID());
    }

    /** Makes an account through the register screen. */
    private static void registerAccount(String user, String password) throws Exception {
        MyselfRegister register = Robolectric.buildActivity(MyselfRegister.class).setup().get();
        type(register, R.id.register_username, user);
        type(register, R.id.register_email, user + "@example.com");
        type(register, R.id.register_password, password);
        type(register, R.id.register_password_again, password);
        register.findViewById(R.id.register_submit).performClick();
        Wait.until("the account is made", register::isFinishing);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        // An empty user name is caught before any request: the toast is there at once, with no
        // wait.
        NewLoginActivity empty = login("", "whatever");
        assertEquals(string(R.string.toast_user_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        type(empty, R.id.et_username, "someone");
        type(empty, R.id.et_password, "");
        empty.findViewById(R.id.rltv_other_login).performClick();
        assertEquals(string(R.string.toast_password_rule), ShadowToast.getTextOfLatestToast());
        // No dialog was created, so neither empty-field case reached the network.
        assertNull("nothing was sent", ShadowDialog.getLatestDialog());

        registerAccount("rider2", "secret12");
        NewLoginActivity wrong = login("rider2", "wrong99");
        // A wrong password leaves the screen open, its dialog closed and no session recorded on
        // the service.
        Wait.until("the refusal", () -> string(R.string.toast_notexist).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(service.account("rider2").sessionId);
    }

    @Test
    public void forgotPasswordAsksTheServiceToMailIt() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        // Forgot password with an empty name is refused locally with the same toast as login.
        assertEquals(string(R.string.toast_user_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_username, "nobody");
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        // An unknown name reaches the service and comes back as a failure toast.
        Wait.until("the refusal", () -> string(R.string.toast_send_password_failed).equals(ShadowToast.getTextOfLatestToast()));

        registerAccount("rider3", "secret12");
        // The mail count is taken before the request so the check below counts only the mail this
        // request adds.
        int mails = service.mailsSent.size();
        type(login, R.id.et_username, "rider3");
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        Wait.until("the mail", () -> string(R.string.toast_send_password_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mails + 1, service.mailsSent.size());
        // The new mail goes to the address registerAccount built from the user name.
        assertTrue(service.mailsSent.get(mails).startsWith("To: rider3@example.com"));
    }

    @Test
    public void loginRepliesThatAreNotOkLeaveTheScreenOpen() throws Exception {
        // A 500 status on the login path: the screen shows the status code as its toast and stays
        // open with the dialog closed.
        service.replyNextWith("server.example", "/login.php", 500, "{}");
        NewLoginActivity failed = login("rider4", "secret12");
        Wait.until("the error", () -> "500".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a 200 reply without the user's details: nothing is saved and the screen stays usable
        service.replyNextWith("server.example", "/login.php", 200, "{\"resultCode\":\"200\",\"sessionId\":\"abc\"}");
        NewLoginActivity partial = login("rider4", "secret12");
        // The dialog is captured right after the click, while the request runs; its closing is the
        // only sign that the reply was handled.
        Dialog spinner = ShadowDialog.getLatestDialog();
        Wait.until("the reply", () -> !spinner.isShowing());
        assertFalse(partial.isFinishing());
        assertTrue(partial.findViewById(R.id.rltv_other_login).isEnabled());
        UserInfo saved = new DatabaseManager().loadUserInfo();
        // Having no saved user at all also passes; what matters is that the partial reply's
        // session id was not stored.
        assertTrue(saved == null || !"abc".equals(saved.getSessionID()));

        // the service refusing the register call (a resultCode other than 200) keeps the form open
        service.replyNextWith("server.example", "/register.php", 200, "{\"resultCode\":\"10002\"}");
        MyselfRegister register = Robolectric.buildActivity(MyselfRegister.class).setup().get();
        type(register, R.id.register_username, "rider5");
        type(register, R.id.register_email, "rider5@example.com");
        type(register, R.id.register_password, "secret12");
        type(register, R.id.register_password_again, "secret12");
        register.findViewById(R.id.register_submit).performClick();
        Wait.until("the refusal", () -> string(R.string.toast_register_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is created on the service, because the overridden reply answered the register
        // call.
        assertFalse(register.isFinishing());
        assertNull(service.account("rider5"));
    }
}
