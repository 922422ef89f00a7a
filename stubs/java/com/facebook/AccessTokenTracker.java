// Stand-in for the Facebook SDK's token tracker: plain, no Facebook service here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKING = new ArrayList<>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!TRACKING.contains(this)) TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    /**
     * Runs synchronously here; the SDK delivers through a local broadcast.
     */
    static void changed(AccessToken old, AccessToken current) {
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKING)) tracker.onCurrentAccessTokenChanged(old, current);
    }
}
