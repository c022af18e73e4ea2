package tests.aafaq.com.aaafaqtests;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {
    // gives the activity the app's Arabic locale; called from constructors, before the activity has a context
    public static void applyLocale(Activity activity) {
        Locale locale = new Locale("ar");
        // Sets the process-wide default too, so locale-sensitive formatting also follows Arabic.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        // Throws once the activity's resources have been read, hence the call from the
        // constructor.
        activity.applyOverrideConfiguration(configuration);
    }
}
