package welnera.mew.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class FabricUtils {
    /**
     * Records the event name (a screen's class name) in the Crashlytics log.
     */
    public static void logEvent(Context context, String event) {
        Crashlytics.log(event);
    }
}
