// Stand-in for the Facebook SDK's profile: plain, held in memory, no Facebook service here.
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) ProfileTracker.changed(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The first word of name here; the SDK keeps first name separately.
     */
    public String getFirstName() {
        return name == null ? null : name.split(" ", 2)[0];
    }
}
