/*
 * The home screen lets the user pick a school year from a spinner of six entries. It then opens
 * the exam list for a term, or the about, test info, change password or logout screens. The
 * constructor applies the app locale before any context exists. onCreate preselects the year from
 * the stored session user, or hides the account buttons for a guest. Spinner position and year
 * differ by one: position 0 is year 1.
 */
package tests.aafaq.com.aaafaqtests;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import tests.aafaq.com.aaafaqtests.profile.ChangePassActivity;
import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

public class MainActivity extends AppCompatActivity {
    private Spinner yearSpinner;

    public MainActivity() {
        // This has to run in the constructor, because applyOverrideConfiguration is accepted only
        // before the activity's resources are first used.
        ActivityHooks.attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        yearSpinner = findViewById(R.id.year);
        String[] years = {getString(R.string.year_1), getString(R.string.year_2), getString(R.string.year_3),
                getString(R.string.year_4), getString(R.string.year_5), getString(R.string.year_6)};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(spinnerArrayAdapter);
        StringRecord user = new SessionStore(this).loadUser();
        if (user != null) {
            // The stored year is a string such as "4", which selects position 3; a year that is
            // not a number would make parseInt throw NumberFormatException.
            yearSpinner.setSelection(Integer.parseInt(user.getYear()) - 1);
        } else {
            // a guest has no password to change and no session to end
            findViewById(R.id.changePass).setVisibility(View.GONE);
            findViewById(R.id.logout).setVisibility(View.GONE);
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.term1:
            case R.id.term2:
                Intent intent = new Intent(this, TestsActivity.class);
                // term1 sends 1 and any other term button sends 2. The year extra turns the
                // spinner position back into a year, so position 1 becomes year 2.
                intent.putExtra("term", view.getId() == R.id.term1 ? 1 : 2);
                intent.putExtra("year", yearSpinner.getSelectedItemPosition() + 1);
                startActivity(intent);
                break;
            case R.id.about:
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.testInfo:
                startActivity(new Intent(this, TestInfoActivity.class));
                break;
            case R.id.changePass:
                startActivity(new Intent(this, ChangePassActivity.class));
                break;
            case R.id.logout:
                // The session is cleared before the splash screen opens, so any later MainActivity
                // starts as a guest.
                new SessionStore(this).clearSession();
                Intent splash = new Intent(this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
                // the splash screen cannot return to this signed-in screen.
                splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splash);
                break;
        }
    }
}
