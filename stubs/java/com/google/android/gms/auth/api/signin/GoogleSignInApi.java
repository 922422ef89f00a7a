// Stand-in for Google Sign-In: plain, no Google service here. Sign-in is an activity for result
// ("com.google.android.gms.auth.GOOGLE_SIGN_IN"); it succeeds when the result carries "email"
// (and optionally "name", "photo_url").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) return new GoogleSignInResult(null);
        String photo = data.getStringExtra("photo_url");
        return new GoogleSignInResult(new GoogleSignInAccount(email, data.getStringExtra("name"),
                photo == null ? null : Uri.parse(photo)));
    }
}
