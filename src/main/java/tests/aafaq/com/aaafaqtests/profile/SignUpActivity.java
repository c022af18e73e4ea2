/*
 * Runs a sign-up screen that collects name, email, mobile, password, study year, school, class and
 * gender, then registers the user with a remote service through Volley. The school list is
 * requested as soon as the screen is created; the class list is requested only after the user
 * picks a year, and it is fetched again on each later pick. The schools and classes fields hold
 * the parsed server lists, and each list lines up with its spinner shifted by one because position
 * 0 is a placeholder prompt. On a successful registration the returned user record is saved
 * through SessionStore and MainActivity replaces the whole task.
 */
package tests.aafaq.com.aaafaqtests.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tests.aafaq.com.aaafaqtests.MainActivity;
import tests.aafaq.com.aaafaqtests.R;
import tests.aafaq.com.aaafaqtests.profile.model.School;
import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.profile.model.TextHolder;
import tests.aafaq.com.aaafaqtests.util.PasswordHasher;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and shared by the schools, classes and register requests.
     */
    private RequestQueue requestQueue;
    private android.widget.EditText nameInput;
    private android.widget.EditText emailInput;
    private android.widget.EditText mobileInput;
    private android.widget.EditText passwordInput;
    private android.widget.EditText rePasswordInput;
    /**
     * Visible only while the last school entry is selected; when it is not empty, its text is sent
     * as school_txt in place of the selected school's name.
     */
    private android.widget.EditText schoolTextInput;
    private Spinner yearSpinner;
    private Spinner schoolSpinner;
    private Spinner classSpinner;
    private RadioGroup userTypeGroup;
    private Button signUpButton;
    /**
     * One non-cancelable dialog is shared by all three requests, and each response or error
     * listener dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Entry i matches schoolSpinner position i + 1. The list is rebuilt on every successful
     * schools response.
     */
    private ArrayList<School> schools;
    /**
     * Entry i matches classSpinner position i + 1. The list is replaced on every successful
     * classes response, which happens on each year change.
     */
    private ArrayList<TextHolder> classes;

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast and returns
     * false. Only input that passes every check reaches the network call. For example, a
     * five-character password fails here before the name is ever looked at.
     */
    private boolean validateInput() {
        if (!isValidEmail(emailInput.getText().toString())) {
            android.widget.Toast.makeText(this, "ادخل الايميل بطريقة صحيحة", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        if (passwordInput.getText().toString().length() < 6) {
            android.widget.Toast.makeText(this, "ادخل كلمة سر مكونة من 6 احرف او اكثر", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        if (!passwordInput.getText().toString().equals(rePasswordInput.getText().toString())) {
            android.widget.Toast.makeText(this, "قيم كلمة السر غير متساوية", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        if (nameInput.getText().toString().length() < 6) {
            android.widget.Toast.makeText(this, "ادخل اسمك بالكامل", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        // Only the length is checked, so any five or more characters pass, whether or not they are
        // digits.
        if (mobileInput.getText().toString().length() < 5) {
            android.widget.Toast.makeText(this, "ادخل رقم الجوال بشكل صحيح", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        // Position 0 of each spinner is the placeholder prompt, so a zero position means nothing
        // was chosen. This is also what lets getParams subtract one from the position safely.
        if (yearSpinner.getSelectedItemPosition() == 0) {
            android.widget.Toast.makeText(this, "اختر العام الدراسي", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        if (schoolSpinner.getSelectedItemPosition() == 0) {
            android.widget.Toast.makeText(this, "اختر المدرسة", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        if (classSpinner.getSelectedItemPosition() == 0) {
            android.widget.Toast.makeText(this, "اختر الفصل", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        // View.NO_ID means no radio button in the group is checked.
        if (userTypeGroup.getCheckedRadioButtonId() == View.NO_ID) {
            android.widget.Toast.makeText(this, "اختر النوع", android.widget.Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // The up button shows a close icon. Pressing it is handled in onOptionsItemSelected as a
        // back press.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userTypeGroup = findViewById(R.id.userType);
        requestQueue = Volley.newRequestQueue(this);
        nameInput = findViewById(R.id.username);
        emailInput = findViewById(R.id.email);
        mobileInput = findViewById(R.id.mobile);
        passwordInput = findViewById(R.id.password);
        rePasswordInput = findViewById(R.id.re_password);
        yearSpinner = findViewById(R.id.year);
        schoolSpinner = findViewById(R.id.school);
        classSpinner = findViewById(R.id.classVal);
        schoolTextInput = findViewById(R.id.schoolTxt);
        signUpButton = findViewById(R.id.signup);

        // Built once here and reused by every request instead of creating a dialog per call.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging_in));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // A click always goes through submitRegistration, which validates the input before sending
        // anything.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });

        // loadSchools only queues an asynchronous request. setupYearSpinner runs straight away and
        // hides the class spinner until a year is chosen.
        loadSchools();
        setupYearSpinner();
    }

    /**
     * Fetches classes and labels each one with yearPrefixInAr. A failure closes the activity,
     * whereas a failed schools load only shows a toast. Each call replaces the class adapter, so
     * any earlier class choice is lost.
     */
    private void loadClasses(final String yearPrefixInAr) {
        progressDialog.show();
        final StringRequest classesRequest = new StringRequest("http://signup-service.example/api/public/index.php/classes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // The sign-up button is re-enabled whenever a classes response arrives,
                        // even if its body then fails to parse.
                        signUpButton.setEnabled(true);
                        try {
                            // If the response is not the expected JSON, only a stack trace is
                            // printed. The dialog is already dismissed and the old adapter stays
                            // in place.
                            JSONObject obj = new JSONObject(response);
                            JSONArray classes = obj.getJSONArray("classes");
                            ArrayList<String> strings = new ArrayList<>();
                            strings.add(getString(R.string.select_class));
                            SignUpActivity.this.classes = new ArrayList<>();
                            for (int i = 0; i < classes.length(); i++) {
                                JSONObject objectOfClass = classes.getJSONObject(i);
                                TextHolder holder = new TextHolder();
                                holder.setValue(objectOfClass.getString("id"));
                                holder.setText(objectOfClass.getString("name"));
                                SignUpActivity.this.classes.add(holder);
                                // the last class is shown without the year prefix
                                if (i == classes.length() - 1)
                                    strings.add(objectOfClass.getString("name"));
                                else
                                    strings.add(yearPrefixInAr + objectOfClass.getString("name"));
                            }
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.simple_spinner_item, strings);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            classSpinner.setAdapter(spinnerArrayAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(SignUpActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        // Without the class list the form cannot pass validation, so the screen is
                        // closed.
                        SignUpActivity.this.finish();
                    }
                });
        requestQueue.add(classesRequest);
    }

    /**
     * Fills schoolSpinner with a placeholder followed by every school name, and keeps a matching
     * School object for each name so its id can be sent later.
     */
    private void loadSchools() {
        progressDialog.show();
        final StringRequest schoolsRequest = new StringRequest("http://signup-service.example/api/public/index.php/schools",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        signUpButton.setEnabled(true);
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray schools = obj.getJSONArray("schools");
                            ArrayList<String> strings = new ArrayList<>();
                            strings.add(getString(R.string.select_school));
                            SignUpActivity.this.schools = new ArrayList<>();
                            for (int i = 0; i < schools.length(); i++) {
                                JSONObject objectOfSchool = schools.getJSONObject(i);
                                School school = new School();
                                school.setId(objectOfSchool.getString("id"));
                                school.setName(objectOfSchool.getString("name"));
                                SignUpActivity.this.schools.add(school);
                                strings.add(objectOfSchool.getString("name"));
                            }
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.simple_spinner_item, strings);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            schoolSpinner.setAdapter(spinnerArrayAdapter);
                            // The selection listener is attached only after the adapter is set,
                            // because it reads the adapter's item count.
                            watchSchoolSelection();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(SignUpActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(schoolsRequest);
    }

    /**
     * The count includes the placeholder, so the last position is count − 1. For example, with
     * three schools the count is 4, and choosing position 3 shows the text field. If the server
     * returns no schools, the placeholder itself is the last entry and also shows the field. The
     * text is cleared on every selection, so a typed name does not carry over to another choice.
     */
    private void watchSchoolSelection() {
        schoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int len = schoolSpinner.getAdapter().getCount();
                // the last school entry lets the user type the school name
                if (len - 1 == i) {
                    schoolTextInput.setVisibility(View.VISIBLE);
                    schoolTextInput.setText("");
                } else {
                    schoolTextInput.setVisibility(View.GONE);
                    schoolTextInput.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The year spinner has a placeholder and six years, so the selected position equals the year
     * number, 1 to 6. That position is sent as the year and also formatted into the class label
     * prefix.
     */
    private void setupYearSpinner() {
        ArrayList<String> strings = new ArrayList<>();

        strings.add(getString(R.string.select_year));
        strings.add(getString(R.string.year_1));
        strings.add(getString(R.string.year_2));
        strings.add(getString(R.string.year_3));
        strings.add(getString(R.string.year_4));
        strings.add(getString(R.string.year_5));
        strings.add(getString(R.string.year_6));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strings);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(spinnerArrayAdapter);

        // Stays hidden until a real year is picked, since its list comes from loadClasses.
        classSpinner.setVisibility(View.GONE);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder, so no request is made for it.
                if (i != 0) {
                    classSpinner.setVisibility(View.VISIBLE);
                    // The year number is formatted with the ar-EG locale's number format, and "/"
                    // is added to build the prefix. For example, position 3 gives that locale's
                    // form of 3 followed by "/".
                    NumberFormat nf = NumberFormat.getInstance(
                            new Locale("ar", "EG"));
                    String result = nf.format(i);
                    loadClasses(result + "/");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Case-insensitive, so upper- and lower-case letters both match. It needs a dot followed by a
     * final part of two to six letters after the @.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmail(String email) {
        Matcher matcher = EMAIL_PATTERN.matcher(email);
        return matcher.find();
    }

    /**
     * Validates the form first and returns without doing anything if validation fails. Otherwise
     * it sends one POST request whose parameters come from getParams.
     */
    public void submitRegistration() {
        if (!validateInput())
            return;

        progressDialog.show();
        // The button is disabled while the request is pending so it cannot be sent twice. Both
        // listeners enable it again.
        signUpButton.setEnabled(false);

        final StringRequest signupRequest = new StringRequest(Request.Method.POST,
                "https://signup-service.example/api/public/index.php/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            signUpButton.setEnabled(true);
                            JSONObject object = new JSONObject(response);
                            // A missing or non-boolean "process" key throws JSONException, which
                            // leads to the same error toast as a false value.
                            if (object.getBoolean("process")) {
                                StringRecord rec = new StringRecord();
                                rec.setId(object.getString("id"));
                                rec.setYear(object.getString("year"));
                                rec.setClassName(object.getString("class"));
                                // The server's school_txt value is stored as the user's school, so
                                // a typed school name is kept as entered.
                                rec.setSchool(object.getString("school_txt"));
                                rec.setPassword(object.getString("password"));
                                rec.setEmail(object.getString("email"));
                                rec.setName(object.getString("name"));
                                rec.setGender(object.getString("gender"));
                                SessionStore store = new SessionStore(getBaseContext());
                                store.saveUser(rec);
                                Intent mainIntent = new Intent(SignUpActivity.this, MainActivity.class);
                                // These flags clear the task, so pressing back from MainActivity
                                // does not return to the sign-up screen.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                SignUpActivity.this.startActivity(mainIntent);
                            } else
                                Toast.makeText(SignUpActivity.this, "خطأ في البيانات المدخلة", Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            // Bad JSON in the response gets the same toast as a rejected
                            // registration.
                            Toast.makeText(SignUpActivity.this, "خطأ في البيانات المدخلة", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        signUpButton.setEnabled(true);
                        Toast.makeText(SignUpActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }) {

            // Volley calls this when it builds the request body, so the field values are read when
            // the request is sent. The password is sent only as the output of
            // PasswordHasher.sha256Hex.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", nameInput.getText().toString());
                params.put("email", emailInput.getText().toString());
                params.put("password", PasswordHasher.sha256Hex(passwordInput.getText().toString()));
                params.put("mobile", mobileInput.getText().toString());
                // The placeholder makes the spinner position one higher than the list index. For
                // example, position 2 maps to schools.get(1). validateInput has already ruled out
                // position 0.
                params.put("school", schools.get(schoolSpinner.getSelectedItemPosition() - 1).getId());
                // The year is sent as the spinner position, from 1 to 6.
                params.put("year", String.valueOf(yearSpinner.getSelectedItemPosition()));
                params.put("class", classes.get(classSpinner.getSelectedItemPosition() - 1).getValue());
                // An empty text field means the selected school's own name is sent as school_txt.
                if (schoolTextInput.getText().toString().isEmpty())
                    params.put("school_txt", schools.get(schoolSpinner.getSelectedItemPosition() - 1).getName());
                else
                    params.put("school_txt", schoolTextInput.getText().toString());
                // Sent with the same fixed value on every request.
                params.put("platform", "1");

                // The boy button sends "1" and the girl button sends "0". Any other checked id
                // leaves gender out of the request.
                if (userTypeGroup.getCheckedRadioButtonId() == R.id.boy)
                    params.put("gender", "1");
                else if (userTypeGroup.getCheckedRadioButtonId() == R.id.girl)
                    params.put("gender", "0");

                return params;
            }

        };

        requestQueue.add(signupRequest);
    }

    /**
     * The home arrow acts like the back button. Every other menu item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
