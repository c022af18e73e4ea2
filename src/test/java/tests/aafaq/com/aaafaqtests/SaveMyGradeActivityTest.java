/*
 * Tests SaveMyGradeActivity, the form a guest fills in before a challenge. setUp opens the
 * challenge list with the arguments 1, 1 and keeps the Intent that the challenge row gives. fill
 * types the name and school, picks a gender position, clicks save and checks the latest toast. The
 * form either starts QuestionActivity with a registration URL or, when the database marks the
 * challenge as taken, refuses and finishes.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class SaveMyGradeActivityTest {
    /**
     * Rebuilt before each test and reused for every activity that test opens.
     */
    private Intent challenge;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        MoreExamesActivity list = Net.openList(MoreExamesActivity.class, 1, 1);
        challenge = Net.clickExam(list, "تحدي القدرات ١");
    }

    private static void fill(SaveMyGradeActivity activity, String name, String school, int gender, String toast) {
        ((EditText) activity.findViewById(R.id.your_name)).setText(name);
        ((EditText) activity.findViewById(R.id.your_school)).setText(school);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(gender);
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersTheStudentAndRemembersThem() {
        SaveMyGradeActivity activity = Robolectric.buildActivity(SaveMyGradeActivity.class, challenge).setup().get();
        // Each call fixes the field the previous toast complained about: first the name, then the
        // school, then spinner position 0, which counts as no choice.
        fill(activity, "خالد", "مدرسة النور", 1, "أدخل أسمك بالكامل");
        fill(activity, "خالد محمد سالم", "نور", 1, "أدخل اسم مدرستك");
        fill(activity, "خالد محمد سالم", "مدرسة النور", 0, "اختر نوع المدرسة");
        // This call passes every check, so no new toast is shown and the latest one is still the
        // one from the call before.
        fill(activity, "خالد محمد سالم", "مدرسة النور", 1, "اختر نوع المدرسة");
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), exam.getComponent().getClassName());
        // The url extra is the registration request; the name is percent-encoded as UTF-8, and the
        // id 4 and the gender come at the end.
        assertTrue(exam.getStringExtra("url").startsWith("https://exams-api.example/api/public/index.php/addStudent?name=%D8%AE"));
        assertTrue(exam.getStringExtra("url").endsWith("&id=4&gender=%D8%A8%D9%86%D9%8A%D9%86"));
        // A second form opens already filled with the saved name and gender position.
        SaveMyGradeActivity again = Robolectric.buildActivity(SaveMyGradeActivity.class, challenge).setup().get();
        assertEquals("خالد محمد سالم", ((EditText) again.findViewById(R.id.your_name)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void refusesAChallengeAlreadyTaken() {
        SaveMyGradeActivity activity = Robolectric.buildActivity(SaveMyGradeActivity.class, challenge).setup().get();
        // -2 for id 4 marks a challenge already taken, so saving shows the already-registered
        // toast, finishes the activity and starts nothing.
        new DatabaseHelper(activity).updateViews(4, -2);
        fill(activity, "خالد محمد سالم", "مدرسة النور", 1, "لقد قمت بالتسجيل من قبل");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
