/*
 * Fetches the exam list for a given term and year and shows it in a RecyclerView with
 * swipe-to-refresh. onCreate builds one GET request from the "term" and "year" extras. The
 * response listener turns each result into a TestItem carrying its Question list, then checks the
 * local view count in DatabaseHelper to decide whether to list it. The same request object is
 * queued once at startup and again on each refresh. Both listeners hide the progress bar and the
 * refresh spinner.
 */
package tests.aafaq.com.aaafaqtests;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreExamesActivity extends AppCompatActivity {

    public MoreExamesActivity() {
        // Runs in the constructor, so ActivityHooks.attach receives the instance before onCreate.
        ActivityHooks.attach(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_more_exames);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        this.requestQueue = Volley.newRequestQueue(this);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The launching intent must carry extras with int "term" and "year" values; getExtras()
        // returning null would throw here.
        int term = getIntent().getExtras().getInt("term");
        int year = getIntent().getExtras().getInt("year");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.firstYearColor));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.firstYearColor)));
        StringBuilder sb = new StringBuilder();
        // Only term and year vary; platform=1 and type=1 are fixed. For example, term 2 and year 1
        // give a query ending "term=2&year=1&type=1".
        sb.append("http://examhub.example/api/public/index.php/exams2?platform=1&term=");
        sb.append(term);
        sb.append("&year=");
        sb.append(year);
        sb.append("&type=1");
        // Declared final so the refresh listener can queue this same request again.
        final StringRequest examsRequest = new StringRequest(sb.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response must be an object with a "results" array. Every field read
                    // below uses a throwing getter, so one missing key in any exam or question
                    // aborts the whole list through the catch.
                    JSONArray results = new JSONObject(response).getJSONArray("results");
                    ArrayList<TestItem> exams = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject examJson = results.getJSONObject(i);
                        TestItem testItem = new TestItem();
                        testItem.setTitle(examJson.getString("title"));
                        testItem.setTerm(examJson.getInt("term"));
                        testItem.setYear(examJson.getInt("year"));
                        testItem.setType(examJson.getInt("type"));
                        // Every listed item gets a maximum of 1 here, whatever the server sent.
                        testItem.setMaxViews(1);
                        testItem.setExamId(examJson.getInt("id"));
                        testItem.setDuration(examJson.getInt("duration"));
                        testItem.setOpenViews(examJson.getInt("openViews"));
                        testItem.setComper1(examJson.getString("reading_comp_1"));
                        testItem.setComper2(examJson.getString("reading_comp_2"));
                        testItem.setComper3(examJson.getString("reading_comp_3"));
                        // isCoded is passed through TestItem so later screens can choose the
                        // code-entry path.
                        testItem.setCoded(examJson.getInt("isCoded"));
                        JSONArray questionArray = examJson.getJSONArray("questions");
                        ArrayList<Question> questions = new ArrayList<>();
                        for (int k = 0; k < questionArray.length(); k++) {
                            JSONObject questionJson = questionArray.getJSONObject(k);
                            Question question = new Question();
                            question.setId(questionJson.getInt("id"));
                            question.setQuestion(questionJson.getString("question"));
                            question.setChoice1(questionJson.getString("choice1"));
                            question.setChoice2(questionJson.getString("choice2"));
                            question.setChoice3(questionJson.getString("choice3"));
                            question.setChoice4(questionJson.getString("choice4"));
                            // The question fields are copied one-to-one. reading_comp and
                            // has_image are read as ints, not booleans.
                            question.setReadingComp(questionJson.getInt("reading_comp"));
                            question.setAnswer(questionJson.getInt("answer"));
                            question.setImageUrl(questionJson.getString("image_url"));
                            question.setHasImage(questionJson.getInt("has_image"));
                            questions.add(question);
                        }
                        DatabaseHelper databaseHelper = new DatabaseHelper(MoreExamesActivity.this);
                        // The stored count for this exam decides its fate. A result of -1 leads to
                        // inserting a count of 0 and keeping the exam; a result of 2 skips it; any
                        // other value keeps it.
                        int views = databaseHelper.getViews(testItem.getExamId());
                        if (views == -1) {
                            databaseHelper.insertViews(testItem.getExamId(), 0);
                        } else if (views == 2) {
                            // exams already viewed twice are not listed
                            continue;
                        }
                        // Questions are attached only to exams that passed the count check, so
                        // skipped exams never reach the adapter.
                        testItem.setQuestions(questions);
                        exams.add(testItem);
                    }
                    MoreExamesActivity.this.progressBar.setVisibility(View.GONE);
                    MoreExamesActivity.this.refreshLayout.setRefreshing(false);
                    // A new layout manager and adapter are set on every successful response, so a
                    // refresh fully replaces the previous list.
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MoreExamesActivity.this);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(new TestListAdapter(exams, recyclerView, MoreExamesActivity.this.getResources().getColor(R.color.firstYearColor)));
                    // An empty list still replaces the adapter, and the toast tells the user there
                    // are no new exams.
                    if (exams.size() == 0) {
                        Toast.makeText(MoreExamesActivity.this, "لا يوجد أختبارات جديدة", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // On malformed JSON the spinners are stopped but no adapter is set, so a
                    // refresh leaves the earlier list in place.
                    MoreExamesActivity.this.progressBar.setVisibility(View.GONE);
                    MoreExamesActivity.this.refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors only stop the spinners and show a no-connection message;
                // the current list is kept.
                MoreExamesActivity.this.refreshLayout.setRefreshing(false);
                MoreExamesActivity.this.progressBar.setVisibility(View.GONE);
                Toast.makeText(MoreExamesActivity.this, "لا يوجد أتصال أنترنت", Toast.LENGTH_SHORT).show();
            }
        });
        this.requestQueue.add(examsRequest);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-adds the request built in onCreate, so a refresh always repeats the same term
                // and year query.
                MoreExamesActivity.this.requestQueue.add(examsRequest);
            }
        });
    }

    /**
     * These fields are assigned in onCreate before the request is queued, which is why the
     * listeners can use them.
     */
    private RequestQueue requestQueue;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar up arrow acts like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
