/*
 * Runs a timed multiple-choice exam. onCreate reads settings and questions from the launching
 * intent, or from the local database, shuffles them, shows the first one and starts a countdown of
 * the given minutes. Each choice tap goes to onClickChoice, which scores it by matching button
 * text against correctAnswer, logs it and advances questionIndex. For types 0 and 1 it also plays
 * a sound and runs a two-second feedback timer around showQuestion. After the last question, type
 * 0 opens ResultActivity after a pause and type 1 sends the grade first; when time runs out,
 * timeUpTimer locks the choices and backs out.
 */
package tests.aafaq.com.aaafaqtests;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class QuestionActivity extends AppCompatActivity {

    /**
     * Only set when type is 1; onClickChoice appends the grade and duration query parameters to it
     * at the end of the exam.
     */
    private String url;
    /**
     * Choice texts of the current question in shuffled display order; indexes 0 to 3 go to buttons
     * 1 to 4.
     */
    private ArrayList<String> shuffledChoices;
    private TextView questionText, timerText, encouragementText;
    private Button choiceButton1, choiceButton2, choiceButton3, choiceButton4;
    /**
     * Index of the question being answered; onClickChoice increments it before showing the next
     * question, so after the last tap it equals questions.size().
     */
    public int questionIndex = 0;
    /**
     * Text, not position, of the right choice for the question on screen, set by prepareChoices;
     * answers are judged by comparing button text with it.
     */
    private String correctAnswer = "";
    private int score = 0;
    private int year;
    private MovableFloatingActionButton floatingButton;
    private CountDownTimer countDownTimer, correctTimer, wrongTimer, timeUpTimer;
    /**
     * Filled on every countdown tick. remainingTime is the raw milliseconds left, kept so the
     * timer can resume after recreation; minutesLeft and secondsLeft split it and feed the
     * elapsed-time string sent with the results.
     */
    private long minutesLeft, secondsLeft, remainingTime;
    private RelativeLayout timeFinished,atEndView1,atEndView;
    private ArrayList<Question> questions;
    /**
     * duration is the exam length in minutes from the intent. type selects the flow: 0 and 1 get
     * answer feedback, 0 ends locally and 1 reports the grade to the server.
     */
    private int duration, type;
    private String title,currentImageUrl;
    private String encouragements[] = {"ممتاز","أنت رائع","أحسنت","أنت مميز"};
    private DatabaseHelper database;
    private String comprehensionText1, comprehensionText2, comprehensionText3;
    private ImageView questionImage;
    private int isCoded;
    private int examId;
    private String code;
    /**
     * Grows by one "id|answer;" entry per tapped question and is posted by submitGrade.
     */
    private String answersLog = "";
    /**
     * Saved across recreation so a restored activity restarts the countdown only if one was
     * running.
     */
    private boolean didStartCountDown = false;
    private View slideView;
    private SlideUp slidingPanel;
    private RequestQueue requestQueue;
    private MediaPlayer correctSound, wrongSound;

    public QuestionActivity(){
        LocaleHelper.applyLocale(this);
    }

    /**
     * Fills the question text and buttons for questions.get(questionIndex). prepareChoices must
     * run first because it builds shuffledChoices and resets correctAnswer. The empty catch also
     * absorbs the out-of-range index when this is called right after the last question is
     * answered.
     */
    private void showQuestion() {

        try {
            prepareChoices(questions.get(questionIndex));

            questionText.setText(questions.get(questionIndex).getQuestion());
            choiceButton1.setText(shuffledChoices.get(0));
            choiceButton2.setText(shuffledChoices.get(1));
            choiceButton3.setText(shuffledChoices.get(2));
            choiceButton4.setText(shuffledChoices.get(3));
        }

        catch (Exception ignored){

        }

    }


    /**
     * Posts the final result as form fields to the saveGrade endpoint. Its listeners ignore the
     * reply, so it runs alongside the GET request in onClickChoice and has no effect on which
     * screen comes next.
     */
    private void submitGrade(){
        String url = "https://quiz-server.example/api/public/index.php/saveGrade";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                // Credentials come from the stored user at the moment Volley builds the request
                // body, not when the request is created.
                SessionStore sessionStore = new SessionStore(getApplicationContext());
                StringRecord user = sessionStore.loadUser();
                params.put("password",user.getPassword());
                params.put("user_id",user.getId());
                params.put("ex_id",String.valueOf(examId));
                params.put("answers",answersLog);
                params.put("grade",String.valueOf(score));
                // The exam code is sent only for coded exams, matching onCreate, which reads the
                // code only when isCoded is 1.
                if(isCoded == 1){
                    params.put("code",code);
                }

                return params;
            }

        };

        requestQueue.add(request);

    }
    /**
     * Copies the four choices, takes the correct one's text from getAnswer (1 to 4), then shuffles
     * so the right answer lands on a random button. An answer value outside 1 to 4 leaves
     * correctAnswer holding the previous question's text.
     */
    private void prepareChoices(Question question) {
        shuffledChoices = new ArrayList<>();
        shuffledChoices.add(question.getChoice1());
        shuffledChoices.add(question.getChoice2());
        shuffledChoices.add(question.getChoice3());
        shuffledChoices.add(question.getChoice4());

        if(question.getAnswer() == 1){
            correctAnswer = question.getChoice1();
        }

        else if(question.getAnswer() == 2){
            correctAnswer = question.getChoice2();
        }

        else if(question.getAnswer() == 3){
            correctAnswer = question.getChoice3();
        }

        else if(question.getAnswer() == 4){
            correctAnswer = question.getChoice4();
        }
        // Example: choices A, B, C, D with answer 3 give correctAnswer C. After shuffling to D, C,
        // A, B it shows on button 2, and onClickChoice still finds it by its text.
        long seed = System.nanoTime();
        Collections.shuffle(shuffledChoices,new Random(seed));


    }

    /**
     * Picks one of the four encouragement strings at random; called from correctTimer's tick while
     * the correct-answer overlay is visible.
     */
    private void showEncouragement(){

        Random rand = new Random();
        int randomIndex = rand.nextInt(encouragements.length);
        encouragementText.setText(encouragements[randomIndex]);

    }

    /**
     * Puts the passage in the panel's scrolling text view, builds a new SlideUp that starts hidden
     * at the bottom, then rewires the floating button to open it. Each call replaces slidingPanel
     * and the button's listener, so the panel shows the text from the latest call.
     */
    private void showComprehension(final String text){

        final TextView textView = findViewById(R.id.textViewComp);
        textView.setMovementMethod(new ScrollingMovementMethod());

        textView.setText(text);

        // Registering a listener, even an empty one, makes the panel clickable, so taps on it are
        // consumed by the panel.
        slideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        SlideUpBuilder builder = new SlideUpBuilder(slideView);
        // The listener checks this text view, so an empty passage, as onCreate passes for
        // questions without one, stops the listener from hiding or showing the floating button.
        SlideListener slideListener = new SlideListener(textView);
        builder.withListeners(slideListener);
        builder.withStartGravity(Gravity.BOTTOM);
        builder.withLoggingEnabled(true);
        builder.withGesturesEnabled(true);
        builder.withStartState(SlideUp.State.HIDDEN);
        builder.withSlideFromOtherView(findViewById(R.id.rootView));
        slidingPanel = builder.build();

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.show();

            }
        });



    }

    // Hides the floating button while the panel slides in and shows it again once the panel is gone
    private class SlideListener implements SlideUp.Listener.Slide, SlideUp.Listener.Visibility {

        /**
         * The passage view whose text decides whether the floating button is toggled at all.
         */
        private final TextView comprehensionView;

        SlideListener(TextView comprehensionView) {
            this.comprehensionView = comprehensionView;
        }

        @Override
        public void onSlide(float slideOffset) {


            // Hides the button only while it is shown and only when there is a passage to read.
            if (floatingButton.isShown() && slideOffset < 100 && !comprehensionView.getText().toString().isEmpty()) {
                    floatingButton.hide();

                }


        }

        @Override
        public void onVisibilityChanged(int visibility) {
            // Brings the button back once the panel is fully gone, so the passage can be reopened.
            if (visibility == View.GONE && !comprehensionView.getText().toString().isEmpty()) {

                floatingButton.show();

            }



        }
    }

    /**
     * Starts the exam clock for duration milliseconds, ticking every period milliseconds, and
     * replaces countDownTimer; onDestroy cancels it.
     */
    private void startCountDown(final long duration, final long period){

        countDownTimer =
                new CountDownTimer(duration, period) {
                    @Override
                    public void onTick(long l) {

                        // Seconds within the current minute. For l = 125000, toSeconds gives 125
                        // and toMinutes gives 2, so 125 - 120 = 5 and the text reads "2:05".
                        secondsLeft =  TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l));
                        minutesLeft = TimeUnit.MILLISECONDS.toMinutes(l) ;
                        timerText.setText(String.format("%d:%02d",minutesLeft,secondsLeft));
                        // Kept for onSaveInstanceState so a recreated activity can resume from
                        // this point.
                        remainingTime = l;

                    }



                    @Override
                    public void onFinish() {

                        timerText.setText("انتهى الوقت");
                        // Time-up handling goes to timeUpTimer, which shows the banner, locks the
                        // choices and then leaves the screen.
                        timeUpTimer.start();


                    }
                }.start();

        // Set after start() so the saved state records that a clock is running.
        didStartCountDown = true;

    }

    /**
     * Locks all four choices and the image preview while feedback or the time-up banner is shown;
     * enableChoices undoes it.
     */
    public void disableChoices() {

        choiceButton1.setEnabled(false);
        choiceButton2.setEnabled(false);
        choiceButton3.setEnabled(false);
        choiceButton4.setEnabled(false);
        questionImage.setEnabled(false);

    }

    public void enableChoices(){

        choiceButton1.setEnabled(true);
        choiceButton2.setEnabled(true);
        choiceButton3.setEnabled(true);
        choiceButton4.setEnabled(true);
        questionImage.setEnabled(true);
    }

    /**
     * Returns true when the whole string is a dotted host name, with an optional scheme or www
     * prefix and an optional path or query. Host characters must be lowercase letters, digits or
     * hyphens. An empty string, or a single word with no dot, fails, so no image is shown for such
     * values.
     */
    public boolean isUrl(String url) {
        Pattern p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaves the exam and stops the pending feedback and time-up timers so none of them fires
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        timeUpTimer.cancel();
        correctTimer.cancel();
        wrongTimer.cancel();
    }

    /**
     * Scores the tapped choice, records it, advances questionIndex and sets up the next question's
     * image and passage. After the last question it moves to the result flow for the exam type.
     * Taps after the list is used up do nothing, because of the outer index check.
     */
    public void onClickChoice(final View view) {

        if (questionIndex < questions.size()) {
            // Each answer is logged as "questionId|correctAnswer;"
            answersLog += questions.get(questionIndex).getId()+"|"+correctAnswer+";";


            // Used only for wrong answers. It keeps the correct and wrong highlights on screen for
            // two seconds, then resets all four backgrounds and shows the next question.
            CountDownTimer timer = new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {

                    choiceButton1.setBackgroundResource(R.drawable.rounded_button_ques);
                    choiceButton2.setBackgroundResource(R.drawable.rounded_button_ques);
                    choiceButton3.setBackgroundResource(R.drawable.rounded_button_ques);
                    choiceButton4.setBackgroundResource(R.drawable.rounded_button_ques);
                    showQuestion();



                }
            };

            // Incremented before any showQuestion call, so those calls show the next question.
            // correctAnswer still holds this question's answer until showQuestion runs.
            questionIndex++;


            // A choice counts as right only if the tapped view is this button and the button's
            // text equals correctAnswer. The buttons are tried one by one, and anything else falls
            // to the wrong-answer branch.
            if (view.getId() == choiceButton1.getId() && correctAnswer.equals(choiceButton1.getText())) {
                score++;
                // Only types 0 and 1 give feedback. The correct path shows the next question at
                // once, while correctTimer shows the encouragement overlay over it.
                if(type == 0 || type == 1) {
                    correctSound.start();
                    correctTimer.start();
                     showQuestion();


                }
            }

            else if (view.getId() == choiceButton2.getId() && correctAnswer.equals(choiceButton2.getText())) {
                score++;
                if(type == 0 || type == 1) {
                    correctSound.start();
                    correctTimer.start();
                     showQuestion();


                }
            }

            else if (view.getId() == choiceButton3.getId() && correctAnswer.equals(choiceButton3.getText())) {
                score++;
                if(type == 0 || type == 1) {
                    correctSound.start();
                    correctTimer.start();
                     showQuestion();

                }
            }

            else if (view.getId() == choiceButton4.getId() && correctAnswer.equals(choiceButton4.getText())) {
                score++;
                if(type == 0 || type == 1) {
                    correctSound.start();
                    correctTimer.start();
                    showQuestion();

                }
            }

            else{
                // Here showQuestion is delayed through timer, so the highlights below are drawn on
                // the current question before its choices are replaced.
                if(type == 0 || type == 1) {

                    wrongTimer.start();
                    wrongSound.start();


                    timer.start();



                    // Highlight the correct choice, then mark the tapped one as wrong
                    if (correctAnswer.equals(choiceButton1.getText())) {
                        choiceButton1.setBackgroundResource(R.drawable.rounded_button_ques_corr);
                    } else if (correctAnswer.equals(choiceButton2.getText())) {
                        choiceButton2.setBackgroundResource(R.drawable.rounded_button_ques_corr);
                    } else if (correctAnswer.equals(choiceButton3.getText())) {
                        choiceButton3.setBackgroundResource(R.drawable.rounded_button_ques_corr);
                    } else if (correctAnswer.equals(choiceButton4.getText())) {
                        choiceButton4.setBackgroundResource(R.drawable.rounded_button_ques_corr);
                    }

                    view.setBackgroundResource(R.drawable.rounded_button_ques_wrong);

                }
            }

            // The next question's image and passage are set immediately, even when the
            // wrong-answer path delays its text by two seconds.
            if (questionIndex < questions.size()) {

                // Uses the bitmap stored in the local database when there is one, otherwise
                // Picasso fetches the URL. currentImageUrl is kept for the preview dialog.
                if(isUrl(questions.get(questionIndex).getImageUrl())){

                    questionImage.setVisibility(View.VISIBLE);
                    currentImageUrl = questions.get(questionIndex).getImageUrl();
                    if(database.loadImage(questions.get(questionIndex).getImageUrl()) == null){
                        Picasso.with(QuestionActivity.this)

                                .load(questions.get(questionIndex).getImageUrl())
                                .into(questionImage);  }
                    else {
                        questionImage.setImageBitmap(
                                database.loadImage(questions.get(questionIndex).getImageUrl())

                        );

                    }


                }

                else{

                    questionImage.setVisibility(View.INVISIBLE);
                }
                // ReadingComp 0 means no passage. Values 1 to 3 pick one of the three passages
                // from the intent and show the floating button that opens it.
                if(questions.get(questionIndex).getReadingComp() == 0){

                    floatingButton.setVisibility(View.INVISIBLE);
                }

                else{
                    if(questions.get(questionIndex).getReadingComp() == 1){

                        showComprehension(comprehensionText1);

                    }

                    else if(questions.get(questionIndex).getReadingComp() == 2){


                        showComprehension(comprehensionText2);

                    }

                    else if(questions.get(questionIndex).getReadingComp() == 3){

                        showComprehension(comprehensionText3);

                    }

                    floatingButton.setVisibility(View.VISIBLE);

                }

                // Questions of three lines or more get a fixed 25dip text size.
                if(questionText.getLineCount() >= 3){

                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);

                }
            }






            // Reached right after the last answer. Both flows open ResultActivity with the score,
            // elapsed time, question count and year.
            if(questionIndex >= questions.size()){

                if(type == 0){

                    // Waits two seconds so the last feedback can play before the screen changes.
                    new CountDownTimer(2000,1000) {
                        @Override
                        public void onTick(long l) {


                        }

                        @Override
                        public void onFinish() {
                            if (type == 0) {
                                Intent intent = new Intent(QuestionActivity.this, ResultActivity.class);
                                intent.putExtra("degree", score);
                                // Elapsed time as minutes:seconds, worked out from the time left.
                                // With duration 10 and 7:15 left it gives 10 - 7 - 1 = 2 and 60 -
                                // 15 = 45, so "2:45".
                                intent.putExtra("time", duration - minutesLeft - 1 + ":"
                                        + (60 - secondsLeft));
                                intent.putExtra("numOfQues", questions.size());
                                intent.putExtra("year",year);
                                intent.putExtra("title",title);
                                startActivity(intent);
                                QuestionActivity.this.finish();

                            }

                        }
                    }.start();

                }

                else if(type == 1){

                    final ProgressDialog progressDialog = new ProgressDialog(QuestionActivity.this);

                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("تسجيل الدرجة");

                    // The grade and elapsed time are added to the server URL from the intent. They
                    // are joined with "&", so they continue a query string already in that URL.
                    url += "&grade="+score;
                    url +="&duration=" +(duration - minutesLeft - 1 + ":"
                            + (60 - secondsLeft));

                    progressDialog.show();

                    // The POST from submitGrade and the GET below go out together; only the GET's
                    // reply decides the next screen.
                    submitGrade();

                    StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            progressDialog.dismiss();
                            try {

                                // Runs before the reply is parsed, so the stored view count
                                // becomes -2 whenever the server answers, whatever the answer
                                // says.
                                database.updateViews(examId,-2);

                                JSONObject jsonObject = new JSONObject(response);

                                // A false "process" is thrown as a JSONException, so the same
                                // catch handles it and a malformed reply. Both show an error toast
                                // and still open the results.
                                if(jsonObject.getBoolean("process")){

                                    Toast.makeText(QuestionActivity.this,"تم التسجيل" ,Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(QuestionActivity.this, ResultActivity.class);
                                    intent.putExtra("degree", score);
                                    intent.putExtra("time", duration - minutesLeft - 1 + ":"
                                            + (60 - secondsLeft));
                                    intent.putExtra("numOfQues", questions.size());
                                    intent.putExtra("year",year);
                                    startActivity(intent);
                                    QuestionActivity.this.finish();

                                }
                                else throw new JSONException("the grade was not registered");



                            } catch (JSONException e) {

                                Toast.makeText(QuestionActivity.this,"حدث خطأ أثناء التسجيل" ,Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                Intent intent = new Intent(QuestionActivity.this, ResultActivity.class);
                                intent.putExtra("degree", score);
                                intent.putExtra("time", duration - minutesLeft - 1 + ":"
                                        + (60 - secondsLeft));
                                intent.putExtra("numOfQues", questions.size());
                                intent.putExtra("year",year);
                                startActivity(intent);
                                QuestionActivity.this.finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {


                            // With no reply, the results screen is skipped and the activity simply
                            // backs out.
                            Toast.makeText(QuestionActivity.this,"لا يوجد اتصال انترنت" ,Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            QuestionActivity.this.onBackPressed();

                        }
                    });
                    requestQueue.add(request);

                }

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The year extra picks the layout: a value above 1 uses the second question layout. Every
        // read below assumes the extras bundle is present.
        year = getIntent().getExtras().getInt("year");
        if(year > 1){

            setContentView(R.layout.activity_question_2);

        }
        else{

            setContentView(R.layout.activity_question);

        }




        // Full screen with the orientation locked for the whole exam.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // One queue for the activity, shared by submitGrade and the final grade request.
        requestQueue = Volley.newRequestQueue(this);

        isCoded = getIntent().getExtras().getInt("isCoded");

        if(isCoded == 1){
            code = getIntent().getExtras().getString("code");
        }

        questionText = (TextView) findViewById(R.id.questionTxt);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        floatingButton = (MovableFloatingActionButton) findViewById(R.id.fab);
        floatingButton.setVisibility(View.INVISIBLE);
        slideView = findViewById(R.id.slideView);
        encouragementText = (TextView)findViewById(R.id.encTxt);
        TextView titleText = (TextView)findViewById(R.id.titleTxt);
        timerText = (TextView) findViewById(R.id.timerTxt);
        choiceButton1 = (Button) findViewById(R.id.choice1);
        choiceButton2 = (Button) findViewById(R.id.choice2);
        choiceButton3 = (Button) findViewById(R.id.choice3);
        choiceButton4 = (Button) findViewById(R.id.choice4);
        atEndView = (RelativeLayout)findViewById(R.id.atEndView) ;
        atEndView1 = (RelativeLayout)findViewById(R.id.atEndView1) ;

        // Tapping either feedback overlay dismisses it early, re-enables the choices and stops
        // both feedback timers so their onFinish does not run.
        atEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                atEndView.setVisibility(View.INVISIBLE);
                atEndView1.setVisibility(View.INVISIBLE);
                enableChoices();
                correctTimer.cancel();
                wrongTimer.cancel();
            }
        });

        atEndView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                atEndView.setVisibility(View.INVISIBLE);
                atEndView1.setVisibility(View.INVISIBLE);
                enableChoices();
                correctTimer.cancel();
                wrongTimer.cancel();
            }
        });

        // Two-second correct-answer feedback. Because the interval equals the length, onTick runs
        // once at the start, showing the overlay with a random encouragement and locking the
        // choices. onFinish then hides the overlay and unlocks the choices.
        correctTimer = new CountDownTimer(2000,2000) {
            @Override
            public void onTick(long l) {


                atEndView.setVisibility(View.VISIBLE);
                showEncouragement();
                disableChoices();

            }

            @Override
            public void onFinish() {
                atEndView.setVisibility(View.INVISIBLE);
                enableChoices();

            }
        };
        // Two-second lock after a wrong answer, while the coloured buttons show the feedback;
        // onFinish re-enables the choices.
        wrongTimer = new CountDownTimer(2000,2000) {
            @Override
            public void onTick(long l) {

                disableChoices();

            }

            @Override
            public void onFinish() {
                atEndView1.setVisibility(View.INVISIBLE);
                enableChoices();

            }
        };

        questionImage = (ImageView)findViewById(R.id.imageView);
        // Opens a dialog with no title that shows the current question's image. Like the inline
        // image, it comes from the database when stored there, otherwise from the network.
        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog previewDialog = new Dialog(QuestionActivity.this);
                previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                previewDialog.setContentView(R.layout.preview_image);
                ImageView imageView = previewDialog.findViewById(R.id.iv_preview_image);
                if(database.loadImage(currentImageUrl) == null){
                    Picasso.with(QuestionActivity.this)

                            .load(currentImageUrl)
                            .into(imageView);  }
                else {
                    imageView.setImageBitmap(
                            database.loadImage(currentImageUrl)

                    );

                }
                previewDialog.show();
            }
        });

        comprehensionText1 = getIntent().getExtras().getString("comper_1");
        comprehensionText2 = getIntent().getExtras().getString("comper_2");
        comprehensionText3 = getIntent().getExtras().getString("comper_3");
        isCoded = getIntent().getExtras().getInt("isCoded");
        // Both players are created once per activity and released in onDestroy.
        correctSound = MediaPlayer.create(this, R.raw.correctanswer2);
        wrongSound = MediaPlayer.create(this,R.raw.wronganswer2);
        // Hides only the correct-answer overlay and leaves the timers running.
        findViewById(R.id.bbb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atEndView.setVisibility(View.INVISIBLE);

            }
        });

        examId = getIntent().getExtras().getInt("exam_id");

        database = new DatabaseHelper(this);

        // Each opening of the exam adds one to its stored view count.
        int views = database.getViews(examId);

        views++;

        database.updateViews(examId, views);


        // Hides the wrong-answer overlay and stops both feedback timers.
        findViewById(R.id.bbb1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atEndView1.setVisibility(View.INVISIBLE);
                wrongTimer.cancel();
                correctTimer.cancel();

            }
        });

        // Questions passed in the intent come first; a missing or empty list is filled from the
        // database for this exam.
        questions = (ArrayList<Question>) getIntent().getExtras().getSerializable("list");
        title = getIntent().getExtras().getString("title");
        if(questions == null){

            questions = new ArrayList<>();
            questions.addAll(database.getQuestions(examId));

        }
        else if(questions.size() == 0){

            questions.addAll(database.getQuestions(examId));

        }
        long seed = System.nanoTime();
        // The question order is random for each launch, with a nanoTime seed so it differs between
        // runs.
        Collections.shuffle(questions,new Random(seed));
        // The first question is shown here directly rather than through showQuestion, including
        // its passage and image, which showQuestion does not handle.
        Question question = questions.get(0);

        questionText.setText(question.getQuestion());

        // With no passage, the panel is still built with empty text so the slide listener leaves
        // the floating button alone, and the panel view is hidden.
        if(question.getReadingComp() == 0){

            showComprehension("");
            slideView.setVisibility(View.INVISIBLE);
        }

        else{
            if(question.getReadingComp() == 1){

                showComprehension(comprehensionText1);

            }

            else if(question.getReadingComp() == 2){


                showComprehension(comprehensionText2);

            }

            else if(question.getReadingComp() == 3){

                showComprehension(comprehensionText3);

            }

            floatingButton.setVisibility(View.VISIBLE);
        }


        // The image view is changed only when the first question has a URL-like image value;
        // otherwise it keeps the visibility set in the layout.
        if(isUrl(question.getImageUrl())){

            questionImage.setVisibility(View.VISIBLE);
            currentImageUrl = questions.get(0).getImageUrl();
            if(database.loadImage(currentImageUrl) == null){
                Picasso.with(QuestionActivity.this)

                        .load(questions.get(0).getImageUrl())
                        .into(questionImage);  }
            else {
                questionImage.setImageBitmap(
                        database.loadImage(questions.get(0).getImageUrl())

                );

            }


        }

        titleText.setText(title);

        prepareChoices(question);

        choiceButton1.setText(shuffledChoices.get(0));
        choiceButton2.setText(shuffledChoices.get(1));
        choiceButton3.setText(shuffledChoices.get(2));
        choiceButton4.setText(shuffledChoices.get(3));

        timeFinished = (RelativeLayout) findViewById(R.id.timeFinished);

        // type decides the end-of-exam flow in onClickChoice; url is read only when the grade goes
        // to the server.
        type = getIntent().getExtras().getInt("type");

        if (type == 1) {
            url = getIntent().getExtras().getString("url");
        }

        // Runs for two seconds, ticking every millisecond; each tick keeps the time-up banner
        // visible and the choices locked. onFinish then backs out of the exam, and any exception
        // from leaving is swallowed.
        timeUpTimer = new CountDownTimer(2000, 1) {
            @Override
            public void onTick(long l) {

                timeFinished.setVisibility(View.VISIBLE);
                disableChoices();

            }

            @Override
            public void onFinish() {

                try {

                    onBackPressed();

                } catch (Exception ignored) {

                }


            }
        };

        // Exam length in minutes, read before startCountDown below turns it into milliseconds.
        duration = getIntent().getExtras().getInt("duration");

        // On recreation the clock resumes from the last saved tick and the saved timer text shows
        // until the next tick. A fresh start with duration 15 runs 15 * 60 * 1000 = 900000 ms,
        // ticking once per second.
        if (savedInstanceState != null) {

            remainingTime = savedInstanceState.getLong("remainingTime");
            didStartCountDown = savedInstanceState.getBoolean("didStartCountDown");
            timerText.setText(savedInstanceState.getString("textViewCountDown"));

            if(didStartCountDown){

                startCountDown(remainingTime, 1000);
            }

        }

        else {
            startCountDown(1 * duration * 60 * 1000, 1000);
        }

         if(questionText.getLineCount() >= 3){

            questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);

        }

    }

    /**
     * Saves the three values that onCreate reads back on recreation to resume the clock and its
     * display.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("remainingTime",remainingTime);
        outState.putBoolean("didStartCountDown",didStartCountDown);
        outState.putString("textViewCountDown",timerText.getText().toString());



    }

    // the countdown stops and the sounds are released once the exam is left
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        correctSound.release();
        wrongSound.release();
    }
}
