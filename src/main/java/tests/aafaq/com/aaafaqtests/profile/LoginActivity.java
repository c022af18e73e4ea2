/*
 * Signs a user in and offers a forgot-password dialog. login checks the email format and posts the
 * email and the SHA-256 hex of the password to the login endpoint. On a true "process" flag it
 * copies the returned fields into a StringRecord, saves it through SessionStore and starts
 * MainActivity as a fresh task. The forgot-password dialog is built once in onCreate and posts
 * only the email to the forgetPass endpoint. Both requests share one Volley queue and one
 * non-cancelable progress dialog, and every callback dismisses that dialog.
 */
package tests.aafaq.com.aaafaqtests.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tests.aafaq.com.aaafaqtests.MainActivity;
import tests.aafaq.com.aaafaqtests.R;
import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.PasswordHasher;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class LoginActivity extends AppCompatActivity {
    private EditText emailField;
    private EditText passwordField;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * Built once in onCreate and reused. onClickForg shows it, and it closes either through its
     * dismiss view or when a reset is sent.
     */
    private Dialog forgotPasswordDialog;
    private EditText forgotEmailField;
    private TextView sendResetButton;

    private boolean validateForgotEmail(){
        String email = forgotEmailField.getText().toString();
        if(!SignUpActivity.isValidEmail(email))
            return false;
        return true;
    }
    private void sendForgotPassword(){
        // The dialog is closed before validation, so an invalid email closes it without sending
        // anything and without a message.
        forgotPasswordDialog.dismiss();
        if(!validateForgotEmail()) return;
        progressDialog.show();
        StringRequest forgetPassRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/public/index.php/forgetPass", new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any non-error reply shows the same toast and the body is ignored, so the screen
                // looks the same whether or not the address is registered.
                Toast.makeText(LoginActivity.this, "تم ارسال ايميل لك ان كان الايميل هذا مسجل", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("email",forgotEmailField.getText().toString());
                return params;
            }
        };
        requestQueue.add(forgetPassRequest);
    }
    /**
     * Only the email format is checked; an empty password is still hashed and sent.
     */
    public boolean validateEmail(){
        String email = emailField.getText().toString();
        if(!SignUpActivity.isValidEmail(email))
            return false;
        return true;
    }
    public void login(){
        if(!validateEmail()) return;
        progressDialog.show();
        StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/public/index.php/login", new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so a JSONException thrown below
                    // still leaves it closed; the catch dismisses it again and shows the error
                    // toast.
                    progressDialog.dismiss();
                    JSONObject res = new JSONObject(response);
                    if(res.getBoolean("process")){

                        // Each getString below throws JSONException if its key is missing. A
                        // success reply must therefore carry id, year, class, school_txt,
                        // password, email, name and gender; otherwise the user sees the error
                        // toast and stays on this screen. The server's "school_txt" is stored as
                        // school and "class" as className. No mobile number is read from the
                        // reply.
                        StringRecord user = new StringRecord();
                        user.setId(res.getString("id"));

                        user.setYear(res.getString("year"));
                        user.setClassName(res.getString("class"));
                        user.setSchool(res.getString("school_txt"));
                        user.setPassword(res.getString("password"));
                        user.setEmail(res.getString("email"));
                        user.setName(res.getString("name"));
                        user.setGender(res.getString("gender"));
                        // saveUser commits synchronously, so the session is written before
                        // MainActivity starts and can read it.
                        new SessionStore(getBaseContext()).saveUser(user);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes this activity and everything
                        // under it, so pressing back in MainActivity leaves the app instead of
                        // returning to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        Toast.makeText(LoginActivity.this, "خطأ في البيانات المدخلة", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    Toast.makeText(LoginActivity.this, "خطأ في البيانات المدخلة", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }

        }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("email",emailField.getText().toString());
                // Hashed with the same helper as ChangePassActivity, so the same typed text always
                // produces the same value sent to the server.
                params.put("password", PasswordHasher.sha256Hex(passwordField.getText().toString()));
                return params;
            }};
        requestQueue.add(loginRequest);
    }
    /**
     * The public void (View) signature matches what an android:onClick layout attribute requires.
     */
    public void onClickForg(View view){
        forgotPasswordDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The up arrow is replaced by a close icon; onOptionsItemSelected still treats a tap on it
        // as back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging_in));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        forgotPasswordDialog = new Dialog(this);
        forgotPasswordDialog.setContentView(R.layout.forget_password);
        // Removes the default dialog window background, so only the inflated layout is drawn.
        forgotPasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        forgotPasswordDialog.findViewById(R.id.dismissForgotPassDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordDialog.dismiss();
            }
        });
        // These views belong to the dialog's layout, so they are looked up on the dialog rather
        // than on the activity.
        sendResetButton = ((TextView)(forgotPasswordDialog.findViewById(R.id.forgotPassSendEmail)));
        forgotEmailField = forgotPasswordDialog.findViewById(R.id.forgotEmailAddress);
        sendResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForgotPassword();
            }
        });

    }

    public void onLogin(View view){
        login();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
