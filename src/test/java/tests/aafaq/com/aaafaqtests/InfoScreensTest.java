/*
 * Checks that the about and test info screens both show the up button. Pressing up on the about
 * screen finishes it, and the test info screen's parent intent points at MainActivity.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static void showsUp(AppCompatActivity activity) {
        // DISPLAY_HOME_AS_UP is one bit of the action bar's display options, so the test masks it
        // instead of comparing the whole value.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void aboutOpensAndUpGoesBack() {
        MessageActivity about = Robolectric.setupActivity(MessageActivity.class);
        assertEquals("عن الشركة", about.getTitle().toString());
        showsUp(about);
        // Clicking the home menu item stands in for pressing the up arrow.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    // up is the manifest's parent, which the system navigates to
    @Test
    public void testInfoOpensWithUpToTheMainScreen() {
        TestInfoActivity info = Robolectric.setupActivity(TestInfoActivity.class);
        showsUp(info);
        assertEquals(MainActivity.class.getName(), info.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
