// Stand-in for the Facebook SDK's access token: plain, held in memory, no Facebook service here.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) AccessTokenTracker.changed(old, accessToken);
    }

    public String getToken() {
        return token;
    }
}
