/*
 * Runs the change-password screen against the running backend. One test registers and logs in,
 * changes the password, then logs in again with the new one. The other covers the checks that stop
 * a change before any request is sent. Phone.setUp runs before each test.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import tests.aafaq.com.aaafaqtests.profile.ChangePassActivity;
import tests.aafaq.com.aaafaqtests.profile.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ChangePassActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void changePass(ChangePassActivity activity, String old, String fresh, String again) {
        type(activity, R.id.oldPass, old);
        type(activity, R.id.newPass, fresh);
        type(activity, R.id.renewPass, again);
        // Calls the click handler directly with null in place of the clicked view, so no real
        // click is needed.
        activity.onSaveClicked(null);
    }

    private static void logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.onLogin(null);
        // A login counts as successful only when LoginActivity starts MainActivity; waitForStart
        // fails the test if no activity starts within its wait.
        assertEquals(MainActivity.class.getName(), Net.waitForStart(login));
    }

    @Test
    public void theNewPasswordLogsIn() throws Exception {
        Net.register("laila@example.com", "laila123", "2");
        logIn("laila@example.com", "laila123");
        ChangePassActivity activity = Robolectric.setupActivity(ChangePassActivity.class);
        changePass(activity, "laila123", "laila456", "laila456");
        // The screen finishes after the change goes through; the second logIn then proves the new
        // password is the one the backend stores.
        Net.waitFor(activity::isFinishing);
        logIn("laila@example.com", "laila456");
    }

    @Test
    public void emptyOrUnequalFieldsStopIt() {
        ChangePassActivity activity = Robolectric.setupActivity(ChangePassActivity.class);
        changePass(activity, "", "abc123", "abc123");
        changePass(activity, "old123", "", "");
        // The two cases with an empty field raise no toast, so they are stopped without a message.
        assertNull(ShadowToast.getTextOfLatestToast());
        changePass(activity, "old123", "abc123", "abc124");
        // Only the mismatched new passwords produce this toast, and the screen stays open.
        assertEquals("القيم ليست متساوية", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
