/*
 * Loads the exam list for the intent's term and year from a web service through Volley. Each JSON
 * exam and its questions become TestItem and Question objects in the shared exams list, shown with
 * a TestListAdapter. Every successful response is stored raw in the "ExamsWithLessons" preferences
 * under its request URL. The error path rebuilds the list from that copy, so a list loaded earlier
 * still shows when the request fails. Pull-to-refresh re-queues the same request, and a menu item
 * caches every question image through Glide into DatabaseHelper behind a progress dialog.
 */
package tests.aafaq.com.aaafaqtests;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestsActivity extends AppCompatActivity {
    /**
     * Created in onCreate and reused by pull-to-refresh.
     */
    private RequestQueue requestQueue;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Filled by either response handler and read by downloadImages and the adapter. Each handler
     * clears it first, so a refresh replaces the list rather than appending to it.
     */
    ArrayList<TestItem> exams;
    /**
     * Log tag used by onRequestPermissionsResult.
     */
    String tag = "TestsActivity";

    public TestsActivity() {
        ActivityHooks.attach(this);
    }

    /**
     * Collects image URLs only from the exams currently loaded, so with an empty list the dialog
     * opens and closes at once.
     */
    public void downloadImages(){
        final ProgressDialog progressDialog = new ProgressDialog(TestsActivity.this);
        progressDialog.show();
        // Not cancelable, so it blocks the screen until every image load has reported back.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("تحميل الصور ...");
        final ArrayList<String> imgUrls = new ArrayList<>();
        // Duplicate URLs are kept. Two questions sharing an image give two loads and two counts,
        // and the second callback finds the image already stored.
        for (TestItem i : exams)
            for (Question j : i.getQuestions())
                if (isValidUrl(j.getImageUrl()))
                    imgUrls.add(j.getImageUrl());
        if (imgUrls.size() == 0) {
            progressDialog.dismiss();
            return;
        }
        final DatabaseHelper database = new DatabaseHelper(this);
        // A one-element array, because anonymous classes can only capture effectively final locals
        // while the element itself can still change. Glide calls its targets on the main thread,
        // so the decrements do not race.
        final int[] pending = {imgUrls.size()};
        // Each URL starts its own asynchronous load, so the loop returns before any image arrives.
        for (int i = 0; i < imgUrls.size(); i++){
            final String url = imgUrls.get(i);
            Glide
                    .with(this)
                    .load(url)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            // store the image only if it isn't saved yet
                            if (database.loadImage(url) == null)
                                database.saveImage(url,resource);
                            // Counting down on success and on failure alike closes the dialog once
                            // all loads finish. With 3 URLs it closes on the third callback,
                            // whatever the results.
                            if (--pending[0] == 0)
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (--pending[0] == 0)
                                progressDialog.dismiss();
                        }
                    });
        }
    }

    public boolean isValidUrl(String url) {
        Pattern p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
        Matcher m = p.matcher(url);
        // The ^ and $ anchors tie the pattern to both ends, so find() acts as a whole-string match
        // here.
        if(m.find()) {
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tests);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        exams = new ArrayList<>();
        final Button btn = findViewById(R.id.btn);
        final RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        requestQueue = Volley.newRequestQueue(TestsActivity.this);

        // Both values come from the launch extras, which must be present; they feed the request
        // URL and the MoreExamesActivity button.
        final int term = this.getIntent().getExtras().getInt("term");
        final int year = this.getIntent().getExtras().getInt("year");

        swipeRefresh = findViewById(R.id.swipe_refresh);
        progressBar = findViewById(R.id.progressBar1);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestsActivity.this,MoreExamesActivity.class);
                intent.putExtra("term",term);
                intent.putExtra("year",year);
                // The button opens type 1 exams, while this screen's own request asks for type 0.
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });

        // The full URL also serves as the cache key in "ExamsWithLessons", so each term and year
        // pair keeps its own stored response.
        final String url = "http://exams-api.example/api/public/index.php/exams2?platform=1&term="+term+"&year="+year+"&type="+0;
        final StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is stored before parsing, and apply writes it in the background.
                    SharedPreferences sharedPreferences = getSharedPreferences("ExamsWithLessons", MODE_PRIVATE);
                    SharedPreferences.Editor saver = sharedPreferences.edit();
                    saver.putString(url,response);
                    saver.apply();
                    // Cleared so that a refresh replaces the list instead of appending to it.
                    exams.clear();
                    JSONObject results = new JSONObject(response);
                    JSONArray jsonArray = results.getJSONArray("results");
                    for (int index = 0 ; index< jsonArray.length(); index++) {
                        JSONObject explrObject = jsonArray.getJSONObject(index);
                        TestItem testItem = new TestItem();
                        testItem.setTitle(explrObject.getString("title"));
                        testItem.setTerm(explrObject.getInt("term"));
                        testItem.setYear(explrObject.getInt("year"));
                        testItem.setType(explrObject.getInt("type"));
                        // Every exam gets a max view count of 1, regardless of the response.
                        testItem.setMaxViews(1);
                        testItem.setExamId(explrObject.getInt("id"));
                        testItem.setDuration(explrObject.getInt("duration"));
                        testItem.setComper1(explrObject.getString("reading_comp_1"));
                        testItem.setComper2(explrObject.getString("reading_comp_2"));
                        testItem.setComper3(explrObject.getString("reading_comp_3"));
                        // Each exam and question needs all of these keys. A missing key throws
                        // JSONException, which skips the remaining exams and the adapter update
                        // below.
                        JSONArray questionArray = explrObject.getJSONArray("questions");
                        ArrayList<Question> questions = new ArrayList<>();
                        for (int j = 0; j < questionArray.length(); j++){
                            JSONObject question = questionArray.getJSONObject(j);
                            Question question1 = new Question();
                            question1.setId(question.getInt("id"));
                            question1.setQuestion(question.getString("question"));
                            question1.setChoice1(question.getString("choice1"));
                            question1.setChoice2(question.getString("choice2"));
                            question1.setChoice3(question.getString("choice3"));
                            question1.setChoice4(question.getString("choice4"));
                            question1.setReadingComp(question.getInt("reading_comp"));
                            question1.setAnswer(question.getInt("answer"));
                            question1.setImageUrl(question.getString("image_url"));
                            question1.setHasImage(question.getInt("has_image"));
                            questions.add(question1);
                        }
                        testItem.setQuestions(questions);
                        exams.add(testItem);
                    }
                    // Stops both loading indicators once parsing has succeeded.
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TestsActivity.this);
                    recyclerView.setLayoutManager(layoutManager);
                    // A new adapter is built on each response over the same exams list, tinted
                    // with firstYearColor.
                    TestListAdapter testListAdapter = new TestListAdapter(exams, recyclerView,getResources().getColor(R.color.firstYearColor));
                    recyclerView.setAdapter(testListAdapter);
                    Toast.makeText(TestsActivity.this, "تم تحديث الاختبارات", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // On a parse failure only the indicators are reset, and no new adapter is set.
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicators stop first, so a failed refresh does not leave the spinner
                // running.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                recyclerView.setHasFixedSize(true);
                exams.clear();
                SharedPreferences sharedPreferences = getSharedPreferences("ExamsWithLessons", MODE_PRIVATE);
                // Looks up the copy stored by an earlier success for the same URL; if there is
                // none, the list stays empty.
                String s = sharedPreferences.getString(url,null);
                if (s != null) {
                    JSONObject results;
                    try {
                        results = new JSONObject(s);
                        JSONArray jsonArray = results.getJSONArray("results");
                        // The same mapping as in onResponse, applied to the stored text.
                        for (int index = 0 ; index< jsonArray.length(); index++) {
                            JSONObject explrObject = jsonArray.getJSONObject(index);
                            TestItem testItem = new TestItem();
                            testItem.setTitle(explrObject.getString("title"));
                            testItem.setTerm(explrObject.getInt("term"));
                            testItem.setYear(explrObject.getInt("year"));
                            testItem.setType(explrObject.getInt("type"));
                            testItem.setMaxViews(1);
                            testItem.setExamId(explrObject.getInt("id"));
                            testItem.setDuration(explrObject.getInt("duration"));
                            testItem.setComper1(explrObject.getString("reading_comp_1"));
                            testItem.setComper2(explrObject.getString("reading_comp_2"));
                            testItem.setComper3(explrObject.getString("reading_comp_3"));
                            JSONArray questionArray = explrObject.getJSONArray("questions");
                            ArrayList<Question> questions = new ArrayList<>();
                            for (int j = 0; j < questionArray.length(); j++){
                                JSONObject question = questionArray.getJSONObject(j);
                                Question question1 = new Question();
                                question1.setId(question.getInt("id"));
                                question1.setQuestion(question.getString("question"));
                                question1.setChoice1(question.getString("choice1"));
                                question1.setChoice2(question.getString("choice2"));
                                question1.setChoice3(question.getString("choice3"));
                                question1.setChoice4(question.getString("choice4"));
                                question1.setReadingComp(question.getInt("reading_comp"));
                                question1.setAnswer(question.getInt("answer"));
                                question1.setImageUrl(question.getString("image_url"));
                                question1.setHasImage(question.getInt("has_image"));
                                questions.add(question1);
                            }
                            testItem.setQuestions(questions);
                            exams.add(testItem);
                        }
                    } catch (JSONException e) {
                    }
                }
                // The adapter is set whether or not a stored copy existed, so an empty list shows
                // when there is no cache.
                LinearLayoutManager layoutManager = new LinearLayoutManager(TestsActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                TestListAdapter testListAdapter = new TestListAdapter(exams, recyclerView,getResources().getColor(R.color.firstYearColor));
                recyclerView.setAdapter(testListAdapter);
            }
        });
        // The first load starts immediately, and the progress bar stays visible until one of the
        // handlers hides it.
        requestQueue.add(stringRequest);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-queues the same request object, so a refresh hits the same URL and runs the
                // same two handlers.
                requestQueue.add(stringRequest);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_main, which holds the downloadImgs item handled below.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.downloadImgs:
                // Menu callbacks already run on the main thread, so runOnUiThread runs
                // downloadImages immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadImages();
                    }
                });
                return true;
            case android.R.id.home:
                // The Up arrow behaves like the back button.
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 only log the result, nothing here changes state, and any other code is
        // ignored.
        switch(requestCode) {
            case 2: {
                Log.d(tag, "External storage2");
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Log.v(tag,"Permission: "+permissions[0]+ "was "+grantResults[0]);
                }
                break;
            }
            case 3: {
                Log.d(tag, "External storage1");
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Log.v(tag,"Permission: "+permissions[0]+ "was "+grantResults[0]);

                }
                break;
            }
        }
    }}
