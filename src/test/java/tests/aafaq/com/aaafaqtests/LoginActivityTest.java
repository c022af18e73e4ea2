/*
 * Runs the login screen against the backend. A registered account logs in and its user is kept in
 * SessionStore, a wrong password leaves no session, and an invalid email is never sent. The
 * forgotten-password dialog answers with a toast. Each test starts from Phone.setUp and a freshly
 * set-up LoginActivity.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import tests.aafaq.com.aaafaqtests.profile.LoginActivity;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    private void logIn(String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.onLogin(null);
    }

    @Test
    public void logsInAndKeepsTheSession() throws Exception {
        Net.register("huda@example.com", "huda123", "4");
        logIn("huda@example.com", "huda123");
        assertEquals(MainActivity.class.getName(), Net.waitForStart(activity));
        // The user saved from the login reply carries the registered email, and the year comes
        // back as the string "4".
        assertEquals("huda@example.com", new SessionStore(activity).loadUser().getEmail());
        assertEquals("4", new SessionStore(activity).loadUser().getYear());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Net.register("omar@example.com", "omar123", "1");
        logIn("omar@example.com", "omar124");
        Net.waitForToast("خطأ في البيانات المدخلة");
        // A refused login saves nothing, so loadUser stays null.
        assertNull(new SessionStore(activity).loadUser());
    }

    @Test
    public void anInvalidEmailIsNotSent() throws Exception {
        logIn("omar.example.com", "omar123");
        // Uses a fixed half-second wait, since an email that is never sent produces no event to
        // wait for. After it, neither a toast nor a started activity may exist.
        Thread.sleep(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsAskedFor() throws Exception {
        activity.onClickForg(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.forgotEmailAddress)).setText("huda@example.com");
        // The dialog uses the same forgotEmailAddress field and forgotPassSendEmail button ids
        // that the code dialog in MessBeforeTestActivityTest uses.
        dialog.findViewById(R.id.forgotPassSendEmail).performClick();
        Net.waitForToast("تم ارسال ايميل لك ان كان الايميل هذا مسجل");
    }
}
