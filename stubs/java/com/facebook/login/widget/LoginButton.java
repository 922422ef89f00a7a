// Stand-in for the Facebook SDK's login button: plain, no Facebook service here. A click logs out when a
// token is current, else starts the login activity for result from the hosting Activity; its text follows
// the session ("Log out" while a token is current).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = new ArrayList<>();
    private final AccessTokenTracker sessionTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            showSession();
        }
    };

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        sessionTracker.stopTracking();
        showSession();
        setOnClickListener(v -> {
            // A current token logs out at once here; the SDK button first asks for confirmation in
            // a dialog by default.
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                return;
            }
            Context c = getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // Without a hosting Activity the click does nothing here; the SDK button throws a
            // FacebookException.
            if (c instanceof Activity) LoginManager.getInstance().logInWithReadPermissions((Activity) c, permissions);
        });
    }

    private void showSession() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in with Facebook");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sessionTracker.startTracking();
        showSession();
    }

    @Override
    protected void onDetachedFromWindow() {
        sessionTracker.stopTracking();
        super.onDetachedFromWindow();
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
