/*
 * Lets a signed-in user change their password. The save button runs resetPassword, which checks
 * the three fields, shows a blocking progress dialog and posts the SHA-256 hex of the old and new
 * passwords, with the user id from the stored session, to the resetPass endpoint. The JSON reply
 * decides the outcome: a false "process" flag keeps the screen open with a toast, and any other
 * path closes the activity. onCreate must run first, because it binds the fields, the Volley queue
 * and the dialog that the request path uses.
 */
package tests.aafaq.com.aaafaqtests.profile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import tests.aafaq.com.aaafaqtests.R;
import tests.aafaq.com.aaafaqtests.util.PasswordHasher;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class ChangePassActivity extends AppCompatActivity {
    RequestQueue requestQueue;
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    private ProgressDialog progressDialog;
    /**
     * Returns false with no message when either password field is empty. Only a mismatch between
     * the confirmation and the new password shows a toast. The old and new passwords are never
     * compared to each other.
     */
    private boolean validateInputs(){
        if(oldPasswordField.getText().toString().isEmpty()){
            return false;
        }
        if(newPasswordField.getText().toString().isEmpty()){
            return false;
        }
        if(!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString())){
            Toast.makeText(this, "القيم ليست متساوية", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private void resetPassword(){
        if(!validateInputs()) return;
        // The dialog is non-cancelable, so each callback below dismisses it first; otherwise the
        // screen would stay blocked.
        progressDialog.show();
        StringRequest passResetRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/public/index.php/resetPass", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The reply must be a JSON object with a boolean "process". When it is false,
                    // the return keeps the activity open so the user can correct the fields and
                    // try again.
                    if (!new JSONObject(response).getBoolean("process")) {
                        Toast.makeText(ChangePassActivity.this, "خطأ في البيانات المدخلة", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // success
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                finish();
                Toast.makeText(ChangePassActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }){
        @Override
        protected Map<String,String> getParams(){
            Map<String,String> params = new HashMap<>();
            params.put("password", PasswordHasher.sha256Hex(oldPasswordField.getText().toString()));
            params.put("new_pass", PasswordHasher.sha256Hex(newPasswordField.getText().toString()));
            // The id comes from the session saved at login. loadUser returns null when no "id" key
            // is stored.
            params.put("user_id",new SessionStore(ChangePassActivity.this).loadUser().getId());
            return params;
        }};
        requestQueue.add(passResetRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        setTitle(getString(R.string.resetPassTitle));
        oldPasswordField = findViewById(R.id.oldPass);
        newPasswordField = findViewById(R.id.newPass);
        confirmPasswordField = findViewById(R.id.renewPass);
        // Requests added to this queue run off the main thread, and their listeners are called
        // back on the main thread.
        requestQueue = Volley.newRequestQueue(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging_in));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves like the back button and closes this screen.
        if(item.getItemId() == android.R.id.home){
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Its public void (View) signature is the shape an android:onClick layout attribute requires.
     */
    public void onSaveClicked(View view){
        resetPassword();
    }
}
