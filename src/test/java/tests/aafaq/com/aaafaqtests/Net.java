/*
 * The app's network replies are posted back to the main thread and run only when the paused main
 * looper is idled. So each wait polls its condition while advancing that looper. The account
 * helpers talk to the backend directly over HTTP, and signIn stores the new account in
 * SessionStore so screens see a signed-in user. The list helpers open a list screen with term and
 * year extras and find a row by its title.
 */
package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tests.aafaq.com.aaafaqtests.profile.model.StringRecord;
import tests.aafaq.com.aaafaqtests.util.PasswordHasher;
import tests.aafaq.com.aaafaqtests.util.SessionStore;

// the steps the tests share: waiting for the backend's answers on the main thread, opening exams, accounts
class Net {
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 400 rounds of a 25 ms real sleep plus 25 ms of looper time, about 10 seconds
        // in all, before the final assert fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            // The sleep gives background threads time to finish their requests; idling then runs
            // whatever they posted to the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent waitForIntent(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // peek leaves the intent queued and get then takes it, so a later wait does not see the
        // same intent again.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String waitForStart(Activity activity) throws InterruptedException {
        return waitForIntent(activity).getComponent().getClassName();
    }

    // the intent that a click on the exam's row in a list screen starts
    static Intent clickExam(Activity list, String title) throws InterruptedException {
        RecyclerView recycler = list.findViewById(R.id.my_recycler_view);
        // A one-element array lets the lambda hand the found row back out, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        waitFor(() -> {
            // Only rows currently laid out are children of the RecyclerView, and the cast assumes
            // each row's root view is a TextView.
            for (int i = 0; i < recycler.getChildCount(); i++)
                if (((TextView) recycler.getChildAt(i)).getText().toString().equals(title)) row[0] = recycler.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    // a list screen of exams (TestsActivity or MoreExamesActivity) as a term and year open it
    static <T extends Activity> T openList(Class<T> list, int term, int year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), list).putExtra("term", term).putExtra("year", year);
        // setup() takes the activity through create, start and resume, so the list starts loading
        // as it would when a user opens it.
        return Robolectric.buildActivity(list, intent).setup().get();
    }

    // a new account on the backend, whose session the app then holds
    static void signIn() throws Exception {
        // System.nanoTime gives a new email address on each call, so repeated runs do not register
        // the same account twice.
        JSONObject account = new JSONObject(register("student" + System.nanoTime() + "@example.com", "student1", "1"));
        StringRecord user = new StringRecord();
        user.setId(account.getString("id"));
        user.setName(account.getString("name"));
        user.setPassword(account.getString("password"));
        user.setSchool(account.getString("school_txt"));
        user.setYear(account.getString("year"));
        user.setGender(account.getString("gender"));
        new SessionStore(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    // an account made straight on the backend, as the sign-up screen makes it
    static String register(String email, String password, String year) throws Exception {
        // The name and school text are URL-encoded as UTF-8, and the password is sent as
        // PasswordHasher's SHA-256 hex rather than in plain form.
        String form = "name=" + URLEncoder.encode("سارة أحمد علي", "UTF-8") + "&email=" + email + "&password=" + PasswordHasher.sha256Hex(password)
                + "&mobile=0500000&school=1&school_txt=" + URLEncoder.encode("مدرسة النور", "UTF-8") + "&year=" + year + "&class=1&gender=0";
        HttpURLConnection connection = (HttpURLConnection) new URL("https://signup-service.example/api/public/index.php/register").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only a reply containing "process":true counts as success; the whole JSON reply is
        // returned so that signIn can read id, name and the other fields.
        assertTrue(answer.contains("\"process\":true"));
        return answer;
    }
}
