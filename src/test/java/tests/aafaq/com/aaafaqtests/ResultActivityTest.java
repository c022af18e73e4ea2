/*
 * Starts ResultActivity directly with the extras QuestionActivity passes, and checks the pass or
 * fail title, the rounded percentage, the question count, the time and the shared text.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    // as QuestionActivity hands it on
    private static ResultActivity result(int degree, int questions) {
        // The time, year and title are fixed; only the degree and the question count vary between
        // tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("degree", degree)
                .putExtra("numOfQues", questions).putExtra("time", "3:25").putExtra("year", 1).putExtra("title", "التناظر اللفظي ١");
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePassAndSharesTheScore() {
        ResultActivity activity = result(7, 10);
        assertEquals("لقد نجحت", text(activity, R.id.resultTitle));
        // 7 of 10 gives 70, which comes with the pass title.
        assertEquals("70", text(activity, R.id.yourScore));
        assertEquals("10", text(activity, R.id.questionsNum));
        assertEquals("3:25", text(activity, R.id.timeTxt));
        // The View argument is null; the started chooser wraps a text Intent whose text begins
        // with the percentage and the exam title.
        activity.shareText(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("لقد حصلت على 70% في اختبار التناظر اللفظي ١"));
    }

    @Test
    public void belowSevenOfTenFailsWithItsPercentage() {
        ResultActivity activity = result(2, 3);
        assertEquals("لقد خسرت ، أعد المحاولة", text(activity, R.id.resultTitle));
        // 2 of 3 is 66.67 %, shown as 67, so the percentage is rounded rather than cut, and it
        // falls below the 70 that passed.
        assertEquals("67", text(activity, R.id.yourScore));
    }
}
