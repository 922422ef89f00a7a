// Stand-in for the Facebook SDK: plain, no Facebook service here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    // Nothing to set up: tokens and profiles live in memory.
    public static void sdkInitialize(Context context) {
    }
}
