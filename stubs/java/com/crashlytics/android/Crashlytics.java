// Stand-in for Crashlytics: plain, nothing is sent here.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String message) {
    }
}
