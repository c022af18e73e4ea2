/*
 * Tests the screen shown before a challenge. Each test signs in a fresh backend account, opens the
 * list of new challenges for term 1 and year 1, and taps a challenge by title to get the intent it
 * starts. An uncoded challenge goes straight to QuestionActivity with a student URL and its two
 * questions. A coded one first asks for a code in a dialog, and without a session a login dialog
 * leads to SplashActivity.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Phone;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class MessBeforeTestActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Net.signIn();
    }

    private static MessBeforeTestActivity brief(String title) throws InterruptedException {
        MoreExamesActivity list = Net.openList(MoreExamesActivity.class, 1, 1);
        // Builds the screen from the intent that the row click started, so it receives the same
        // extras TestListAdapter puts in.
        return Robolectric.buildActivity(MessBeforeTestActivity.class, Net.clickExam(list, title)).setup().get();
    }

    @Test
    public void uncodedChallengeStartsWithTheStudentsUrl() throws Exception {
        MessBeforeTestActivity activity = brief("تحدي القدرات ١");
        activity.findViewById(R.id.button).performClick();
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), exam.getComponent().getClassName());
        // The URL carries the signed-in account's name and school URL-encoded, the exam id and the
        // gender, so its value depends on the account that Net.signIn registered.
        assertEquals("https://examhub.example/api/public/index.php/addStudent?name=%D8%B3%D8%A7%D8%B1%D8%A9%20%D8%A3%D8%AD%D9%85%D8%AF%20%D8%B9%D9%84%D9%8A"
                + "&school=%D9%85%D8%AF%D8%B1%D8%B3%D8%A9%20%D8%A7%D9%84%D9%86%D9%88%D8%B1&id=4&gender=0", exam.getStringExtra("url"));
        assertEquals(2, ((ArrayList<?>) exam.getSerializableExtra("list")).size());
    }

    @Test
    public void codedChallengeWantsAValidCode() throws Exception {
        MessBeforeTestActivity activity = brief("تحدي القدرات المرمّز");
        activity.findViewById(R.id.button).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertTrue(codeDialog.isShowing());
        ((EditText) codeDialog.findViewById(R.id.forgotEmailAddress)).setText("ZZZZ");
        codeDialog.findViewById(R.id.forgotPassSendEmail).performClick();
        // A code that is not accepted only raises a toast, and the same dialog fields are then
        // used for the second try.
        Net.waitForToast("الكود غير متاح");
        ((EditText) codeDialog.findViewById(R.id.forgotEmailAddress)).setText("C3D4");
        codeDialog.findViewById(R.id.forgotPassSendEmail).performClick();
        Intent exam = Net.waitForIntent(activity);
        assertEquals(QuestionActivity.class.getName(), exam.getComponent().getClassName());
        // An accepted code is appended to the URL and also passed as a separate "code" extra.
        assertTrue(exam.getStringExtra("url").endsWith("&id=5&gender=0&code=C3D4"));
        assertEquals("C3D4", exam.getStringExtra("code"));
    }

    @Test
    public void withoutASessionTheLoginDialogLeadsToTheStart() throws Exception {
        MessBeforeTestActivity activity = brief("تحدي القدرات ١");
        // The session is cleared after the screen has opened, so the screen checks for a session
        // when the button is clicked, not when it starts.
        new SessionStore(activity).clearSession();
        activity.findViewById(R.id.button).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.showLogin).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
