/*
 * Entry screen that shows one of two layouts depending on whether SessionStore holds a saved user.
 * Its click handlers open MainActivity, the sign-up screen or the login screen.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import tests.aafaq.com.aaafaqtests.util.SessionStore;
import tests.aafaq.com.aaafaqtests.profile.LoginActivity;
import tests.aafaq.com.aaafaqtests.profile.SignUpActivity;

public class SplashActivity extends AppCompatActivity {

    public SplashActivity() {
        ActivityHooks.attach(this);
    }

    /**
     * Opens MainActivity without finishing, so pressing back returns to this screen.
     */
    public void onClickEnter(View view) {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null loaded user selects activity_splash2; otherwise activity_spash3 is shown.
        if (new SessionStore(this).loadUser() != null) {
            setContentView(R.layout.activity_splash2);
        } else {
            setContentView(R.layout.activity_spash3);
        }
        // Hides the status bar once the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void onViewClicked(View view) {
        // Only the signup and login ids react; a click from any other view does nothing.
        switch (view.getId()) {
            case R.id.signup:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

}
