/*
 * Checks which buttons SplashActivity offers. With no saved session, sign-up, log-in and enter
 * each start their own activity. Once SessionStore holds a user, the sign-up view is absent and
 * enter still opens MainActivity.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tests.aafaq.com.aaafaqtests.profile.LoginActivity;
import tests.aafaq.com.aaafaqtests.profile.SignUpActivity;
import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void guestGetsSignUpLogInAndEnter() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        splash.findViewById(R.id.signup).performClick();
        // getNextStartedActivity removes the Intent it returns, so each click is checked against
        // its own start.
        assertEquals(SignUpActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserOnlyEnters() {
        StringRecord user = new StringRecord();
        user.setId("1");
        user.setYear("2");
        // The user is saved before the splash is created, because the activity reads the session
        // as it starts.
        new SessionStore(RuntimeEnvironment.getApplication()).saveUser(user);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Null here means the sign-up view is not in the screen at all.
        assertNull(splash.findViewById(R.id.signup));
        splash.findViewById(R.id.enter).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
