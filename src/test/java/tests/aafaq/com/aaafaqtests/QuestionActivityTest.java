/*
 * Drives QuestionActivity under Robolectric through practice and challenge exams. Each test builds
 * an exam Intent from the practice list, sometimes narrowed by only, and opens the activity. It
 * then clicks right or wrong choices, which choice finds by matching the shown question against
 * the Intent's question list. idle advances the main looper's clock so that delayed steps run.
 * Outcomes are read from the started ResultActivity Intent, from view colours compared with
 * drawable resources, from the timer text and from the records the Backend stub collects.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Backend;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    /**
     * Opens the practice list with the arguments 1, 1 and returns the Intent that Net.clickExam
     * gives for the row with this title; the tests open it as the exam, with its questions under
     * "list".
     */
    private static Intent practice(String title) throws InterruptedException {
        return Net.clickExam(Net.openList(TestsActivity.class, 1, 1), title);
    }

    // the exam with only those of its questions that have the given reading text (0 none) or an image
    private static Intent only(Intent exam, int readingText, boolean image) {
        ArrayList<Question> questions = new ArrayList<>();
        // isEmpty() != image keeps a question with an empty image URL only when image is false,
        // and one with a URL only when image is true; e.g. only(exam, 0, true) keeps the pictured
        // questions that have no reading text.
        for (Question question : (ArrayList<Question>) exam.getSerializableExtra("list"))
            if (question.getReadingComp() == readingText && question.getImageUrl().isEmpty() != image) questions.add(question);
        // putExtra replaces the list on the same Intent, so the Intent passed in is changed as
        // well as returned.
        return exam.putExtra("list", questions);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the first question
     * is on screen when this returns.
     */
    private static QuestionActivity open(Intent exam) {
        return Robolectric.buildActivity(QuestionActivity.class, exam).setup().get();
    }

    /**
     * Finds the question whose text is on screen and returns the first of the four buttons whose
     * label equals (right true) or differs from (right false) the choice at getAnswer() - 1; the
     * answer is 1-based, so answer 3 compares with choice3.
     */
    private static Button choice(QuestionActivity activity, boolean right) {
        String shown = ((TextView) activity.findViewById(R.id.questionTxt)).getText().toString();
        for (Question question : (ArrayList<Question>) activity.getIntent().getSerializableExtra("list"))
            if (question.getQuestion().equals(shown))
                for (int id : new int[]{R.id.choice1, R.id.choice2, R.id.choice3, R.id.choice4}) {
                    Button button = activity.findViewById(id);
                    String[] choices = {question.getChoice1(), question.getChoice2(), question.getChoice3(), question.getChoice4()};
                    if (button.getText().toString().equals(choices[question.getAnswer() - 1]) == right) return button;
                }
        // Reached when no listed question has the shown text, or no button fits.
        throw new AssertionError("no such choice for " + shown);
    }

    // the colour drawn at the middle of the view's left edge, clear of its centred text, and the colour of a drawable
    private static int colour(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Sampling at x 2 and half the height reads the background beside the text instead of its
        // glyphs; a view with zero width or height would make createBitmap throw.
        return drawn.getPixel(2, view.getHeight() / 2);
    }

    private static int colour(int drawable) {
        // The top-left pixel stands for the whole drawable, so the comparisons take each
        // background to be one colour.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
    }

    private static void idle(long seconds) {
        // Runs every main-looper task due within the span, so timers and delayed steps fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void rightAnswersCountAndEndInTheResult() throws Exception {
        QuestionActivity activity = open(practice("التناظر اللفظي ١"));
        // Each right answer takes 1 s to show the end view with a praise text and 2 s more to move
        // on; after the third answer the activity has started the result.
        for (int i = 0; i < 3; i++) {
            choice(activity, true).performClick();
            idle(1);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.atEndView).getVisibility());
            // The shown text only has to be a substring of this fixed string, so any one of its
            // words passes.
            assertTrue("ممتاز أنت رائع أحسنت أنت مميز".contains(((TextView) activity.findViewById(R.id.encTxt)).getText()));
            idle(2);
        }
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // 3 right of 3 questions gives degree 3 and numOfQues 3, and the title is passed through
        // unchanged.
        assertEquals(3, result.getIntExtra("degree", 0));
        assertEquals(3, result.getIntExtra("numOfQues", 0));
        assertEquals("التناظر اللفظي ١", result.getStringExtra("title"));
    }

    @Test
    public void aWrongAnswerShowsTheRightOne() throws Exception {
        QuestionActivity activity = open(practice("التناظر اللفظي ١"));
        Button right = choice(activity, true), wrong = choice(activity, false);
        wrong.performClick();
        // Straight after the wrong click, the right button shows the correct-answer background and
        // the clicked one the wrong-answer background.
        assertEquals(colour(R.drawable.rounded_button_ques_corr), colour(right));
        assertEquals(colour(R.drawable.rounded_button_ques_wrong), colour(wrong));
        // After 3 s both buttons are back to the plain question background.
        idle(3);
        assertEquals(colour(R.drawable.rounded_button_ques), colour(right));
        assertEquals(colour(R.drawable.rounded_button_ques), colour(wrong));
    }

    @Test
    public void timeUpGoesBack() throws Exception {
        QuestionActivity activity = open(practice("التناظر اللفظي ١"));
        idle(60);
        assertEquals("٨:٥٩", ((TextView) activity.findViewById(R.id.timerTxt)).getText().toString());
        // 9 * 60 + 1 more seconds makes 601 s in all, after which the timer shows the time-up text
        // and the timeFinished view is visible.
        idle(9 * 60 + 1);
        assertEquals("انتهى الوقت", ((TextView) activity.findViewById(R.id.timerTxt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeFinished).getVisibility());
        // 3 s later the activity has finished itself.
        idle(3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheExamStopsItsCountdown() throws Exception {
        ActivityController<QuestionActivity> exam = Robolectric.buildActivity(QuestionActivity.class, practice("التناظر اللفظي ١")).setup();
        exam.get().onBackPressed();
        // Back press, then pause, stop and destroy, leave the screen. Idling 11 minutes, more than
        // the 601 s that end the timer in timeUpGoesBack, must not show the time-up text, so
        // destroying the activity has to cancel the countdown.
        exam.pause().stop().destroy();
        idle(11 * 60);
        assertNotEquals("انتهى الوقت", ((TextView) exam.get().findViewById(R.id.timerTxt)).getText().toString());
    }

    @Test
    public void anImageQuestionShowsTheStoredPictureOrDownloadsItAndPreviews() throws Exception {
        // Only questions with no reading text and an image are kept, so the first question shown
        // has a picture.
        Intent exam = only(practice("استيعاب المقروء ١"), 0, true);
        QuestionActivity loaded = open(exam);
        ImageView image = loaded.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        // With no stored bitmap, the view ends up with a PicassoDrawable, checked by class simple
        // name because the class is not imported; waitFor holds the test until it is set.
        Net.waitFor(() -> image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Bitmap stored = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A 4 x 4 bitmap stored under the question's image address lets the second open find it in
        // the database; its width of 4 tells it apart from a downloaded picture.
        new DatabaseHelper(loaded).saveImage("http://exams-api.example/images/203.png", stored);
        QuestionActivity activity = open(exam);
        ImageView shown = activity.findViewById(R.id.imageView);
        assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        // Clicking the image opens a dialog whose preview shows the same stored bitmap.
        shown.performClick();
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.iv_preview_image);
        assertEquals(4, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aReadingQuestionOpensItsText() throws Exception {
        // Keeps only questions with reading text 1 and no image, so the fab for the text is shown.
        Intent exam = only(practice("استيعاب المقروء ١"), 1, false);
        QuestionActivity activity = open(exam);
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.slideView).getVisibility());
        // A down at (5,5) and an up at (6,5), with the same timestamps, make a tap on the fab,
        // which must open the slideView panel.
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 6, 5, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slideView).getVisibility());
        // The panel shows the exam's comper_1 extra.
        assertEquals(exam.getStringExtra("comper_1"), ((TextView) activity.findViewById(R.id.textViewComp)).getText().toString());
    }

    @Test
    public void aChallengeSavesTheGradeAndTheStudentOnce() throws Exception {
        Net.signIn();
        MoreExamesActivity list = Net.openList(MoreExamesActivity.class, 1, 1);
        // A signed-in user reaches the challenge through MessBeforeTestActivity, whose button
        // starts the exam Intent used below.
        MessBeforeTestActivity brief = Robolectric.buildActivity(MessBeforeTestActivity.class, Net.clickExam(list, "تحدي القدرات ١")).setup().get();
        brief.findViewById(R.id.button).performClick();
        Intent challenge = shadowOf(brief).getNextStartedActivity();
        QuestionActivity activity = open(challenge);
        DatabaseHelper database = new DatabaseHelper(activity);
        // Opening the challenge records one view for id 4.
        assertEquals(1, database.getViews(4));
        // The sizes are taken before answering, so the new records are found at exactly these
        // indices.
        int students = Backend.students.size(), grades = Backend.grades.size();
        choice(activity, true).performClick();
        idle(3);
        // One right and one wrong answer, 3 s apart, end the exam and start ResultActivity.
        choice(activity, false).performClick();
        assertEquals(ResultActivity.class.getName(), Net.waitForStart(activity));
        Map<String, String> student = Backend.students.get(students);
        // Grade 1 counts the single right answer.
        assertEquals("1", student.get("grade"));
        assertEquals("4", student.get("id"));
        assertTrue(student.containsKey("duration"));
        // The grade record can arrive after the result screen has started, hence the wait; its
        // answers string starts with 40.
        Net.waitFor(() -> Backend.grades.size() == grades + 1);
        assertEquals("1", Backend.grades.get(grades).get("grade"));
        assertTrue(Backend.grades.get(grades).get("answers").startsWith("40"));
        // -2 is the count SaveMyGradeActivity treats as already taken, as
        // refusesAChallengeAlreadyTaken shows.
        assertEquals(-2, database.getViews(4));
        QuestionActivity again = open(challenge);
        choice(again, true).performClick();
        idle(3);
        choice(again, true).performClick();
        // A second run still reaches the result but shows the registration error toast, so the
        // student is not saved twice.
        Net.waitForToast("حدث خطأ أثناء التسجيل");
        assertEquals(ResultActivity.class.getName(), Net.waitForStart(again));
    }
}
