package tests.aafaq.com.aaafaqtests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import tests.aafaq.com.aaafaqtests.util.PasswordHasher;

// waits for the backend's answers to reach the main thread
class Net {
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String waitForStart(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    // an account made straight on the backend, as the sign-up screen makes it
    static void register(String email, String password, String year) throws Exception {
        String form = "name=" + URLEncoder.encode("طالب التجربة", "UTF-8") + "&email=" + email + "&password="
                + PasswordHasher.sha256Hex(password) + "&mobile=0500000&school=1&school_txt=x&year=" + year + "&class=1&gender=1";
        HttpURLConnection connection = (HttpURLConnection) new URL("https://signup-service.example/api/public/index.php/register").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"process\":true"));
    }
}
