/*
 * Tests the home screen in two states. With a saved user, the year sets the spinner and every
 * button opens its screen. As a guest, the account buttons are hidden but an exam list still
 * opens.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tests.aafaq.com.aaafaqtests.profile.ChangePassActivity;
import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String open(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // getNextStartedActivity also removes the intent from the queue, so each call sees only
        // the activity that its own click started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedInUserOpensEveryScreenAndLogsOut() {
        StringRecord user = new StringRecord();
        user.setId("7");
        user.setYear("4");
        new SessionStore(RuntimeEnvironment.getApplication()).saveUser(user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Spinner year = main.findViewById(R.id.year);
        // The saved year "4" selects position 3, because MainActivity subtracts one.
        assertEquals(3, year.getSelectedItemPosition());
        year.setSelection(1);
        main.findViewById(R.id.term2).performClick();
        Intent tests = shadowOf(main).getNextStartedActivity();
        assertEquals(TestsActivity.class.getName(), tests.getComponent().getClassName());
        assertEquals(2, tests.getIntExtra("term", 0));
        // Position 1, selected above, goes out as year 2, and term2 as term 2.
        assertEquals(2, tests.getIntExtra("year", 0));
        assertEquals(MessageActivity.class.getName(), open(main, R.id.about));
        assertEquals(TestInfoActivity.class.getName(), open(main, R.id.testInfo));
        assertEquals(ChangePassActivity.class.getName(), open(main, R.id.changePass));
        assertEquals(SplashActivity.class.getName(), open(main, R.id.logout));
        // Logout has cleared the session by the time the splash screen is started.
        assertNull(new SessionStore(main).loadUser());
    }

    @Test
    public void guestHasNoPasswordOrSessionButtons() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.changePass).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());
        main.findViewById(R.id.term1).performClick();
        // A guest can still open exam lists; term1 sends term 1.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("term", 0));
    }
}
