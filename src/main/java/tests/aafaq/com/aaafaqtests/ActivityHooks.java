package tests.aafaq.com.aaafaqtests;

import android.app.Activity;

/**
 * Runs from each screen's constructor, so only steps that need no context yet belong here.
 */
public class ActivityHooks {
    // what every screen needs from its constructor on
    public static void attach(Activity activity) {
        // Must run before anything reads the resources, and only once per activity, or
        // applyOverrideConfiguration throws.
        LocaleHelper.applyLocale(activity);
    }
}
