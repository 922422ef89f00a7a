// Stand-in for the Facebook SDK's login manager: plain, no Facebook service here. A login is an activity
// for result ("com.facebook.LOGIN"); its result Intent carries "access_token", "user_id" and "name".
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            String userId = data == null ? null : data.getStringExtra("user_id");
            String name = data == null ? null : data.getStringExtra("name");
            // Any missing field or non-OK result cancels here; the SDK calls onError unless the
            // result was cancelled.
            if (resultCode != Activity.RESULT_OK || token == null || userId == null || name == null) {
                callback.onCancel();
                return true;
            }
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrentAccessToken(accessToken);
            // Set at once from the extras here; the SDK fetches the profile afterwards.
            Profile.setCurrentProfile(new Profile(userId, name));
            callback.onSuccess(new LoginResult(accessToken));
            return true;
        });
    }
}
