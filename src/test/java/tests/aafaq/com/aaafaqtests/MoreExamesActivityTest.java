/*
 * Tests the list of new challenges. It shows challenges not yet seen twice and creates a view
 * count of 0 for each one it lists. It shows a toast when the list is empty or the backend cannot
 * be reached.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class MoreExamesActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    private static void waitForRows(MoreExamesActivity activity, int rows) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(R.id.my_recycler_view);
        Net.waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == rows);
    }

    @Test
    public void listsNewChallengesAndStartsTheirCount() throws Exception {
        MoreExamesActivity activity = Net.openList(MoreExamesActivity.class, 1, 1);
        waitForRows(activity, 2);
        // Listing creates the count rows at 0, so getViews no longer returns -1 for exams 4 and 5.
        assertEquals(0, new DatabaseHelper(activity).getViews(4));
        assertEquals(0, new DatabaseHelper(activity).getViews(5));
    }

    @Test
    public void leavesOutAChallengeSeenTwice() throws Exception {
        // A stored count of 2 for exam 4 leaves only one of the two challenges in the list.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertViews(4, 2);
        waitForRows(Net.openList(MoreExamesActivity.class, 1, 1), 1);
    }

    @Test
    public void toastsWhenThereAreNoneOrNoConnection() throws Exception {
        Net.openList(MoreExamesActivity.class, 1, 2);
        Net.waitForToast("لا يوجد أختبارات جديدة");
        // The backend is restarted in finally, so a failing wait cannot leave it stopped for later
        // tests.
        Backend.stop();
        try {
            Net.openList(MoreExamesActivity.class, 1, 1);
            Net.waitForToast("لا يوجد أتصال أنترنت");
        } finally {
            Backend.start();
        }
    }
}
