/*
 * Tests SignUpActivity against the Backend stub. openScreen waits until the school spinner holds
 * four entries, select sets a spinner and drains the main looper, and type fills a text field. One
 * test walks through a full sign-up with a first attempt rejected, one checks each field check in
 * the order the activity applies them, one saves and reloads a user through SessionStore, and one
 * stops the backend to get the no-connection toast.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.Phone;
import tests.aafaq.com.aaafaqtests.profile.SignUpActivity;
import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    /**
     * Set by openScreen, or directly in a test, before any helper reads it.
     */
    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position, false);
        // Idling the main looper runs whatever the selection posted, such as loading the class
        // list for a year, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signUpExpecting(String toast) {
        activity.findViewById(R.id.signup).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void openScreen() throws InterruptedException {
        activity = Robolectric.setupActivity(SignUpActivity.class);
        Spinner schools = activity.findViewById(R.id.school);
        // The four school entries must be loaded before any test touches the form.
        Net.waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 4);
    }

    @Test
    public void signsUpWithTheYearsClassesAndATypedSchool() throws Exception {
        openScreen();
        select(R.id.year, 3);
        Spinner classes = activity.findViewById(R.id.classVal);
        // Year 3 loads five class entries; item 1 and the last entry, item 4, are checked.
        Net.waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 5);
        assertEquals("٣/١", classes.getAdapter().getItem(1));
        assertEquals("فصل آخر", classes.getAdapter().getItem(4));
        select(R.id.school, 3);
        // School position 3 reveals schoolTxt for typing a school by hand, and that typed name is
        // what the session later holds.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schoolTxt).getVisibility());
        type(R.id.schoolTxt, "مدرسة الفجر");
        select(R.id.classVal, 2);
        type(R.id.username, "سارة أحمد علي");
        // Registering this email first makes the first click fail with the bad-data toast, and the
        // button must be enabled again for a retry.
        Net.register("hind@example.com", "secret1", "3");
        type(R.id.email, "hind@example.com");
        type(R.id.mobile, "0551234567");
        type(R.id.password, "secret1");
        type(R.id.re_password, "secret1");
        ((RadioGroup) activity.findViewById(R.id.userType)).check(R.id.girl);
        activity.findViewById(R.id.signup).performClick();
        Net.waitForToast("خطأ في البيانات المدخلة");
        assertTrue(activity.findViewById(R.id.signup).isEnabled());
        // Only the email changes, and the second click opens MainActivity.
        type(R.id.email, "sara@example.com");
        activity.findViewById(R.id.signup).performClick();
        assertEquals(MainActivity.class.getName(), Net.waitForStart(activity));
        assertEquals("مدرسة الفجر", new SessionStore(activity).loadUser().getSchool());
        // The year is stored as the string "3".
        assertEquals("3", new SessionStore(activity).loadUser().getYear());
    }

    @Test
    public void eachFieldIsCheckedInTurn() throws Exception {
        openScreen();
        type(R.id.email, "not-an-email");
        signUpExpecting("ادخل الايميل بطريقة صحيحة");
        type(R.id.email, "ali@example.com");
        type(R.id.password, "12345");
        // Five characters fall short of the six-character minimum.
        signUpExpecting("ادخل كلمة سر مكونة من 6 احرف او اكثر");
        type(R.id.password, "123456");
        type(R.id.re_password, "654321");
        signUpExpecting("قيم كلمة السر غير متساوية");
        type(R.id.re_password, "123456");
        type(R.id.username, "علي");
        signUpExpecting("ادخل اسمك بالكامل");
        type(R.id.username, "علي محمود حسن");
        type(R.id.mobile, "05");
        signUpExpecting("ادخل رقم الجوال بشكل صحيح");
        type(R.id.mobile, "0551234567");
        signUpExpecting("اختر العام الدراسي");
        select(R.id.year, 1);
        Spinner classes = activity.findViewById(R.id.classVal);
        // The classes for the chosen year must have loaded before the school and class checks can
        // be reached.
        Net.waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 5);
        signUpExpecting("اختر المدرسة");
        select(R.id.school, 1);
        signUpExpecting("اختر الفصل");
        select(R.id.classVal, 1);
        // The only field left unset is the gender.
        signUpExpecting("اختر النوع");
    }

    @Test
    public void theSessionGivesTheMobileNumberBack() {
        // Only the id and mobile are set; the mobile number has to come back unchanged from
        // SessionStore.
        StringRecord user = new StringRecord();
        user.setId("7");
        user.setMobileNumber("0551234567");
        SessionStore session = new SessionStore(RuntimeEnvironment.getApplication());
        session.saveUser(user);
        assertEquals("0551234567", session.loadUser().getMobileNumber());
    }

    @Test
    public void withoutTheBackendSaysThereIsNoConnection() throws Exception {
        Backend.stop();
        try {
            activity = Robolectric.setupActivity(SignUpActivity.class);
            Net.waitForToast(activity.getString(R.string.no_internet));
            // The latest dialog is no longer showing once the no-connection toast has appeared.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarting the backend in finally brings it back even when an assertion fails, so
            // later tests find it running.
            Backend.start();
        }
    }
}
