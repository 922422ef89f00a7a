// Stand-in for the Facebook SDK's profile tracker: plain, no Facebook service here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKING = new ArrayList<>();

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!TRACKING.contains(this)) TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    /**
     * Runs synchronously here; the SDK delivers through a local broadcast.
     */
    static void changed(Profile old, Profile current) {
        for (ProfileTracker tracker : new ArrayList<>(TRACKING)) tracker.onCurrentProfileChanged(old, current);
    }
}
