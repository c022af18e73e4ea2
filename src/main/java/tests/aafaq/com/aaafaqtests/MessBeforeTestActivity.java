/*
 * Shows advice before a challenge exam and decides how the exam may start. onCreate reads the exam
 * details from the launching intent, builds a login dialog, a code-entry dialog and a request URL
 * from the stored user, and wires the buttons. Starting needs a stored user. Without one, the
 * login dialog appears. When isCoded is 1, the code dialog appears and checkCode asks the server
 * to accept the code first. Otherwise QuestionActivity starts at once. Both launch paths pass the
 * same exam extras and then finish this activity.
 */
package tests.aafaq.com.aaafaqtests;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tests.aafaq.com.aaafaqtests.profile.model.User;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class MessBeforeTestActivity extends AppCompatActivity {
    /**
     * The exam fields hold values copied from the launching intent's extras in onCreate and passed
     * on unchanged to QuestionActivity.
     */
    private int examType;
    private int examId;
    /**
     * The "isCoded" extra. Only the value 1 routes the start button through the code dialog; any
     * other value starts the exam directly.
     */
    private int codedFlag;
    /**
     * Holds the user's details plus the exam id as query parameters. It is sent as the "url"
     * extra, with "&code=" appended on the coded path. It stays null if building it throws.
     */
    private String examUrl;
    private ArrayList<Question> examQuestions;
    private RequestQueue requestQueue;
    private ProgressDialog loadingDialog;
    private Dialog loginDialog;
    private TextView loginLink;
    private Dialog codeDialog;
    private TextView sendCodeView;
    private EditText codeInput;
    private int examYear;
    private int examDuration;
    private String examTitle;

    public MessBeforeTestActivity() {
        // Runs in the constructor, so ActivityHooks.attach receives the instance before any
        // lifecycle callback such as onCreate.
        ActivityHooks.attach(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mess_before_test);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.loginDialog = new Dialog(this);
        this.loginDialog.setContentView(R.layout.login_dialog);
        // The transparent window background lets only the dialog layout's own shape show, instead
        // of the default dialog frame.
        this.loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The login dialog reuses a layout with forgot-password ids. The texts are overwritten
        // below so it reads as a login prompt.
        this.loginLink = (TextView) this.loginDialog.findViewById(R.id.showLogin);
        TextView titleText = this.loginDialog.findViewById(R.id.forgotPassText);
        TextView messageText = this.loginDialog.findViewById(R.id.forgotEmailAddress);
        titleText.setText("تسجيل الدخول");
        messageText.setText("يجب عليك تسجيل الدخول لتتمكن من دخول التحدي!");
        this.loginLink.setText("تسجيل الدخول");
        this.loginDialog.findViewById(R.id.dismissForgotPassDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessBeforeTestActivity.this.loginDialog.dismiss();
            }
        });
        this.loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessBeforeTestActivity.this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the back
                // stack, so SplashActivity becomes the only screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MessBeforeTestActivity.this.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.textView)).setText("قبل أن تبدأ المشاركة في مسابقات (تحدي القدرات) ننصحك بالآتي:\n1- التدرب جيدا على مهارات القدرات اللفظية من خلال الدروس بالتطبيق.\n 2- معرفة العلاقة المضمنة بالسؤال لتتمكن مع اختيار الإجابة الصحيحة. وذلك لأن: \n1- عدد المحاولات المسموح بها في المسابقة مرّة واحدة.\n2- معايير ترتيب الفائزين:\nأ- الدرجة الأعلى. ب- الوقت الأقل.\n");
        Button startButton = findViewById(R.id.button);
        Button backButton = findViewById(R.id.button6);
        // getExtras() must be non-null here; the launcher is expected to supply year, duration,
        // type, title, exam_id, isCoded and the serialized "list" of questions.
        this.examYear = getIntent().getExtras().getInt("year");
        this.examDuration = getIntent().getExtras().getInt("duration");
        this.examType = getIntent().getExtras().getInt("type");
        this.examTitle = getIntent().getExtras().getString("title");
        this.examId = getIntent().getExtras().getInt("exam_id");
        this.codedFlag = getIntent().getExtras().getInt("isCoded");
        this.examQuestions = (ArrayList) getIntent().getExtras().getSerializable("list");
        // The code dialog reuses the same dismiss-button id as the login dialog, but each lookup
        // is scoped to its own dialog.
        this.codeDialog = new Dialog(this);
        this.codeDialog.setContentView(R.layout.enter_code);
        this.codeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.codeDialog.findViewById(R.id.dismissForgotPassDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessBeforeTestActivity.this.codeDialog.dismiss();
            }
        });
        this.sendCodeView = (TextView) this.codeDialog.findViewById(R.id.forgotPassSendEmail);
        // This EditText is read again inside checkCode, its response listener and getParams.
        // Whatever text it holds at each of those moments is what gets sent.
        this.codeInput = (EditText) this.codeDialog.findViewById(R.id.forgotEmailAddress);
        this.sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessBeforeTestActivity.this.checkCode();
            }
        });
        // If loadUser gives null, user.getName() throws inside the try, the catch swallows it, and
        // examUrl stays null.
        User user = new SessionStore(this).loadUser();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://examhub.example/api/public/index.php/addStudent?name=");
            // Uri.encode percent-escapes each value so spaces or Arabic text cannot break the
            // query. For example, a name "a b" becomes "a%20b". With examId 42 the URL carries
            // "&id=42".
            sb.append(Uri.encode(user.getName()));
            sb.append("&school=");
            sb.append(Uri.encode(user.getSchool()));
            sb.append("&id=");
            sb.append(this.examId);
            sb.append("&gender=");
            sb.append(Uri.encode(String.valueOf(user.getGender())));
            this.examUrl = sb.toString();
        } catch (Exception ignored) {
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessBeforeTestActivity.this.onBackPressed();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored user is looked up again at click time rather than relying on the one
                // read in onCreate.
                if (new SessionStore(MessBeforeTestActivity.this.getBaseContext()).loadUser() != null) {
                    if (MessBeforeTestActivity.this.codedFlag == 1) {
                        MessBeforeTestActivity.this.codeDialog.show();
                        return;
                    }
                    Intent intent = new Intent(view.getContext(), QuestionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", MessBeforeTestActivity.this.examQuestions);
                    intent.putExtras(bundle);
                    intent.putExtra("url", MessBeforeTestActivity.this.examUrl);
                    intent.putExtra("title", MessBeforeTestActivity.this.examTitle);
                    intent.putExtra("exam_id", MessBeforeTestActivity.this.examId);
                    intent.putExtra("type", MessBeforeTestActivity.this.examType);
                    intent.putExtra("duration", MessBeforeTestActivity.this.examDuration);
                    intent.putExtra("year", MessBeforeTestActivity.this.examYear);
                    // The comper extras are copied straight from the incoming intent; missing keys
                    // give null strings.
                    intent.putExtra("comper_1", MessBeforeTestActivity.this.getIntent().getExtras().getString("comper_1"));
                    intent.putExtra("comper_2", MessBeforeTestActivity.this.getIntent().getExtras().getString("comper_2"));
                    intent.putExtra("comper_3", MessBeforeTestActivity.this.getIntent().getExtras().getString("comper_3"));
                    intent.putExtra("isCoded", MessBeforeTestActivity.this.codedFlag);
                    view.getContext().startActivity(intent);
                    // finish() drops this screen, so pressing back from the quiz does not return
                    // here.
                    MessBeforeTestActivity.this.finish();
                    return;
                }
                // Reached only when no user is stored.
                MessBeforeTestActivity.this.loginDialog.show();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.firstYearColor));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.firstYearColor)));
        this.requestQueue = Volley.newRequestQueue(this);
        // The progress dialog is created in onCreate because checkCode shows it before each code
        // request.
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage(getString(R.string.loging_in));
        // Being non-cancelable, it stays up until one of checkCode's listeners dismisses it.
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setIndeterminate(true);
    }

    /**
     * Hides the code dialog and shows progress, then POSTs the entered code and exam id. On a true
     * "process" flag it launches the quiz; otherwise it shows the code dialog again for another
     * attempt.
     */
    private void checkCode() {
        this.codeDialog.dismiss();
        this.loadingDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://examhub.example/api/public/index.php/checkStudCode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dismiss comes first in the try, so progress is hidden even if the JSON
                    // parse below throws.
                    MessBeforeTestActivity.this.loadingDialog.dismiss();
                    // The response must be a JSON object with a boolean "process" key. A missing
                    // key or non-JSON text raises JSONException, which is only printed, leaving no
                    // dialog on screen.
                    if (new JSONObject(response).getBoolean("process")) {
                        Intent intent = new Intent(MessBeforeTestActivity.this, QuestionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", MessBeforeTestActivity.this.examQuestions);
                        intent.putExtras(bundle);
                        StringBuilder sb = new StringBuilder();
                        sb.append(MessBeforeTestActivity.this.examUrl);
                        sb.append("&code=");
                        // The code is encoded and appended to the base URL. It is also sent raw as
                        // the separate "code" extra below.
                        sb.append(Uri.encode(MessBeforeTestActivity.this.codeInput.getText().toString()));
                        intent.putExtra("url", sb.toString());
                        intent.putExtra("title", MessBeforeTestActivity.this.examTitle);
                        intent.putExtra("exam_id", MessBeforeTestActivity.this.examId);
                        intent.putExtra("type", MessBeforeTestActivity.this.examType);
                        intent.putExtra("duration", MessBeforeTestActivity.this.examDuration);
                        intent.putExtra("year", MessBeforeTestActivity.this.examYear);
                        intent.putExtra("comper_1", MessBeforeTestActivity.this.getIntent().getExtras().getString("comper_1"));
                        intent.putExtra("comper_2", MessBeforeTestActivity.this.getIntent().getExtras().getString("comper_2"));
                        intent.putExtra("comper_3", MessBeforeTestActivity.this.getIntent().getExtras().getString("comper_3"));
                        intent.putExtra("isCoded", MessBeforeTestActivity.this.codedFlag);
                        intent.putExtra("code", MessBeforeTestActivity.this.codeInput.getText().toString());
                        MessBeforeTestActivity.this.startActivity(intent);
                        MessBeforeTestActivity.this.finish();
                        return;
                    }
                    // Reopening the dialog keeps the typed code in the EditText so the user can
                    // correct it.
                    MessBeforeTestActivity.this.codeDialog.show();
                    Toast.makeText(MessBeforeTestActivity.this, "الكود غير متاح", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only a message is shown. The code dialog is not
                // reopened, so the user must press start again.
                MessBeforeTestActivity.this.loadingDialog.dismiss();
                Toast.makeText(MessBeforeTestActivity.this, MessBeforeTestActivity.this.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("code", MessBeforeTestActivity.this.codeInput.getText().toString());
                params.put("exam_id", String.valueOf(MessBeforeTestActivity.this.examId));
                return params;
            }
        };
        this.requestQueue.add(request);
    }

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
