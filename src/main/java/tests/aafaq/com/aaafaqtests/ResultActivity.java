/*
 * Shows the result of a finished quiz using the "numOfQues", "degree" and "time" extras from the
 * launching intent. It turns the correct-answer count into a score out of 10 and a whole
 * percentage. It also lets the user share that percentage, together with the "title" extra,
 * through a system chooser. onCreate must run before shareText, because shareText reads the score
 * back from the view that onCreate fills.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ResultActivity extends AppCompatActivity {

    /**
     * Kept as a field, unlike the other views, so shareText can read the percentage shown on
     * screen.
     */
    TextView scoreText;

    public ResultActivity() {
        ActivityHooks.attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView  questionsNum = findViewById(R.id.questionsNum);
        TextView allSum = findViewById(R.id.allSum);
        TextView successPrecentage = findViewById(R.id.successPrecentage);
        TextView successGrade = findViewById(R.id.successGrade);
        TextView timeTxt = findViewById(R.id.timeTxt);
        TextView resultTitle = findViewById(R.id.resultTitle);
        scoreText = findViewById(R.id.yourScore);

        // The activity must be launched with extras; a null bundle from getExtras() would throw
        // here.
        int length = getIntent().getExtras().getInt("numOfQues");
        int degree = getIntent().getExtras().getInt("degree");
        // Score on a 0–10 scale: 14 correct out of 20 gives 140 / 20 = 7.0, which takes the first
        // title below and shows 70. Because this is float division, a question count of zero gives
        // Infinity or NaN instead of throwing.
        float finalDegree = (degree*10f)/length;
        if (finalDegree>=7){
            resultTitle.setText("لقد نجحت");
        }else {
            resultTitle.setText("لقد خسرت ، أعد المحاولة");
        }
        // The fixed labels, 100 total and 70 to pass, agree with the >= 7 cut-off above, since the
        // shown score is finalDegree times 10.
        questionsNum.setText(""+length+"");
        allSum.setText("100");
        successPrecentage.setText("70%");
        successGrade.setText("70");
        scoreText.setText(""+Math.round(finalDegree*10));
        String time = getIntent().getExtras().getString("time");
        timeTxt.setText(time);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.firstYearColor) );
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.firstYearColor)));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == android.R.id.home){
            // The Up arrow behaves like the back button.
            super.onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    public void shareText(View view){

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The percentage is read from the view rather than recomputed, and the "title" extra must
        // come from the same launching intent.
        String shareBody = "لقد حصلت على "+scoreText.getText()+"% في اختبار "+
                getIntent().getExtras().getString("title")+"\n "+
                "حمل التطبيق من هنا: "+"https://play.google.com/store/apps/details?id=com.example.examsapp";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject/Title");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Choose sharing method"));
    }
}
