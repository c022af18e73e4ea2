/*
 * Tests TestsActivity's exam list. open waits until the recycler holds two exams. The tests then
 * check the refresh toast, the button to MoreExamesActivity, a second load with the backend
 * stopped, a swipe refresh, and the menu item that downloads question images.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class TestsActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    private static TestsActivity open() throws InterruptedException {
        TestsActivity activity = Net.openList(TestsActivity.class, 1, 1);
        RecyclerView recycler = activity.findViewById(R.id.my_recycler_view);
        // Two rows must be bound before any test continues.
        Net.waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 2);
        return activity;
    }

    @Test
    public void listsTheTermsExamsAndKeepsThemForOffline() throws Exception {
        TestsActivity activity = open();
        Net.waitForToast("تم تحديث الاختبارات");
        activity.findViewById(R.id.btn).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreExamesActivity.class.getName(), more.getComponent().getClassName());
        // The button opens MoreExamesActivity for the same year, with type 1.
        assertEquals(1, more.getIntExtra("year", 0));
        assertEquals(1, more.getIntExtra("type", 0));
        Backend.stop();
        try {
            // Clearing the toasts from the first open makes the count below cover only the offline
            // load.
            ShadowToast.reset();
            // With the backend stopped, open still reaches two rows, so the exams come from local
            // storage, and no toast at all is shown.
            open();
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            Backend.start();
        }
    }

    @Test
    public void swipeFetchesAgain() throws Exception {
        TestsActivity activity = open();
        Net.waitForToast("تم تحديث الاختبارات");
        ShadowToast.reset();
        // SwipeRefreshLayout has no public call that fires its listener, so the private mListener
        // field is read by reflection and its onRefresh is called as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
        Net.waitForToast("تم تحديث الاختبارات");
    }

    @Test
    public void downloadsEveryQuestionImage() throws Exception {
        TestsActivity activity = open();
        // Selects the downloadImgs item directly, without building a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.downloadImgs));
        DatabaseHelper database = new DatabaseHelper(activity);
        // Waits until the question image's bitmap is in the database.
        Net.waitFor(() -> database.loadImage("http://exams-api.example/images/203.png") != null);
    }
}
