/*
 * Registers the student for an exam by collecting name, school and school type, prefilled from the
 * "profile" preferences. The values are validated, saved back, and passed to QuestionActivity as a
 * request URL with URL-encoded values, along with the exam data this screen received. Each tap on
 * save first asks DatabaseHelper about this exam, and a -2 result ends the screen without
 * registering. After a successful save the activity finishes, so going back from the questions
 * does not return here.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SaveMyGradeActivity extends AppCompatActivity {
    /**
     * Bound in onCreate and read by the save listener on each tap.
     */
    private EditText nameInput,schoolInput;
    private Spinner gender;
    /**
     * Read once from the "exam_id" extra and used both for the DatabaseHelper check and in the
     * request URL.
     */
    private int examId;
    private DatabaseHelper database;

    public SaveMyGradeActivity() {
        ActivityHooks.attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_my_grade);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        Button saveBtn = findViewById(R.id.saveBtn);
        nameInput = findViewById(R.id.your_name);
        schoolInput = findViewById(R.id.your_school);
        gender = findViewById(R.id.spinner);
        // Index 0 is a placeholder that the listener rejects, so a valid choice is always index 1
        // or 2.
        String[] s = {"أختر النوع ...","بنين","بنات"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,s);
        Toast.makeText(this, "سجل في الاختبار ...", Toast.LENGTH_SHORT).show();
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(arrayAdapter);
        // The activity must be launched with extras; a null bundle would throw here.
        examId = getIntent().getExtras().getInt("exam_id");

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_main2));

        SharedPreferences sharedPreferences = getSharedPreferences("profile", MODE_PRIVATE);
        String nGiven = sharedPreferences.getString("name", "");
        String sGiven = sharedPreferences.getString("School", "");
        String gGiven = sharedPreferences.getString("gender","");

        // Restores the saved choice by matching the stored text against entries 1 and 2; an empty
        // or unknown value leaves the placeholder selected.
        if (gGiven.equals("بنين"))
            gender.setSelection(1);
        else if (gGiven.equals("بنات"))
            gender.setSelection(2);

        database = new DatabaseHelper(this);

        nameInput.setText(nGiven);
        schoolInput.setText(sGiven);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check runs before any validation, so a -2 from getViews for this exam
                // blocks registration even when the input is valid.
                if (database.getViews(examId) == -2) {
                    Toast.makeText(SaveMyGradeActivity.this, "لقد قمت بالتسجيل من قبل", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                    return;
                }
                String name = nameInput.getText().toString();
                String school = schoolInput.getText().toString();
                String gen = gender.getSelectedItem().toString();
                // The name needs at least 11 characters and the school at least 6; each failed
                // check shows its own toast from the matching else branch below.
                if (!name.isEmpty() && name.length() > 10) {
                    if (!school.isEmpty() && school.length() > 5) {
                        if (gen.equals("أختر النوع ...")) {
                            Toast.makeText(SaveMyGradeActivity.this, "اختر نوع المدرسة", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The raw, unencoded values are stored so the next visit prefills readable
                        // text; commit writes synchronously before the activity moves on.
                        SharedPreferences sharedPreferences = getSharedPreferences("profile", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("name",name);
                        editor.putString("School",school);
                        editor.putString("gender",gen);
                        editor.commit();
                        // Encoding happens after saving. UTF-8 is a charset every Java platform
                        // must support, so the catch block is not expected to run.
                        try {
                            name = URLEncoder.encode(name, "UTF-8");
                            school = URLEncoder.encode(school, "UTF-8");
                            gen = URLEncoder.encode(gen,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The values were encoded above so that spaces, ampersands and non-ASCII
                        // letters cannot break the query string.
                        String url = "https://exams-api.example/api/public/index.php/addStudent?"+
                                "name="+name+"&School="+school+"&id="+examId+"&gender="+gen;

                        Intent intent = new Intent(SaveMyGradeActivity.this,QuestionActivity.class);
                        intent.putExtra("url",url);
                        // The serializable "list" extra is copied through its own Bundle and the
                        // rest are copied one by one, so any extra not named here is not passed
                        // on.
                        Bundle b = new Bundle();
                        b.putSerializable("list",getIntent().getExtras().getSerializable("list"));
                        intent.putExtras(b);
                        intent.putExtra("title",getIntent().getExtras().getString("title"));
                        intent.putExtra("exam_id",getIntent().getExtras().getInt("exam_id"));
                        intent.putExtra("type",getIntent().getExtras().getInt("type"));
                        intent.putExtra("duration",getIntent().getExtras().getInt("duration"));
                        intent.putExtra("year",getIntent().getExtras().getInt("year"));
                        intent.putExtra("comper_1",getIntent().getExtras().getString("comper_1"));
                        intent.putExtra("comper_2",getIntent().getExtras().getString("comper_2"));
                        intent.putExtra("comper_3",getIntent().getExtras().getString("comper_3"));
                        // This carries the URL-encoded form of the choice, not the plain spinner
                        // text.
                        intent.putExtra("gender",gen);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack.
                        finish();
                    }else
                        Toast.makeText(SaveMyGradeActivity.this, "أدخل اسم مدرستك", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(SaveMyGradeActivity.this, "أدخل أسمك بالكامل", Toast.LENGTH_SHORT).show();
            }
        });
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
}
