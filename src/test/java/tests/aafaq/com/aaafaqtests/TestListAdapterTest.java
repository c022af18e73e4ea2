/*
 * Checks what exam list rows lead to. A practice row in TestsActivity starts QuestionActivity with
 * the exam's questions and settings as extras. A challenge row in MoreExamesActivity sends a guest
 * to SaveMyGradeActivity and a signed-in user to MessBeforeTestActivity.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class TestListAdapterTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void practiceExamRowOpensItsQuestions() throws Exception {
        TestsActivity list = Net.openList(TestsActivity.class, 1, 1);
        Intent exam = Net.clickExam(list, "استيعاب المقروء ١");
        RecyclerView recycler = list.findViewById(R.id.my_recycler_view);
        // The first row's text is drawn in the first-year colour, in line with the year 1 given to
        // openList and carried in the year extra.
        assertEquals(list.getResources().getColor(R.color.firstYearColor), ((TextView) recycler.getChildAt(0)).getCurrentTextColor());
        assertEquals(QuestionActivity.class.getName(), exam.getComponent().getClassName());
        // The exam holds four questions, and its id, type, duration and coding flag are passed on
        // as extras.
        assertEquals(4, ((ArrayList<?>) exam.getSerializableExtra("list")).size());
        assertEquals("استيعاب المقروء ١", exam.getStringExtra("title"));
        assertEquals(2, exam.getIntExtra("exam_id", 0));
        assertEquals(0, exam.getIntExtra("type", -1));
        assertEquals(15, exam.getIntExtra("duration", 0));
        assertEquals(1, exam.getIntExtra("year", 0));
        assertEquals(0, exam.getIntExtra("isCoded", -1));
        // Only the first six characters of the second reading text are compared.
        assertEquals("النحلة", exam.getStringExtra("comper_2").substring(0, 6));
    }

    @Test
    public void challengeRowBriefsASignedInUserAndRegistersAGuest() throws Exception {
        MoreExamesActivity guest = Net.openList(MoreExamesActivity.class, 1, 1);
        assertEquals(SaveMyGradeActivity.class.getName(), Net.clickExam(guest, "تحدي القدرات ١").getComponent().getClassName());
        // The same list opened before and after signing in shows that the row's target depends on
        // the session.
        Net.signIn();
        MoreExamesActivity user = Net.openList(MoreExamesActivity.class, 1, 1);
        Intent exam = Net.clickExam(user, "تحدي القدرات المرمّز");
        assertEquals(MessBeforeTestActivity.class.getName(), exam.getComponent().getClassName());
        // The coded challenge carries isCoded 1 and type 1 through to the brief screen.
        assertEquals(1, exam.getIntExtra("isCoded", 0));
        assertEquals(1, exam.getIntExtra("type", 0));
    }
}
